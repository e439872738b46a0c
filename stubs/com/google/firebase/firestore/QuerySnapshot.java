// Stand-in for Cloud Firestore (com.google.firebase.firestore): what a snapshot listener gets.
package com.google.firebase.firestore;

import java.util.List;

public class QuerySnapshot {

    private final List<DocumentChange> changes;
    private final int size;

    QuerySnapshot(List<DocumentChange> changes, int size) {
        this.changes = changes;
        this.size = size;
    }

    /** The changes since the listener's last snapshot (all documents as ADDED in its first). */
    public List<DocumentChange> getDocumentChanges() {
        return changes;
    }

    /** Number of documents in the collection at this snapshot. */
    public int size() {
        return size;
    }
}
