/*
 * Holds app-wide state for a game whose logic runs in a native library, and passes Android
 * lifecycle, key, touch and window-inset events to it. init loads the library, builds a white
 * FrameLayout holding a GLSurfaceView, creates the helper objects, computes a scaled game viewport
 * with checkWindowSize and installs an EGL config chooser. checkWindowSize has to run before the
 * GL view is added, because the view is sized from glViewSizeX/Y; the inset listener may run it
 * again and resize the view. onPause starts a timed background loop that keeps calling the native
 * main loop for a bounded count. Static helpers write debug logs, and small point, size and rect
 * holders come with Make factories.
 */
package jp.selvevik.globalClass;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import jp.selvevik.globalClass.purchase.Purchase;

public class Global {
	public static final int SNS_REQUEST_CODE = 761;

	/**
	 * Gates trace, logWarn and log: when false, each returns before building any string.
	 */
	public static boolean isDebug;
	public static boolean isDebugTrace;

	/**
	 * Set from the locale language in init and refreshed in onStart; at most one of the pair is
	 * true, and both stay false for any language other than ja or ko.
	 */
	public static boolean isLocation_Japan;
	public static boolean isLocation_Korea;

	public static final String PHPURL = "https://api.game-studio.example/php/";

	/**
	 * Assigned in init only after the inset listener is registered; the listener body reads this
	 * field rather than init's argument.
	 */
	public Activity activity;
	public GLSurfaceView glview;
	public String TRACKING_ID = "";
	public static final String GLOBAL_TRACKING_ID = "UA-00000000-0";
	public myRenderer render;
	public Class<?> activityClass;
	public Native mNative;
	public Game game;
	public Utility util;
	public AlarmUtility alarm;
	public AdController adCtr;
	public Sound sound;
	public Purchase store;

	public String versionName = "";
	public int versionCode = 0;

	/**
	 * Pixel size of the drawing area as stored by checkWindowSize: width first, so X is the long
	 * side in landscape and the short side in portrait. The inset listener subtracts cutout insets
	 * from these before recomputing.
	 */
	public int android_windowSizeX;
	public int android_windowSizeY;
	public float android_dip;

	/**
	 * Game-unit size: starts at 480x320 or 320x480 and ends widened on the long side to match the
	 * device aspect ratio.
	 */
	public float windowSizeX;
	public float windowSizeY;
	public float originalScreenSizeX; // もともとのゲーム画面サイズを保存しておく
	public float originalScreenSizeY; // もともとのゲーム画面サイズを保存しておく


	/**
	 * Half of the extra game units added on the long side; checkWindowSize zeroes both at the end,
	 * so touch mapping then subtracts nothing.
	 */
	public float gapRetina4X;
	public float gapRetina4Y;

	/**
	 * Widened long side in game units, as computed by the last checkWindowSize call.
	 */
	public float windowSizeHojiForNotch;

	/**
	 * After checkWindowSize this is the floored view pixel size divided by the game size. Touch
	 * coordinates and notch insets are divided by it to turn pixels into game units.
	 */
	public float glViewScale; // 1では等倍、2では４倍のサイズ
	public int glViewSizeX;
	public int glViewSizeY;
	/**
	 * Pixel margin needed to centre the scaled game area inside the window, rounded down.
	 */
	public int glViewCenterOffsetX;
	public int glViewCenterOffsetY;


	public FrameLayout fLayout = null;
	/**
	 * When set, receives resumed, paused and destroyed events from this class's lifecycle methods,
	 * together with the stored activity.
	 */
	public Application.ActivityLifecycleCallbacks multiplayCallBacks = null;

	public static float glviewFrameSizeW = 0;
	public static float glviewFrameSizeH = 0;

	/**
	 * Checked in onStart to report a return from sharing to the native side; onResume clears the
	 * name, so the report fires once per return. A card number of -1 means no card.
	 */
	public String snsShareName = null;
	public int snsShareCardNo = -1;
	/**
	 * Cleared by onPause and onStop and set again by onStart; onWindowFocusChanged uses it to
	 * restart sound when focus comes back while inactive.
	 */
	public boolean isActive = true;

