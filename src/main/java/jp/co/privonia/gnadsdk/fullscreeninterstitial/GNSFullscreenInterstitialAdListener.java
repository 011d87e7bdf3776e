package jp.co.privonia.gnadsdk.fullscreeninterstitial;

import jp.co.privonia.gnadsdk.common.GNSException;

/**
 * フルスクリーンインタースティシャル広告のイベントを受け取るリスナー。UIスレッドで呼ばれる。
 */
public interface GNSFullscreenInterstitialAdListener {

    /** 広告の読み込みか表示に失敗した. */
    void didFailToLoadWithError(GNSException exception);

    /** 広告を読み込んだ. */
    void fullscreenInterstitialAdDidReceiveAd();

    /** 広告を表示する(引数はアドネットワーク名). */
    void fullscreenInterstitialAdWillPresentScreen(String adnetworkName);

    /** 広告が閉じられた(引数はアドネットワーク名). */
    void fullscreenInterstitialAdDidClose(String adnetworkName);
}
