/*
 * Serves interstitial requests from the Google mediation layer with the GN SDK's
 * GNSFullscreenInterstitialAd. requestInterstitialAd stores the listener, uses the server
 * parameter as zone id, creates the ad for the context cast to Activity, attaches adListener and
 * starts a load. adListener relays load, failure, open and close events to the stored listener,
 * mapping GN error codes to AdRequest codes. showInterstitial shows the ad only when it reports
 * that it can be shown. The lifecycle methods forward to the ad once one exists.
 */
package jp.co.privonia.gnadgooglefullscreeninterstitialmediationadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.fullscreeninterstitial.GNSFullscreenInterstitialAd;
import jp.co.privonia.gnadsdk.fullscreeninterstitial.GNSFullscreenInterstitialAdListener;

/**
 * クラス名 :GNAdGoogleFullscreenInterstitialMediationAdapter
 * 【概要】
 * フルスクリーンインタースティシャル用のメディエーションアダプタクラス。
 * Googleが提供するMediationのためのAPIを実装する。
 *
 */
public class GNAdGoogleFullscreenInterstitialMediationAdapter implements CustomEventInterstitial{

    private String tag = "GNAdGoogleFullscreenInterstitialMediationAdapter";
    private String zoneId;
    private GNSFullscreenInterstitialAd fullscreenAd;
    /**
     * Replaced on each request. adListener reads this field at callback time, so events go to the
     * listener from the latest request.
     */
    private CustomEventInterstitialListener listener;
    private GNAdLogger logger;


    public GNAdGoogleFullscreenInterstitialMediationAdapter() {
        // The logger is obtained in the constructor, so the lifecycle methods can log even before
        // any request.
        logger = GNAdLogger.getInstance();
    }


    @Override
    public void onDestroy() {
        logger.i(tag,"onDestroy");
        // fullscreenAd stays null until the first requestInterstitialAd call.
        if (fullscreenAd != null) {
            fullscreenAd.onDestroy();
        }
    }

    @Override
    public void onPause() {
        logger.i(tag,"onPause");
        if (fullscreenAd != null) {
            fullscreenAd.onPause();
        }
    }

    @Override
    public void onResume() {
        logger.i(tag,"onResume");
        if (fullscreenAd != null) {
            fullscreenAd.onResume();
        }
    }

    @Override
    public void requestInterstitialAd(
            Context context, CustomEventInterstitialListener listener, String param, MediationAdRequest request,
            Bundle bundle) {
        logger.setManifestMetaData(context);
        logger.i(tag,"requestInterstitialAd");
        logger.i(tag, "GNAdGoogleFullscreenInterstitialMediationAdapter" + " version = " + "6.2.1.0" );
        // The parameter is used as the zone id exactly as given, with no checks.
        this.zoneId = param;
        this.listener = listener;
        logger.i(tag,"zoneId: " + zoneId);
        // The context must be an Activity, or the cast throws ClassCastException.
        fullscreenAd = new GNSFullscreenInterstitialAd(zoneId, (Activity)context);
        fullscreenAd.setFullscreenInterstitialAdListener(adListener);
        fullscreenAd.onStart();
        fullscreenAd.loadRequest();
    }

    @Override
    public void showInterstitial() {
        // When the ad is not ready, the call only logs and the mediation listener is not notified.
        if (fullscreenAd != null && fullscreenAd.canShow()) {
            logger.i(tag,"GNSFullscreenAd show");
            fullscreenAd.show();
        } else {
            logger.i(tag,"Did not show fullscreen interstitial ad.");
        }
    }

    /**
     * This one listener instance is shared by every ad the adapter creates, and it reads logger,
     * tag and listener from the fields each time it runs.
     */
    private GNSFullscreenInterstitialAdListener adListener = new GNSFullscreenInterstitialAdListener() {
        @Override
        public void didFailToLoadWithError(GNSException e) {
            logger.w(tag, "didFailToLoadWithError: AdNetworkName" + e.getAdnetworkName() + " ErrorCode = " + e.getCode() + " ErrorMessage = " + e.getMessage());
            // These defaults cover any GN code not listed below. 1001 maps to NETWORK_ERROR, 80011
            // to NO_FILL, and 1101 or 1201 to INVALID_REQUEST.
            int googleErrorCode = AdRequest.ERROR_CODE_INTERNAL_ERROR;
            String googleErrorMessage = "Something happened internally for instance, an invalid response was received from the ad server";
            // GNSのエラーコードをGoogleのエラーコードに変換
            switch (e.getCode()) {
                case 1001: {
                    googleErrorCode = AdRequest.ERROR_CODE_NETWORK_ERROR;
                    googleErrorMessage = "The ad request was unsuccessful due to network connectivit";
                }
                break;
                case 80011: {
                    googleErrorCode = AdRequest.ERROR_CODE_NO_FILL;
                    googleErrorMessage = "The ad request was successful, but no ad was returned due to lack of ad inventory";
                }
                break;
                // 1101 falls through to share the 1201 mapping.
                case 1101:
                case 1201:{
                    googleErrorCode =  AdRequest.ERROR_CODE_INVALID_REQUEST;
                    googleErrorMessage =  "The ad request was invalid for instance, the ad unit ID was incorrect";
                }
                break;
            }
            logger.w(tag, "didFailToLoadWithError: Google ErrorCode:" + googleErrorCode + " ErrorMessage:" + googleErrorMessage);
            // Only the code reaches Google; the message is written to the log alone.
            listener.onAdFailedToLoad(googleErrorCode);
        }

        @Override
        public void fullscreenInterstitialAdDidReceiveAd() {
            logger.i(tag,"fullscreenInterstitialAdDidReceiveAd load success");
            listener.onAdLoaded();
        }

        @Override
        public void fullscreenInterstitialAdWillPresentScreen(String adnetworkName) {
            logger.i(tag,"fullscreenInterstitialAdWillPresentScreen: " + adnetworkName);
            // The ad network name is logged only and is not passed to Google.
            listener.onAdOpened();
        }

        @Override
        public void fullscreenInterstitialAdDidClose(String adnetworkName) {
            logger.i(tag,"fullscreenInterstitialAdDidClose: " + adnetworkName);
            listener.onAdClosed();
        }
    };
}
