/*
 * Adapts GNSRewardVideoAd to Google's rewarded-video mediation interface. initialize creates the
 * SDK object once, attaches rewardVideoAdListener, reports initialization success and requests the
 * first load. Later loadAd calls reach the same object through requestAd. The inner listener turns
 * SDK events (load results, playback start, reward and close) into
 * MediationRewardedVideoAdListener calls. Whether a load is skipped and whether a show happens
 * both depend on canShow, and onDestroy clears the initialized flag so the next initialize builds
 * a new SDK object.
 */
package jp.co.privonia.gnadgooglerewardmediationadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.rewardvideo.GNSRewardVideoAd;
import jp.co.privonia.gnadsdk.rewardvideo.GNSRewardVideoAdListener;
import jp.co.privonia.gnadsdk.rewardvideo.GNSVideoRewardData;
import jp.co.privonia.gnadsdk.rewardvideo.GNSVideoRewardException;

/**
 * Google Adsのメディエーションアダプタークラス。
 *
 */
public class GNAdGoogleRewardMediationAdapter implements MediationRewardedVideoAdAdapter {

    /** adapterのバージョンを用意。 */
    private static final String VERSION = "6.2.1.0";
    /** Privonia SDKのリワードのインスタンス. */
    private GNSRewardVideoAd rewardVideoAd;
    /** アダプター経由のイベントを受け取るリスナー. */
    private MediationRewardedVideoAdListener mediationListener;
    /** リワード広告のAdNetworkのID. */
    private String zoneId;
    /** ログ出力用タグ. */
    private String logTag = "GNAdGoogleRewardMediationAdapter";
    /** 初期化フラグ. */
    private Boolean initialized = false;
    /** アダプターからリクエストのための情報を受け取るインスタンス. */
    private MediationAdRequest adRequest;
    /** ログ出力クラスのインスタンス. */
    private GNAdLogger logger = GNAdLogger.getInstance();

