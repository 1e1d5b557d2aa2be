package com.mintegral.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Mintegral SDK (ad services are not rebuilt). init succeeds at once; reward
 * video handlers load only after it.
 */
public class MIntegralSDK {
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> configurationMap = new HashMap<>();
        configurationMap.put("appId", appId);
        configurationMap.put("appKey", appKey);
        return configurationMap;
    }

    public void init(Map<String, String> configurationMap, Context context) {
        initialized = true;
    }

    /**
     * The user's consent to data collection; the stand-in collects nothing, so it keeps none.
     */
    public void setUserPrivateInfoType(Context context, String key, int status) {
    }
}
