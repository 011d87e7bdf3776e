/*
 * Exercises the view-building side of Native on a started app. Covered are alerts and the busy
 * indicator, the text editor the engine opens and checks on each change, scroll and image views
 * that report back, plain container views, and the pinch gesture on the GL view. EngineWatch e
 * records every engine callback and answers the editor's checks from its refuse and maxLength
 * fields. run() advances the main looper's clock, so that delayed posts such as text checks and
 * scroll updates actually happen.
 */
package jp.selvevik.globalClass;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Alerts and indicator, text entry, scroll, image and plain views and the pinch gesture. */
@RunWith(RobolectricTestRunner.class)
public class EngineViewsTest {
    EngineWatch e;
    FrameLayout screen;

    @Before
    public void start() {
        e = EngineWatch.start();
        screen = e.global.fLayout;
    }

    /**
     * Advances Robolectric's main-looper clock by ms and runs every task that falls due within
     * that time.
     */
    void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Builds a finger event with one pointer per x value, ids 0 to n-1, all at y 500. For example,
     * touch(ACTION_MOVE, 600, 1600) gives pointers at (600, 500) and (1600, 500).
     */
    static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xs.length];
        for (int n = 0; n < xs.length; n++) {
            p[n] = new MotionEvent.PointerProperties();
            p[n].id = n;
            p[n].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[n] = new MotionEvent.PointerCoords();
            c[n].x = xs[n];
            c[n].y = 500;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void alertButtonsReachTheirActionsAndTheIndicatorEndsOnBack() {
        final StringBuilder pressed = new StringBuilder();
        // Created through e, so the bridge belongs to this engine. Constructing it sends the alert
        // to the engine at once; the two-argument form fills the first button with the full-width
        // OK and leaves the other two null.
        Native.CreateAlertBridge alert = e.new CreateAlertBridge("T", "M", "a", "b", "c") {
            @Override public void ACTION1() { pressed.append(1); }
            @Override public void ACTION2() { pressed.append(2); }
            @Override public void ACTION3() { pressed.append(3); }
        };
        e.new CreateAlertBridge("T2", "M2");
        assertEquals("[createAlertFromCreateAlertBridge:T,M,a,b,c, createAlertFromCreateAlertBridge:T2,M2,ＯＫ,null,null]", e.calls.toString());
        // Index 0 runs ACTION1, 1 runs ACTION2 and 2 runs ACTION3, while 3 runs nothing. The order
        // 1, 0, 2, 3 therefore appends "2", "1", "3".
        for (int i : new int[]{1, 0, 2, 3}) e.global.mNative.callBackNativeCreateAlert(alert, i);
        assertEquals("213", pressed.toString());

        e.global.mNative.createIndicator();
        Dialog indicator = ShadowDialog.getLatestDialog();
        // A second request while the indicator is showing reuses the same dialog instead of
        // opening another.
        e.createIndicator();
        assertSame(indicator, ShadowDialog.getLatestDialog());
        assertTrue(e.isShowIndicator() && indicator.isShowing());
        // A back key on the indicator reports to the engine and dismisses it.
        indicator.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(e.calls.contains("callBackIndicatorOnKey:"));
        assertFalse(e.isShowIndicator() || indicator.isShowing());
        e.createIndicator();
        e.dismissIndicator();
        assertFalse(e.isShowIndicator() || ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void engineTextEntryShowsEachChangeIsCheckedAndDoneEndsIt() {
        // With initial text "ab", the editor becomes global.editText, sits inside a wrapper that
        // is itself a child of the screen, and takes focus.
        Native.MyEditText text = e.global.mNative.initTextView(10, 20, 600, 90, "ab", "name", 255, 255, 255, 255, 0, 0, 0, 255, "", 12, false, false, false, false, false);
        assertSame(text, e.global.editText);
        assertSame(screen, text.getParent().getParent());
        assertTrue(text.hasFocus());
        // Only the refused character is dropped: appending "cxd" to "ab" leaves "abcd" once the
        // looper has run for 40 ms.
        e.refuse = "x";
        text.append("cxd");
        run(40);
        assertEquals("abcd", e.global.mNative.getEditText(text));
        run(200);
        // With a limit of 5, appending "efg" to "abcd" would make 7 characters. The text is cut
        // back to "abcde".
        e.maxLength = 5;
        text.append("efg");
        run(40);
        assertEquals("abcde", e.getEditText(text));

        // Done ends editing with a true report, clears global.editText and takes the editor off
        // the screen.
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        run(0);
        assertTrue(e.calls.contains("callBackEditTextEnd:true"));
        assertNull(e.global.editText);
        assertNull(text.getParent());
    }

    @Test
    public void aNewEditorEndsTheOldOneAndTheEnginesCloseIsSilent() {
        Native.MyEditText first = e.initTextView(0, 0, 300, 60, "", "", 0, 0, 0, 255, 0, 0, 0, 255, "", 12, false, false, true, false, false);
        // Opening a second editor ends the first with a false report and detaches it. Closing the
        // second through closeEditText then sends nothing more, so one call remains.
        Native.MyEditText second = e.initTextView(0, 0, 300, 60, "", "", 0, 0, 0, 255, 0, 0, 0, 255, "", 12, false, false, false, true, false);
        assertEquals("[callBackEditTextEnd:false]", e.calls.toString());
        assertNull(first.getParent());
        e.global.mNative.closeEditText(second);
        assertNull(second.getParent());
        assertNull(e.global.editText);
        assertEquals(1, e.calls.size());
    }

    @Test
    public void engineScrollViewReportsItsScrollAndImageViewsTheirTaps() {
        // Scroll view id 3; addSubViewToTop places it at index 1 of the screen.
        Native.MyScrollView scroll = e.global.mNative.makeScrollView(3, 100, 50, 400, 300, 400, 1000);
        e.addSubViewToTop(scroll);
        assertEquals(1, screen.indexOfChild(scroll));
        e.setScrollViewRect(scroll, 10, 20, 400, 200);
        e.setContentsSize(scroll, 400, 2000);
        // The offset is set before the first layout, and the callback reports y negated: 500
        // becomes -500.
        e.setScrollValue(scroll, 0, 500);
        run(1000);
        assertEquals(10f, scroll.getX(), 0);
        assertEquals(2000, scroll.getChildAt(0).getHeight());
        // a value set before the first layout is applied at the contents' next measure after it
        e.setContentsSize(scroll, 400, 2000);
        assertTrue(e.calls.toString(), e.calls.contains("callBackScrollView:3,0,-500"));
        // Once laid out, a new offset is reported at once, with 700 becoming -700.
        e.setScrollValue(scroll, 0, 700);
        assertTrue(e.calls.contains("callBackScrollView:3,0,-700"));

        int[] size = new int[2];
        // The image is appended as the top child of the screen, and size receives its 48x48 pixel
        // size.
        ImageView img = e.global.mNative.makeImageView(4, "notification_icon", true, size);
        assertSame(img, screen.getChildAt(screen.getChildCount() - 1));
        assertArrayEquals(new int[]{48, 48}, size);
        e.setImageViewRect(img, 7, 8, 30, 40);
        e.setImageViewAlpha(img, 0.5f);
        assertEquals(30, img.getLayoutParams().width);
        assertEquals(0.5f, img.getAlpha(), 0);
        // A down and an up at the same point make a tap, which is reported with the view's id.
        img.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
        img.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5));
        assertTrue(e.calls.contains("callBackImageViewTap:4"));
    }

    @Test
    public void aMovedTouchIsNoTapAndImagesComeFromBytesOrNothing() {
        ImageView img = e.makeImageView(4, "notification_icon", true, new int[2]);
        img.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
        // The finger moves 45 pixels between down and up, so no tap is reported.
        img.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50));
        img.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50));
        byte[][] png = new byte[1][];
        // readFile puts the drawable's bytes into png[0], and an image built from those bytes has
        // the same 48x48 size.
        e.readFile("drawable", "notification_icon", png);
        int[] size = new int[2];
        ImageView still = e.makeImageView(5, png[0], false, size);
        assertArrayEquals(new int[]{48, 48}, size);
        // This view was made with false, and it reports no tap even for an unmoved touch.
        still.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5));
        still.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5));
        assertTrue(e.calls.toString(), e.calls.isEmpty());

        // A missing asset still yields a view added to the screen, and size is overwritten with 0,
        // 0.
        size[0] = 9;
        assertSame(screen, e.makeImageView(6, "assets/none.png", true, size).getParent());
        assertArrayEquals(new int[]{0, 0}, size);
    }

    @Test
    public void aViewMadeByInitUIViewHoldsSubViews() {
        // mended fault: initUIView made a plain View, so addSubView into it threw ClassCastException
        View box = e.global.mNative.initUIView(1);
        View child = new View(e.global.activity);
        View other = new View(e.global.activity);
        // A null parent places the view on the screen.
        e.addSubView(null, box);
        e.addSubView(box, child);
        e.addSubView(box, other);
        assertSame(screen, box.getParent());
        assertSame(box, child.getParent());
        // After addSubView, the child has a white background.
        assertEquals(Color.WHITE, ((ColorDrawable) child.getBackground()).getColor());
        e.setRect(child, 5, 6, 70, 80);
        assertEquals(70, child.getLayoutParams().width);
        e.setHide(child, true);
        assertEquals(View.INVISIBLE, child.getVisibility());
        // toBack moves the view to index 0 of its parent, under its siblings.
        e.toBack(other);
        assertSame(other, ((FrameLayout) box).getChildAt(0));
        e.removeSubView(child);
        assertNull(child.getParent());
    }

    @Test
    public void aPinchReachesTheEngineOnlyWhileTheGestureIsOn() {
        // Two fingers spread from 600 to 1400 pixels apart. Scale callbacks start with true and
        // end with false, and the action flag is cleared afterwards.
        e.global.mNative.startScaleGesture();
        View gl = e.global.glview;
        Runnable pinch = () -> {
            gl.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 800));
            // The second finger's POINTER_DOWN carries pointer index 1, shifted into the action's
            // index bits.
            gl.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 800, 1400));
            gl.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 600, 1600));
            gl.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 400, 1800));
            gl.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 400, 1800));
            gl.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 400));
        };
        pinch.run();
        e.calls.removeIf(c -> c.startsWith("appTouches"));   // touches outside the gesture: AppScreenTest
        assertEquals("callBackScaleGesture:true", e.calls.get(0));
        assertEquals("callBackScaleGesture:false", e.calls.get(e.calls.size() - 1));
        assertFalse(e.isScaleGestureAction);
        // After endScaleGesture, the same pinch produces no scale callbacks at all.
        e.global.mNative.endScaleGesture();
        e.calls.clear();
        pinch.run();
        e.calls.removeIf(c -> c.startsWith("appTouches"));
        assertTrue(e.calls.isEmpty());
    }
}
