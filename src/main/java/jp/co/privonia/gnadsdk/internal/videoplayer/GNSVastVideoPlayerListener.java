/*
 * Callbacks a video player reports through: settings received, playback start, playback
 * completion, and playback failure, which carries a GNSException.
 */
package jp.co.privonia.gnadsdk.internal.videoplayer;

import jp.co.privonia.gnadsdk.common.GNSException;

public interface GNSVastVideoPlayerListener {

    /**
     * VideoPlayerの動画受信完了時に呼ばれます。
     */
    public void onVideoReceiveSetting();

    /**
     * VideoPlayer動画の再生開始時に呼ばれます。
     */
    public void onVideoStartPlaying();

    /**
     * VideoPlayerで動画の再生が完了したときに呼ばれます。
     */
    public void onVideoPlayComplete();

    /**
     * VideoPlayerで動画の再生が失敗したときに呼ばれます。
     */
    public void onVideoFailWithError(GNSException error);

}
