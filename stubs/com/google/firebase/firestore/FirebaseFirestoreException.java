// Stand-in for Cloud Firestore (com.google.firebase.firestore): the error a snapshot listener may get; the
// in-memory database has no errors to give, so nothing makes one.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
}
