/*
 * Tests the native video rectangle and the icon ads through AdSetupTest's helpers. png makes blank
 * images as real PNG bytes, because the ad code decodes the bytes it is given. The rectangle tests
 * drive time with loop, which stands for the engine's mainloop calls, plus idle for posted UI
 * work. The icon tests place icons by game coordinates scaled by 3.375. They also check the 0 / 1
 * / 2 number ranges that hide, show and delete use.
 */
package jp.selvevik.globalClass;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import static jp.selvevik.globalClass.AdSetupTest.get;
import static jp.selvevik.globalClass.AdSetupTest.idle;
import static jp.selvevik.globalClass.AdSetupTest.loop;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The native video rectangle and the icon ads. */
@RunWith(RobolectricTestRunner.class)
public class AdRectVideoTest {

    /**
     * A fully transparent ARGB_8888 bitmap of w×h compressed to PNG; its size is what callers
     * check after decoding.
     */
    static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void rectVideoFrameWaitsForAnAdThatOfflineNeverComes() throws Exception {
        AdSetupTest.EngineAds ads = AdSetupTest.startedAds();
        ads.ADMOB_RECT_VIDEO_ID = "n1";
        ads.native_initAd();
        // The PNG bytes are decoded into the frame's background, as the 64-pixel width read back
        // shows.
        ads.setRectVideoAdFixImg(png(64, 36), 10, 20, 300, 170);
        assertEquals(64, ((android.graphics.drawable.BitmapDrawable) ads.rectVideoAdFixImg.getBackground()).getBitmap().getWidth());
        loop(ads, 300);
        idle();                                   // AdMob's native load fails
        ads.showRectVideoAd(0, 300, 160, 2);
        // No native ad ever loads offline, so showRectVideoAd leaves the frame detached from the
        // game layout.
        assertNull(ads.rectVideoAdFixImg.getParent());
        // The private nativeAdLoad array holds one entry, and it reads -300 after the 300 loop
        // passes and the failed load.
        assertArrayEquals(new int[]{-300}, (int[]) get(ads, "nativeAdLoad"));
    }

    /** deleteRectVideoAd does not delete at once: mainloop counts 10 calls down first. */
    @Test
    public void deleteRectVideoAdWaitsForTheCountdown() {
        AdSetupTest.EngineAds ads = AdSetupTest.startedAds();
        ads.ADMOB_RECT_VIDEO_ID = "n1";
        ads.native_initAd();
        ads.setRectVideoAdFixImg(png(64, 36), 10, 20, 300, 170);
        FrameLayout frame = ads.rectVideoAdFixImg;
        ads.deleteRectVideoAd();
        // Right after the delete call, the frame is still visible.
        assertEquals(View.VISIBLE, frame.getVisibility());
        loop(ads, 8);
        assertEquals(View.VISIBLE, frame.getVisibility());
        loop(ads, 1);
        // The hide itself is posted, so idle has to run it before visibility changes.
        idle();
        assertEquals(View.INVISIBLE, frame.getVisibility());
    }

    @Test
    public void ownIconsShowHideAndDeleteByNumberRange() throws Exception {
        Global g = AdSetupTest.started();
        AdController ads = g.adCtr;                 // userAge 0: own icons only
        // Registers the image under the name own1.png; icon strings must name a registered image,
        // or setAdIcon returns false.
        assertTrue(ads.native_makeOwnAdImage("own1.png", png(8, 8)));
        // Icon strings are split on semicolons into type, image name, URL and a last field; icon
        // number 3 goes below 10 and number 12 goes in the 10-and-above range.
        assertTrue(ads.native_setAdIcon(100, 50, 40, 40, 3, "iconOWN;own1.png;http://x;launch"));
        assertTrue(ads.native_setAdIcon(200, 50, 40, 40, 12, "iconOWN;own1.png;http://x;launch"));
        // The iconAST type is refused, since age 0 allows only own icons.
        assertFalse(ads.native_setAdIcon(300, 50, 40, 40, 4, "iconAST"));
        assertFalse(ads.native_setAdIcon(300, 50, 40, 40, 5, "iconOWN;missing.png;http://x;launch"));
        Map<Integer, FrameLayout> icons = get(ads, "adIconMap");
        FrameLayout icon3 = icons.get(3), icon12 = icons.get(12);
        assertSame(g.fLayout, icon3.getParent());
        // x is the left edge: the 100 centre minus half the 40 width, times 3.375, gives 270.
        assertEquals((100 - 20) * 3.375f, icon3.getX(), 0.01f);
        // The scaled width, 40 × 3.375 = 135, plus one pixel gives 136.
        assertEquals((int) (40 * 3.375f + 1), icon3.getLayoutParams().width);

        ads.hideAdIcon(0);                          // numbers below 10
        assertEquals(View.INVISIBLE, icon3.getVisibility());
        assertEquals(View.VISIBLE, icon12.getVisibility());
        ads.hideAdIcon(2);                          // all
        ads.showAdIcon(1);                          // 10 and above
        // showAdIcon(1) touches only numbers 10 and up, so icon 3 stays hidden from hideAdIcon(2).
        assertEquals(View.INVISIBLE, icon3.getVisibility());
        assertEquals(View.VISIBLE, icon12.getVisibility());

        // Range 1 removes only icons 10 and up from the layout; icon 3 stays attached.
        ads.native_deleteAdIcon(1);
        assertNull(icon12.getParent());
        assertSame(g.fLayout, icon3.getParent());
        // The map keeps the old FrameLayout for number 12, so setting it again attaches the same
        // object with one image child inside.
        assertTrue(ads.native_setAdIcon(200, 50, 40, 40, 12, "iconOWN;own1.png;http://x;launch"));
        assertSame(g.fLayout, icon12.getParent());
        assertEquals(1, icon12.getChildCount());
    }

    /** An icon tapped by code (doTouch) opens its URL as a touched tap does. */
    @Test
    public void anIconTappedByCodeOpensItsUrl() throws Exception {
        Global g = AdSetupTest.started();
        // A browser activity with a VIEW filter for https is added, so the intent has somewhere to
        // go and Robolectric records it as started.
        ShadowPackageManager pm = shadowOf(g.activity.getPackageManager());
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        pm.addActivityIfNotPresent(browser);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        pm.addIntentFilterForActivity(browser, view);
        TouchImageView icon = new TouchImageView(g, new ColorDrawable(Color.RED));
        // init stores the URL that the tap opens.
        icon.init("app", "https://x.example/", "icon", 40, 40);
        icon.doTouch();                             // was a NullPointerException in the gesture detector
        // The started intent's data is the URL given to init, the same result a real touch would
        // give.
        assertEquals("https://x.example/", shadowOf(g.activity).getNextStartedActivity().getDataString());
    }
}
