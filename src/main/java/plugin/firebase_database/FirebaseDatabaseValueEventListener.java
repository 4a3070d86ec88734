/*
 * Bridges Firebase Realtime Database value events at one reference to an engine callback.
 * Constructing an instance attaches it to the reference, and removeEventListener detaches it. The
 * callback's first argument is a success flag and the second is the value or the error message.
 */
package plugin.firebase_database;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.love2d.android.Callback;

import plugin.firebase_common.RemovableEventListener;

class FirebaseDatabaseValueEventListener implements ValueEventListener, RemovableEventListener {
  private DatabaseReference reference;
  private Callback callback;

  FirebaseDatabaseValueEventListener(DatabaseReference reference, Callback callback) {
    this.reference = reference;
    this.callback = callback;
    // Attaching in the constructor means the first value can arrive as soon as this constructor
    // returns.
    reference.addValueEventListener(this);
  }

  @Override
  public void onDataChange(DataSnapshot snapshot) {
    // A true flag marks data; the value may be null when nothing is stored at the path.
    callback.invokeWith(true, snapshot.getValue());
  }

  @Override
  public void onCancelled(DatabaseError e) {
    // A false flag marks cancellation, with the message in place of data.
    callback.invokeWith(false, e.getMessage());
  }

  @Override
  public void removeEventListener() {
    reference.removeEventListener(this);
  }
}
