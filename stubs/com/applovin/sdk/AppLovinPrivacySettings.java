/* Stand-in for AppLovin's AppLovinPrivacySettings: the user's consent, which changes nothing here. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }
}
