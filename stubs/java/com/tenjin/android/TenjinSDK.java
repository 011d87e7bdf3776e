/* Stand-in for the Tenjin SDK (not served here): only the members this app calls; it sends nothing. */
package com.tenjin.android;

import android.content.Context;

public class TenjinSDK {
    private static TenjinSDK instance;

    private TenjinSDK() {
    }

    /**
     * apiKey is ignored here, unlike Tenjin, which sends with it.
     */
    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null) {
            instance = new TenjinSDK();
        }
        return instance;
    }

    public void optIn() {
    }

    public void optOut() {
    }

    public void connect() {
    }

    public void eventWithName(String name) {
    }
}
