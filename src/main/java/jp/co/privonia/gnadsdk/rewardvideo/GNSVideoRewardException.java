/*
 * Rewarded-ad error type that GNSRewardVideoAd hands to its listener. It adds only a distinct type
 * to GNSException and passes the network name, code and message straight through.
 */
package jp.co.privonia.gnadsdk.rewardvideo;

import jp.co.privonia.gnadsdk.common.GNSException;

/**
 * リワード広告のエラー。
 */
public class GNSVideoRewardException extends GNSException {

    private static final long serialVersionUID = 1L;

    public GNSVideoRewardException(String adnetworkName, int code, String message) {
        super(adnetworkName, code, message);
    }
}
