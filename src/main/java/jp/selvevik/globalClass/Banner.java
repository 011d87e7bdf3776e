/*
 * Builds and positions one ad banner over the game view, with a three-level hierarchy: a
 * screen-sized base layout, a frame view holding a background image, and an inner layout holding
 * the current ad view. Coordinates come in original screen units and are multiplied by
 * AdController.glViewScale to get pixels. Each *Make method creates its SDK's view only when that
 * field is null, then initLayout attaches it and calls makeViewPosition. Every load failure path
 * calls the native restart(bannerNo), and pause releases the ad view and empties all three layouts
 * so a later *Make can rebuild the hierarchy.
 */
package jp.selvevik.globalClass;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;

import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

class Banner {
     // 親ビュー(画面全体)
     private final FrameLayout baseLayout;
    // 固定画像ビュー(バナー枠)
    private final FrameLayout fixView;
    // 広告ビュー
    private final FrameLayout adLayout;

    /**
     * Full-size clickable view laid over the frame while touch is enabled; null means touch passes
     * to the ad.
     */
    private View touchGuardView=null;
    // 現在表示中の広告ビュー
    private View adView=null;

    private final Global global;
    private final AdController adCtr;

    /**
     * Banner height in original units; 50 selects the small banner sizes and 250 the rectangle
     * sizes in every *Make method.
     */
    private final int height;
    /**
     * Centre of the frame view in original screen units, not pixels; makeViewPosition multiplies
     * by glViewScale.
     */
    private float cx;
    private float cy;
    private float scale;
    /**
     * Ad view offset inside the frame in original units, set by initFixView and applied in
     * makeViewPosition.
     */
    private float fixOffsetX=0;
    private float fixOffsetY=0;

    /**
     * bannerNo identifies this banner to the native side in every callback; adID selects an AdMob
     * unit index, with -1 meaning pick by creation count.
     */
    private final int bannerNo;
    private final int adID;

    private AdView adMobView=null;
    private AppLovinAdView applovinView=null;
    private NendAdView nadView=null;
    private FrameLayout iMobileView=null;
    private AdfurikunLayout adfuriView=null;
    private com.facebook.ads.AdView facebookView=null;
    private TouchImageView ownAdView=null;

    /**
     * Kept so a rotating view created later can be stopped at once if stopRotateAd ran before it
     * existed.
     */
    private boolean isRotateAd=true ;       // アドフリくんのローテート状態
    private boolean isHide=false ;

