/*
 * Drives the app's advertising across several SDKs (AdMob, AppLovin, Tapjoy, Rakuten Reward,
 * i-mobile, Adfurikun, Facebook Audience Network) from one object bound to a Global instance. init
 * starts the Mobile Ads SDK. native_initAd then sets up each network whose id string is non-empty,
 * sizes the AdMob slot arrays and moves isInit through 1 to 2, after which the lifecycle hooks
 * forward onStart, onResume, onPause, onStop and onDestroy to the SDKs. AdMob native, rewarded and
 * interstitial slots share a tick scheme: a negative counter in nativeAdLoad, rewardAdLoad or
 * intersAdLoad is raised by one on each mainloop call, and a load starts when it reaches zero,
 * while 1 marks a load in flight. Which network to show, consent state and banner handling come
 * from native methods such as getAdName and getGDPRState, and view work is mostly posted to the UI
 * thread with runOnUiThread.
 */
package jp.selvevik.globalClass;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.RewardedVideoAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJAwardCurrencyListener;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;
import com.unity3d.ads.metadata.MetaData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.co.rakuten.reward.rewardsdk.api.RakutenReward;
import jp.co.rakuten.reward.rewardsdk.api.activity.RakutenRewardLifecycle;
import jp.co.rakuten.reward.rewardsdk.api.data.MissionAchievementData;
import jp.co.rakuten.reward.rewardsdk.api.data.RakutenRewardUser;
import jp.co.rakuten.reward.rewardsdk.api.listener.RakutenRewardListener;
import jp.co.rakuten.reward.rewardsdk.api.status.Status;
import jp.maru.mrd.IconCell;
import jp.maru.mrd.IconLoader;
import jp.tjkapp.adfurikunsdk.AdfurikunIntersAd;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;
import jp.tjkapp.adfurikunsdk.AdfurikunWallAd;
import jp.tjkapp.adfurikunsdk.OnAdfurikunIntersAdFinishListener;
import jp.tjkapp.adfurikunsdk.OnAdfurikunWallAdFinishListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieInter;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieInterListener;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAd;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieInterData;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

public class AdController {
	
	
	/**
	 * アイコン広告の種類
	 * adIconMap のキーは 番号 + 種類*100
	 */
	private final static int ICON_OWN     = 0;	//OWN
	private final static int ICON_AST     = 1; //アスタリスク
	private final static int ICON_IMOBILE = 2;
	private final static int ICON_ADFURI  = 3;	//アドフリ


	/**
	 * Both helpers route through Global under the shared "adTrace" tag; LogWarn is used for load
	 * failures, Log for ordinary tracing.
	 */
	public static void LogWarn( Object ... s ) {
		Global.logWarn("adTrace", s);
	}

	public static void Log( Object ... s ) {
		Global.log("adTrace", s);
	}
	
	/**
	 * Offset in game coordinates added to an icon's x before scaling by glViewScale in
	 * native_setAdIcon; gapRetina4Y does the same for y.
	 */
	public static float gapRetina4X;
	public static float gapRetina4Y;
	/**
	 * Multiplier from game coordinates to view pixels; it also sizes the headline and
	 * call-to-action text and corner radii of the views built here.
	 */
	public static float glViewScale;
	public static int   glViewSizeX;
	public static int   glViewSizeY;
	public static float originalScreenSizeX;  //初期のスクリーンサイズ
	public static float originalScreenSizeY;  //初期のスクリーンサイズ
	/**
	 * Set by init and read by almost every method for the activity, the root FrameLayout and the
	 * mNative bridge, so init has to run before anything else.
	 */
	private Global global;
	
	
	/********************************************
	 * 広告各種
	 ******************************************/
	String ADMOB_DEV_ID       = "ca-app-pub-0000000000000000";
	String ADMOB_APP_ID       = "";
	/**
	 * Each ADMOB_* unit string may hold several ids joined by "_"; slot i of the matching AdMob
	 * array uses element i of split("_") appended to ADMOB_DEV_ID, and a unit that ends in "/" or
	 * "/0" is skipped, which leaves that slot disabled.
	 */
	String ADMOB_BANNER_ID    = "";
	String ADMOB_INTERS_ID    = "";
	String ADMOB_REWARD_ID    = "";
	String ADMOB_RECT_VIDEO_ID    = "";
	int    NEND_BANNER_SID  = 0;
	String NEND_BANNER_KEY  = "";
	int    NEND_RECT_SID    = 0;
	String NEND_RECT_KEY    = "";
	/**
	 * For the i-mobile, Adfurikun, Tapjoy, Rakuten and Facebook ids, an empty string keeps
	 * native_initAd from setting that network up, and the lifecycle hooks check the same emptiness
	 * or the resulting null fields.
	 */
	String IMOBILE_PID      = "";
	String IMOBILE_MID      = "";
	String IMOBILE_BANNER_ID= "";
	String IMOBILE_WALL_ID  = "";
	String IMOBILE_CUT_ID   = "";
	String IMOBILE_ICON_ID  = "";
	String AST_ICON_ID      = "";
	String ADFURI_BANNER_ID = "";
	String ADFURI_RECT_ID   = "";
	String ADFURI_INTERS_ID  = "";
	String ADFURI_INTERS_VIDEO_ID  = "";
	String ADFURI_WALL_ID   = "";
	String ADFURI_ICON_ID   = "";
	String ADFURI_REWARD_ID = "";
	String ADFURI_PANEL_ID = "";
	String ADGENE_BANNER_ID = "";
	String TAPJOY_ID        = "";
	/**
	 * Cleared in native_initAd when Global.isLocation_Japan is false, which also keeps rakutenInit
	 * false.
	 */
	String RAKUTEN_ID        = "";
	String FACEBOOK_BANNER_ID= "";
	String FACEBOOK_INTERS_ID= "";
	String FACEBOOK_REWARD_ID = "";
	String FACEBOOK_PANEL_ID  = "";
	
	/**
	 * The lifecycle hooks return at once while this is 0; native_initAd sets it to 1 just before
	 * its own onStart and onResume calls and to 2 after them.
	 */
	private int      isInit = 0;
	                //0 = 未初期化 1 = 初期化中 2 = 初期化済み
	
	
	static boolean AD_TEST;    //広告全部テストモード

	/**
	 * Created in native_initAd only when FACEBOOK_INTERS_ID is set; showCutinAd loads it on demand
	 * and shows it only once isAdLoaded reports true.
	 */
	private InterstitialAd facebookInterstitial;
	private RewardedVideoAd facebookReward;
	
