/*
 * Image view for a tappable banner. It shows either a drawable stretched to fill the view, or an
 * animated GIF held as a Movie that is redrawn continuously and scaled to a target size. init
 * stores the link and sizes and wires a gesture detector to the touch listener. A single tap, real
 * or through doTouch, opens the link when some app can handle it and records the current month
 * under that link in preferences. init must run before taps are handled, since the listener and
 * detector are created there.
 */
package jp.selvevik.globalClass;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.List;

class TouchImageView extends AppCompatImageView implements GestureDetector.OnGestureListener {

	private final Global global;
	private Movie		mMovie=null;  
	private long		mMoviestart;
	private String appName = "";
	private String bannerType = "";
	public TouchImageView(Global global) {
		super(global.activity);
		this.global = global;
	}
	public TouchImageView(Global global, Movie gifImage) {
		super(global.activity);
		this.global = global;
		mMovie = gifImage;

		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public TouchImageView(Global global, Drawable drawImage) {
		super(global.activity);
		this.global = global;
		this.setImageDrawable(drawImage);
		this.setScaleType(ImageView.ScaleType.FIT_XY);
	}
	
	public void setImage(Drawable drawImage) {
		this.setImageDrawable(drawImage);
		this.setScaleType(ImageView.ScaleType.FIT_XY);
		invalidate();
	}
	public void setImage(Movie gifImage) {
		mMovie = gifImage;
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		invalidate();
	}
	
	private int sizeW = -1;
	private int sizeH = -1;
	/**
	 * Target size in pixels for the animation; while sizeW is -1, the Movie is drawn at its own
	 * size.
	 */
	public void setSize(int gifwidth, int gifheight) {
		sizeW = gifwidth;
		sizeH = gifheight;
	}
	@Override
	protected void onDraw(Canvas canvas) {  
		super.onDraw(canvas);  
		if (mMovie == null) {
			return;  
		}  
		// The first frame drawn sets the start time, and later frames pick their position by
		// elapsed time modulo duration. With a duration of 1000 ms, a draw 2500 ms after the start
		// shows 500 ms; a zero duration stays on the first frame.
		long now=SystemClock.uptimeMillis();  
		if (mMoviestart == 0) {   // first time  
			mMoviestart = now;  
		}  
		mMovie.setTime( mMovie.duration() == 0 ? 0 : (int)((now - mMoviestart) % mMovie.duration()) );  

		// Scales the canvas so the Movie fills the target: a 100 by 50 GIF with a 200 by 100
		// target is scaled by 2 on both axes. Only sizeW is compared with -1, so setSize sets
		// both.
		if (sizeW != -1 
				&& mMovie.width() != 0 && mMovie.height() != 0) {
			float scaleX = sizeW * 1.0f / mMovie.width();
			float scaleY = sizeH * 1.0f / mMovie.height();
			canvas.scale(scaleX, scaleY);
		}
		mMovie.draw(canvas, 0, 0);
				
		// Schedules another draw each time, so the animation runs until close() clears the Movie.
		// postInvalidateOnAnimation exists from API level 16.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
			postInvalidateOnAnimation();
		else 
			invalidate();

		// Holds the drawing thread for 10 ms on every frame.
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {}
	}  
	
	/**
	 * With the Movie cleared, onDraw returns before scheduling another frame, which ends the
	 * animation.
	 */
	void close() {
		this.mMovie = null;
	}
	
	private String URL = "";
	/**
	 * Sizes are in game units multiplied by glViewScale. The GIF target size is set only when a
	 * Movie is already present, so a Movie set later draws at its own size.
	 */
	public void init(String appName, String URL, String bannerType, float width, float height) {
		this.appName = appName;
		this.URL = URL;
		if (this.mMovie != null) {
			setSize((int) (global.glViewScale * width), (int) (global.glViewScale * height));
		}

		this.setMinimumWidth((int) (width * global.glViewScale));
		this.setMinimumHeight((int) (height * global.glViewScale));
		this.bannerType = bannerType;
		gesDetect = new GestureDetector(global.activity, this);
		listener = new View.OnTouchListener() {
			private boolean isTouch = false;
			public boolean onTouch(View v, MotionEvent event) {
				return gesDetect.onTouchEvent(event);
			}
			
		};
		setTouchEnable(true);
	}

	private View.OnTouchListener listener = null;
	private GestureDetector gesDetect = null;

	/**
	 * Before init the listener is null, so enabling touch attaches nothing.
	 */
	public void setTouchEnable(boolean isClickable) {
		Global.trace("isClickable", isClickable);
		this.setClickable(isClickable);

		if (isClickable) {
			this.setOnTouchListener(listener);
		}
		else {
			this.setOnTouchListener(null);
		}
	}

	/**
	 * Acts only after init has created the listener, and opens the link even while touch is
	 * disabled.
	 */
	public void doTouch() {
		if (listener != null) {
			// A tap without a touch: the detector needs real events, so the tap is handled directly.
			onSingleTapUp(null);
		}
	}

	/**
	 * Returning true lets the detector keep following the gesture so it can report the tap.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		Global.trace("TouchImageView onDown");
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Global.trace("TouchImageView onShowPress");
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Global.trace("TouchImageView onSingleTapUp");
		// The activity is started only when some activity resolves the intent, so a link nothing
		// can handle does nothing. It opens in a new task.
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(URL) );
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PackageManager manager= global.activity.getPackageManager();
		List infos = manager.queryIntentActivities(intent, 0);
		if(infos.size() > 0) {
			global.activity.startActivity(intent);
			// タップしたことを保存
			global.util.setPreferencesInt("AppData_Month_Tap", URL, Game.getMonth());
		}
		return true;
	}

	/**
	 * Scrolls and flings return false and are left unconsumed.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Global.trace("TouchImageView onScroll");
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Global.trace("TouchImageView onLongPress");
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Global.trace("TouchImageView onFling");
		return false;
	}

}
