/*
 * loadAd fetches the network list on a background thread, then builds adaptees and starts loading
 * on the UI thread. Each adaptee's outcome comes back through AdapteeListener, which either
 * records a loaded adaptee and reports success or moves on to the next adaptee. All list and flag
 * changes happen on the UI thread through runOnUiThread. isProcessing marks a load or show in
 * progress, and destroyed silences every later callback. showAd then uses loaded adaptees in the
 * order they arrived.
 */
package jp.co.privonia.gnadsdk.internal.mediation;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.common.GNSHttpConnection;
import jp.co.privonia.gnadsdk.common.GNUtil;

/**
 * メディエーションの本体。広告枠の広告ネットワーク一覧をサーバから取得し、ネットワークごとの
 * {@link GNSAdaptee} を生成して、一覧の順に広告を読み込み、表示する。
 * <p>
 * サブクラスは setLoadUrl で一覧のURLを、workerListener にアダプティーのイベントを受けるリスナーを設定し、
 * 読み込み結果は workerListener から adapteeListener へ渡す。結果は notifyResult で通知される。
 * </p>
 */
public class GNSAdMediator {

    private static final String TAG = "GNSAdMediator";

    /** 読み込み結果 */
    public enum MediatorNotifyStatus {
        SUCCESS, FAIL
    }

    /**
     * Used to run results on the UI thread, and passed to each adaptee.
     */
    protected final Activity activity;

    protected final GNAdLogger log;

    /** 読み込み中と表示中は true */
    public boolean isProcessing = false;

    /** アダプティーのイベントを受け取るリスナー(サブクラスが設定する) */
    protected GNSAdaptee.GNSAdapteeListener workerListener;

    /** アダプティーの読み込み結果を受け取る */
    protected final AdapteeListener adapteeListener = new AdapteeListener();

    /**
     * Read when loadAd starts, so setZoneId affects only the next load.
     */
    private String zoneId;

    /**
     * If left empty, the list URL has no scheme and connect fails with 1001.
     */
    private String loadUrl = "";

    private final String userAgent;

    /** 今回の読み込みで生成したアダプティー(一覧の順) */
    private final ArrayList<GNSAdaptee> adaptees = new ArrayList<GNSAdaptee>();

    /** 次に読み込むアダプティーの位置 */
    private int nextAdaptee = 0;

    /** 広告を読み込み済みで、表示できるアダプティー */
    private final ArrayList<GNSAdaptee> loadedAdaptees = new ArrayList<GNSAdaptee>();

    /**
     * Set only by destroy and never cleared, so a destroyed mediator ignores loadAd and every
     * pending callback.
     */
    private boolean destroyed = false;

    /**
     * @param preferKey SDKの SharedPreferences の名前(設定は GNSEnv が読む)
     */
    public GNSAdMediator(Activity activity, String zoneId, String preferKey) {
        this.activity = activity;
        this.zoneId = zoneId;
        this.log = GNAdLogger.getInstance();
        // Read once at construction and sent with every list request.
        this.userAgent = GNSPrefUtil.getUserAgent(activity);
    }

