/*
 * Serves banner requests from the Google mobile ads mediation layer with the GN ad SDK.
 * requestBannerAd checks the server parameter and takes its first comma-separated field as a
 * numeric app id. It then picks the closest standard AdSize to the requested one, builds a
 * GNAdGoogleBannerMediationView and starts that view's ad loop. The listener set on the view turns
 * GN SDK events into CustomEventBannerListener calls and stops the loop once an ad arrives. Every
 * rejected request reports ERROR_CODE_INVALID_REQUEST, and onDestroy stops and clears the view
 * from the last request.
 */
package jp.co.privonia.gnadgooglebannermediationadapter;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import jp.co.privonia.gnadsdk.banner.GNAdEventListener;
import jp.co.privonia.gnadsdk.banner.GNAdSize;
import jp.co.privonia.gnadsdk.banner.GNAdView;
import jp.co.privonia.gnadsdk.banner.GNTouchType;
import jp.co.privonia.gnadsdk.common.GNAdLogger;

/**
 * クラス名 :GNAdGoogleBannerMediationAdapter
 * 【概要】
 * Banner用のメディエーションアダプタクラス。
 * Googleが提供するMediationのためのAPIを実装する。
 * 
 */
public class GNAdGoogleBannerMediationAdapter implements CustomEventBanner{

	/** 広告ビュー */
	private GNAdGoogleBannerMediationView bannerView;
	/** ロガー */
	private GNAdLogger logger;

	// コンストラクタ
    public GNAdGoogleBannerMediationAdapter() {
    }
    
