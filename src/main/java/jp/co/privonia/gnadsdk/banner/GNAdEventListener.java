package jp.co.privonia.gnadsdk.banner;

/**
 * {@link GNAdView} のイベントを受け取るリスナー。
 */
public interface GNAdEventListener {

    /** 広告を受信して表示した. */
    void onReceiveAd(GNAdView adView);

    /** 広告を受信できなかった. */
    void onFaildToReceiveAd(GNAdView adView);

    /** 広告のクリックで外部ブラウザを起動した. */
    void onStartExternalBrowser(GNAdView adView);

    /** 広告のクリックで内部ブラウザを起動した. */
    void onStartInternalBrowser(GNAdView adView);

    /** 内部ブラウザが閉じられた. */
    void onTerminateInternalBrowser(GNAdView adView);

    /**
     * 内部ブラウザで開く広告がクリックされた時に呼ばれる。
     *
     * @param url 遷移先URL
     * @return true で内部ブラウザを起動する。false の場合は外部ブラウザで開く
     */
    boolean onShouldStartInternalBrowserWithClick(String url);
}
