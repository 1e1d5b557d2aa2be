/*
 * Wraps Chartboost rewarded video behind AbsAdWrapper: init starts the SDK with adConfig.appId and
 * adConfig.appSignature, registers the wrapper's delegate through a static call, then asks
 * Chartboost to cache a video for the placement location. The delegate turns cache, load failure,
 * display, completion and dismissal into onAdLoaded, onAdError, onAdStart, onAdRewarded and
 * onAdClose. The wrapper keeps no readiness state; isReady and showReward ask the SDK by location
 * each time.
 */
package com.jalritec.admanager.ad.wrapper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.jalritec.admanager.ad.base.AbsAdWrapper;
import com.jalritec.admanager.ad.base.IAdListener;
import com.jalritec.admanager.ad.config.AdConfig;

/**
 * Adapts Chartboost rewarded videos, cached by location adConfig.placementId. Every event is
 * reported under adConfig.placementId.
 */
public class ChatboostAdWrapper extends AbsAdWrapper {
    public static final String LOG_TAG = "ChatboostAdWrapper";

    public ChatboostAdWrapper(IAdListener adListener, Context context, AdConfig adConfig) {
        super(adListener, context, adConfig);
    }

    @Override
    public void init(Activity activity) {
        // A dead or missing activity starts nothing, so Chartboost has no cached video for the
        // location and isReady stays false.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        Chartboost.startWithAppId(activity, adConfig.appId, adConfig.appSignature);
        Chartboost.setDelegate(chartboostDelegate);
        // The outcome arrives later at didCacheRewardedVideo or didFailToLoadRewardedVideo.
        Chartboost.cacheRewardedVideo(adConfig.placementId);
    }

    /**
     * Built when the wrapper is constructed, so the delegate already exists when init hands it
     * over; the location argument of each callback is only logged, never compared.
     */
    private final ChartboostDelegate chartboostDelegate = new ChartboostDelegate() {
        @Override
        public void didCacheRewardedVideo(String location) {
            Log.d(LOG_TAG, "didCacheRewardedVideo location:" + location);
            if (adListener != null) {
                adListener.onAdLoaded(ChatboostAdWrapper.this, adConfig.placementId);
            }
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            Log.d(LOG_TAG, "didFailToLoadRewardedVideo location:" + location + ", error:" + error);
            if (adListener != null) {
                // The impression error is passed as its String.valueOf text, which is "null" for a
                // null error.
                adListener.onAdError(ChatboostAdWrapper.this, adConfig.placementId, String.valueOf(error));
            }
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            if (adListener != null) {
                adListener.onAdStart(ChatboostAdWrapper.this, adConfig.placementId);
            }
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            if (adListener != null) {
                // The reward amount is not read; any completion counts as one reward.
                adListener.onAdRewarded(ChatboostAdWrapper.this, adConfig.placementId);
            }
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            if (adListener != null) {
                adListener.onAdClose(ChatboostAdWrapper.this, adConfig.placementId);
            }
        }
    };

    @Override
    public boolean isReady() {
        return Chartboost.hasRewardedVideo(adConfig.placementId);
    }

    @Override
    public String getPlacementState() {
        return isReady() ? "ready" : "no_fill";
    }

    @Override
    public void showReward(Activity activity) throws IllegalStateException {
        // Checked before super.showReward, so a location with no cached video throws without the
        // base class's step being run.
        if (!isReady()) {
            throw new IllegalStateException("placement is not ready!");
        }
        super.showReward(activity);
        Chartboost.showRewardedVideo(adConfig.placementId);
    }

    @Override
    public String getTag() {
        return LOG_TAG;
    }
}