    @Override
    public void requestBannerAd(Context context, final CustomEventBannerListener listener,String param, AdSize adSize, MediationAdRequest request, Bundle bundle) {
      
    	// The logger is kept in a field because the listener callbacks created below also log
    	// through it.
    	logger = GNAdLogger.getInstance();
    	logger.setManifestMetaData(context);
    	
		if(null == param || 0 == param.length()){
			logger.e("GNAdGoogleBannerMediationAdapter-6.2.1.0","requestBannerAd :  Mediation Parameter AppId is empty.");
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}

		String aid = "" ;
		// For "123,xyz" aid becomes "123". For "," split returns an empty array, so aid stays
		// empty and the parse below rejects it.
		String[] arg = param.split(",");
		if(arg.length > 0) {
			aid = arg[0];
		}

		try {
			// The parse only validates the id, which is kept as a string. It must fit in an int,
			// and a leading minus sign is accepted.
			Integer.parseInt(aid);
		}  catch (NumberFormatException e) {
			logger.e("GNAdGoogleBannerMediationAdapter-6.2.1.0","requestBannerAd :  Mediation Parameter AppId is not number:" + aid);
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}

		if(null != adSize ){
			logger.i("GNAdGoogleBannerMediationAdapter-6.2.1.0","requestBannerAd :  AdSize=" + adSize.toString() + " AppId=" + aid + " start.");
		}
    	
    	// AdSize uses negative values for full-width and auto-height sizes such as SMART_BANNER,
    	// so those sizes are rejected here.
    	if(0 > adSize.getWidth() || 0 > adSize.getHeight()){
    		logger.e("GNAdGoogleBannerMediationAdapter-6.2.1.0","requestBannerAd :  Invalid GNAdSize.");
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
    	}

		AdSize bestAdSize = findBestSize(adSize);
		if(bestAdSize == null){
			logger.e("GNAdGoogleBannerMediationAdapter-6.2.1.0","requestBannerAd :  Can not find best size for AdSize.");
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}

		logger.i("GNAdGoogleBannerMediationAdapter-6.2.1.0","requestBannerAd : bestAdSize:" + bestAdSize.getWidth() + "x" + bestAdSize.getHeight());

		// The view is sized from the chosen standard AdSize, not from the requested size.
		this.bannerView = new GNAdGoogleBannerMediationView(context, GNAdSize.fromValue(bestAdSize.getWidth(), bestAdSize.getHeight()), GNTouchType.TAP);
		bannerView.setAppId(aid);

        bannerView.setListener(new GNAdEventListener() {
            @Override
            public void onReceiveAd(GNAdView gnAdView) {
            	// Stops the loop started at the end of requestBannerAd before the view is handed
            	// to Google as the loaded ad.
            	bannerView.stopAdLoop();
                logger.i("GNAdGoogleBannerMediationAdapter-6.2.1.0","onReceiveAd :  Received Ad.");
                listener.onAdLoaded(bannerView);
            }
            @Override
            public void onFaildToReceiveAd(GNAdView gnAdView) {
                logger.i("GNAdGoogleBannerMediationAdapter-6.2.1.0","onFaildToReceiveAd :  Failed to receive Ad.");
                // Every GN load failure is reported with the same code, whatever its cause.
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
            @Override
            public void onStartExternalBrowser(GNAdView gnAdView) {
                logger.i("GNAdGoogleBannerMediationAdapter-6.2.1.0","onStartExternalBrowser :  ExternalBrowser Startup for Ad clicked.");
                // Opening the external browser counts both as a click and as leaving the app.
                listener.onAdClicked();
                listener.onAdLeftApplication();
            }
            @Override
			public boolean onShouldStartInternalBrowserWithClick(String url) {
				return false;
			}
            @Override
            public void onStartInternalBrowser(GNAdView gnAdView) {
                logger.i("GNAdGoogleBannerMediationAdapter-6.2.1.0","onStartInternalBrowser :  InternalBrowser Startup for Ad clicked.");
                // The internal browser is reported as clicked and opened. onAdClosed follows when
                // it terminates.
                listener.onAdClicked();
                listener.onAdOpened();
            }
            @Override
            public void onTerminateInternalBrowser(GNAdView gnAdView) {
                logger.i("GNAdGoogleBannerMediationAdapter-6.2.1.0","onTerminateInternalBrowser :  InternalBrowser Terminate.");
                listener.onAdClosed();
            }
        });
        
		// The loop starts only after the listener is attached, so the first result reaches Google.
		bannerView.startAdLoop();
    }
    
    /**
     * Keeps only candidates within 0.8 to 1.25 of the request on each side, scores each by smaller
     * area over larger area, and returns the highest score. Ties keep the earlier entry because
     * the comparison is strict. For a 400x60 request, BANNER scores 16000/24000 = 0.667 and
     * FULL_BANNER scores 24000/28080 = 0.855, so FULL_BANNER wins. If no candidate fits, or the
     * request has a zero dimension, the result is null.
     */
    public AdSize findBestSize(AdSize adSize){

    	AdSize[] sizeArray = { AdSize.BANNER, AdSize.FULL_BANNER, AdSize.LARGE_BANNER, AdSize.LEADERBOARD, AdSize.MEDIUM_RECTANGLE, AdSize.WIDE_SKYSCRAPER };
    	
    	int width = adSize.getWidth();
    	int height = adSize.getHeight();
    	
    	float refArea = (float)(width*height); 

    	float bestFit = 0.0f;
    	AdSize bestSize = null;
    	
    	for(AdSize as : sizeArray){
    		int w = as.getWidth();
    		int h = as.getHeight();

    		if(!isSizeAppropriate(adSize, w, h)) continue;

    		float area = (float)(w * h); 
    		float ratio = area / refArea;
    		
    		// Folds the ratio so oversize and undersize score the same: double the area and half
    		// the area both give 0.5.
    		if(1.0f < ratio) ratio = 1.0f/ratio;
    		
    		if( bestFit <  ratio){
    			bestSize = as;
    			bestFit = ratio;
    		}
    	}
    	
    	return bestSize;
    }
    
    /**
     * Both bounds are inclusive. A reference width of 320 accepts widths from 256 to 400.
     */
    public boolean isSizeAppropriate(AdSize reference, int w , int h){
    	
    	int rw = reference.getWidth();
    	int rh = reference.getHeight();

    	if( w > rw * 1.25f) return false;
    	if( w < rw * 0.8f) return false;
    	
    	if( h > rh * 1.25f) return false;
    	if( h < rh * 0.8f) return false;
    	
    	return true;
	}

    
	@Override
    public void onDestroy() {
        // bannerView is null until a request passes validation and creates it.
        if (bannerView != null) {
        	bannerView.stopAdLoop();
            bannerView.clearAdView();
        }
    }
 
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

}
