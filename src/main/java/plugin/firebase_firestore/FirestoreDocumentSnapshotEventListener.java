/*
 * Watches one Firestore document for script callbacks. The constructor resolves the path and
 * registers this object as the snapshot listener on a background thread. Each snapshot or error
 * goes to the success or error callback, and removeEventListener stops delivery. Registration and
 * removal share the registration field and the isFinished flag, so both run under the object's
 * monitor, while onEvent reads the volatile flag without locking.
 */
package plugin.firebase_firestore;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.firebase.firestore.DocumentListenOptions;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.love2d.android.Callback;
import org.love2d.android.GameActivity;

import plugin.firebase_common.RemovableEventListener;

class FirestoreDocumentSnapshotEventListener implements EventListener<DocumentSnapshot>, RemovableEventListener {

  /**
   * Stays null until the background task registers, and is never set if removal comes first.
   */
  private ListenerRegistration listenerRegistration = null;
  private volatile boolean isFinished = false;
  private final Callback successCallback;
  private final Callback errorCallback;

  FirestoreDocumentSnapshotEventListener(
      @NonNull List<String> documentPath,
      @NonNull final DocumentListenOptions options,
      @NonNull Callback successCallback,
      @NonNull Callback errorCallback
  ) {
    // Resolved on the calling thread, so a path with an odd or zero segment count throws here
    // before any background work starts.
    final DocumentReference documentReference = Utils.getDocumentReference(documentPath);
    final GameActivity activity = TPNEnvironment.getActivity();
    this.successCallback = successCallback;
    this.errorCallback = errorCallback;

    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (FirestoreDocumentSnapshotEventListener.this) {
          if (!isFinished) {
            // Passing the activity scopes the listener to it, so the library detaches it when the
            // activity stops.
            listenerRegistration = documentReference.addSnapshotListener(activity, options, FirestoreDocumentSnapshotEventListener.this);
          }
        }
      }
    });
  }

  @Override
  public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException exception) {
    if (isFinished) {
      return;
    }
    if (exception != null) {
      errorCallback.invokeWith(exception.getMessage());
    } else {
      Utils.assertIsNonNull(documentSnapshot);
      // A missing document is reported as a success with two null arguments rather than as an
      // error.
      if (documentSnapshot.exists()) {
        Map<String, Object> map = documentSnapshot.getData();
        HashMap<String, Object> metadataMap = Utils.buildMetadataMap(documentSnapshot.getMetadata());
        successCallback.invokeWith(map, metadataMap);
      } else {
        successCallback.invokeWith(null, null);
      }
    }
  }

  @Override
  public void removeEventListener() {
    synchronized (this) {
      isFinished = true;
      if (listenerRegistration != null) {
        listenerRegistration.remove();
      }
    }
  }
}
