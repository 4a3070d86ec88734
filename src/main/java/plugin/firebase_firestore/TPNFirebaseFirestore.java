/*
 * Static helpers connecting Firestore document reads and watches to engine callbacks. Each entry
 * point first checks that the string list is a document path. Watches are returned as listener
 * objects that the caller keeps and passes back to removeDocumentWatch. fetchDocument starts an
 * asynchronous get and returns a cancellable listener; cancelling it stops both success and error
 * callbacks for that read.
 */
package plugin.firebase_firestore;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentListenOptions;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.love2d.android.Callback;

final class TPNFirebaseFirestore {
  private TPNFirebaseFirestore() {
  }

  static FirestoreDocumentSnapshotEventListener addDocumentWatch(
      final List<String> documentPath,
      final Callback successCallback,
      final Callback errorCallback,
      final boolean includeMetadataChanges
  ) {
    Utils.assertIsDocumentPath(documentPath);

    DocumentListenOptions options = new DocumentListenOptions();
    // Without this, only changes to the document data itself are reported, not changes to its
    // metadata alone.
    if (includeMetadataChanges) {
      options.includeMetadataChanges();
    }

    return new FirestoreDocumentSnapshotEventListener(
        documentPath, options, successCallback, errorCallback);
  }

  static void removeDocumentWatch(FirestoreDocumentSnapshotEventListener eventListener) {
    eventListener.removeEventListener();
  }

  static CancellableOnCompleteListener<DocumentSnapshot> fetchDocument(
      final List<String> documentPath,
      final Callback successCallback,
      final Callback errorCallback
  ) {
    Utils.assertIsDocumentPath(documentPath);

    CancellableOnCompleteListener<DocumentSnapshot> listener = new CancellableOnCompleteListener<DocumentSnapshot>() {
      @Override
      public void onComplete(@NonNull Task<DocumentSnapshot> task) {
        // The same lock cancel takes, so a cancel either waits for this callback to finish or
        // makes it return at the check below.
        synchronized (this) {
          if (isCancelled()) {
            return;
          }

          if (task.isSuccessful()) {
            DocumentSnapshot snapshot = task.getResult();
            // getData is null when the document does not exist, so the success callback can
            // receive nil data with metadata.
            Map<String, Object> map = snapshot.getData();
            HashMap<String, Object> metadataMap = Utils.buildMetadataMap(snapshot.getMetadata());
            successCallback.invokeWith(map, metadataMap);
          } else {
            Exception ex = task.getException();
            // The error callback receives only the exception's localized message.
            errorCallback.invokeWith(ex.getLocalizedMessage());
          }
        }
      }
    };

    DocumentReference documentReference = Utils.getDocumentReference(documentPath);
    // The task must be stored before the next line, which registers this same listener on it.
    listener.setTask(documentReference.get());
    listener.addOnCompleteListenerToTask(listener);

    return listener;
  }
}
