/*
 * Gathers helpers that work through the activity held by the Global passed in at construction:
 * bounded random integers, typed SharedPreferences access in files named "pref_" plus a
 * caller-given name, copying a stream to a file, connectivity and Google Play services checks,
 * installed-package lookups, and toasts. Every preference method builds the same file name, so a
 * value written with a filename and key pair is read back with that same pair. All toast methods
 * post their work to the UI thread and share one toast field, so a new toast cancels the one still
 * showing.
 */
package jp.selvevik.globalClass;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Utility {
	Global global;


	public Utility( Global _g ){
		global = _g;
	}


	/**
	 * For positive num, returns 0 up to num minus 1: num 5 gives Math.random()*5 in [0,5),
	 * truncated to 0..4. Zero returns 0 directly, and a negative num gives a value from num plus 1
	 * up to 0.
	 */
	public int random( int num ){
		if( num == 0 )
			return 0;
		return (int)((Math.random() * (double)num) % (double)num);
	}

	/**
	 * Truncates num toward zero first, so 2.9 acts like 2 and yields 0 or 1, and any value
	 * strictly between -1 and 1 returns 0.
	 */
	public int random( float num ){
		int _num = (int)num;
		if( _num == 0 )
			return 0;
		return (int)((Math.random() * (double)_num) % (double)_num);
	}

	/**
	 * True when at least one activity in the default category can take an ACTION_SEND intent
	 * carrying the given URL as its data.
	 */
	public boolean isAvailableIntent( String url ) {
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(url));
		PackageManager packageManager = global.activity.getPackageManager();
		List<ResolveInfo> activityInfo =  packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (activityInfo == null) {
			return false;
		}
		return(activityInfo.size() > 0);
	}

	// 保存したデータを取り出す
	public long getPreferencesLong(String filename, String key, int defaultValue) {
		// The int default is widened to long.
		SharedPreferences preference = global.activity.getApplicationContext().getSharedPreferences("pref_" + filename, Context.MODE_PRIVATE);
		return preference.getLong(key, defaultValue);
	}

	// データをプリファレンスに保存する
	public void setPreferencesLong(String filename, String key, long value){
		SharedPreferences.Editor editor = global.activity.getApplicationContext().getSharedPreferences("pref_" + filename, Context.MODE_PRIVATE).edit();
		editor.putLong(key, value);
		// commit writes synchronously, so the value is stored by the time this returns.
		editor.commit();
	}

	// 保存したデータを取り出す
	public String getPreferencesString(String filename, String key, String defaultValue) {
		SharedPreferences preference = global.activity.getApplicationContext().getSharedPreferences("pref_" + filename, Context.MODE_PRIVATE);
		return preference.getString(key, defaultValue);
	}

	// データをプリファレンスに保存する
	public void setPreferencesString(String filename, String key, String value ){
		SharedPreferences.Editor editor = global.activity.getApplicationContext().getSharedPreferences("pref_" + filename, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	// 保存したデータを取り出す
	public int getPreferencesInt(String filename, String key) {
			// -1 is returned when the key has never been stored.
			return getPreferencesInt( filename,  key, -1);
	}

	// 保存したデータを取り出す
	public int getPreferencesInt(String filename, String key, int defaultValue) {
		SharedPreferences preference = global.activity.getApplicationContext().getSharedPreferences("pref_" + filename, Context.MODE_PRIVATE);
		return preference.getInt(key, defaultValue);
	}

	// データをプリファレンスに保存する
	public void setPreferencesInt(String filename, String key, int value ){
		SharedPreferences.Editor editor = global.activity.getApplicationContext().getSharedPreferences( "pref_" + filename, Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}


	public void deletePreferences( String filename, String key ){
		SharedPreferences.Editor editor = global.activity.getApplicationContext().getSharedPreferences( "pref_" + filename, Context.MODE_PRIVATE).edit();
		// Removing a key that is absent leaves the file unchanged.
		editor.remove(key).commit();
	}

	/**
	 * Copies the stream to filepath in 4096-byte chunks, creating missing parent directories
	 * first. The input stream is closed here, so callers must not reuse it.
	 */
	public void saveInputStream( String filepath, InputStream is ){
		BufferedOutputStream os = null;
		try {
			File file = new File(filepath);
			// A path with no directory part makes getParentFile return null. The resulting
			// exception is caught below and nothing is written.
			file.getParentFile().mkdirs();
		    os = new BufferedOutputStream(new FileOutputStream(filepath));
		    int len;
		    byte[] buf = new byte[4096];
		    while (-1 != (len = is.read(buf))) {
		        os.write(buf, 0, len);
		    }
		} catch (Exception e) {	} finally {
		    // Both streams are closed whatever happened above, the input first.
		    try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {}
		}
	}


	public boolean checkInternetConnection(){
		boolean ret = false;
		ConnectivityManager cm = (ConnectivityManager)global.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the method returns false.
		if( cm.getActiveNetworkInfo() != null ){
			ret = cm.getActiveNetworkInfo().isConnected();
		}
		return ret;
	}

	/**
	 * Runs the same check, but when offline it asks the native side to show its
	 * network-disconnected alert before returning false.
	 */
	public boolean checkInternetConnection( boolean bAlert ){
		boolean ret = checkInternetConnection();
		if( ret == false ){
			global.mNative.createAlertNetworkDisconnect();
		}
		return ret;
	}

	/**
	 * Lists package names of non-system apps that equal text when is_eq is true, or contain it
	 * otherwise. For example, text "game" matches "com.example.game2". If the package query
	 * throws, the names gathered so far are returned, possibly none.
	 */
	public static ArrayList<String> getInstallApp( Context context, String text, boolean is_eq ){
		ArrayList<String> ret = new ArrayList<>();
		PackageManager manager = context.getPackageManager();
		try{
			List<ApplicationInfo> list = manager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

			for( ApplicationInfo app : list ){
				if( app != null ){
					// When FLAG_SYSTEM is set, the masked value is positive and the app is
					// skipped.
					if( (app.flags & ApplicationInfo.FLAG_SYSTEM) <= 0 ){
						if( is_eq == true ){
							if( app.packageName.equals( text )){
								ret.add(app.packageName);
							}
						}else{
							if( app.packageName.indexOf( text ) != -1 ){
								ret.add(app.packageName);
							}
						}
					}
				}
			}
		}catch(Exception e){
		}
		return ret;
	}

	/**
	 * Requires an exact package-name match over all installed apps, including system ones, unlike
	 * getInstallApp.
	 */
	public static boolean isInstallApp( Context context, String text ){
		PackageManager manager = context.getPackageManager();
		List<ApplicationInfo> list = manager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		for( ApplicationInfo app : list ){
			if( app != null ){
				if( app.packageName.equals( text )){
					return true;
				}
			}
		}
		return false;
	}



	/**
	 * Read and written only inside runnables posted to the UI thread, so access stays on one
	 * thread.
	 */
	Toast toast = null;
	/**
	 * Shows msg with the given duration, gravity and offsets, replacing any toast still visible.
	 */
	public void makeToast(final String _msg, final int _length, final int _gravity, final int _xOffset, final int _yOffset) {
		global.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(global.activity.getApplicationContext(), _msg, _length);
				toast.setGravity(_gravity, _xOffset, _yOffset);
				toast.show();
			}
		});
	}

	public void createSimpleAlert(final String message){
		makeToast(message);
	}

	public void makeToast(final String message){
		global.activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(global.activity.getApplicationContext(), message, Toast.LENGTH_SHORT );
				toast.show();
			}
		});
	}

	/**
	 * Cancels the current toast and clears the field, so the next makeToast has nothing to cancel.
	 */
	public void toastDelete(){
		global.activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(toast != null) {
					toast.cancel();
				}
				toast = null;
			}
		});
	}



	//GooglePlayIService生存チェック
	public boolean isAvailableGooglePlayServices() {
		// Returns true only when Play services report SUCCESS. For a user-resolvable error it
		// still returns false at once, and the error dialog is shown later on the UI thread.
		final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		final int result = googleAPI.isGooglePlayServicesAvailable(global.activity);
		if (result != ConnectionResult.SUCCESS) {

			if (googleAPI.isUserResolvableError(result)) {
				global.activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
					
						// The dialog is shown only when the library offers one for this result
						// code.
						if( googleAPI.getErrorDialog(global.activity, result, 0) != null ){
							googleAPI.getErrorDialog(
								global.activity,
								result,
								1,
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(final DialogInterface dialog) {
									
									}
								}
							).show(); 
						}

					}
				});
			}
			return false;
		}

		return true;
	}
}
