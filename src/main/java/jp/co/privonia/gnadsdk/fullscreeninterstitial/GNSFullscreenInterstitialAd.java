/*
 * Public entry point for one zone's full-screen interstitial: it builds a mediator and forwards
 * loading, showing, listener and lifecycle calls to it. Before creating the mediator, the
 * constructor sends pending crash reports, prepares the environment and configures logging.
 * loadRequest and show are synchronized on the instance and check preconditions. They report
 * errors to the listener's didFailToLoadWithError instead of throwing, and return false. onDestroy
 * drops the mediator, so canShow, setFullscreenInterstitialAdListener and setZoneId, which use it
 * directly, belong before it.
 */
package jp.co.privonia.gnadsdk.fullscreeninterstitial;

import android.app.Activity;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.common.GNUtil;
import jp.co.privonia.gnadsdk.internal.logreporter.GNSCrashReporter;
import jp.co.privonia.gnadsdk.internal.mediation.GNSEnv;
import jp.co.privonia.gnadsdk.internal.mediation.GNSPrefUtil;

/**
 * このクラスはZoneIdで指定された広告枠に対するフルスクリーンインタースティシャル広告を提供します。
 *
 */
public class GNSFullscreenInterstitialAd
{
    static public String TAG = "FullscreenInterstitial";

    /**
     * Set in the constructor and nulled only by onDestroy; the null checks elsewhere cover calls
     * made after destruction.
     */
    private GNSFullscreenInterstitialMediator mMediator;

    private GNAdLogger logger;

    /**
     * Kept here as well as in the mediator, so failures detected in this class can be reported
     * directly.
     */
    private GNSFullscreenInterstitialAdListener listener;

    private Activity activity;

    /** ゾーンID */
    private String zoneId;

    /**
     * このクラスのコンストラクタ
     */
    public GNSFullscreenInterstitialAd(String zoneID, Activity activity) {
        this.zoneId = zoneID;
        this.activity = activity;
        //クラッシュレポートを送信する
        GNSCrashReporter.sendReports(activity.getApplicationContext());

        //環境情報の設定
        GNSEnv.getInstance().setup(this.activity);

        //ロガーの取得
        logger = GNAdLogger.getInstance();
        //Manifestからのログ出力設定
        logger.setManifestMetaData(activity.getApplicationContext());
        //GNAdSDKのバージョンを出力
        logger.i(TAG, "GNAdSDK ver=6.2.1");
        logger.i(TAG, "zoneId=" + this.zoneId);

        //フルスクリーンインタースティシャルを行うためのMediatorの生成
        if(mMediator == null) {
            mMediator = new GNSFullscreenInterstitialMediator(this.activity, this.zoneId, GNSPrefUtil.getPreferenceKey(this.activity));
        }
    }

    /**
     * 広告読込を行う
     * （広告読込が成功すると、listenerのfullscreenInterstitialAdDidReceiveAd() が呼び出されます）
     *
     * @return 広告要求開始に入った場合、trueを返す。異常の場合、falseを返す。
     */
    public synchronized boolean loadRequest()
    {
        // True only when mediator.loadAd was reached without throwing; the load result itself
        // arrives later through the listener.
        boolean isSuccess = false;

        logger.i(TAG, "loadRequest zoneID=" + zoneId);

        try {
            if(mMediator != null)
            {
                // ネットワーク接続の確認
                if(!GNUtil.isNetworkConnected(activity))
                {
                    throw new GNSException("AdVendor", 1001);
                }

                mMediator.loadAd();
                isSuccess = true;
            } else {
                logger.w(TAG, "can not loadRequest because Mediator is null");
            }
        } catch(GNSException cause) {//GNSExceptionのみ公開
            if (listener != null) {
                listener.didFailToLoadWithError(cause);
            }
        } catch(Exception e) {
            logger.debug_w(TAG, e.getMessage());
            if (listener != null) {
                listener.didFailToLoadWithError(new GNSException("AdVendor", 9001, e.getMessage()));
            }
        }

        return isSuccess;
    }

