// Stand-in for com.google.firebase.database.MutableData (Firebase Realtime Database): the data a
// transaction reads and changes.
package com.google.firebase.database;

public class MutableData {

    private final String key;
    private Object node;

    MutableData(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /**
     * Each call returns a new copy; changes reach the database only through setValue.
     */
    public Object getValue() {
        return FirebaseDatabase.toPlain(node);
    }

    public void setValue(Object value) {
        node = FirebaseDatabase.toTree(value);
    }

    Object getNode() {
        return node;
    }
}
