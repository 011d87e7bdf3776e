/*
 * Measures the display and a WebView in pixels and converts both to dp with GNUtil.pxToDp, keeping
 * the results in fields that the getters return directly. Values are only as fresh as the last
 * updateScreenSize or updateRect call; before either call the getters return zeros.
 */
package jp.co.privonia.gnadsdk.internal.mraid;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;
import android.webkit.WebView;

import jp.co.privonia.gnadsdk.common.GNUtil;

public class GNSMraidWindowMetrics {

    private Context context;

    private WindowManager windowManager; // ウィンドウマネージャ

    private WebView webView; // WebView

    private Point screenSize = new Point(); // 現在の画面サイズ

    private Point maxSize = new Point(); // 画面サイズ dp

    private int[] rawRect = new int[4]; // 座標・幅高さ pixel

    /**
     * Same layout as rawRect: index 0 is x, 1 is y, 2 is width, 3 is height.
     */
    private int[] dipRect = new int[4]; // 座標・幅高さ DIP

    public GNSMraidWindowMetrics(Context context, WebView webView) {
        this.webView = webView;
        this.context = context;
    }

    public int[] getDipRect() {
        return dipRect;
    }

    public Point getMaxSize() {
        return maxSize;
    }

    /**
     * スクリーンサイズ情報の更新
     */
    public void updateScreenSize() {

        // The window manager is looked up again on every call.
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // getSize fills screenSize in place with the display size in pixels.
        windowManager.getDefaultDisplay().getSize(screenSize);

        maxSize.x = GNUtil.pxToDp(screenSize.x, this.context);
        maxSize.y = GNUtil.pxToDp(screenSize.y, this.context);
    }

    /**
     * 座標情報の更新
     */
    public void updateRect() {
        // WebViewの座標情報の取得
        int[] viewPos = new int[2];
        // getLocationOnScreen gives the top-left corner in whole-screen coordinates, not relative
        // to the parent view.
        webView.getLocationOnScreen(viewPos);
        rawRect[0] = viewPos[0];
        rawRect[1] = viewPos[1];
        rawRect[2] = webView.getWidth();
        rawRect[3] = webView.getHeight();

        // dipRect is overwritten in place, so a caller still holding the array from getDipRect
        // sees the new values.
        dipRect[0] = GNUtil.pxToDp(rawRect[0], this.context);
        dipRect[1] = GNUtil.pxToDp(rawRect[1], this.context);
        dipRect[2] = GNUtil.pxToDp(rawRect[2], this.context);
        dipRect[3] = GNUtil.pxToDp(rawRect[3], this.context);
    }

}
