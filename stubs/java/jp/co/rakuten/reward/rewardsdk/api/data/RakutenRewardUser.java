/* Stand-in for the Rakuten Reward SDK's user (not served here): nothing is ever unclaimed. */
package jp.co.rakuten.reward.rewardsdk.api.data;

public class RakutenRewardUser {
    public int getUnclaimed() {
        return 0;
    }
}
