/*
 * Holds a banner size in dp. fromValue returns the shared W320H50 for 320x50 and a new object for
 * any other pair, so only that size can be compared by identity.
 */
package jp.co.privonia.gnadsdk.banner;

/**
 * 広告サイズ(dp)。
 */
public final class GNAdSize {

    /** 320x50 */
    public static final GNAdSize W320H50 = new GNAdSize(320, 50);

    /** 幅 */
    public final int w;

    /** 高さ */
    public final int h;

    private GNAdSize(int w, int h) {
        this.w = w;
        this.h = h;
    }

    /** 幅と高さからサイズを得る. */
    public static GNAdSize fromValue(int w, int h) {
        if (w == W320H50.w && h == W320H50.h) {
            return W320H50;
        }
        return new GNAdSize(w, h);
    }

    public int getWidth() {
        return w;
    }

    public int getHeight() {
        return h;
    }
}
