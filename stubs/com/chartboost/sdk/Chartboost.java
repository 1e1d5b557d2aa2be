package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK (ad services are not rebuilt). Starting succeeds at once, caching
 * a rewarded video for a location fills, and a shown video plays through (displayed, completed,
 * dismissed) and is then used up. Before the start, caching fails and nothing is cached.
 */
public class Chartboost {
    private static boolean started;
    private static Set<String> cachedLocations;
    private static ChartboostDelegate delegate;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = true;
        cachedLocations = new HashSet<>();
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void cacheRewardedVideo(String location) {
        if (!started) {
            delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
            return;
        }
        cachedLocations.add(location);
        delegate.didCacheRewardedVideo(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return started && cachedLocations.contains(location);
    }

    public static void showRewardedVideo(String location) {
        if (!hasRewardedVideo(location)) {
            return;
        }
        cachedLocations.remove(location);
        delegate.didDisplayRewardedVideo(location);
        delegate.didCompleteRewardedVideo(location, 1);
        delegate.didDismissRewardedVideo(location);
    }
}
