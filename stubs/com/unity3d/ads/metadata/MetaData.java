/* Stand-in for Unity Ads' MetaData: the consent settings, which the plain stand-in needs not. */
package com.unity3d.ads.metadata;

import android.content.Context;

public class MetaData {
    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
    }

    public void commit() {
    }
}