	/**
	 * Keeps the Global and starts the Google Mobile Ads SDK; the completion callback is empty, so
	 * nothing here waits for initialisation to finish, and network setup is left to native_initAd.
	 */
	public void init(Global global){
		this.global = global;
		MobileAds.initialize( global.activity, new OnInitializationCompleteListener() {

			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				
			}
		} );
	}

	/**
	 * Called once per tick. Nothing happens until getGDPRState is non-zero and isAdUse is true.
	 * Each negative slot counter moves one step toward zero and starts its slot's load when it
	 * arrives; for example a reward slot left at -300 after a load runs _loadRewardAd again 300
	 * ticks later, which either re-arms the wait or starts a fresh request.
	 */
	public void mainloop(){
		if( getGDPRState() ==0 ){return;}
		if( !isAdUse() ){return;}
		
		if( nativeAdLoad != null ){
			for( int i=0;i<nativeAdLoad.length;i++ ){
				if( nativeAdLoad[i] < 0 ){
					nativeAdLoad[i] += 1 ;
					if( nativeAdLoad[i] == 0 ){
						_loadNativeAd( i );
					}
				}
			}
		}
		if( rewardAdLoad != null ){
			for( int i=0;i<rewardAdLoad.length;i++ ){
				if( rewardAdLoad[i] < 0 ){
					rewardAdLoad[i] += 1 ;
					if( rewardAdLoad[i] == 0 ){
						_loadRewardAd( i );
					}
				}
			}
		}
		if( intersAdLoad != null ){
			for( int i=0;i<intersAdLoad.length;i++ ){
				if( intersAdLoad[i] < 0 ){
					intersAdLoad[i] += 1 ;
					if( intersAdLoad[i] == 0 ){
						_loadIntersAd( i );
					}
				}
			}
		}
		
		
		
		// Counts down the delay set by deleteRectVideoAd: from 10 it reaches 1 after nine ticks
		// and posts the delete. The posted runnable checks for 1 again because showRectVideoAd
		// resets the delay to 0, which must cancel a delete that is already queued.
		if( deleteRectVideoAdDelay > 0 ){
			deleteRectVideoAdDelay--;
			if( deleteRectVideoAdDelay == 1 ){
			global.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if( deleteRectVideoAdDelay == 1 ){
						_deleteRectVideoAd();
					}
				}
			});
			}
		}
		
		// Keeps the rect video container as the topmost child of global.fLayout: if any view sits
		// above it, it is brought to the front on the UI thread.
		for( int i=0;i<global.fLayout.getChildCount();i++ ){
			if( rectVideoAdFixImg == global.fLayout.getChildAt(i)){
				if( i!=global.fLayout.getChildCount()-1 ){
					global.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							rectVideoAdFixImg.bringToFront();
							Log("bringToFront");
						}
					});
				}
			}
		}
	}
	
	
	/**
	 * 0 selects the most restricted behaviour here: PG content rating, AdMob-only interstitials,
	 * own icons only and no Adfurikun wall or end ad; 1 maps to T and anything higher to MA.
	 */
	int userAge = 0;
	/**
	 * Builds the new AdMob request configuration from the current one, so settings other than the
	 * rating and test device list are kept. Ages of 1 or less are flagged as age-restricted for
	 * AppLovin, and restartAllBanner runs last so banners are reloaded under the new rules.
	 */
	public void setAge( int value ){
		Log("setAge",value);
		userAge = value;
		RequestConfiguration.Builder builder = MobileAds.getRequestConfiguration().toBuilder();
		builder.setMaxAdContentRating( userAge==0 ? "PG" : ( userAge==1 ? "T" : "MA" ) );
		builder.setTestDeviceIds( Arrays.asList( new String[] {
				 "33BE2250B43518CCDA7DE426D04EE231","C1F7DB2573AF48FCA81ADDA2CC871EA4","D58C2D9EB903E0998BB7B2FAF56FFA81" 
		} ) );
		MobileAds.setRequestConfiguration( builder.build() );
		AppLovinPrivacySettings.setIsAgeRestrictedUser( value<=1 ? true : false , global.activity );
		restartAllBanner();

	}
	/**
	 * Implemented natively. showCutinAd asks with first=true for the first candidate of a category
	 * such as "CUTIN", then with false for each next one, and treats null as the end of the list;
	 * onEndKeyDown uses only the first "END" candidate.
	 */
	native String getAdName( String type , boolean first );
	
	/**
	 * Returns while the state is 0. State 1 counts as consent and any other non-zero state as
	 * refusal; the result goes to Tapjoy as "1"/"0", to AppLovin, and to Unity Ads metadata under
	 * both the gdpr and privacy consent keys.
	 */
	public void setGDPR(){
		if( getGDPRState() ==0 ){return;}

		boolean GDPR = getGDPRState() == 1 ;
		Log("setGDPR",GDPR);
		Tapjoy.setUserConsent( GDPR ? "1" : "0" );
		AppLovinPrivacySettings.setHasUserConsent( GDPR,  global.activity );
		MetaData metaData = new MetaData( global.activity );
		metaData.set("gdpr.consent", GDPR);
		metaData.set("privacy.consent", GDPR);
		metaData.commit();

	}
	/**
	 * Implemented natively; 0 blocks mainloop and setGDPR, and getGADRequest requests
	 * non-personalised ads for every value other than 1.
	 */
	native int getGDPRState();
	
		
		/**
		 * Makes native_initAd run once even when it is reached from more than one lifecycle path.
		 */
		boolean is_native_initAd = false;
		/**
		 * Sets up each configured network, then allocates the AdMob slot arrays with staggered
		 * first loads. The order matters: setGDPR runs after AppLovinSdk.initializeSdk, and
		 * onStart and onResume run while isInit is 1 so that they pass their isInit check and
		 * start the freshly created SDK objects.
		 */
		void native_initAd( ){
			Log("adStartInit");
			if( is_native_initAd ){return;};//この下OnStartOnResumeもどっちも呼ばれるのに２度通るのを阻止
			is_native_initAd = true;
			// Registers two Adfurikun interstitial settings with the same id: index 0 without an
			// end button is what showCutinAd checks with isLoadFinished(0), and index 1 with the
			// end-button text is what onEndKeyDown shows.
			if(ADFURI_INTERS_ID.length() > 0 ){
				AdfurikunIntersAd.addIntersAdSetting(global.activity, ADFURI_INTERS_ID, Global.isLocation_Japan?"オススメアプリ":"HOT APP", 1, 0, Global.isLocation_Japan?"チェックする":"Check it", ""); // Addition at startup
				AdfurikunIntersAd.addIntersAdSetting(global.activity, ADFURI_INTERS_ID, Global.isLocation_Japan?"オススメアプリ":"HOT APP", 1, 0, Global.isLocation_Japan?"チェックする":"Check it", Global.isLocation_Japan?"アプリ終了":"END the App"); // Addition at startup
			}
			if(ADFURI_WALL_ID.length() > 0 ){
				AdfurikunWallAd.initializeWallAdSetting(global.activity, ADFURI_WALL_ID);
			}
			
			// Reward video events are passed to global.mNative: start on playback start, reward
			// when playback finishes, and closed on close; failures are only logged.
			if( ADFURI_REWARD_ID.length() > 0 ){
				adfuriVideoAd = new AdfurikunMovieReward(ADFURI_REWARD_ID, global.activity);
				adfuriVideoAd.setAdfurikunMovieRewardListener(new AdfurikunMovieRewardListener() {
					@Override
					public void onStartPlaying(MovieRewardData movieRewardData) {
						Log("adfuriVideo Start ");
						global.mNative.onVideoAdStart();
					}				

					@Override
					public void onAdClose(MovieRewardData movieRewardData) {
						global.mNative.onVideoAdClosed();
					}
					
					@Override public void onPrepareSuccess() { }
					@Override public void onPrepareFailure(AdfurikunMovieError adfurikunMovieError) {	}
					@Override public void onFailedPlaying(MovieRewardData movieRewardData) {
						Log("adfuriVideo onFailedPlaying " + movieRewardData.adnetworkName);
					}
					@Override
					public void onFinishedPlaying(MovieRewardData movieRewardData) {
						Log("adfuriVideo Finished ");
						global.mNative.onVideoAdRewardOK();
					}
				});
			}
			// The interstitial video listener only logs; readiness is polled through isPrepared in
			// showCutinAd instead.
			if( ADFURI_INTERS_VIDEO_ID.length() > 0 ){
				adfuriInterVideoAd = new AdfurikunMovieInter( ADFURI_INTERS_VIDEO_ID , global.activity );
				adfuriInterVideoAd.setAdfurikunMovieInterListener( new AdfurikunMovieInterListener(){
					@Override public void onPrepareSuccess() { Log("adfuriIntersVideo onPrepareSuccess ");}
					@Override public void onStartPlaying(MovieInterData movieInterData) { Log("adfuriIntersVideo onStartPlaying "); }
					@Override public void onFinishedPlaying(MovieInterData movieInterData) {Log("adfuriIntersVideo onFinishedPlaying "); }
					@Override public void onFailedPlaying(MovieInterData movieInterData) { Log("adfuriIntersVideo onFailedPlaying "); }
					@Override public void onAdClose(MovieInterData movieInterData) { Log("adfuriIntersVideo onAdClose "); }
					@Override public void onPrepareFailure(AdfurikunMovieError adfurikunMovieError) {}
				});

			}
			
			if(IMOBILE_BANNER_ID.length() > 0 ){
				ImobileSdkAd.registerSpotInline( global.activity, IMOBILE_PID, IMOBILE_MID, IMOBILE_BANNER_ID );
			}
			if(IMOBILE_CUT_ID.length() > 0 ){
				//インタースティシャル広告spot登録
				ImobileSdkAd.registerSpotFullScreen( global.activity, IMOBILE_PID, IMOBILE_MID, IMOBILE_CUT_ID );
				//インタースティシャル広告データ取得開始
				ImobileSdkAd.start( IMOBILE_CUT_ID );
			}
			
			// On connect failure the listener passes itself to another connect call, so
			// tapjoyFailureCount keeps growing across attempts: the first failure leaves it at 1,
			// and after the tenth it stops reconnecting, which allows ten connect attempts in all.
			if(TAPJOY_ID.length() > 0 ){
				Tapjoy.connect(global.activity,  TAPJOY_ID, null , new TJConnectListener() {
					int tapjoyFailureCount = 0;
				    @Override
				    public void onConnectSuccess() {
				        Log("TAPJOY onConnectSuccess");
				        // The "wall" placement is kept in tapJoyWall. A failed request with an
				        // error code other than 0 is requested again, and a dismiss refreshes the
				        // balance and requests new content so the next showTapJoyWall finds it
				        // ready.
				        tapJoyWall = Tapjoy.getPlacement("wall", new TJPlacementListener() {
							
							@Override
							public void onRequestSuccess(TJPlacement placement) {
								Log("TAPJOY onRequestSuccess");
							}
							
							@Override
							public void onRequestFailure(TJPlacement placement, TJError error) {
								LogWarn("TAPJOY onRequestFailure , " + error.code + " , " + error.message);
								if( error.code == 0 ){
								}else{
									placement.requestContent();
								}
							}
							
							@Override
							public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
							}
							
							@Override
							public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
							}
							
							@Override
							public void onContentShow(TJPlacement placement) {
								Log("TAPJOY 開いた");
							}
							
							@Override
							public void onContentReady(TJPlacement placement) {
								Log("TAPJOY onContentReady");
							}
							
							@Override
							public void onContentDismiss(TJPlacement placement) {
								Log("TAPJOY 閉じた");
								getTapJoyPoint();
								placement.requestContent();
							}
							
							@Override
							public void onClick(TJPlacement placement) {
							}
						});
				        
				        tapJoyWall.requestContent();
				        
				    }
				 
				    @Override
				    public void onConnectFailure() {
				        Log("TAPJOY onConnectFailure");
				        tapjoyFailureCount++;
				        if( tapjoyFailureCount< 10 ){
							Tapjoy.connect(global.activity, TAPJOY_ID, null , this );
				        }
				    }
				});

			    Tapjoy.setDebugEnabled( Global.isDebug );
			}
			
			if( !Global.isLocation_Japan ){
				RAKUTEN_ID = "";
			}
			// rakutenInit is set only here, after the listener is registered and the lifecycle
			// onCreate has run; the Rakuten methods and lifecycle hooks check it before calling
			// the SDK.
			if(RAKUTEN_ID.length() > 0 ){
				RakutenReward.getInstance().setListener(new RakutenRewardListener() {
				    @Override
				    public void onUnclaimedAchievement(MissionAchievementData missionAchievementData) {
				    	global.mNative.onRakutenAchieved();
				    	Log("RakutenReward onUnclaimedAchievement");
				    }

				    @Override
				    public void onUserUpdated(RakutenRewardUser rakutenRewardUser) {
				    	Log("RakutenReward onUserUpdated");
				    }

				    @Override
				    public void onSDKStateChanged(Status status) {
				    	Log("RakutenReward onSDKStateChanged");
				    }
				});
				RakutenRewardLifecycle.onCreate(global.activity);
				rakutenInit = true;
			}
			
			// Audience Network is initialised when either the interstitial or the reward id is
			// set, before the interstitial object is built.
			if( FACEBOOK_INTERS_ID.length()>0 || FACEBOOK_REWARD_ID.length()>0 ){
				AudienceNetworkAds.buildInitSettings( global.activity ).initialize();
			}
			if( FACEBOOK_INTERS_ID.length()>0  ){
				facebookInterstitial = new InterstitialAd( global.activity, FACEBOOK_INTERS_ID );
			}
			if( FACEBOOK_REWARD_ID.length()>0  ){
			}	
			
			//admob
			{
				// Starts the single AdMob interstitial used by showAdmobCutin and showCutinAd; it
				// returns at once when ADMOB_INTERS_ID is empty.
				loadAdmobInterstitialAd();
			}

			if(!ADMOB_REWARD_ID.equals("") ){
				// One slot per "_"-separated id, or a single slot in test mode. First loads are
				// staggered by their negative tick counts: slot 0 waits 30 ticks, slot 1 waits 120
				// and slot 2 waits 210, while test mode waits 10.
				rewardAds = new RewardedAd[ AD_TEST ? 1 : ADMOB_REWARD_ID.split("_").length ];
				rewardAdLoad = new int[ rewardAds.length ]; for( int i=0;i<rewardAdLoad.length;i++ ){ rewardAdLoad[i] = AD_TEST ? -10 : (i*3+ 1)*-30; }
				
			}
			if(!ADMOB_RECT_VIDEO_ID.equals("") ){
				// Native slots wait longer before their first load: slot 0 waits 300 ticks and
				// slot 1 waits 390.
				nativeAds = new UnifiedNativeAdView[ AD_TEST ? 1 : ADMOB_RECT_VIDEO_ID.split("_").length ];
				nativeAdIns = new UnifiedNativeAd[ nativeAds.length ];
				nativeAdLoad = new int[ nativeAds.length ]; for( int i=0;i<nativeAdLoad.length;i++ ){ nativeAdLoad[i] = AD_TEST ? -10 : (i*3+10)*-30; }
				
			}
			if(!ADMOB_INTERS_ID.equals("") ){
				// Interstitial slots wait (i+20)*30 ticks: 600 for slot 0 and 630 for slot 1.
				// isIntersAdReady has one flag per slot and is what isCanShowIntersAd reads.
				intersAds = new com.google.android.gms.ads.InterstitialAd[ AD_TEST ? 1 : ADMOB_INTERS_ID.split("_").length ];
				intersAdLoad = new int[ intersAds.length ]; for( int i=0;i<intersAdLoad.length;i++ ){ intersAdLoad[i] = AD_TEST ? -10 : (i+20)*-30; }
				isIntersAdReady = new boolean[ intersAds.length ];
			}
			
			
			AppLovinSdk.initializeSdk( global.activity );			
			
			// The existing note is why this comes after AppLovin initialisation: the consent value
			// is pushed to the SDK once it exists.
			setGDPR();   //AppLovinPrivacySettings.setHasUserConsent  が必要なので.
			

			isInit=1;
			onStart();
			onResume();
			isInit=2;
			
			// In test mode the advertising id is fetched on a background thread and logged. If the
			// fetch throws, adInfo stays null, the null pointer exception is caught and null is
			// logged.
			if( AD_TEST ){
				new AsyncTask<Void, Void, String>(){
					@Override
					protected String doInBackground(Void... voids) {
						AdvertisingIdClient.Info adInfo = null;
					    try {
					        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(global.activity.getApplicationContext());
					    } catch (Exception e) {
					        e.printStackTrace();
					    }

					    String id = null;
					    try {
					        id = adInfo.getId();
					    } catch (NullPointerException e) {
					        e.printStackTrace();
					    }
						return id;
					}
					@Override
					protected void onPostExecute(String id) {
						Log("AdvertisingIdClient",id);
					}
				}.execute();
			}
	}
	
	private boolean isSendTapJoyUserID = false;
	/**
	 * Runs at most once, and only when Tapjoy is configured; it sends global.UUID and the version
	 * name.
	 */
	public void sendTapJoyUserID(){
		if( isSendTapJoyUserID  ){return;}
		if(!(TAPJOY_ID.length() > 0)  ){return;}
		
		System.out.println("sendTapJoyUserID " + global.UUID );
		isSendTapJoyUserID = true;
		Tapjoy.setUserID( global.UUID );
		Tapjoy.setAppDataVersion( global.versionName );
	}

	private AdfurikunMovieInter adfuriInterVideoAd = null;
	private AdfurikunMovieReward adfuriVideoAd = null;
	private TJPlacement tapJoyWall;
	private boolean rakutenInit = false;

	
	int _adfuriCount=0;
	
		/**
		 * True only when the placement exists and reports content both available and ready.
		 */
		public boolean isTapJoyAvailable() {
			return tapJoyWall!=null && tapJoyWall.isContentAvailable() &&  tapJoyWall.isContentReady() ;
		}
		
		/**
		 * Shows the wall on the UI thread when it is ready; otherwise it requests content so that
		 * a later call can succeed. It does nothing before Tapjoy has connected.
		 */
		public void showTapJoyWall() {
			if(tapJoyWall == null){return;}
			if (tapJoyWall.isContentAvailable() &&  tapJoyWall.isContentReady() ) {
				Log("OK");
				global.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tapJoyWall.showContent();
					}});
				
			}else{
				Log("NO tapJoyWall");
				tapJoyWall.requestContent();
			}
		}
		
	/**
	 * The balance arrives asynchronously and is passed to global.mNative.onGetAdPoint. On failure
	 * the method calls itself again at once, with no delay or retry count.
	 */
	public void getTapJoyPoint() {
			Log("getTapJoyPoint ");
			if(TAPJOY_ID.length() == 0  ){return;}

		    Log("getCurrencyBalance");
		    Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
				@Override
		    	public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
		    		Log("getCurrencyBalance returned  :" + balance);
		    		global.mNative.onGetAdPoint(balance);
		        }
		    	
		    	@Override
		    	public void onGetCurrencyBalanceResponseFailure(String error) {
		    		Log("Tapjoy","getCurrencyBalance error: " + error);
		    		getTapJoyPoint();
		        }
		    });
		}

	 
	/**
	 * After a successful award the balance is fetched again, so the native side receives the new
	 * total through getTapJoyPoint.
	 */
	public void presentTapJoyPoint( int ad_cur ) {
		Tapjoy.awardCurrency(ad_cur,new TJAwardCurrencyListener() {
			
			@Override
			public void onAwardCurrencyResponse(String currencyName, int amount) {
				Log("awardCurrency returned :" + amount);
				getTapJoyPoint();
			}
			
			@Override
			public void onAwardCurrencyResponseFailure(String error) {
				Log("Tapjoy","awardCurrency error: " + error);
			}
		});
	}
	
	 /**
	  * Only logs the result; unlike presentTapJoyPoint it does not refresh the balance afterwards.
	  */
	 public void useTapJoyPoint( int num ) {
		 Tapjoy.spendCurrency(num,new TJSpendCurrencyListener() {
			
			@Override
			public void onSpendCurrencyResponse(String currencyName, int amount) {
				Log("spendCurrency returned :" + amount);
			}
			
			@Override
			public void onSpendCurrencyResponseFailure(String error) {				
				Log("Tapjoy","spendCurrency error: " + error);
			}
		});    
	}
	 

	/**
	 * Logs the action under RAKUTEN_ID; it is a no-op until native_initAd has set rakutenInit.
	 */
	public void rakutenRewardMissionComplete() {
		if(!rakutenInit){return;}
		Log("rakutenRewardMissionComplete",RAKUTEN_ID);			
		RakutenReward.getInstance().logAction(RAKUTEN_ID);
	}

	public void rakutenRewardOpenPortal() {
		if(!rakutenInit){return;}
		Log("rakutenRewardOpenPortal");			
		RakutenReward.getInstance().openPortal();
	}

	/**
	 * Usable means the SDK status is ONLINE and the user has not opted out.
	 */
	public boolean isCanRakutenRewardUse() {
		return RakutenReward.getInstance().getStatus() == Status.ONLINE && !RakutenReward.getInstance().isOptedOut();
	}

	/**
	 * Returns 0 when Rakuten was never initialised, or else the SDK user's unclaimed count.
	 */
	public int rakutenRewardGetUnclaimedAchievementCount() {	
		if(!rakutenInit){return 0;}
		Log("rakutenRewardGetUnclaimedAchievementCount");
		return RakutenReward.getInstance().getUser().getUnclaimed();
	}

	/**
	 * The choice is made on the UI thread. "wallADFURI" shows the Adfurikun wall only when userAge
	 * is not 0, and closing that wall triggers showCutinAdinWall. "PRadmob", or any name at all
	 * when userAge is 0, shows the AdMob interstitial with AppLovin as fallback. Any other name
	 * does nothing.
	 */
	public void showWallAd( final String name ){
		Log("showWallAd",name);
		if( name==null ){return;}
		global.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if( name.equals("wallADFURI") && userAge!=0 ){
					AdfurikunWallAd.showWallAd(global.activity, new OnAdfurikunWallAdFinishListener() {
						@Override
						public void onAdfurikunWallAdClose() {
							showCutinAdinWall();
						}
						@Override
						public void onAdfurikunWallAdError(int errorCode) {}
					});
				}else
				if( name.equals("PRadmob") || userAge==0 ){
					showAdmobCutin();
				}
			}
		});
	}

	
	/**
	 * Walks the "CUTIN" candidates in order and stops at the first usable one. "cutADFURI" is
	 * skipped unless the interstitial video is prepared or Adfurikun setting 0 has loaded.
	 * "cutFACEBOOK" is skipped after starting a load unless it is already loaded. Any other name
	 * is taken at once. For example, with candidates cutFACEBOOK then cutADMOB and Facebook not
	 * loaded, a Facebook load is started and cutADMOB is used.
	 */
	public boolean showCutinAd(){
		String adName = null;
		while(true){
			if( adName == null ){
				adName = getAdName("CUTIN",true);
			}else{
				adName = getAdName("CUTIN",false);
			}
			Log("showCutinAd1  " + adName + "  ");
			if( adName == null ){
				break;
			}else{
				if( adName.equals( "cutADFURI" ) ){
					if( adfuriInterVideoAd == null || !adfuriInterVideoAd.isPrepared() ){
						if( !AdfurikunIntersAd.isLoadFinished(0)){
							continue;
						}
					}
				}
				if( adName.equals( "cutFACEBOOK" ) ){
					if( !facebookInterstitial.isAdLoaded() ){
						facebookInterstitial.loadAd();
						continue;
					}
				}
			}
			break;
		}
		// If every candidate was skipped, the first one is used anyway; false is returned only
		// when there is no candidate at all.
		if( adName == null ){
			adName = getAdName("CUTIN",true);
		}
		if( adName==null ){ return false; }
		
		// i-mobile fetching is started before the show is posted to the UI thread.
		if( adName.equals("cutIMOBILE") ){
			ImobileSdkAd.startAll();		
		}
		
		// With userAge 0 the AdMob path is always used, whatever getAdName returned.
		final String name = userAge == 0 ? "cutADMOB" : adName;
		
		global.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// For Adfurikun the prepared interstitial video takes priority over the static
				// interstitial of setting 0.
				if( name.equals("cutADFURI") && adfuriInterVideoAd != null && adfuriInterVideoAd.isPrepared() ){
					adfuriInterVideoAd.play();
				}else
				if( name.equals("cutADFURI") && AdfurikunIntersAd.isLoadFinished(0) ){
					AdfurikunIntersAd.showIntersAd(global.activity, 0, null);
				}else
							
				
				if( name.equals("cutADMOB") ){
					// AdMob is tried first and AppLovin second, and each shown ad is followed by a
					// reload so the next call finds one ready. isAdmobInterstitialAdLoaded itself
					// starts a load when it returns false.
					if( isAdmobInterstitialAdLoaded() ){
						admobInterstitial.show();
						loadAdmobInterstitialAd();
					}else
					if( isApplovinInterstitialAdLoaded() ){
						showApplovinInterstitialAd();
						loadApplovinInterstitialAd();
					}
				}else
				if( name.equals("cutIMOBILE") ){
					// The listener is attached right before showAd, and its callbacks only log.
					ImobileSdkAd.setImobileSdkAdListener(IMOBILE_CUT_ID, new ImobileSdkAdListener() {

						@Override
						public void onAdCloseCompleted() {
							Log("onAdCloseCompleted");
						}

						@Override
						public void onAdCliclkCompleted() {
						}

						@Override
						public void onAdReadyCompleted() {
						}

						@Override
						public void onAdShowCompleted() {
						}

						@Override
						public void onFailed(FailNotificationReason reason) {
							Log("reason",reason);
						}
					});

					ImobileSdkAd.showAd(global.activity, IMOBILE_CUT_ID);
				}else
				if( name.equals("cutFACEBOOK") ){
					if( facebookInterstitial.isAdLoaded() ){
						facebookInterstitial.show();
					}
				}
			}
		});
		// True means a network was chosen and posted, not that an ad was displayed: on the UI
		// thread both AdMob and AppLovin may still turn out not ready.
		return true;
	}
	
	/////////////////////
	//admob インステ
	//////////////////////
	private com.google.android.gms.ads.InterstitialAd admobInterstitial = null;
	/**
	 * Reads the loaded state and, when it is false, starts a new load as a side effect. It returns
	 * false while the ad object does not yet exist, for example before the UI-thread runnable of
	 * loadAdmobInterstitialAd has run.
	 */
	private boolean isAdmobInterstitialAdLoaded(){
		boolean isLoaded = false;
		if( admobInterstitial != null ){
			isLoaded = admobInterstitial.isLoaded();
			Log("admob インステ:" + isLoaded );
			if( !isLoaded ){
				loadAdmobInterstitialAd();
			}
		}else{
			Log("admob インステ:null" );
		}
		return  isLoaded ;
	}
	/**
	 * The ad object is created once on the UI thread for the first "_"-separated id and then
	 * reused, and loadAd runs on every call. A failed load primes AppLovin as a fallback when no
	 * AppLovin ad is cached, and a closed ad starts the next load.
	 */
	private void loadAdmobInterstitialAd(){
		if(ADMOB_INTERS_ID.length() == 0  ){return;}
		global.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if( admobInterstitial == null ){
					admobInterstitial = new com.google.android.gms.ads.InterstitialAd(global.activity);
					admobInterstitial.setAdUnitId( AD_TEST ? "ca-app-pub-3940256099942544/1033173712" : (ADMOB_DEV_ID + "/" + ADMOB_INTERS_ID.split("_")[0]) );
					admobInterstitial.setAdListener( new AdListener() {
						@Override
						public void onAdLoaded() {
							Log("admob インステ load OK");
						}
						@Override
						public void onAdFailedToLoad(int errorCode) {
							LogWarn("admob インステ fail", errorCode);
							if( applovinIntersAd==null ){
								loadApplovinInterstitialAd();
							}
						}
						@Override
						public void onAdClosed() {
							loadAdmobInterstitialAd();
						}
					} );
				}
				admobInterstitial.loadAd( getGADRequest() );
				Log("admob インステ load?");
			}
		});
	}

	
	private AppLovinAd applovinIntersAd = null;
	/**
	 * A null cache starts a load and reports false, so the first call after a show always misses
	 * and a later call can succeed.
	 */
	private boolean isApplovinInterstitialAdLoaded(){
		if(applovinIntersAd == null){
			loadApplovinInterstitialAd();
			return false;
		}else{
			return true;
		}
	}
	/**
	 * The cache is cleared before the request so the ad just shown is never shown twice; a failure
	 * leaves it null, and the next readiness check starts another request.
	 */
	private void loadApplovinInterstitialAd() {
		applovinIntersAd = null;
		AppLovinSdk.getInstance( global.activity ).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
			@Override
			public void adReceived(AppLovinAd ad) {
				applovinIntersAd = ad;
				Log("applovin インステ OK");
			}
			@Override
			public void failedToReceiveAd(int errorCode) {
				Log("applovin インステ fail",errorCode);
			}
		});
	}
	/**
	 * Shows the ad cached by loadApplovinInterstitialAd; the callers check
	 * isApplovinInterstitialAdLoaded first, so it is not null here.
	 */
	private void showApplovinInterstitialAd(){
		AppLovinInterstitialAd.create(  AppLovinSdk.getInstance( global.activity ), global.activity).showAndRender(applovinIntersAd);
	}
	
	/** admob インステを出し、無ければ applovin インステを出す */
	private void showAdmobCutin(){
		if( isAdmobInterstitialAdLoaded() ){
			admobInterstitial.show();
			loadAdmobInterstitialAd();
		}else
		if( isApplovinInterstitialAdLoaded() ){
			showApplovinInterstitialAd();
			loadApplovinInterstitialAd();
		}
	}


	
	/**
	 * Where the native ad sits inside the frame image, in frame-image units before ad_scale is
	 * applied; it defaults to 320×180 at the origin and is replaced by setRectVideoAdFixImg.
	 */
	Global.CGRect rectVideoAdFixInAdFrame = Global.CGRectMake(0, 0, 320, 180);
	/**
	 * Container that holds the frame image as its background and the native ad views as children;
	 * showRectVideoAd creates it when it is missing and attaches it to global.fLayout.
	 */
	FrameLayout rectVideoAdFixImg;
	/**
	 * Decodes the frame image and builds a new container with it as the background, which
	 * showRectVideoAd later reads for its intrinsic size. If the bytes cannot be decoded, an alert
	 * is raised with the byte count and the existing container is kept.
	 */
	public void setRectVideoAdFixImg(byte[] img,float frameX ,float frameY ,float frameW ,float frameH  ){
		rectVideoAdFixInAdFrame = Global.CGRectMake(frameX, frameY, frameW, frameH);
		Bitmap bitmap = BitmapFactory.decodeByteArray( img,0,img.length);
		if( bitmap == null ){
			global.mNative.new CreateAlertBridge("setRectVideoAdFixImg", "ファイルがない " + img.length );
			return;
		}

		BitmapDrawable bitmapDrawable = new BitmapDrawable( global.activity.getResources() ,bitmap);
		bitmapDrawable.setTargetDensity( 0 );

		rectVideoAdFixImg = new FrameLayout( global.activity );
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			rectVideoAdFixImg.setBackground( bitmapDrawable  );
		} else {
			rectVideoAdFixImg.setBackgroundDrawable( bitmapDrawable );
		}
		Global.trace("bitmapbitmapbitmap",bitmap.getWidth(),bitmapDrawable.getIntrinsicWidth());
	}


	
	/**
	 * 0 when idle; deleteRectVideoAd sets it to 10, mainloop counts it down, and both
	 * showRectVideoAd and _deleteRectVideoAd reset it to 0.
	 */
	private int deleteRectVideoAdDelay = 0;
	
	/**
	 * Places a view by setX/setY and gives it new FrameLayout size params, truncating the floats
	 * to int; a null view is ignored, since the headline, image or media view of an ad can be
	 * absent.
	 */
	private void _setFrame( View view , Global.CGRect frame ){
		if( view==null ){return;}
		view.setX(frame.origin.x);
		view.setY(frame.origin.y);
		view.setLayoutParams( new FrameLayout.LayoutParams( (int)frame.size.width , (int)frame.size.height ) );
	}
	/**
	 * Shows native slot num centred at centerX, centerY. A slot view that is hidden is first
	 * cleared through _deleteRectVideoAd, and a slot with no view only starts a load, so nothing
	 * appears on that call. The container size comes from the background's intrinsic size ×
	 * android_dip / 2, then × ad_scale: a 640×360 image with android_dip 3 and ad_scale 1 gives
	 * 960×540.
	 */
	public void showRectVideoAd( int num , float centerX , float centerY , float ad_scale ) {
		if(nativeAdLoad==null){return;}
		if(AD_TEST){num=0;}
		UnifiedNativeAdView rectVideoAd = nativeAds[num];

			if( rectVideoAd != null && rectVideoAd.getVisibility() == View.INVISIBLE ){
				_deleteRectVideoAd();
			}
		if( rectVideoAd != null ){
			// Cancels any delete still counting down in mainloop, including one already posted to
			// the UI thread.
			deleteRectVideoAdDelay = 0;
			
			final Global.CGSize size = Global.CGSizeMake(320, 180); 
			if( rectVideoAdFixImg == null ){
				rectVideoAdFixImg = new FrameLayout( global.activity );
			}
			if( rectVideoAdFixImg.getParent() == null ){
				rectVideoAdFixImg.setEnabled( true );
				global.fLayout.addView( rectVideoAdFixImg );
			}
			if( rectVideoAdFixImg.getBackground() != null ){
				size.width = (float)rectVideoAdFixImg.getBackground().getIntrinsicWidth() * global.android_dip/2;
				size.height = (float)rectVideoAdFixImg.getBackground().getIntrinsicHeight()* global.android_dip/2;
			}
			_setFrame( rectVideoAdFixImg , Global.CGRectMake( centerX- size.width/2*ad_scale  , centerY-size.height/2*ad_scale  , size.width*ad_scale , size.height*ad_scale ) );
			rectVideoAdFixImg.setVisibility( View.VISIBLE );

			// A counter at 0 is ignored by mainloop, so the ad on screen is not replaced by a
			// timed reload; _deleteRectVideoAd later moves it to -150.
			if( nativeAdLoad[num]<0){ nativeAdLoad[num] = 0;  }
			
			// The ad's frame inside the container is rectVideoAdFixInAdFrame scaled by the same
			// ad_scale as the container.
			float canvasXAsLandScapeDip = rectVideoAdFixInAdFrame.origin.x * ad_scale;
			float canvasYAsLandScapeDip = rectVideoAdFixInAdFrame.origin.y * ad_scale;
			float canvasW = rectVideoAdFixInAdFrame.size.width * ad_scale;
			float canvasH = rectVideoAdFixInAdFrame.size.height * ad_scale;

			Global.CGRect rect = Global.CGRectMake(canvasXAsLandScapeDip, canvasYAsLandScapeDip, canvasW, canvasH );
			_setFrame( rectVideoAd , rect );
			_setFrame( rectVideoAd.getMediaView() , Global.CGRectMake(0,0,rect.size.width,rect.size.height) );
			// The headline strip sits 2 units above the top and is 14 units tall, while the image
			// overlay stops 35 units short of the bottom, all scaled by ad_scale.
			_setFrame( rectVideoAd.getHeadlineView() , Global.CGRectMake(0,-2*ad_scale,rect.size.width,14*ad_scale) );
			_setFrame( rectVideoAd.getImageView() , Global.CGRectMake(0,0,rect.size.width,rect.size.height-35*ad_scale) );
			// The call-to-action view is dropped each time so the overlay's touch handler builds a
			// fresh one on the next touch.
			rectVideoAd.removeView( rectVideoAd.getCallToActionView() );
			rectVideoAd.setCallToActionView( null );
			
			// An ad already inside the container only needs to be made visible again; reparenting
			// it would throw.
			if( rectVideoAd.getParent() != null ){
				rectVideoAd.setVisibility(View.VISIBLE);
				return;
			}

			// With debug tracing on, a label showing the slot number is added to the ad view.
			if( Global.isDebugTrace ){
				TextView v = new TextView( global.activity );
				v.setLayoutParams( new FrameLayout.LayoutParams((int)(45*ad_scale ),(int)(15*ad_scale)) );
				v.setBackgroundColor( 0xff000000 );
				v.setTextColor(0xffffffff);
				v.setText( "No:" + num );
				rectVideoAd.addView(v);
			}
			rectVideoAdFixImg.addView( rectVideoAd );
			
			Global.trace("nativeビデオレクト ",nativeAdIns[num].getMediaContent().getMainImage()!=null , rectVideoAd.getImageView()!=null , rectVideoAd.getParent()!=null , global.mNative.isUIThread() );


		}else{

			// No view yet for this slot: a load starts, and a later call shows the result.
			_loadNativeAd( num );
		}
	}

	/**
	 * 通常はこっちを使う
	 */
	public void deleteRectVideoAd(){
		// Deferred delete: mainloop performs it about ten ticks later, and a showRectVideoAd call
		// within that window cancels it so the same ad stays on screen.
		deleteRectVideoAdDelay = 10;
	}
	/** 
	 * 表示中のネイティブ動画広告を消す
	 */
	public void _deleteRectVideoAd(){
		// Does nothing when no native slots exist or the container is missing or already hidden.
		if( nativeAdLoad==null){return;}
		if( rectVideoAdFixImg == null || rectVideoAdFixImg.getVisibility()==View.INVISIBLE){
			return;
		}
		Global.trace("nativeレクト deleteRectVideoAd");
		// Hides every child of the container. Each slot whose view is among them and whose counter
		// is 0 is set to -150, so mainloop reloads it 150 ticks later; slots that are loading or
		// already waiting keep their counter.
		for( int j=0;j<rectVideoAdFixImg.getChildCount();j++ ){
			View view = rectVideoAdFixImg.getChildAt(j);
			view.setVisibility( View.INVISIBLE );
			
			for( int ad_num=0;ad_num<nativeAds.length;ad_num++ ){
				if( nativeAds[ad_num] == view  ){
					if( nativeAdLoad[ad_num]==0 ){
						nativeAdLoad[ad_num] = -150;
					}
				}
			}
		}
		
		
		// An ad that _loadNativeAd replaced while it was on screen is detached and destroyed here,
		// now that it is hidden.
		if( nativeAdInAlreadyOut != null ){
			rectVideoAdFixImg.removeView( nativeAdAlreadyOut );
			nativeAdAlreadyOut.removeAllViews();
			nativeAdAlreadyOut = null;

			nativeAdInAlreadyOut.destroy(); 
			nativeAdInAlreadyOut = null;
		}
		
		rectVideoAdFixImg.setVisibility( View.INVISIBLE );

		deleteRectVideoAdDelay = 0;
	}


	private boolean isApplovinRewardAdLoading = false;
	private AppLovinIncentivizedInterstitial applovinRewardAd;
	/**
	 * Creates the AppLovin rewarded object on first use and starts one preload at a time. The
	 * loading flag is cleared only on failure, so after a failed preload the next call retries.
	 * Returns the ready state.
	 */
	private boolean isReadyApplovinReward(){
		if(applovinRewardAd == null){
			applovinRewardAd = AppLovinIncentivizedInterstitial.create( global.activity );
		}
		boolean isReady = applovinRewardAd.isAdReadyToDisplay();
		if( !isReady && !isApplovinRewardAdLoading ){
			isApplovinRewardAdLoading = true;
			applovinRewardAd.preload(new AppLovinAdLoadListener() {
				@Override
				public void adReceived(AppLovinAd ad) {
					Log("applovin リワード load OK");
				}
				@Override
				public void failedToReceiveAd(int errorCode) {
					Log("applovin リワード load fail",errorCode);
					isApplovinRewardAdLoading = false;
				}
			});
		}
		return applovinRewardAd != null && applovinRewardAd.isAdReadyToDisplay();
	}

	private void showApplovinRewardAd(){
		// Notifies global.mNative of the start, of the reward only when the video was fully
		// watched, and of the close, then preloads the next ad once the ad is hidden.
		applovinRewardAd.show( global.activity, null, new AppLovinAdVideoPlaybackListener() {
			@Override
			public void videoPlaybackBegan(AppLovinAd ad) {
				Log("applovin ビデオ スタート");
				global.mNative.onVideoAdStart();
			}
			@Override
			public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
				if( fullyWatched ){
					global.mNative.onVideoAdRewardOK();
				}
				Log("applovin ビデオ エンド",percentViewed,fullyWatched);
			}
		}, new AppLovinAdDisplayListener() {
			@Override
			public void adDisplayed(AppLovinAd ad) {
				Log("applovin ビデオ adDisplayed");
			}
			@Override
			public void adHidden(AppLovinAd ad) {
				Log("applovin ビデオ adHidden");
				global.mNative.onVideoAdClosed();
				applovinRewardAd.preload(null);
			}
		} );
		
	}

	
	/**
	 * Loaded AdMob native ad per slot, kept so it can be destroyed when the slot is replaced.
	 */
	private UnifiedNativeAd nativeAdIns[];
	/**
	 * View built for each slot's ad; showRectVideoAd places it inside the rect video container.
	 */
	private UnifiedNativeAdView nativeAds[];
	/**
	 * Per-slot state: negative is ticks to wait before mainloop loads again, 0 is idle or showing,
	 * and 1 is a load in flight.
	 */
	private int nativeAdLoad[];
	/**
	 * Starts a load only from state 0 and marks the slot 1. When the unit id ends in "/" or "/0"
	 * no request is made and the slot stays at 1, so neither mainloop nor later calls try it
	 * again.
	 */
	public void _loadNativeAd( int num ){
		if(AD_TEST ){ num=0;}
		final int adIDNo = num;
		if( nativeAdLoad[adIDNo]!= 0 ){
			return;
		}else{
			nativeAdLoad[adIDNo] = 1;
		}

		final String adID = AD_TEST ? "ca-app-pub-3940256099942544/2247696110" : (ADMOB_DEV_ID + "/" + ADMOB_RECT_VIDEO_ID.split("_")[adIDNo] );
		if( adID.endsWith("/") || adID.endsWith("/0")){
		}else{

			AdLoader.Builder builder = new AdLoader.Builder( global.activity, adID );
			AdLoader adLoader =  builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
			      @Override
			      public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAdIn ) {
			    	  
						// An ad without media content is destroyed and the slot waits 300 ticks
						// before trying again.
						if( nativeAdIn.getMediaContent()==null ){
							nativeAdIn.destroy();
					    	  nativeAdLoad[adIDNo] = -300  ;
							return;
						}

			    	  // The slot's previous ad is replaced. If it is attached and visible, it is
			    	  // parked in the already-out fields so that _deleteRectVideoAd destroys it
			    	  // once hidden; otherwise it is detached and destroyed now.
			    	  if( nativeAds[adIDNo] != null ){
			    		  
			    		  if( nativeAds[adIDNo].getParent() != null && nativeAds[adIDNo].getVisibility()==View.VISIBLE ){
			    			  nativeAdAlreadyOut = nativeAds[adIDNo];
			    			  nativeAdInAlreadyOut = nativeAdIns[adIDNo];
			    		  }else{
						      rectVideoAdFixImg.removeView(nativeAds[adIDNo]); 
						      nativeAds[adIDNo].removeAllViews();
						      nativeAdIns[adIDNo].destroy(); 
			    		  }
					  }

					  // Ads served through an adapter whose class name contains "facebook" get no
					  // touch overlay.
					  boolean isFacebook = false;
					  {
						  String mediationAdapterClassName = nativeAdIn.getResponseInfo().getMediationAdapterClassName();
						  isFacebook = mediationAdapterClassName != null && mediationAdapterClassName.indexOf("facebook")>=0 ;
					  }
					  
			    	  nativeAdIns[adIDNo] = nativeAdIn;
					  // A new view is built for every loaded ad rather than reusing the old one.
					  UnifiedNativeAdView nativeAdView = nativeAds[adIDNo] = new UnifiedNativeAdView( global.activity );
					  
					  
					    MediaView mediaView = new MediaView( global.activity );
					    nativeAdView.setMediaView(mediaView);
						mediaView.setMediaContent(nativeAdIn.getMediaContent() );
						nativeAdView.addView( mediaView , new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT) );

						// The headline is prefixed with "[AD] " and drawn white over a black
						// strip.
						nativeAdView.setHeadlineView( new TextView( global.activity ) );
						nativeAdView.addView( nativeAdView.getHeadlineView() );
						((TextView)nativeAdView.getHeadlineView()).setTextColor( 0xFFffffff );
						((TextView)nativeAdView.getHeadlineView()).setTypeface( global.mNative.getTypeFace(null) );
						((TextView)nativeAdView.getHeadlineView()).setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * glViewScale );
						((TextView)nativeAdView.getHeadlineView()).setText("[AD] " + nativeAdIn.getHeadline() );
						((TextView)nativeAdView.getHeadlineView()).setGravity( Gravity.TOP | Gravity.CENTER_HORIZONTAL );
						// The strip is 70% opaque: the alpha is 255*70/100 = 178.
						nativeAdView.getHeadlineView().setBackgroundColor( Color.argb(255*70/100, 0, 0, 0) );
					    
					    // For video ads an invisible overlay catches the first touch: the media
					    // shrinks to 80% width and height, centred horizontally, and a
					    // call-to-action is added below. For bounds of 300×200 the media becomes
					    // 240×160 at x 30 and the button spans y 164 to 200. It returns false so
					    // the touch isn't consumed by the overlay.
					    if( nativeAdIn.getMediaContent().hasVideoContent()  && !isFacebook){
							// タッチされたら動画を縮めてボタンを出す
							nativeAdView.setImageView( new FrameLayout( global.activity ){
								@Override
								public boolean onTouchEvent(MotionEvent event) {
									final UnifiedNativeAdView nativeAdView = nativeAds[adIDNo];
									Log("admob nativeビデオレクト タッチ" , adIDNo , nativeAdView.getCallToActionView() != null);
									// The button already exists, so later touches leave the layout
									// unchanged.
									if( nativeAdView.getCallToActionView() != null ){
										return false;
									}

									Global.CGRect bounds = Global.CGRectMake( 0 ,  0 , nativeAdView.getWidth()  , nativeAdView.getHeight() );
									_setFrame(nativeAdView.getMediaView() , 
											Global.CGRectMake( (bounds.size.width-bounds.size.width*0.8f)/2 , 0 , bounds.size.width*0.8f  , bounds.size.height*0.8f   ));
									nativeAdView.setCallToActionView( new TextView( global.activity ) );
									_setFrame(nativeAdView.getCallToActionView() ,   
											Global.CGRectMake( 0 ,  (bounds.size.height+5)*0.8f , bounds.size.width ,bounds.size.height - (bounds.size.height+5)*0.8f  )  );
									nativeAdView.addView( nativeAdView.getCallToActionView() );
									((TextView)nativeAdView.getCallToActionView()).setTextColor(0xFFffffff);
									((TextView)nativeAdView.getCallToActionView()).setTypeface( global.mNative.getTypeFace(null) );
									((TextView)nativeAdView.getCallToActionView()).setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * glViewScale );
									((TextView)nativeAdView.getCallToActionView()).setText( Global.isLocation_Japan ? "アプリを見てみる" : "VISIT SITE");
									((TextView)nativeAdView.getCallToActionView()).setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
									GradientDrawable shape =  new GradientDrawable();
                                    shape.setColor(Color.argb(255, 70, 150, 255));
                                    shape.setCornerRadius( 10 * glViewScale );
                                    nativeAdView.getCallToActionView().setBackground(shape);
									
									return false;
								}
						    } );
						    if( Global.isDebugTrace ){
						    	nativeAdView.getImageView().setBackgroundColor( Color.argb( 255*30/100, 255, 0, 0) );
						    }
						    
					    	nativeAdView.addView( nativeAdView.getImageView() );
					    	
					    }
					    // isMute starts true. While the video is unmuted, playing stops
					    // global.sound and pausing or ending restarts it, while a mute toggle
					    // switches the sound at once. When the video ends, the image overlay grows
					    // to the full view.
					    nativeAdIns[adIDNo].getMediaContent().getVideoController().setVideoLifecycleCallbacks( new VideoController.VideoLifecycleCallbacks(){
					    	boolean isMute = true;
							@Override
							public void onVideoStart() {
								Log("admob nativeビデオレクト onVideoStart");
							}
							@Override
							public void onVideoPlay() {
								Log("admob nativeビデオレクト onVideoPlay");
								if( !isMute ){
									global.sound.onStop();
								}
							}
							@Override
							public void onVideoPause() {
								Log("admob nativeビデオレクト onVideoPause");
								if( !isMute ){
									global.sound.onStart();
								}
							}
							@Override
							public void onVideoEnd() {
								if( !isMute ){
									global.sound.onStart();
								}
								final UnifiedNativeAdView nativeAdView = nativeAds[adIDNo];
								Global.CGRect bounds = Global.CGRectMake( 0 ,  0 , nativeAdView.getWidth() , nativeAdView.getHeight() );
								_setFrame( nativeAdView.getImageView()   , Global.CGRectMake( 0,0 ,bounds.size.width, bounds.size.height  ));
								Log("nativeビデオレクト onVideoEnd",adIDNo,nativeAdView.getImageView() != null);
							}
							@Override
							public void onVideoMute(boolean muted) {
								Log("admob nativeビデオレクト onVideoMute",muted);
								isMute = muted;
								if(isMute){
									global.sound.onStart();
								}else{
									global.sound.onStop();
								}
								
							}
					    } );
					    Log("nativeビデオレクト ロードOK name:",nativeAdIn.getResponseInfo().getMediationAdapterClassName());
					    Log("nativeビデオレクト ロードOK adIDNo:",adIDNo, " 動画?:", nativeAdIn.getMediaContent().hasVideoContent(),nativeAdIn.getHeadline() , nativeAdIn.getMediaContent().getMainImage()==null?false:true);
					    
					    
						// The ad is bound last, and the state returns to 0 so that showRectVideoAd
						// can show it and mainloop leaves it alone.
						nativeAdView.setNativeAd( nativeAdIn );
						nativeAdLoad[adIDNo] = 0 ;
			      }
			    })
			    .withAdListener( new AdListener() {
			    	@Override
			    	public void onAdImpression() {
			    		Log("admob nativeビデオレクト onAdImpression",adIDNo);
			    	}
			    	@Override
			    	public void onAdClicked() {
			    		Log("admob nativeビデオレクト onAdClicked",adIDNo);
			    	}
			        // A failed load waits 300 ticks before mainloop tries this slot again.
			        @Override
			        public void onAdFailedToLoad(int errorCode) {
			        	Log("admob nativeビデオレクト onAdFailedToLoad",adIDNo,errorCode);
			    		System.out.println( "admob nativeビデオレクト onAdFailedToLoad No:" + adIDNo + " code:" + errorCode + "  adID:" +adID );
								nativeAdLoad[adIDNo] = -300;
			    }
			    })
			    .withNativeAdOptions(new NativeAdOptions.Builder()
			            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT) //ここをかえれる
			            .build())
			    .build();

          adLoader.loadAd( getGADRequest() );
		}
	}

	/**
	 * An ad replaced while still visible; only one such pair is held, and _deleteRectVideoAd
	 * destroys it.
	 */
	private UnifiedNativeAdView nativeAdAlreadyOut = null;
	private UnifiedNativeAd nativeAdInAlreadyOut = null;

	/**
	 * Same counter scheme as nativeAdLoad; after each load attempt the slot goes to -300 and is
	 * checked again through mainloop.
	 */
	private int[] rewardAdLoad=null;
	private RewardedAd rewardAds[] = null;
	/**
	 * Keeps a reference to the ad being shown after its slot has been cleared for the next load.
	 */
	private RewardedAd nowShowReward = null;
	
	/**
	 * True only while a loaded ad is waiting in the slot; onRewardedAdLoaded is the only place
	 * that fills it.
	 */
	public boolean isCanShowRewardAd(int No){
		if( rewardAds==null ){return false;}
		if(AD_TEST){No=0;}
		return rewardAds[No]!=null;
	}
	/**
	 * Shows the slot's rewarded ad, passing open, close and reward to global.mNative, then clears
	 * the slot and starts loading its replacement at once.
	 */
	public void showRewardAd(int adIDNo){
		if( rewardAds==null ){return;}
		if(AD_TEST){adIDNo=0;}
		
		if( !isCanShowRewardAd(adIDNo) ){
			return;
		}
		System.out.println("admob リワード スタート " + adIDNo + "  " + rewardAds[adIDNo].getResponseInfo().getMediationAdapterClassName() );
		rewardAds[adIDNo].show( global.activity , new RewardedAdCallback(){
			@Override
			public void onRewardedAdOpened() {
				System.out.println("admob リワード 表示");
				global.mNative.onVideoAdStart();
			}
			@Override
			public void onRewardedAdClosed() {
				System.out.println("admob リワード 閉じた ");
				global.mNative.onVideoAdClosed();
			}
			@Override
			public void onUserEarnedReward(RewardItem reward) {
				System.out.println("admob リワード 報酬OK " + reward.getType() );
				global.mNative.onVideoAdRewardOK();
			}
			@Override
			public void onRewardedAdFailedToShow(int errorCode) {
				System.out.println("admob リワード エラー " + errorCode );
			}
		});
		rewardAds[adIDNo].setOnPaidEventListener( new OnPaidEventListener(){
			@Override
			public void onPaidEvent(AdValue adValue) {
				System.out.println("admob リワード OnPaidEventListener " + adValue );
			}
		} );
		
		
		// Resetting to 0 lets the _loadRewardAd call below pass its state check.
		rewardAdLoad[adIDNo] = 0;
		nowShowReward = rewardAds[adIDNo];
		rewardAds[adIDNo] = null;
		
		_loadRewardAd( adIDNo );
	}
	/**
	 * Runs on the UI thread. A slot that still holds a loaded ad is rearmed to -300 without a new
	 * request, and otherwise a load starts only from state 0. Success and failure both set -300,
	 * so a filled slot is rechecked and an empty one retried every 300 ticks.
	 */
	private void _loadRewardAd( final int adIDNo ){
		global.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String adID = AD_TEST ? "ca-app-pub-3940256099942544/5224354917" : (ADMOB_DEV_ID + "/" + ADMOB_REWARD_ID.split("_")[adIDNo]);
				if( adID.endsWith("/") || adID.endsWith("/0")){
				}else{

					if( rewardAds[adIDNo] != null && rewardAds[adIDNo].isLoaded() ){
						rewardAdLoad[adIDNo] = -300;
						return;
					}
					if( rewardAdLoad[adIDNo]!=0 ){
						return;
					}else{
						rewardAdLoad[adIDNo] = 1;
					}
					
					
					rewardAds[adIDNo] = null;
					final RewardedAd rewardAdIns = new RewardedAd( global.activity, adID );
					rewardAdIns.loadAd( getGADRequest() , new RewardedAdLoadCallback(){
						@Override
						public void onRewardedAdLoaded() {
							System.out.println("admob リワード ロード OK " + adIDNo );
							rewardAdLoad[adIDNo] = -300;
							rewardAds[adIDNo] = rewardAdIns ;
						}
						@Override
						public void onRewardedAdFailedToLoad(int errorCode) {
							System.out.println("admob リワード fail " + adIDNo + " errorCode:" + errorCode );
							rewardAdLoad[adIDNo] = -300;
						}
					} );
				}
			}
		});
	}
	
	
	/**
	 * Interstitial slots use the same counter scheme, but a failure or close sets -900, so the
	 * next load comes 900 ticks later.
	 */
	private int[] intersAdLoad=null;
	private com.google.android.gms.ads.InterstitialAd intersAds[] = null;
	/**
	 * Set when a slot's ad loads and cleared when a new load starts; isCanShowIntersAd answers
	 * from this flag alone.
	 */
	private boolean isIntersAdReady[];
	
	/**
	 * Builds a new interstitial object for every load. Success only sets the ready flag and leaves
	 * the counter at 0, so mainloop does not reload a ready ad; a failure schedules another try
	 * after 900 ticks.
	 */
	private void _loadIntersAd( final int adIDNo ){
		global.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String adID = AD_TEST ? "ca-app-pub-3940256099942544/1033173712" : (ADMOB_DEV_ID + "/" + ADMOB_INTERS_ID.split("_")[adIDNo]);
				if( adID.endsWith("/") || adID.endsWith("/0")){
				}else{
					intersAds[adIDNo] = new com.google.android.gms.ads.InterstitialAd(global.activity);
					intersAds[adIDNo].setAdUnitId( adID );
					intersAds[adIDNo].setAdListener( new AdListener() {
						@Override
						public void onAdLoaded() {
							Log("admob インステ load OK");
							isIntersAdReady[adIDNo] = true;
						}
						@Override
						public void onAdFailedToLoad(int errorCode) {
							LogWarn("admob インステ fail", errorCode);
							intersAdLoad[adIDNo] = -900;
						}
					} );
					isIntersAdReady[adIDNo] = false;
					intersAds[adIDNo].loadAd( getGADRequest() );
				}
			}
		});
	}
	
	/**
	 * mNativePointerS and mNativePointerE are passed to global.mNative.callBackAsyncOpe when the
	 * ad opens and when it closes; a value of 0 or less is skipped. If the slot flag is not set,
	 * it returns without calling either.
	 */
	void showIntersAd( int No , final long mNativePointerS , final long mNativePointerE  ){
		final int adIDNo = AD_TEST ? 0 : No;
		if( !isCanShowIntersAd(adIDNo) ){
			return;
		}
		global.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flag is checked again on the UI thread; if the ad is no longer loaded, both
				// callbacks fire at once so the native caller isn't left waiting.
				isIntersAdReady[adIDNo] = intersAds[adIDNo].isLoaded();
				if( !isIntersAdReady[adIDNo] ){
					if( mNativePointerS > 0 ){ global.mNative.callBackAsyncOpe(mNativePointerS,true); }
					if( mNativePointerE > 0 ){ global.mNative.callBackAsyncOpe(mNativePointerE,true); }
					return;
				}

				// Replaces the load listener for the show; closing the ad sets the counter to
				// -900, so mainloop loads a new ad 900 ticks later.
				intersAds[adIDNo].setAdListener( new AdListener() {
					@Override
					public void onAdOpened() {
						if( mNativePointerS > 0 ){ global.mNative.callBackAsyncOpe(mNativePointerS,true); }
					}
					@Override
					public void onAdClosed() {
						if( mNativePointerE > 0 ){ global.mNative.callBackAsyncOpe(mNativePointerE,true); }
						intersAdLoad[adIDNo] = -900 ;
					}				
				});
				intersAds[adIDNo].show();
			}
		});
	}
	/**
	 * False when no interstitial slots were set up; in test mode every number maps to slot 0.
	 */
	boolean isCanShowIntersAd(int adIDNo){
		if( intersAds==null ){return false;}
		if(AD_TEST){adIDNo=0;}
		return isIntersAdReady[adIDNo];
	}
	
	//---------------------------Banner----------------------
	public int[] adBannerIncNo = new int[]{-1,-1};
	void native_banner_add( int bannerNo , int sizeNo , int position ){
		new Banner( global, bannerNo, sizeNo , position );
	}
	/**
	 * Implemented natively: isAdUse gates mainloop, setAge calls restartAllBanner, and
	 * showCutinAdinWall runs when the Adfurikun wall closes.
	 */
	native boolean isAdUse();
	native void pauseAllBanner();
	native void restartAllBanner();
	native void resumeAllBanner();
	native int getDataMap(String key);
	native void showCutinAdinWall();
	
	


	////////////////////
	// アイコン広告
	/////////////////////

	
	private IconLoader<Integer> asteriskIconLoader = null;
	/** キーは 番号 + 種類*100 */
	private ConcurrentHashMap<Integer, FrameLayout> adIconMap = new ConcurrentHashMap<>();
	/**
	 * Places icon adNo of the named kind at centre x, y with size w×h in game units and returns
	 * whether it is placed. A container already attached is left as is, and this returns true. Own
	 * icons use names of the form "iconOWN;makeID;tapURL;launch", and their image must already be
	 * cached under makeID. Any exception, such as a short name or a package name with fewer than
	 * three segments, is caught and gives false.
	 */
	boolean native_setAdIcon(float x,float y,float w,float h,int adNo,String adName) {
		Log("native_setAdIcon:"+adName+"  No:"+adNo);
		try {
			// With userAge 0, every icon request is served by the own-icon path.
			if( userAge==0 && !adName.startsWith("iconOWN") ){ adName = "iconOWN"; }
			
			float iconSize = 75;
			View mainView = null;
			float yAddGap = 2;
			int adKind = -1;
			if( adName.startsWith("iconOWN") ){
				iconSize = w;
				yAddGap = 0;
				adKind = ICON_OWN;
			}else
			if(adName.equals("iconAST")){
				if( asteriskIconLoader == null  ){
					asteriskIconLoader = new IconLoader<Integer>( AST_ICON_ID , global.activity );
					asteriskIconLoader.setRefreshInterval(20);
				}
				iconSize = 70;
				adKind   = ICON_AST;
			}else
			if(adName.equals("iconADFURI")){
				iconSize = 75;
				yAddGap = 2;
				adKind   = ICON_ADFURI;
			}else{
				return false;
			}
			// Converts the icon's native size to the current scale: with glViewScale 3 and
			// android_dip 1.5, nowSystemDip is 2 and a 75 icon becomes 37.5.
			float nowSystemDip = glViewScale/global.android_dip;
			iconSize = iconSize / nowSystemDip;
			
			
			
			// Key in adIconMap: adNo 3 of ICON_ADFURI is 303, so idx%100 gives the number and
			// idx/100 the kind.
			int  adIconNo = adNo + adKind*100;
			FrameLayout containView = adIconMap.get(adIconNo);
			// The container is rebuilt when it is new or when native_deleteAdIcon has detached it.
			if( containView==null || containView.getParent()==null ){
				if( containView==null ){
					containView = new FrameLayout( global.activity );
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && adKind!=ICON_OWN) {
						GradientDrawable shape = new GradientDrawable();
						shape.setColor(Color.argb(255, 0, 0, 0));
						shape.setCornerRadius( 5 * glViewScale );
						containView.setBackground( shape );
	                }else{
		    			containView.setBackgroundColor( 0xFF000000 );
	                }
				}
				// The container spans w×h scaled by glViewScale plus 1 pixel and is centred on x,
				// y: with x 100, w 60, no gap and glViewScale 2 it sits at 140 and is 121 pixels
				// wide.
				containView.setLayoutParams( new FrameLayout.LayoutParams( (int)(w*glViewScale+ 1 ), (int)(h*glViewScale+ 1 ) ) );
				containView.setX( ( x - w/2 + gapRetina4X ) * glViewScale );
				containView.setY( ( y - h/2 + gapRetina4Y ) * glViewScale );
				
				// An existing child view is reused when the container is rebuilt; only the
				// ICON_IMOBILE kind has its child cleared and recreated.
				mainView = containView.getChildAt(0);
				if( mainView!=null ){
					if( adKind == ICON_IMOBILE ){
						((FrameLayout)mainView).removeAllViews();
						mainView = null;
					}
				}
				
				if( mainView==null ){
					// The GIF cache is checked before the PNG cache; an own icon whose image is in
					// neither is not placed, and the method returns false.
					if( adKind == ICON_OWN ){
						String fields[] = adName.split(";");
						String makeID = fields[1];
						String tapURL = fields[2];
						String launch = fields[3];
						if(ownAdGifDic.containsKey( makeID )){
							mainView = new TouchImageView( global,ownAdGifDic.get(makeID));
						}else
						if(ownAdPngDic.containsKey( makeID )){
							mainView = new TouchImageView( global,ownAdPngDic.get(makeID));
						}else{
							return false;
						}
						((TouchImageView)mainView).init( tapURL,launch,"icon",w,h);
					}else if( adKind == ICON_AST ){
						Log("new icon AST");
						mainView = new IconCell( global.activity , null );
						((IconCell)mainView).addToIconLoader(asteriskIconLoader);
						((IconCell)mainView).setTitleColor(Color.argb(255,255, 185, 0));
						((IconCell)mainView).setTitleShadowColor(Color.argb(255,0, 0, 0));
					}else if( adKind == ICON_ADFURI ){
						Log("new icon ADFURI");
						mainView = new AdfurikunLayout( global.activity );
						((AdfurikunLayout)mainView).setAdfurikunAppKey( ADFURI_ICON_ID );
						((AdfurikunLayout)mainView).setTransitionType(-2);
						((AdfurikunLayout)mainView).startRotateAd();
						((AdfurikunLayout)mainView).onResume();
					} 
				}
				
				// The view is built at iconSize and scaled to w×h, with the offset keeping it
				// centred in the container, plus yAddGap pushing it down for the SDK kinds.
				mainView.setScaleX( w/iconSize ); mainView.setScaleY( h/iconSize );
				mainView.setX( -(iconSize - w)/2*glViewScale  ); mainView.setY( -(iconSize - h)/2*glViewScale + yAddGap*glViewScale );
				
				
				// Children are cleared before the main view is re-added, so a rebuilt container
				// never holds duplicates.
				containView.removeAllViews();
				
				
				containView.addView( mainView  , new LinearLayout.LayoutParams( (int)( iconSize*glViewScale  ), (int)( iconSize*glViewScale   ) ));
				if( adKind != ICON_OWN ){
					// Kinds other than own get a touch overlay labelled with "[a]" and the third
					// dot-separated segment of the package name, plus the ad name and icon number.
					containView.addView(
							new touchView( global , "ad" , "[a]" + global.activity.getPackageName().split("\\.")[2] , adName + "_" + (adIconNo%100) )
							, new LinearLayout.LayoutParams( (int)( w*glViewScale  ), (int)( h*glViewScale   ) ));
				}
				global.fLayout.addView( containView );
				adIconMap.put( adIconNo , containView );
			}else{
				
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}


	/**
	 * Shows icons in iconGroup: group 0 is numbers below 10, group 1 is 10 and above, and any
	 * other value covers all. Own icons are re-added at the end of their parent to sit on top,
	 * Adfurikun icons restart rotation, and the asterisk loader starts if any of its icons is in
	 * the group.
	 */
	public void showAdIcon( int iconGroup ) {
		Log("showAdIcon");
		boolean isAsteriskShown = false;
		for(int idx:adIconMap.keySet()){
			if( iconGroup == 0 && (idx%100) >= 10 ){continue;}
			if( iconGroup == 1 && (idx%100) < 10 ){continue;}
			
			FrameLayout containView = adIconMap.get(idx);
			containView.setVisibility( View.VISIBLE );

			if( containView.getChildAt(0) == null ){continue;}
			
			if( idx/100 == ICON_OWN ){
				FrameLayout viewGroup = (FrameLayout)(containView).getParent();
				if( viewGroup != null ){
					viewGroup.removeView( containView );
					viewGroup.addView( containView );
				}
			}
			
			if( idx/100 == ICON_ADFURI ){
				((AdfurikunLayout)(containView.getChildAt(0))).restartRotateAd();		
			}
			if( idx/100 == ICON_AST ){
				isAsteriskShown = true;
			}
		}
		if( isAsteriskShown ){
			asteriskIconLoader.startLoading();
		}
	}
	/**
	 * Hides the icons in iconGroup, using the same numbering as showAdIcon. The asterisk loader
	 * keeps running when a visible, attached asterisk icon remains outside the group.
	 */
	public void hideAdIcon( int iconGroup) {
		Log("hideAdIcon");
		boolean isAsteriskShown = false;
		for(int idx:adIconMap.keySet()){
			FrameLayout containView = adIconMap.get(idx);
			if( ( iconGroup == 0 && (idx%100) >= 10 ) || ( iconGroup == 1 && (idx%100) < 10 ) ){
				if( containView.getVisibility()==View.VISIBLE
						&& containView.getParent() != null
						&& idx/100 == ICON_AST ){
					isAsteriskShown = true;
				}
				continue;
			}

			containView.setVisibility( View.INVISIBLE );
			
			if( containView.getChildAt(0) == null ){continue;}
			
			if( idx/100 == ICON_ADFURI ){
				((AdfurikunLayout)(containView.getChildAt(0))).stopRotateAd();		
			}
			
		}
		if( !isAsteriskShown ){
			if( asteriskIconLoader != null){
				asteriskIconLoader.stopLoading();
			}
		}
	}
	/**
	 * Hides and then detaches the group's containers, emptying own icons and advancing and
	 * stopping Adfurikun ones. The containers stay in adIconMap, which is why native_setAdIcon
	 * rebuilds detached ones.
	 */
	void native_deleteAdIcon(int iconGroup){
		Log("deleteAdIcon");
		hideAdIcon( iconGroup );
		for(int idx:adIconMap.keySet()){
			if( iconGroup == 0 && (idx%100) >= 10 ){continue;}
			if( iconGroup == 1 && (idx%100) < 10 ){continue;}
			FrameLayout containView = adIconMap.get(idx);
			if( containView.getChildAt(0) != null ){
				if( idx/100 == ICON_OWN ){
					containView.removeAllViews();
				}
				if( idx/100 == ICON_ADFURI ){
					AdfurikunLayout adfuriLayout  =  ((AdfurikunLayout)(containView.getChildAt(0)));
					adfuriLayout.nextAd();
					adfuriLayout.stopRotateAd();
				}
			}
			FrameLayout viewGroup = (FrameLayout)(containView).getParent();
			if( viewGroup != null ){
				viewGroup.removeView( containView );
			}
		}
	}
	
	/**
	 * Only Adfurikun icon views receive the activity resume; other kinds are skipped.
	 */
	private void onResumeAdIcon(){
		for(int idx:adIconMap.keySet()){
			FrameLayout containView = adIconMap.get(idx);
			if( containView.getChildAt(0) == null ){continue;}
		
			if( idx/100 == ICON_ADFURI ){
				AdfurikunLayout adfuriLayout  =  ((AdfurikunLayout)(containView.getChildAt(0)));
				adfuriLayout.onResume();
			}
		}
	}
	private void onPauseAdIcon(){
		for(int idx:adIconMap.keySet()){
			FrameLayout containView = adIconMap.get(idx);
			if( containView.getChildAt(0) == null ){continue;}
		
			if( idx/100 == ICON_ADFURI ){
				AdfurikunLayout adfuriLayout  =  ((AdfurikunLayout)(containView.getChildAt(0)));
				adfuriLayout.onPause();
			}
		}
	}
	
	////////////////////////////////////////
	//パネル広告
	///////////////////////////////////////
	
	public void setAdPanel( int No , float centerX ,float centerY,float w,float h ){
	}
	
	ConcurrentHashMap<Integer, FrameLayout> panelAdMap = new ConcurrentHashMap<>();
	ConcurrentHashMap<Integer, String> panelAdName = new ConcurrentHashMap<>();
	ConcurrentHashMap<Integer, AdfurikunMovieNativeAd> panelAdfuri = new ConcurrentHashMap<>();
	ConcurrentHashMap<Integer, NativeAd> panelFB = new ConcurrentHashMap<>();
	ConcurrentHashMap<Integer, Boolean> panelTouchGuard = new ConcurrentHashMap<>();
	
	

	/**
	 * Stores the flag, then on the UI thread keeps only the panel's first child. When touches are
	 * disabled, a translucent green guard sized to that child is added on top; it consumes every
	 * touch and passes it to global.GlobalOnTouchEvent with the panel's position.
	 */
	public void setAdPanelTouchEnable( final int No , final boolean isClickable ){
		Log("setAdPanelTouchEnable",No,isClickable);
		
		panelTouchGuard.put( No,isClickable );
		
		global.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final FrameLayout parent = panelAdMap.get( No );
				if( parent==null || parent.getChildCount()==0 ){return;}
				
				if( !isClickable ){
					while(parent.getChildCount()>=2 ){ parent.removeViewAt(1); }
					View guard = new View( global.activity );
					guard.setBackgroundColor( Color.argb(100, 0, 255, 0) );
					guard.setLayoutParams( new FrameLayout.LayoutParams( parent.getChildAt(0).getWidth()  , parent.getChildAt(0).getHeight() ));
					 guard.setOnTouchListener(new View.OnTouchListener() {
						 @Override
					    public boolean onTouch(View view, MotionEvent motionEvent) {
	    	    			global.GlobalOnTouchEvent( motionEvent , parent.getX() ,  parent.getY());
							return true;
					    }
					});
					 parent.addView(guard);
				}else{
					while(parent.getChildCount()>=2 ){ parent.removeViewAt(1); }
				}
				
			}
		});
	}
	
	/**
	 * Posts the single-panel delete to the UI thread and removes the panel's map entries.
	 */
	public void deleteAdPanel( final int No ){
		global.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				deleteAdPanel(No,false);
			}
		});
	}
	
	/**
	 * Deletes every panel with isAll true, which releases the views and SDK objects but leaves the
	 * entries in panelAdMap and panelAdName.
	 */
	private void deleteAdPanel(){
		for(int idx:panelAdMap.keySet()){
			deleteAdPanel( idx , true );
		}
	}
	/**
	 * Releases the SDK object held for the panel's network name, detaches the layout from
	 * global.fLayout and clears it. A panel missing from either map is ignored.
	 */
	private void deleteAdPanel( int No , boolean isAll ){
		FrameLayout adLayout = panelAdMap.get( No );
		String name = panelAdName.get( No );
		if( adLayout == null || name == null ){return;}
		if( name.equals("panelADFURI")  ){
			panelAdfuri.get( No ).remove();
			panelAdfuri.remove(No);  
		}
		if( name.equals("panelFACEBOOK")  ){
			panelFB.get( No ).destroy();
			panelFB.remove(No);  
		}
		global.fLayout.removeView( adLayout );
		adLayout.removeAllViews();
		if( !isAll ){
			panelAdMap.remove( No  );
			panelAdName.remove( No );
		}
	}

	/**
	 * Restores full opacity and resumes Adfurikun panels.
	 */
	private void onResumeAdPanel(){
		for(int idx:panelAdMap.keySet()){
			int No = idx;
			FrameLayout adLayout = panelAdMap.get( No );
			String name = panelAdName.get( No );
			adLayout.setAlpha(1);
			
			if( name.equals("panelADFURI")  ){
				panelAdfuri.get( No ).onResume();
			}
		}
	}
	/**
	 * Drops each panel to an alpha of 2/255 instead of removing it, and pauses Adfurikun panels.
	 */
	private void onPauseAdPanel(){
		for(int idx:panelAdMap.keySet()){
			int No = idx;
			FrameLayout adLayout = panelAdMap.get( No );
			String name = panelAdName.get( No );
			adLayout.setAlpha( 2f / 255f );
			
			if( name.equals("panelADFURI")  ){
				panelAdfuri.get( No ).onPause();
			}
		}
	}

	

	
	/////////////////////////////////////////////////////////////////////////////////
	//ＡＤ　終了
	/////////////////////////////////////////////////////////////////////////////////
	public boolean onEndKeyDown() {
		// Only the first "END" candidate is considered, and it has to be "endADFURI" with userAge
		// not 0 and Adfurikun setting 1 loaded. Its custom close button calls mNative.onEndClick
		// and finishes the activity. Returning true tells the caller the key was handled; false
		// leaves the default handling to it.
		String devAdName = getAdName("END",true) ;
		
		if( devAdName==null ){ return false; }
		if( userAge!=0 && devAdName.equals( "endADFURI" ) ){
			if( AdfurikunIntersAd.isLoadFinished(1)){
				AdfurikunIntersAd.showIntersAd(global.activity, 1, new OnAdfurikunIntersAdFinishListener() {
			        @Override
			        public void onAdfurikunIntersAdMaxEnd(int adNo) {}
			        @Override
			        public void onAdfurikunIntersAdError(int adNo, int errorCode) {}
			        @Override
			        public void onAdfurikunIntersAdClose(int adNo) {}
			        @Override
			        public void onAdfurikunIntersAdSkip(int adNo) {}
			        @Override
			        public void onAdfurikunIntersAdCustomClose(int adNo) {
			        	global.mNative.onEndClick();
			    		global.activity.finish();
			    	}
			    });
				return true;
			}
		}
		return false;
	}
	void onStart(){
		// Like the other hooks, this does nothing until native_initAd has started; SDKs that were
		// never set up are skipped by their null or empty-id checks.
		if( isInit==0 ){return;}
		
		Log("****************  onStart() *******************");
		
		if( adfuriVideoAd != null ){ adfuriVideoAd.onStart(); }
		if( adfuriInterVideoAd != null ){ adfuriInterVideoAd.onStart(); }
		
		if( rakutenInit ){RakutenRewardLifecycle.onStart(global.activity);}
		
		if( TAPJOY_ID.length() > 0 ){
		    Tapjoy.onActivityStart(global.activity);
		}
	}
	void onResume(){
		if( isInit==0 ){return;}
		
		Log("****************  onResume()  *******************");
		

		// Resume restarts the asterisk icon loader and i-mobile fetching and forwards to Adfurikun
		// videos, icons, panels and Rakuten; onPause undoes each of these.
		if( asteriskIconLoader != null ){
			asteriskIconLoader.startLoading();
		}
		if(IMOBILE_BANNER_ID.length() > 0 ){
			ImobileSdkAd.startAll(); 
		}
		if( adfuriVideoAd != null ){ adfuriVideoAd.onResume(); }
		if( adfuriInterVideoAd != null ){ adfuriInterVideoAd.onResume(); }
		onResumeAdIcon();
		onResumeAdPanel();
		
		
		
		if( rakutenInit ){RakutenRewardLifecycle.onResume(global.activity);}
	}
	void onPause(){
		if( isInit==0 ){return;}

		Log("****************  onPause()  *******************");

		if( asteriskIconLoader != null ){
			asteriskIconLoader.stopLoading();
		}		
		if(IMOBILE_BANNER_ID.length() > 0 ){ ImobileSdkAd.stopAll(); }
		if( adfuriVideoAd != null ){ adfuriVideoAd.onPause(); }
		if( adfuriInterVideoAd != null ){ adfuriInterVideoAd.onPause(); }
		onPauseAdIcon();
		onPauseAdPanel();
		
		
		if( rakutenInit ){RakutenRewardLifecycle.onPause(global.activity);}
	}
	/**
	 * Stop is forwarded only to the Adfurikun videos and Tapjoy.
	 */
	void onStop(){
		if( isInit==0 ){return;}

		Log("****************  onStop()  *******************");

		if( adfuriVideoAd != null ){ adfuriVideoAd.onStop(); }
		if( adfuriInterVideoAd != null ){ adfuriInterVideoAd.onStop(); }
		if(TAPJOY_ID.length() > 0 ){ Tapjoy.onActivityStop(global.activity); }
	}
	void onDestroy(){		
		if( isInit==0 ){return;}

		Log("onDestroy()");
			
		// The Adfurikun wall and interstitial settings are both finalised only when a wall id is
		// configured.
		if( ADFURI_WALL_ID.length() > 0 ){
			AdfurikunWallAd.adfurikunWallAdFinalizeAll();
			AdfurikunIntersAd.adfurikunIntersAdFinalizeAll();
		}
		if(IMOBILE_BANNER_ID.length() > 0 ){ ImobileSdkAd.activityDestory(); }
		if( adfuriVideoAd != null ){ adfuriVideoAd.onDestroy(); adfuriVideoAd = null; }
		if( adfuriInterVideoAd != null ){ adfuriInterVideoAd.onDestroy(); adfuriInterVideoAd = null; }
		
		if(rakutenInit){ RakutenRewardLifecycle.onDestroy(); }


		// Panels are deleted last, after the SDK objects have been shut down.
		deleteAdPanel();
	}
	
	
	
	
	/**
	 * All AdMob loads in this class build their request here, so the consent check applies to each
	 * of them.
	 */
	AdRequest getGADRequest(){
		Bundle bundle = new Bundle();
		// Without consent (any state but 1, as in setGDPR), the "npa" extra asks AdMob for
		// non-personalised ads.
		if( getGDPRState()!=1 ){
			bundle.putString("npa", "1");	
		}
		return new AdRequest.Builder().addNetworkExtrasBundle( AdMobAdapter.class, bundle).build();
	}
	
	
	/**
	 * PNG and other drawable images keyed by the urlPath given to native_makeOwnAdImage;
	 * native_setAdIcon looks them up by makeID, so the two strings must match.
	 */
	ConcurrentHashMap<String , Drawable> ownAdPngDic = new ConcurrentHashMap<>();
	ConcurrentHashMap<String , Movie> ownAdGifDic = new ConcurrentHashMap<>();
	/**
	 * Treats the image as GIF when "gif" appears anywhere in urlPath; other images are decoded as
	 * a Drawable and stored mutated so they don't share state with other copies. A decode failure
	 * or exception gives false and caches nothing.
	 */
	boolean native_makeOwnAdImage( String urlPath , byte[] bytes ) {
		try{
			boolean isGif = urlPath.indexOf("gif")>=0;
			if(isGif){
				Movie mov = Movie.decodeByteArray(bytes, 0, bytes.length);
				if(mov!=null){
			        ownAdGifDic.put(urlPath,mov);
					return true;
		        }
			}else{
				InputStream inputstream = new ByteArrayInputStream( bytes );
				Drawable drawable = Drawable.createFromStream(inputstream, "");
				inputstream.close();
				if(drawable!=null){
					ownAdPngDic.put(urlPath,drawable.mutate());
					return true;
		        }
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
}
