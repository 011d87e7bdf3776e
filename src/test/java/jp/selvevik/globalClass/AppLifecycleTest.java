/*
 * Drives AppActivity through Robolectric and checks what reaches the engine: deep links and
 * install referrers, lifecycle callbacks, the background loop that runs after a pause, the Back
 * and other keys, window focus and music, and pending SNS shares. EngineWatch records engine calls
 * as "name:args" strings from the moment it is attached, so each test attaches it only after the
 * part of the start it does not check. waitFor moves Robolectric's clock in small steps because
 * the background loop runs on its own thread.
 */
package jp.selvevik.globalClass;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import melriria.app.hitofude.AppActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {
    /**
     * An AppActivity intent shaped like a launch from the web site, with the query carried in
     * data.
     */
    static Intent link(String data) {
        return new Intent(RuntimeEnvironment.getApplication(), AppActivity.class).putExtra("isFromWebSite", true).putExtra("data", data);
    }
    static KeyEvent key(int code) {
        return new KeyEvent(KeyEvent.ACTION_DOWN, code);
    }
    static String referrer() {
        // Null until a referrer, or the "fail" marker, has been stored.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("INSTALL_REFERRER", null);
    }

    // A launch from the web site hands its data to the engine, and so does a link reaching the running app;
    // with no Play Store the first launch stores "fail" as the install referrer.
    @Test
    public void deepLinkAndInstallReferrer() {
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class, link("stage=12")).setup();
        // the launch calls the engine before a test can watch; the log line just before shows the branch
        assertTrue(ShadowLog.getLogsForTag("mydebug").stream().anyMatch(item -> item.msg.endsWith(":stage=12")));
        assertEquals("fail", referrer());

        // Attached after the launch, so only later engine calls are recorded.
        EngineWatch w = new EngineWatch(StartedApp.global(c.get()));
        c.newIntent(link("stage=40"));
        // An intent without isFromWebSite does not pass its data to the engine.
        c.newIntent(new Intent().putExtra("data", "no"));
        assertEquals("[onDeepLinkQuery:stage=40]", w.calls.toString());
    }

    // With the Play Store's referrer service, the referrer is stored, and one from the store is a deep link.
    @Test
    public void storeReferrerIsStoredAndIsADeepLink() throws Exception {
        String action = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
        Bundle referrer = new Bundle();
        referrer.putString("install_referrer", "utm_source=web&isFromStore=7");
        ComponentName service = new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        PackageInfo store = new PackageInfo();
        store.packageName = service.getPackageName();
        store.setLongVersionCode(90000000); // a Play Store recent enough
        ServiceInfo info = new ServiceInfo();
        info.packageName = service.getPackageName();
        info.name = service.getClassName();
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(store);
        pm.addOrUpdateService(info);
        pm.addIntentFilterForService(service, new IntentFilter(action));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
        app.setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setComponent(service), service,
                new IGetInstallReferrerService.Stub() {
                    @Override public Bundle c(Bundle in) {
                        // Answers every request with the prepared bundle.
                        return referrer;
                    }
                });
        // Only created, so the referrer service bind and its answer are delivered by the idle
        // below.
        ActivityController<AppActivity> c = Robolectric.buildActivity(AppActivity.class).create();
        EngineWatch w = new EngineWatch(StartedApp.global(c.get()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=web&isFromStore=7", referrer());
        // The whole referrer string is handed over as the deep-link query.
        assertEquals("[onDeepLinkQuery:utm_source=web&isFromStore=7]", w.calls.toString());
    }

    /** The background loop ticks every 33 ms of Robolectric's clock on its own thread: move the clock and wait. */
    static void waitFor(EngineWatch w, String call) throws InterruptedException {
        // 500 tries of 10 ms of clock and at least 10 ms of sleep give at least about 5 s before
        // giving up; the caller's assertions catch a miss.
        waitFor(w, call, 500);
    }
    static void waitFor(EngineWatch w, String call, int tries) throws InterruptedException {
        for (int i = 0; i < tries && !w.calls.contains(call); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    // The lifecycle reaches the engine, pausing runs the background loop until the engine says stop,
    // Back asks the engine and then shows the end alert, and regained focus restarts the music.
    @Test
    public void lifecycleKeysAndFocusReachTheEngine() throws Exception {
        ActivityController<AppActivity> c = StartedApp.start();
        Global g = StartedApp.global(c.get());
        EngineWatch w = new EngineWatch(g);
        List<MediaPlayer> players = new ArrayList<>();
        // Every player reports a 60 s length and no preparation delay, so playback can start under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Players are kept in creation order, so index 0 is the BGM loaded below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        g.sound.loadBGM("title", 1);
        g.sound.play(1, 0);
        shadowOf(Looper.getMainLooper()).idle(); // the seek to 0 completes
        assertTrue(players.get(0).isPlaying());

        c.pause();
        // mainLoop:300 is the first background tick after a pause.
        waitFor(w, "mainLoop:300");
        // Pausing stopped the music, and regaining focus starts it again.
        assertFalse(players.get(0).isPlaying());
        c.get().onWindowFocusChanged(true);
        assertTrue(players.get(0).isPlaying());
        c.stop().restart().resume();
        // Back is consumed either way; here the engine leaves it unhandled, so the end alert
        // follows.
        assertTrue(c.get().onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK)));
        assertEquals("[appOnPause:, mainLoop:300, appOnStop:, appOnStart:, onPressBackButton:, showEndAlert:]", w.calls.toString());
        c.pause().stop().destroy();
        // Only presence is checked, because the destroy sequence also brings other calls.
        assertTrue(w.calls.contains("appOnDestroy:"));
    }

    // Back the engine handles itself brings no end alert; other keys go on to Android;
    // a pending share is reported on the next start (plain, or as a card that may open the card scene) and only once.
    @Test
    public void backTheEngineHandlesAndPendingShares() {
        ActivityController<AppActivity> c = StartedApp.start();
        Global g = StartedApp.global(c.get());
        EngineWatch w = new EngineWatch(g);
        // The engine now claims Back, so no end alert is shown.
        w.backAnswer = false;
        assertTrue(c.get().onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.KEYCODE_BACK)));
        // Other keys are not consumed and reach no engine call.
        assertFalse(c.get().onKeyDown(KeyEvent.KEYCODE_MENU, key(KeyEvent.KEYCODE_MENU)));
        assertEquals("[onPressBackButton:]", w.calls.toString());

        g.snsShareName = "twitter";
        g.onStart();
        // The first start reports the twitter share with card -1; the second finds nothing
        // pending, so each share is reported once.
        g.onResume();
        g.onStart();
        g.snsShareName = "line";
        g.snsShareCardNo = 3;
        // A card number turns the name into "line_card"; the engine's true answer opens the card
        // scene.
        w.snsAnswer = true;
        g.onStart();
        assertEquals("[onPressBackButton:, appOnStart:, onPostSNS:twitter,-1, appOnStart:, appOnStart:, onPostSNS:line_card,3, rankingEndCardScene:]",
                w.calls.toString());
    }

    // After a pause the background loop goes on while the engine asks for more, counting down, then stops.
    @Test
    public void backgroundLoopRunsWhileTheEngineAsks() throws Exception {
        ActivityController<AppActivity> c = StartedApp.start();
        EngineWatch w = new EngineWatch(StartedApp.global(c.get()));
        // Two extra requests give three ticks counting down from 300.
        w.moreTicks = 2;
        c.pause();
        waitFor(w, "mainLoop:298");
        // A short bounded wait for a fourth tick shows that the loop has stopped.
        waitFor(w, "mainLoop:297", 30); // long enough for several more ticks
        assertEquals("[appOnPause:, mainLoop:300, mainLoop:299, mainLoop:298]", w.calls.toString());
    }
}
