/*
 * Bridges Firebase Realtime Database child events to a single engine callback. The constructor
 * registers the listener on the given reference right away, so creating an instance starts the
 * watch, and removeEventListener detaches it from that same reference. Every event passes a kind
 * string first ("added", "changed", "removed", "moved" or "cancelled") so one callback can tell
 * them apart.
 */
package plugin.firebase_database;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import org.love2d.android.Callback;

import plugin.firebase_common.RemovableEventListener;

class FirebaseDatabaseChildEventListener implements ChildEventListener, RemovableEventListener {
  private DatabaseReference reference;
  private Callback callback;

  FirebaseDatabaseChildEventListener(DatabaseReference reference, Callback callback) {
    this.reference = reference;
    this.callback = callback;
    // Registration happens during construction, so events can arrive as soon as this constructor
    // returns.
    reference.addChildEventListener(this);
  }

  public void onChildAdded(DataSnapshot dataSnapshot, String previousKey) {
    // Arguments are kind, child key, child value and the key of the sibling before it.
    callback.invokeWith("added", dataSnapshot.getKey(), dataSnapshot.getValue(), previousKey);
  }

  public void onChildChanged(DataSnapshot dataSnapshot, String previousKey) {
    callback.invokeWith("changed", dataSnapshot.getKey(), dataSnapshot.getValue(), previousKey);
  }

  public void onChildRemoved(DataSnapshot dataSnapshot) {
    // Firebase gives no previous key for removals, so the callback gets one argument fewer here
    // than for the other child events.
    callback.invokeWith("removed", dataSnapshot.getKey(), dataSnapshot.getValue());
  }

  public void onChildMoved(DataSnapshot dataSnapshot, String previousKey) {
    callback.invokeWith("moved", dataSnapshot.getKey(), dataSnapshot.getValue(), previousKey);
  }

  public void onCancelled(DatabaseError e) {
    // Only the error message is forwarded, after the kind string.
    callback.invokeWith("cancelled", e.getMessage());
  }

  public void removeEventListener() {
    reference.removeEventListener(this);
  }
}
