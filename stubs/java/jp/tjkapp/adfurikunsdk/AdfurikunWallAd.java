/* Stand-in for Adfurikun's wall ad (not served here): only the members this app calls; it has no ads to give. */
package jp.tjkapp.adfurikunsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdfurikunWallAd {
    static final int ERROR_NO_AD = 1;

    public static void initializeWallAdSetting(Activity activity, String appId) {
    }

    /**
     * Always reports error 1 on the main looper and never shows the wall.
     */
    public static void showWallAd(Activity activity, final OnAdfurikunWallAdFinishListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onAdfurikunWallAdError(ERROR_NO_AD);
            }
        });
    }

    public static void adfurikunWallAdFinalizeAll() {
    }
}
