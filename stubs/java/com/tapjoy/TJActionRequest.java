/* Stand-in for the Tapjoy SDK's action request (not served here): the app only names the type. */
package com.tapjoy;

/**
 * Empty here, unlike Tapjoy's, which has completed and cancelled.
 */
public interface TJActionRequest {
}
