/*
 * Base class for the adaptee that drives one ad network on behalf of a mediator. setUp must run
 * first, because every protected field stays null until it does. After that the mediator calls
 * loadAd, and once a load has succeeded it calls showAd. Each outcome reaches the mediator only
 * through the listener handed to setUp. The lifecycle hooks are empty, so a subclass overrides
 * only the ones it needs.
 */
package jp.co.privonia.gnadsdk.internal.mediation;

import android.app.Activity;

import org.json.JSONObject;

import jp.co.privonia.gnadsdk.common.GNSException;

/**
 * 広告ネットワーク1つを GNSAdMediator につなぐアダプティーの基底クラス。
 * <p>
 * サブクラスは広告ネットワークごとにアプリ側が用意する(public な引数なしコンストラクタが必要)。
 * GNSAdMediator が広告ネットワーク一覧の class_name から生成し、結果は listener で受け取る。
 * </p>
 */
public abstract class GNSAdaptee {

    /** アダプティーのイベントを受け取るリスナー. */
    public interface GNSAdapteeListener {

        void didFailToLoadAdwithError(GNSException exception);

        /**
         * The untyped param is passed through unchanged; the test adaptees send either null or a
         * GNSVideoRewardData.
         */
        void adapterDidReceiveAd(GNSAdaptee adaptee, Object param);

        void adapterDidShownAd(GNSAdaptee adaptee, Object param);

        void adapterDidCloseAd(GNSAdaptee adaptee, Object param);
    }

    /** リワード広告のアダプティーのリスナー。報酬の付与も受け取る. */
    public interface GNSRewardVideoAdapteeListener extends GNSAdapteeListener {

        void didRewardUserWithReward(GNSAdaptee adaptee, Object param);
    }

    /**
     * Holds the activity given to setUp, so subclasses can use it when they load or show.
     */
    protected Activity activity;

    protected String adnetworkName;

    /** 広告ネットワーク一覧でこのネットワークに付いていた params(無ければ空) */
    protected JSONObject params;

    /**
     * The only path back to the mediator; a subclass that never calls it leaves the mediator
     * waiting.
     */
    protected GNSAdapteeListener listener;

    /** 生成直後に GNSAdMediator が呼ぶ. */
    void setUp(Activity activity, String adnetworkName, JSONObject params, GNSAdapteeListener listener) {
        this.activity = activity;
        this.adnetworkName = adnetworkName;
        // A null params is replaced with an empty object, so subclasses can call optString or
        // optDouble without a null check.
        this.params = (params != null) ? params : new JSONObject();
        this.listener = listener;
    }

    public String getAdnetworkName() {
        return adnetworkName;
    }

    /** 広告を読み込む。結果は listener の adapterDidReceiveAd か didFailToLoadAdwithError で返す. */
    public abstract void loadAd();

    /** 読み込んだ広告を表示する。表示と終了は adapterDidShownAd と adapterDidCloseAd で返す. */
    public abstract void showAd();

    /**
     * All five lifecycle hooks are empty on purpose, so they are safe to leave unimplemented.
     */
    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
    }
}
