/*
 * Exposes Firebase Realtime Database to Lua as a module with watch, unwatch and write functions.
 * Lua passes each path as an array of strings, which is turned into a reference by chaining child
 * calls from the database root. Each watch gets a random UUID string kept as the key in a map, and
 * Lua passes that string back to removeWatch. Writes report completion through a Lua callback,
 * with nil in place of the error message on success.
 */
package plugin.firebase_database;

import android.support.annotation.NonNull;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.love2d.android.LuaCallback;

import plugin.firebase_common.RemovableEventListener;

public class LuaLoader implements JavaFunction {
  private FirebaseDatabase database;
  /**
   * Active watches keyed by the id string returned to Lua; each entry lives until removeWatch
   * deletes it.
   */
  private HashMap<String, RemovableEventListener> eventListeners = new HashMap<>();

  @Override
  public int invoke(LuaState L) {
    // Gets a reference to the actual google library
    database = FirebaseDatabase.getInstance();

    // Declare public functions.
    ModuleFunction[] functions = new ModuleFunction[] {
      new ModuleFunction("addValueWatch", new JavaFunction() {
        public int invoke(LuaState L) {
          return addValueWatch(L);
        }
      }),
      new ModuleFunction("addChildWatch", new JavaFunction() {
        public int invoke(LuaState L) {
          return addChildWatch(L);
        }
      }),
      new ModuleFunction("removeWatch", new JavaFunction() {
        public int invoke(LuaState L) {
          return removeWatch(L);
        }
      }),
      new ModuleFunction("writeValue", new JavaFunction() {
        public int invoke(LuaState L) {
          return writeValue(L);
        }
      }),
      new ModuleFunction("pushAndWriteValue", new JavaFunction() {
        public int invoke(LuaState L) {
          return pushAndWriteValue(L);
        }
      })
    };

    return L.pushModuleTable(functions);
  }

  /**
   * Reads entries 1 to tableSize in order, and checkString raises a Lua error for any entry that
   * is not a string. The index is normalized after the size read because each rawGet pushes a
   * value and would shift a negative index.
   */
  private List<String> getPathFromLua(LuaState L, int index) {
    int size = L.tableSize(index);
    index = L.normalizeIndex(index);

    List<String> path = new ArrayList<String>();
    for (int key = 1; key <= size; key++) {
      L.rawGet(index, key);
      path.add(L.checkString(-1));
      L.pop(1);
    }

    return path;
  }

  /**
   * For example, ["users", "42"] gives root/users/42, and an empty path gives the root itself.
   */
  private DatabaseReference getReference(List<String> path) {
    DatabaseReference ref = database.getReference();
    for (String node : path) {
      ref = ref.child(node);
    }

    return ref;
  }

  @NonNull
  private RemovableEventListener createEventListener(LuaState L, boolean isChild) {
    // Forces exactly two stack slots, the path at 1 and the callback at 2, padding with nil or
    // dropping extra arguments.
    L.setTop(2);
    DatabaseReference reference = getReference(getPathFromLua(L, 1));

    final LuaCallback callback = LuaCallback.fromLua(L, 2);

    if (isChild) {
      return new FirebaseDatabaseChildEventListener(reference, callback);
    } else {
      return new FirebaseDatabaseValueEventListener(reference, callback);
    }
  }

  /**
   * Returns one Lua value, the new watch id.
   */
  private int saveEventListener(LuaState L, RemovableEventListener listener) {
    String uuid = UUID.randomUUID().toString();
    eventListeners.put(uuid, listener);

    L.pushString(uuid);
    return 1;
  }

  private int addValueWatch(LuaState L) {
    return saveEventListener(L, createEventListener(L, false));
  }

  private int addChildWatch(LuaState L) {
    return saveEventListener(L, createEventListener(L, true));
  }

  /**
   * The id must be one returned by addValueWatch or addChildWatch and not yet removed, since the
   * map entry is deleted here.
   */
  private int removeWatch(LuaState L) {
    String uuid = L.checkString(1);

    RemovableEventListener listener = eventListeners.remove(uuid);
    listener.removeEventListener();

    return 0;
  }

  private int writeValue(LuaState L) {
    // Three slots: path table, value converted to a Java object, completion callback.
    L.setTop(3);

    List<String> path = getPathFromLua(L, 1);
    Object data = L.checkJavaObject(2, Object.class);
    final LuaCallback callback = LuaCallback.fromLua(L, 3);

    getReference(path).setValue(data, new DatabaseReference.CompletionListener() {
      @Override
      public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
        // Null on success, so the Lua callback receives nil as its only argument.
        String errorMessage = databaseError != null ? databaseError.getMessage() : null;
        callback.invokeWith(errorMessage);
      }
    });

    return 0;
  }

  private int pushAndWriteValue(LuaState L) {
    L.setTop(3);

    List<String> path = getPathFromLua(L, 1);
    Object data = L.checkJavaObject(2, Object.class);
    final LuaCallback callback = LuaCallback.fromLua(L, 3);

    // push creates a child under the path with a generated key, which can be read locally before
    // the write completes.
    final DatabaseReference reference = getReference(path).push();

    reference.setValue(data, new DatabaseReference.CompletionListener() {
      @Override
      public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
        String errorMessage = databaseError != null ? databaseError.getMessage() : null;
        // The callback gets the generated key first, then the error message or nil.
        callback.invokeWith(reference.getKey(), errorMessage);
      }
    });

    return 0;
  }
}
