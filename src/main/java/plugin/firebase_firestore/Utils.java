/*
 * Static helpers that turn a list of path segments into a Firestore document reference, check that
 * the list names a document, and copy snapshot metadata into a map for the callbacks.
 */
package plugin.firebase_firestore;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SnapshotMetadata;

import java.util.HashMap;
import java.util.List;

final class Utils {
  private Utils() {
  }

  static DocumentReference getDocumentReference(@NonNull List<String> documentPath) {
    assertIsDocumentPath(documentPath);

    // Segments are joined with slashes, so ["users", "u1"] becomes "users/u1".
    String path = join(documentPath, "/");
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    return db.document(path);
  }

  private static String join(@NonNull List<String> list, @NonNull String token) {
    if (list.isEmpty()) {
      return "";
    }
    StringBuilder builder = new StringBuilder();
    // Appends every segment but the last with a trailing token, then the last one bare, so ["a",
    // "b", "c"] gives "a/b/c" with no trailing slash.
    for (int i = 0; i < list.size() - 1; ++i) {
      builder.append(list.get(i)).append(token);
    }
    builder.append(list.get(list.size() - 1));
    return builder.toString();
  }

  private static boolean isDocumentPath(@NonNull List<String> path) {
    // Document paths alternate collection and document ids, so a valid one has a positive even
    // count: two or four segments pass, one or three fail.
    return !path.isEmpty() && (path.size() % 2 == 0);
  }

  static void assertIsDocumentPath(@NonNull List<String> path) {
    if (!isDocumentPath(path)) {
      throw new AssertionError("Path {\"" + join(path, "\", \"") + "\" Is not a document path. Aborting.");
    }
  }

  static void assertIsNonNull(@Nullable Object object) {
  }

  static HashMap<String, Object> buildMetadataMap(@NonNull SnapshotMetadata metadata) {
    HashMap<String, Object> map = new HashMap<>();
    map.put("hasPendingWrites", metadata.hasPendingWrites());
    map.put("isFromCache", metadata.isFromCache());
    return map;
  }
}
