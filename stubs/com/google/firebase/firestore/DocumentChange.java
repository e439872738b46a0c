// Stand-in for Cloud Firestore (com.google.firebase.firestore): one change a snapshot reports.
package com.google.firebase.firestore;

public class DocumentChange {

    public enum Type {
        ADDED,
        MODIFIED,
        REMOVED
    }

    private final Type type;
    private final QueryDocumentSnapshot document;

    DocumentChange(Type type, QueryDocumentSnapshot document) {
        this.type = type;
        this.document = document;
    }

    public Type getType() {
        return type;
    }

    /** The document after the change (before it, for REMOVED). */
    public QueryDocumentSnapshot getDocument() {
        return document;
    }
}
