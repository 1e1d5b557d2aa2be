package com.mintegral.msdk.out;

/**
 * Stand-in for the Mintegral SDK's reward video listener (ad services are not rebuilt).
 */
public interface RewardVideoListener {
    void onVideoLoadSuccess(String placementId);

    void onLoadSuccess(String placementId);

    void onVideoLoadFail(String placementId);

    void onAdShow();

    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);

    void onShowFail(String placementId);

    void onVideoAdClicked(String placementId);

    void onVideoComplete(String placementId);

    void onEndcardShow(String placementId);
}
