/*
 * Checks how the display maps to the engine's logical 480x320 field and how screen events reach
 * the engine. checkWindowSize derives the logical size, scale, GL view size and centring offsets,
 * which the screen helper prints. A notch can shrink the GL view, and touches are converted to
 * logical units and suppressed while the indicator or a pinch is active. The renderer hands the
 * surface to the engine once and then runs mainLoop each frame, but only after the UI thread has
 * caught up.
 */
package jp.selvevik.globalClass;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Locale;

import melriria.app.hitofude.AppActivity;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppScreenTest {
    /** display: logical size, scale, GL view size at offset */
    static String screen(Global g) {
        // Prints the display size, logical field, scale, GL view size and its offset on one line
        // for a single comparison.
        return String.format(Locale.US, "%dx%d: %.2fx%.2f x%.3f %dx%d at %d,%d", g.android_windowSizeX, g.android_windowSizeY,
                g.windowSizeX, g.windowSizeY, g.glViewScale, g.glViewSizeX, g.glViewSizeY, g.glViewCenterOffsetX, g.glViewCenterOffsetY);
    }

    // The started app fits 480x320 to the 2340x1080 display by its short side and widens the logical field;
    // a 4:3 screen keeps 480x320 at a whole scale and centres it, in landscape and in portrait.
    @Test
    public void windowSizeScalesAndCentres() {
        ActivityController<AppActivity> c = StartedApp.start();
        Global g = StartedApp.global(c.get());
        // 1080 / 320 = 3.375 fits the short side; 2340 / 3.375 = 693.33 widens the logical width,
        // and the view fills the display.
        assertEquals("2340x1080: 693.33x320.00 x3.375 2340x1080 at 0,0", screen(g));
        g.checkWindowSize(1024, 768);
        // The fitting scale of 2.13 drops to the whole number 2, giving 960x640 with offsets
        // (1024-960)/2 = 32 and (768-640)/2 = 64.
        assertEquals("1024x768: 480.00x320.00 x2.000 960x640 at 32,64", screen(g));

        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        assertEquals(Configuration.ORIENTATION_PORTRAIT, c.get().getResources().getConfiguration().orientation);
        g.checkWindowSize(768, 1024);
        // In portrait the field turns to 320x480: 640x960 at (768-640)/2 = 64 and (1024-960)/2 =
        // 32.
        assertEquals("768x1024: 320.00x480.00 x2.000 640x960 at 64,32", screen(g));
    }

    static WindowInsets notch(int left) {
        // A cutout with a left safe inset of the given width, and its bounding rect on the left
        // edge.
        return new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(new Rect(left, 0, 0, 0), Collections.singletonList(new Rect(0, 400, left, 680)))).build();
    }

    // Notch: only the first insets with a cutout reach the engine (in logical units); an engine that does not
    // lay out around the notch gets a view shrunk by the cutout, one that does keeps the whole display.
    @Test
    public void notchGoesToTheEngineOnce() {
        Global g = StartedApp.global(StartedApp.start().get());
        EngineWatch w = new EngineWatch(g);
        w.notchAnswer = false;
        View root = g.activity.getWindow().getDecorView();
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        root.dispatchApplyWindowInsets(notch(135));
        root.dispatchApplyWindowInsets(notch(270));
        // Only the first insets with a cutout are sent: 135 / 3.375 = 40 logical units; neither
        // the empty insets nor the 270 one is sent.
        assertEquals("[onNotchSize:true,40.000,0.000]", w.calls.toString());
        // 2340 - 135 = 2205, the display minus the cutout.
        assertEquals("2205x1080", g.glview.getLayoutParams().width + "x" + g.glview.getLayoutParams().height);
        // 2205 / 3.375 = 653.33 logical width at the same scale.
        assertEquals("2205x1080: 653.33x320.00 x3.375 2205x1080 at 0,0", screen(g));

        Global kept = StartedApp.global(StartedApp.start().get());
        // With its default notch answer, this engine lays out around the notch.
        new EngineWatch(kept);
        kept.activity.getWindow().getDecorView().dispatchApplyWindowInsets(notch(135));
        assertEquals(2340, kept.glview.getLayoutParams().width);
    }

    /**
     * Pointer index 1 placed in the action's index bits, for a second finger's down and up.
     */
    static final int SECOND = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    /** Touches the GL view with one pointer per x,y pair. */
    static void touch(Global g, int action, float... xy) {
        // An odd trailing value is ignored.
        int n = xy.length / 2;
        int[] ids = new int[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        // X and y precision are 1, and meta state, device, edge flags, source and flags are all 0.
        g.glview.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, ids, coords, 0, 1, 1, 0, 0, 0, 0));
    }

    // Touches on the GL view reach the engine as pointer id + 1, logical x/y and 0 began, 1 moved, 2 ended, -1 cancel;
    // a second finger is reported by its own id; nothing goes while the indicator shows.
    @Test
    public void touchesReachTheEngineInLogicalUnits() {
        Global g = StartedApp.global(StartedApp.start().get());
        EngineWatch w = new EngineWatch(g);
        touch(g, ACTION_DOWN, 1170, 540);
        touch(g, ACTION_MOVE, 1350, 675);
        touch(g, ACTION_POINTER_DOWN | SECOND, 1350, 675, 337.5f, 0);
        touch(g, ACTION_POINTER_UP | SECOND, 1350, 675, 337.5f, 0);
        touch(g, ACTION_UP, 1350, 675);
        touch(g, ACTION_CANCEL, 0, 0);
        // 1170/3.375 = 346.667 and 540/3.375 = 160; 1350 → 400 and 675 → 200; 337.5 → 100; ids 0
        // and 1 become 1 and 2, and each down is preceded by appTouchesBeganAsync.
        assertEquals("[appTouchesBeganAsync:, appTouches:1,346.667,160.000,0, appTouches:1,400.000,200.000,1, "
                + "appTouchesBeganAsync:, appTouches:2,100.000,0.000,0, appTouches:2,100.000,0.000,2, "
                + "appTouches:1,400.000,200.000,2, appTouches:1,0.000,0.000,-1]", w.calls.toString());

        w.calls.clear();
        w.createIndicator();
        touch(g, ACTION_DOWN, 1170, 540);
        // While the indicator shows, only the began notice is sent, not the touch itself.
        assertEquals("[appTouchesBeganAsync:]", w.calls.toString());
        w.dismissIndicator();
        touch(g, ACTION_UP, 1170, 540);
        assertEquals("[appTouchesBeganAsync:, appTouches:1,346.667,160.000,2]", w.calls.toString());
    }

    // Once two fingers pinch (the engine started the scale gesture), no touch goes to the engine.
    @Test
    public void noTouchesWhilePinching() {
        Global g = StartedApp.global(StartedApp.start().get());
        EngineWatch w = new EngineWatch(g);
        w.startScaleGesture();
        // The gesture start is posted to the main looper, so idling applies it before touching.
        shadowOf(Looper.getMainLooper()).idle();
        touch(g, ACTION_DOWN, 1000, 540);
        touch(g, ACTION_POINTER_DOWN | SECOND, 1000, 540, 1200, 540);
        // Spreads the fingers by 100 px per move, at most six moves, until the detector reports a
        // scale.
        for (int x = 1300; x <= 1800 && !w.isScaleGestureAction; x += 100) touch(g, ACTION_MOVE, 1000, 540, x, 540);
        assertTrue(w.isScaleGestureAction);
        w.calls.clear();
        touch(g, ACTION_MOVE, 1000, 540, 2000, 540);
        // Only the scale callback reaches the engine, with no appTouches.
        assertEquals("[callBackScaleGesture:true]", w.calls.toString());
    }

    // The renderer hands the engine the surface and the scaled sizes once, copies them to the ads, and runs the
    // engine's main loop each frame once the UI thread has caught up.
    @Test
    public void renderLoopDrivesTheEngine() {
        Global g = StartedApp.global(StartedApp.start().get());
        EngineWatch w = new EngineWatch(g);
        g.render.onSurfaceCreated(null, null);
        g.render.onSurfaceChanged(null, 2340, 1080);
        g.render.onSurfaceChanged(null, 1080, 2340);
        // The second onSurfaceChanged, even with a new size, sends nothing.
        assertEquals("[onSurfaceCreated:, initSurface:693.333,320.000,2340,1080,0,0,1,1,2340,1080,3.375,1.000]", w.calls.toString());
        assertEquals("2340x1080 3.375 693.3333", AdController.glViewSizeX + "x" + AdController.glViewSizeY + " "
                + AdController.glViewScale + " " + AdController.originalScreenSizeX);
        w.calls.clear();
        g.render.onDrawFrame(null);
        // -1 in each frame's mainLoop call, unlike the background loop's countdown.
        assertEquals("[mainLoop:-1]", w.calls.toString());

        // a new surface: frames wait for the UI thread
        g.render.onSurfaceCreated(null, null);
        g.render.onSurfaceChanged(null, 2340, 1080);
        w.calls.clear();
        g.render.onDrawFrame(null);
        // Until the UI thread runs its pending task, frames do not call the engine.
        assertEquals("[]", w.calls.toString());
        shadowOf(Looper.getMainLooper()).idle();
        g.render.onDrawFrame(null);
        assertEquals("[mainLoop:-1]", w.calls.toString());
    }
}
