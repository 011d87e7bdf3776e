/*
 * Tests CommonActivity's picker and encoding helpers through AppActivity. Watched records the
 * engine callbacks as strings, so the picker's path (pickerOpen, the gallery result under request
 * 77, then getBitmapFromPicker) can be checked as one ordered list. The last test calls getJPG,
 * clipImage and initLabel directly.
 */
package melriria.app.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import melriria.app.hitofude.AppActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Lives in CommonActivity's package, whose engine callbacks and picker members are package-private. */
@RunWith(RobolectricTestRunner.class)
public class AppPickerTest {
    /** The app with the engine's picker callbacks watched. */
    public static class Watched extends AppActivity {
        /**
         * Filled in call order and compared as one toString, so both the calls and their order are
         * checked.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Neither override calls super, so the engine's own handling of a pick never runs in these
         * tests.
         */
        @Override void callBackPickOK(boolean isOK) { calls.add("callBackPickOK " + isOK); }
        @Override void callBackPick(Bitmap bitmap, int width, int height) { calls.add("callBackPick " + width + "x" + height); }
    }

    // The picker opens the gallery for an image, the pick is reported, and the photo comes back at most 1024 on its long side.
    @Test
    public void pickedPhotoReachesTheEngine() {
        Watched a = Robolectric.buildActivity(Watched.class).setup().get();
        a.pickerOpen();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // 77 is the picker's request code; onActivityResult in the next test answers only to it.
        assertEquals(77, started.requestCode);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());

        // Robolectric's gallery (real graphics) hands over a 100x100 photo, under the 1024 cap
        Uri photo = Uri.parse("content://media/external/images/media/5");
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ((CommonActivity) a).getBitmapFromPicker();
        // callBackPickOK comes with the result and callBackPick only after getBitmapFromPicker, so
        // both steps are needed for this list.
        assertEquals("[callBackPickOK true, callBackPick 100x100]", a.calls.toString());
    }

    // A cancelled pick; a result for another request is not the picker's.
    @Test
    public void cancelledPickAndAnotherRequest() {
        Watched a = Robolectric.buildActivity(Watched.class).setup().get();
        a.onActivityResult(77, Activity.RESULT_CANCELED, null);
        // 78 is not the picker's request code, so nothing is recorded for it.
        a.onActivityResult(78, Activity.RESULT_OK, new Intent());
        assertEquals("[callBackPickOK false]", a.calls.toString());
    }

    // Encoding for the engine: raw pixels scaled to PNG or JPEG bytes, a clip on a white canvas twice the size, a label.
    @Test
    public void encodingClippingAndLabels() {
        CommonActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
        byte[] pixels = new byte[2 * 2 * 4]; // 2x2 ARGB
        byte[][] out = new byte[1][];
        // Source 2x2, output 4x6, result in out[0]; true gives PNG here and false gives JPEG.
        a.getJPG(2, 2, 4, 6, pixels, out, true);
        // A PNG file starts with byte 0x89 followed by the ASCII letters PNG, so bytes 1 to 3 read
        // PNG.
        assertEquals("PNG", new String(out[0], 1, 3));
        Bitmap png = BitmapFactory.decodeByteArray(out[0], 0, out[0].length);
        assertEquals("4x6", png.getWidth() + "x" + png.getHeight());
        a.getJPG(2, 2, 4, 6, pixels, out, false);
        // A JPEG stream starts with the bytes FF D8, joined here into one hex number.
        assertEquals("ffd8", Integer.toHexString(((out[0][0] & 0xff) << 8) | (out[0][1] & 0xff)));

        Bitmap clip = a.clipImage(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), 0, 0, 100, 100, 1.5f);
        // A whole 100x100 source comes back on a 200x200 canvas whose corner is white, so the clip
        // does not reach (0,0).
        assertEquals("200x200", clip.getWidth() + "x" + clip.getHeight());
        assertEquals(Color.WHITE, clip.getPixel(0, 0));

        TextView l = a.initLabel("Stage 1", 10, 20, 300, 40, 24, 1, false);
        // The height argument of 40 comes back as a layout height of 50.
        assertEquals("10.0,20.0 300x50 24.0 END", l.getX() + "," + l.getY() + " " + l.getLayoutParams().width + "x"
                + l.getLayoutParams().height + " " + l.getTextSize() + " " + l.getEllipsize());
        // This label differs in two arguments, 2 and true, and comes out right-aligned with no
        // ellipsis; the test does not tell which argument causes which.
        TextView right = a.initLabel("99", 0, 0, 300, 40, 24, 2, true);
        assertEquals(Gravity.RIGHT, right.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertNull(right.getEllipsize());
    }
}
