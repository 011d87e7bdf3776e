/* Stand-in for the Tapjoy SDK (not served here): only the members this app calls; it has no ads to give. */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy {
    static final String CURRENCY_NAME = "currency";

    // The balance is kept for real; it is only read or changed on the main looper.
    private static int balance = 0;

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // There is no server to reach, so every connect fails.
    public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, final TJConnectListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onConnectFailure();
            }
        });
    }

    /**
     * Consent, debug, user id and version settings are ignored here, whereas Tapjoy keeps them for
     * its requests.
     */
    public static void setUserConsent(String value) {
    }

    public static void setDebugEnabled(boolean enabled) {
    }

    public static void setUserID(String userId) {
    }

    public static void setAppDataVersion(String version) {
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(listener);
    }

    public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, balance);
            }
        });
    }

    /**
     * Awards only raise this local balance, on the main looper, unlike Tapjoy, which applies them
     * on its server.
     */
    public static void awardCurrency(final int amount, final TJAwardCurrencyListener listener) {
        post(new Runnable() {
            public void run() {
                balance += amount;
                listener.onAwardCurrencyResponse(CURRENCY_NAME, balance);
            }
        });
    }

    public static void spendCurrency(final int amount, final TJSpendCurrencyListener listener) {
        post(new Runnable() {
            public void run() {
                if (amount > balance) {
                    listener.onSpendCurrencyResponseFailure("Balance not enough");
                    return;
                }
                balance -= amount;
                listener.onSpendCurrencyResponse(CURRENCY_NAME, balance);
            }
        });
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }
}
