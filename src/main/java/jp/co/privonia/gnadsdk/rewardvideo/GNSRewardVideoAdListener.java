package jp.co.privonia.gnadsdk.rewardvideo;

/**
 * リワード広告のイベントを受け取るリスナー。UIスレッドで呼ばれる。
 */
public interface GNSRewardVideoAdListener {

    /** 広告の読み込みか表示に失敗した. */
    void didFailToLoadWithError(GNSVideoRewardException exception);

    /** 報酬を付与する. */
    void didRewardUserWithReward(GNSVideoRewardData data);

    /** 広告が閉じられた. */
    void rewardVideoAdDidClose(GNSVideoRewardData data);

    /** 広告を読み込んだ. */
    void rewardVideoAdDidReceiveAd();

    /** 動画の再生が始まった. */
    void rewardVideoAdDidStartPlaying(GNSVideoRewardData data);
}
