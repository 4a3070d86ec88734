/* Stand-in for Google Play services' OnFailureListener: hears why a Task failed. */
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
