/*
 * Serves as the single entry point for ads across several ad networks: init turns ad configs,
 * given as an array or a JSON array, into one wrapper per ad source, and getAdWrapper chooses
 * which wrapper the caller should show. Each wrapper is built with this manager as its listener,
 * so network events flow from wrapper to AdManager to every registered IAdListener. The chosen
 * wrapper's tag is kept in Configuration under a shared key, which makes the choice stick across
 * calls until a wrapper's showReward clears it.
 */
package com.jalritec.admanager.ad;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalritec.admanager.ad.base.IAdListener;
import com.jalritec.admanager.ad.base.IAdWrapper;
import com.jalritec.admanager.ad.config.AdConfig;
import com.jalritec.admanager.ad.config.ConfigStrategyFactory;
import com.jalritec.admanager.ad.config.Configuration;
import com.jalritec.admanager.ad.constants.AdSource;
import com.jalritec.admanager.ad.util.RandomUtil;
import com.jalritec.admanager.ad.wrapper.AppLovinAdWrapper;
import com.jalritec.admanager.ad.wrapper.ChatboostAdWrapper;
import com.jalritec.admanager.ad.wrapper.IronsourceWrapper;
import com.jalritec.admanager.ad.wrapper.MintegralAdWrapper;
import com.jalritec.admanager.ad.wrapper.UnityAdWrapper;
import com.jalritec.admanager.ad.wrapper.VungleAdWrapper;

import java.util.ArrayList;
import java.util.List;

public class AdManager implements IAdListener {
    private static final String TAG = "AdManager";
    private final Object lock = new Object();
    /**
     * Guarded by lock; duplicates are rejected on register, and callbacks walk it in registration
     * order.
     */
    private List<IAdListener> listeners = new ArrayList<>();
    /**
     * Holds at most one wrapper per AdSource, in the order their configs were first seen; it is
     * only appended to, from the synchronized init path, and a random index in
     * getCurrentWrapperTag selects from this order.
     */
    private List<IAdWrapper> wrappers = new ArrayList<>();
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile AdManager adManager;

    public static AdManager getInstance() {
        if (adManager == null) {
            synchronized (AdManager.class) {
                if (null == adManager) {
                    adManager = new AdManager();
                }
            }
        }
        return adManager;
    }

    /**
     * Wrappers are added only for sources not yet seen, so calling init again with the same
     * sources leaves the existing wrappers alone; a null array only initializes Configuration.
     */
    public synchronized void init(Activity activity, AdConfig[] adConfigs) {
        Configuration.initConfiguration(activity.getApplicationContext(), new ConfigStrategyFactory.DefaultConfig());
        if (adConfigs != null) {
            for (AdConfig adConfig : adConfigs) {
                initWrapper(activity, adConfig);
            }
        }
    }

    /**
     * Parses the JSON with Gson into an AdConfig array, which the array overload then handles,
     * including a null result.
     */
    public synchronized void init(Activity activity, String adConfigsString) {
        Log.d("admanager", "adconfigs:" + adConfigsString);
        Configuration.initConfiguration(activity.getApplicationContext(), new ConfigStrategyFactory.DefaultConfig());
        AdConfig[] adConfigs = new Gson().fromJson(adConfigsString, AdConfig[].class);
        init(activity, adConfigs);
    }

    private synchronized void initWrapper(Activity activity, AdConfig adConfig) {
        // A source that the enum doesn't know is parsed as null and skipped.
        if (adConfig.adSource == null) {
            return;
        }
        IAdWrapper adWrapper = getAdWrapperByAdSource(adConfig.adSource);

        // only one wrapper per ad source
        if (adWrapper != null) {
            return;
        }

        // Each wrapper is constructed with the application context, while its init below receives
        // the activity itself; a source with no case here leaves adWrapper null and adds nothing.
        switch (adConfig.adSource) {
            case UNITY:
                adWrapper = new UnityAdWrapper(this, activity.getApplicationContext(), adConfig);
                break;
            case VUNGLE:
                adWrapper = new VungleAdWrapper(this, activity.getApplicationContext(), adConfig);
                break;
            case CHATBOOST:
                adWrapper = new ChatboostAdWrapper(this, activity.getApplicationContext(), adConfig);
                break;
            case APPLOVIN:
                adWrapper = new AppLovinAdWrapper(this, activity.getApplicationContext(), adConfig);
                break;
            case IRONSOURCE:
                adWrapper = new IronsourceWrapper(this, activity.getApplicationContext(), adConfig);
                break;
            case MINTEGRAL:
                adWrapper = new MintegralAdWrapper(this, activity.getApplicationContext(), adConfig);
                break;
            default:
                break;
        }

        if (adWrapper != null) {
            // The wrapper is in the list before its init runs, so getAdWrapperByAdSource already
            // finds it for any later config with the same source.
            wrappers.add(adWrapper);
            adWrapper.init(activity);
        }
    }


