/*
 * Checks the reward-video paths of AdController when the ad SDKs answer that no ad is available,
 * using the engine side kept in AdSetupTest. Each test builds a started EngineAds, sets slot ids
 * and calls native_initAd, then alternates mainloop calls with main-looper idling so that the SDK
 * failure callbacks arrive before the assertions run.
 */
package jp.selvevik.globalClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static jp.selvevik.globalClass.AdSetupTest.get;
import static jp.selvevik.globalClass.AdSetupTest.heard;
import static jp.selvevik.globalClass.AdSetupTest.idle;
import static jp.selvevik.globalClass.AdSetupTest.loop;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Reward video: the paths taken on the SDKs' "no ad" answers. */
@RunWith(RobolectricTestRunner.class)
public class AdRewardTest {

    @Test
    public void noRewardVideoMeansNoStartRewardOrClose() throws Exception {
        AdSetupTest.EngineAds ads = AdSetupTest.startedAds();
        ads.ADMOB_REWARD_ID = "r1";
        ads.ADFURI_REWARD_ID = "af1";
        ads.native_initAd();
        idle();                       // Adfurikun answers onPrepareFailure
        loop(ads, 30);
        idle();                       // AdMob answers onRewardedAdFailedToLoad
        assertFalse(ads.isCanShowRewardAd(0));
        ads.showRewardAd(0);
        idle();
        // The empty record shows that a failed load leaves showRewardAd silent: no reward start,
        // reward or close reaches the engine.
        assertEquals(Collections.emptyList(), heard(ads.g));
    }

    @Test
    public void testModeUsesOneSlotForEveryIndex() throws Exception {
        // AD_TEST is static, so the finally block must reset it, or later tests in the same JVM
        // would run in test mode.
        AdController.AD_TEST = true;
        try {
            AdSetupTest.EngineAds ads = AdSetupTest.startedAds();
            ads.ADMOB_REWARD_ID = "r1_r2_r3";
            ads.ADMOB_RECT_VIDEO_ID = "n1_n2";
            ads.native_initAd();
            // Three reward ids and two native ids still give one-element arrays in test mode, each
            // starting its countdown at -10.
            assertArrayEquals(new int[]{-10}, (int[]) get(ads, "rewardAdLoad"));
            assertArrayEquals(new int[]{-10}, (int[]) get(ads, "nativeAdLoad"));
            loop(ads, 10);
            idle();
            // Ten mainloop calls bring -10 past zero to loading; AdMob's failure then re-arms the
            // single slot at -300.
            assertArrayEquals(new int[]{-300}, (int[]) get(ads, "rewardAdLoad"));
            assertFalse(ads.isCanShowRewardAd(2));
            ads.showRewardAd(2);
            // Reward index 2 and native index 1 lie beyond the single slot, yet the calls return
            // and the native countdown stays unchanged.
            ads.showRectVideoAd(1, 100, 100, 1);
            assertArrayEquals(new int[]{-300}, (int[]) get(ads, "nativeAdLoad"));
        } finally {
            AdController.AD_TEST = false;
        }
    }
}
