/*
 * Provides a static entry point for sending crash reports; the method does nothing.
 */
package jp.co.privonia.gnadsdk.internal.logreporter;

import android.content.Context;

/**
 * クラッシュレポートの送信。
 */
public final class GNSCrashReporter {

    private GNSCrashReporter() {
    }

    /**
     * Nothing in the SDK records crash reports, so there is nothing to send.
     */
    public static void sendReports(Context context) {
    }
}
