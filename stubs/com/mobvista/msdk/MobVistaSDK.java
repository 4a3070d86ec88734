/* Stand-in for MobVista's MobVistaSDK (plain): its configuration is the app's id and key, and init succeeds. */
package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobVistaSDK {
    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void setUserPrivateInfoType(Context context, String key, int type) {
    }

    public void init(Map<String, String> configuration, Context context) {
    }
}
