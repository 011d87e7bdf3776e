/*
 * Callbacks for an image download: success with no payload, or failure with its cause.
 */
package jp.co.privonia.gnadsdk.internal.videoplayer;

import jp.co.privonia.gnadsdk.common.GNSException;

/**
 * 画像ダウンロードの結果を受け取るリスナー。
 */
public interface GNSImageRequestTaskListener {

    void onDownloadSuccess();

    void onDownloadFailed(GNSException exception);
}
