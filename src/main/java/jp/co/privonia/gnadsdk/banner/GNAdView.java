/*
 * Runs a banner's load cycle on the main thread. startAdLoop posts loadTask to a main-looper
 * handler, and loadTask asks GNAdLoader for banners. loadListener then shows the first banner
 * through GNAdController, tells the app listener and schedules the next run. The looping flag is
 * the shared state: every callback and scheduleNextLoad check it, so results that arrive after
 * stopAdLoop are dropped.
 */
package jp.co.privonia.gnadsdk.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNUtil;
import jp.co.privonia.gnadsdk.internal.mediation.GNSEnv;

/**
 * バナー広告のビュー。広告枠(ゾーンID)の広告を {@link GNAdLoader} で読み込み、WebView に表示する。
 * <p>
 * setAppId → setListener → startAdLoop の順に呼ぶ。広告は、その広告の cycle 秒ごとに読み込み直す。
 * </p>
 */
public class GNAdView extends FrameLayout {

    private static final String TAG = "GNAdView";

    /** 広告を受信できなかった時、次に読み込むまでの秒数 */
    private static final int RETRY_SECONDS = 60;

    private final GNAdLogger logger;

    private final GNAdLoader loader;

    /**
     * Tied to the main looper, so loadTask always runs on the UI thread, whatever thread creates
     * the view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** 広告イベントのリスナー */
    GNAdEventListener listener;

    /** 広告を読み込み続けているか */
    private boolean looping = false;

    /** 表示中の広告とクリックを扱う */
    GNAdController adController;

    /** この広告を読み込んだ GNAdViewRequest(まとめて読み込んだビューだけ) */
    GNAdViewRequest adViewRequest;

    /**
     * With GNSEnv's staging enabled, the loader requests the staging URL instead of the ad server.
     */
    public GNAdView(Context context, GNAdSize size, GNTouchType touchType) {
        super(context);
        this.logger = GNAdLogger.getInstance();
        // The logger is shared by the whole SDK, so the manifest priority applies to every class
        // that logs.
        this.logger.setManifestMetaData(context);

        this.adController = new GNAdController(this, touchType);
        // Converts the size from dp to pixels and centers the WebView inside this frame.
        addView(adController.webView, new LayoutParams(GNUtil.dpToPx(size.getWidth(), context),
                GNUtil.dpToPx(size.getHeight(), context), Gravity.CENTER));

        this.loader = new GNAdLoader(logger, context);
        // GNSEnv is set up only from an Activity; with any other context, its existing state
        // decides the staging check below.
        if (context instanceof Activity) {
            GNSEnv.getInstance().setup((Activity) context);
        }
        if (GNSEnv.getInstance().isStagingEnabled()) {
            loader.setTestMode(true);
            loader.setCustomBaseUrl(GNSEnv.getInstance().getStagingUrl());
        }
        loader.setUserAgentOverride(GNUtil.getUserAgent(context));
        loader.setLanguage(Locale.getDefault().getLanguage());
        loader.setDeviceModel(Build.MODEL);
    }

    /**
     * 広告枠のゾーンIDを設定する。
     *
     * @throws IllegalArgumentException ゾーンIDが空の場合
     */
    public void setAppId(String zoneId) {
        loader.setAppId(zoneId);
    }

    public void setListener(GNAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Loads a banner now, then again after each banner's cycle in seconds (never when it is 0),
     * or after RETRY_SECONDS when none came. A view built by GNAdViewRequest already shows its
     * banner and does not load.
     */
    public void startAdLoop() {
        // Keeps loadTask from being posted twice, which would run two load cycles side by side.
        if (looping || adViewRequest != null) {
            return;
        }
        looping = true;
        handler.post(loadTask);
    }

    /** 広告の読み込みを止める。読み込み中の結果は捨てる. */
    public void stopAdLoop() {
        looping = false;
        // Removes only a pending run. A load that has already started still returns, and the
        // looping check drops its result.
        handler.removeCallbacks(loadTask);
    }

    /** 表示中の広告を消す. */
    public void clearAdView() {
        adController.clear();
    }

    public void setLogPriority(int priority) {
        // Changes the shared logger, so it affects logging for the whole SDK, not just this view.
        logger.setPriority(priority);
    }

    private final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // The request URL is built again before every load.
            loader.buildRequestUrl(false);
            loader.startLoad(loadListener);
        }
    };

    private final GNAdLoadEventListener loadListener = new GNAdLoadEventListener() {
        @Override
        public void loadFinished(ArrayList<GNBanner> banners) {
            if (!looping) {
                return;
            }
            // An empty list is handled like a failure, so the next load comes after RETRY_SECONDS.
            if (banners.isEmpty()) {
                loadFailed();
                return;
            }
            // Only the first banner is shown; any others are ignored.
            GNBanner banner = banners.get(0);
            adController.setBanner(banner);
            if (listener != null) {
                listener.onReceiveAd(GNAdView.this);
            }
            scheduleNextLoad(banner.cycle);
        }

        @Override
        public void loadFailed() {
            if (!looping) {
                return;
            }
            logger.w(TAG, "no banner for zone " + loader.getAppId());
            if (listener != null) {
                listener.onFaildToReceiveAd(GNAdView.this);
            }
            scheduleNextLoad(RETRY_SECONDS);
        }
    };

    /** The listener may have stopped the loop, so it is checked again here. */
    private void scheduleNextLoad(int seconds) {
        if (looping && seconds > 0) {
            // The product is computed in long; a cycle of 30 gives 30000 ms. After a cycle of 0,
            // looping stays true, so startAdLoop does nothing until stopAdLoop is called.
            handler.postDelayed(loadTask, seconds * 1000L);
        }
    }
}
