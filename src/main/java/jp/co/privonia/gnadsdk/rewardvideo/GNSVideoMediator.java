/*
 * Runs the reward-video variant of the generic ad mediator and relays its outcomes to the
 * application's GNSRewardVideoAdListener. The constructor chooses the load URL and installs an
 * inner WorkerListener as the inherited workerListener. That listener receives adaptee callbacks:
 * load success and failure go on to the inherited adapteeListener, while playback start, close and
 * reward go straight to the app. The final load outcome arrives through notifyResult. Every app
 * notification is posted to the activity's UI thread with runOnUiThread.
 */
package jp.co.privonia.gnadsdk.rewardvideo;

import android.app.Activity;

import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.internal.mediation.GNSAdMediator;
import jp.co.privonia.gnadsdk.internal.mediation.GNSAdaptee;
import jp.co.privonia.gnadsdk.internal.mediation.GNSEnv;

public class GNSVideoMediator
        extends GNSAdMediator {

    /**
     * Set by the app through setRewardVideoListener. The playback callbacks check it for null, but
     * notifyResult calls it directly, so it must be set before a load finishes.
     */
    private GNSRewardVideoAdListener rewardVideoListener;

    public GNSVideoMediator(Activity activity, String appId, String adspotId) {
        super(activity, appId, adspotId);

        // A custom endpoint from GNSEnv replaces the default reward-video URL only when GNSEnv
        // reports it enabled.
        setLoadUrl(GNSEnv.getInstance().isCustomRewardVideoUrlEnabled() ? GNSEnv.getInstance().getCustomRewardVideoUrl()
                : "https://a-mobile.adserver.example/yie/ld/rwd");
        workerListener = new WorkerListener();
    }

    public void setRewardVideoListener(GNSRewardVideoAdListener rewardVideoListener) {
        this.rewardVideoListener = rewardVideoListener;
    }



    /**
     * The superclass handles the status first, then SUCCESS or FAIL is announced to the app on the
     * UI thread; any other status produces no app callback.
     */
    @Override
    protected void notifyResult(GNSAdMediator.MediatorNotifyStatus mediatorNotifyStatus,
            final GNSException exception) {
        super.notifyResult(mediatorNotifyStatus, exception);
        if (mediatorNotifyStatus == GNSAdMediator.MediatorNotifyStatus.SUCCESS) {
            this.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    GNSVideoMediator.this.log.i("Mediator", "Video reword load success Successful application side notification");
                    GNSVideoMediator.this.rewardVideoListener.rewardVideoAdDidReceiveAd();
                }
            });
        } else if (mediatorNotifyStatus == GNSAdMediator.MediatorNotifyStatus.FAIL) {
            this.activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    GNSVideoMediator.this.log.i("Mediator",
                            exception.getAdnetworkName() + ":Video reword load failed Notify the application side " + exception.getCode() + ":"
                            + exception.getMessage());
                    // The generic exception is copied into the reward-video type, carrying over
                    // its network name, code and message unchanged.
                    GNSVideoRewardException rwdException = new GNSVideoRewardException(
                            exception.getAdnetworkName(), exception.getCode(),
                            exception.getMessage());
                    GNSVideoMediator.this.rewardVideoListener.didFailToLoadWithError(rwdException);
                }
            });
        }

    }


    /**
     * Receives adaptee events for this mediator. Load events are not sent to the app here; they
     * pass to adapteeListener, and the app hears the load result only through notifyResult.
     */
    private class WorkerListener implements GNSAdaptee.GNSRewardVideoAdapteeListener {

        @Override
        public void adapterDidReceiveAd(GNSAdaptee adaptee, Object optionalObject) {
            GNSVideoMediator.this.log.debug("Mediator", "Video reword loading success " + adaptee.getAdnetworkName());
            // optionalObject is ignored on load; only the adaptee goes on.
            GNSVideoMediator.this.adapteeListener.adapterDidReceiveAd(adaptee);
        }

        @Override
        public void didFailToLoadAdwithError(final GNSException exception) {
            GNSVideoMediator.this.log.debug("Mediator", "Video reword loading failed " + exception.getAdnetworkName());
            GNSVideoMediator.this.adapteeListener.didFailToLoadAdwithError(exception);
        }

        @Override
        public void adapterDidShownAd(final GNSAdaptee adaptee, final Object optionalObject) {

            GNSVideoMediator.this.log.debug("Mediator", "Video reword playback start " + adaptee.getAdnetworkName());
            // Without an app listener, the playback event is logged and then dropped.
            if (GNSVideoMediator.this.rewardVideoListener != null) {
                GNSVideoMediator.this.activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        GNSVideoMediator.this.log.i("Mediator", adaptee.getAdnetworkName() + ":Video reword playback start and Notify app");
                        // optionalObject must be a GNSVideoRewardData; any other non-null type
                        // throws ClassCastException on the UI thread. The same cast is made on
                        // close and reward.
                        GNSVideoMediator.this.rewardVideoListener.rewardVideoAdDidStartPlaying((GNSVideoRewardData) optionalObject);
                    }
                });
            }
        }

        @Override
        public void adapterDidCloseAd(final GNSAdaptee adaptee, final Object optionalObject) {

            GNSVideoMediator.this.log.debug("Mediator", "When a video reword is closed " + adaptee.getAdnetworkName());

            if (GNSVideoMediator.this.rewardVideoListener != null) {
                GNSVideoMediator.this.activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        GNSVideoMediator.this.log.i("Mediator", adaptee.getAdnetworkName() + ":When a video reword is closed and Notify app");
                        // The close payload is cast and passed on unchanged, as on playback start.
                        GNSVideoMediator.this.rewardVideoListener.rewardVideoAdDidClose((GNSVideoRewardData) optionalObject);
                    }
                });
            }

        }

        @Override
        public void didRewardUserWithReward(final GNSAdaptee adaptee, final Object optionalObject) {

            GNSVideoMediator.this.log.debug("Mediator", "Grant rewards to users " + adaptee.getAdnetworkName());
            // Reward events are delivered only while an app listener is set, and are posted to the
            // UI thread like the other playback events.
            if (GNSVideoMediator.this.rewardVideoListener != null) {
                GNSVideoMediator.this.activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        GNSVideoMediator.this.log.i("Mediator", adaptee.getAdnetworkName() + ":Grant rewards to users and Notify app");
                        GNSVideoMediator.this.rewardVideoListener.didRewardUserWithReward((GNSVideoRewardData) optionalObject);
                    }
                });
            }

        }

    }

}
