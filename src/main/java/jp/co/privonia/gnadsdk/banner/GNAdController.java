/*
 * Shows one banner's HTML in a WebView and turns clicks on it into browser launches. The touch
 * listener decides from GNTouchType and the touch slop whether a touch was a click. The
 * WebViewClient then takes only the next page change after such a click and hands its URL to
 * openBrowser, which picks a full-screen dialog or an external app. The clicked flag is the state
 * these two callbacks share, and setBanner resets it for each new banner.
 */
package jp.co.privonia.gnadsdk.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.privonia.gnadsdk.common.GNAdLogger;

/**
 * GNAdView の中身。WebView にバナーのHTMLを表示し、広告のクリックをブラウザで開く。
 */
class GNAdController {

    /** 内部ブラウザで開く browser_type の値 */
    static final int BROWSER_INTERNAL = 1;

    final WebView webView;

    private final GNAdView adView;

    private final GNTouchType touchType;

    private GNBanner banner;

    /** 広告がタッチされ、次の遷移をクリックとして扱うか */
    private boolean clicked = false;

    private float downX;

    private float downY;

    /**
     * A page change counts as a click only right after a touch on the ad: a tap, or with
     * TAP_AND_FLICK any touch that ends. Other page changes (the ad's own scripts) stay in the view.
     */
    GNAdController(GNAdView adView, GNTouchType touchType) {
        this.adView = adView;
        this.touchType = touchType;
        this.webView = new WebView(adView.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!clicked) {
                    return false;
                }
                // Cleared before opening, so each touch lets at most one page change leave the
                // view.
                clicked = false;
                openBrowser(url);
                return true;
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = e.getX();
                    downY = e.getY();
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    // Example with a slop of 16 px: down at (100, 20) and up at (110, 25) moves 10
                    // and 5, both under 16, so it is a tap. Up at (140, 20) moves 40, so it counts
                    // only with TAP_AND_FLICK.
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    clicked = touchType == GNTouchType.TAP_AND_FLICK
                            || (Math.abs(e.getX() - downX) < slop && Math.abs(e.getY() - downY) < slop);
                }
                // Returning false lets the WebView still handle the touch, so links and scrolling
                // keep working.
                return false;
            }
        });
    }

    /** バナーを表示する. */
    void setBanner(GNBanner banner) {
        this.banner = banner;
        // Drops a click left over from the previous banner, so the new banner's first page change
        // stays in the view.
        this.clicked = false;
        webView.loadDataWithBaseURL(null, banner.html, "text/html", "UTF-8", null);
    }

    void clear() {
        this.banner = null;
        // Stops a pending load before blanking the page. With banner null, a later click always
        // goes to the external browser.
        webView.stopLoading();
        webView.loadUrl("about:blank");
    }

    /**
     * A banner of browser type BROWSER_INTERNAL opens in a full-screen dialog when the context is
     * an Activity and the listener agrees; any other click goes to the external browser.
     */
    private void openBrowser(String url) {
        final GNAdEventListener listener = adView.listener;
        Context context = adView.getContext();
        if (banner != null && banner.browserType == BROWSER_INTERNAL && context instanceof Activity
                && listener != null && listener.onShouldStartInternalBrowserWithClick(url)) {
            // A separate WebView for the dialog, destroyed when the dialog is dismissed.
            final WebView page = new WebView(context);
            page.getSettings().setJavaScriptEnabled(true);
            page.setWebViewClient(new WebViewClient());
            page.loadUrl(url);
            Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(page);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    page.destroy();
                    listener.onTerminateInternalBrowser(adView);
                }
            });
            dialog.show();
            listener.onStartInternalBrowser(adView);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a context that is not an Activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // An example is a URL that no app handles; the click is then only logged and no
            // listener method is called.
            GNAdLogger.getInstance().w("GNAdController", "can not open " + url + " : " + e);
            return;
        }
        if (listener != null) {
            listener.onStartExternalBrowser(adView);
        }
    }
}
