// Stand-in for Cloud Firestore (com.google.firebase.firestore): a document's id and fields as they were read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /** The fields mapped by name onto the fields of a new valueType object. */
    public <T> T toObject(Class<T> valueType) {
        if (data == null) {
            return null;
        }
        // Gson fills fields by name and ignores setters and @PropertyName, unlike Firestore's own
        // mapper.
        return FirebaseFirestore.GSON.fromJson(FirebaseFirestore.GSON.toJsonTree(data), valueType);
    }
}
