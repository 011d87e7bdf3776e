/*
 * Hosts a Global object that receives each activity lifecycle, key and result callback, and turns
 * launch data into deep-link queries for global.mNative. start() must run first: it creates
 * Global, forwards an "isFromWebSite" launch extra, and on first run reads the Play install
 * referrer once. After that, onNewIntent forwards later web-site intents in the same way. The
 * push_ methods are empty defaults that subclasses can override.
 */
package jp.selvevik.globalClass;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import java.util.concurrent.ConcurrentHashMap;

public class Activity extends FragmentActivity {

	protected Global global = null;
	/**
	 * Emptied on every resume, so entries written during the previous foreground period never
	 * carry over.
	 */
	protected ConcurrentHashMap<String, Boolean> isAllowMap = new ConcurrentHashMap<String, Boolean>();
	
	/**
	 * Every lifecycle override below dereferences global, so this must be called before the first
	 * onStart or onResume.
	 */
	public void start() {
		

		// グローバルオブジェクトを生成
		global = new Global();
		global.init(Activity.class, this);

		Intent intent =	getIntent();
		if (intent.getBooleanExtra("isFromWebSite", false)){
			Log.d("mydebug", "起動 リファラ:" + intent.getStringExtra("data"));
			global.mNative.onDeepLinkQuery(intent.getStringExtra("data"));
		}

		// インストールリファラ取得
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The check runs only while nothing is stored. Once a referrer URL or "fail" is saved,
		// later launches skip it.
		if (pref.getString("INSTALL_REFERRER", null) == null) {
			Log.d("mydebug", "初回起動 インストールリファラ チェック");
			
			mReferrerClient = InstallReferrerClient.newBuilder(this).build();
			mReferrerClient.startConnection(new InstallReferrerStateListener() {
				@Override
				public void onInstallReferrerSetupFinished(int responseCode) {
					Log.d("mydebug", "インストールリファラ OK " + responseCode);
					if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
						try {
							String referrerUrl = mReferrerClient.getInstallReferrer().getInstallReferrer();
							mReferrerClient.endConnection();
							mReferrerClient = null;
							pref.edit().putString("INSTALL_REFERRER", referrerUrl).apply();
							// Only referrers containing "isFromStore" become deep-link queries.
							// Any other referrer is stored and then ignored.
							if (referrerUrl.indexOf("isFromStore") >= 0) {
								Log.d("mydebug", "インストールリファラ referrerUrl:" + referrerUrl);
								global.mNative.onDeepLinkQuery(referrerUrl);
							} else {
								Log.d("mydebug", "インストールリファラ なし referrerUrl:" + referrerUrl);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
					// "fail" is stored for these two codes, so the query is not retried. Other
					// codes, or a RemoteException, store nothing, so the next start() asks again.
					if (responseCode == InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED) { // API未対応
						pref.edit().putString("INSTALL_REFERRER", "fail").apply();
					}
					if (responseCode == InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE) { // 接続できない
						pref.edit().putString("INSTALL_REFERRER", "fail").apply();
					}
					// Every other answer, and a failed read, ends the connection here.
					if (mReferrerClient != null) { mReferrerClient.endConnection(); mReferrerClient = null; }
				}
				@Override
				public void onInstallReferrerServiceDisconnected() {
					Log.d("mydebug", "インストールリファラ 失敗");
					// This records "fail" but leaves mReferrerClient set, so onDestroy still ends
					// that connection.
					pref.edit().putString("INSTALL_REFERRER", "fail").apply();
				}
			});
		}
		
		// プッシュ初期化
		this.push_init();
		
	}
	/**
	 * Set only while a referrer query is pending; cleared once the query has answered.
	 */
	private InstallReferrerClient mReferrerClient; // インストールリファラ取得用

	
	@Override
	protected void onResume() {
		// Global is told before the framework resumes; onPause uses the same order, while onStart
		// and onStop call super first.
		global.onResume();
		super.onResume();
		isAllowMap.clear();
	}

	@Override
	protected void onPause() {
		global.onPause();
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		global.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		global.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a referrer connection that is still pending when the activity goes away.
		if (mReferrerClient != null) mReferrerClient.endConnection();
		global.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		// super.onKeyDown is never called, so all key handling, including the return value, comes
		// from Global.
		return global.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Global.trace("Activity onNewIntent");
		super.onNewIntent(intent);
		// Unlike start(), this path does not log the incoming data before forwarding it.
		if (intent.getBooleanExtra("isFromWebSite", false)){
			global.mNative.onDeepLinkQuery(intent.getStringExtra("data"));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		global.onWindowFocusChanged(hasFocus);
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
  
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// -1 is logged in place of the flags when no result intent came back.
		Global.trace("Activity onActivityResult", requestCode, resultCode, intent != null ? intent.getFlags() : -1);
    	if (intent != null) {
    		Bundle extras = intent.getExtras();
    		if (extras != null) {
        		for (String key : extras.keySet()) {
        			Global.trace("Activity extras", key, extras.get(key));
        		}
    		}
    	}
		super.onActivityResult(requestCode, resultCode, intent);
		global.onActivityResult(requestCode, resultCode, intent);
	}
    

	// プッシュ初期化
	public void push_init() {}
	
	// タグを設定
	public void push_setTag(String key, String value) {}
	
	// プッシュを許可するか？を設定
	public void setPushAllow(boolean isPushAllow) {}
	
	// プッシュ許可設定状態を返す
	public boolean push_isAllow(String key) {return false;}
	
	// プッシュ登録されているか？
	public boolean push_isSubscription() {return false;}

	// プッシュ登録設定
	public void push_setSubscription(boolean isSubscription) {}

	// プッシュ許可設定
	public void push_setUserAllow(boolean isAllow) {}
	
	// プッシュ許可設定アラート
	public void push_showAuthorizationAlert() {}
	
	// 設定画面を開く
	public void push_showSettingPage() {}

	
}
