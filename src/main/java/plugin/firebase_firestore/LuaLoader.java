/*
 * Exposes a Lua module whose four functions start and stop document watches and one-shot document
 * fetches. Each start call reads an options table and delegates to TPNFirebaseFirestore. It stores
 * the returned listener under a random UUID and hands that string to Lua as a handle, and the
 * matching stop call removes the entry by that handle. Fetch entries also remove themselves when
 * their task completes, so the fetch map holds only fetches still in flight.
 */
package plugin.firebase_firestore;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.love2d.android.LuaCallback;

public class LuaLoader implements JavaFunction {

  /**
   * Watch entries leave this map only through removeDocumentWatch.
   */
  private Map<String, FirestoreDocumentSnapshotEventListener> documentSnapshotListeners = new HashMap<>();
  /**
   * Lua calls and task completion listeners both write this map, hence a concurrent map.
   */
  private Map<String, CancellableOnCompleteListener<DocumentSnapshot>> documentFetchListeners = new ConcurrentHashMap<>();

  @Override
  public int invoke(LuaState lua) {
    ModuleFunction[] functions = new ModuleFunction[]{
        new ModuleFunction("addDocumentWatch", new JavaFunction() {
          @Override
          public int invoke(@NonNull LuaState lua) {
            return addDocumentWatch(lua);
          }
        }),
        new ModuleFunction("removeDocumentWatch", new JavaFunction() {
          @Override
          public int invoke(@NonNull LuaState lua) {
            return removeDocumentWatch(lua);
          }
        }),
        new ModuleFunction("fetchDocument", new JavaFunction() {
          @Override
          public int invoke(@NonNull LuaState lua) {
            return fetchDocument(lua);
          }
        }),
        new ModuleFunction("abortFetchDocument", new JavaFunction() {
          @Override
          public int invoke(@NonNull LuaState lua) {
            return abortFetchDocument(lua);
          }
        })
    };

    return lua.pushModuleTable(functions);
  }

  private int addDocumentWatch(@NonNull LuaState lua) {
    // Drops any extra arguments so that index 1 is the options table; each getField then pushes
    // one value, which index -1 reads.
    lua.setTop(1);
    lua.getField(1, "documentPath");
    final List<String> documentPath = lua.checkArray(-1, String.class);
    lua.getField(1, "onSuccess");
    final LuaCallback successCallback = LuaCallback.fromLua(lua, -1);
    lua.getField(1, "onError");
    final LuaCallback errorCallback = LuaCallback.fromLua(lua, -1);
    lua.getField(1, "notifyMetadataChanges");
    // An absent flag is read as false.
    final boolean notifyMetadataChanges = lua.checkBoolean(-1, false);

    // Pops the four field values pushed above, leaving only the options table.
    lua.pop(4);

    FirestoreDocumentSnapshotEventListener listener = TPNFirebaseFirestore.addDocumentWatch(
        documentPath, successCallback, errorCallback, notifyMetadataChanges);
    // Each call gets a fresh random id, so watching the same document twice yields two independent
    // handles.
    final String uuid = UUID.randomUUID().toString();
    documentSnapshotListeners.put(uuid, listener);

    lua.pushString(uuid);
    return 1; // uuid
  }

  private int removeDocumentWatch(@NonNull LuaState lua) {
    lua.setTop(1);
    final String documentSnapshotListenerID = lua.checkString(1);

    FirestoreDocumentSnapshotEventListener listener = documentSnapshotListeners.remove(documentSnapshotListenerID);
    TPNFirebaseFirestore.removeDocumentWatch(listener);
    return 0;
  }

  private int fetchDocument(@NonNull LuaState lua) {
    lua.setTop(1);
    lua.getField(1, "documentPath");
    final List<String> documentPath = lua.checkArray(-1, String.class);
    // Unlike addDocumentWatch, this pops each field right after reading it, so -1 always names the
    // value just fetched.
    lua.pop(1);
    lua.getField(1, "onSuccess");
    final LuaCallback successCallback = LuaCallback.fromLua(lua, -1);
    lua.pop(1);
    lua.getField(1, "onError");
    final LuaCallback errorCallback = LuaCallback.fromLua(lua, -1);
    lua.pop(1);

    CancellableOnCompleteListener<DocumentSnapshot> listener = TPNFirebaseFirestore.fetchDocument(
        documentPath, successCallback, errorCallback);
    final String uuid = UUID.randomUUID().toString();
    documentFetchListeners.put(uuid, listener);
    // Clears the handle once the task finishes, whether it succeeded or failed.
    listener.addOnCompleteListenerToTask(new OnCompleteListener<DocumentSnapshot>() {
      @Override
      public void onComplete(@NonNull Task<DocumentSnapshot> task) {
        documentFetchListeners.remove(uuid);
      }
    });

    lua.pushString(uuid);
    return 1; // uuid
  }

  private int abortFetchDocument(LuaState lua) {
    lua.setTop(1);
    final String fetchDocumentListenerID = lua.checkString(1);

    // Removing before cancelling means an id is cancelled at most once; an unknown or already
    // completed id yields null, and the call then does nothing.
    CancellableOnCompleteListener<DocumentSnapshot> listener = documentFetchListeners.remove(fetchDocumentListenerID);
    if (listener != null) {
      listener.cancel();
    }

    return 0;
  }
}
