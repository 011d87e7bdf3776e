/*
 * Holds one banner from the ad server and turns a server response into banners. Each decoded tag
 * is wrapped in a full-page HTML document for GNAdController to load.
 */
package jp.co.privonia.gnadsdk.banner;

import java.net.URLDecoder;
import java.util.ArrayList;

import jp.co.privonia.gnadsdk.common.GNAdLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 広告サーバが返すバナー1件。
 */
class GNBanner {

    /** ゾーンID */
    String zoneId;

    /** 次の広告を読み込むまでの秒数(0 は再読み込みしない) */
    int cycle;

    /** クリック時のブラウザ種別({@link GNAdController#BROWSER_INTERNAL} で内部ブラウザ) */
    int browserType;

    /** 表示するHTML */
    String html;

    /** 空広告の検出をするか */
    boolean detectBlank;

    GNBanner(String zoneId, int cycle, int browserType, String html, boolean detectBlank) {
        this.zoneId = zoneId;
        this.cycle = cycle;
        this.browserType = browserType;
        this.html = html;
        this.detectBlank = detectBlank;
    }

    /**
     * Replaces the list's contents with the banners of a response {"ads":[{"zoneid", "cycle",
     * "browser_type", "detectblank", "js_tag"}, ...]}, js_tag being URL-encoded HTML, and returns
     * the list. As in GNAdViewRequest, parsing stops at the first bad entry and keeps the banners
     * before it; a response that is not such JSON leaves the list empty.
     */
    static ArrayList<GNBanner> parseBanners(String response, ArrayList<GNBanner> banners) {
        // The caller's list is reused: its earlier contents are dropped, and the same list is
        // returned.
        banners.clear();
        try {
            JSONArray ads = new JSONObject(response).getJSONArray("ads");
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                String zoneId = ad.getString("zoneid");
                // getString, getInt and getBoolean throw on a missing or wrongly typed key, which
                // ends the loop in the catch below.
                int cycle = ad.getInt("cycle");
                int browserType = ad.getInt("browser_type");
                boolean isDetectBlank = ad.getBoolean("detectblank");
                // URL decoding also turns '+' into a space, so a tag of a+b becomes a b.
                String tag = URLDecoder.decode(ad.getString("js_tag"), "UTF-8");
                // %% gives a literal percent sign in the format. The tag goes in as an argument,
                // so any percent signs in it are kept. The style removes body margins and makes
                // images fill the width.
                String html = String.format(
                        "<html><head><style type=\"text/css\">html, body{height: 100%%;} body{padding: 0px; margin: 0px;}img{width:100%%; height: auto;} </style></head><body>%s</body></html>", tag);
                banners.add(new GNBanner(zoneId, cycle, browserType, html, isDetectBlank));
            }
        } catch (Exception e) {
            GNAdLogger.getInstance().w("GNBanner", "json parse error : " + e);
        }
        return banners;
    }
}
