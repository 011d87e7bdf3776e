/*
 * Tests cut-in, wall, end and interstitial ads on an EngineAds from AdSetupTest, where every SDK
 * answers that it has no ad. The cut-in tests queue names in adNames; showCutinAd takes names from
 * that queue, and heard logs each CUTIN outcome as true or false. The interstitial tests force the
 * private isIntersAdReady flag by reflection so that show runs with no ad behind it. The static
 * AdController.AD_TEST is set inside try and reset in finally, so later tests always start in
 * normal mode.
 */
package jp.selvevik.globalClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static jp.selvevik.globalClass.AdSetupTest.get;
import static jp.selvevik.globalClass.AdSetupTest.heard;
import static jp.selvevik.globalClass.AdSetupTest.idle;
import static jp.selvevik.globalClass.AdSetupTest.loop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Interstitials, walls and the end ad, over the SDKs' "no ad" answers. */
@RunWith(RobolectricTestRunner.class)
public class AdIntersTest {

    @Test
    public void cutInWallAndEndAdsWalkTheEnginesNames() {
        AdSetupTest.EngineAds ads = AdSetupTest.startedAds();
        // heard is cleared after setAge, so only messages from the show calls below are compared.
        ads.setAge(2);
        ads.heard.clear();
        // nothing ready for Adfurikun: skipped for the next name
        ads.adNames.addAll(Arrays.asList("cutADFURI", "cutIMOBILE"));
        assertTrue(ads.showCutinAd());
        assertEquals(Arrays.asList("CUTIN true", "CUTIN false"), ads.heard);
        // every name skipped: the first is taken anyway; no name at all: false
        ads.heard.clear();
        // Three names in one call: the first is skipped, the null gives the false entry, and the
        // last is the one taken anyway, as the three logged results show.
        ads.adNames.addAll(Arrays.asList("cutADFURI", null, "cutADFURI"));
        assertTrue(ads.showCutinAd());
        assertEquals(Arrays.asList("CUTIN true", "CUTIN false", "CUTIN true"), ads.heard);
        // The queue is empty by now, so there is nothing to show and the call returns false.
        assertFalse(ads.showCutinAd());

        ads.showWallAd("wallADFURI");   // Adfurikun's wall answers an error: no cut-in after it
        ads.adNames.add("endADFURI");   // nothing loaded: the back key is not taken
        assertFalse(ads.onEndKeyDown());
        // The wall's error arrives on the looper, so it is run before the log is checked for a
        // cut-in inside the wall.
        idle();
        assertFalse(ads.heard.contains("showCutinAdinWall"));
    }

    /** The Facebook cut-in: not ready, so its load starts and the walk goes on. */
    @Test
    public void facebookCutInLoadsWhenNotReady() {
        AdSetupTest.EngineAds ads = AdSetupTest.startedAds();
        ads.FACEBOOK_INTERS_ID = "fb-inters";
        ads.native_initAd();
        // Facebook is never ready offline, so the call starts a load and moves on through the
        // names, giving the same three results as the Adfurikun walk above.
        ads.adNames.addAll(Arrays.asList("cutFACEBOOK", null, "cutFACEBOOK"));
        assertTrue(ads.showCutinAd());   // was a NullPointerException: the ad was never made
        assertEquals(Arrays.asList("CUTIN true", "CUTIN false", "CUTIN true"), ads.heard);
        // Runs the queued load so its offline failure finishes inside this test.
        idle();
    }

    @Test
    public void intersShowAnswersTheEngineEvenWhenTheAdIsGone() throws Exception {
        AdSetupTest.EngineAds ads = AdSetupTest.startedAds();
        ads.ADMOB_INTERS_ID = "i1";
        ads.native_initAd();
        // 600 loop passes give the AdMob load time to start, and idle then delivers its offline
        // failure.
        loop(ads, 600);
        idle();                                       // AdMob: failed to load
        assertFalse(ads.isCanShowIntersAd(0));
        ads.showIntersAd(0, 11, 12);
        // With no ready flag, show sends nothing to the engine: not even the two callback pointers
        // get an answer.
        assertEquals(Collections.emptyList(), heard(ads.g));

        // a ready flag left by a past load: the show finds no ad and still answers both pointers
        ((boolean[]) get(ads, "isIntersAdReady"))[0] = true;
        ads.showIntersAd(0, 11, 12);
        idle();
        String ui = Thread.currentThread().getName();   // the test runs on the UI thread
        // Each pointer is answered with true, followed by the name of the thread the callback ran
        // on.
        assertEquals(Arrays.asList("callBackAsyncOpe:11,true," + ui, "callBackAsyncOpe:12,true," + ui), heard(ads.g));
        // The show clears the forced flag, so the slot reads not ready afterwards.
        assertFalse(ads.isCanShowIntersAd(0));
    }

    /** No unit, or test mode's one slot asked for by another number; joined unit ids. */
    @Test
    public void intersSlotsOutsideTheUnitsAndJoinedUnitIds() throws Exception {
        AdSetupTest.EngineAds ads = AdSetupTest.startedAds();
        // With no unit id set, the slot check answers false.
        assertFalse(ads.isCanShowIntersAd(0));       // no unit: was a NullPointerException
        ads.ADMOB_INTERS_ID = "i1_i2";
        ads.native_initAd();
        idle();
        // The joined id is split on underscores, and slot 0 gets the first part, i1, after the
        // developer id.
        assertEquals(ads.ADMOB_DEV_ID + "/i1", ((com.google.android.gms.ads.InterstitialAd) get(ads, "admobInterstitial")).getAdUnitId());

        AdSetupTest.EngineAds test = AdSetupTest.startedAds();
        test.ADMOB_INTERS_ID = "i1_i2";
        // AD_TEST is static, so it must be reset in finally or it would leak into other tests in
        // the same JVM.
        AdController.AD_TEST = true;
        try {
            test.native_initAd();
            // Test mode loads a single test unit, so slot 1 has no unit of its own.
            loop(test, 10);
            idle();                                   // the test unit fails to load offline
            ((boolean[]) get(test, "isIntersAdReady"))[0] = true;
            // In test mode every slot number maps onto the one test slot, so the forced flag on
            // slot 0 also answers for slot 1.
            assertTrue(test.isCanShowIntersAd(1));   // was an ArrayIndexOutOfBoundsException
            test.showIntersAd(1, 11, 12);
            idle();
            // Both pointers, 11 and 12, are answered, just as in the slot 0 case above.
            assertEquals(2, heard(test.g).size());
        } finally {
            AdController.AD_TEST = false;
        }
    }
}
