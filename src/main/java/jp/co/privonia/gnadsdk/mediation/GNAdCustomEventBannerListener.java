/*
 * Events from a custom banner. onAdLoaded hands over the view to display, onAdFailedToLoad gives
 * an integer code, and the rest follow user interaction.
 */
package jp.co.privonia.gnadsdk.mediation;

import android.view.View;

/**
 * {@link GNAdCustomEventBanner} のイベントを受け取るリスナー(Google の CustomEventBannerListener と同じ形)。
 */
public interface GNAdCustomEventBannerListener {

    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClicked();

    void onAdLeftApplication();

    void onAdClosed();
}
