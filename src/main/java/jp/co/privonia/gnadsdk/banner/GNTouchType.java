package jp.co.privonia.gnadsdk.banner;

/**
 * 広告のクリックとして扱うタッチ操作。
 */
public enum GNTouchType {
    /** タップだけ */
    TAP,
    /** タップとフリック */
    TAP_AND_FLICK
}
