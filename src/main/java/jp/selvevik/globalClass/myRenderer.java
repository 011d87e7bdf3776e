/*
 * Drives each GL frame. After a surface change, drawing is suspended until the UI thread has run a
 * queued callback. Otherwise each frame ticks sound, native game logic and ad control, then holds
 * the loop to a fixed rate. onSurfaceCreated arms a one-time surface setup, which the next
 * onSurfaceChanged performs by passing layout values from Global to native code and AdController.
 */
package jp.selvevik.globalClass;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class myRenderer implements GLSurfaceView.Renderer {
	private Global global;

	boolean isDoInit;

	private long cycleTime;

	private long lastTime = 0;
	int sasasa = 0;


	/**
	 * Above zero while drawing waits for the UI thread, and uiCheckState2 counts the frames
	 * skipped meanwhile.
	 */
	int uiCheckState = -1;
	int uiCheckState2 = 0;

	private int FPS = 30;

	public void init( Global global ){
		this.global = global;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		
		if( uiCheckState > 0 ){
			
			Global.trace( "uiCheckState", uiCheckState2 );
			
			// Only the first waiting frame posts the reset, so one runnable is queued per surface
			// change.
			if( uiCheckState2 == 0 ){
				global.activity.runOnUiThread( new Runnable(){
					@Override
					public void run() {
						
						Global.trace( "uiCheckState end" );
						uiCheckState = 0;
						uiCheckState2 = 0;
					}					
				});
			}

			uiCheckState2 ++;
			
			return;
		}

		global.sound.loop();
		
		int frame;

		if( global.isActive ){

			//画面の消去
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

			frame =-1;

			global.mNative.mainLoop( frame );


			global.adCtr.mainloop();
		
		}else{
			//画面の消去
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		}



		//フレームレートを一定に保つための待機
		long waitNanos = cycleTime - (System.nanoTime() - lastTime) - 1000000;
		// Sleeps until about 1 ms before the frame deadline, then spins for the rest to be
		// precise. At 30 FPS cycleTime is 33,333,333 ns, so a frame whose work took 10 ms sleeps
		// about 22.3 ms.
		if( waitNanos > 0 ){
			try {
				TimeUnit.NANOSECONDS.sleep(waitNanos);
			} catch (InterruptedException e) {}
		}
		while(cycleTime -(  System.nanoTime() - lastTime ) > 0  )
		{
			;
		}


		lastTime = System.nanoTime();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
		Global.trace(" onSurfaceChanged _width",width,height, global.windowSizeX, global.windowSizeY );

		// Only the first change after each onSurfaceCreated sets up the surface; later size
		// changes just log.
		if( isDoInit == false ) return;
		isDoInit = false;


		uiCheckState ++;
		uiCheckState2 = 0;

		GLES20.glViewport(0, 0, width, height);

		global.mNative.initSurface( 
		global.windowSizeX, global.windowSizeY, global.glViewSizeX, global.glViewSizeY,
		global.glViewCenterOffsetX,
		global.glViewCenterOffsetY,
		1,
		1,
		width, height, global.glViewScale,
		1.f );

		Global.glviewFrameSizeW = width;
		Global.glviewFrameSizeH = height;

		AdController.glViewSizeX = global.glViewSizeX;
		AdController.glViewSizeY = global.glViewSizeY;
		AdController.glViewScale = global.glViewScale;

		Global.trace( "check glViewScale onSurfaceChanged", AdController.glViewScale );
		
		AdController.gapRetina4X = global.gapRetina4X;
		AdController.gapRetina4Y = global.gapRetina4Y;
		AdController.originalScreenSizeX = global.originalScreenSizeX;
		AdController.originalScreenSizeY = global.originalScreenSizeY;

		if( global.sound != null && global.isActive ){
			global.sound.onStart();
		}

		global.setFullScreen();

	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		Global.trace(" onSurfaceCreated ");

		isDoInit = true;

		global.mNative.onSurfaceCreated();

		setFPS( FPS );

	}


	public void setFPS( int FPS ) {
		this.FPS = FPS;
		// Frame period in nanoseconds. For example, 1,000,000,000 / 60 floors to 16,666,666.
		cycleTime = (long) Math.floor( (double) TimeUnit.SECONDS.toNanos( 1 ) / FPS);
	}

}
