/* Stand-in for the Rakuten Reward SDK's status (not served here): this stand-in is always OFFLINE. */
package jp.co.rakuten.reward.rewardsdk.api.status;

public enum Status {
    ONLINE,
    OFFLINE
}
