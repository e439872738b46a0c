// Stand-in for Cloud Firestore (com.google.firebase.firestore): one document of a collection, by id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {

    private final CollectionReference collection;
    private final String id;

    DocumentReference(CollectionReference collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Writes the document's fields, replacing those it had (ADDED if it is new, MODIFIED if not). */
    public Task<Void> set(Map<String, Object> data) {
        collection.write(id, data);
        return Tasks.forResult(null);
    }

    /** Removes the document (REMOVED), if it is there. */
    public Task<Void> delete() {
        collection.delete(id);
        return Tasks.forResult(null);
    }
}
