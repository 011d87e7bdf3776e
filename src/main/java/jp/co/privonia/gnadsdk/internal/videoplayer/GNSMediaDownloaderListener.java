/*
 * Callbacks for a video download, which ends in one of three ways: success, failure with a cause,
 * or a decision not to preload.
 */
package jp.co.privonia.gnadsdk.internal.videoplayer;

import jp.co.privonia.gnadsdk.common.GNSException;

/**
 * 動画ダウンロードの結果を受け取るリスナー。
 */
public interface GNSMediaDownloaderListener {

    /** キャッシュに保存した. */
    void onDownloadSuccess();

    void onDownloadFailed(GNSException exception);

    /** キャッシュに入らないため事前に読み込まない. */
    void onNotPreload();
}
