/*
 * Traces the slot countdowns in AdController.mainloop tick by tick while AdMob, running offline,
 * fails every load. The controller's own countdown arrays are read once and then re-checked after
 * runs of mainloop calls and main-looper idles, which deliver the failure callbacks that re-arm
 * each slot.
 */
package jp.selvevik.globalClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static jp.selvevik.globalClass.AdSetupTest.get;
import static jp.selvevik.globalClass.AdSetupTest.idle;
import static jp.selvevik.globalClass.AdSetupTest.loop;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

/** The slot scheduler in AdController.mainloop, over AdMob's offline failure answers. */
@RunWith(RobolectricTestRunner.class)
public class AdSlotTest {

    @Test
    public void mainloopLoadsEachSlotInTurnAndFailuresReArmIt() throws Exception {
        AdSetupTest.EngineAds ads = AdSetupTest.startedAds();
        ads.ADMOB_REWARD_ID = "r1_0";   // slot 1 is disabled
        ads.ADMOB_RECT_VIDEO_ID = "n1";
        ads.ADMOB_INTERS_ID = "i1";
        ads.native_initAd();
        idle();
        // These are the controller's own arrays, so later assertions see mainloop's updates
        // without reading them again.
        int[] reward = get(ads, "rewardAdLoad"), nativ = get(ads, "nativeAdLoad"), inters = get(ads, "intersAdLoad");

        // nothing counts while consent is undecided or ads are off
        ads.gdpr = 0;
        loop(ads, 50);
        ads.gdpr = 1;
        ads.adUse = false;
        loop(ads, 50);
        ads.adUse = true;
        assertArrayEquals(new int[]{-30, -120}, reward);

        loop(ads, 29);
        // Each counted mainloop call adds one, so 29 calls take -30 to -1 and -120 to -91.
        assertArrayEquals(new int[]{-1, -91}, reward);
        loop(ads, 1);
        // The 30th call takes slot 0 from -1 straight to 1, meaning it is loading.
        assertArrayEquals(new int[]{1, -90}, reward);      // slot 0 loading
        idle();
        assertArrayEquals(new int[]{-300, -90}, reward);   // AdMob failed: re-armed
        loop(ads, 90);
        idle();
        // 90 more calls bring slot 1 to 0, where its disabled id keeps it; slot 0 went from -300
        // to -210.
        assertArrayEquals(new int[]{-210, 0}, reward);     // the disabled slot stays idle

        // The native slot started at -300, and 30 + 90 + 180 counted calls bring it to loading.
        loop(ads, 180);                                    // 300 calls: the native slot
        assertArrayEquals(new int[]{1}, nativ);
        idle();
        assertArrayEquals(new int[]{-300}, nativ);
        loop(ads, 30);
        assertArrayEquals(new int[]{1, 0}, reward);        // slot 0 retried 300 calls after failing
        idle();

        loop(ads, 270);                                    // 600 calls: the interstitial slot
        idle();
        // A failed interstitial re-arms at -900.
        assertArrayEquals(new int[]{-900}, inters);
        assertFalse(ads.isCanShowIntersAd(0));
    }
}
