/* Stand-in for Adfurikun's video error (not served here): the app reads nothing from it. */
package jp.tjkapp.adfurikunsdk.moviereward;

public class AdfurikunMovieError {
}
