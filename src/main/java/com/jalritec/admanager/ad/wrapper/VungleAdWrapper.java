/*
 * Adapts the Vungle SDK. Given a live activity, init initializes the SDK once with the app id, and
 * on success it loads the configured placement through the load callback. The load and play
 * callbacks forward events to adListener only for adConfig.placementId. Their error paths first
 * call checkInitStatus, which re-runs initialization when the error reports an uninitialized SDK.
 * showReward plays only when canPlayAd is true, passing the play callback.
 */
package com.jalritec.admanager.ad.wrapper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jalritec.admanager.ad.base.AbsAdWrapper;
import com.jalritec.admanager.ad.base.IAdListener;
import com.jalritec.admanager.ad.config.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleAdWrapper extends AbsAdWrapper {
    public static final String LOG_TAG = "VungleAdWrapper";

    public VungleAdWrapper(IAdListener adListener, Context context, AdConfig adConfig) {
        super(adListener, context, adConfig);
    }

    @Override
    public void init(Activity activity) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        // The activity only gates the call; the SDK is initialized with the wrapper's context.
        initSDK();
    }

    private void initSDK() {
        // When the SDK is already initialized, this returns without issuing any loadAd, so loads
        // start only from a fresh init success.
        if (Vungle.isInitialized()) {
            return;
        }
        Vungle.init(adConfig.appId, context, new InitCallback() {
            @Override
            public void onSuccess() {
                Log.d(LOG_TAG, "InitCallback - onSuccess");
                // The first load is requested only after init succeeds; init errors are only
                // logged, so neither a load nor an onAdError follows them.
                Vungle.loadAd(adConfig.placementId, vungleLoadAdCallback);
            }

            @Override
            public void onError(Throwable throwable) {
                Log.d(LOG_TAG, "InitCallback - onError: " + throwable.getLocalizedMessage());
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                // Auto-cache notices are logged and not forwarded.
                Log.d(LOG_TAG, "InitCallback - onAutoCacheAdAvailable\n\tPlacement Reference ID = " + placementId);
            }
        });
    }

    private void checkInitStatus(Throwable throwable) {
        try {
            // A throwable that is not a VungleException fails the cast; the catch logs it, so the
            // calling callback still forwards the error.
            VungleException ve = (VungleException) throwable;
            Log.d(LOG_TAG, ve.getExceptionCode() + "");
            // SDK not initialized, initialize again
            if (ve.getExceptionCode() == VungleException.VUNGLE_NOT_INTIALIZED) {
                // Re-initializing also triggers a new load of the placement when it succeeds.
                initSDK();
            }
        } catch (ClassCastException e) {
            Log.d(LOG_TAG, e.getMessage());
        }
    }

    private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String placementReferenceId) {
            Log.d(LOG_TAG, "PlayAdCallback - onAdStart" + "\n\tPlacement Reference ID = " + placementReferenceId);
            if (adListener != null && TextUtils.equals(placementReferenceId, adConfig.placementId)) {
                adListener.onAdStart(VungleAdWrapper.this, placementReferenceId);
            }
        }

        @Override
        public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            Log.d(LOG_TAG, "PlayAdCallback - onAdEnd\n\tPlacement Reference ID = " + placementReferenceId + "\n\tView Completed = " + wasSuccessfulView + "\n\tDownload Clicked = " + wasCallToActionClicked);
            // A completed view is reported only as rewarded; any other ending is reported only as
            // a close.
            if (wasSuccessfulView) {
                if (adListener != null && TextUtils.equals(placementReferenceId, adConfig.placementId)) {
                    adListener.onAdRewarded(VungleAdWrapper.this, placementReferenceId);
                }
            } else {
                if (adListener != null && TextUtils.equals(placementReferenceId, adConfig.placementId)) {
                    adListener.onAdClose(VungleAdWrapper.this, placementReferenceId);
                }
            }
        }

        @Override
        public void onError(String placementReferenceId, Throwable throwable) {
            Log.d(LOG_TAG, "PlayAdCallback - onError" + "\n\tPlacement Reference ID = " + placementReferenceId + "\n\tError = " + throwable.getLocalizedMessage());
            // Runs before the placement filter, so errors for any placement can trigger
            // re-initialization.
            checkInitStatus(throwable);
            if (adListener != null && TextUtils.equals(placementReferenceId, adConfig.placementId)) {
                adListener.onAdError(VungleAdWrapper.this, placementReferenceId, throwable.getLocalizedMessage());
            }
        }

    };

    /**
     * Initialized during construction, before init can run, so initSDK's success callback always
     * finds it set.
     */
    private final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementReferenceId) {
            Log.d(LOG_TAG, "LoadAdCallback - onAdLoad" + "\n\tPlacement Reference ID = " + placementReferenceId);
            if (adListener != null && TextUtils.equals(placementReferenceId, adConfig.placementId)) {
                adListener.onAdLoaded(VungleAdWrapper.this, placementReferenceId);
            }
        }

        @Override
        public void onError(String placementReferenceId, Throwable throwable) {
            Log.d(LOG_TAG, "LoadAdCallback - onError" + "\n\tPlacement Reference ID = " + placementReferenceId + "\n\tError = " + throwable.getLocalizedMessage());
            checkInitStatus(throwable);
            if (adListener != null && TextUtils.equals(placementReferenceId, adConfig.placementId)) {
                adListener.onAdError(VungleAdWrapper.this, placementReferenceId, throwable.getLocalizedMessage());
            }
        }
    };

    @Override
    public boolean isReady() {
        boolean can = Vungle.canPlayAd(adConfig.placementId);
        Log.d(LOG_TAG, "isReady:" + can);
        return can;
    }

    @Override
    public String getPlacementState() {
        // A placement that the SDK lists as valid gives "not ready" and any other gives "no_fill";
        // readiness itself is checked only by isReady.
        return Vungle.getValidPlacements() != null && Vungle.getValidPlacements().contains(adConfig.placementId) ? "not ready" : "no_fill";
    }

    @Override
    public void showReward(Activity activity) throws IllegalStateException {
        if (!isReady()) {
            throw new IllegalStateException("placement is not ready!");
        }
        super.showReward(activity);
        // The null argument means no per-play ad config is given.
        Vungle.playAd(adConfig.placementId, null, vunglePlayAdCallback);
    }

    @Override
    public String getTag() {
        return LOG_TAG;
    }
}
