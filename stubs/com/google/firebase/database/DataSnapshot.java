/*
 * Stand-in for Firebase Realtime Database's DataSnapshot: a key and its node as plain Java values; a node whose keys
 * are all small whole numbers, more than half of them used, is a list (with nulls in the gaps), as Firebase has it.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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

    public Object getValue() {
        return value(node);
    }

    private static Object value(Object node) {
        if (!(node instanceof TreeMap)) {
            return node;
        }
        TreeMap<?, ?> children = (TreeMap<?, ?>) node;
        String last = (String) children.lastKey();
        if (FirebaseDatabase.isIndex(last) && Integer.parseInt(last) < 2 * children.size()) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<?, ?> child : children.entrySet()) {
                while (list.size() < Integer.parseInt((String) child.getKey())) {
                    list.add(null);
                }
                list.add(value(child.getValue()));
            }
            return list;
        }
        Map<Object, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> child : children.entrySet()) {
            map.put(child.getKey(), value(child.getValue()));
        }
        return map;
    }
}
