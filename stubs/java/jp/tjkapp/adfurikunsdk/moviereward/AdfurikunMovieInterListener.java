/* Stand-in for Adfurikun's interstitial video listener (not served here). */
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunMovieInterListener {
    void onPrepareSuccess();

    void onPrepareFailure(AdfurikunMovieError error);

    void onStartPlaying(MovieInterData data);

    void onFinishedPlaying(MovieInterData data);

    void onFailedPlaying(MovieInterData data);

    void onAdClose(MovieInterData data);
}
