/*
 * Subclass of Native that takes over as the started app's engine: its constructor writes it into
 * global.mNative, so everything the Java side sends to the engine lands in these overrides. Most
 * overrides hand their arguments to rec, which logs "method:arg,..." into calls. The few that
 * answer back do so from the public fields, which tests set before triggering the Java code. await
 * lets a test wait for callbacks that arrive on worker threads or through the main looper.
 */
package jp.selvevik.globalClass;

import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine as a test sees it: a Native put in place of the started app's global.mNative whose
 * engine-side methods record what Java hands them ("name:arg,arg,...", floats as %.3f) instead of reaching the stand-in;
 * it answers as the stand-in unless told otherwise.
 */
class EngineWatch extends Native {
    /**
     * Worker threads add entries while await iterates on the test thread. Iterating over a
     * copy-on-write snapshot avoids ConcurrentModificationException.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    /** The engine refuses this character and any text longer than maxLength. */
    String refuse = null;
    int maxLength = 1000;
    /**
     * These are returned by onPressBackButton, onNotchSize and onPostSNS.
     */
    boolean backAnswer = true, notchAnswer = true, snsAnswer = false;
    int moreTicks = 0; // how many more background ticks mainLoop asks for

    EngineWatch(Global global) {
        super(global);
        // Later calls from the Java side reach this object; the Native built during start is no
        // longer referenced from global.
        global.mNative = this;
    }

    static EngineWatch start() {
        return new EngineWatch(StartedApp.global(StartedApp.start().get()));
    }

    void rec(Object... args) {
        // Stack frame 1 is the method that called rec, so each entry is keyed by the override's
        // own name. rec must be called directly from the override, or a different name is
        // recorded.
        StringBuilder s = new StringBuilder(new Throwable().getStackTrace()[1].getMethodName()).append(':');
        // Byte arrays are shown as text and floats with three decimals in Locale.US, so 1.5f
        // becomes "1.500". Null prints as "null".
        for (int n = 0; n < args.length; n++) s.append(n > 0 ? "," : "").append(args[n] instanceof byte[] ? new String((byte[]) args[n])
                : args[n] instanceof Float ? String.format(Locale.US, "%.3f", args[n]) : args[n]);
        calls.add(s.toString());
    }

    /** The first call starting with prefix, waiting up to 10 s while running the main looper's posted work. */
    String await(String prefix) throws InterruptedException {
        // 1000 rounds with a 10 ms sleep give about 10 s. Each round drains the main looper first,
        // so posted callbacks run on this thread before calls is scanned.
        for (int n = 0; n < 1000; n++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String c : calls) if (c.startsWith(prefix)) return c;
            Thread.sleep(10);
        }
        fail("no " + prefix + " in " + calls);
        return null;
    }

    @Override public void callBackAsyncOpe(long p, boolean isMainGL) { rec(p, isMainGL, Thread.currentThread().getName()); }
    @Override public void callBackPostDataUtilitySuccess(long p, byte[] data) { rec(p, data); }
    @Override public void callBackPostDataUtilityFail(long p, String result, int code) { rec(p, result, code); }
    @Override public void callBackDataUploadSuccess(long p, byte[] data) { rec(p, data); }
    @Override public void callBackDataUploadFail(long p, String result, int code) { rec(p, result, code); }
    @Override public void callBackPutDataToURLEnd(long p, String error) { rec(p, error); }
    @Override public void callBackWebDataDownloadProgress(long p, int all, int got, String th) { rec(p, all, got, th); }
    @Override public void callBackWebDataDownloadEnd(long p, String path, String url, String error, String th) { rec(p, path, url, error, th); }
    @Override public void createAlertFromCreateAlertBridge(CreateAlertBridge b, String t, String m, String b1, String b2, String b3) { rec(t, m, b1, b2, b3); }
    @Override public void createAlertNetworkDisconnect() { rec(); }
    @Override void callBackIndicatorOnKey() { rec(); }
    @Override public void callBackEditTextEnd(boolean isChangeOK) { rec(isChangeOK); }
    /**
     * Refuses only an addition exactly equal to refuse; a null refuse refuses nothing.
     */
    @Override public boolean callBackEditTextCheckAddText(String add, String text, boolean isInput) { return !add.equals(refuse); }
    /**
     * Text of exactly maxLength characters is still accepted.
     */
    @Override public boolean callBackEditTextCheckTextNum(String text, boolean isInput) { return text.length() <= maxLength; }
    @Override public void callBackScrollView(long p, int x, int y) { rec(p, x, y); }
    @Override void callBackImageViewTap(long p) { rec(p); }
    /**
     * Only isScaling is recorded, so the log does not depend on float scale values.
     */
    @Override void callBackScaleGesture(float scale, boolean isScaling) { rec(isScaling); }
    @Override public void onEndClick() { rec(); }
    @Override public void onDeepLinkQuery(String query) { rec(query); }
    @Override public void appOnStart() { rec(); }
    @Override public void appOnPause() { rec(); }
    @Override public void appOnStop() { rec(); }
    @Override public void appOnDestroy() { rec(); }
    /**
     * The counter is decremented on every call. With 2 it answers true twice and then false, going
     * negative afterwards.
     */
    @Override public boolean mainLoop(int frame) { rec(frame); return moreTicks-- > 0; }
    @Override public boolean onPressBackButton() { rec(); return backAnswer; }
    @Override public void showEndAlert() { rec(); }
    @Override public boolean onPostSNS(String name, int cardNo) { rec(name, cardNo); return snsAnswer; }
    @Override public void rankingEndCardScene() { rec(); }
    @Override public boolean onNotchSize(boolean isNotch, float a, float b) { rec(isNotch, a, b); return notchAnswer; }
    @Override public void appTouches(int id, float x, float y, int action) { rec(id, x, y, action); }
    @Override public void appTouchesBeganAsync() { rec(); }
    @Override public void onSurfaceCreated() { rec(); }
    @Override public void initSurface(float a, float b, int c, int d, int e, int f, int g, int h, int i, int j, float k, float l) {
        rec(a, b, c, d, e, f, g, h, i, j, k, l);
    }
    @Override public void onVideoAdStart() { rec(); }
    @Override public void onVideoAdRewardOK() { rec(); }
    @Override public void onVideoAdClosed() { rec(); }
    @Override public void onGetAdPoint(int point) { rec(point); }
    @Override public void onDisableBannerTouch(int no) { rec(no); }
    @Override public void onRakutenAchieved() { rec(); }
    /**
     * split is not recorded.
     */
    @Override public void callbackDropboxResult(boolean success, String names, String split) { rec(success, names); }
}
