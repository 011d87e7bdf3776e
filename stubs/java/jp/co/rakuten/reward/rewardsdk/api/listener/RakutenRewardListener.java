/* Stand-in for the Rakuten Reward SDK's listener (not served here). */
package jp.co.rakuten.reward.rewardsdk.api.listener;

import jp.co.rakuten.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.rakuten.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.rakuten.reward.rewardsdk.api.status.Status;

public interface RakutenRewardListener {
    void onUnclaimedAchievement(MissionAchievementData data);

    void onUserUpdated(RakutenRewardUser user);

    void onSDKStateChanged(Status status);
}
