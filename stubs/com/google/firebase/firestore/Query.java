// Stand-in for Cloud Firestore (com.google.firebase.firestore): a query over a whole collection. A snapshot
// listener first gets every document as ADDED, then each later change (ADDED, MODIFIED, REMOVED) as it is
// written, always posted to the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseFirestore firestore;
    // document id -> fields; also the lock of this collection
    final LinkedHashMap<String, Map<String, Object>> documents;
    private final List<Registration> registrations = new ArrayList<>();

    Query(FirebaseFirestore firestore, LinkedHashMap<String, Map<String, Object>> documents) {
        this.firestore = firestore;
        this.documents = documents;
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Registration registration = new Registration(listener);
        synchronized (documents) {
            List<DocumentChange> changes = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> document : documents.entrySet()) {
                changes.add(change(DocumentChange.Type.ADDED, document.getKey(), document.getValue()));
            }
            registrations.add(registration);
            registration.deliver(new QuerySnapshot(changes, documents.size()));
        }
        return registration;
    }

    /** Called with the lock held, after documents has been changed. */
    void changed(DocumentChange.Type type, String id, Map<String, Object> data) {
        for (Registration registration : registrations) {
            registration.deliver(new QuerySnapshot(
                    Collections.singletonList(change(type, id, data)), documents.size()));
        }
    }

    private static DocumentChange change(DocumentChange.Type type, String id, Map<String, Object> data) {
        return new DocumentChange(type, new QueryDocumentSnapshot(id, new LinkedHashMap<>(data)));
    }

    private class Registration implements ListenerRegistration {
        private final EventListener<QuerySnapshot> listener;
        private volatile boolean active = true;

        Registration(EventListener<QuerySnapshot> listener) {
            this.listener = listener;
        }

        void deliver(QuerySnapshot snapshot) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (active && !firestore.terminated) {
                    listener.onEvent(snapshot, null);
                }
            });
        }

        @Override
        public void remove() {
            active = false;
            synchronized (documents) {
                registrations.remove(this);
            }
        }
    }
}
