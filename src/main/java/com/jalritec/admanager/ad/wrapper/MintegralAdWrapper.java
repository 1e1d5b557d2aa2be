/*
 * Plays Mintegral rewarded videos through one MTGRewardVideoHandler per configured placement,
 * built in init from placementList or, when that list is null or empty, from the single
 * placementId. Loading starts at index 0 and, on each load failure, moves round-robin to the next
 * handler. currentLoadIndex names the handler that isReady and showReward use. onLoadSuccess moves
 * that index to the placement that loaded, and every ad close restarts loading from the first
 * handler. The synchronized helpers guard currentLoadIndex and retryCntWhenLoadFailed, which both
 * SDK callbacks and public calls change.
 */
package com.jalritec.admanager.ad.wrapper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.jalritec.admanager.ad.base.AbsAdWrapper;
import com.jalritec.admanager.ad.base.IAdListener;
import com.jalritec.admanager.ad.config.AdConfig;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * mintegral 代码方式播放广告
 */

public class MintegralAdWrapper extends AbsAdWrapper implements RewardVideoListener {
    /**
     * Number of times the failure path may wrap back to index 0 before it stops loading further
     * handlers.
     */
    private static final int RETRY_CNT_MAX = 2;
    private static final String TAG = "MintegralAdWrapper";
    /**
     * Set once init completes, so later init calls return early and the handler list is built only
     * once.
     */
    private boolean isInit = false;
    private int retryCntWhenLoadFailed = 0;
    private int currentLoadIndex = 0;//索引来源于config表中的placementList index
    /**
     * Holds handlers in placementList order and stays empty until init, so before then
     * getCurrentHandler returns null and isReady is false.
     */
    private List<MTGRewardVideoHandler> mtgRewardVideoHandlers = new ArrayList<>();

    public MintegralAdWrapper(IAdListener adListener, Context context, AdConfig adConfig) {
        super(adListener, context, adConfig);
    }

    @Override
    public void init(Activity activity) {
        if (isInit || activity == null || adConfig == null) return;

        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        Map<String, String> configurationMap = sdk.getMTGConfigurationMap(adConfig.appId, adConfig.appSignature);
        sdk.init(configurationMap, activity);
        sdk.setUserPrivateInfoType(activity, "authority_all_info", 1);

        if (adConfig.placementList != null && adConfig.placementList.size() > 0) {
            for (String placementId : adConfig.placementList) {
                MTGRewardVideoHandler mtgRewardVideoHandler = new MTGRewardVideoHandler(placementId);
                mtgRewardVideoHandler.setRewardVideoListener(this);
                mtgRewardVideoHandlers.add(mtgRewardVideoHandler);
            }
        } else {
            MTGRewardVideoHandler mtgRewardVideoHandler = new MTGRewardVideoHandler(adConfig.placementId);
            mtgRewardVideoHandler.setRewardVideoListener(this);
            mtgRewardVideoHandlers.add(mtgRewardVideoHandler);
        }

        // Marked before the first load so that a re-entrant init call cannot add a second set of
        // handlers.
        isInit = true;
        loadFirst();
    }

    /**
     * Resets the retry count as well as the index, so each restart gives the failure path a fresh
     * set of retries.
     */
    private synchronized void loadFirst() {
        currentLoadIndex = 0;
        retryCntWhenLoadFailed = 0;
        Log.d(TAG, "loadFirst:" + currentLoadIndex);
        MTGRewardVideoHandler mtgRewardVideoHandler = getCurrentHandler();
        if (mtgRewardVideoHandler != null) {
            mtgRewardVideoHandler.load();
        }
    }

    private synchronized int loadNext() {
        // The modulo wraps the last handler back to the first; with 3 handlers, index 2 becomes 0.
        currentLoadIndex = (currentLoadIndex + 1) % mtgRewardVideoHandlers.size();
        Log.d(TAG, "loadNext:" + currentLoadIndex);
        MTGRewardVideoHandler mtgRewardVideoHandler = getCurrentHandler();
        if (mtgRewardVideoHandler != null) {
            mtgRewardVideoHandler.load();
        }
        // The returned index lets onVideoLoadFail count a wrap to 0 as one retry.
        return currentLoadIndex;
    }

    @Override
    public void showReward(Activity activity) throws IllegalStateException {
        // No readiness check is made; if there is no handler, only super.showReward runs.
        super.showReward(activity);
        MTGRewardVideoHandler mtgRewardVideoHandler = getCurrentHandler();
        if (mtgRewardVideoHandler != null) {
            mtgRewardVideoHandler.show("1");
        }
    }

