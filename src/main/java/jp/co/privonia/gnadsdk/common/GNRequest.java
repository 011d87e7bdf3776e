/*
 * Builds the ad request URL from a base, a suffix, the zone IDs and an optional location. The
 * setters take effect only when buildUrl runs, so they must be called before it.
 */
package jp.co.privonia.gnadsdk.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 広告サーバへのリクエストURLを組み立てるクラス。
 */
public class GNRequest {

    private final GNAdLogger logger;

    private final Context context;

    /** カンマ区切りのゾーンID */
    private final String zoneIds;

    private String baseUrl = "";

    private String urlSuffix = "";

    private boolean testMode = false;

    /** テストモードで使うBaseURL */
    private String testSdkBaseUrl = null;

    private boolean geoLocationEnable = false;

    public GNRequest(GNAdLogger logger, Context context, String zoneIds) {
        this.logger = logger;
        this.context = context;
        this.zoneIds = zoneIds;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setUrlSuffix(String urlSuffix) {
        this.urlSuffix = urlSuffix;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setTestSdkBaseUrl(String testSdkBaseUrl) {
        this.testSdkBaseUrl = testSdkBaseUrl;
    }

    public void setGeoLocationEnable(boolean enable) {
        this.geoLocationEnable = enable;
    }

    /**
     * base + suffix + "?ver=6.2.1&zoneid=ids&app_id=ids&yield=1", the base being the test URL in
     * test mode when one is set. With geo location enabled and a last known network location, its
     * geo_lat and geo_lng follow.
     */
    public String buildUrl() {
        // The test URL is used only when test mode is on and the URL is not null; otherwise
        // baseUrl is used, which is empty by default.
        String base = (testMode && testSdkBaseUrl != null) ? testSdkBaseUrl : baseUrl;
        // The zone IDs are inserted as given and appear twice. Example: base B, suffix S and IDs
        // 1,2 give BS?ver=6.2.1&zoneid=1,2&app_id=1,2&yield=1.
        String url = base + urlSuffix + "?ver=6.2.1&zoneid=" + zoneIds + "&app_id=" + zoneIds + "&yield=1";
        if (geoLocationEnable) {
            try {
                // Without location permission this lookup throws, and the catch below returns the
                // URL without a location.
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Only a cached network fix is read; no new fix is requested, so with none cached
                // the URL has no geo part.
                Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    url += "&geo_lat=" + location.getLatitude() + "&geo_lng=" + location.getLongitude();
                }
            } catch (Exception e) {
                // 権限が無い場合など
                logger.w("GNRequest", "no location: " + e);
            }
        }
        return url;
    }
}
