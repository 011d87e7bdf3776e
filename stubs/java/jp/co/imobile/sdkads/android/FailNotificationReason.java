/* Stand-in for the i-mobile SDK's failure reason (not served here): the one reason this stand-in gives. */
package jp.co.imobile.sdkads.android;

/**
 * i-mobile's own enum has more reasons than this one.
 */
public enum FailNotificationReason {
    AD_NOT_READY
}
