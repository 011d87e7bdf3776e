/* Stand-in for the nend SDK's banner view (not served here): only the members this app calls; an empty view, it has no ads to give. */
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class NendAdView extends RelativeLayout {
    public enum NendError {
        FAILED_AD_REQUEST("No ad to give.");

        private final String message;

        NendError(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private NendAdListener listener;
    private NendError error;

    public NendAdView(Context context, int spotId, String apiKey) {
        super(context);
    }

    public void setListener(NendAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                error = NendError.FAILED_AD_REQUEST;
                if (listener != null) {
                    listener.onFailedToReceiveAd(NendAdView.this);
                }
            }
        });
    }

    public NendError getNendError() {
        return error;
    }
}
