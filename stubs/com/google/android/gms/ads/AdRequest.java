/* Stand-in for Google Mobile Ads' AdRequest: what a load is asked with; its options change nothing here. */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    /** The error a load reports when there is no ad for its unit. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
