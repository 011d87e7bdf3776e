package jp.co.privonia.gnadgooglemediationadapter;

public final class R {
    private R() {
        // 空コンストラクタ
    }
}
