/*
 * Shared contract for watch handles that can detach themselves from their source.
 */
package plugin.firebase_common;

public interface RemovableEventListener {
  void removeEventListener();
}
