/* Stand-in for Adfurikun's native video ad (not served here): only the members this app calls; it has no ads to give. */
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunMovieNativeAd {
    public void onResume() {
    }

    public void onPause() {
    }

    public void remove() {
    }
}