    /** Privonia SDKのイベントを受け取るリスナー. */
    private GNSRewardVideoAdListener rewardVideoAdListener = new GNSRewardVideoAdListener() {

        /**
         * リワード広告のロード失敗時の処理。
         *
         * @param gnsVideoRewardException 例外クラス
         */
        @Override
        public void didFailToLoadWithError(final GNSVideoRewardException gnsVideoRewardException) {
            // The SDK error code read here drives the switch below; only the Google error code
            // reaches the mediation listener, while errorMessage is written to the log and nowhere
            // else.
            logger.w(logTag, "didFailToLoadWithError: AdNetwardName" + gnsVideoRewardException.getAdnetworkName()
                    + " ErrorCode = " + gnsVideoRewardException.getCode()
                    + " ErrorMessage = " + gnsVideoRewardException.getMessage());

            String errorMessage = "";
            // Starts as INTERNAL_ERROR, but every switch branch assigns it again; the default
            // branch also yields INTERNAL_ERROR, so any code not listed ends up there.
            int googleErrorCode = AdRequest.ERROR_CODE_INTERNAL_ERROR;
            // Case order does not matter because every branch ends in break: 1201 falls through
            // with 1101 into INVALID_REQUEST, 1001 becomes NETWORK_ERROR and 80011 becomes
            // NO_FILL.
            switch (gnsVideoRewardException.getCode()) {
                case 80011:
                    googleErrorCode = AdRequest.ERROR_CODE_NO_FILL;
                    errorMessage = "The ad request was successful, but no ad was returned due to lack of ad inventory";

                    break;
                default:
                    googleErrorCode = AdRequest.ERROR_CODE_INTERNAL_ERROR;
                    errorMessage = "Something happened internally for instance, an invalid response was received from the ad server";

                    break;
                case 1101:
                case 1201:
                    googleErrorCode = AdRequest.ERROR_CODE_INVALID_REQUEST;
                    errorMessage = "The ad request was invalid for instance, the ad unit ID was incorrect";

                    break;
                case 1001:
                    googleErrorCode = AdRequest.ERROR_CODE_NETWORK_ERROR;
                    errorMessage = "The ad request was unsuccessful due to network connectivit";

                    break;
            }

            logger.w(logTag, "didFailToLoadWithError: Google ErrorCode:" + googleErrorCode + " ErrorMessage:" + errorMessage);
            // Only the numeric Google code is forwarded; the exception and its message stay inside
            // the adapter.
            mediationListener.onAdFailedToLoad(GNAdGoogleRewardMediationAdapter.this, googleErrorCode);

        }

        /**
         * リワード広告を視聴完了した場合の処理。
         *
         * @param gnsVideoRewardData データップデータクラス
         */
        @Override
        public void didRewardUserWithReward(final GNSVideoRewardData gnsVideoRewardData) {
            logger.i(logTag, "didRewardUserWithReward: " + gnsVideoRewardData.adName);
            // The RewardItem reads type and amount from gnsVideoRewardData each time a getter is
            // called, and it logs on every call.
            RewardItem rewardItem = new RewardItem() {
                /**
                 * 報酬名の取得。
                 *
                 * @return 報酬名を返す
                 */
                @Override
                public String getType() {
                    logger.i(logTag, "didRewardUserWithReward: getType " + gnsVideoRewardData.type);
                    return gnsVideoRewardData.type;

                }

                /**
                 * 報酬金額の取得。
                 *
                 * @return 報酬の金額を返す
                 */
                @Override
                public int getAmount() {
                    logger.i(logTag, "didRewardUserWithReward: getAmount " + gnsVideoRewardData.amount);
                    // RewardItem exposes the amount as an int, so the value is narrowed with a
                    // cast here.
                    return (int) gnsVideoRewardData.amount;
                }
            };

            // メディエーション側へ成功レスポンスを送信。
            mediationListener.onRewarded(GNAdGoogleRewardMediationAdapter.this, rewardItem);
        }

        /**
         * リワード広告が閉じた際の処理。
         *
         * @param gnsVideoRewardData データップデータクラス
         */

        @Override
        public void rewardVideoAdDidClose(final GNSVideoRewardData gnsVideoRewardData) {
            logger.i(logTag, "rewardVideoAdDidClose" + gnsVideoRewardData.adName);
            // The close maps directly to onAdClosed; no adapter state changes, so the same SDK
            // object serves the next load.
            mediationListener.onAdClosed(GNAdGoogleRewardMediationAdapter.this);
        }

        /**
         * リワード広告を受信した際の処理。表示可能ならロード成功、不可ならロード失敗を通知する。
         *
         */
        @Override
        public void rewardVideoAdDidReceiveAd() {
            // A receive event alone does not count as a successful load: canShow must also be
            // true, otherwise the mediation layer gets INTERNAL_ERROR.
            if (rewardVideoAd.canShow()) {
                logger.i(logTag, "rewardVideoAdDidReceiveAd Load Success");
                mediationListener.onAdLoaded(GNAdGoogleRewardMediationAdapter.this);
            } else {
                logger.w(logTag, "rewardVideoAdDidReceiveAd Load Failed canShow=" + rewardVideoAd.canShow());
                mediationListener.onAdFailedToLoad(GNAdGoogleRewardMediationAdapter.this, AdRequest.ERROR_CODE_INTERNAL_ERROR);
            }
        }

        /**
         * リワード広告視聴を開始した場合の処理。
         *
         * @param gnsVideoRewardData データップデータクラス
         */
        @Override
        public void rewardVideoAdDidStartPlaying(final GNSVideoRewardData gnsVideoRewardData) {
            logger.i(logTag, "rewardVideoAdDidStartPlaying: " + gnsVideoRewardData.adName);
            // Playback start maps to onVideoStarted; the reward is reported separately through
            // didRewardUserWithReward.
            mediationListener.onVideoStarted(GNAdGoogleRewardMediationAdapter.this);
        }
    };

    /**
     * アダプター経由で広告をロードする。
     *
     */
    private synchronized void requestAd() {
        // Before initialize has run, rewardVideoAd is still null, so this guard turns loadAd into
        // a no-op instead of a call on an absent object.
        if (initialized) {
            // When an ad is already showable, the loaded state is reported at once instead of
            // issuing another loadRequest.
            if (rewardVideoAd.canShow()) {
                logger.i(logTag, "It did not loadRequest. Because canShow = ture");

                // The early return needs a listener; if canShow is true and mediationListener is
                // null, execution falls through to loadRequest below.
                if (mediationListener != null) {
                    mediationListener.onAdLoaded(GNAdGoogleRewardMediationAdapter.this);
                    return;
                }
            }
            logger.i(logTag, "GNSRewardVideoAd loadRequest");
            // The result arrives later through rewardVideoAdListener, as rewardVideoAdDidReceiveAd
            // or didFailToLoadWithError.
            rewardVideoAd.loadRequest();
        }
    }

