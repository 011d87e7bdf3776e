/* Stand-in for the Tapjoy SDK's placement (not served here): it never has content to show. */
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    private final TJPlacementListener listener;

    TJPlacement(TJPlacementListener listener) {
        this.listener = listener;
    }

    // Answers "no content". The code 0 is one the app does not retry at once.
    public void requestContent() {
        // Fails every request on the main looper, where Tapjoy asks its server and may succeed.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onRequestFailure(TJPlacement.this, new TJError(0, "No content available"));
                }
            }
        });
    }

    // Nothing is ever ready, so there is nothing to show.
    public void showContent() {
    }

    public boolean isContentAvailable() {
        return false;
    }

    public boolean isContentReady() {
        return false;
    }
}
