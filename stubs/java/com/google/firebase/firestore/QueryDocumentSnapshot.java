// Stand-in for Cloud Firestore's QueryDocumentSnapshot: one document a query found.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    QueryDocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /** A query only finds documents that exist. */
    public boolean exists() {
        return true;
    }

    public boolean contains(String field) {
        return data.containsKey(field);
    }

    public Object get(String field) {
        return data.get(field);
    }

    public Map<String, Object> getData() {
        return data;
    }
}
