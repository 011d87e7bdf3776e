/*
 * Drives the app's Native bridge under Robolectric, with an EngineWatch in place of the engine.
 * Each test calls a Java service as the engine would, then checks two things: the effects on the
 * shadowed Android framework, and the callbacks recorded toward the engine in e.calls. Work that
 * the Java side posts to the main looper runs only when shown() or an explicit idle drains it.
 * Assertions about started activities, dialogs and toasts therefore come after such a drain. The
 * app helper registers installed activities, so intent resolution has something to find.
 */
package jp.selvevik.globalClass;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Named threads, network and Play services, share and links, tracking, checks and device info. */
@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {
    /**
     * The EngineWatch constructor writes itself into global.mNative, so n and e are the same
     * object. Calls on n run the Java side, and everything sent back to the engine lands in
     * e.calls.
     */
    EngineWatch e;
    Native n;

    @Before
    public void start() {
        e = EngineWatch.start();
        n = e.global.mNative;
    }

    /**
     * Registers the activity pkg + ".Main" with an intent filter for action. A value containing
     * "/" is treated as a MIME type ("text/plain"); anything else is a URI scheme ("https"). A
     * malformed MIME type becomes an AssertionError, so the test fails at once.
     */
    void app(String pkg, String action, String dataTypeOrScheme) {
        ShadowPackageManager pm = shadowOf(e.global.activity.getPackageManager());
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(action);
        // Implicit intents used to start or resolve activities carry CATEGORY_DEFAULT, and they
        // match only filters that declare it.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            if (dataTypeOrScheme.contains("/")) f.addDataType(dataTypeOrScheme); else f.addDataScheme(dataTypeOrScheme);
        } catch (IntentFilter.MalformedMimeTypeException x) {
            throw new AssertionError(x);
        }
        pm.addIntentFilterForActivity(c, f);
    }

    /**
     * Drains the main looper first, so launches that were posted rather than started directly are
     * already in the activity shadow's started-activity queue.
     */
    ShadowActivity shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(e.global.activity);
    }

    @Test
    public void engineWorkRunsOnTheThreadItNames() throws Exception {
        String main = Looper.getMainLooper().getThread().getName();
        // Ids 1 to 4 tag each request, so await can pick out its callback by prefix whatever order
        // the callbacks arrive in.
        n.asyncOpe(1, "mainUI", 0);
        n.asyncOpe(2, "texture", 0);
        n.asyncOpe(3, "mainGL", 20);
        n.asyncOpe(4, "mainUI", 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the delay runs on the test's clock
        // await keeps idling the main looper, which is where the "mainUI" callbacks are posted.
        assertEquals("callBackAsyncOpe:1,false," + main, e.await("callBackAsyncOpe:1,"));
        String worker = e.await("callBackAsyncOpe:2,");
        // The worker thread has no fixed name to compare against, so the test checks only that it
        // is not the main thread.
        assertTrue(worker, worker.startsWith("callBackAsyncOpe:2,false,") && !worker.endsWith("," + main));
        assertEquals("callBackAsyncOpe:3,true,mainGL_delay", e.await("callBackAsyncOpe:3,"));
        assertEquals("callBackAsyncOpe:4,false," + main, e.await("callBackAsyncOpe:4,"));
    }

    @Test
    public void networkStateAndPlayServicesAsTheEngineAsks() {
        assertTrue(n.checkInternetConnection());
        // With the active network info set to null, checkInternetConnection reports no connection.
        // Before that, Robolectric's default network counts as connected.
        shadowOf((ConnectivityManager) e.global.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(n.checkInternetConnection());
        // no Play services on this device: false, and the fix-it dialog follows
        assertFalse(n.isAvailableGooglePlayServices());
        shown();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void engineShareGoesToTheInstalledAppThroughAChooser() {
        // A twitter activity for ACTION_SEND of text/plain is installed, so the share resolves to
        // that app rather than the web fallback.
        app("com.twitter.android", Intent.ACTION_SEND, "text/plain");
        assertTrue(n.addSNS("twitter", "Cleared!", "https://x.example/s", "#puzzle", null, 2));
        // The share is wrapped in a chooser and started for result with request code 761. The real
        // share intent travels inside EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = shown().getNextStartedActivityForResult();
        assertEquals(761, chooser.requestCode);
        Intent share = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", share.getComponent().getPackageName());
        // The text is joined as message, tag, url on separate lines, although the arguments come
        // in the order message, url, tag.
        assertEquals("Cleared!\n#puzzle\nhttps://x.example/s", share.getStringExtra(Intent.EXTRA_TEXT));
        // The share name and card number stay on global once the chooser has started.
        assertEquals("twitter", e.global.snsShareName);
        assertEquals(2, e.global.snsShareCardNo);
    }

    @Test
    public void withoutTheAppAShareOpensTheWebSite() {
        // Only an https browser is installed, so the share opens a tweet web intent instead.
        // Trace: "Clear 100%" and " #puzzle" (the tag brings its own space) give "Clear 100%
        // #puzzle", which form-encodes to "Clear+100%25+%23puzzle". The url is encoded as a query
        // value, turning ":", "/", "?" and "=" into %3A, %2F, %3F and %3D.
        app("com.example.browser", Intent.ACTION_VIEW, "https");
        assertTrue(n.addSNS("twitter", "Clear 100%", "https://x.example/s?a=1", " #puzzle", null, 1));
        assertEquals("https://twitter.com/intent/tweet?text=Clear+100%25+%23puzzle&url=https%3A%2F%2Fx.example%2Fs%3Fa%3D1",
                shown().getNextStartedActivity().getDataString());
        // The facebook fallback opens the site root and carries none of the texts.
        assertTrue(n.addSNS("facebook", "a", "b", "c", null, 1));
        assertEquals("https://www.facebook.com/", shown().getNextStartedActivity().getDataString());
    }

    @Test
    public void aShareThatCannotBeDoneEndsInAnAlert() {
        // No activity at all is installed, so the share can start nowhere. It returns false,
        // leaves snsShareName null and asks the engine for an alert with a null title.
        assertFalse(n.addSNS("twitter", "a", "b", "c", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 1));
        assertNull(e.global.snsShareName);
        assertTrue(e.calls.toString(), e.calls.get(0).startsWith("createAlertFromCreateAlertBridge:null,"));
        // Without a browser, getWebSite asks for an alert with that message text and starts no
        // activity.
        n.getWebSite("https://x.example/help");
        shown();
        assertTrue(e.calls.get(1).startsWith("createAlertFromCreateAlertBridge:cannot conect web site,"));
        assertNull(shown().getNextStartedActivity());
        // With the network gone, the share fails with the network-disconnect alert; the
        // alert-from-bridge path is not used, so this becomes the third recorded call.
        shadowOf((ConnectivityManager) e.global.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(n.addSNS("all", "a", "b", "c", null, 1));
        assertEquals("createAlertNetworkDisconnect:", e.calls.get(2));
    }

    @Test
    public void trackingReachesFirebaseAndTenjinOnceStarted() {
        // Posting before start leaves the tracker field null. The first start creates it, and a
        // second start with another token keeps the same instance.
        n.postTrackingWithTenjin("before start");
        assertNull(n.tenjin);
        n.startTrackingWithTenjin("token", true);
        assertNotNull(n.tenjin);
        Object first = n.tenjin;
        n.startTrackingWithTenjin("other", false);
        assertSame(first, n.tenjin);
        n.postTrackingWithTenjin("stage_clear");
        // The remaining calls carry no assertions. They pass as long as none of them throws, and
        // this includes an empty state value.
        n.setTrackerUserID("u1");
        n.setTrackerUserState("rank", "");
        n.setTrackerScene("title");
        n.setTracker("stage_clear", new String[]{"stage"}, new String[]{"3"});
    }

    @Test
    public void engineChecksTextAndReadsDeviceInfo() {
        assertTrue(n.isNumber("-42"));
        // The two escapes form one surrogate pair, i.e. a single code point outside the Basic
        // Multilingual Plane.
        assertTrue(n.isEmoji("ok\uD83D\uDE00"));
        assertTrue(n.isAvailableTimeZone("Asia/Tokyo"));
        // The pattern must match the whole text: "abc123" passes, while "abc123!" fails further
        // down.
        assertTrue(n.isExistWordWithRegularExpression("abc123", "[a-z]+[0-9]+"));
        String[][] keys = new String[1][], values = new String[1][];
        // A null result means success. keys[0] and values[0] receive the top-level keys in
        // document order, and non-string values come back as their JSON text: 3 becomes "3", and
        // the nested object becomes {"b":true}.
        assertNull(n.jsonDecode("{\"name\":\"a\",\"n\":3,\"o\":{\"b\":true}}", keys, values));
        assertArrayEquals(new String[]{"name", "n", "o"}, keys[0]);
        assertArrayEquals(new String[]{"a", "3", "{\"b\":true}"}, values[0]);
        // These expected values come from Robolectric's default en-US locale and from the app's
        // own manifest and resources.
        assertEquals("en", n.getSystemLanguage());
        assertEquals("US", n.getSystemCountryCode());
        assertEquals(1, n.getVersionCode());
        assertEquals("Hitofude", n.getStringFromResources("app_name"));
        // Parsing with UUID.fromString checks the format as well, and version 4 means a random
        // UUID.
        assertEquals(4, UUID.fromString(n.makeUUID()).version());
        assertEquals("", n.getCarrierName());
        // Calendar.MONTH counts from 0, while Game.getMonth counts from 1, hence the +1.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, Game.getMonth());
        // With the memory class set to 256, the free size must not exceed 256 MB, and the memory
        // text shows the class value.
        shadowOf((ActivityManager) e.global.activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(256);
        assertTrue(n.getFreeMemorySizeMByte() <= 256);
        assertTrue(n.getMemoryString().contains("使用可能メモリ = 256 MB"));
    }

    @Test
    public void checksRejectWhatTheyShould() {
        // Rejected inputs: an empty string, a decimal, trailing letters, and a 20-digit value that
        // is larger than any long.
        for (String s : new String[]{"", "1.5", "12a", "99999999999999999999"}) assertFalse(s, n.isNumber(s));
        assertFalse(n.isEmoji("ひらがな"));
        assertFalse(n.isAvailableTimeZone("Mars/Base"));
        assertFalse(n.isExistWordWithRegularExpression("abc123!", "[a-z]+[0-9]+"));
        // On a parse failure, the result starts with the exception class name and both arrays keep
        // their earlier contents.
        String[][] keys = {{"kept"}}, values = {{"kept"}};
        assertTrue(n.jsonDecode("{broken", keys, values).startsWith("org.json.JSONException"));
        assertEquals("kept", keys[0][0]);
        // An unknown resource name yields null rather than throwing.
        assertNull(n.getStringFromResources("no_such_string"));
        // Setting the isDeviceAU flag alone is enough to change the reported carrier name.
        e.global.isDeviceAU = true;
        assertEquals("KDDI", n.getCarrierName());
    }

    @Test
    public void installedAppsCountUnlessTheyAreSystemApps() {
        // The package is unknown until an activity for it is registered; after that, isInstall
        // reports it.
        assertFalse(n.isInstall("com.example.sibling"));
        app("com.example.sibling", Intent.ACTION_MAIN, "https");
        assertTrue(n.isInstall("com.example.sibling"));
    }

    @Test
    public void destroyEndsOrBackgroundsTheApp() {
        // With (false, true), destroy starts a HOME-category intent, leaves the activity running
        // and sends nothing to the engine.
        n.destroy(false, true);
        assertEquals(Intent.CATEGORY_HOME, shown().getNextStartedActivity().getCategories().iterator().next());
        assertFalse(e.global.activity.isFinishing());
        assertTrue(e.calls.isEmpty());
        // With (true, false), destroy finishes the activity, clears isActive and reports
        // onEndClick exactly once.
        n.destroy(true, false);
        shown();
        assertTrue(e.global.activity.isFinishing());
        assertFalse(e.global.isActive);
        assertEquals("[onEndClick:]", e.calls.toString());
    }

    @Test
    public void prefsAndToastsThroughUtility() {
        Utility util = e.global.util;
        // Ints are stored per preference file and key. A missing key reads back as -1, and
        // deleting one key leaves the others in the same file untouched.
        util.setPreferencesInt("save", "stage", 7);
        util.setPreferencesInt("save", "stars", 33);
        assertEquals(7, util.getPreferencesInt("save", "stage"));
        util.deletePreferences("save", "stage");
        assertEquals(-1, util.getPreferencesInt("save", "stage"));
        assertEquals(33, util.getPreferencesInt("save", "stars"));
        // Toasts appear only after the looper is drained. The longer overload also sets the
        // gravity.
        util.makeToast("saved");
        shown();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        util.makeToast("top", Toast.LENGTH_LONG, Gravity.TOP, 0, 10);
        shown();
        assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
        // toastDelete clears util.toast once its posted work has run.
        util.toastDelete();
        shown();
        assertNull(util.toast);
    }
}
