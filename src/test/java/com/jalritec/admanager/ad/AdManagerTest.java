/*
 * Drives AdManager and its six wrappers under Robolectric: building wrappers from JSON configs,
 * delivering events to registered listeners, keeping a picked wrapper until it is shown, each
 * wrapper's show flow, the readiness check before showing, Mintegral's placement retries, Vungle's
 * re-init on error code 9 and Unity's placement filter. Static state of the manager, Configuration
 * and each SDK class is reset before every test. A recorder listener turns every callback into a
 * "tag event placement" string, and helpers read the private wrappers list to reach one wrapper by
 * source.
 */
package com.jalritec.admanager.ad;

import static com.lansatix.knockblocks.TestSupport.getField;
import static com.lansatix.knockblocks.TestSupport.resetStatics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.ironsource.mediationsdk.IronSource;
import com.jalritec.admanager.ad.base.IAdListener;
import com.jalritec.admanager.ad.base.IAdWrapper;
import com.jalritec.admanager.ad.config.AdConfig;
import com.jalritec.admanager.ad.config.Configuration;
import com.jalritec.admanager.ad.constants.AdSource;
import com.jalritec.admanager.ad.wrapper.AppLovinAdWrapper;
import com.jalritec.admanager.ad.wrapper.ChatboostAdWrapper;
import com.jalritec.admanager.ad.wrapper.IronsourceWrapper;
import com.jalritec.admanager.ad.wrapper.MintegralAdWrapper;
import com.jalritec.admanager.ad.wrapper.UnityAdWrapper;
import com.jalritec.admanager.ad.wrapper.VungleAdWrapper;
import com.mintegral.msdk.MIntegralSDK;
import com.unity3d.ads.UnityAds;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * One config per AdSource; Chartboost and Mintegral also carry appSignature, and Mintegral
     * lists three placements, the first equal to its placementId.
     */
    private static final String ALL_SIX = "["
            + "{\"adSource\":\"UNITY\",\"appId\":\"u\",\"placementId\":\"unity_p\"},"
            + "{\"adSource\":\"VUNGLE\",\"appId\":\"v\",\"placementId\":\"vungle_p\"},"
            + "{\"adSource\":\"CHATBOOST\",\"appId\":\"c\",\"appSignature\":\"sig\",\"placementId\":\"cb_p\"},"
            + "{\"adSource\":\"APPLOVIN\",\"appId\":\"a\",\"placementId\":\"al_p\"},"
            + "{\"adSource\":\"IRONSOURCE\",\"appId\":\"i\",\"placementId\":\"is_p\"},"
            + "{\"adSource\":\"MINTEGRAL\",\"appId\":\"m\",\"appSignature\":\"key\",\"placementId\":\"m1\","
            + "\"placementList\":[\"m1\",\"m2\",\"m3\"]}]";

    /**
     * Filled by the recorder in call order, so tests can check sequences as well as contents.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    /** Writes each event as "WrapperTag event placement". */
    private final IAdListener recorder = new IAdListener() {
        @Override
        public void onAdStart(IAdWrapper adWrapper, String tag) {
            events.add(adWrapper.getTag() + " start " + tag);
        }

        @Override
        public void onAdLoaded(IAdWrapper adWrapper, String tag) {
            events.add(adWrapper.getTag() + " loaded " + tag);
        }

        @Override
        public void onAdClose(IAdWrapper adWrapper, String tag) {
            events.add(adWrapper.getTag() + " close " + tag);
        }

        @Override
        public void onAdRewarded(IAdWrapper adWrapper, String tag) {
            events.add(adWrapper.getTag() + " rewarded " + tag);
        }

        @Override
        public void onAdError(IAdWrapper adWrapper, String tag, String errorMsg) {
            events.add(adWrapper.getTag() + " error " + tag);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Without these resets an SDK initialized or cached in one test would still be seen by the
        // next.
        resetStatics(AdManager.class, Configuration.class, UnityAds.class, Vungle.class, IronSource.class,
                MIntegralSDK.class, Chartboost.class);
        // The activity is taken through setup, so it is neither destroyed nor finishing and passes
        // the wrappers' activity check.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AdManager initAll() {
        AdManager adManager = AdManager.getInstance();
        adManager.registerAdListener(recorder);
        adManager.init(activity, ALL_SIX);
        return adManager;
    }

    @SuppressWarnings("unchecked")
    private static IAdWrapper wrapper(AdManager adManager, AdSource source) throws Exception {
        for (IAdWrapper wrapper : (List<IAdWrapper>) getField(adManager, "wrappers")) {
            if (wrapper.getAdSource() == source) {
                return wrapper;
            }
        }
        return null;
    }

    private List<String> eventsOf(String wrapperTag) {
        // The trailing space keeps a tag from matching another tag that begins with it.
        return events.stream().filter(event -> event.startsWith(wrapperTag + " ")).collect(Collectors.toList());
    }

    @Test
    public void initMakesOneWrapperPerSourceAndInitializesEachSdk() throws Exception {
        AdManager adManager = AdManager.getInstance();
        adManager.registerAdListener(recorder);
        // a source the enum doesn't know is skipped, and the configs after it are still set up
        adManager.init(activity, "[{\"adSource\":\"UNKNOWN\",\"appId\":\"x\",\"placementId\":\"other\"},"
                + ALL_SIX.substring(1, ALL_SIX.length() - 1)
                + ",{\"adSource\":\"VUNGLE\",\"appId\":\"v2\",\"placementId\":\"other\"}]");
        List<?> wrappers = (List<?>) getField(adManager, "wrappers");
        // Six wrappers with six distinct sources: the unknown source is dropped and the second
        // VUNGLE entry adds no wrapper.
        assertEquals(6, wrappers.size());
        assertEquals(6, new HashSet<>(wrappers.stream().map(w -> ((IAdWrapper) w).getAdSource())
                .collect(Collectors.toList())).size());
        assertTrue(UnityAds.isInitialized() && Vungle.isInitialized() && MIntegralSDK.isInitialized());
        assertTrue(events.containsAll(Arrays.asList("VungleAdWrapper loaded vungle_p", "ChatboostAdWrapper loaded cb_p",
                "AppLovinAdWrapper loaded al_p", "IronsourceWrapper loaded is_p", "MintegralAdWrapper loaded m1")));
        // Nothing with placement other is recorded, so the duplicate VUNGLE config was never set
        // up.
        assertTrue(events.stream().noneMatch(event -> event.contains("other")));

        for (String none : new String[]{null, ""}) {
            // A fresh instance outside the singleton, so the empty inputs do not touch the shared
            // manager.
            AdManager empty = new AdManager();
            empty.init(activity, none);
            assertTrue(((List<?>) getField(empty, "wrappers")).isEmpty());
            assertNull(empty.getAdWrapper());
        }
    }

    @Test
    public void eventsReachEachRegisteredListenerOnceUntilUnregistered() throws Exception {
        List<String> second = new ArrayList<>();
        AdManager adManager = AdManager.getInstance();
        adManager.registerAdListener(recorder);
        adManager.registerAdListener(recorder);
        adManager.init(activity, ALL_SIX);
        // Registering the same listener twice still yields one loaded event from Vungle.
        assertEquals(1, eventsOf("VungleAdWrapper").size());

        adManager.unregisterAdListener(recorder);
        events.clear();
        wrapper(adManager, AdSource.VUNGLE).showReward(activity);
        // After unregistering, a full show reaches no listener.
        assertTrue(events.isEmpty());
    }

    @Test
    public void getAdWrapperKeepsItsPickUntilShowReward() throws Exception {
        AdManager adManager = initAll();
        IAdWrapper picked = adManager.getAdWrapper();
        // The pick is one of the wrappers init created.
        assertTrue(((List<?>) getField(adManager, "wrappers")).contains(picked));
        for (int i = 0; i < 5; i++) {
            assertSame(picked, adManager.getAdWrapper());
        }
        // The pick's tag is stored under last_stashed_wrapper_tag in Configuration.
        assertEquals(picked.getTag(), Configuration.getInstance().getString("last_stashed_wrapper_tag"));
        picked.showReward(activity);
        // Showing the pick empties the stored tag.
        assertEquals("", Configuration.getInstance().getString("last_stashed_wrapper_tag"));
    }

    @Test
    public void eachWrapperShowsItsLoadedAd() throws Exception {
        AdManager adManager = initAll();
        for (AdSource source : AdSource.values()) {
            IAdWrapper wrapper = wrapper(adManager, source);
            // Every source is expected to be ready as soon as initAll returns.
            assertEquals(source.name(), true, wrapper.isReady());
            events.clear();
            wrapper.showReward(activity);
            // Start must be the first event of each show, and a reward must follow without any
            // error.
            assertTrue(source.name() + events, events.get(0).startsWith(wrapper.getTag() + " start "));
            assertTrue(source.name() + events, events.stream().anyMatch(event -> event.contains(" rewarded ")));
            assertTrue(source.name() + events, events.stream().noneMatch(event -> event.contains(" error ")));
        }
        // After its show AppLovin holds no preloaded ad, so it reports no_fill.
        assertEquals("no_fill", wrapper(adManager, AdSource.APPLOVIN).getPlacementState());
        // Mintegral loads its first placement again after the close
        assertEquals("MintegralAdWrapper loaded m1", events.get(events.size() - 1));
    }

    @Test
    public void wrappersCheckingReadinessRefuseToShowEarly() throws Exception {
        // Called with a null config array so that Configuration.getInstance, needed on the next
        // line, is set up.
        AdManager.getInstance().init(activity, (AdConfig[]) null);
        Configuration.getInstance().setString("last_stashed_wrapper_tag", "kept");
        AdConfig config = new AdConfig();
        config.placementId = "p";
        // Wrappers are built with only a placement and never initialized, so none of them is
        // ready.
        List<IAdWrapper> early = Arrays.asList(new UnityAdWrapper(recorder, activity, config),
                new VungleAdWrapper(recorder, activity, config), new IronsourceWrapper(recorder, activity, config),
                new ChatboostAdWrapper(recorder, activity, config), new AppLovinAdWrapper(recorder, activity, config));
        for (IAdWrapper wrapper : early) {
            // Each of these wrappers checks readiness first and throws IllegalStateException.
            assertThrows(wrapper.getTag(), IllegalStateException.class, () -> wrapper.showReward(activity));
        }
        // The stored tag is untouched, since every refusal happens before super.showReward.
        assertEquals("kept", Configuration.getInstance().getString("last_stashed_wrapper_tag"));
        assertTrue(events.isEmpty());
        // Construction alone starts no SDK and caches nothing.
        assertTrue(!UnityAds.isInitialized() && !Vungle.isInitialized() && !Chartboost.hasRewardedVideo("p"));
    }

    @Test
    public void mintegralTriesTheNextPlacementsWithinItsRetryBudget() throws Exception {
        MintegralAdWrapper mintegral = (MintegralAdWrapper) wrapper(initAll(), AdSource.MINTEGRAL);
        events.clear();
        for (int i = 0; i < 7; i++) {
            mintegral.onVideoLoadFail("failed");
        }
        List<String> loaded = eventsOf("MintegralAdWrapper").stream().filter(event -> event.contains(" loaded "))
                .map(event -> event.substring(event.lastIndexOf(' ') + 1)).collect(Collectors.toList());
        // Seven failures give six reloads that cycle m2, m3, m1 twice; the seventh failure starts
        // no reload.
        assertEquals(Arrays.asList("m2", "m3", "m1", "m2", "m3", "m1"), loaded);
        // All seven errors are reported under placementId m1, whichever placement was loading.
        assertEquals(7, events.stream().filter(event -> event.equals("MintegralAdWrapper error m1")).count());
    }

    @Test
    public void vungleReinitializesOnlyOnCodeNine() throws Exception {
        IAdWrapper vungle = wrapper(initAll(), AdSource.VUNGLE);
        LoadAdCallback callback = (LoadAdCallback) getField(vungle, "vungleLoadAdCallback");
        // Vungle is reset so isInitialized shows whether the error handler starts it again.
        resetStatics(Vungle.class);
        events.clear();
        // Code 1 is reported as an error without re-initializing.
        callback.onError("vungle_p", new VungleException(1));
        assertTrue(!Vungle.isInitialized());
        // Code 9 re-initializes the SDK.
        callback.onError("vungle_p", new VungleException(9));
        assertTrue(Vungle.isInitialized());
        // the re-init loads before the listener hears of the error
        assertEquals(Arrays.asList("VungleAdWrapper error vungle_p", "VungleAdWrapper loaded vungle_p",
                "VungleAdWrapper error vungle_p"), events);
    }

    @Test
    public void unityForwardsOnlyItsOwnPlacement() throws Exception {
        UnityAdWrapper unity = (UnityAdWrapper) wrapper(initAll(), AdSource.UNITY);
        unity.onUnityAdsReady("other");
        unity.onUnityAdsStart("other");
        unity.onUnityAdsFinish("other", UnityAds.FinishState.COMPLETED);
        // Callbacks for any other placement are ignored, including a completed finish.
        assertTrue(eventsOf("UnityAdWrapper").isEmpty());
        unity.onUnityAdsReady("unity_p");
        unity.onUnityAdsFinish("unity_p", UnityAds.FinishState.SKIPPED);
        // A SKIPPED finish of its own placement gives a close but no reward.
        assertEquals(Arrays.asList("UnityAdWrapper loaded unity_p", "UnityAdWrapper close unity_p"),
                eventsOf("UnityAdWrapper"));
    }
}
