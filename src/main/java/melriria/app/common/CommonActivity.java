/*
 * Android activity base that connects a native layer to platform services: image picking, bitmap
 * encoding and clipping, and text labels. Picking runs in three steps. pickerOpen launches the
 * gallery with request code CODE. onActivityResult stores the chosen Uri in pickerUri and reports
 * success through the native callBackPickOK. getBitmapFromPicker then reads pickerUri, caps the
 * image's longer side at 1024 and passes the bitmap to the native callBackPick. The encoding
 * methods hand back bytes through a one-element array argument instead of a return value.
 */
package melriria.app.common;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import jp.selvevik.globalClass.Activity;
import jp.selvevik.globalClass.Global;
import jp.selvevik.globalClass.Native;

public class CommonActivity extends Activity {

	/**
	 * Request code that links the picker started in pickerOpen to its result in onActivityResult;
	 * results with any other code are ignored.
	 */
	static final int CODE = 77;

	FrameLayout nendRectAd;
	Native.MyScrollView topNendView = null;
	public int nendRewardID;
	public int nendRectID;
	public String nendRewardKey;
	public String nendRectKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Native setup runs after super.onCreate and start(), in that order.
		start();
		initActivity();
	}

	native void initActivity();
	native void callBackPickOK(boolean isOK);
	native void callBackPick(Bitmap bitmap,int width,int height);

	boolean isAdParent(){return true;}

	/**
	 * Builds a white label sized in pixels and placed absolutely at x,y. Left-aligned labels end
	 * with an ellipsis when truncated and are forced to one line when lineCount is 1.
	 * Right-aligned labels only get right gravity.
	 */
	TextView initLabel(String txt,float x,float y,int width,int height,int fontSize,int lineCount,boolean right) {
		TextView label = new TextView(this);
		label.setText(txt);
		label.setTextColor(Color.argb(255, 255, 255, 255));
		label.setTypeface(global.mNative.getTypeFace("font5"));
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
		label.setMaxLines(lineCount);
		if (right == false){
			if (lineCount == 1) {
				label.setSingleLine(true);
			}
			label.setEllipsize(TextUtils.TruncateAt.END);
		} else {
			label.setGravity(Gravity.RIGHT);
		}
		label.setX(x);
		label.setY(y);

		// The layout height is 10 px larger than the requested height.
		label.setLayoutParams(new FrameLayout.LayoutParams(width, height+10));

		return label;
	}
	//NENDのバナー広告_______________________________________________________________________________________
	native void nendAdSetTimer(int sec);
	native void nendAdInit();
	boolean isNendFail;
	boolean isNendLoading;

	void reloadNendAd(){
	}
	public void loadNendAd(){
		Global.log("NEND","loadNendAd");
	}

	public void setNendBannerPos(float x,float y,float w){
	}
	public void setNendBannerInVisible(){
	}
	public void setTopView(Native.MyScrollView view){
	}


	//NENDリワード_______________________________________________________________________________________
	public boolean isNendReward(){
		return false;
	}

	private void initNendReward(){
		Global.log("NEND","nendReward initNendReward");
	}


	public void showNendReward(){
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The storage permission request is asynchronous, so the picker intent is started right after
	 * it in the same run, without waiting for the user's answer.
	 */
	public void pickerOpen(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					Global.trace("permission");
					if (PermissionChecker.checkSelfPermission(CommonActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED) {
						Global.trace("DO");
						ActivityCompat.requestPermissions(CommonActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
					}
				}
				Global.trace("intent");
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, CODE);
			}
		});
	}
	@Override
	public void onRequestPermissionsResult( int requestCode,  String[] permissions,  int[] grantResults)
	{
		// an interrupted request delivers empty results
		if (grantResults.length == 0) return;
		Global.trace("onRequestPermissionsResult",grantResults[0]);
	}

	Uri pickerUri;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Global.trace("requestCoderequestCoderequestCode",requestCode,resultCode,data);
		super.onActivityResult(requestCode, resultCode, data);
		// On cancel or missing data, pickerUri keeps its previous value and native code is told
		// false.
		if (requestCode == CODE) {
			if (resultCode == RESULT_OK && data != null) {
				pickerUri = data.getData();
				callBackPickOK(true);
			} else {
				callBackPickOK(false);
			}
		}
	}
	/**
	 * Needs pickerUri from a successful onActivityResult. Scaling goes by the longer side: a
	 * 3000x2000 image becomes 3000*1024/3000=1024 by 2000*1024/3000=682. Multiplying before
	 * dividing keeps the ratio from truncating to zero.
	 */
	void getBitmapFromPicker(){
        Bitmap bitmap = null;
        try{
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pickerUri);
			int size = (bitmap.getWidth()>bitmap.getHeight())?bitmap.getWidth():bitmap.getHeight();
			if(size > 1024){
				int nw = bitmap.getWidth() *1024/ size;
				int nh = bitmap.getHeight()*1024/ size;
				bitmap = Bitmap.createScaledBitmap(bitmap, nw, nh, true);
			}
        }catch(IOException e){
            e.printStackTrace();
        }
		// On an IOException the bitmap stays null and no callback is made, so native code gets no
		// pick result at all.
		if (bitmap != null){
			Global.trace("bitmap", bitmap.getWidth(), bitmap.getHeight());
			callBackPick(bitmap,bitmap.getWidth(),bitmap.getHeight());
		}
	}

	/**
	 * The caller supplies data with at least one slot, and the encoded JPEG bytes are stored in
	 * data[0].
	 */
	void getJPG(Bitmap src,int quality,byte[][] data){
		Global.trace("getJPG オリジナルbitmapサイズ:",src.getByteCount(),src.getWidth(),src.getHeight());
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		src.compress(Bitmap.CompressFormat.JPEG,quality,stream);
		data[0] = stream.toByteArray();
	}

	/**
	 * data must hold raw ARGB_8888 pixels, bw*bh*4 bytes, for copyPixelsFromBuffer. The image is
	 * resized to dw x dh and written to jpg[0], either as PNG at quality 100 or as JPEG at a fixed
	 * quality of 20.
	 */
	void getJPG(int bw,int bh,int dw,int dh,byte[] data,byte[][] jpg,boolean isPNG){
		Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
		Bitmap scaled  = Bitmap.createScaledBitmap(bitmap, dw, dh, true);
		if (isPNG){
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
			jpg[0] = stream.toByteArray();
		} else {
			getJPG(scaled,20,jpg);
		}
	}
	/**
	 * Draws src scaled by scale, centred on a white canvas of 2w by 2h and shifted by 2x,2y.
	 * Example: w=h=100, src 100x50, scale 1 and x=y=0 give a 200x200 canvas with src drawn from
	 * (50,75) to (150,125).
	 */
	Bitmap clipImage(Bitmap src,int x,int y,int w,int h,float scale){
		w*=2; h*=2;	//x,yは2倍の座標系でくるから縦横も2倍する
		int width  = (int)(src.getWidth()*scale);
		int height = (int)(src.getHeight()*scale);
		x=(w-width)/2+x*2;
		y=(h-height)/2+y*2;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;

		Canvas canvas = new Canvas();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.argb(255, 255, 255, 255));
		canvas.setBitmap(bitmap);

		canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), new Rect(x,y, x+width, y+height), null);
		return bitmap;
	}

	Bitmap makeBitmap(int w,int h){
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}
}
