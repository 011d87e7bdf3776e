/*
 * Contract for a banner from another network. requestBannerAd starts a load, and both its outcome
 * and later user events go to the given listener. The host forwards pause, resume and destroy.
 */
package jp.co.privonia.gnadsdk.mediation;

import android.content.Context;
import android.os.Bundle;

import jp.co.privonia.gnadsdk.banner.GNAdSize;

/**
 * 他社のバナー広告を表示するカスタムイベント(Google の CustomEventBanner と同じ形)。
 */
public interface GNAdCustomEventBanner {

    void requestBannerAd(Context context, GNAdCustomEventBannerListener listener, String publisherKey,
            String parameter, GNAdSize adSize, Bundle customEventExtra);

    void onPause();

    void onResume();

    void onDestroy();
}
