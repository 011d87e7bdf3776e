/* Stand-in for Adfurikun's rewarded video data (not served here): the ad network's name. */
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieRewardData {
    public String adnetworkName = "";
}