	public String UUID = "";
	public String deviceUUID = "";
	public EGLContext mainEGLContext; // メインスレッドのコンテキストキャッシュ
	public HandlerThread asyncLoaderThread = null;
	public EGLContext asyncLoaderEGLContext; // テクスチャ非同期ロード用のコンテキスト
	public EGLConfig asyncLoaderEGLConfig; // テクスチャ非同期ロード用のコンフィグ
	public String marketURL = "market://details?id=";
	/**
	 * Closed in onStop when non-null.
	 */
	public Native.MyEditText editText;
	/**
	 * -1 means the background loop is idle; onPause sets a frame budget, and each tick passes the
	 * current value to the native loop and decrements it.
	 */
	public int backgroundLoopCount = -1;
	public boolean isDeviceAU = false;
	public boolean isDeviceSoftbank = false;
	public DropBoxUtility dropBoxUtil = null;
	
	/**
	 * Both branches fit the short side of the 480x320 game to the screen, then widen the game's
	 * long side so the aspect ratio matches. Example, landscape 2400x1080: scale 1080/320 = 3.375,
	 * gap (2400/3.375 - 480)/2 ≈ 115.56, game width ≈ 711.11, view 2400x1080 pixels, offsets 0. If
	 * the screen is relatively wider on the short side, the gap is negative and the scale is taken
	 * from the long side instead, with no widening.
	 */
	public void checkWindowSize(int _width,int _height) {
		trace("checkWindowSize _width", _width,_height);
		// These locals shadow the fields of the same name and are written back only at the end, so
		// callers may pass the current field values in as arguments.
		int android_windowSizeX;
		int android_windowSizeY;
		if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		
			windowSizeX = 480;
			originalScreenSizeX = 480;
			windowSizeY = 320;
			originalScreenSizeY = 320;
			
			// 長辺をX、短辺をYにする
			if(_width >= _height) {
				android_windowSizeX = _width;
				android_windowSizeY = _height;
			}
			else {
				android_windowSizeX = _height;
				android_windowSizeY = _width;
			}
	
			
			glViewScale = android_windowSizeY / originalScreenSizeY;
			trace("check glViewScale checkWindowSizeA", glViewScale, originalScreenSizeY,android_windowSizeY);
	
			gapRetina4X = (android_windowSizeX/glViewScale - originalScreenSizeX)/2.0f;
			if(gapRetina4X < 0) {
				gapRetina4X = 0;
				glViewScale = android_windowSizeX / (int)originalScreenSizeX;
			}
	
			originalScreenSizeX += gapRetina4X * 2;
			windowSizeHojiForNotch = originalScreenSizeX;

		}
		else {
			windowSizeX = 320;
			originalScreenSizeX = 320;
			windowSizeY = 480;
			originalScreenSizeY = 480;
			
			// 長辺をX、短辺をYにする
			if(_width > _height) {
				android_windowSizeX = _width;
				android_windowSizeY = _height;
			}
			else {
				android_windowSizeX = _height;
				android_windowSizeY = _width;
			}
	
			
			// In portrait the base short side is originalScreenSizeX (320), so that is the divisor
			// here.
			glViewScale = android_windowSizeY / originalScreenSizeX;
			trace("check glViewScale checkWindowSizeB", glViewScale, originalScreenSizeX,android_windowSizeY);
	
			gapRetina4Y = (android_windowSizeX/glViewScale - originalScreenSizeY)/2.0f;
			if(gapRetina4Y < 0) {
				gapRetina4Y = 0;
				glViewScale = android_windowSizeX / (int)originalScreenSizeY;
			}
	
			originalScreenSizeY += gapRetina4Y * 2;
			windowSizeHojiForNotch = originalScreenSizeY;

			// 縦画面なので短辺をX、長辺をYに戻す
			int tmp = android_windowSizeX;
			android_windowSizeX = android_windowSizeY;
			android_windowSizeY = tmp;
		}
		
		// Example, landscape 1080x1080 or wider already matched: any pixels left over after
		// scaling split evenly, so a 64-pixel surplus gives an offset of 32.
		glViewCenterOffsetX = (int)Math.floor((android_windowSizeX - originalScreenSizeX*glViewScale)/2.0f);
		glViewCenterOffsetY = (int)Math.floor((android_windowSizeY - originalScreenSizeY*glViewScale)/2.0f);

		trace("_width", android_windowSizeX, android_windowSizeY, glViewScale);
		// Flooring keeps the view inside the window; the scale is recomputed below from these
		// whole-pixel sizes so that touch mapping matches the view exactly.
		glViewSizeX = (int)Math.floor(originalScreenSizeX * glViewScale);
		glViewSizeY = (int)Math.floor(originalScreenSizeY * glViewScale);