    /** 広告ネットワーク一覧のURLを設定する. */
    protected void setLoadUrl(String url) {
        this.loadUrl = url;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * Returns the live list, so changes made by the caller affect which ad showAd uses next.
     */
    public ArrayList<GNSAdaptee> getLoadedAdaptees() {
        return loadedAdaptees;
    }

    /**
     * Gets the zone's list {"adnetworks":[{"adnetwork_name", "class_name", "params"}, ...]} from
     * loadUrl?ver=6.2.1&zoneid=..., creates each listed adaptee by class name and loads them one
     * after another until one has an ad. Ends in notifyResult: SUCCESS, or FAIL with 1101 (no zone
     * ID), 1001 (no connection), 1201 (status not 200), 9001 (bad list) or 80011 (no adnetwork had
     * an ad, also when none could be created). With an ad already loaded, SUCCESS comes at once.
     * A call during a load is ignored.
     */
    public void loadAd() {
        if (isProcessing || destroyed) {
            return;
        }
        // Adaptees loaded earlier, including ones that answered late, are reported at once without
        // a new request.
        if (!loadedAdaptees.isEmpty()) {
            notifyResult(MediatorNotifyStatus.SUCCESS, null);
            return;
        }
        // Checked before isProcessing is set, so this failure leaves the mediator free for another
        // call.
        if (zoneId == null || zoneId.isEmpty()) {
            notifyResult(MediatorNotifyStatus.FAIL, new GNSException("AdVendor", 1101, "zoneId is empty"));
            return;
        }
        // Set before the thread starts, so a second loadAd during the request returns at the guard
        // above.
        isProcessing = true;
        final String url = loadUrl + "?ver=6.2.1&zoneid=" + zoneId;
        log.i(TAG, "willStartLoadURL : " + url);

        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONArray networks = null;
                GNSException error = null;
                try {
                    GNSHttpConnection conn = new GNSHttpConnection();
                    // No retries are set, so a single failed attempt is reported as 1001.
                    conn.setUrl(url).setConnectTimeout(5000).setReadTimeout(10000).setUserAgent(userAgent);
                    conn.connect();
                    // Any status other than 200, including other 2xx codes, becomes 1201.
                    if (conn.getResponseCode() != 200) {
                        throw new GNSException("AdVendor", 1201, "STATUS_CODE=" + conn.getResponseCode());
                    }
                    // A body that is not JSON or has no adnetworks key throws JSONException, which
                    // is reported as 9001.
                    networks = new JSONObject(conn.getResponseBody()).getJSONArray("adnetworks");
                } catch (GNSException e) {
                    error = e;
                } catch (JSONException e) {
                    error = new GNSException("AdVendor", 9001, e.getMessage());
                }
                final JSONArray list = networks;
                final GNSException failure = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A destroy during the request drops the result without calling
                        // notifyResult.
                        if (destroyed) {
                            return;
                        }
                        if (list == null) {
                            notifyResult(MediatorNotifyStatus.FAIL, failure);
                        } else {
                            // An empty or unusable list leaves adaptees empty, so loadNextAdaptee
                            // fails at once with 80011.
                            createAdaptees(list);
                            loadNextAdaptee();
                        }
                    }
                });
            }
        }).start();
    }

    private void createAdaptees(JSONArray list) {
        adaptees.clear();
        // Restarts the walk at the first entry of the new list.
        nextAdaptee = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject network = list.optJSONObject(i);
            if (network == null) {
                continue;
            }
            // Entries whose class name yields no GNSAdaptee are skipped with a warning; the
            // remaining entries keep their order.
            Object obj = GNUtil.createInstance(network.optString("class_name"));
            if (obj instanceof GNSAdaptee) {
                GNSAdaptee adaptee = (GNSAdaptee) obj;
                // workerListener is handed over here, so a subclass must set it before the list
                // arrives.
                adaptee.setUp(activity, network.optString("adnetwork_name"), network.optJSONObject("params"), workerListener);
                adaptees.add(adaptee);
            } else {
                log.w(TAG, "adnetwork is not available: " + network.optString("adnetwork_name"));
            }
        }
    }

    /** 次のアダプティーを読み込む。残りが無ければ 80011 で失敗を通知する. */
    private void loadNextAdaptee() {
        // Example with two adaptees that both fail: the calls at index 0 and 1 load them, and the
        // third call sees 2 ≥ 2 and reports 80011.
        if (nextAdaptee >= adaptees.size()) {
            notifyResult(MediatorNotifyStatus.FAIL, new GNSException("AdVendor", 80011, "no ad from any adnetwork"));
            return;
        }
        // The post-increment loads the current index and moves to the next one in a single step.
        GNSAdaptee adaptee = adaptees.get(nextAdaptee++);
        log.i(TAG, "load adnetwork " + adaptee.getAdnetworkName());
        adaptee.loadAd();
    }

    /**
     * Shows the first loaded ad and drops it from the loaded list. With none loaded it throws,
     * which the caller reports.
     */
    public void showAd() {
        isProcessing = true;
        // Loaded ads are shown in arrival order, so index 0 is the oldest.
        GNSAdaptee adaptee = loadedAdaptees.remove(0);
        adaptee.showAd();
        isProcessing = false;
    }

    /**
     * 読み込み結果の通知。サブクラスは super を呼んでからアプリへ通知する.
     */
    protected void notifyResult(MediatorNotifyStatus status, GNSException exception) {
        // Cleared first, so a subclass that notifies the app after calling super lets the app
        // start a new loadAd from its callback.
        isProcessing = false;
        if (status == MediatorNotifyStatus.FAIL) {
            // Every FAIL call in this class passes an exception, whose code and message are logged
            // here.
            log.w(TAG, "load failed: " + exception.getCode() + " " + exception.getMessage());
        } else {
            log.i(TAG, "load success");
        }
    }

    public void destroy() {
        // Set first, so callbacks already posted to the UI thread return without acting.
        destroyed = true;
        for (GNSAdaptee adaptee : adaptees) {
            adaptee.destroy();
        }
        adaptees.clear();
        loadedAdaptees.clear();
    }

    public void onPause() {
        // Forwarded to every adaptee in the current list, whether loaded or not.
        for (GNSAdaptee adaptee : adaptees) {
            adaptee.onPause();
        }
    }

    public void onResume() {
        for (GNSAdaptee adaptee : adaptees) {
            adaptee.onResume();
        }
    }

    public void onStart() {
        for (GNSAdaptee adaptee : adaptees) {
            adaptee.onStart();
        }
    }

    public void onStop() {
        for (GNSAdaptee adaptee : adaptees) {
            adaptee.onStop();
        }
    }

    /**
     * アダプティーの読み込み結果を受け取る。イベントはUIスレッドで処理する。
     */
    protected class AdapteeListener {

        /** A late ad still joins the loaded list; only a running load is answered. */
        public void adapterDidReceiveAd(final GNSAdaptee adaptee) {
            // Adaptees may call from any thread; posting keeps all list and flag changes on the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) {
                        return;
                    }
                    // An adaptee that reports twice is kept only once.
                    if (!loadedAdaptees.contains(adaptee)) {
                        loadedAdaptees.add(adaptee);
                    }
                    // Outside a load, for example after 80011 was reported, the ad is only stored,
                    // and the next loadAd succeeds at once.
                    if (isProcessing) {
                        notifyResult(MediatorNotifyStatus.SUCCESS, null);
                    }
                }
            });
        }

        /** 読み込み中なら次のアダプティーへ進む. */
        public void didFailToLoadAdwithError(final GNSException exception) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Logged in every case; the network name may be null.
                    log.w(TAG, exception.getAdnetworkName() + " failed: " + exception.getCode());
                    // A failure moves to the next adaptee only during a load; otherwise it is only
                    // logged.
                    if (isProcessing && !destroyed) {
                        loadNextAdaptee();
                    }
                }
            });
        }
    }
}
