/* Stand-in for the Tapjoy SDK's error (not served here): a code and a message. */
package com.tapjoy;

public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
