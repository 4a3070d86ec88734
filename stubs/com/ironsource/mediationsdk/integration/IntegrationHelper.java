/* Stand-in for IronSource's IntegrationHelper: the stand-in SDK needs no adapters, so there is nothing to validate. */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
    }
}
