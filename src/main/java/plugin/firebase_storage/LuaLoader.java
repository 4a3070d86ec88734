/*
 * Exposes Firebase Storage to Lua as `init`, `save`, `load` and `delete`. `init` builds the root
 * reference from the app's default storage bucket, and the other three resolve their path argument
 * as a child of that root, so `init` must run first. Each operation starts an asynchronous task
 * and returns 0 at once. The outcome arrives later through the Lua callback: true alone, true with
 * the bytes for `load`, or false with an error message from the shared failure listener.
 */
package plugin.firebase_storage;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import org.love2d.android.LuaCallback;

public class LuaLoader implements JavaFunction {
    /**
     * Obtained when the loader object is constructed, before any Lua call.
     */
    private FirebaseStorage storage = FirebaseStorage.getInstance();
    /**
     * Root of the bucket; null until `init`, and every path in `save`, `load` and `delete` is
     * resolved relative to it.
     */
    private StorageReference storageRef;

    @Override
    @Keep
    public int invoke(LuaState L) {
        JavaFunction init = new JavaFunction() {
            public int invoke(LuaState L) { return init(L); }
        };

        JavaFunction save = new JavaFunction() {
            public int invoke(LuaState L) { return save(L); }
        };

        JavaFunction load = new JavaFunction() {
            public int invoke(LuaState L) { return load(L); }
        };

        JavaFunction delete = new JavaFunction() {
            public int invoke(LuaState L) { return delete(L); }
        };

        // Functions exposed to Lua by this plugin.
        ModuleFunction[] luaFunctions = new ModuleFunction[] {
            new ModuleFunction("init", init),
            new ModuleFunction("save", save),
            new ModuleFunction("load", load),
            new ModuleFunction("delete", delete)
        };

        // Push our plugin module table onto the Lua stack.
        return L.pushModuleTable(luaFunctions);
    }

    private int init(LuaState L) {
        String storageUrl = FirebaseApp.getInstance().getOptions().getStorageBucket();
        storageRef = storage.getReferenceFromUrl("gs://" + storageUrl);

        return 0;
    }

    private int save(LuaState L) {
        // Lua arguments are path, data and callback; `checkString` and `checkBytes` raise a Lua
        // error on wrong types.
        final String path = L.checkString(1);
        final byte[] data = L.checkBytes(2);
        final LuaCallback callback = LuaCallback.fromLua(L, 3);

        // One of the two listeners reports the upload result: the callback gets (true) or (false,
        // message).
        storageRef.child(path).putBytes(data)
            .addOnFailureListener(new OnOperationFailureListener(callback))
            .addOnSuccessListener(
                new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        luaCallback(callback, true);
                    }
                }
            );

        return 0;
    }

    private int load(LuaState L) {
        String path = L.checkString(1);
        final LuaCallback callback = LuaCallback.fromLua(L, 2);
        final StorageReference pathReference = storageRef.child(path);

        // Loading takes two steps: the object's metadata is read for its size, then its bytes are
        // downloaded. A failure in either step calls the callback with false and the error
        // message.
        pathReference.getMetadata()
            .addOnSuccessListener(
                new OnSuccessListener<StorageMetadata>() {
                    @Override
                    public void onSuccess(StorageMetadata storageMetadata) {
                        // The download limit equals the object's reported size, so a 2048-byte
                        // object is fetched with a 2048-byte cap.
                        long MAX_FILE_SIZE = storageMetadata.getSizeBytes();

                        pathReference.getBytes(MAX_FILE_SIZE)
                            .addOnSuccessListener(
                                new OnSuccessListener<byte[]>() {
                                    @Override
                                    public void onSuccess(byte[] bytes) {
                                        luaCallback(callback, true, bytes);
                                    }
                                }
                            )
                            .addOnFailureListener(new OnOperationFailureListener(callback));
                    }
                }
            )
            .addOnFailureListener(new OnOperationFailureListener(callback));

        return 0;
    }

    private int delete(LuaState L) {
        String path = L.checkString(1);
        final LuaCallback callback = LuaCallback.fromLua(L, 2);

        // The callback receives (true) once the object is deleted, or (false, message).
        storageRef.child(path).delete()
            .addOnSuccessListener(
                new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        luaCallback(callback, true);
                    }
                }
            )
            .addOnFailureListener(new OnOperationFailureListener(callback));

        return 0;
    }

    /**
     * The three overloads choose how many values the callback gets: the success flag only, the
     * flag plus downloaded bytes, or the flag plus an error message.
     */
    private void luaCallback(LuaCallback callback, boolean success) {
        callback.invokeWith(success);
    }
    private void luaCallback(LuaCallback callback, boolean success, byte[] data) {
        callback.invokeWith(success, data);
    }
    private void luaCallback(LuaCallback callback, boolean success, String errorMessage) {
        callback.invokeWith(success, errorMessage);
    }

    /**
     * One shared failure listener type for all three operations, each instance bound to its call's
     * callback.
     */
    private class OnOperationFailureListener implements OnFailureListener {
        LuaCallback callback;

        OnOperationFailureListener(LuaCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(@NonNull Exception e) {
            // Always reports false together with the exception's localized message.
            luaCallback(callback, false, e.getLocalizedMessage());
        }
    }
}
