/*
 * Checks how Native turns a string into a pixel array for the engine. size receives the measured
 * width and height, and the array is sized to powers of two around them. A digit strip lays out
 * ten equal cells, and fonts load by name, but only under some locales. Each test takes its Native
 * from a freshly started app.
 */
package jp.selvevik.globalClass;

import android.graphics.Typeface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Text to bitmap and fonts (real text pixels: graphicsMode=NATIVE in robolectric.properties). */
@RunWith(RobolectricTestRunner.class)
public class EngineTextTest {
    Native n;

    @Before
    public void start() {
        n = StartedApp.global(StartedApp.start().get()).mNative;
    }

    /**
     * Returns the smallest power of two that is at least size, for size 2 and up. For example, 41
     * gives highestOneBit(40) = 32, doubled to 64, and 64 gives 32 * 2 = 64. Values 0 and 1 are
     * returned unchanged.
     */
    static int pow2(int size) {
        return size <= 1 ? size : Integer.highestOneBit(size - 1) * 2;
    }

    /**
     * True if any non-zero pixel lies in columns [fromX, toX) of a row-major array with the given
     * width.
     */
    static boolean inkIn(int[] px, int width, int fromX, int toX) {
        for (int i = 0; i < px.length; i++) if (px[i] != 0 && i % width >= fromX && i % width < toX) return true;
        return false;
    }

    /**
     * Output array reused by every call: [0] receives the width and [1] the height of the measured
     * text.
     */
    float[] size = new float[2];

    @Test
    public void engineTextBecomesAPowerOfTwoPixelArray() {
        int[] px = n.makeStringBitmap("Stage 12", 40, "", 0, new int[]{0, 0}, 0, 0, 0, size);
        assertTrue(size[0] > 40 && size[1] > 30);
        // Each measured side is rounded up, grown by one pixel, then raised to a power of two. The
        // product of the two sides gives the expected array length.
        int w = pow2((int) Math.ceil(size[0]) + 1);
        assertEquals(w * pow2((int) Math.ceil(size[1]) + 1), px.length);
        assertTrue(inkIn(px, w, 0, (int) size[0]));
        // Columns from two pixels past the text width to the edge must stay empty.
        assertFalse(inkIn(px, w, (int) size[0] + 2, w));

        // an outline of 3 pixels each side widens the text by 6
        float plain = size[0];
        // The outlined call rewrites size, so the earlier width is kept in plain first.
        n.makeStringBitmap("Stage 12", 40, "", 0, new int[]{0xFFFFFF, 0xFF0000}, 3, 0, 1, size);
        assertEquals(plain + 6, size[0], 0.01);
    }

    @Test
    public void digitsEndingTheTextMakeAStripOfEqualCells() {
        // With 2 in the fifth argument, size holds one square cell. The row is ten cells plus 10
        // pixels wide, and the height is 40 + 10 + 2. For example, a cell of 25 gives a width of
        // 260 and an array length of 260 * 52.
        int[] px = n.makeStringBitmap("0123456789", 40, "", 2, new int[]{0, 0}, 0, 0, 0, size);
        int cell = (int) size[0];
        assertEquals(size[0], size[1], 0);
        int w = cell * 10 + 10;
        assertEquals(w * (40 + 10 + 2), px.length);
        for (int d = 0; d < 10; d++) assertTrue("digit " + d, inkIn(px, w, d * cell, (d + 1) * cell));
        assertFalse(inkIn(px, w, cell * 10, w));
    }

    @Test
    public void aLoadedFontIsUsedByNameOrAsDefault() {
        float[] before = new float[2];
        n.makeStringBitmap("Stage 12", 40, "font5", 0, new int[]{0, 0}, 0, 0, 0, before);
        n.loadFont("font5");
        Typeface font = n.getTypeFace("font5");
        assertNotEquals(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), font);
        // After loading, the font does not remain as a file in the cache directory.
        assertFalse(new File(n.getCacheTopPath() + "font5").exists());
        assertNotSame(font, n.getTypeFace(""));
        n.setDefaultFont("font5");
        assertSame(font, n.getTypeFace(""));
        // An unknown name falls back to the default normal typeface instead of the default font
        // set just above.
        assertEquals(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), n.getTypeFace("none"));
        n.makeStringBitmap("Stage 12", 40, "font5", 0, new int[]{0, 0}, 0, 0, 0, size);
        // The earlier call ran before font5 was loaded and used a different face, so the widths
        // differ.
        assertNotEquals(before[0], size[0], 0.01);
    }

    @Test
    public void fontsLoadOnlyForJapaneseOrEnglish() {
        // The previous locale is restored in finally, so later tests do not run under the French
        // locale.
        Locale was = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            n.loadFont("font5");
        } finally {
            Locale.setDefault(was);
        }
        assertEquals(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), n.getTypeFace("font5"));
        // Back under Robolectric's default English locale, the same load now succeeds.
        n.loadFont("font5");
        assertNotEquals(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), n.getTypeFace("font5"));
    }
}
