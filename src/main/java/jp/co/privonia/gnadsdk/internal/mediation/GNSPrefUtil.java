/*
 * Static helpers for the name of the SDK's preferences file, which is derived from the app
 * package, and for the WebView user agent that GNUtil supplies.
 */
package jp.co.privonia.gnadsdk.internal.mediation;

import android.content.Context;

import jp.co.privonia.gnadsdk.common.GNUtil;

/**
 * SDKの SharedPreferences に関するユーティリティ。
 */
public final class GNSPrefUtil {

    private GNSPrefUtil() {
    }

    /**
     * SDKの設定を置く SharedPreferences の名前。
     */
    public static String getPreferenceKey(Context context) {
        // For example, package "a.b" gives the file name "a.b.gnadsdk".
        return context.getPackageName() + ".gnadsdk";
    }

    /**
     * WebView のユーザーエージェント。最初の呼び出しはメインスレッドで行うこと(以降は GNUtil のキャッシュを返す)。
     */
    public static String getUserAgent(Context context) {
        return GNUtil.getUserAgent(context);
    }
}
