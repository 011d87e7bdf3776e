/*
 * Collects request parameters for a banner ad zone, turns them into a request URL and fetches
 * banners on a background AsyncTask. Setters only put entries into the params map; requestUrl
 * changes only when buildRequestUrl or rebuildUrl runs, so values set after the last rebuild are
 * not sent. startLoad allows one load at a time. APITask fetches the advertising ID on its first
 * run, sends the request and passes the body to GNBanner.parseBanners. Back on the main thread it
 * clears the busy flag and reports loadFinished or loadFailed.
 */
package jp.co.privonia.gnadsdk.banner;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.common.GNSHttpConnection;

/**
 * 広告をロードするクラス。
 *
 */
class GNAdLoader {

    /** ロガー. */
    private final GNAdLogger logger;

    /** テストモードフラグ. */
    private boolean testMode = false;

    /** リクエストに付与するパラメータ. */
    private final HashMap<String, String> params;

    /** 上書き指定のBaseUrl. */
    private String customBaseUrl = null;

    /** アプリID. */
    private String appId = null;

    /** ロードした広告のリスト. */
    private ArrayList<GNBanner> banners = null;

    /** 広告をリクエストするURL. */
    private String requestUrl = "";

    /** 広告ロード中フラグ. */
    private boolean loadInProgress = false;

    /** 前回設定した緯度. */
    private String lastLat = "";

    /** 前回設定した経度. */
    private String lastLng = "";

    /** 広告IDを取得済みか */
    private boolean advertisingIdFetched = false;

    /** コンテキスト */
    private Context context = null;

    /** ユーザーエージェント */
    private String userAgent = null;

    /** AdSpaceで広告を表示するか、否か */
    private boolean adBlank = false;

    /**
     * コンストラクタ。
     *
     * @param logger GNAdLoggerオブジェクト
     * @param context アプリケーションのコンテキスト
     */
    protected GNAdLoader(final GNAdLogger logger, final Context context) {

        // params is final and created here, so the null check in buildRequestUrl always passes for
        // it; banners starts empty and is the list later handed to GNBanner.parseBanners.
        this.params = new HashMap<String, String>();
        this.logger = logger;
        this.banners = new ArrayList<GNBanner>();
        this.context = context;
    }

    /**
     * baseURLを取得.
     *
     * @return BaseURL
     */
    private final String getBaseUrl() {

        String baseUrl = "";

        // In test mode the base is customBaseUrl if one was stored, otherwise an empty string, so
        // the request URL then begins directly with ?ver=.
        if (this.testMode) {

            // デバッグ時
            if (this.customBaseUrl != null) {
                baseUrl = this.customBaseUrl;
            }
        } else {

            // リリース時
            baseUrl = "https://ads.example/yie/ld/ms";
        }

        return baseUrl;
    }

    /**
     * ジェネレーションIDを取得.
     *
     * @return ジェネレーションID
     */
    protected int getGenerationId() {

        int value = 0;
        // GenerationID is stored as text, and only setGenerationId writes it, from an int, so the
        // parse always sees a number; when the key is absent the result is 0.
        String valueStr = this.params.get("GenerationID");

        if (valueStr != null) {
            value = Integer.valueOf(valueStr).intValue();
        }

        return value;
    }

    /**
     * 端末が設定している国コードを設定.
     *
     * @param lan 国コード
     */
    protected void setLanguage(final String lan) {

        if (lan != null && lan.length() > 0) {

            this.params.put("lan", lan);
        }
    }

    /**
     * ユーザが設定しているローケーションを設定.
     *
     * @param localeId ローケーション
     */
    protected void setLocaleId(final String localeId) {

        // Only two-character values are accepted: JP is stored, while JPN or an empty string is
        // silently ignored and any earlier value stays.
        if (localeId != null && localeId.length() == 2) {
            this.params.put("LocaleID", localeId);
        }
    }

    /**
     * ユーザが設定している都道府県を設定.
     *
     * @param param 都道府県
     */
    protected void setLocation(final String param) {

        if (param != null && param.length() > 0) {
            this.params.put("Location", param);
        }
    }

    /**
     * バナー一覧を取得。
     *
     * @return バナー一覧
     */
    protected ArrayList<GNBanner> getBanners() {
        return this.banners;
    }

    /**
     * 広告宣伝ID(AID:Advertising ID)を設定.
     *
     * @param advertisingId 広告宣伝ID
     */
    protected void setAdvertisingId(final String advertisingId) {
        // This stores under a_adid, a different key from setAdvertisingIdValue, which
        // fetchAdvertisingId uses and which writes i_adid.
        if (advertisingId != null && advertisingId.length() > 0) {
            this.params.put("a_adid", advertisingId);
        }
    }

