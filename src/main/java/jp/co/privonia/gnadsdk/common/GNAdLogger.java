/*
 * Filters SDK log output by one shared priority. Every method passes through log, which prints
 * with Log.println only when the level is at or above the priority. The priority starts at WARN
 * and can be set from the manifest or through setPriority.
 */
package jp.co.privonia.gnadsdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * SDK共通のロガー。android.util.Log の優先度(Log.VERBOSE..Log.ERROR)以上のログだけを出力する。
 * debug系のメソッドは、優先度が Log.DEBUG 以下の場合だけ出力する。
 */
public final class GNAdLogger {

    /** ログ出力レベルを指定する AndroidManifest の meta-data 名(値は Log の優先度の整数). */
    public static final String META_DATA_LOG_PRIORITY = "jp.co.privonia.gnadsdk.LogPriority";

    /**
     * There is one instance for the whole process, so a priority set anywhere applies to every
     * caller.
     */
    private static final GNAdLogger instance = new GNAdLogger();

    /** ログ出力レベル */
    private int priority = Log.WARN;

    private GNAdLogger() {
    }

    public static GNAdLogger getInstance() {
        return instance;
    }

    /**
     * Reads the log priority from the application's meta-data. Without that entry the current
     * priority is kept.
     */
    public void setManifestMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.containsKey(META_DATA_LOG_PRIORITY)) {
                // The current priority is the default, so a value that is not an int keeps it.
                priority = metaData.getInt(META_DATA_LOG_PRIORITY, priority);
            }
        } catch (Exception e) {
            // Written with Log directly, so this message appears whatever the priority is.
            Log.w("GNAdLogger", "can not read meta-data: " + e);
        }
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void e(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public void w(String tag, String msg) {
        log(Log.WARN, tag, msg);
    }

    public void w(String tag, String msg, Throwable tr) {
        log(Log.WARN, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    public void i(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public void debug_i(String tag, String msg) {
        // With priority WARN, debug_e prints nothing even though ERROR is above WARN. With
        // priority DEBUG, it prints at ERROR.
        if (priority <= Log.DEBUG) {
            log(Log.INFO, tag, msg);
        }
    }

    public void debug_w(String tag, String msg) {
        if (priority <= Log.DEBUG) {
            log(Log.WARN, tag, msg);
        }
    }

    public void debug_e(String tag, String msg) {
        if (priority <= Log.DEBUG) {
            log(Log.ERROR, tag, msg);
        }
    }

    private void log(int level, String tag, String msg) {
        if (level >= priority) {
            // String.valueOf turns a null message into the text null. Example: with priority WARN,
            // i at INFO is dropped and w is printed.
            Log.println(level, tag, String.valueOf(msg));
        }
    }
}
