package jp.co.privonia.gnadsdk.rewardvideo;

/**
 * リワード広告のイベントに付くデータ。アダプティーが作る。
 */
public class GNSVideoRewardData {

    /** アドネットワーク名 */
    public String adName;

    /** 報酬名 */
    public String type;

    /** 報酬の量 */
    public double amount;
}
