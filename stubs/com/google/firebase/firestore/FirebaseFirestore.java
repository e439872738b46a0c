// Stand-in for Cloud Firestore (com.google.firebase.firestore): an in-memory database of collections of documents
// (field maps). A collection named NAME starts with the documents of the resource NAME.json beside this class
// (a JSON object: document id -> fields), if there is one; "{base}" in it stands for the app's backend address
// (its string resource api_base_url), where the stand-in backend serves the files it names. Changes are written with the plain API
// (collection(..).document(..).set(map) / .delete(), collection(..).add(map)); snapshot listeners hear of them on
// the main looper.
package com.google.firebase.firestore;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {

    // whole numbers read back as Long, as Firestore gives them
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private static FirebaseFirestore instance;

    private final Map<String, CollectionReference> collections = new HashMap<>();
    volatile boolean terminated;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    /**
     * This still works after terminate(), unlike Firestore, which throws IllegalStateException on
     * a terminated instance.
     */
    public synchronized CollectionReference collection(String collectionPath) {
        CollectionReference collection = collections.get(collectionPath);
        if (collection == null) {
            collection = new CollectionReference(this, collectionPath, seed(collectionPath));
            collections.put(collectionPath, collection);
        }
        return collection;
    }

    /** Stops this instance's listeners; the next getInstance() is a new database, read again from the seed files. */
    public Task<Void> terminate() {
        terminated = true;
        synchronized (FirebaseFirestore.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return Tasks.forResult(null);
    }

    private static LinkedHashMap<String, Map<String, Object>> seed(String collectionPath) {
        LinkedHashMap<String, Map<String, Object>> documents = new LinkedHashMap<>();
        InputStream in = FirebaseFirestore.class.getResourceAsStream(collectionPath + ".json");
        if (in == null) {
            return documents;
        }
        try (in) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base());
            Map<String, Map<String, Object>> read = GSON.fromJson(text,
                    new TypeToken<LinkedHashMap<String, LinkedHashMap<String, Object>>>() {}.getType());
            documents.putAll(read);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return documents;
    }

    /** The app's string resource api_base_url, read from the running application. */
    private static String base() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app.getString(app.getResources().getIdentifier("api_base_url", "string", app.getPackageName()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
