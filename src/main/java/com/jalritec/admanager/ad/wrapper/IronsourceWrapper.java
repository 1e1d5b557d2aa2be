/*
 * Adapts the ironSource rewarded-video SDK to the AbsAdWrapper contract. init starts the SDK with
 * the configured app id and registers one listener, whose callbacks report load, start, reward,
 * close and show failure to adListener under the configured placement id. isReady and
 * getPlacementState query the SDK's rewarded-video availability, and showReward refuses to show
 * until that availability is true.
 */
package com.jalritec.admanager.ad.wrapper;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.jalritec.admanager.ad.base.AbsAdWrapper;
import com.jalritec.admanager.ad.base.IAdListener;
import com.jalritec.admanager.ad.config.AdConfig;

public class IronsourceWrapper extends AbsAdWrapper {
    public static final String LOG_TAG = "IronsourceWrapper";

    public IronsourceWrapper(IAdListener adListener, Context context, AdConfig adConfig) {
        super(adListener, context, adConfig);
    }

    @Override
    public void init(Activity activity) {
        // A missing, finishing or destroyed activity skips init entirely, so the listener is not
        // registered either and no events arrive until init is called again with a live activity.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        IronSource.init(activity, adConfig.appId);
        // The listener field is declared below, but field initializers run during construction, so
        // it is already non-null here.
        IronSource.setRewardedVideoListener(rewardedVideoListener);
    }

    /**
     * Events reach adListener only when it is non-null. Opened, ended and clicked events are not
     * forwarded; the reward and the close are reported on their own.
     */
    RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (adListener != null) {
                adListener.onAdClose(IronsourceWrapper.this, adConfig.placementId);
            }
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            // Only a change to available is reported as a load; a drop to unavailable is not
            // passed on.
            if (available && adListener != null) {
                adListener.onAdLoaded(IronsourceWrapper.this, adConfig.placementId);
            }
        }

        @Override
        public void onRewardedVideoAdStarted() {
            if (adListener != null) {
                adListener.onAdStart(IronsourceWrapper.this, adConfig.placementId);
            }
        }

        @Override
        public void onRewardedVideoAdEnded() {

        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            if (adListener != null) {
                adListener.onAdRewarded(IronsourceWrapper.this, adConfig.placementId);
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            if (adListener != null) {
                // The error text handed on is the SDK error's toString.
                adListener.onAdError(IronsourceWrapper.this, adConfig.placementId, ironSourceError.toString());
            }
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {

        }
    };

    @Override
    public void showReward(Activity activity) throws IllegalStateException {
        // Throws before super.showReward runs, so the base method is not called when no video is
        // available.
        if (!isReady()) {
            throw new IllegalStateException("placement is not ready!");
        }
        super.showReward(activity);
        IronSource.showRewardedVideo(adConfig.placementId);
    }

    @Override
    public boolean isReady() {
        // Availability is asked of the SDK as a whole, not of adConfig.placementId.
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public String getPlacementState() {
        // "ready" needs both availability and placement info for the configured id; an available
        // video whose placement id the SDK does not know gives "no_fill".
        return IronSource.isRewardedVideoAvailable() && IronSource.getRewardedVideoPlacementInfo(adConfig.placementId) != null ? "ready" : "no_fill";
    }

    @Override
    public String getTag() {
        return LOG_TAG;
    }
}
