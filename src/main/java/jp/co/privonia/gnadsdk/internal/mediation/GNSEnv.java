/*
 * Process-wide singleton that holds two optional endpoint overrides read from the SDK's
 * preferences file. Each override is off while its string is empty. GNSRewardVideoAd calls setup
 * in its constructor. Because of that, a changed preference takes effect only for ad objects
 * created after the change.
 */
package jp.co.privonia.gnadsdk.internal.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDKの接続先の設定。
 * <p>
 * setup の時に、SDKの SharedPreferences({@link GNSPrefUtil#getPreferenceKey})から読み込む。
 * {@link #KEY_STAGING_URL} を設定するとステージング環境(バナーと全画面広告)、
 * {@link #KEY_CUSTOM_REWARD_VIDEO_URL} を設定するとそのURL(リワード広告)へ接続する。
 * </p>
 */
public final class GNSEnv {

    /** ステージング環境のURLのキー */
    public static final String KEY_STAGING_URL = "staging_url";

    /** リワード広告の接続先URLのキー */
    public static final String KEY_CUSTOM_REWARD_VIDEO_URL = "custom_reward_video_url";

    private static final GNSEnv instance = new GNSEnv();

    /**
     * An empty string means no override. The enabled checks test only for emptiness, so any
     * non-empty value, even whitespace, counts as on.
     */
    private String stagingUrl = "";

    private String customRewardVideoUrl = "";

    private GNSEnv() {
    }

    public static GNSEnv getInstance() {
        return instance;
    }

    /** 設定を読み込み直す. */
    public void setup(Activity activity) {
        // The file name comes from GNSPrefUtil, so this reads the same store that tests and apps
        // write to.
        SharedPreferences prefs = activity.getSharedPreferences(GNSPrefUtil.getPreferenceKey(activity),
                Context.MODE_PRIVATE);
        // A missing key gives "", which leaves the override off. Both fields are overwritten on
        // every call, so a key removed since the last setup turns its override off again.
        stagingUrl = prefs.getString(KEY_STAGING_URL, "");
        customRewardVideoUrl = prefs.getString(KEY_CUSTOM_REWARD_VIDEO_URL, "");
    }

    public boolean isStagingEnabled() {
        return !stagingUrl.isEmpty();
    }

    public String getStagingUrl() {
        return stagingUrl;
    }

    public boolean isCustomRewardVideoUrlEnabled() {
        return !customRewardVideoUrl.isEmpty();
    }

    public String getCustomRewardVideoUrl() {
        return customRewardVideoUrl;
    }
}
