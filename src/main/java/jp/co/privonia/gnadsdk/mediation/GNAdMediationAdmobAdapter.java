/*
 * Bridges the SDK's custom-event banner interface to a Google Mobile Ads AdView. requestBannerAd
 * reads debug and test-device options from the extras, takes the ad unit id from the mediation
 * parameter and checks the size. It then builds an AdView and starts loading with this object as
 * its AdListener. The AdListener callbacks log when debugMode is set and forward to the stored
 * GNAdCustomEventBannerListener, and the lifecycle methods pass pause, resume and destroy to the
 * view.
 */
package jp.co.privonia.gnadsdk.mediation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import jp.co.privonia.gnadsdk.banner.GNAdSize;

public class GNAdMediationAdmobAdapter
        extends AdListener
        implements GNAdCustomEventBanner {

    /**
     * Both options keep their previous values when requestBannerAd gets null extras.
     */
    private boolean debugMode = false;
    private String admobTestDeviceId = null;
    /**
     * Created by requestBannerAd and cleared by onDestroy; lifecycle calls before a request do
     * nothing.
     */
    private AdView adView = null;
    private GNAdCustomEventBannerListener listener = null;

    @Override
    public void requestBannerAd(Context context, final GNAdCustomEventBannerListener listener,
            final String publisherKey, final String parameter, final GNAdSize adSize,
            final Bundle customEventExtra) {
        if (customEventExtra != null) {
            this.debugMode = customEventExtra.getBoolean("DebugMode");
        }

        if (customEventExtra != null) {
            this.admobTestDeviceId = customEventExtra.getString("AdmobTestDevice");
        }

        // The listener is stored before validation so that later AdListener callbacks can reach
        // it.
        this.listener = listener;
        if ((parameter == null) || (parameter.length() == 0)) {
            Log.e("GNAdSDK", "[GNAdMediationAdmobAdapter] requestBannerAd : " + publisherKey
                    + " Mediation Parameter AppId is empty.");
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        // Only the first comma-separated entry is used: "unitA,unitB" gives "unitA". A parameter
        // of only commas such as "," splits to an empty array, because trailing empty strings are
        // dropped, so the id becomes "".
        String[] ids = parameter.split(",");
        String adUnitId;
        if (ids.length > 0) {
            adUnitId = ids[0];
        } else {
            adUnitId = "";
        }

        // Negative sizes are accepted only as the AdSize.FULL_WIDTH and AdSize.AUTO_HEIGHT values;
        // any other negative width or height fails the request as invalid.
        if (((adSize.w < 0) && (adSize.w != AdSize.FULL_WIDTH)) || ((adSize.h < 0) && (adSize.h != AdSize.AUTO_HEIGHT))) {
            Log.e("GNAdSDK", "[GNAdMediationAdmobAdapter] requestBannerAd : " + publisherKey
                    + " Invalid GNAdSize:" + adSize.w + "x" + adSize.h);
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        AdSize admobAdSize = new AdSize(adSize.w, adSize.h);
        if (debugMode) {
            Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] requestBannerAd : " + publisherKey
                    + " AdSize=" + admobAdSize.toString() + " adUnitID=" + adUnitId + " start.");
        }

        // The application context is used, so the view does not hold the caller's context.
        this.adView = new AdView(context.getApplicationContext());
        if (this.adView != null) {
            this.adView.setAdUnitId(adUnitId);
            this.adView.setAdSize(admobAdSize);
            this.adView.setAdListener(this);

            AdRequest adRequest;
            // With a test device id in the extras, the request registers that id together with a
            // fixed one; otherwise a plain request is built.
            if (this.admobTestDeviceId != null) {
                adRequest = new AdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .addTestDevice(this.admobTestDeviceId).build();
            } else {
                adRequest = new AdRequest.Builder().build();
            }

            this.adView.loadAd(adRequest);
        }
    }

    @Override
    public void onAdLoaded() {
        if (debugMode) {
            Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] onAdLoaded");
        }
        
        // The loaded AdView itself is handed to the listener, which is expected to display it.
        listener.onAdLoaded(this.adView);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (debugMode) {
            Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] onAdFailedToLoad");
        }
        listener.onAdFailedToLoad(errorCode);
    }

    @Override
    public void onAdOpened() {
        if (debugMode) {
            Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] onAdOpened");
        }
        listener.onAdOpened();
    }

    @Override
    public void onAdLeftApplication() {
        if (debugMode) {
            Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] onAdLeftApplication");
        }
        // Leaving the application is reported to the listener as a click followed by the leave
        // event.
        listener.onAdClicked();
        listener.onAdLeftApplication();
    }

    @Override
    public void onAdClosed() {
        if (debugMode) {
            Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] onAdClosed");
        }
        // Closing is reported to the listener as a click followed by the close.
        listener.onAdClicked();
        listener.onAdClosed();
    }

    @Override
    public void onPause() {
        if (this.adView != null) {
            this.adView.pause();
        }
    }

    @Override
    public void onResume() {
        if (this.adView != null) {
            this.adView.resume();
        }
    }

    /**
     * Destroys the view and drops the listener, so this adapter must be asked for a new banner
     * before it can report again.
     */
    @Override
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
            this.adView = null;
            this.listener = null;
        }
    }

}
