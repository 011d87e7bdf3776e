package jp.co.privonia.gnadsdk.banner;

import java.util.ArrayList;

/**
 * GNAdLoader のロード結果を受け取るリスナー。
 */
interface GNAdLoadEventListener {

    /** ロード完了(広告が無い場合は空のリスト). */
    void loadFinished(ArrayList<GNBanner> banners);

    /** ロード失敗. */
    void loadFailed();
}
