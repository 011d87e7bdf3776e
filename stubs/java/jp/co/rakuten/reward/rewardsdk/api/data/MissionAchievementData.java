/* Stand-in for the Rakuten Reward SDK's achievement data (not served here): the app reads nothing from it. */
package jp.co.rakuten.reward.rewardsdk.api.data;

public class MissionAchievementData {
}
