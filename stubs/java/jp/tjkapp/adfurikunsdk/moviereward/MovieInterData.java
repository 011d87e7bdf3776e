/* Stand-in for Adfurikun's interstitial video data (not served here): the app reads nothing from it. */
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieInterData {
}
