/* Stand-in for Google Play services' OnCompleteListener: hears that a Task completed, with or without success. */
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
