/*
 * Robolectric tests for interstitial and rewarded mediation. A MockWebServer serves the network
 * list, and setUp points both the staging and reward-video overrides at it. Two test adaptees
 * stand in for networks: one always fails, and one loads at once and then plays, rewards and
 * closes when shown. The tests check how failures map to Google error codes, that the mediator
 * passes over failing or unloadable networks to the first one with an ad, and that events queued
 * before the listener is cleared are dropped.
 */
package jp.co.privonia.gnadsdk.internal.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import jp.co.privonia.gnadgooglefullscreeninterstitialmediationadapter.GNAdGoogleFullscreenInterstitialMediationAdapter;
import jp.co.privonia.gnadgooglerewardmediationadapter.GNAdGoogleRewardMediationAdapter;
import jp.co.privonia.gnadsdk.Calls;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.fullscreeninterstitial.GNSFullscreenInterstitialAdListener;
import jp.co.privonia.gnadsdk.fullscreeninterstitial.GNSFullscreenInterstitialMediator;
import jp.co.privonia.gnadsdk.rewardvideo.GNSVideoRewardData;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Interstitial and rewarded custom events through GNSAdMediator and the network list. */
@RunWith(RobolectricTestRunner.class)
public class GNSAdMediatorTest {

    /** A network that never has an ad. */
    public static class EmptyAdaptee extends GNSAdaptee {
        @Override
        public void loadAd() {
            // The failure is reported synchronously, inside loadAd, with code 80011.
            listener.didFailToLoadAdwithError(new GNSException(adnetworkName, 80011));
        }

        @Override
        public void showAd() {
        }
    }

    /** A network that loads at once and, when shown, plays, rewards with its params and closes. */
    public static class PlayingAdaptee extends GNSAdaptee {
        @Override
        public void loadAd() {
            // The load succeeds synchronously inside loadAd, with a null param.
            listener.adapterDidReceiveAd(this, null);
        }

        @Override
        public void showAd() {
            GNSVideoRewardData data = new GNSVideoRewardData();
            data.adName = adnetworkName;
            // Values come from this network's params. With networks(), the type is "coin" and the
            // amount is 2.9.
            data.type = params.optString("type");
            data.amount = params.optDouble("amount");
            listener.adapterDidShownAd(this, data);
            // Only a rewarded listener receives the reward, so the interstitial path sees shown
            // and closed only.
            if (listener instanceof GNSRewardVideoAdapteeListener) {
                ((GNSRewardVideoAdapteeListener) listener).didRewardUserWithReward(this, data);
            }
            listener.adapterDidCloseAd(this, data);
        }
    }

