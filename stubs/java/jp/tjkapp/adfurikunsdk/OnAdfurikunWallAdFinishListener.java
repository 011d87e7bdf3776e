/* Stand-in for Adfurikun's wall listener (not served here). */
package jp.tjkapp.adfurikunsdk;

public interface OnAdfurikunWallAdFinishListener {
    void onAdfurikunWallAdClose();

    void onAdfurikunWallAdError(int errorCode);
}
