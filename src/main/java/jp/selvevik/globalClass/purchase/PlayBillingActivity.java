/*
 * Hosts the purchase screen for Purchase. startPlayBillingActivity leaves the Purchase and item ID
 * in static fields, and this activity takes and clears them on creation. It forwards activity
 * results and its own destruction back to that Purchase.
 */
package jp.selvevik.globalClass.purchase;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class PlayBillingActivity extends Activity {
	/**
	 * These fields are set just before launch, read once in onCreate, then nulled, so a later
	 * launch never sees stale values.
	 */
	public static Purchase _store;
	public static String _purchaseItemID;
	
	private Purchase store;
	private String purchaseItemID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
System.out.println( "BILL onCreate" );
		super.onCreate(savedInstanceState);
		
		// インスタンスを保持
		store = _store;
		_store = null;
		
		purchaseItemID = _purchaseItemID;
		_purchaseItemID = null;

		// 開始
		store.onStartPurchase( this, purchaseItemID );
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		System.out.println( "BIL onConfigurationChanged " + newConfig );
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		System.out.println( "BIL onWindowFocusChanged " + hasFocus );
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println( "BIL onActivityResult " + store );
		
		// The framework's default handling runs only when Purchase does not claim the result.
		if( store != null && store.onActivityResult( requestCode, resultCode, data, this, purchaseItemID ) == false ){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		System.out.println( "BIL onResume " );
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		System.out.println( "BIL onPause " );
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		System.out.println( "BIL onStart " );
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		System.out.println( "BIL onStop " );
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		System.out.println( "BIL onDestroy " );
		// Tells Purchase the screen is going away. This also happens after the finish calls that
		// Purchase makes itself.
		if( store != null ){
			store.onPurchaseActivityGotoHomeAndDestroy( purchaseItemID );
		}
		super.onDestroy();
	}
}