    /**
     * ユーザエージェントを設定.
     *
     * @param param ユーザエージェント
     */
    protected void setUserAgent(final String param) {

        if (param != null && param.length() > 0) {
            this.params.put("ua", param);
        }
    }

    /**
     * 通信時に使うユーザーエージェントを設定。
     *
     * @param userAgent ユーザーエージェントを設定する
     */
    protected void setUserAgentOverride(final String userAgent) {

        if (userAgent != null && userAgent.length() > 0) {
            // Unlike the ua parameter from setUserAgent, this value is not added to the query;
            // fetchBanners passes it to GNSHttpConnection as the request user agent.
            this.userAgent = userAgent;
        }
    }

    /**
     * ジェネレーションIDを設定.
     *
     * @param value ジェネレーションID
     */
    protected void setGenerationId(final int value) {
        this.params.put("GenerationID", String.valueOf(value));
    }

    /**
     * テストモードフラグを設定.
     *
     * @param testMode テストモードフラグ
     */
    public final void setTestMode(final boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * アプリID設定。
     *
     * @param zoneid アプリID
     */
    protected void setAppId(final String zoneid) {
        // The message is built before the check so it can show the rejected value, e.g. Invalid
        // App ID: null [E002].
        String errMsg = "Invalid App ID: " + zoneid + " [E002]";
        if (zoneid == null || zoneid.isEmpty()) {
            throw new IllegalArgumentException(errMsg);
        }

        // appId is not put into params; buildRequestUrl writes it into zoneid and app_id directly,
        // and startLoad copies it into each APITask.
        this.appId = zoneid;
    }

    /**
     * 端末のモデルを設定。.
     *
     * @param deviceModel 端末のモデル
     */
    protected void setDeviceModel(final String deviceModel) {
        if (deviceModel != null && deviceModel.length() > 0) {
            this.params.put("dv_model", deviceModel);
        }
    }

    /**
     * 性別を設定.
     *
     * @param param 性別
     */
    protected void setGenderId(final int param) {
        // Any int is stored; getGenderId reads it back and returns 0 when it was never set.
        this.params.put("GenderID", String.valueOf(param));
    }

    /**
     * AP IDを設定.
     *
     * @param param AP ID
     */
    protected void setApId(final String param) {
        if (param != null && param.length() > 0) {
            this.params.put("ap_id", param);
        }
    }

    /**
     * アプリIDを取得.
     *
     * @return アプリID
     */
    protected String getAppId() {
        return this.appId;
    }

    /**
     * キャリア名。
     *
     * @param carrier キャリア
     */
    protected void setCarrier(final String carrier) {
        if (carrier != null && carrier.length() > 0) {
            this.params.put("carrie", carrier);
        }
    }

    /**
     * 広告IDを取得する。
     */
    public void fetchAdvertisingId() {
        AdvertisingIdClient.Info adInfo = null;
        try {
            // getAdvertisingIdInfo blocks and must not run on the main thread; this loader reaches
            // it from APITask.doInBackground. Every failure is logged and leaves adInfo null.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
        } catch (IOException e) {
            this.logger.w("GNAdLoader", e.toString());
        } catch (GooglePlayServicesNotAvailableException e) {
            this.logger.w("GNAdLoader", e.toString());
        } catch (IllegalStateException e) {
            this.logger.w("GNAdLoader", e.toString());
        } catch (GooglePlayServicesRepairableException e) {
            this.logger.w("GNAdLoader", e.toString());
        } catch (Exception e) {
            this.logger.w("GNAdLoader", e.toString());
        }

        // The ID, the tracking flag and the rebuilt URL are applied only when a non-empty ID was
        // obtained; otherwise params and requestUrl stay as they were.
        if (adInfo != null) {
            String advertisingId = adInfo.getId();
            boolean limitAdTracking = adInfo.isLimitAdTrackingEnabled();
            if (advertisingId != null && advertisingId.length() > 0) {
                this.setAdvertisingIdValue(advertisingId);
                this.setAdTracking(limitAdTracking);
                // The rebuild reuses the adBlank value of the last buildRequestUrl call, so i_adid
                // and ad_track join the URL without changing the ad_blank choice.
                this.rebuildUrl();
            }
        }
        // Set even when fetching failed, so the lookup runs at most once per loader, and later
        // loads send whatever params already hold.
        this.advertisingIdFetched = true;
    }

    /**
     * ユーザが設定しているローケーションを取得.
     *
     * @return ローケーション
     */
    protected String getLocaleId() {
        return this.params.get("LocaleID");
    }

    /**
     * ユーザが設定している都道府県を取得.
     *
     * @return 都道府県
     */
    protected String getLocation() {
        return this.params.get("Location");
    }

    /**
     * 現在の設定でリクエストURLを作り直す
     *
     */
    protected void rebuildUrl() {
        // Values set through the setters reach requestUrl only when this method or buildRequestUrl
        // runs.
        buildRequestUrl(this.adBlank);
    }

    /**
     * 上書き指定のBaseURLを設定.
     *
     * @param baseUrl BaseURL
     */
    public void setCustomBaseUrl(final String baseUrl) {

        // The custom URL is kept only if test mode is already on, so setTestMode(true) must come
        // first; a call made in release mode is dropped and not remembered.
        if (this.testMode && baseUrl != null && baseUrl.length() > 0) {
            this.customBaseUrl = baseUrl;
        }
    }

    /**
     * 広告をロードする.
     *
     * @param listener GNAdLoadEventListener
     */
    protected void startLoad(final GNAdLoadEventListener listener) {

        // 重複する読み込みを許さない。
        if (this.loadInProgress) {
            // A second call while a load is running is dropped without notifying its listener.
            return;
        }
        // Cleared only in APITask.onPostExecute, so if a task never completes, all later loads
        // stay blocked.
        this.loadInProgress = true;

        // ロード実行。
        new APITask(listener, this.appId).execute();
    }

    /**
     * アプリ名を設定.
     *
     * @param apName アプリ名
     */
    protected void setApName(final String apName) {
        if (apName != null && apName.length() > 0) {
            this.params.put("ap_name", apName);
        }
    }

    /**
     * アプリ名を取得.
     *
     * @return アプリ名
     */
    protected String getApName() {
        return this.params.get("ap_name");
    }

    /**
     * リクエストURLを作成する。
     *
     * @param adBlank AdSpaceで広告を表示するか、否か
     */
    protected void buildRequestUrl(boolean adBlank) {
        this.adBlank = adBlank;

        String baseUrl = this.getBaseUrl();
        String ver = "6.2.1";
        // With appId 1000, adBlank true and only lan=ja in params, the result is the base URL
        // followed by ?ver=6.2.1&zoneid=1000&app_id=1000&yield=1&ad_blank=1&lan=ja; appId itself
        // is not encoded.
        requestUrl = baseUrl + "?ver=" + ver + "&zoneid=" + this.appId + "&app_id=" + this.appId + "&yield=" + "1"
                + ((adBlank) ? "&ad_blank=1" : "");

        HashMap<String, String> param = this.params;
        if (param != null) {
            // HashMap iteration has no fixed order, so the extra parameters may appear in any
            // order; only values go through Uri.encode, and keys are appended as they are.
            Iterator<HashMap.Entry<String, String>> it = param.entrySet().iterator();
            while (it.hasNext()) {
                HashMap.Entry<String, String> entry = it.next();
                requestUrl += "&" + entry.getKey() + "=" + Uri.encode(entry.getValue());
            }
        }
    }

    /**
     * AP IDを取得.
     *
     * @return AP ID
     */
    protected String getApId() {

        return this.params.get("ap_id");
    }

    /**
     * 広告ID値を設定.
     *
     * @param param 広告ID値
     */
    protected void setAdvertisingIdValue(final String param) {
        if (param != null && param.length() > 0) {
            this.params.put("i_adid", param);
        }
    }

    /**
     * 性別を取得.
     *
     * @return 性別
     */
    protected int getGenderId() {
        int param = 0;
        String paramStr = this.params.get("GenderID");
        if (paramStr != null) {
            param = Integer.valueOf(paramStr).intValue();
        }
        return param;
    }

    /**
     * 広告トラッキングフラグを設定。
     *
     * @param disableAdTracking 広告トラッキング制限フラグ
     */
    protected void setAdTracking(final boolean disableAdTracking) {
        if (disableAdTracking) {
            // The flag is inverted for the query: limited tracking (true) sends ad_track=0, and
            // unrestricted tracking sends ad_track=1.
            this.params.put("ad_track", "0");
        } else {
            this.params.put("ad_track", "1");
        }
    }

    /**
     * 緯度経度を設定.
     *
     * @param lat 緯度
     * @param lng 経度
     * @return 緯度経度をセットした、否か
     */
    protected boolean setGeoLocation(final String lat, final String lng) {

        boolean updateLocation = false;

        // A null or empty value for either coordinate leaves the previous pair in place and
        // returns false.
        if (lat != null && lng != null && lat.length() > 0 && lng.length() > 0) {

            // An unchanged pair returns false, e.g. a second call with 35.6 and 139.7, so true
            // means the map now holds a new pair; the URL is not rebuilt here.
            if (lat.equals(this.lastLat) && lng.equals(this.lastLng)) {
                return false;
            }

            this.lastLat = lat;
            this.params.put("geo_lat", lat);

            this.lastLng = lng;
            this.params.put("geo_lng", lng);

            updateLocation = true;
        }
        return updateLocation;
    }

    /**
     * サーバに投げるための非同期タスク.
     *
     */
    class APITask extends AsyncTask<Void, Void, ArrayList<GNBanner>> {

        /** リスナー. */
        GNAdLoadEventListener listener;

        /** アプリID. */
        String appId;

        /**
         * コンストラクタ。
         *
         * @param listener GNAdLoadEventListener
         * @param appId アプリID
         */
        public APITask(final GNAdLoadEventListener listener, final String appId) {
            this.listener = listener;
            this.appId = appId;
        }

        /**
         * 非同期APIタスク.
         *
         * @param arg0 void
         * @return ArrayList<GNBanner> banners
         */
        @Override
        protected ArrayList<GNBanner> doInBackground(final Void... arg0) {
            ArrayList<GNBanner> banners = null;

            try {
                // 非同期のAPIタスク
                banners = fetchBanners(this.appId);
            } catch (GNSException ex) {

                // Any GNSException from fetchBanners, including the one for an empty app ID, is
                // logged and turned into a null result, which onPostExecute reports as loadFailed.
                logger.w("GNAdLoader", "Failed load Ad tag", ex);
            }

            return banners;
        }

        /**
         * 広告タスク終了時に発行される処理。
         *
         * @param banners ロードされたバナー
         */
        @Override
        protected void onPostExecute(final ArrayList<GNBanner> banners) {

            // onPostExecute runs on the main thread, and the flag is cleared before the listener
            // is called, so the listener may start another load.
            GNAdLoader.this.loadInProgress = false;
            if (this.listener != null) {

                // クライアントにロード終了を通知。
                if (banners != null) {
                    // An empty but non-null list still counts as finished; only null means
                    // failure.
                    this.listener.loadFinished(banners);
                } else {
                    this.listener.loadFailed();
                }
            }
        }

        /**
         * サーバーに広告を取得しに行く実体。
         *
         * @param appId アプリID
         * @return 取得した広告を全て保持した配列
         * @throws GNSException アプリIDが不正な場合
         */
        private ArrayList<GNBanner> fetchBanners(final String appId) throws GNSException {

            // バリデーション
            if (appId == null || "".equals(appId)) {
                throw new GNSException(30001);
            }

            // 広告宣伝IDの抽出
            if (!GNAdLoader.this.advertisingIdFetched) {
                // On the first load this runs on the worker thread and rebuilds requestUrl before
                // the URL is read below, so even the first request carries the advertising ID.
                fetchAdvertisingId();
            }

            logger.i("GNAdLoader", "willStartLoadURL : " + requestUrl);

            // /////////////////////////////////////////////
            // リクエストを実行
            // /////////////////////////////////////////////
            String response = "";

            try {
                GNSHttpConnection conn = new GNSHttpConnection();
                // The values 1000 and 10000 go to GNSHttpConnection as connect and read timeouts;
                // userAgent is null unless setUserAgentOverride received a non-empty value.
                conn.setUrl(requestUrl).setConnectTimeout(1000).setReadTimeout(10000).setUserAgent(userAgent);

                conn.connect();

                // ステータスコードのチェック処理。
                if (conn.getResponseCode() == 200) {

                    // 正常通信した場合。
                    response = conn.getResponseBody();
                    // For any status other than 200, response stays an empty string and still goes
                    // to parseBanners below, which then decides the result.
                    logger.i("GNAdLoader", "didReceiveResponse : " + response);
                } else {
                    // 正常に通信されなかった場合の処理。
                    logger.w("GNAdLoader", "STATUS_CODE=" + conn.getResponseCode());
                }

            } catch (GNSException ex) {
                logger.w("GNAdLoader", ex.getMessage());
                // A connection failure returns null, unlike the non-200 path, and reaches the
                // listener as loadFailed.
                return null;
            }

            // The response text is passed together with the loader's own banners list from
            // getBanners.
            return GNBanner.parseBanners(response, getBanners());
        }
    }
}
