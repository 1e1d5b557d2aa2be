package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Stand-in for the IronSource SDK (ad services are not rebuilt). init succeeds and fills a
 * rewarded video at once; a listener hears of the fill as soon as it is set. A shown video
 * plays through (opened, started, ended, rewarded, closed) and the next one is filled at once, as
 * the SDK reloads by itself. Nothing is available before init.
 */
public class IronSource {
    private static boolean available;
    private static RewardedVideoListener listener;

    public static void init(Activity activity, String appKey) {
        available = true;
    }

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
        if (available) {
            listener.onRewardedVideoAvailabilityChanged(true);
        }
    }

    public static boolean isRewardedVideoAvailable() {
        return available;
    }

    /**
     * Placements are known once the SDK is initialized; null before.
     */
    public static Placement getRewardedVideoPlacementInfo(String placementName) {
        return available ? new Placement() : null;
    }

    public static void showRewardedVideo(String placementName) {
        if (listener == null || !available) {
            return;
        }
        Placement placement = new Placement();
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoAdStarted();
        listener.onRewardedVideoAdEnded();
        listener.onRewardedVideoAdRewarded(placement);
        listener.onRewardedVideoAdClosed();
    }
}
