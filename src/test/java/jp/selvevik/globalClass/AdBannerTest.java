/*
 * Exercises Banner inside a started Global: the engine's native_banner_add, the per-network make
 * methods reached by reflection, view layout in game coordinates, hiding, alpha, the touch guard
 * and pause. EngineBanner replaces the engine's restart hook with a list, so a failed load shows
 * up as a slot number in that list. The helpers call, get, heard, idle and idleUntil come from
 * AdSetupTest. Each test builds views through a make method first, because the layouts and the
 * guard fetched by reflection exist only after that call.
 */
package jp.selvevik.globalClass;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static jp.selvevik.globalClass.AdSetupTest.call;
import static jp.selvevik.globalClass.AdSetupTest.get;
import static jp.selvevik.globalClass.AdSetupTest.heard;
import static jp.selvevik.globalClass.AdSetupTest.idle;
import static jp.selvevik.globalClass.AdSetupTest.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Banners: native_banner_add, the networks' make methods, layout, touch guard, pause. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    /** A Banner whose engine side records restart(no). */
    static class EngineBanner extends Banner {
        /**
         * Written from whatever thread reports a failed load, so callers pass a synchronized list
         * when loads can fail off the main thread.
         */
        final List<Integer> restarts;
        EngineBanner(Global g, int no, int h, int adID, List<Integer> restarts) {
            super(g, no, h, adID);
            this.restarts = restarts;
        }
        @Override void restart(int no) { restarts.add(no); }
    }

    @Test
    public void bannerAddPutsAnAdMobBannerInTheGameLayout() throws Exception {
        Global g = AdSetupTest.started();
        g.adCtr.ADMOB_BANNER_ID = "b1_b2";
        // The count is taken first so the new banner's base layout can be found as the child
        // appended after it.
        int children = g.fLayout.getChildCount();
        g.adCtr.native_banner_add(0, 50, -1);
        assertEquals(children + 1, g.fLayout.getChildCount());
        View base = g.fLayout.getChildAt(children);
        // The base layout spans the whole game layout, 2340 by 1080, and the banner is placed
        // inside it.
        assertEquals(2340, base.getLayoutParams().width);
        assertEquals(1080, base.getLayoutParams().height);
        // After banner 0 is added, slot 0 of adBannerIncNo reads 0 and slot 1 stays at -1.
        assertArrayEquals(new int[]{0, -1}, g.adCtr.adBannerIncNo);

        // the second 50-high banner takes the next unit id of the rotation
        List<Integer> restarts = new ArrayList<>();
        // The unit id is split on underscores, and banner number 1 picks the second part, b2,
        // after the developer-id prefix.
        Banner b = new EngineBanner(g, 1, 50, -1, restarts);
        call(b, "adMobMake");
        AdView adMob = get(b, "adMobView");
        assertEquals("ca-app-pub-0000000000000000/b2", adMob.getAdUnitId());
        FrameLayout base1 = get(b, "baseLayout");
        assertSame(g.fLayout, base1.getParent());
        assertSame(adMob, ((FrameLayout) get(b, "adLayout")).getChildAt(0));
    }

    @Test
    public void eachNetworksFailedLoadRestartsItsSlot() throws Exception {
        Global g = AdSetupTest.started();
        AdController ads = g.adCtr;
        ads.ADMOB_BANNER_ID = "b1";
        ads.FACEBOOK_BANNER_ID = "fb";
        // Synchronized because the network callbacks that call restart may run off the test
        // thread.
        final List<Integer> restarts = Collections.synchronizedList(new ArrayList<Integer>());
        // Each maker is called on the banner whose number is its index, so restart(no) names the
        // network that failed: nend at 2 and 3, i-mobile at 4 and 5.
        String[] makers = {"adMobMake", "applovinMake", "nendMake", "nendMake", "iMobileMake", "iMobileMake",
                "adfuriMake", "facebookMake"};
        for (int no = 0; no < makers.length; no++) {
            ads.NEND_BANNER_KEY = no == 3 ? "key" : "";         // no key: restart at once
            // Only slot 5 gets an i-mobile spot id; slot 4 has none and so restarts without trying
            // a load.
            ads.IMOBILE_BANNER_ID = no == 5 ? "spot" : "";
            call(new EngineBanner(g, no, 50, 0, restarts), makers[no]);
        }
        // Slot 8 uses the own-ad maker with an image name that does not exist, so it fails too.
        call(new EngineBanner(g, 8, 50, 0, restarts), "ownAdMake", "no-image", "pac", "cls");
        // Loads fail at different times, so the test waits until all nine slots have reported
        // rather than counting loop passes.
        idleUntil(() -> restarts.size() >= 9);
        List<Integer> sorted = new ArrayList<>(restarts);
        // Sorted because the arrival order depends on which SDK fails first; only the set of slots
        // is checked.
        Collections.sort(sorted);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8), sorted);
    }

    @Test
    public void positionHideAlphaAndPauseThenAnotherNetwork() throws Exception {
        Global g = AdSetupTest.started();
        g.adCtr.ADMOB_BANNER_ID = "b1";
        g.adCtr.NEND_BANNER_KEY = "key";
        Banner b = new EngineBanner(g, 0, 50, 0, new ArrayList<Integer>());
        call(b, "adMobMake");
        FrameLayout base = get(b, "baseLayout"), fix = get(b, "fixView"), adLayout = get(b, "adLayout");
        // Views get their sizes only after a layout pass, so the main looper is run for 100 ms
        // before the sizes are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // a layout pass
        assertEquals(1080, fix.getWidth());
        assertEquals(169, fix.getHeight());

        // The point is given in game units and scaled by 3.375, then the view is centred on it:
        // 100 × 3.375 = 337.5, minus half the 1080 width, gives −202.5.
        b.makeViewPosition(100, 300, 2);
        assertEquals(100 * 3.375f - 540, fix.getX(), 0.01f);
        // The vertical case uses 300 × 3.375 = 1012.5 minus 84, which is half the 169 height in
        // integer division.
        assertEquals(300 * 3.375f - 84, fix.getY(), 0.01f);
        // The third argument of makeViewPosition becomes the fix view's scale as it stands.
        assertEquals(2f, fix.getScaleX(), 0f);
        assertEquals(3.375f / 3, adLayout.getScaleX(), 0.001f);   // dip to game scale
        b.setHide(true);
        b.setAlpha(0.5f);
        assertEquals(View.INVISIBLE, base.getVisibility());
        assertEquals(0.5f, base.getAlpha(), 0f);
        b.setTouchEnable(true);
        View guard = get(b, "touchGuardView");

        // pause drops the AdMob view and empties the base layout, but the base layout stays in the
        // game layout, ready for another network.
        b.pause();
        assertNull(get(b, "adMobView"));
        assertEquals(0, base.getChildCount());
        assertSame(g.fLayout, base.getParent());

        // The same fixView, adLayout and guard objects are put back, so hide state and touch state
        // carried by them survive the change of network.
        call(b, "nendMake");
        assertSame(fix, base.getChildAt(0));
        assertSame(adLayout, fix.getChildAt(0));
        assertSame(guard, fix.getChildAt(1));                  // the guard back on top
        assertEquals(View.INVISIBLE, base.getVisibility());    // still hidden
        b.setTouchEnable(false);
        // Turning touch off takes the guard out again and leaves only adLayout.
        assertEquals(1, fix.getChildCount());
    }

    /** The guard's OnTouchListener leaves the touch to its click. */
    @Test
    public void touchGuardReportsAClickAndKeepsTheTouchFromTheAd() throws Exception {
        // A started Global is needed because the guard's click reaches the engine through it, and
        // heard reads that engine's log.
        Global g = AdSetupTest.started();
        g.adCtr.ADMOB_BANNER_ID = "b1";
        Banner b = new EngineBanner(g, 3, 50, 0, new ArrayList<Integer>());
        call(b, "adMobMake");
        b.setTouchEnable(true);
        View guard = get(b, "touchGuardView");
        long t = SystemClock.uptimeMillis();
        // Both events return true, so the guard takes the whole tap and it never reaches the ad
        // view below.
        assertTrue(guard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertTrue(guard.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0)));
        // The click report is posted, so it shows up only after the looper runs; it carries the
        // banner number, 3.
        idle();
        assertTrue(heard(g).contains("onDisableBannerTouch:3"));
    }
}