    Banner(Global g,int no,int h,int adnumNo){
        Global.trace("JAVA new Banner",no,h);
        global=g;
        adCtr=global.adCtr;
        height=h;
        bannerNo=no;
        adID=adnumNo;

        // 位置指定前の初期位置
        cx=AdController.originalScreenSizeX/2f;
        // height is an int, so height/2 is integer division; for height 50 the banner starts
        // centred 25 units above the bottom edge.
        cy=AdController.originalScreenSizeY-height/2;
        scale=1;

        // バナー種別ごとの生成数を加算
        adCtr.adBannerIncNo[(height==50)?0:1]++;
        // 親ビュー
        baseLayout=new FrameLayout(global.activity);
        // Sized to the whole original screen in pixels, e.g. 640 x 1136 at glViewScale 2.25 gives
        // 1440 x 2556.
        baseLayout.setLayoutParams(new FrameLayout.LayoutParams((int)(AdController.originalScreenSizeX*AdController.glViewScale),(int)(AdController.originalScreenSizeY*AdController.glViewScale)));

        // 固定画像ビュー
        fixView=new FrameLayout(global.activity);
        // Adding 0.5f before the int cast rounds; width 320 at glViewScale 2.25 gives 720.5, so
        // 720 px, and height 50 gives 113 px.
        fixView.setLayoutParams(new FrameLayout.LayoutParams((int)(getBannerWidth() * AdController.glViewScale + 0.5f), (int)(height * AdController.glViewScale + 0.5f)));

        // 広告ビュー
        adLayout=new FrameLayout(global.activity);
        adLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));

        // デバッグ時は広告領域に色を付ける
        if(Global.isDebug){
            adLayout.setBackgroundColor(Color.argb(105,0,255,0));
        }
        // Attaching is posted to the UI thread, so baseLayout may have no parent until the
        // Runnable runs; setBannerToFront checks this.
        global.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                global.fLayout.addView(baseLayout);
            }
        });
        // Native method; tells the native side that this banner number now exists.
        addBannerCallBack(bannerNo);  // コントローラに生成したことを伝える
    }
    // バナー個別の幅
    private int getBannerWidth(){
        if(height==50) return 320;
        if(height==250) return 300;
        return 320;
    }

    // 各バナーの固定画像の設定 画像データ、広告ビューのオフセットX,Y
    void initFixView(byte[] dat, float x,float y){
        fixOffsetX=x;
        fixOffsetY=y;
        // 画像データからDrawableを生成
        BitmapDrawable drawable=new BitmapDrawable(global.activity.getResources(), BitmapFactory.decodeByteArray(dat,0,dat.length));
        // DENSITY_NONE keeps the bitmap unscaled, so the intrinsic size used below is the bitmap's
        // pixel size.
        drawable.setTargetDensity(Bitmap.DENSITY_NONE);
        // setBackground exists from API 16; older devices use the older method.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            fixView.setBackground(drawable);
        }else{
            fixView.setBackgroundDrawable(drawable);
        }
        if(fixView.getBackground()==null){  // 画像準備がうまくいってない
            Log.e("adTrace","initFixView No Bitmap for Background");
            return;
        }
        // バナーサイズを指定
        fixView.setLayoutParams(new FrameLayout.LayoutParams(
                (int)((fixView.getBackground().getIntrinsicWidth()*global.android_dip/2*AdController.glViewScale)),(int)(fixView.getBackground().getIntrinsicHeight()*global.android_dip/2*AdController.glViewScale)));
    }
    // タッチ回避のビューとタッチリスナーの取り付け
    void setTouchEnable(boolean trg){
        // Idempotent in both directions: enabling twice keeps one guard and disabling twice does
        // nothing.
        if(trg){    // タッチを有効
            if (this.touchGuardView!=null) return;  // 既にあるので無視
            // タッチを受けるダミービューを生成
            this.touchGuardView=new View(global.activity);
            this.touchGuardView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
            // クリックされたらネイティブ側へ通知する
            this.touchGuardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdController.Log("onClick onTouch onClick");
                    global.mNative.onDisableBannerTouch(bannerNo);
                }
            });
            this.touchGuardView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // タッチを転送する
                    global.GlobalOnTouchEvent(event, fixView.getX(), fixView.getY());
                    // Returning false lets the guard's own click handling run; the guard is
                    // clickable, so the ad underneath still never receives the touch.
                    return false;
                }
            });
            this.fixView.addView(this.touchGuardView);
        }else{  // タッチを無効
            if(this.touchGuardView==null) return;   // 既にないので無視
            this.fixView.removeView(this.touchGuardView);
            this.touchGuardView=null;
        }
    }

    void setBannerToFront(){
        // Only reorders when the constructor's posted addView has already attached baseLayout.
        if(baseLayout.getParent()!=null) global.fLayout.bringChildToFront(baseLayout);
    }

    // ローテートスタート(アドフリくんのみ)
    void startRotateAd(){
        // The flag is set even when no rotating view exists yet, so adfuriMake can honour it
        // later.
        isRotateAd = true;
        if (adfuriView != null) {
            adfuriView.startRotateAd();
            adfuriView.onResume();
        }
    }

    // ローテートストップ(アドフリくんのみ)
    void stopRotateAd(){
        isRotateAd = false;
        if (adfuriView != null) adfuriView.stopRotateAd();
    }


    // 広告の表示・非表示を切り替える
    void setHide(boolean trg){
        // INVISIBLE keeps the layout space; initLayout reapplies this flag after each new ad view
        // is added.
        isHide=trg;
        baseLayout.setVisibility(isHide?FrameLayout.INVISIBLE:FrameLayout.VISIBLE);
    }

    void setAlpha(float alpha){
        baseLayout.setAlpha(alpha);
    }

    int test=0;
    // 外部から位置・スケーリング設定あり
    void makeViewPosition(float x, float y, float s){
        cx=x;
        cy=y;
        scale=s;
        makeViewPosition();
    }
    // 設定された位置・スケールをビューに反映
    void makeViewPosition() {
        test++;

        // 固定画像ビュー
        fixView.setX(cx * AdController.glViewScale - fixView.getWidth()/2);
        fixView.setY(cy * AdController.glViewScale - fixView.getHeight()/2);
        // Scaling uses the view's default pivot, its centre, so the centre set above stays in
        // place.
        fixView.setScaleX(scale);
        fixView.setScaleY(scale);

        // 中の広告ビュー
        if (this.adView != null) {
            // dip と描画スケールの差を補正する
            if (this.height == 50) {
                // Defaults of 1 and 0 are written on every call, so ads other than those handled
                // below always get an unscaled, unshifted adLayout.
                float dadScale = 1;
                float dadX = 0;
                float dadY = 0;
                if (this.adView == this.adfuriView && this.adView.getWidth()>0) {
                    // Converts dip-sized ad content to game scale, e.g. glViewScale 2.25 and
                    // android_dip 3 give 0.75.
                    dadScale = AdController.glViewScale / global.android_dip;
                    dadX = 0;
                    // Scaling pivots on the centre, so the shift moves the top edge back: a 150 px
                    // high view at 0.75 gives (112.5 - 150) / 2 = -18.75.
                    dadY = (this.adView.getHeight() * dadScale - this.adView.getHeight()) / 2;
                }
                if (this.adView == this.iMobileView && this.adView.getWidth()>0) {
                    dadScale = AdController.glViewScale / global.android_dip;
                    // Same centre correction as above, multiplied by dadScale again: 960 px wide
                    // at 0.75 gives (720 - 960) / 2 * 0.75 = -90.
                    dadX = (this.adView.getWidth() * dadScale - this.adView.getWidth()) / 2 * dadScale;
                    dadY = (this.adView.getHeight() * dadScale - this.adView.getHeight()) / 2 * dadScale;
                }
                if (this.adView == this.nadView && this.adView.getWidth()>0) {
                    dadScale = AdController.glViewScale / global.android_dip;
                    dadX = (this.adView.getWidth() * dadScale - this.adView.getWidth()) / 2 * dadScale;
                    dadY = (this.adView.getHeight() * dadScale - this.adView.getHeight()) / 2 * dadScale;
                }
                // AdMob gets only the scale; its offsets stay 0.
                if (this.adView == this.adMobView) dadScale = AdController.glViewScale / global.android_dip;
                this.adLayout.setX(dadX);
                this.adLayout.setY(dadY);
                this.adLayout.setScaleX(dadScale);
                this.adLayout.setScaleY(dadScale);
            }
            // 縮小表示になる場合の補正
            if (this.height == 250 && AdController.glViewScale / global.android_dip < 1 && this.adView != this.ownAdView) {
                // Vertical correction in original units; with android_dip 3 and glViewScale 2.25
                // it is 250 * (1 - 1.333) = about -83.3, and after multiplying by 0.75 it moves
                // the view up 62.5 px.
                float addDisY = height * (1 - global.android_dip / AdController.glViewScale);
                float adviewScale = AdController.glViewScale / global.android_dip;
                this.adView.setScaleX(adviewScale);
                this.adView.setScaleY(adviewScale);
                this.adView.setX(fixOffsetX * AdController.glViewScale + 0 * adviewScale);
                this.adView.setY(fixOffsetY * AdController.glViewScale + addDisY * adviewScale);
            } else {
                // 250のAdMobのみ
                if (this.height == 250 && this.adView == this.adMobView) {
                    // Alpha 0 makes the base layout background fully transparent for this case.
                    this.baseLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    this.adView.setScaleX(AdController.glViewScale / global.android_dip);
                    this.adView.setScaleY(AdController.glViewScale / global.android_dip);
                }
                this.adView.setX(fixOffsetX * AdController.glViewScale);
                this.adView.setY(fixOffsetY * AdController.glViewScale);
            }
        }
        // タッチガードの位置合わせ
        if (this.touchGuardView != null) {
            // Keeps the guard over the ad area when the offsets change.
            this.touchGuardView.setX(fixOffsetX * AdController.glViewScale);
            this.touchGuardView.setY(fixOffsetY * AdController.glViewScale);
        }
    }

    // 広告ビューの読み込み（縦横スケーリング含む）と固定画像ビューへの貼り付け
    private  void initLayout(View v){

        adView = v;
        // 指定の広告ビューは一定サイズにする
        ViewGroup.MarginLayoutParams adViewParams=null;
        if(adView==adMobView ||
                adView==applovinView ||
                adView==nadView ||
                adView==adfuriView ||
                adView==ownAdView
                ) {
            // These SDK views get the banner's fixed pixel size, e.g. 720 x 113 for a 50-high
            // banner at glViewScale 2.25.
            adViewParams = new LinearLayout.LayoutParams((int) (getBannerWidth() * AdController.glViewScale + 0.5f), (int) (height * AdController.glViewScale + 0.5f));

        }
        if(adView==iMobileView || adView==facebookView){  // サイズ設定しない
            // These two ad views are left to size themselves.
            adViewParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        // 広告ビューの追加
        adLayout.addView(this.adView, adViewParams);

        // 位置の反映
        makeViewPosition();

        // 表示状態の反映
        baseLayout.setVisibility(isHide?FrameLayout.INVISIBLE:FrameLayout.VISIBLE);

        // 広告ビューの固定画像ビューへの貼り付け
        if(fixView.getParent()==null) baseLayout.addView(fixView);
        if(adLayout.getParent()==null) fixView.addView(adLayout);

        // タッチガードを最前面に付け直す
        if(touchGuardView!=null){
            // Removing and re-adding makes the guard the last child, so it draws and receives
            // touches above the ad just added.
            fixView.removeView(touchGuardView);
            fixView.addView(touchGuardView);
        }
    }

    // Admob バナー
    private void adMobMake(){
        if(adMobView==null){
            adMobView=new AdView(global.activity);
            // ADMOB_BANNER_ID holds several unit suffixes joined by underscores.
            String adIDs[] = adCtr.ADMOB_BANNER_ID.split("_");
            AdController.Log("admobバナー 広告IDs", adCtr.ADMOB_BANNER_ID);
            // When adID is -1 the suffix is chosen by creation count modulo the list size: with
            // three suffixes, the third 50-high banner has count 3, so index 0. Otherwise adID
            // indexes the list directly and must be in range.
            adMobView.setAdUnitId(AdController.AD_TEST ? "ca-app-pub-3940256099942544/6300978111" : (adCtr.ADMOB_DEV_ID + "/" + adIDs[(adID == -1) ? (adCtr.adBannerIncNo[(height == 50) ? 0 : 1] % adIDs.length) : adID]));
            adMobView.setAdSize((height==50)?com.google.android.gms.ads.AdSize.BANNER: com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
            adMobView.setAdListener(new AdListener() {  //イベントの登録
                @Override
                public void onAdFailedToLoad(int errno) {    // 広告などの表示、読み込みが失敗
                    if (adMobView != null) {
                        AdController.Log("admobバナー 失敗", errno, bannerNo, adID, height, adMobView.getAdSize().getHeight(), adMobView.getAdUnitId());
                    }
                    // Native method; asks the native side to rebuild this banner number.
                    restart(bannerNo);
                }

                @Override
                public void onAdLoaded() {    // 広告の表示、読み込みが完了
                    String mediation = "ClassName null";
                    if (adMobView != null) {
                        if (adMobView.getResponseInfo() != null)
                            mediation = adMobView.getResponseInfo().getMediationAdapterClassName();
                    }
                    AdController.Log("admobバナー ロードOK", bannerNo, adID, height, mediation);
                    if (adMobView != null) {
                        // The loaded ad now has a real size, so positions based on getWidth and
                        // getHeight are recomputed.
                        makeViewPosition();
                    }
                }
            });
            adMobView.loadAd(adCtr.getGADRequest());
            // Called after loadAd is started, so the view is attached while the request is in
            // flight.
            initLayout(adMobView);
            AdController.Log("admobバナー No:",bannerNo, " adIDNo:", adID, "H:",height,adMobView.getAdSize().getHeight(),"  adID:",adMobView.getAdUnitId());
        }
    }

    // AppLovin公式
    private void applovinMake(){
        if(applovinView==null){
            AdController.Log("applovinMake");
            applovinView=new AppLovinAdView((height==50)?AppLovinAdSize.BANNER:AppLovinAdSize.MREC,global.activity);
            applovinView.setAdLoadListener(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    AdController.Log("applovinMake OK");
                    // Each successful load starts its own thread that waits 15 seconds, requests
                    // the next ad and quits, so loads keep chaining while the view exists.
                    final HandlerThread handlerThread = new HandlerThread("applovinMake");
                    handlerThread.start();
                    final Handler handler = new Handler(handlerThread.getLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 約15秒後に実行される処理
                            if(applovinView != null) {
                                applovinView.loadNextAd();
                            }
                            handlerThread.quit();
                        }
                    }, 15 * 1000);
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    AdController.Log("applovinMake error", errorCode);
                    restart(bannerNo);
                }
            });
            initLayout(applovinView);
            applovinView.loadNextAd();
        }
    }

    // nend広告
    private void nendMake(){
        int nd_sid = adCtr.NEND_BANNER_SID;
        String nd_key = adCtr.NEND_BANNER_KEY;
        // Rectangle banners use the separate rect site ID and key.
        if (height == 250) {
            nd_sid = adCtr.NEND_RECT_SID;
            nd_key = adCtr.NEND_RECT_KEY;
        }
        // An empty key asks for a restart without creating any view.
        if (nd_key.length() == 0) {
            AdController.Log("nend no key");
            restart(bannerNo);
        } else {
            if (nadView == null) {
                AdController.Log("nendMake");
                // Built with the application context rather than the activity.
                nadView=new NendAdView(global.activity.getApplicationContext(),nd_sid,nd_key );
                nadView.setListener(new NendAdListener() {
                    @Override
                    public void onFailedToReceiveAd(NendAdView nendAdView) {
                        AdController.Log("nend失敗",nendAdView.getNendError().getMessage());
                        restart(bannerNo);
                    }

                    @Override
                    public void onClick(NendAdView nendAdView) {

                    }

                    @Override
                    public void onDismissScreen(NendAdView nendAdView) {

                    }

                    @Override
                    public void onReceiveAd(NendAdView nendAdView) {

                    }
                });
                nadView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                initLayout(nadView);
                nadView.loadAd();
            }
        }
    }

    // iMobile広告
    private void iMobileMake(){
            String pid=adCtr.IMOBILE_BANNER_ID;
            // An empty placement ID asks for a restart without starting the SDK.
            if(pid.length()==0) restart(bannerNo);
            else{
                if(iMobileView==null){
                    ImobileSdkAd.start(pid);
                    ImobileSdkAd.setImobileSdkAdListener(pid, new ImobileSdkAdListener() {
                        @Override
                        public void onAdReadyCompleted() {
                        }

                        @Override
                        public void onAdShowCompleted() {
                            AdController.Log("iMobile OK");
                        }

                        @Override
                        public void onAdCloseCompleted() {
                        }

                        @Override
                        public void onAdCliclkCompleted() {
                        }

                        @Override
                        public void onFailed(FailNotificationReason reason) {
                            AdController.Log("iMobile失敗", reason);
                            restart(bannerNo);
                        }
                    });
                    iMobileView=new FrameLayout(global.activity);
                    // The SDK draws into this plain container, which initLayout then treats as the
                    // ad view.
                    ImobileSdkAd.showAd(global.activity, pid, iMobileView);
                    initLayout(iMobileView);
                }
            }
    }

    private void adfuriMake(){
        String an_api_key="";
        if(height==250) {
            String dat[]=adCtr.ADFURI_RECT_ID.split("_");
            // Rectangle keys are picked by banner number, e.g. two keys and bannerNo 3 give key
            // index 1.
            an_api_key=dat[bannerNo %dat.length];
        }
        if(height==50){
            String dat[]=adCtr.ADFURI_BANNER_ID.split("_");
            // The shared counter is incremented before use, so from 0 with two keys the first
            // 50-high banner gets index 1, the next index 0.
            an_api_key=dat[(++adCtr._adfuriCount)%dat.length];
        }
        // Heights other than 50 and 250 leave the key empty and also take this restart path.
        if(an_api_key.length()==0){
            AdController.Log("adfuriMake no key");
            restart(bannerNo);
        } else {
            if(adfuriView==null){
                adfuriView=new AdfurikunLayout(global.activity);
                adfuriView.setAdfurikunAppKey(an_api_key);
                initLayout(adfuriView);
                adfuriView.setTransitionType(-2);
                adfuriView.startRotateAd();
                adfuriView.onResume();
                // Rotation is always started first; if stopRotateAd ran before this view existed,
                // it is stopped again here.
                if(!isRotateAd){
                    stopRotateAd();
                }
            }
        }
    }

    private void facebookMake(){
        // Returns at once if a view already exists, so only one load runs per view.
        if(facebookView!=null)return;
        AdController.Log("facebookMake");
        facebookView=new com.facebook.ads.AdView(global.activity, global.adCtr.FACEBOOK_BANNER_ID, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        initLayout(facebookView);
        facebookView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }
            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {

            }
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                AdController.Log("facebookMake OK");
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                AdController.Log("facebookMake onError",adError.getErrorCode());
                restart(bannerNo);
            }
        });
        // Loaded after the listener is set: the SDK may answer at load time.
        facebookView.loadAd();
    }


