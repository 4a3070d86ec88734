/*
 * Base for Firestore completion listeners that can be cancelled. A subclass's onComplete checks
 * isCancelled while holding the lock on the listener, and cancel sets the flag under that same
 * lock, so after cancel returns no later completion runs the subclass's callbacks. setTask must be
 * called before addOnCompleteListenerToTask, which registers against the stored task.
 */
package plugin.firebase_firestore;

import android.support.annotation.NonNull;

import br.com.draderex.tpnlibrary.TPNEnvironment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

abstract class CancellableOnCompleteListener<T> implements OnCompleteListener<T> {
  private boolean cancelled = false;
  private Task<T> task = null;

  void cancel() {
    // Waits for any onComplete currently holding the listener's lock to finish before the flag
    // takes effect.
    synchronized (this) {
      cancelled = true;
    }
  }

  boolean isCancelled() {
    return cancelled;
  }

  void setTask(@NonNull Task<T> task) {
    this.task = task;
  }

  void addOnCompleteListenerToTask(@NonNull OnCompleteListener<T> listener) {
    // Registers with the current activity, so the listener is detached when that activity stops.
    task.addOnCompleteListener(TPNEnvironment.getActivity(), listener);
  }
}
