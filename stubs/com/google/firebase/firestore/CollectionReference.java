// Stand-in for Cloud Firestore (com.google.firebase.firestore): one collection of the in-memory database.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {

    private final String id;

    CollectionReference(FirebaseFirestore firestore, String id, LinkedHashMap<String, Map<String, Object>> documents) {
        super(firestore, documents);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** A document with a new random id. */
    public DocumentReference document() {
        // Ids here are 20 hex digits, while Firestore's are 20 characters drawn from letters and
        // digits.
        return document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, documentPath);
    }

    /** Writes data as a new document with a random id. */
    public Task<DocumentReference> add(Map<String, Object> data) {
        DocumentReference document = document();
        document.set(data);
        return Tasks.forResult(document);
    }

    void write(String documentId, Map<String, Object> data) {
        synchronized (documents) {
            DocumentChange.Type type = documents.containsKey(documentId)
                    ? DocumentChange.Type.MODIFIED : DocumentChange.Type.ADDED;
            Map<String, Object> fields = new LinkedHashMap<>(data);
            documents.put(documentId, fields);
            changed(type, documentId, fields);
        }
    }

    void delete(String documentId) {
        synchronized (documents) {
            Map<String, Object> fields = documents.remove(documentId);
            if (fields != null) {
                changed(DocumentChange.Type.REMOVED, documentId, fields);
            }
        }
    }
}