    private final MockWebServer server = new MockWebServer();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With both overrides set, interstitial requests go to /sm and reward requests to /rwd on
        // the same server.
        activity.getSharedPreferences(GNSPrefUtil.getPreferenceKey(activity), Context.MODE_PRIVATE).edit()
                .putString(GNSEnv.KEY_STAGING_URL, server.url("/sm").toString())
                .putString(GNSEnv.KEY_CUSTOM_REWARD_VIDEO_URL, server.url("/rwd").toString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static MockResponse networks(String... classNames) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < classNames.length; i++) {
            // Networks are named N0, N1 and so on in argument order. Each gets the same params,
            // type "coin" and amount 2.9. With no arguments the list is empty.
            list.append(i > 0 ? "," : "").append("{\"adnetwork_name\":\"N").append(i).append("\",\"class_name\":\"")
                    .append(classNames[i]).append("\",\"params\":{\"type\":\"coin\",\"amount\":2.9}}");
        }
        return new MockResponse().setBody("{\"adnetworks\":[" + list + "]}");
    }

    private int interstitialError(Calls calls) throws Exception {
        // Requests zone 3000 and returns the first argument of onAdFailedToLoad, which is the
        // error code.
        new GNAdGoogleFullscreenInterstitialMediationAdapter().requestInterstitialAd(activity,
                calls.as(CustomEventInterstitialListener.class), "3000", null, null);
        return (Integer) calls.await("onAdFailedToLoad")[0];
    }

    private GNAdGoogleRewardMediationAdapter initReward(Calls calls) {
        GNAdGoogleRewardMediationAdapter adapter = new GNAdGoogleRewardMediationAdapter();
        Bundle params = new Bundle();
        // The zone, 4000, is passed under the "parameter" key. All other initialize arguments are
        // null.
        params.putString("parameter", "4000");
        adapter.initialize(activity, null, null, calls.as(MediationRewardedVideoAdListener.class), params, null);
        return adapter;
    }

    @Test
    public void j34_interstitialAdapterFailsWithNoFillWhenNoNetworkLoads() throws Exception {
        server.enqueue(networks("no.such.Adaptee"));
        Calls calls = new Calls();
        // A class_name that cannot be loaded leaves no network with an ad, and the result is code
        // 3, which the test name calls no fill.
        assertEquals(3, interstitialError(calls));
        // The list request carries only the version and the zone.
        assertEquals("/sm?ver=6.2.1&zoneid=3000", server.takeRequest().getPath());
    }

    @Test
    public void interstitialErrorsAreMappedToGoogleCodes() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        // An HTTP 500 maps to code 1.
        assertEquals(1, interstitialError(new Calls()));
        server.enqueue(new MockResponse().setBody("no list"));
        // A body that is not a network list maps to code 0.
        assertEquals(0, interstitialError(new Calls()));
        server.shutdown();
        // With the server shut down the connection fails, which maps to code 2.
        assertEquals(2, interstitialError(new Calls()));
    }

    @Test
    public void interstitialMediatorLoadsTheFirstNetworkWithAnAdAndShowsIt() throws Exception {
        // The mediator passes over the failing network and the missing class, and reaches
        // PlayingAdaptee third.
        server.enqueue(networks(EmptyAdaptee.class.getName(), "no.such.Adaptee", PlayingAdaptee.class.getName()));
        Calls calls = new Calls();
        GNAdGoogleFullscreenInterstitialMediationAdapter adapter = new GNAdGoogleFullscreenInterstitialMediationAdapter();
        adapter.requestInterstitialAd(activity, calls.as(CustomEventInterstitialListener.class), "3000", null, null);
        calls.await("onAdLoaded");
        adapter.showInterstitial();
        calls.await("onAdOpened");
        calls.await("onAdClosed");
        assertFalse(calls.names.contains("onAdFailedToLoad"));
        // the shown ad is used up
        adapter.showInterstitial();
        assertFalse(calls.names.contains("onAdOpened"));
    }

    /** Shown and closed events posted from another thread find the listener onDestroy cleared. */
    @Test
    public void interstitialEventsQueuedBeforeDestroyReachNoListener() throws Exception {
        Calls calls = new Calls();
        GNSFullscreenInterstitialMediator mediator = new GNSFullscreenInterstitialMediator(activity, "3000", GNSPrefUtil.getPreferenceKey(activity));
        mediator.setFullscreenListener(calls.as(GNSFullscreenInterstitialAdListener.class));
        GNSAdaptee adaptee = new PlayingAdaptee();
        // Both events are raised from another thread through workerListener. The join guarantees
        // both were raised before the listener is cleared.
        Thread network = new Thread(() -> {
            mediator.workerListener.adapterDidShownAd(adaptee, null);
            mediator.workerListener.adapterDidCloseAd(adaptee, null);
        });
        network.start();
        network.join();
        // The listener is cleared before the main looper runs, so the queued events find none.
        mediator.setFullscreenListener(null);         // as GNSFullscreenInterstitialAd.onDestroy does
        shadowOf(Looper.getMainLooper()).idle();      // was a NullPointerException
        // Nothing is recorded, so neither event reached the cleared listener.
        assertTrue(calls.names.isEmpty());
    }

    @Test
    public void j35_rewardAdapterInitializesThenFailsWithNoFill() throws Exception {
        // An empty network list.
        server.enqueue(networks());
        Calls calls = new Calls();
        GNAdGoogleRewardMediationAdapter adapter = initReward(calls);
        // The adapter reports that initialization succeeded, passing itself, before any load
        // outcome.
        assertSame(adapter, calls.await("onInitializationSucceeded")[0]);
        // The code is at index 1 because the first argument is the adapter. Code 3 is the same
        // no-fill result as for interstitials.
        assertEquals(3, calls.await("onAdFailedToLoad")[1]);
        // The reward path uses the custom reward URL, not the staging one.
        assertEquals("/rwd?ver=6.2.1&zoneid=4000", server.takeRequest().getPath());
    }

    @Test
    public void rewardAdapterPlaysALoadedAdAndRewards() throws Exception {
        server.enqueue(networks(PlayingAdaptee.class.getName()));
        Calls calls = new Calls();
        GNAdGoogleRewardMediationAdapter adapter = initReward(calls);
        calls.await("onAdLoaded");
        adapter.showVideo();
        calls.await("onVideoStarted");
        // The second argument is the reward item built from PlayingAdaptee's data.
        RewardItem reward = (RewardItem) calls.await("onRewarded")[1];
        assertEquals("coin", reward.getType());
        // The amount 2.9 arrives as the int 2, so the fraction is dropped, not rounded up.
        assertEquals(2, reward.getAmount());
        calls.await("onAdClosed");
        assertFalse(calls.names.contains("onAdFailedToLoad"));
    }
}