private void ownAdMake(String name,String pac,String clas){
    // If the name is in both maps, the PNG entry wins because it is assigned second.
    if(this.adCtr.ownAdGifDic.containsKey(name)) this.ownAdView=new TouchImageView(global,this.adCtr.ownAdGifDic.get(name));
    if(this.adCtr.ownAdPngDic.containsKey(name)) this.ownAdView=new TouchImageView(global,this.adCtr.ownAdPngDic.get(name));

    if(this.ownAdView==null){
        // A name in neither map leaves no view, so the native side is asked to restart.
        restart(bannerNo);
    } else {
        // The kind string follows the height: "banner" for 50, "rect" otherwise.
        this.ownAdView.init(pac,clas,(this.height==50)?"banner":"rect",getBannerWidth(),this.height);
        this.initLayout(this.ownAdView);
    }
}

    // 広告ビューを破棄して取り外す
    void pause(){
        // Releases only the first non-null SDK view in the order written, then clears every
        // layout; baseLayout stays attached to the game layout.
        AdController.Log("削除 height:"+height);
        if(adMobView!=null) {
            AdController.Log("adMob 削除");
            adMobView.destroy();
            // The listener is detached so no further callbacks reach this banner.
            adMobView.setAdListener(null);
            adMobView=null;
        } else if(applovinView!=null) {
            AdController.Log("applovin 削除");
            applovinView.destroy();
            applovinView=null;
        } else if(nadView!=null) {
            AdController.Log("nend 削除");
            nadView=null;
        } else if(iMobileView!=null) {
            AdController.Log("iMobile 削除");
            // Stopped by the shared placement ID, the same one iMobileMake passed to start.
            ImobileSdkAd.stop(adCtr.IMOBILE_BANNER_ID);
            iMobileView=null;
        } else if(adfuriView!=null) {
            AdController.Log("adfuri 削除");
            adfuriView.destroy();
            adfuriView=null;
        } else if(facebookView!=null) {
            AdController.Log("facebookView 削除");
            facebookView.destroy();
            facebookView=null;
        } else if(ownAdView!=null) {
            AdController.Log("自社 削除");
            ownAdView=null;
        }
        if(adView!=null){
            adView.clearAnimation();
            adView.invalidate();
            adView=null;
        }
        // Emptying all three layouts leaves fixView and adLayout without parents, which lets
        // initLayout reattach them; any touch guard is removed too, while its field keeps its
        // reference.
        adLayout.removeAllViews();
        fixView.removeAllViews();
        baseLayout.removeAllViews();
    }

private void adGeneMake(){

}



    /**
     * Implemented in native code; called from the constructor and from every failure path with
     * bannerNo.
     */
    native void addBannerCallBack(int no);
    native void restart(int no);
}