    public void registerAdListener(IAdListener listener) {
        synchronized (lock) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unregisterAdListener(IAdListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    /**
     * Each of the five callbacks logs the event and relays it unchanged to every registered
     * listener while holding lock, so no listener can be added or removed partway through a
     * dispatch.
     */
    @Override
    public void onAdStart(IAdWrapper adWrapper, String tag) {
        Log.d(TAG, "onAdStart:" + adWrapper + ", placementId:" + tag);
        synchronized (lock) {
            for (IAdListener listener : listeners) {
                listener.onAdStart(adWrapper, tag);
            }
        }
    }

    @Override
    public void onAdLoaded(IAdWrapper adWrapper, String tag) {
        Log.d(TAG, "onAdLoaded:" + adWrapper + ", placementId:" + tag);
        synchronized (lock) {
            for (IAdListener listener : listeners) {
                listener.onAdLoaded(adWrapper, tag);
            }
        }
    }

    @Override
    public void onAdClose(IAdWrapper adWrapper, String tag) {
        Log.d(TAG, "onAdClose:" + adWrapper + ", placementId:" + tag);
        synchronized (lock) {
            for (IAdListener listener : listeners) {
                listener.onAdClose(adWrapper, tag);
            }
        }
    }

    @Override
    public void onAdRewarded(IAdWrapper adWrapper, String tag) {
        Log.d(TAG, "onAdRewarded:" + adWrapper + ", placementId:" + tag);
        synchronized (lock) {
            for (IAdListener listener : listeners) {
                listener.onAdRewarded(adWrapper, tag);
            }
        }
    }

    @Override
    public void onAdError(IAdWrapper adWrapper, String tag, String errorMsg) {
        Log.d(TAG, "onAdError:" + adWrapper + ", placementId:" + tag);
        synchronized (lock) {
            for (IAdListener listener : listeners) {
                listener.onAdError(adWrapper, tag, errorMsg);
            }
        }
    }

    /**
     * Returns the wrapper to show and stores its tag so the next call returns the same one.
     * Example: with no stash and three wrappers, a random index of 1 picks the second wrapper's
     * tag, which is stashed; later calls return that wrapper until showReward resets the stash. If
     * the tag matches no wrapper, including when wrappers is empty, the stash is removed and null
     * is returned, so the next call draws again.
     */
    public IAdWrapper getAdWrapper() {
        Log.d(TAG, "call getAdWrapper");
        IAdWrapper adWrapper = getAdWrapperByTag(getCurrentWrapperTag());
        if (adWrapper != null) {
            Configuration.getInstance().setString("last_stashed_wrapper_tag", adWrapper.getTag());
            Log.d(TAG, "set LAST_STASHED_WRAPPER_TAG:" + adWrapper.getTag());
        } else {
            Configuration.getInstance().edit().remove("last_stashed_wrapper_tag").apply();
        }
        return adWrapper;
    }

    // reuses the stashed wrapper tag, otherwise picks a random wrapper
    private String getCurrentWrapperTag() {
        String tag = Configuration.getInstance().getString("last_stashed_wrapper_tag");
        // An empty string counts as no stash here, which is how the reset in
        // AbsAdWrapper.showReward triggers a new draw.
        if (!TextUtils.isEmpty(tag)) {
            return tag;
        } else {
            int offset = RandomUtil.randomInt(0, wrappers.size());
            return getWrapperTagByIndex(offset);
        }
    }

    private String getWrapperTagByIndex(int offset) {
        // An offset at or beyond the end, which is any offset when wrappers is empty, yields an
        // empty tag that getAdWrapperByTag treats as no match.
        return offset < wrappers.size() ? wrappers.get(offset).getTag() : "";
    }

    private IAdWrapper getAdWrapperByTag(String tag) {
        // Tags are compared with equals, so the first wrapper whose tag matches exactly wins; an
        // empty tag skips the search.
        if (!TextUtils.isEmpty(tag)) {
            for (IAdWrapper wrapper : wrappers) {
                if (wrapper.getTag().equals(tag)) {
                    return wrapper;
                }
            }
        }
        return null;
    }

    private IAdWrapper getAdWrapperByAdSource(AdSource adSource) {
        for (IAdWrapper wrapper : wrappers) {
            if (wrapper.getAdSource() == adSource) {
                return wrapper;
            }
        }
        return null;
    }
}
