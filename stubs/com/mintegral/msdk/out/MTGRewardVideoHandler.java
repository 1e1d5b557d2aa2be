package com.mintegral.msdk.out;

import com.mintegral.msdk.MIntegralSDK;

/**
 * Stand-in for the Mintegral SDK's reward video handler of one placement (ad services are not
 * rebuilt). Once the SDK is initialized a load fills; before, it fails. A shown video plays
 * through to a complete view and is then used up.
 */
public class MTGRewardVideoHandler {
    private final String placementId;
    private RewardVideoListener listener;
    private boolean loaded;

    public MTGRewardVideoHandler(String placementId) {
        this.placementId = placementId;
    }

    public void setRewardVideoListener(RewardVideoListener rewardVideoListener) {
        listener = rewardVideoListener;
    }

    public void load() {
        if (!MIntegralSDK.isInitialized()) {
            listener.onVideoLoadFail(placementId);
            return;
        }
        loaded = true;
        listener.onLoadSuccess(placementId);
        listener.onVideoLoadSuccess(placementId);
    }

    public boolean isReady() {
        return loaded;
    }

    public void show(String rewardId) {
        if (!loaded) {
            listener.onShowFail(placementId);
            return;
        }
        loaded = false;
        listener.onAdShow();
        listener.onVideoComplete(placementId);
        listener.onAdClose(true, rewardId, 1);
    }
}