    @Override
    public boolean isReady() {
        MTGRewardVideoHandler mtgRewardVideoHandler = getCurrentHandler();
        if (mtgRewardVideoHandler != null) {
            return mtgRewardVideoHandler.isReady();
        }
        return false;
    }

    @Override
    public String getPlacementState() {
        // The state reflects only the handler at currentLoadIndex.
        return isReady() ? "ready" : "no_fill";
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * 广告已缓存到本地，可以播放。
     *
     * @param placementId
     */
    @Override
    public void onVideoLoadSuccess(String placementId) {
        Log.d(TAG, "onVideoLoadSuccess:" + placementId + " currentIndex:" + currentLoadIndex);
        if (adListener != null) {
            // Reported under the SDK's placementId, not adConfig.placementId.
            adListener.onAdLoaded(this, placementId);
        }
    }

    /**
     * 和onVideoLoadSuccess功能相同，但明确了广告视频链接的缓存状态。
     *
     * @param placementId
     */
    @Override
    public void onLoadSuccess(String placementId) {
        Log.d(TAG, "onLoadSuccess:" + placementId + " currentIndex:" + currentLoadIndex);
        // Pointing the index at the loaded placement makes isReady and showReward use that
        // handler; an id not found in placementList leaves the index unchanged.
        updateLoadIndexByPlacementId(placementId);
    }

    /**
     * 广告加载失败，广告资源未缓存到本地。
     *
     * @param placementId
     */
    @Override
    public void onVideoLoadFail(String placementId) {
        Log.d(TAG, "onVideoLoadFail:" + placementId + " currentIndex:" + currentLoadIndex);
        if (adListener != null) {
            // The error is reported under the configured placementId, with the failing placement
            // id passed as the message.
            adListener.onAdError(this, adConfig.placementId, placementId);
        }
        // Each wrap to index 0 costs one retry. With a single handler, loadNext always returns 0:
        // the first failure reloads it with the count at 1, the second reloads it with the count
        // at 2, and the third stops loading.
        if (retryCntWhenLoadFailed < RETRY_CNT_MAX) {
            if (loadNext() == 0) {
                retryCntWhenLoadFailed++;
            }
        }
    }

    @Override
    public void onAdShow() {
        Log.d(TAG, "onAdShow:" + adConfig.placementId + " currentIndex:" + currentLoadIndex);
        if (adListener != null) {
            adListener.onAdStart(this, adConfig.placementId);
        }
    }

    @Override
    public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
        Log.d(TAG, "onAdClose:complete=" + isCompleteView + "rewardname=" + rewardName + " rewardAmount=" + rewardAmount + " placement=" + adConfig.placementId + " currentIndex:" + currentLoadIndex);
        if (adListener != null) {
            // A completed view is reported only as rewarded, with no separate close; an incomplete
            // one is reported only as a close.
            if (isCompleteView) {
                adListener.onAdRewarded(this, adConfig.placementId);
            } else {
                adListener.onAdClose(this, adConfig.placementId);
            }
        }
        // Whatever the outcome, loading restarts from the first handler.
        loadFirst();
    }

    @Override
    public void onShowFail(String placementId) {
        Log.d(TAG, "onShowFail:" + placementId + " currentIndex:" + currentLoadIndex);
    }

    @Override
    public void onVideoAdClicked(String placementId) {
        Log.d(TAG, "onVideoAdClicked:" + placementId + " currentIndex:" + currentLoadIndex);
    }

    @Override
    public void onVideoComplete(String placementId) {
        Log.d(TAG, "onVideoComplete:" + placementId + " currentIndex:" + currentLoadIndex);
    }

    @Override
    public void onEndcardShow(String placementId) {
        Log.d(TAG, "onEndcardShow:" + placementId + " currentIndex:" + currentLoadIndex);
    }

    private synchronized MTGRewardVideoHandler getCurrentHandler() {
        // The bounds check returns null while the list is still empty.
        if (currentLoadIndex < mtgRewardVideoHandlers.size()) {
            return mtgRewardVideoHandlers.get(currentLoadIndex);
        }
        return null;
    }

    private synchronized void updateLoadIndexByPlacementId(String placementId) {
        // With no placementList, the only handler sits at index 0, so the index is reset to it.
        if (adConfig.placementList != null && adConfig.placementList.size() > 0) {
            for (int i = 0; i < adConfig.placementList.size(); i++) {
                if (adConfig.placementList.get(i).equals(placementId)) {
                    currentLoadIndex = i;
                    return;
                }
            }
        } else {
            currentLoadIndex = 0;
        }
    }
}
