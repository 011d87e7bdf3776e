/*
 * Mediator subclass for full-screen interstitials that adds an app-facing listener on top of the
 * base mediation flow. The constructor chooses the load URL, using the staging URL when staging is
 * enabled. It also installs a WorkerListener as the workerListener that adapters report to. Load
 * results from adapters pass to the inherited adapteeListener. Show and close events, and the
 * final load outcome from notifyResult, are posted to the activity's UI thread before reaching the
 * app listener.
 */
package jp.co.privonia.gnadsdk.fullscreeninterstitial;

import android.app.Activity;

import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.internal.mediation.GNSAdMediator;
import jp.co.privonia.gnadsdk.internal.mediation.GNSAdaptee;
import jp.co.privonia.gnadsdk.internal.mediation.GNSEnv;

/**
 * フルスクリーンインタースティシャル広告を処理するためのGNSAdMediatorのサブクラスの一つです。
 *
 */
public class GNSFullscreenInterstitialMediator extends GNSAdMediator
{

    /** フルスクリーンリスナー */
    private GNSFullscreenInterstitialAdListener fullscreenListener;

    /** Workerからフルスクリーンインタースティシャル広告のイベントを受け取るリスナー */
    private class WorkerListener implements GNSAdaptee.GNSAdapteeListener {

        /**
         * Load failures and successes go straight to the inherited adapteeListener on the calling
         * thread; only show and close events are moved to the UI thread.
         */
        @Override
        public void didFailToLoadAdwithError(GNSException exception) {
            log.debug("Mediator", "Fullscreen ad loading failed " + exception.getAdnetworkName());
            adapteeListener.didFailToLoadAdwithError(exception);
        }

        @Override
        public void adapterDidReceiveAd(GNSAdaptee adaptee, Object param) {
            log.debug("Mediator", "Fullscreen ad loading success " + adaptee.getAdnetworkName());
            // The extra param is dropped, because the base listener takes only the adaptee.
            adapteeListener.adapterDidReceiveAd(adaptee);
        }

        @Override
        public void adapterDidShownAd(final GNSAdaptee adaptee, Object param) {
            log.debug("Mediator", "Fullscreen ad is showing " + adaptee.getAdnetworkName());
            if (fullscreenListener != null) {
                // Events reach the app on the UI thread, tagged with the ad network's name.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Read again when it runs: onDestroy may have cleared it since.
                        if (fullscreenListener != null) {
                            fullscreenListener.fullscreenInterstitialAdWillPresentScreen(adaptee.getAdnetworkName());
                        }
                    }
                });
            }
        }

        @Override
        public void adapterDidCloseAd(final GNSAdaptee adaptee, Object param) {
            log.debug("Mediator", "Fullscreen ad is closed " + adaptee.getAdnetworkName());
            if (fullscreenListener != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fullscreenListener != null) {
                            fullscreenListener.fullscreenInterstitialAdDidClose(adaptee.getAdnetworkName());
                        }
                    }
                });
            }
        }
    }

    /**
     * コンストラクタ
     */
    public GNSFullscreenInterstitialMediator(Activity activity, String zoneId, String preferKey) {
        super(activity, zoneId, preferKey);

        //本番環境、もしくはステージング環境に切り替える
        String url = "https://mobile.adserver.example/yie/ld/sm";
        if(GNSEnv.getInstance().isStagingEnabled()) {
            url = GNSEnv.getInstance().getStagingUrl();
        }

        setLoadUrl(url);
        // Installs the handlers above in the inherited workerListener field.
        workerListener = new WorkerListener();
    }

    /**
     * リスナーを設定する
     */
    public void setFullscreenListener(GNSFullscreenInterstitialAdListener listener){
        fullscreenListener = listener;
    }

    /**
     * 広告受信完了のコールの追加実装。
     */
    @Override
    protected void notifyResult(MediatorNotifyStatus status, final GNSException exception) {
        // The base handling runs first, and then the app is notified on the UI thread.
        super.notifyResult(status, exception);

        // Only SUCCESS and FAIL reach the app listener; any other status gets just the base
        // handling.
        if(status == MediatorNotifyStatus.SUCCESS){
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    log.i("Mediator", "Fullscreen interstitial load success Successful application side notification");
                    if (fullscreenListener != null) {
                        fullscreenListener.fullscreenInterstitialAdDidReceiveAd();
                    }
                }
            });

        } else if(status == MediatorNotifyStatus.FAIL) {
            // exception is final so the runnable can carry it to didFailToLoadWithError.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    log.i("Mediator", "Fullscreen interstitial load success Successful application side notification");
                    if (fullscreenListener != null) {
                        fullscreenListener.didFailToLoadWithError(exception);
                    }
                }
            });
        }
    }


}
