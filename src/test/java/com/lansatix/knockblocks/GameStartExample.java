/*
 * Runs the game's startup from the Java side under Robolectric. It brings MainActivity up, hands
 * six ad-source configs to the AdManager singleton and shows a rewarded ad, with one listener
 * printing every ad callback. It then starts an Amplitude client, and sends an ad event through
 * AdClient to an upload listener instead of a network upload. Nothing is asserted, so the test
 * passes unless a call throws.
 */
package com.lansatix.knockblocks;

import android.app.Application;

import com.amplitude.ext.AmplitudeClientExt;
import com.amplitude.ext.AmplitudeExt;
import com.amplitude.ext.ad.AdClient;
import com.jalritec.admanager.ad.AdManager;
import com.jalritec.admanager.ad.base.IAdListener;
import com.jalritec.admanager.ad.base.IAdWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The start: Unity isn't here, so this does the game scripts' part on Robolectric, the Android
 * host. Run with: mvn test -Dtest=GameStartExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartExample {
    /**
     * A JSON array of six objects, each with adSource, appId and placementId. The CHATBOOST and
     * MINTEGRAL entries add appSignature, and MINTEGRAL also lists two placements under
     * placementList.
     */
    private static final String AD_CONFIGS = "["
            + "{\"adSource\":\"UNITY\",\"appId\":\"unity-game\",\"placementId\":\"rewardedVideo\"},"
            + "{\"adSource\":\"VUNGLE\",\"appId\":\"vungle-app\",\"placementId\":\"REWARDED-1\"},"
            + "{\"adSource\":\"CHATBOOST\",\"appId\":\"cb-app\",\"appSignature\":\"cb-sig\",\"placementId\":\"Default\"},"
            + "{\"adSource\":\"APPLOVIN\",\"appId\":\"applovin-key\",\"placementId\":\"zone-1\"},"
            + "{\"adSource\":\"IRONSOURCE\",\"appId\":\"is-app\",\"placementId\":\"DefaultRewardedVideo\"},"
            + "{\"adSource\":\"MINTEGRAL\",\"appId\":\"mtg-app\",\"appSignature\":\"mtg-key\",\"placementId\":\"unit-1\","
            + "\"placementList\":[\"unit-1\",\"unit-2\"]}]";

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so GetStr is called on a
        // fully started activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("GetStr() -> " + activity.GetStr());

        AdManager adManager = AdManager.getInstance();
        // The listener is registered before init, so it can already hear callbacks raised while
        // init runs. Each callback prints the wrapper's own tag and then the tag argument.
        adManager.registerAdListener(new IAdListener() {
            @Override
            public void onAdStart(IAdWrapper adWrapper, String tag) {
                System.out.println("ad start: " + adWrapper.getTag() + " " + tag);
            }

            @Override
            public void onAdLoaded(IAdWrapper adWrapper, String tag) {
                System.out.println("ad loaded: " + adWrapper.getTag() + " " + tag);
            }

            @Override
            public void onAdClose(IAdWrapper adWrapper, String tag) {
                System.out.println("ad close: " + adWrapper.getTag() + " " + tag);
            }

            @Override
            public void onAdRewarded(IAdWrapper adWrapper, String tag) {
                System.out.println("ad rewarded: " + adWrapper.getTag() + " " + tag);
            }

            @Override
            public void onAdError(IAdWrapper adWrapper, String tag, String errorMsg) {
                System.out.println("ad error: " + adWrapper.getTag() + " " + tag + " " + errorMsg);
            }
        });
        adManager.init(activity, AD_CONFIGS);
        // AdManager decides which wrapper comes back. Its tag, readiness and state are printed
        // before the show, so they can be compared with the callback lines that follow.
        IAdWrapper adWrapper = adManager.getAdWrapper();
        System.out.println("getAdWrapper() -> " + adWrapper.getTag() + ", ready: " + adWrapper.isReady()
                + ", state: " + adWrapper.getPlacementState());
        adWrapper.showReward(activity);

        Application application = RuntimeEnvironment.getApplication();
        AmplitudeClientExt amplitude = AmplitudeExt.newAmplitudeExt();
        System.out.println("newAmplitudeExt().initialize() -> " + amplitude.initialize(application, "game-api-key", "player-1"));
        amplitude.logEvent("game_start");
        System.out.println("logEvent(\"game_start\") -> queued on the Amplitude SDK's thread");

        // Without an upload URL or server here, the upload listener shows what would be sent.
        CountDownLatch uploaded = new CountDownLatch(1);
        AdClient adClient = AmplitudeExt.newAdClient().initialize(application, null);
        // The listener counts down the latch that the last line waits on. AdClient gets back the
        // pair it returns: 200 and an empty string.
        adClient.setAdUploadListener(events -> {
            System.out.println("ad events to upload -> " + events);
            uploaded.countDown();
            return new android.util.Pair<>(200, "");
        });
        // JSONObject.put returns the same object, so the event's one property, placement, is built
        // inline from the wrapper's tag.
        adClient.logAdEvent("impression", new JSONObject().put("placement", adWrapper.getTag()));
        adClient.uploadAdEvents(true);
        // await gives false if ten seconds pass without the listener firing, and that result is
        // only printed.
        System.out.println("logAdEvent(\"impression\") uploaded: " + uploaded.await(10, TimeUnit.SECONDS));
    }
}
