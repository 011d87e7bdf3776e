/*
 * Carries an SDK error code and the name of the ad network that raised it, which may be null.
 */
package jp.co.privonia.gnadsdk.common;

/**
 * SDKのエラーを表す例外。エラーコードと、エラーを出したアドネットワーク名を持つ。
 */
public class GNSException extends Exception {

    private static final long serialVersionUID = 1L;

    /** エラーコード */
    private final int code;

    /** アドネットワーク名 */
    private final String adnetworkName;

    public GNSException(int code) {
        // Example: new GNSException(1001) has the message GNSException code=1001 and no network
        // name.
        this(null, code, null);
    }

    public GNSException(String adnetworkName, int code) {
        this(adnetworkName, code, null);
    }

    /**
     * A null message is replaced by one naming the code, so getMessage never returns null.
     */
    public GNSException(String adnetworkName, int code, String message) {
        super(message != null ? message : "GNSException code=" + code);
        this.adnetworkName = adnetworkName;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getAdnetworkName() {
        return adnetworkName;
    }
}
