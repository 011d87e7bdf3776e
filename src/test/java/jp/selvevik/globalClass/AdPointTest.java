/*
 * Checks how offerwall points reach the engine as onGetAdPoint and onRakutenAchieved messages. The
 * Tapjoy test keeps one live heard list and reads the starting balance from the first message,
 * then checks the later balances against it. The Rakuten test shows that Japan is decided by the
 * static Global.isLocation_Japan flag. That flag is reset in finally, so it never leaks into other
 * tests.
 */
package jp.selvevik.globalClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.co.rakuten.reward.rewardsdk.api.RakutenReward;
import jp.co.rakuten.reward.rewardsdk.api.listener.RakutenRewardListener;

import static jp.selvevik.globalClass.AdSetupTest.get;
import static jp.selvevik.globalClass.AdSetupTest.heard;
import static jp.selvevik.globalClass.AdSetupTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Offerwall points through Tapjoy (its stand-in keeps the balance) and Rakuten Reward. */
@RunWith(RobolectricTestRunner.class)
public class AdPointTest {

    @Test
    public void awardSpendAndBalanceReachTheEngineAsPoints() {
        Global g = AdSetupTest.started();
        AdController ads = g.adCtr;
        // heard returns the engine's live log, so later messages show up in this same list without
        // reading it again.
        List<String> heard = heard(g);
        ads.getTapJoyPoint();                   // no Tapjoy id: nothing asked
        idle();
        assertEquals(Collections.emptyList(), heard);

        ads.TAPJOY_ID = "tj";
        ads.native_initAd();                     // connect fails, retried a bounded number of times
        idle();
        ads.getTapJoyPoint();
        idle();
        // The balance is not fixed in the test, so every later balance is checked as an offset
        // from this first reading.
        int start = Integer.parseInt(heard.get(0).substring("onGetAdPoint:".length()));
        ads.presentTapJoyPoint(5);               // an award reports the new balance
        idle();
        // A spend sends no message of its own, so the new balance shows up only through the
        // getTapJoyPoint below.
        ads.useTapJoyPoint(3);
        ads.useTapJoyPoint(start + 1000);        // more than the balance: refused
        idle();
        ads.getTapJoyPoint();
        idle();
        // The messages are: start, start + 5 after the award, and start + 5 − 3 = start + 2 after
        // the one accepted spend.
        assertEquals(Arrays.asList("onGetAdPoint:" + start, "onGetAdPoint:" + (start + 5),
                "onGetAdPoint:" + (start + 2)), heard);
    }

    @Test
    public void rakutenRewardRunsOnlyInJapan() throws Exception {
        AdSetupTest.EngineAds ads = AdSetupTest.startedAds();
        ads.RAKUTEN_ID = "rk";
        ads.native_initAd();                     // the test device's language is English
        // Outside Japan, native_initAd clears RAKUTEN_ID to an empty string, so the later Rakuten
        // calls have no id to work with.
        assertEquals("", ads.RAKUTEN_ID);
        assertEquals(0, ads.rakutenRewardGetUnclaimedAchievementCount());
        assertFalse(ads.isCanRakutenRewardUse());   // the SDK is offline

        AdSetupTest.EngineAds jp = AdSetupTest.startedAds();
        Global.isLocation_Japan = true;
        try {
            jp.RAKUTEN_ID = "rk";
            jp.native_initAd();
            ((RakutenRewardListener) get(RakutenReward.getInstance(), "listener")).onUnclaimedAchievement(null);
            assertEquals(Arrays.asList("onRakutenAchieved:"), heard(jp.g));
        } finally {
            Global.isLocation_Japan = false;
        }
    }
}
