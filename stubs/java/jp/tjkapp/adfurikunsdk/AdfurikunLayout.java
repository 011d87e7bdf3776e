/* Stand-in for Adfurikun's banner view (not served here): only the members this app calls; an empty view, it has no ads to give. */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdfurikunLayout extends FrameLayout {
    public AdfurikunLayout(Context context) {
        super(context);
    }

    public void setAdfurikunAppKey(String appId) {
    }

    public void setTransitionType(int type) {
    }

    public void startRotateAd() {
    }

    public void restartRotateAd() {
    }

    public void stopRotateAd() {
    }

    public void nextAd() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destroy() {
    }
}
