/* Stand-in for Adfurikun's rewarded video (not served here): only the members this app calls; it has no ads to give. */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdfurikunMovieReward {
    private AdfurikunMovieRewardListener listener;

    // Preparing starts at once and finds no ad; the listener set by then hears of it.
    public AdfurikunMovieReward(String appId, Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onPrepareFailure(new AdfurikunMovieError());
                }
            }
        });
    }

    public void setAdfurikunMovieRewardListener(AdfurikunMovieRewardListener listener) {
        this.listener = listener;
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
