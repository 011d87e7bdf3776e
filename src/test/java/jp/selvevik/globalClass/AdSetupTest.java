/*
 * Checks ad setup, consent forwarding and the audience-network start, and provides the shared
 * helpers that the other Ad*Test classes import. EngineAds overrides the engine-facing hooks of
 * AdController so that tests can set the consent state and ad switch and can record what Java asks
 * of the engine. startedAds builds the app through EngineWatch, copies the renderer's sizes into
 * AdController's statics, and links the controller and Global both ways before init. The other
 * helpers drive the main looper and mainloop and use reflection to reach private fields and
 * methods.
 */
package jp.selvevik.globalClass;

import android.os.Bundle;
import android.os.Looper;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.LinkedList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads setup and consent; also holds the engine's side that the other Ad*Test files use. */
@RunWith(RobolectricTestRunner.class)
public class AdSetupTest {

    /** The engine's ad answers (the stand-in answers 0 / false / ""), and what Java hands it. */
    static class EngineAds extends AdController {
        Global g;
        /**
         * 1 is consent; setGDPR treats every other value as a refusal, except 0, which is
         * undecided and makes the scheduler wait.
         */
        int gdpr = 1;
        boolean adUse = true;
        final LinkedList<String> adNames = new LinkedList<>();  // null ends a list
        final List<String> heard = new ArrayList<>();
        @Override int getGDPRState() { return gdpr; }
        @Override boolean isAdUse() { return adUse; }
        /**
         * Records each request as "type first" and hands out the next queued name, or null once
         * the queue is empty.
         */
        @Override String getAdName(String type, boolean first) { heard.add(type + " " + first); return adNames.poll(); }
        @Override void restartAllBanner() { heard.add("restartAllBanner"); }
        @Override void showCutinAdinWall() { heard.add("showCutinAdinWall"); }
    }

    /** The started app's Global, with the engine's Native side recording (EngineWatch). */
    static Global started() {
        Global g = EngineWatch.start().global;
        // what myRenderer.onSurfaceChanged copies (no GL surface comes under Robolectric)
        AdController.glViewScale = g.glViewScale;
        AdController.originalScreenSizeX = g.originalScreenSizeX;
        AdController.originalScreenSizeY = g.originalScreenSizeY;
        return g;
    }

    /** The started app with an AdController that gets the engine's answers, joined as Global.init joins it. */
    static EngineAds startedAds() {
        Global g = started();
        EngineAds ads = new EngineAds();
        // Kept so that a test holding only the controller can still reach the engine recorder
        // through ads.g.
        ads.g = g;
        g.adCtr = ads;
        ads.init(g);
        return ads;
    }

    /**
     * The engine calls in order; the cast requires g.mNative to be an EngineWatch, as started()
     * arranges.
     */
    static List<String> heard(Global g) { return ((EngineWatch) g.mNative).calls; }

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Idles the main looper, its clock running, until done (bounded: background SDK threads answer). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 600 rounds of 200 ms of looper time plus 30 ms of real sleep, so a callback that
        // never comes ends the wait after at least about 18 s instead of hanging; the caller must
        // still assert the condition.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(30);
        }
    }

    /**
     * Each call is one tick of every slot countdown, as AdSlotTest traces.
     */
    static void loop(AdController ads, int times) { for (int i = 0; i < times; i++) ads.mainloop(); }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) throws Exception {
        // Walks up from the runtime class so that AdController's private fields are found from
        // EngineAds; the loop needs no exit test because the catch rethrows once Object has been
        // searched.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /** Calls a method the engine reaches through JNI (private ones too). */
    static Object call(Object o, String name, Object... args) throws Exception {
        // Takes the first method, searching from the most derived class upward, whose name and
        // parameter count match; overloads with the same count are not told apart, and invoke
        // unboxes primitive arguments.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(o, args);
                }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void initAdStaggersTheSlotsAndSetAgeRatesContent() throws Exception {
        Global g = started();
        AdController ads = g.adCtr;
        ads.ADMOB_REWARD_ID = "r1_r2";
        ads.ADMOB_RECT_VIDEO_ID = "n1";
        ads.ADMOB_INTERS_ID = "i1_i2_i3";
        ads.native_initAd();
        idle();
        // Each id split by _ gets its own slot: reward slots start at -30 and step by 90, the
        // native slot starts at -300, and interstitials start at -600 and step by 30, so no two
        // slots reach zero on the same tick.
        assertArrayEquals(new int[]{-30, -120}, (int[]) get(ads, "rewardAdLoad"));
        assertArrayEquals(new int[]{-300}, (int[]) get(ads, "nativeAdLoad"));
        assertArrayEquals(new int[]{-600, -630, -660}, (int[]) get(ads, "intersAdLoad"));

        // Age 2 raises the content cap to MA and clears AppLovin's age restriction; age 1 caps at
        // T and sets the restriction.
        ads.setAge(2);
        assertEquals("MA", MobileAds.getRequestConfiguration().getMaxAdContentRating());
        assertFalse(AppLovinPrivacySettings.isAgeRestrictedUser(g.activity));
        ads.setAge(1);
        assertEquals("T", MobileAds.getRequestConfiguration().getMaxAdContentRating());
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser(g.activity));
    }

    @Test
    public void consentGoesToEachSdkOnlyOnceDecided() {
        EngineAds ads = startedAds();
        ads.gdpr = -1;  // refused
        ads.setGDPR();
        // A refusal reaches AppLovin as no consent, and AdMob requests carry npa=1.
        assertFalse(AppLovinPrivacySettings.hasUserConsent(ads.g.activity));
        assertEquals("1", npa(ads));
        ads.gdpr = 2;   // refused, as setGDPR reads any state but 1
        assertEquals("1", npa(ads));

        ads.gdpr = 1;
        ads.setGDPR();
        assertTrue(AppLovinPrivacySettings.hasUserConsent(ads.g.activity));
        // With consent, the AdMob request has no npa extra at all.
        assertNull(npa(ads));

        // undecided: nothing is sent, and AdMob is asked for non-personalised ads
        ads.gdpr = 0;
        ads.setGDPR();
        // AppLovin still holds the consent sent by the previous call, because an undecided state
        // sends nothing.
        assertTrue(AppLovinPrivacySettings.hasUserConsent(ads.g.activity));
        assertEquals("1", npa(ads));

        ads.setAge(0);
        assertEquals("PG", MobileAds.getRequestConfiguration().getMaxAdContentRating());
        // Across every call above, exactly one restartAllBanner reached the engine side.
        assertEquals(Arrays.asList("restartAllBanner"), ads.heard);
    }

    /**
     * Null when the request has no AdMob extras bundle or no npa key.
     */
    private static String npa(AdController ads) {
        Bundle extras = ads.getGADRequest().getNetworkExtrasBundle(AdMobAdapter.class);
        return extras == null ? null : extras.getString("npa");
    }

    /** Audience Network's init settings are built and initialized. */
    @Test
    public void initAdStartsAudienceNetwork() throws Exception {
        EngineAds ads = startedAds();
        ads.FACEBOOK_REWARD_ID = "fb-reward";
        ads.native_initAd();
        // The Audience Network SDK keeps its initialising flag in a private static AtomicBoolean,
        // read here by reflection; true shows that initialisation began.
        Class<?> factory = Class.forName("com.facebook.ads.internal.dynamicloading.DynamicLoaderFactory");
        Field initializing = factory.getDeclaredField("sInitializing");
        initializing.setAccessible(true);
        assertTrue(((AtomicBoolean) initializing.get(null)).get());
    }
}
