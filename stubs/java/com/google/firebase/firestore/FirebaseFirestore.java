// Stand-in for Cloud Firestore, which no registry reachable here serves: a small working replacement
// of the database that answers collection reads and whereEqualTo queries from a JSON data file.
package com.google.firebase.firestore;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
