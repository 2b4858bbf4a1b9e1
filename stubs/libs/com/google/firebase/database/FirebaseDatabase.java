// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database): one
// in-memory JSON tree on this device, with no server. When the system property
// "firebase.database.file" names a JSON file, getInstance() loads that file as the whole tree
// (once per file name). Values are kept as the real SDK keeps them: objects become maps ordered by
// key, integral numbers Long, other numbers Double; a null or empty value removes its location.
// Listener and transaction callbacks run on the main looper, as the real SDK does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {

    public static final String DATABASE_FILE_PROPERTY = "firebase.database.file";

    private static final int TRANSACTION_MAX_RETRIES = 25;
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /**
     * Firebase's child order: keys that are 32-bit integers first, by value, then the others as
     * strings.
     */
    private static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer intA = asIntKey(a);
            Integer intB = asIntKey(b);
            if (intA != null && intB != null) {
                return intA.compareTo(intB);
            }
            if (intA != null) {
                return -1;
            }
            if (intB != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;
    private static String loadedFile;

    /**
     * The whole tree. Maps in it are never changed after they are built (a write copies the maps
     * on its path), so a reference to an old node is a snapshot.
     */
    private Object root;
    private final List<ChildListener> childListeners = new ArrayList<ChildListener>();

    private final Random random = new Random();
    private long lastPushTime = 0;
    private final int[] lastRandChars = new int[12];

    private FirebaseDatabase() {
    }

    /**
     * Needs no FirebaseApp here; the real getInstance throws IllegalStateException until the
     * default FirebaseApp is initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        String file = System.getProperty(DATABASE_FILE_PROPERTY);
        if (file != null && !file.equals(loadedFile)) {
            try {
                String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
                instance.set(new ArrayList<String>(), toTree(JsonParser.parseString(json)));
                loadedFile = file;
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    // ---- work done for DatabaseReference ----

    synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean duplicateTime = now == lastPushTime;
        lastPushTime = now;
        char[] timeChars = new char[8];
        for (int i = 7; i >= 0; i--) {
            timeChars[i] = PUSH_CHARS.charAt((int) (now % 64));
            now = now / 64;
        }
        StringBuilder id = new StringBuilder(20).append(timeChars);
        if (!duplicateTime) {
            for (int i = 0; i < 12; i++) {
                lastRandChars[i] = random.nextInt(64);
            }
        } else {
            // Same millisecond: the previous random part plus one keeps the keys in order.
            int i = 11;
            while (i >= 0 && lastRandChars[i] == 63) {
                lastRandChars[i] = 0;
                i--;
            }
            lastRandChars[i]++;
        }
        for (int i = 0; i < 12; i++) {
            id.append(PUSH_CHARS.charAt(lastRandChars[i]));
        }
        return id.toString();
    }

    synchronized void set(List<String> path, Object node) {
        Object before = root;
        root = setAt(root, path, 0, node);
        for (ChildListener childListener : childListeners) {
            childListener.report(get(before, childListener.path), get(root, childListener.path));
        }
    }

    synchronized void addChildEventListener(List<String> path, ChildEventListener listener) {
        ChildListener childListener = new ChildListener(path, listener);
        childListeners.add(childListener);
        // The children already there are reported as added.
        childListener.report(null, get(root, path));
    }

    synchronized void removeChildEventListener(ChildEventListener listener) {
        for (int i = childListeners.size() - 1; i >= 0; i--) {
            if (childListeners.get(i).listener == listener) {
                childListeners.remove(i);
            }
        }
    }

    /**
     * Runs doTransaction on the current value and writes its result only if the location has not
     * changed meanwhile; otherwise it runs again on the new value, as the real SDK does.
     */
    void runTransaction(List<String> path, final Transaction.Handler handler) {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        for (int attempt = 0; attempt < TRANSACTION_MAX_RETRIES; attempt++) {
            Object current;
            synchronized (this) {
                current = get(root, path);
            }
            Transaction.Result result;
            try {
                // doTransaction runs here on the caller's thread before runTransaction returns;
                // the real SDK calls it on its own background thread.
                result = handler.doTransaction(new MutableData(key, current));
            } catch (RuntimeException e) {
                postComplete(handler, DatabaseError.fromCode(DatabaseError.USER_CODE_EXCEPTION), false, null);
                return;
            }
            if (!result.isSuccess()) {
                postComplete(handler, null, false, new DataSnapshot(key, current));
                return;
            }
            synchronized (this) {
                if (equal(get(root, path), current)) {
                    set(path, result.getNode());
                    postComplete(handler, null, true, new DataSnapshot(key, get(root, path)));
                    return;
                }
            }
        }
        postComplete(handler, DatabaseError.fromCode(DatabaseError.MAX_RETRIES), false, null);
    }

    private static void postComplete(final Transaction.Handler handler, final DatabaseError error,
                                     final boolean committed, final DataSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(error, committed, snapshot);
            }
        });
    }

    // ---- the tree ----

    private static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof TreeMap)) {
                return null;
            }
            node = ((TreeMap) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<String, Object>(KEY_ORDER);
        if (node instanceof TreeMap) {
            map.putAll((TreeMap<String, Object>) node);
        }
        String key = path.get(index);
        Object child = setAt(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> children(Object node) {
        if (node instanceof TreeMap) {
            return (TreeMap<String, Object>) node;
        }
        return new TreeMap<String, Object>(KEY_ORDER);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static Integer asIntKey(String key) {
        if (!key.matches("-?[1-9][0-9]{0,9}|0")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? Integer.valueOf((int) value) : null;
    }

    /**
     * A value from the app (String, Boolean, Number, Map, List, array or a model object) in the
     * tree's form.
     */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            return toTreeNumber(new BigDecimal(value.toString()));
        }
        if (value instanceof JsonElement) {
            return toTreeJson((JsonElement) value);
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<String, Object>(KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            return toTree(listAsMap((List<?>) value));
        }
        if (value instanceof Object[]) {
            return toTree(listAsMap(Arrays.asList((Object[]) value)));
        }
        // A model object: its fields, through Gson.
        return toTreeJson(new Gson().toJsonTree(value));
    }

    private static Map<String, Object> listAsMap(List<?> list) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < list.size(); i++) {
            map.put(String.valueOf(i), list.get(i));
        }
        return map;
    }

    private static Object toTreeJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                return toTreeNumber(primitive.getAsBigDecimal());
            }
            return primitive.getAsString();
        }
        TreeMap<String, Object> map = new TreeMap<String, Object>(KEY_ORDER);
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                Object child = toTreeJson(array.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
        } else {
            JsonObject object = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                Object child = toTreeJson(entry.getValue());
                if (child != null) {
                    map.put(entry.getKey(), child);
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static Object toTreeNumber(BigDecimal number) {
        BigDecimal stripped = number.stripTrailingZeros();
        if (stripped.scale() <= 0 && stripped.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) <= 0
                && stripped.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) >= 0) {
            return stripped.longValue();
        }
        return number.doubleValue();
    }

    /**
     * A node as the SDK hands it out: a new HashMap for an object, or an ArrayList when the keys
     * are array indexes (all integers, filling more than half of 0..max).
     */
    static Object toPlain(Object node) {
        if (!(node instanceof TreeMap)) {
            return node;
        }
        TreeMap<String, Object> map = children(node);
        int maxIndex = -1;
        boolean arrayLike = true;
        for (String key : map.keySet()) {
            Integer index = asIntKey(key);
            if (index == null || index < 0) {
                arrayLike = false;
                break;
            }
            maxIndex = Math.max(maxIndex, index);
        }
        if (arrayLike && maxIndex < 2 * map.size()) {
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i <= maxIndex; i++) {
                list.add(toPlain(map.get(String.valueOf(i))));
            }
            return list;
        }
        HashMap<String, Object> plain = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            plain.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return plain;
    }

    /**
     * A ChildEventListener and its location. report compares the location's children before and
     * after a change and posts the events for the difference.
     */
    private static class ChildListener {
        private final List<String> path;
        private final ChildEventListener listener;

        ChildListener(List<String> path, ChildEventListener listener) {
            this.path = path;
            this.listener = listener;
        }

        void report(Object before, Object after) {
            if (before == after) {
                return;
            }
            TreeMap<String, Object> oldChildren = children(before);
            TreeMap<String, Object> newChildren = children(after);
            Handler handler = new Handler(Looper.getMainLooper());
            for (Map.Entry<String, Object> entry : oldChildren.entrySet()) {
                if (!newChildren.containsKey(entry.getKey())) {
                    final DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onChildRemoved(snapshot);
                        }
                    });
                }
            }
            String previousKey = null;
            // Added and changed events are posted interleaved in key order here; the real SDK
            // posts all removals, then all additions, then all changes.
            for (Map.Entry<String, Object> entry : newChildren.entrySet()) {
                final DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                final String previousChildName = previousKey;
                Object old = oldChildren.get(entry.getKey());
                if (old == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onChildAdded(snapshot, previousChildName);
                        }
                    });
                } else if (!old.equals(entry.getValue())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onChildChanged(snapshot, previousChildName);
                        }
                    });
                }
                previousKey = entry.getKey();
            }
        }
    }
}
