/*
 * Stand-in for Cloud Firestore's DocumentReference: a get reads the document from the server's file (see
 * FirebaseFirestore) and fails when the file cannot be read; a snapshot listener hears the document as it is now,
 * on the main thread, unless removed first (the server's documents do not change while the app runs).
 */
package com.google.firebase.firestore;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    @SuppressWarnings("unchecked")
    public Task<DocumentSnapshot> get() {
        try {
            JSONObject documents = new JSONObject(new String(Files.readAllBytes(
                    new File(String.valueOf(System.getProperty(FirebaseFirestore.SERVER_SETTING))).toPath()), "UTF-8"));
            return Task.forResult(new DocumentSnapshot((Map<String, Object>) toJava(documents.optJSONObject(path))));
        } catch (Exception e) {
            return Task.forException(new FirebaseFirestoreException("The server's documents cannot be read: " + e));
        }
    }

    /** The activity's lifetime does not end the listener here; the options change nothing (see SnapshotMetadata). */
    public ListenerRegistration addSnapshotListener(Activity activity, DocumentListenOptions options,
            final EventListener<DocumentSnapshot> listener) {
        final AtomicBoolean removed = new AtomicBoolean();
        get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (!removed.get()) {
                    listener.onEvent(task.getResult(), (FirebaseFirestoreException) task.getException());
                }
            }
        });
        return new ListenerRegistration() {
            @Override
            public void remove() {
                removed.set(true);
            }
        };
    }

    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        } else if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
