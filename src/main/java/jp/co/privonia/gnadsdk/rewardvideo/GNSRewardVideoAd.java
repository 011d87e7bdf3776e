/*
 * Public entry point for a rewarded ad in one zone. The constructor sends any stored crash
 * reports, re-reads the endpoint overrides, logs, and creates the GNSVideoMediator that does the
 * real loading and showing. loadRequest and show check local preconditions and turn any failure
 * into a single didFailToLoadWithError call before returning false. Success is reported later by
 * the mediator through the listener it received. Lifecycle calls are forwarded to the mediator
 * until onDestroy drops it, after which they only log.
 */
package jp.co.privonia.gnadsdk.rewardvideo;

import android.app.Activity;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.common.GNUtil;
import jp.co.privonia.gnadsdk.internal.logreporter.GNSCrashReporter;
import jp.co.privonia.gnadsdk.internal.mediation.GNSEnv;
import jp.co.privonia.gnadsdk.internal.mediation.GNSPrefUtil;

/**
 * このクラスはZoneIdで指定された広告枠に対するリワード広告を提供します。
 * 使い方は GNSFullscreenInterstitialAd と同じです。
 */
public class GNSRewardVideoAd
{
    static public String TAG = "RewardVideo";

    private GNSVideoMediator mMediator;

    private GNAdLogger logger;

    private GNSRewardVideoAdListener listener;

    private Activity activity;

    /** ゾーンID */
    private String zoneId;

    public GNSRewardVideoAd(String zoneID, Activity activity) {
        this.zoneId = zoneID;
        // The activity is kept both for network checks and for the mediator, which is built from
        // it.
        this.activity = activity;
        //クラッシュレポートを送信する
        GNSCrashReporter.sendReports(activity.getApplicationContext());

        //環境情報の設定
        GNSEnv.getInstance().setup(this.activity);

        logger = GNAdLogger.getInstance();
        logger.setManifestMetaData(activity.getApplicationContext());
        logger.i(TAG, "GNAdSDK ver=6.2.1");
        logger.i(TAG, "zoneId=" + this.zoneId);

        // The mediator gets the same preference file name that GNSEnv read from.
        mMediator = new GNSVideoMediator(this.activity, this.zoneId, GNSPrefUtil.getPreferenceKey(this.activity));
    }

    /**
     * 広告読込を行う
     * （広告読込が成功すると、listenerのrewardVideoAdDidReceiveAd() が呼び出されます）
     *
     * @return 広告要求開始に入った場合、trueを返す。異常の場合、falseを返す。
     */
    public synchronized boolean loadRequest()
    {
        // This stays false unless mediator.loadAd returns without throwing. A true result means
        // only that loading started, not that an ad arrived.
        boolean isSuccess = false;

        logger.i(TAG, "loadRequest zoneID=" + zoneId);

        try {
            // The mediator is null only after onDestroy. In that case the method logs a warning,
            // tells the listener nothing, and returns false.
            if(mMediator != null)
            {
                // ネットワーク接続の確認
                if(!GNUtil.isNetworkConnected(activity))
                {
                    // The offline check runs before loadAd, so no request is attempted without a
                    // connection. The listener receives code 1001 under the name "AdVendor".
                    throw new GNSException("AdVendor", 1001);
                }

                mMediator.loadAd();
                isSuccess = true;
            } else {
                logger.w(TAG, "can not loadRequest because Mediator is null");
            }
        } catch(GNSException cause) {
            // A GNSException keeps its own network name and code, so errors thrown inside
            // mediator.loadAd reach the listener unchanged.
            notifyError(cause.getAdnetworkName(), cause.getCode(), cause.getMessage());
        } catch(Exception e) {
            logger.debug_w(TAG, e.getMessage());
            // Any other exception is reported as code 9001 with its message.
            notifyError("AdVendor", 9001, e.getMessage());
        }

        return isSuccess;
    }

    /**
     * 広告が表示できる状態にあるかどうかを返します。
     */
    public boolean canShow() {
        // Must not be called after onDestroy, which sets mMediator to null.
        return !mMediator.getLoadedAdaptees().isEmpty();
    }

    /**
     * リワード広告を表示します。
     * （ただし、canShow()がfalseの場合はエラーを通知します）
     *
     * @return trueの場合、広告表示を開始します。
     */
    public synchronized boolean show()
    {
        boolean isSuccess = false;

        logger.i(TAG, "show Start");

        // With no mediator the method returns false without notifying the listener.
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

                // isSuccess becomes true only if showAd returns normally. Playback events then
                // come from the mediator.
                mMediator.showAd();
                isSuccess = true;
            } catch(GNSException cause) {
                notifyError(cause.getAdnetworkName(), cause.getCode(), cause.getMessage());
            } catch(Exception e) {
                //フラグの初期化
                mMediator.isProcessing = false;
                notifyError("AdVendor", 9001, e.getMessage());
            }
        }

        return isSuccess;
    }

    /**
     * Errors are silently dropped while no listener is set. Each one is wrapped as a
     * GNSVideoRewardException carrying the given name, code and message.
     */
    private void notifyError(String adnetworkName, int code, String message) {
        if (listener != null) {
            listener.didFailToLoadWithError(new GNSVideoRewardException(adnetworkName, code, message));
        }
    }

    /**
     * 広告イベントを通知するリスナーを設定します。広告を読み込む前に設定してください。
     */
    public void setRewardVideoAdListener(GNSRewardVideoAdListener rewardVideoAdListener) {
        // The listener is stored twice. The local copy serves the errors raised in loadRequest and
        // show, and the mediator's copy serves the events the mediator raises itself.
        this.listener = rewardVideoAdListener;
        mMediator.setRewardVideoListener(rewardVideoAdListener);
    }

    /**
     * Mediatorを破棄します。GNSVideoMediator は読み込み結果の通知でリスナーを確認しないので、
     * リスナーはそのまま残します。
     */
    public void onDestroy(){
        logger.debug(TAG, "onDestroy()");

        try {
            if(mMediator != null)
            {
                // The reference is cleared only after destroy returns. If destroy throws, the
                // error is logged and the mediator stays referenced.
                mMediator.destroy();
                mMediator = null;
            }
        } catch(Exception e){
            logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Like onResume and onStart, this forwards to the mediator. Once it is gone, it logs an error
     * instead of failing.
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
}
