/*
 * Robolectric tests for the banner path, with a MockWebServer standing in for the ad server. setUp
 * stores the server's URL as the staging override, and helper methods build the JSON ad lists the
 * server returns. The tests await listener calls through Calls and check requested paths, the HTML
 * shown in each view's WebView, and the reload timing driven by each banner's cycle.
 */
package jp.co.privonia.gnadsdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import jp.co.privonia.gnadgooglebannermediationadapter.GNAdGoogleBannerMediationAdapter;
import jp.co.privonia.gnadsdk.Calls;
import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.internal.mediation.GNSEnv;
import jp.co.privonia.gnadsdk.internal.mediation.GNSPrefUtil;
import jp.co.privonia.gnadsdk.mediation.GNAdCustomEventBannerListener;
import jp.co.privonia.gnadsdk.mediation.GNAdMediationAdmobAdapter;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Banners: the Google banner adapter, GNAdViewRequest, the AdMob adapter. */
@RunWith(RobolectricTestRunner.class)
public class GNAdViewTest {

    private final MockWebServer server = new MockWebServer();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The staging URL is written synchronously with commit before any SDK object exists,
        // because GNSEnv reads it during setup.
        activity.getSharedPreferences(GNSPrefUtil.getPreferenceKey(activity), Context.MODE_PRIVATE).edit()
                .putString(GNSEnv.KEY_STAGING_URL, server.url("/ms").toString()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Builds one ad entry with its tag URL-encoded. For example, ad("1000", 30) gives zone "1000",
     * cycle 30, and an anchor whose decoded text is "Ad 1000". The shown-HTML checks expect that
     * anchor decoded and inside a body element.
     */
    private static String ad(String zoneId, int cycle) throws Exception {
        String tag = URLEncoder.encode("<a href=\"https://example.com\">Ad " + zoneId + "</a>", "UTF-8");
        return "{\"zoneid\":\"" + zoneId + "\",\"cycle\":" + cycle
                + ",\"browser_type\":0,\"detectblank\":false,\"js_tag\":\"" + tag + "\"}";
    }

    private static MockResponse ads(String... ads) {
        // With no arguments this gives an empty ads array, which is used for the no-fill case.
        return new MockResponse().setBody("{\"ads\":[" + String.join(",", ads) + "]}");
    }

    private static String shownHtml(GNAdView view) {
        // The view's first child is its WebView. This returns the HTML most recently passed to
        // loadDataWithBaseURL.
        return shadowOf((WebView) view.getChildAt(0)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void j33_bannerAdapterShowsTheZonesBannerOrFails() throws Exception {
        server.enqueue(ads(ad("1000", 30)));
        Calls calls = new Calls();
        GNAdGoogleBannerMediationAdapter adapter = new GNAdGoogleBannerMediationAdapter();
        // With the parameter "1000,x", the request path shows that only the part before the comma
        // is used as the zone.
        adapter.requestBannerAd(activity, calls.as(CustomEventBannerListener.class), "1000,x", AdSize.BANNER, null, null);
        GNAdView view = (GNAdView) calls.await("onAdLoaded")[0];
        // The path starts with the staging path from setUp, followed by the version and the zone.
        assertTrue(server.takeRequest().getPath().startsWith("/ms?ver=6.2.1&zoneid=1000&"));
        assertTrue(shownHtml(view).contains("<body><a href=\"https://example.com\">Ad 1000</a></body>"));
        adapter.onDestroy();

        Calls bad = new Calls();
        new GNAdGoogleBannerMediationAdapter().requestBannerAd(activity, bad.as(CustomEventBannerListener.class), "abc", AdSize.BANNER, null, null);
        // A parameter that is not a zone ends in onAdFailedToLoad with code 1.
        assertEquals(1, bad.await("onAdFailedToLoad")[0]);

        server.enqueue(ads());
        Calls empty = new Calls();
        new GNAdGoogleBannerMediationAdapter().requestBannerAd(activity, empty.as(CustomEventBannerListener.class), "2000", AdSize.BANNER, null, null);
        assertEquals(1, empty.await("onAdFailedToLoad")[0]);
        // An empty ad list also gives code 1, and no view is delivered.
        assertFalse(empty.names.contains("onAdLoaded"));
    }

    @Test
    public void bannerAdapterPicksTheClosestStandardSize() throws Exception {
        GNAdGoogleBannerMediationAdapter adapter = new GNAdGoogleBannerMediationAdapter();
        // These checks fix the mapping: 320x50 gives BANNER, 320x100 gives LARGE_BANNER, 300x250
        // gives MEDIUM_RECTANGLE, and 700x100 gives LEADERBOARD.
        assertSame(AdSize.BANNER, adapter.findBestSize(new AdSize(320, 50)));
        assertSame(AdSize.LARGE_BANNER, adapter.findBestSize(new AdSize(320, 100)));
        assertSame(AdSize.MEDIUM_RECTANGLE, adapter.findBestSize(new AdSize(300, 250)));
        assertSame(AdSize.LEADERBOARD, adapter.findBestSize(new AdSize(700, 100)));
        // These two calls fix the boundary: the arguments 400 and 40 pass, while 401 and 50 fail.
        assertTrue(adapter.isSizeAppropriate(new AdSize(320, 50), 400, 40));
        assertFalse(adapter.isSizeAppropriate(new AdSize(320, 50), 401, 50));
        // A 100x100 request matches no standard size, so the result is null.
        assertNull(adapter.findBestSize(new AdSize(100, 100)));

        Calls calls = new Calls();
        adapter.requestBannerAd(activity, calls.as(CustomEventBannerListener.class), "1000", new AdSize(100, 100), null, null);
        assertEquals(1, calls.await("onAdFailedToLoad")[0]);
        // A size with no match fails before any request, so the server count stays 0.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void bannerJsonIsReadUpToTheFirstBadEntry() throws Exception {
        ArrayList<GNBanner> list = new ArrayList<>();
        list.add(new GNBanner("old", 0, 0, "", false));
        // parseBanners refills and returns the same list. The old entry is gone, and reading stops
        // at the incomplete "1001" entry, so "1002" is never added and the size is 1.
        assertSame(list, GNBanner.parseBanners("{\"ads\":[" + ad("1000", 30) + ",{\"zoneid\":\"1001\"}," + ad("1002", 5) + "]}", list));
        assertEquals(1, list.size());
        assertEquals("1000", list.get(0).zoneId);
        assertEquals(30, list.get(0).cycle);
        assertTrue(list.get(0).html.contains("<body><a href=\"https://example.com\">Ad 1000</a></body>"));
        // An empty string gives an empty list.
        assertTrue(GNBanner.parseBanners("", list).isEmpty());
    }

    @Test
    public void adViewLoadsAgainAfterTheBannersCycle() throws Exception {
        server.enqueue(ads(ad("1000", 30)));
        // The first banner asks for a reload after 30 seconds. The second has cycle 0.
        server.enqueue(ads(ad("1000", 0)));
        Calls calls = new Calls();
        GNAdView view = new GNAdView(activity, GNAdSize.W320H50, GNTouchType.TAP);
        view.setAppId("1000");
        view.setListener(calls.as(GNAdEventListener.class));
        view.startAdLoop();
        calls.await("onReceiveAd");
        // Advancing the main looper by 30 seconds fires the reload, which brings the second
        // onReceiveAd.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        calls.await("onReceiveAd");
        assertEquals(2, server.getRequestCount());
        // a cycle of 0 ends the loop
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        // Both recorded requests are taken, so the timed take below can see only a third one.
        server.takeRequest();
        server.takeRequest();
        // No third request arrives within 1 second, which confirms that cycle 0 ended the loop.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS));
    }

    /** Parameter values go out URL-encoded; a load without a listener still ends, so the next one runs. */
    @Test
    public void loaderEncodesItsParametersAndEndsALoadWithoutListener() throws Exception {
        server.enqueue(ads(ad("1000", 30)));
        server.enqueue(ads(ad("1000", 30)));
        GNAdLoader loader = new GNAdLoader(GNAdLogger.getInstance(), activity);
        loader.setTestMode(true);
        loader.setCustomBaseUrl(server.url("/ms").toString());
        loader.setAppId("1000");
        loader.setApName("Puzzle & Go");
        loader.buildRequestUrl(false);
        // The first load runs with a null listener.
        loader.startLoad(null);
        String path = server.takeRequest(10, TimeUnit.SECONDS).getPath();
        // "Puzzle & Go" is sent as "Puzzle%20%26%20Go": the space becomes %20 rather than a plus
        // sign, and the ampersand becomes %26 so it cannot split the parameters.
        assertTrue(path, path.contains("&ap_name=Puzzle%20%26%20Go"));
        Calls calls = new Calls();
        // startLoad is retried while idling, for at most 100 rounds of 50 ms. A second request
        // reaching the server shows that the load without a listener ended and did not block the
        // next one.
        for (int n = 0; n < 100 && server.getRequestCount() < 2; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            loader.startLoad(calls.as(GNAdLoadEventListener.class));
            Thread.sleep(50);
        }
        // loadFinished receives the list of loaded banners, here a single one.
        assertEquals(1, ((ArrayList<?>) calls.await("loadFinished")[0]).size());
    }

    @Test
    public void j36_multiZoneRequestGivesOneViewPerZone() throws Exception {
        server.enqueue(ads(ad("1000", 30), ad("1001", 60)));
        Calls calls = new Calls();
        // Both zones go into one comma-separated string.
        GNAdViewRequest request = new GNAdViewRequest(activity, "1000,1001");
        request.setAdListener(calls.as(GNAdViewRequestListener.class));
        request.setTestMode(true);
        request.setTestSdkBaseUrl(server.url("/ms").toString());
        request.loadAds(activity);
        GNAdView[] views = (GNAdView[]) calls.await("onGNAdViewsLoaded")[0];
        // Each zone gets its own view, in order, so views[1] shows zone 1001.
        assertEquals(2, views.length);
        assertTrue(shownHtml(views[1]).contains("Ad 1001"));
        assertTrue(server.takeRequest().getPath().startsWith("/ms?ver=6.2.1&zoneid=1000,1001&"));
        // Both zones travel in a single request as "1000,1001", and only one request is made.
        assertEquals(1, server.getRequestCount());

        server.enqueue(new MockResponse().setResponseCode(500));
        request.loadAds(activity);
        // An HTTP 500 on a later load on the same request object ends in onGNAdViewsFailedToLoad.
        calls.await("onGNAdViewsFailedToLoad");
    }

    @Test
    public void j37_admobAdapterLoadsAnAdMobBannerOrRefusesBadParameters() throws Exception {
        Calls calls = new Calls();
        GNAdMediationAdmobAdapter adapter = new GNAdMediationAdmobAdapter();
        GNAdCustomEventBannerListener listener = calls.as(GNAdCustomEventBannerListener.class);
        // An empty ad unit parameter is refused with code 1.
        adapter.requestBannerAd(activity, listener, "pub", "", GNAdSize.W320H50, null);
        assertEquals(1, calls.await("onAdFailedToLoad")[0]);
        // A height of -1 is refused with code 1 as well.
        adapter.requestBannerAd(activity, listener, "pub", "unit", GNAdSize.fromValue(320, -1), null);
        assertEquals(1, calls.await("onAdFailedToLoad")[0]);

        adapter.requestBannerAd(activity, listener, "pub", "ca-app-pub-3940256099942544/6300978111,x", GNAdSize.W320H50, null);
        // With a comma-separated ad unit parameter the call still ends in onAdFailedToLoad. Its
        // code is not checked.
        calls.await("onAdFailedToLoad");
        adapter.onDestroy();
    }
}
