package com.vungle.warren;

import android.content.Context;

import com.vungle.warren.error.VungleException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Vungle SDK (ad services are not rebuilt). Initializing succeeds at once, a
 * load fills, and a played ad runs to a successful view and is then used up. Before init, loads
 * fail with code 9; an ad that isn't loaded doesn't play.
 */
public class Vungle {
    private static boolean initialized;
    private static Set<String> loadedPlacements;
    private static Set<String> validPlacements;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(String appId, Context context, InitCallback callback) {
        initialized = true;
        loadedPlacements = new HashSet<>();
        validPlacements = new HashSet<>();
        callback.onSuccess();
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        if (!initialized) {
            callback.onError(placementId, new VungleException(VungleException.VUNGLE_NOT_INTIALIZED));
            return;
        }
        validPlacements.add(placementId);
        loadedPlacements.add(placementId);
        callback.onAdLoad(placementId);
    }

    public static boolean canPlayAd(String placementId) {
        return initialized && loadedPlacements.contains(placementId);
    }

    /**
     * The placements this app has asked for since init; null before init.
     */
    public static Collection<String> getValidPlacements() {
        return initialized ? validPlacements : null;
    }

    /**
     * settings stands for the SDK's play settings; the wrapper passes none.
     */
    public static void playAd(String placementId, Object settings, PlayAdCallback callback) {
        if (!canPlayAd(placementId)) {
            return;
        }
        loadedPlacements.remove(placementId);
        callback.onAdStart(placementId);
        callback.onAdEnd(placementId, true, false);
    }
}
