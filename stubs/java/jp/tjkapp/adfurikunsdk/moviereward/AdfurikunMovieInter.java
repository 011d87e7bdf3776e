/* Stand-in for Adfurikun's interstitial video (not served here): only the members this app calls; it has no ads to give. */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdfurikunMovieInter {
    private AdfurikunMovieInterListener listener;

    // Preparing starts at once and finds no ad; the listener set by then hears of it.
    public AdfurikunMovieInter(String appId, Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onPrepareFailure(new AdfurikunMovieError());
                }
            }
        });
    }

    public void setAdfurikunMovieInterListener(AdfurikunMovieInterListener listener) {
        this.listener = listener;
    }

    public boolean isPrepared() {
        return false;
    }

    public void play() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onFailedPlaying(new MovieInterData());
                }
            }
        });
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
