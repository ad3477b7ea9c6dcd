// Stand-in for Cloud Firestore's CollectionReference: a query over all documents of a collection.
package com.google.firebase.firestore;

import java.util.Collections;

public class CollectionReference extends Query {

    CollectionReference(String path) {
        super(path, Collections.emptyMap());
    }
}
