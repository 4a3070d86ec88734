/* Stand-in for Google Play services' AppInviteReferral: reads the dynamic link from an invitation's intent. */
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {
    public static String getDeepLink(Intent intent) {
        return intent.getDataString();
    }
}
