// Stand-in for Cloud Firestore's Query. The database is a JSON file whose path is the system property
// firestore.data (default: the sample stubs/firestore.json), read afresh on each get(). It maps document
// paths to their fields; a collection's documents are those one segment below its path, ordered by id.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {

    private final String path;
    private final Map<String, Object> equalTo;

    Query(String path, Map<String, Object> equalTo) {
        this.path = path;
        this.equalTo = equalTo;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> filters = new HashMap<>(equalTo);
        filters.put(field, value);
        return new Query(path, filters);
    }

    public Task<QuerySnapshot> get() {
        try {
            String file = System.getProperty("firestore.data", "stubs/firestore.json");
            JSONObject database = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            TreeMap<String, QueryDocumentSnapshot> documents = new TreeMap<>();
            for (Iterator<String> keys = database.keys(); keys.hasNext(); ) {
                String key = keys.next();
                int slash = key.lastIndexOf('/');
                if (slash < 0 || !key.substring(0, slash).equals(path))
                    continue;
                @SuppressWarnings("unchecked")
                Map<String, Object> fields = (Map<String, Object>) plain(database.getJSONObject(key));
                if (matches(fields))
                    documents.put(key.substring(slash + 1), new QueryDocumentSnapshot(key.substring(slash + 1), fields));
            }
            // The task is already complete when returned, read synchronously from the file,
            // whereas Firestore's get() completes after its read.
            return Tasks.forResult(new QuerySnapshot(new ArrayList<>(documents.values())));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private boolean matches(Map<String, Object> fields) {
        for (Map.Entry<String, Object> filter : equalTo.entrySet()) {
            if (!fields.containsKey(filter.getKey()) || !Objects.equals(fields.get(filter.getKey()), filter.getValue()))
                return false;
        }
        return true;
    }

    /** JSON objects become maps and arrays ArrayLists, as Firestore hands them out. */
    private static Object plain(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++)
                list.add(plain(((JSONArray) json).get(i)));
            return list;
        }
        // Numbers pass through as org.json parsed them, so a small whole number comes out as
        // Integer, whereas Firestore hands whole numbers out as Long.
        return json == JSONObject.NULL ? null : json;
    }
}
