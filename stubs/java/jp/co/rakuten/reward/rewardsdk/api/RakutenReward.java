/* Stand-in for the Rakuten Reward SDK (not served here): only the members this app calls; it stays offline. */
package jp.co.rakuten.reward.rewardsdk.api;

import jp.co.rakuten.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.rakuten.reward.rewardsdk.api.listener.RakutenRewardListener;
import jp.co.rakuten.reward.rewardsdk.api.status.Status;

public class RakutenReward {
    private static final RakutenReward instance = new RakutenReward();

    private final RakutenRewardUser user = new RakutenRewardUser();
    private RakutenRewardListener listener;

    private RakutenReward() {
    }

    public static RakutenReward getInstance() {
        return instance;
    }

    /**
     * The listener is kept but never called here, so onSDKStateChanged never reaches the app.
     */
    public void setListener(RakutenRewardListener listener) {
        this.listener = listener;
    }

    // Offline: the action is not sent anywhere.
    public void logAction(String actionCode) {
    }

    // Offline: there is no portal to open.
    public void openPortal() {
    }

    public Status getStatus() {
        return Status.OFFLINE;
    }

    public boolean isOptedOut() {
        return false;
    }

    public RakutenRewardUser getUser() {
        return user;
    }
}
