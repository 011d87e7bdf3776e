/*
 * Callbacks for a tracking request: success with no payload, or failure with its cause.
 */
package jp.co.privonia.gnadsdk.internal.videoplayer;

import jp.co.privonia.gnadsdk.common.GNSException;

/**
 * リクエスト結果を受け取るリスナー。
 */
public interface GNSTrackingRequestListener {

    void onLoadSuccess();

    void onLoadFailed(GNSException exception);
}
