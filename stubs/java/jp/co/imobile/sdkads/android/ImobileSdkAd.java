/* Stand-in for the i-mobile SDK (not served here): only the members this app calls; it has no ads to give. */
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class ImobileSdkAd {
    private static final Map<String, ImobileSdkAdListener> listeners = new HashMap<>();

    /**
     * Registration, start and stop are empty here, where i-mobile loads ads for the spot.
     */
    public static void registerSpotInline(Context context, String publisherId, String mediaId, String spotId) {
    }

    public static void registerSpotFullScreen(Context context, String publisherId, String mediaId, String spotId) {
    }

    public static void start(String spotId) {
    }

    public static void stop(String spotId) {
    }

    public static void startAll() {
    }

    public static void stopAll() {
    }

    public static void activityDestory() {
    }

    public static synchronized void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
        listeners.put(spotId, listener);
    }

    /**
     * Only reports onFailed to a spot with a registered listener; with none, nothing happens.
     */
    public static void showAd(Activity activity, String spotId) {
        answerNoAd(spotId);
    }

    public static void showAd(Activity activity, String spotId, ViewGroup container) {
        answerNoAd(spotId);
    }

    // There is no ad: the spot's listener hears onFailed, on the main looper.
    private static synchronized void answerNoAd(String spotId) {
        final ImobileSdkAdListener listener = listeners.get(spotId);
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onFailed(FailNotificationReason.AD_NOT_READY);
            }
        });
    }
}
