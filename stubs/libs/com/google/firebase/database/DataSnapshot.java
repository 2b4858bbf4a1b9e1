// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database): the value
// of one location at one moment. getValue(Class) maps it onto a model class through Gson.
package com.google.firebase.database;

import com.google.gson.Gson;

public class DataSnapshot {

    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /**
     * @return null, a String, Long, Double or Boolean, a HashMap or an ArrayList, as the real SDK
     */
    public Object getValue() {
        return FirebaseDatabase.toPlain(node);
    }

    public <T> T getValue(Class<T> valueType) {
        Object value = getValue();
        if (value == null) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(gson.toJsonTree(value), valueType);
    }
}
