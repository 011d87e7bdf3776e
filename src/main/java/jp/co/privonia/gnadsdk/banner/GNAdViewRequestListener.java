package jp.co.privonia.gnadsdk.banner;

/**
 * {@link GNAdViewRequest} のロード結果を受け取るリスナー。
 */
public interface GNAdViewRequestListener {

    /** ロードできた広告枠ごとの広告ビュー. */
    void onGNAdViewsLoaded(GNAdView[] adViews);

    /** 広告を1件もロードできなかった. */
    void onGNAdViewsFailedToLoad();
}
