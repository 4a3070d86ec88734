/*
 * Stand-in for Firebase Realtime Database: one tree in memory for the process, its nodes sorted maps that a write
 * replaces along its path (so earlier nodes never change). Listeners hear on the main thread: a value listener the
 * current value when added and each change at or below its path; a child listener each existing child as added,
 * then removed, added and changed children with the key before them; value events come after child events.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    // Keys that are small whole numbers come first, in number order, then the others in text order
    static final Comparator<String> KEYS = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            boolean aIsIndex = isIndex(a), bIsIndex = isIndex(b);
            return aIsIndex && bIsIndex ? Integer.compare(Integer.parseInt(a), Integer.parseInt(b))
                    : aIsIndex != bIsIndex ? (aIsIndex ? -1 : 1)
                    : a.compareTo(b);
        }
    };

    private final List<Registration> childListeners = new ArrayList<>();
    private final List<Registration> valueListeners = new ArrayList<>();
    private Object root;
    private long lastPush;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    static boolean isIndex(String key) {
        // Firebase also orders negative whole-number keys by number, while here only keys from 0
        // to 999999999 count as indexes.
        return key.matches("0|[1-9][0-9]{0,8}");
    }

    /** A new key that sorts after every earlier one: the time in milliseconds and a count within it. */
    synchronized String newKey() {
        // Firebase's push ids are 20 characters, a time part then a random part; these are 11, one
        // character per 6 bits of this 64-bit count, the first taking its top 4 bits, and ordered
        // by the millisecond time shifted 16 bits plus one for each push within it.
        lastPush = Math.max(System.currentTimeMillis() << 16, lastPush + 1);
        StringBuilder key = new StringBuilder();
        for (int shift = 60; shift >= 0; shift -= 6) {
            key.append(PUSH_CHARS.charAt((int) (lastPush >>> shift) & 63));
        }
        return key.toString();
    }

    synchronized void write(List<String> path, Object value) {
        Object before = root;
        root = put(root, path, 0, node(value));
        for (Registration registration : new ArrayList<>(childListeners)) {
            notify(registration, before, false);
        }
        for (Registration registration : new ArrayList<>(valueListeners)) {
            notify(registration, before, false);
        }
    }

    synchronized void addListener(List<String> path, Object listener) {
        Registration registration = new Registration(path, listener);
        (listener instanceof ValueEventListener ? valueListeners : childListeners).add(registration);
        notify(registration, null, true);
    }

    synchronized void removeListener(List<String> path, Object listener) {
        for (Registration registration : new ArrayList<>(listener instanceof ValueEventListener ? valueListeners
                : childListeners)) {
            if (registration.listener == listener && registration.path.equals(path)) {
                valueListeners.remove(registration);
                childListeners.remove(registration);
            }
        }
    }

    // Lua's values as nodes: lists and maps become sorted maps with text keys, empty ones and nulls nothing
    private static Object node(Object value) {
        if (value instanceof List) {
            TreeMap<String, Object> list = new TreeMap<>(KEYS);
            for (int i = 0; i < ((List<?>) value).size(); i++) {
                list.put(String.valueOf(i), ((List<?>) value).get(i));
            }
            value = list;
        }
        if (!(value instanceof Map)) {
            // Any other object is stored as it stands, where Firebase would turn a custom class
            // into a map of its properties.
            return value;
        }
        TreeMap<String, Object> node = new TreeMap<>(KEYS);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object key = entry.getKey();
            Object child = node(entry.getValue());
            if (child != null) {
                // Number and other keys become text here, where Firebase rejects a map whose keys
                // are not strings; a whole double such as 3.0 becomes "3", and 2.5 stays "2.5".
                node.put(key instanceof Number && ((Number) key).doubleValue() % 1 == 0
                        ? String.valueOf(((Number) key).longValue()) : String.valueOf(key), child);
            }
        }
        return node.isEmpty() ? null : node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = node instanceof TreeMap ? new TreeMap<>((TreeMap<String, Object>) node)
                : new TreeMap<String, Object>(KEYS);
        String key = path.get(depth);
        Object child = put(copy.get(key), path, depth + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    private static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof TreeMap ? ((TreeMap<?, ?>) node).get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> children(Object node) {
        return node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>(KEYS);
    }

    private void notify(Registration registration, Object rootBefore, boolean added) {
        Object before = get(rootBefore, registration.path);
        Object after = get(root, registration.path);
        if (registration.listener instanceof ValueEventListener) {
            if (added || !Objects.equals(before, after)) {
                post(registration, "value", registration.key(), after, null);
            }
            return;
        }
        TreeMap<String, Object> old = children(before);
        TreeMap<String, Object> now = children(after);
        for (String key : old.keySet()) {
            if (!now.containsKey(key)) {
                post(registration, "removed", key, old.get(key), null);
            }
        }
        for (String key : now.keySet()) {
            if (!old.containsKey(key)) {
                post(registration, "added", key, now.get(key), now.lowerKey(key));
            }
        }
        for (String key : now.keySet()) {
            if (old.containsKey(key) && !old.get(key).equals(now.get(key))) {
                post(registration, "changed", key, now.get(key), now.lowerKey(key));
            }
        }
    }

    // The event reaches the listener unless it was removed before the main thread got to it
    private void post(final Registration registration, final String event, final String key, final Object node,
            final String previousKey) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!valueListeners.contains(registration) && !childListeners.contains(registration)) {
                        return;
                    }
                }
                DataSnapshot snapshot = new DataSnapshot(key, node);
                if (event.equals("value")) {
                    ((ValueEventListener) registration.listener).onDataChange(snapshot);
                } else if (event.equals("added")) {
                    ((ChildEventListener) registration.listener).onChildAdded(snapshot, previousKey);
                } else if (event.equals("changed")) {
                    ((ChildEventListener) registration.listener).onChildChanged(snapshot, previousKey);
                } else {
                    ((ChildEventListener) registration.listener).onChildRemoved(snapshot);
                }
            }
        });
    }

    private static class Registration {
        final List<String> path;
        final Object listener;

        Registration(List<String> path, Object listener) {
            this.path = path;
            this.listener = listener;
        }

        String key() {
            return path.isEmpty() ? null : path.get(path.size() - 1);
        }
    }
}