		// The scale is taken from the long side, which is the widened one; for 711.11 units shown
		// on 2400 pixels this gives 3.375 again.
		if(originalScreenSizeX > originalScreenSizeY) {
			glViewScale = glViewSizeX / originalScreenSizeX;
			
		}
		else {
			glViewScale = glViewSizeY / originalScreenSizeY;
		}

		
		trace("_width_width", gapRetina4Y,  glViewCenterOffsetY, glViewScale, originalScreenSizeY);
		// The widened size becomes the game's working size, which is why the gaps can be reset to
		// zero afterwards.
		windowSizeX = originalScreenSizeX;
		windowSizeY = originalScreenSizeY;
		gapRetina4Y = 0;
		gapRetina4X = 0;
		
		this.android_windowSizeX = android_windowSizeX;
		this.android_windowSizeY = android_windowSizeY;
		
		trace("check glViewScale checkWindowSize", glViewScale);

	}
	
	/**
	 * Must run before the lifecycle methods, since onResume and onPause call glview and mNative
	 * directly. The native library is loaded first because every Native call depends on it.
	 */
	public void  init(Class<?> activityClass , Activity ac) {
		System.loadLibrary("androidBridge");
		// C++初期化
		Native.myGameNew();
		
		// From API 28, content may draw into the short-edge cutout area until the inset listener
		// decides otherwise.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
		    WindowManager.LayoutParams attributes = ac.getWindow().getAttributes();
		    attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		    ac.getWindow().setAttributes(attributes);
		    
		    // The callback uses activity, mNative, glViewScale and glview, all of which are
		    // assigned later in this method.
		    ViewCompat.setOnApplyWindowInsetsListener(ac.findViewById(android.R.id.content).getRootView(),
		    		new OnApplyWindowInsetsListener() { 
		    			// Makes the cutout handling run only for the first inset pass that carries
		    			// a non-null cutout; later passes only log.
		    			boolean isSet = false;
		    	        @Override
		    	        public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
		    				Global.trace("onApplyWindowInsets_screen", insets.hasStableInsets(), insets.hasSystemWindowInsets());
		    	            Global.trace("onApplyWindowInsets_screen_不変", insets.getStableInsetTop(),
		    	            		insets.getStableInsetBottom(), insets.getStableInsetLeft(), insets.getStableInsetRight() );
		    	            Global.trace("onApplyWindowInsets_screen_可変", insets.getSystemWindowInsetTop(),
		    	            		insets.getSystemWindowInsetBottom(), insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetRight() );

		    	            DisplayCutoutCompat cutout = insets.getDisplayCutout();
		    	            if(cutout != null && isSet == false) {
		    		            Global.trace("   onApplyWindowInsets_screen_ノッチ", cutout.getSafeInsetTop(),
				   		            		cutout.getSafeInsetBottom(), cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()
					   		            );
		    		            List<Rect> rects = cutout.getBoundingRects();
		    		            for(Rect r : rects ) {
		    			            Global.trace("     onApplyWindowInsets_screen_Rect", r.top,
					   		            		r.bottom, r.left, r.right);
		    		            }
			    	            // Lets the view apply the insets in the default way before the
			    	            // game reacts to the cutout.
			    	            ViewCompat.onApplyWindowInsets(v, insets);

			    	            boolean isContinue = false;
		    	            	if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    	            		// Insets are divided by glViewScale to pass game units; the
		    	            		// native side returns true when it lays out around the notch
		    	            		// itself, and false means the app should shrink its own area
		    	            		// instead.
		    	            		isContinue = mNative.onNotchSize(true, cutout.getSafeInsetLeft()/glViewScale, cutout.getSafeInsetRight()/glViewScale);
		    	            		if(isContinue == false) {
		    	            			android_windowSizeX -= (cutout.getSafeInsetLeft() + cutout.getSafeInsetRight());
		    	            		}
		    	            	}
		    	            	else {
			    	            	int safeTop = cutout.getSafeInsetTop();
			    	            	// When a top cutout exists, the larger of it and the stable
			    	            	// top inset is used, so the area also stays clear of the
			    	            	// status bar.
			    	            	if(safeTop != 0 && safeTop < insets.getStableInsetTop()) {
			    	            		safeTop = insets.getStableInsetTop();
			    	            	}
			    	            	int safeBottom = cutout.getSafeInsetBottom();
			    	            	isContinue = mNative.onNotchSize(false, safeTop/glViewScale, safeBottom/glViewScale);
		    	            		if(isContinue == false) {
		    	            			android_windowSizeY -= (safeTop + safeBottom);
		    	            		}
		    	            	}

		    	            	// Example, landscape 2400x1080 with a 100-pixel left inset: the
		    	            	// window switches to never using the cutout area,
		    	            	// checkWindowSize(2300, 1080) recomputes the viewport, and the GL
		    	            	// view is resized to the new pixel size.
		    	            	if(isContinue == false) {
						            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
						            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
						            activity.getWindow().setAttributes(attributes);
			    	            	
						            checkWindowSize(android_windowSizeX, android_windowSizeY);
						            
						            trace("onApplyWindowInsets_ノッチ無し", glViewSizeX, glViewSizeY);
									glview.setLayoutParams(new FrameLayout.LayoutParams(glViewSizeX, glViewSizeY));
		    	            	}
		    	            	isSet = true;
		    	            }
		    	          
		    	            return insets;
		    	        }
		    	    });
		}

		activity = ac;
		// The frame is the whole content root; turning off motion-event splitting sends each
		// multi-touch gesture to a single child.
		fLayout = new FrameLayout(activity);
		fLayout.setBackgroundColor(Color.argb(255,255,255,255));
		activity.setContentView(fLayout, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		fLayout.setMotionEventSplittingEnabled(false);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED); // ハードウェアアクセラレーション有効

		 
		// The same locale check runs again in onStart.
		isLocation_Korea = false;
		isLocation_Japan = false;
		if(activity.getResources().getConfiguration().locale.getLanguage().equals("ja")) {
			isLocation_Japan = true;
		}
		else if(activity.getResources().getConfiguration().locale.getLanguage().equals("ko")) {
			isLocation_Korea = true;
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		android.view.Display disp =activity.getWindowManager().getDefaultDisplay();
		disp.getMetrics(dm);
		// Density is kept; the other metrics below are only written to the log.
		android_dip = dm.density;
		
		trace("test", "density=" + dm.density);
		trace("test", "densityDpi=" + dm.densityDpi);
		trace("test", "scaledDensity=" + dm.scaledDensity);
		trace("test", "widthPixels=" + dm.widthPixels);
		trace("test", "heightPixels=" + dm.heightPixels);
		trace("test", "xDpi=" + dm.xdpi);
		trace("test", "yDpi=" + dm.ydpi);
		
        {
        	
        	// Compares the usable display size with the real size, and reads the status bar
        	// height, for logging only; nothing in this block is stored.
        	android.graphics.Point sizeA = new android.graphics.Point();
        	activity.getWindowManager().getDefaultDisplay().getSize(sizeA);
        	
        	android.graphics.Point sizeB = new android.graphics.Point();
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        		activity.getWindowManager().getDefaultDisplay().getRealSize(sizeB);
        	}

    		trace("test", sizeA.x, sizeA.y, sizeB.x, sizeB.y);
        	
        	
            DisplayMetrics dMetrics = new DisplayMetrics();
            // ウインドウサイズを取得
            activity.getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
            // ステータスバーの高さを取得
            Resources res = activity.getResources();
            int identifier = res.getIdentifier("status_bar_height", "dimen", "android"); // ステータスバーリソース名
        	int statusBarHeight = activity.getResources().getDimensionPixelSize(
        			identifier
        			);
    		trace("test status_bar_height", statusBarHeight, "  ", dMetrics.widthPixels, dMetrics.heightPixels);
        }
		
		// Everything is constructed before any init call, so the init methods can reach the other
		// helpers through this object.
		game = new Game();
		util = new Utility(this);
		adCtr = new AdController();
		sound = new Sound();
		store = new Purchase(this);
		mNative = new Native(this);
		dropBoxUtil = new DropBoxUtility(this);
		game.init(this);
		sound.init(this);
		adCtr.init(this);

		this.activityClass = activityClass;	
		try {
			// On API 28 and above the long version code is cast to int. A missing package is
			// ignored and leaves versionCode 0 and versionName empty.
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			if(packageInfo != null) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					versionCode = (int)packageInfo.getLongVersionCode();
				}
				else {
					versionCode = packageInfo.versionCode;
				}
				mNative.saveInt("versionCode", versionCode); // saveデータ用にバージョンを保存しておく
				versionName  = packageInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
				
        // The real size covers the whole display, including the bars that setFullScreen hides;
        // earlier versions fall back to the metrics size.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	android.graphics.Point size = new android.graphics.Point(0,0);
        	activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        	trace("check glViewScale point", size.x, size.y);
        	checkWindowSize(size.x, size.y);
        }
        else {
            checkWindowSize(dm.widthPixels, dm.heightPixels);
        }
		render = new myRenderer();
		render.init(this);

		// Every touch on the GL view goes to GlobalOnTouchEvent with zero offset and is always
		// consumed.
		glview = new GLSurfaceView(activity) {
			public boolean onTouchEvent(MotionEvent event) {
				GlobalOnTouchEvent(event,0,0);
				return true;
			}
		};
		// The loader thread is started here and quit in onDestroy.
		asyncLoaderThread = new HandlerThread("asyncLoader");
		asyncLoaderThread.start();
		mNative.initGraphicsUtil(); // 非同期ロード用
		glview.setEGLContextClientVersion(2); // openGLの2.0を使う
		// Among OpenGL ES 2 configs, this picks the RGB565 config without alpha that has the
		// smallest depth and stencil, falling back to RGBA8888 by the same rule; it returns null
		// if neither exists. A config replaces the current best only when both its depth and its
		// stencil are strictly lower, so after depth 24 and stencil 8 are taken, depth 16 with
		// stencil 8 is passed over.
		glview.setEGLConfigChooser(new GLSurfaceView.EGLConfigChooser() {
			int[] getter = new int[1];
		    
		    
		    // Returns 0 when the attribute query fails, which counts as the smallest size in the
		    // comparisons below.
		    private int findConfigAttrib(EGL10 egl, EGLDisplay display,EGLConfig config, int attribute){
		        if(egl.eglGetConfigAttrib(display, config,attribute,getter)) {
		            return getter[0];
		        }
		        return 0;
		    }
		    @Override
			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
				int[] configAttributes =
					{
						EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, //EGL_RENDERABLE_TYPE is bit type value (EGL_OPENGL_ES2_BIT, etc)  
					    EGL10.EGL_NONE 
					};

				int[] numConfigAttributes = new int[2];
				
				// The two-element array receives the EGL version here and is then reused as the
				// count output of the second eglChooseConfig call.
				egl.eglInitialize(display, numConfigAttributes);
				
				int[] numConfigs = new int[1];
				// The first call with a null array only counts the matching configs, and that
				// count sizes the array filled by the second call.
				egl.eglChooseConfig(display, configAttributes, null, 0, numConfigs);
				
				int count = numConfigs[0];
				EGLConfig[] configs = new EGLConfig[count];
				
				egl.eglChooseConfig(
						display
						,configAttributes
						,configs 
						,count
						,numConfigAttributes
						);
				
				EGLConfig returnEGLConfig5565 = null;
				int returnEGLConfig5565StencilSize = 999;
				int returnEGLConfig5565DepthSize = 999;
				EGLConfig returnEGLConfig8888 = null;
				int returnEGLConfig8888StencilSize = 999;
				int returnEGLConfig8888DepthSize = 999;
				
				for(int i=0;i<count;i++) {
				    EGLConfig config = configs[i];
				    int depthSize = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
				    int stencilSize = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
				    int alphaSize = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
				    int blueSize = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
				    int greenSize = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
				    int redSize = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
				    trace("opengl chooseConfig", redSize, greenSize, blueSize,
				    		alphaSize, depthSize,stencilSize
				    		);
				    
				    if (blueSize==5  && greenSize==6  && redSize==5 && alphaSize==0 && depthSize<returnEGLConfig5565DepthSize && stencilSize<returnEGLConfig5565StencilSize)  
				    {
				    	trace("セット");
				    	returnEGLConfig5565 = config;
				    	returnEGLConfig5565StencilSize = stencilSize;
				    	returnEGLConfig5565DepthSize = depthSize;
				    }
				    if (blueSize==8  && greenSize==8  && redSize==8 && alphaSize==8 && depthSize<returnEGLConfig8888DepthSize && stencilSize<returnEGLConfig8888StencilSize)  
				    {
				    	trace("セット");
				    	returnEGLConfig8888 = config;
				    	returnEGLConfig8888StencilSize = stencilSize;
				    	returnEGLConfig8888DepthSize = depthSize;
				    }
				    
				}
				if(returnEGLConfig5565 != null) {
					return returnEGLConfig5565;
				}
				else {
					return returnEGLConfig8888;
				}
			}
		});
		    
		glview.setRenderer(render);
		trace("local.glViewOverScaleX*glViewSizeX", glViewSizeX, glViewSizeY);
		// The view has the floored pixel size from checkWindowSize and is placed with
		// FrameLayout's default top-left position.
		fLayout.addView(glview,
				new FrameLayout.LayoutParams(
						glViewSizeX,
						glViewSizeY
				));
		
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // スリープモードにさせない
		// Hardware volume keys then control the music stream.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// The device UUID is fetched before the native UUID is read.
		DataBroadcastReceiver.getDeviceUUID(this);
		UUID = mNative.getUUID();
		isActive = true;

		trace("isEmulator Build.BRAND",Build.BRAND, Build.DEVICE, Build.FINGERPRINT, Build.HARDWARE, Build.MODEL, Build.MANUFACTURER, Build.PRODUCT);
	}
	
	/**
	 * Posted to the UI thread so it can be called from any thread; sticky immersive mode hides the
	 * status and navigation bars and lets them come back only briefly after a swipe.
	 * onWindowFocusChanged applies it again on every gain of focus.
	 */
	public void setFullScreen() {
		// フルスクリーン(ステータスバー無し)にする
	    activity.runOnUiThread(new Runnable() {
	    	public void run() {
	    		Global.trace("setFullScreen");
	            View decorView = activity.getWindow().getDecorView();
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            	decorView.setSystemUiVisibility(
	            	View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
	            	View.SYSTEM_UI_FLAG_FULLSCREEN|
	            	View.SYSTEM_UI_FLAG_HIDE_NAVIGATION| //Navigation bar を非表示にする
	            	View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|
	            	View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	            		   );
	            }
	        }
	    });
	}
	
	
	/**
	 * Locale flags are refreshed here so that a language change made while the app was away is
	 * seen. For a share return, a card number of -1 reports the plain name; otherwise the name
	 * gets a _card suffix, and a true answer from native opens the ranking end card scene.
	 */
	public void onStart() {
		trace("@@@@@ onStart @@@@@");
		isLocation_Korea = false;
		isLocation_Japan = false;
		if(activity.getResources().getConfiguration().locale.getLanguage().equals("ja")) {
			isLocation_Japan = true;
		}
		else if(activity.getResources().getConfiguration().locale.getLanguage().equals("ko")) {
			isLocation_Korea = true;
		}

		if(adCtr != null) {
			adCtr.onStart();
		}
		isActive = true;
		mNative.appOnStart();

		if(snsShareName != null) {
			// SNSの戻りイベント
			trace("onPostSNS",snsShareName,snsShareCardNo);
			if(snsShareCardNo == -1) {
				mNative.onPostSNS(snsShareName, -1);
			}
			else {
				if(mNative.onPostSNS(snsShareName+"_card", snsShareCardNo)) {
					mNative.rankingEndCardScene(); // スコアランキング終了カード画面へ
				}
			}
		}
	}

	
	/**
	 * Setting the counter to -1 stops a running background loop: its next tick sees a negative
	 * count and does not call native. The share name is cleared after onStart has reported it.
	 */
	public void onResume() {
		trace("@@@@@ onResume @@@@@");
		backgroundLoopCount = -1;
		snsShareName = null;
		glview.onResume();
		if(adCtr != null) {
			adCtr.onResume();
		}
		if(multiplayCallBacks != null) {
			multiplayCallBacks.onActivityResumed(activity);
		}
		if(dropBoxUtil != null) {
			dropBoxUtil.onResume();
		}
	}
	
	/**
	 * The GL view pauses first, then the native side is told, and then the background loop starts
	 * with 300 frames, about 10 seconds at 33 ms per tick.
	 */
	public void onPause() {
		trace("@@@@@ onPause @@@@@");
		glview.onPause();
		isActive = false;

		if(sound != null) {
			sound.onStop();
		}
		if(adCtr != null) {
			adCtr.onPause();
		}
		if(multiplayCallBacks != null) {
			multiplayCallBacks.onActivityPaused(activity);
		}
		mNative.appOnPause();
		backgroundLoopCount = 300; // 300フレーム回す
		backgroundLoop();
	}

	public void onStop() {
		trace("@@@@@ onStop @@@@@");
		isActive = false;
		if(sound != null) {
			sound.onStop();
		}
		if(adCtr != null) {
			adCtr.onStop();
		}
		mNative.appOnStop();
		if(editText != null) {
			editText.closeEditText(false,true);
		}
	}
	
	/**
	 * Each call makes a new HandlerThread, runs one tick after 33 ms and quits that thread at the
	 * end of the tick, after possibly starting the next one. Example: with a count of 300, native
	 * sees 300, 299, down to 0, so there are up to 301 calls; the tick after that reads -1 and
	 * stops. A false answer from mainLoop also ends the loop.
	 */
	public void backgroundLoop(){
		final HandlerThread handlerThread = new HandlerThread("backgroundLoop");
		handlerThread.start();
		new Handler(handlerThread.getLooper()).postDelayed(new Runnable() {
			public void run() {
				int c = backgroundLoopCount;
				if(c >= 0) {
					backgroundLoopCount--; // 個数をどんどん下げていく
				}
				boolean isContinue = false;
				if(c >= 0) {
					isContinue = mNative.mainLoop(c);
				}
				if(isContinue) {
					backgroundLoop(); // 再帰的に何度もループさせる
				}
				else {
					Global.trace("@@@@@ backgroundLoop end @@@@@");
				}
				handlerThread.quit();
			}
		},33);
	}

	/**
	 * Helpers shut down before the native destroy call, which comes last; the texture loader is
	 * stopped before the async loader thread quits.
	 */
	public void onDestroy() {
		trace("@@@@@ onDestroy @@@@@");
		if(adCtr != null) {
			adCtr.onDestroy();
		}
		if(store != null) {
			store.onDestroy();
		}
		if(multiplayCallBacks != null) {
			multiplayCallBacks.onActivityDestroyed(activity);
		}
		if(sound != null) {
			sound.SoundEngine_Teardown();
		}
		if(mNative != null) {
			mNative.textureLoadThread.shutdownNow();
		}
		if(asyncLoaderThread != null) {
			asyncLoaderThread.quit();
		}
		mNative.appOnDestroy();
	}

	public void checkMemory() {
		ActivityManager manager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(memInfo);
	}
	

	public void onActivityResult (int requestCode, int resultCode, Intent data) {
	}

	/**
	 * For Back, a false answer from native means it went back a screen itself and the key is
	 * consumed. Otherwise the ad controller may handle the exit first, and if it does not, native
	 * shows the exit alert. Other keys return false so the activity's default handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 戻るボタンを押したときの処理。
			boolean result = mNative.onPressBackButton();
			if(result == false) {
				// 画面戻り
				return true;
			}
			if (adCtr != null && adCtr.onEndKeyDown()) {
			} 
			else {
				mNative.showEndAlert();
			}
			return true;

		default:
			break;
		}

		return false;
	}
	

	/**
	 * If focus returns while the app is marked inactive, the app is marked active again and sound
	 * restarts.
	 */
	public void onWindowFocusChanged (boolean hasFocus) {
		trace("@@@@@ onWindowFocusChanged @@@@@",hasFocus);
		if(hasFocus && isActive == false) {
			// フォーカスしたことにして音楽鳴り始める
			isActive = true;
			if(sound != null) {
				sound.onStart();
			}
		}
		if (hasFocus) {
			setFullScreen();
		}

	}

	/**
	 * Builds a throwaway EGL context on a SurfaceTexture window surface, using the first config
	 * that supports OpenGL ES 2, reads GL_MAX_RENDERBUFFER_SIZE and tears everything down again.
	 * It ends by making no context current, so afterwards the calling thread has no current EGL
	 * context.
	 */
	public int getGLMaxBufferSize() {
		// GPUの最大レンダーバッファサイズを獲得する
		EGL10 egl = (EGL10)EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];
        egl.eglInitialize(display, version);

        int[] configAttr = {
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        egl.eglChooseConfig(display, configAttr, configs, 1, numConfig);
        EGLConfig config = configs[0];

        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        EGLSurface eglSurface = egl.eglCreateWindowSurface(display, config, surfaceTexture, null);
        
        int[] attrib_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,EGL14.EGL_NONE};
        EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);

        egl.eglMakeCurrent(display, eglSurface, eglSurface, context);

        int[] maxSize = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_RENDERBUFFER_SIZE, maxSize, 0);
        
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(display, context);
        egl.eglDestroySurface(display, eglSurface);
        surfaceTexture.release();

        return maxSize[0];
	}
	
	// ---------- cocoaLikeClass ----------
	public static void trace(Object... args) {
		if(!isDebugTrace) return;
		String message = "";
        for (int i = 0; i < args.length; i++) {
            message += args[i] + ",";
        }
        // 呼ぶたびに末尾の空白を付けたり外したりする
        traceSpaced = !traceSpaced;
        if(traceSpaced) {
        	message += " ";
        }
        traceCount++;
        Log.d("mydebug"+traceCount, message);
	}
	/**
	 * Same joining as trace but with the caller's tag, at warning level and with no counter or
	 * spacing.
	 */
	public static void logWarn(String tag, Object... args) {
		if(!isDebugTrace) return;
		String message = "";
        for (int i = 0; i < args.length; i++) {
            message += args[i] + ",";
        }
        Log.w(tag, message);
	}
	/**
	 * Same joining as logWarn, at debug level.
	 */
	public static void log(String tag, Object... args) {
		if(!isDebugTrace) return;
		String message = "";
        for (int i = 0; i < args.length; i++) {
            message += args[i] + ",";
        }
        Log.d(tag, message);
	}
	private static boolean traceSpaced = false;
	private static int traceCount = 0;

	
	
	/**
	 * Simple mutable float holders; their constructors are package-private, so code outside the
	 * package builds them through the Make factories.
	 */
	public static class CGSize {
	    public float width;
	    public float height;
	    CGSize(float _width, float _height) {
	    	width = _width;
	    	height = _height;
	    }
	}
	
	public static class CGRect {
		CGSize size;
	    public CGPoint origin;
	    CGRect(float _x, float _y, float _width, float _height) {
	    	origin = CGPointMake(_x, _y);
	    	size = CGSizeMake(_width, _height);
	    }
	}

	public static CGRect CGRectMake(float x, float y, float width, float height) {
		return new CGRect(x , y ,width ,height);
	}
	
	public static CGSize CGSizeMake(float width, float height) {
		return new CGSize(width ,height);
	}
	
	public static class CGPoint {
	    public float x;
	    public float y;
	    CGPoint(float _x, float _y) {
	    	x = _x;
	    	y = _y;
	    }
	}
	
	/**
	 * Holds an action code, a count and a list of points; all its fields are package-private.
	 */
	public static class mMotionEvent {
		int action;
		int count;
		ArrayList<CGPoint> point = new ArrayList<Global.CGPoint>();
	}

	public static CGPoint CGPointMake(float x, float y) {
		return new Global.CGPoint(x , y);
	}
	/**
	 * The double overload narrows both values to float.
	 */
	public static CGPoint CGPointMake(double x, double y) {
		return new Global.CGPoint((float) x , (float) y);
	}
	
	/**
	 * Every event goes to the scale-gesture detector first when one exists; without one, the pinch
	 * flag is cleared.
	 */
	public void GlobalOnTouchEvent(MotionEvent event,float offsetX,float offsetY) {
        if (mNative.scaleGesture != null) {
            mNative.scaleGesture.onTouchEvent(event);
        }
        else {
        	mNative.isScaleGestureAction = false;
        }
		
		// 0:開始 1:移動 2:終了 -1:キャンセル
		int action;
		switch (event.getActionMasked()) {
	    // Down and pointer-down fall through to the default case after the async notification, so
	    // any unlisted action also maps to 0.
	    case MotionEvent.ACTION_DOWN:
	    case MotionEvent.ACTION_POINTER_DOWN:
	        mNative.appTouchesBeganAsync();
	    default:
	    	action = 0;
	    	break;

	    case MotionEvent.ACTION_UP:
	    case MotionEvent.ACTION_POINTER_UP:
	    	action = 2;
	    	break;

	    case MotionEvent.ACTION_MOVE:
	    	action = 1;
	    	break;

	    case MotionEvent.ACTION_CANCEL:
	    case MotionEvent.ACTION_OUTSIDE:
	    	action = -1;
	    	break;
	    }
		
		// Events are still passed to the gesture detector above, but nothing reaches appTouches
		// during a pinch or while the indicator is shown.
		if(mNative.isScaleGestureAction) {
			// pinch-out、pinch-inを行っていた場合、OK場所判定をしない
			return;
		}

		if(mNative.isShowIndicator()) {
			// インディケータ表示中はイベント受け付けない
			return;
		}

		for(int i=0;i<event.getPointerCount();i++) {
			// The pointer at the action index is sent with the action. ACTION_MOVE has index 0
			// for every pointer, so a move sends each pointer as moved.
			if(i == event.getActionIndex() || action == 1) {
				// Pointer ids are sent plus one, so they start at 1. Pixels become game units: x =
				// 675 at a scale of 3.375 gives 200, minus the gap, which is 0 after
				// checkWindowSize.
				mNative.appTouches(
						event.getPointerId(i)+1,
						(event.getX(i)+offsetX) / glViewScale - gapRetina4X,
						(event.getY(i)+offsetY) / glViewScale - gapRetina4Y,
						i == event.getActionIndex() ? action : 1);
			}
		}
    }
	


	/**
	 * Uses setBackground on API 16 and above and the older setter before that.
	 */
	public static void setBackgroundDrawable(View view,Drawable d) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(d);
		}
		else {
			view.setBackgroundDrawable(d);
		}
	}
	

	/**
	 * On API 16 and above this sets only the image's alpha (0 to 255) through setImageAlpha; older
	 * versions use the older setAlpha.
	 */
	public static void setAlpha(ImageView v, int alpha) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        v.setImageAlpha(alpha);
		}
		else {
			v.setAlpha(alpha);
		}
	}
	
}