    /***
     * リワード広告を表示する。
     */
    private synchronized void showRewardVideo() {
        // show is called only when canShow is true; otherwise the request is logged and dropped,
        // and the mediation listener receives no callback.
        if (rewardVideoAd.canShow()) {
            logger.i(logTag, "GNSRewardVideoAd show");
            rewardVideoAd.show();
        } else {
            logger.i(logTag, "It did not showVideo. Because  canShow = false");
        }
    }

    /**
     *
     * 初期化して広告をロードする。
     *
     * @param context ActivityのContext
     * @param mediationAdRequest パブリッシャーから送られる広告をリクエストするための情報
     * @param gaidParam 未使用
     * @param gnsMediationRewardedVideoAdListener アダプタークラス経由のリワードイベントを受け取るリスナー
     * @param serverParameters サーバーパラメータ
     * @param networkParameters ネットワークパラメータ
     */
    @Override
    public void initialize(Context context,
            MediationAdRequest mediationAdRequest, String gaidParam,
            MediationRewardedVideoAdListener gnsMediationRewardedVideoAdListener,
            Bundle serverParameters, Bundle networkParameters) {

        // AndroidのManifsetへログレベル設定を読み込む
        logger.setManifestMetaData(context);
        logger.i(logTag, "initialize start");
        logger.i(logTag, "GNAdGoogleRewardMediationAdapter version = " + VERSION);

        // On repeated calls the adRequest and listener stored by the first call are kept, and the
        // new mediationAdRequest and listener arguments are not used.
        if (isInitialized()) {
            if (!rewardVideoAd.canShow()) {
                // Reloads only when no ad is ready; with a ready ad this call returns without any
                // listener callback.
                loadAd(adRequest, serverParameters, networkParameters);
            }
        } else {
            // The context must be an Activity, because it is cast to Activity when the SDK object
            // is created; any other Context type throws ClassCastException.
            adRequest = mediationAdRequest;
            mediationListener = gnsMediationRewardedVideoAdListener;
            // The zone ID is read from the server bundle under the key parameter; if the key is
            // absent, getString returns null and that null goes to GNSRewardVideoAd.
            zoneId = serverParameters.getString("parameter");
            logger.i(logTag, "zoneId: " + zoneId);

            // AdNeworkのID「parameter」必須。
            rewardVideoAd = new GNSRewardVideoAd(zoneId, (Activity) context);
            // The listener is registered before any load is requested, so each load result from
            // this object reaches rewardVideoAdListener.
            rewardVideoAd.setRewardVideoAdListener(rewardVideoAdListener);
            rewardVideoAd.onStart();

            // Success is reported and the flag is set before loadAd, because requestAd does
            // nothing while initialized is false.
            mediationListener.onInitializationSucceeded(GNAdGoogleRewardMediationAdapter.this);
            initialized = true;
            loadAd(adRequest, serverParameters, networkParameters);
        }
    }

    /**
     * 初期化状態かどうかの取得.
     *
     * @return 初期化フラグ
     */
    @Override
    public boolean isInitialized() {
        logger.i(logTag, "isInitialize=" + initialized);
        return initialized;
    }

    /**
     * リワード広告をロード.
     *
     * @param mediationAdRequest 広告リクエストクラス
     * @param gnsServerParameters サーバーパラメータ
     * @param gnsNetworkParameters ネットワークパラメータ
     */
    @Override
    public void loadAd(MediationAdRequest mediationAdRequest,
            Bundle gnsServerParameters,
            Bundle gnsNetworkParameters) {
        requestAd();

    }

    /**
     * onDestroy時のメソッド。
     *
     */
    @Override
    public void onDestroy() {
        logger.i(logTag, "onDestroy");
        // Clearing the flag makes loadAd a no-op and makes the next initialize build a fresh
        // GNSRewardVideoAd; onPause, onResume and showVideo still use the old object.
        initialized = false;
        rewardVideoAd.onDestroy();
    }

    /**
     * onPause時のメソッド。
     *
     */
    @Override
    public void onPause() {
        logger.i(logTag, "onPause");
        // Lifecycle events are forwarded unchanged; they need initialize to have run, because
        // rewardVideoAd is null before it.
        rewardVideoAd.onPause();
    }

    /**
     * onResume時のメソッド。
     *
     */
    @Override
    public void onResume() {
        logger.i(logTag, "onResume");
        rewardVideoAd.onResume();
    }

    /**
     * リワード広告表示メソッド。
     *
     */
    @Override
    public void showVideo() {
        // Delegates to the synchronized showRewardVideo, so a show cannot interleave with
        // requestAd on the same adapter instance.
        showRewardVideo();
    }

}