    /**
     * 広告が表示できる状態にあるかどうかを返します。
     *
     * @return trueの場合広告が表示できる状態。
     */
    public boolean canShow() {
        // Ready when the mediator holds at least one loaded adaptee.
        return !mMediator.getLoadedAdaptees().isEmpty();
    }

    /**
     * フルスクリーンインタースティシャル広告を表示します。
     * （ただし、canShow()がfalseの場合はエラーを通知します）
     *
     * @return trueの場合、広告表示を開始します。
     */
    public synchronized boolean show()
    {
        boolean isSuccess = false;

        logger.i(TAG, "show Start");

        if(mMediator != null)
        {
            try {
                //処理中は次の広告表示を行えない
                if(mMediator.isProcessing == true)
                {
                    throw new GNSException("AdVendor", 10521);
                }

                // 広告ロードが出来ていることを確認
                if (!canShow()) {
                    throw new GNSException("AdVendor", 10511);
                }

                // ネットワーク接続の確認
                if(!GNUtil.isNetworkConnected(activity))
                {
                    throw new GNSException("AdVendor", 1001);
                }

                // 広告表示
                mMediator.showAd();
                isSuccess = true;
            } catch(GNSException cause) {//GNSExceptionのみ公開
                if (listener != null) {
                    listener.didFailToLoadWithError(cause);
                }
            } catch(Exception e) {
                //フラグの初期化
                mMediator.isProcessing = false;
                //予期せぬエラーが発生しているので、エラー通知を行う
                if (listener != null) {
                    listener.didFailToLoadWithError(new GNSException("AdVendor", 9001, e.getMessage()));
                }
            }
        }

        return isSuccess;
    }
    /**
     * 広告イベントを通知するリスナーを設定します。
     *
     * @param listener 設定するリスナー
     */
    public void setFullscreenInterstitialAdListener(GNSFullscreenInterstitialAdListener listener){
        this.listener = listener;
        // The mediator needs the listener too, because the receive, show and close events are
        // delivered from there.
        mMediator.setFullscreenListener(listener);
    }
    /**
     * ゾーンIDを設定します。
     */
    public void setZoneId(String zoneID) {
        this.zoneId = zoneID;
        // Updates both this class's copy, used in log output, and the mediator's copy.
        mMediator.setZoneId(zoneID);
    }

    /**
     * Mediatorを破棄します。
     */
    public void onDestroy(){
        logger.debug(TAG, "onDestroy()");

        try {
            if(mMediator != null)
            {
                // Detaching the listener first means that UI-thread callbacks posted earlier find
                // it null and do nothing.
                mMediator.setFullscreenListener(null);
                mMediator.destroy();
                // Once this is null, load and show return false without touching the mediator, and
                // the lifecycle methods only log an error.
                mMediator = null;
            }
        } catch(Exception e){
            logger.e(TAG, e.getMessage());
        }
    }

    /**
     * The four lifecycle methods just forward to the mediator, and log an error if it has been
     * destroyed.
     */
    public void onPause(){
        logger.debug(TAG, "onPause()");
        if(mMediator != null) {
            mMediator.onPause();
        } else {
            logger.e(TAG, "onPause() mMediator instance does not exist.");
        }
    }
    public void onResume(){
        logger.debug(TAG, "onResume()");
        if(mMediator != null) {
            mMediator.onResume();
        } else {
            logger.e(TAG, "onResume() mMediator instance does not exist.");
        }
    }

    public void onStart(){
        logger.debug(TAG, "onStart()");
        if(mMediator != null) {
            mMediator.onStart();
        } else {
            logger.e(TAG, "onStart() mMediator instance does not exist.");
        }
    }
    public void onStop(){
        logger.debug(TAG, "onStop()");
        if(mMediator != null) {
            mMediator.onStop();
        } else {
            logger.e(TAG, "onStop() mMediator instance does not exist.");
        }
    }

}
