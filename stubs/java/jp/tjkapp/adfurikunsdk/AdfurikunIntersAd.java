/* Stand-in for Adfurikun's interstitial ad (not served here): only the members this app calls; it has no ads to give. */
package jp.tjkapp.adfurikunsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdfurikunIntersAd {
    static final int ERROR_NO_AD = 1;

    public static void addIntersAdSetting(Activity activity, String appId, String title, int frequency, int max,
            String checkLabel, String closeLabel) {
    }

    public static boolean isLoadFinished(int index) {
        return false;
    }

    /**
     * Always reports error 1 on the main looper instead of showing an ad.
     */
    public static void showIntersAd(Activity activity, final int index, final OnAdfurikunIntersAdFinishListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onAdfurikunIntersAdError(index, ERROR_NO_AD);
            }
        });
    }

    public static void adfurikunIntersAdFinalizeAll() {
    }
}
