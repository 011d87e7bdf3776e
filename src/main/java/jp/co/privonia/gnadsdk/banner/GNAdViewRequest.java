/*
 * Requests ads for several numeric zone IDs in one call and hands back one GNAdView per usable
 * result. The constructor validates the ID list and configures a GNRequest. loadAds refuses
 * overlapping calls, fetches the URL on a new thread, parses the ads array into GNBanner objects
 * and posts the list to a Handler on the calling thread. On that thread buildViews wraps each
 * banner in a view, and the listener receives either the views or a failure. Both notify paths
 * clear the loading flag.
 */
package jp.co.privonia.gnadsdk.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNRequest;
import jp.co.privonia.gnadsdk.common.GNUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告を読み込むクラス。
 * <p>
 * 本クラスのインスタンス生成後、 {@link #setAdListener(GNAdViewRequestListener)} で設定したリスナーに、 広告読み込みの成否が通知される。
 * </p>
 * <p>
 * [使い方]
 * </p>
 * 1. 本クラスのインスタンスを生成する<br>
 * 
 * <pre>
 * GNAdViewRequest adReq1 = new GNAdViewRequest(this, &quot;1000&quot;);
 * GNAdViewRequest adReq2 = new GNAdViewRequest(this, &quot;1001,1002&quot;);
 * </pre>
 * 
 * 2. リスナーの設定<br>
 * 
 * <pre>
 * adReq1.setAdListener(new GNAdViewRequestListener() {
 *     ...
 * });
 * 
 * adReq2.setAdListener(new GNAdViewRequestListener() {
 *     ...
 * });
 * </pre>
 * 
 * 3. ロード<br>
 * 
 * <pre>
 * adReq1.loadAds(activity);
 * adReq2.loadAds(activity);
 * </pre>
 * 
 * <p>
 * ロードに成功した場合、リスナーの {@link GNAdViewRequestListener#onGNAdViewsLoaded(GNAdView[])} に広告インスタンスが配列で引き渡される。 ロードに失敗した場合、 {@link GNAdViewRequestListener#onGNAdViewsFailedToLoad()} が発行される。
 * </p>
 * <p>
 * 本クラスは、複数の広告枠を1回のリクエストでロードしたい場合に利用する。
 * </p>
 * 
 */
public class GNAdViewRequest {

    /**
     * リクエスト共通部分.
     */
    private GNRequest request;

    /**
     * ロード完了イベントリスナー.
     */
    private GNAdViewRequestListener adListener = null;

    /**
     * ロガー.
     */
    private final GNAdLogger logger;

    /**
     * ロード中か否かのフラグ.
     */
    private boolean loading = false;

    /**
     * Kept from the constructor and used in buildViews as the Context of each GNAdView.
     */
    private Context context;

    /**
     * コンストラクタ。
     * 
     * @param in_context ActivityのContext
     * @param in_zoneIdList 複数の広告枠のZondIDをカンマ区切りにして渡す。下の説明参照
     * @throws IllegalArgumentException in_zoneIdListが不正な文字列の場合
     * <p>
     * [e.g. in_zoneIdListの文列例]
     * </p>
     * <p>
     * 1000,2000,3000のように、カンマ区切りで値を渡す。
     * </p>
     */
    public GNAdViewRequest(Context in_context, String in_zoneIdList) {

        this.logger = GNAdLogger.getInstance();
        // Manifest log settings are read before validation, so they apply even when the
        // constructor throws.
        this.logger.setManifestMetaData(in_context);

        // 引数チェック
        if (in_zoneIdList == null || in_zoneIdList.length() < 1) {
            throw new IllegalArgumentException("GNAdViewRequest: zoneids argument is empty.[E003]");
        }
        // String.split drops trailing empty strings, so 1001,1002, is accepted, while 1001,,1002
        // or 1001,abc contains a non-number and throws E004.
        String[] zoneIdList = in_zoneIdList.split(",");
        try {
            for (int i = 0; i < zoneIdList.length; i++) {
                Integer.parseInt(zoneIdList[i]);
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("GNAdViewRequest: zoneid argument is not number.[E004]");
        }

        // アプリIDの設定。
        this.context = in_context;
        // GNRequest receives the list in its original comma-separated form, not the split array.
        this.request = new GNRequest(this.logger, in_context, in_zoneIdList);

        // ベースURLを設定。
        String baseUrl = "https://ads.example/yie/ld/ms";
        this.request.setBaseUrl(baseUrl);
        this.request.setUrlSuffix("");
    }

    /**
     * イベントリスナーの取得.
     * 
     * @return {@link GNAdViewRequestListener}
     */
    public GNAdViewRequestListener getAdListener() {
        return this.adListener;
    }

    /**
     * 広告の読み込み。 コンストラクタで設定した広告枠ID分を読み込みにいく。
     * <p>
     * 本メソッドは、読み込み結果を待つことなく制御を戻す。 内部では、通信スレッドを開始する。
     * </p>
     * <p>
     * 使い方はクラスレベルのドキュメントを参照のこと。
     * </p>
     * 
     * @param in_activity ActivityのContext
     */
    public void loadAds(Activity in_activity) {

        // 広告のロード中に複数回の呼び出しを許可しない。
        if (this.loading) {
            this.logger.w("GNAdViewRequest", "ignore double launch!");
            return;
        }
        // Only notifyLoaded or notifyLoadFailed clears this flag.
        this.loading = true;

        // 通信状態チェック
        if (!GNUtil.isNetworkConnected(in_activity)) {
            // Without a network the failure is reported synchronously on the calling thread,
            // before loadAds returns.
            this.notifyLoadFailed();
            return;
        }

        // new Handler() binds to the calling thread's Looper, so loadAds must be called on a
        // thread that has one; results are delivered back on that thread.
        final Handler handler = new Handler();

        new Thread(new Runnable() {
            @Override
            public void run() {

                final ArrayList<GNBanner> list = new ArrayList<GNBanner>();

                try {

                    // リクエストを発行
                    String url = request.buildUrl();
                    logger.i("GNAdViewRequest", "willStartLoadURL : " + url);
                    // This blocking call runs on the worker thread; a null response skips parsing
                    // and leaves the list empty, so the failure path runs.
                    String response = GNUtil.requestWithTimeout(url, 10, GNUtil.getUserAgent(null));

                    logger.i("GNAdViewRequest", "didReceiveResponse : " + response);

                    // レスポンスのパース
                    if (response != null) {

                        try {

                            JSONObject json = new JSONObject(response);
                            // Each entry needs zoneid, cycle, browser_type, detectblank and
                            // js_tag; a missing or mistyped key throws JSONException, which ends
                            // the loop but keeps the entries already added.
                            JSONArray ads = json.getJSONArray("ads");
                            int length = ads.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject ad = ads.getJSONObject(i);
                                String zoneId = ad.getString("zoneid");
                                int cycle = ad.getInt("cycle");
                                int browserType = ad.getInt("browser_type");
                                boolean isDetectBlank = ad.getBoolean("detectblank");

                                String jsTag = ad.getString("js_tag");
                                String decodedTag = URLDecoder.decode(jsTag, "UTF-8");
                                // The doubled percent signs become single % in the output, and the
                                // decoded tag becomes the body; the page is built even for an
                                // empty tag, but the check below discards it.
                                String html = String.format(
                                        "<html><head><style type=\"text/css\">html, body{height: 100%%;} body{padding: 0px; margin: 0px;}img{width:100%%; height: auto;} </style></head><body>%s</body></html>", decodedTag);
                                // An entry whose js_tag decodes to nothing is skipped without
                                // failing the whole request.
                                if (decodedTag.length() < 1) {
                                    continue;
                                }
                                GNBanner adview = new GNBanner(zoneId, cycle, browserType, html, isDetectBlank);
                                list.add(adview);
                                logger.i("GNAdViewRequest", "zoneid=" + zoneId);
                                logger.i("GNAdViewRequest", "Ad content is: " + ad);
                            }

                        } catch (JSONException e) {
                            logger.w("GNAdViewRequest", "json parse error : " + e.toString());
                        }
                    }

                } catch (Exception e) {

                    // 握りつぶす
                    logger.w("GNAdViewRequest", "load error:", e);
                }

                // Every error above is only logged, so the posted result depends only on how many
                // banners were collected; the handler reads list only after the worker has
                // finished filling it.
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        // Zero usable banners, whether caused by a network error, bad JSON or only
                        // empty tags, is reported as a failure.
                        if (list.size() > 0) {

                            notifyLoaded(buildViews(list));
                        } else {

                            logger.w("GNAdViewRequest", "GNAdViewRequest: There is no valid banner ad.");
                            notifyLoadFailed();

                        }
                    }
                });
            }
        }).start();
    }

    /**
     * イベントリスナーの設定.
     * 
     * @param listener {@link GNAdViewRequestListener}
     */
    public void setAdListener(GNAdViewRequestListener listener) {
        this.adListener = listener;
    }

    /**
     * 位置情報を利用するかを設定する。
     * 
     * @param enable 位置情報を利用するか
     */
    public void setGeoLocationEnable(boolean enable) {

        this.request.setGeoLocationEnable(enable);
    }

    /**
     * ログ出力レベルを設定する。
     * 
     * @param priority ログ出力レベル
     */
    public void setLogPriority(int priority) {
        this.logger.setPriority(priority);
    }

    /**
     * テストモードの設定をする。
     * <p>
     * ※Releaseバージョンのリリースを行う際は、本メソッドの引数を“false”へ必ず変更してください
     * </p>
     * 
     * @param in_testMode
     *            - "true"でテストモードに入る。
     */
    public void setTestMode(final boolean in_testMode) {

        request.setTestMode(in_testMode);
    }

    /**
     * テストモードで用いるBaseURLを上書きする。
     * 
     * @param in_baseUrl
     *            - テストモード用のベースURL
     */
    public void setTestSdkBaseUrl(final String in_baseUrl) {

        request.setTestSdkBaseUrl(in_baseUrl);
    }

    /* ----------------------------------------------------------------------------------------
    *
    * ここから内部メソッド
    *
    * ----------------------------------------------------------------------------------------*/

    private GNAdView[] buildViews(ArrayList<GNBanner> in_banners) {

        ArrayList<GNAdView> result = new ArrayList<GNAdView>();

        Iterator<GNBanner> ite = in_banners.iterator();
        while (ite.hasNext()) {

            GNBanner in_banner = ite.next();

            // Every banner gets the same fixed size and touch type, whatever zone it came from.
            GNAdView adView = new GNAdView(this.context, GNAdSize.W320H50, GNTouchType.TAP_AND_FLICK);
            // The cycle value parsed from the response is overwritten with 0 before the banner is
            // attached to its view.
            in_banner.cycle = 0;
            adView.setAppId(in_banner.zoneId);
            adView.setLogPriority(this.logger.getPriority());
            adView.adController.setBanner(in_banner);
            // Each view keeps a reference back to this request.
            adView.adViewRequest = this;
            result.add(adView);
        }

        return result.toArray(new GNAdView[result.size()]);
    }

    /**
     * イベント広告ロード失敗発行処理.
     */
    private void notifyLoadFailed() {

        // loading is reset before the listener runs, so the listener can call loadAds again from
        // inside its callback.
        this.loading = false;
        this.logger.w("GNAdViewRequest", "load Failed!");

        if (this.adListener != null) {

            this.adListener.onGNAdViewsFailedToLoad();
        }
    }

    /**
     * イベント広告ロード完了発行処理.
     * 
     * @param adViews
     *            - 正しく読み込めたAdViewの配列
     */
    private void notifyLoaded(GNAdView[] adViews) {

        // Same order as notifyLoadFailed: the flag is reset first, so a reload started from
        // onGNAdViewsLoaded is not ignored.
        this.loading = false;
        this.logger.i("GNAdViewRequest", "load Success");

        if (this.adListener != null) {

            this.adListener.onGNAdViewsLoaded(adViews);
        }
    }
}
