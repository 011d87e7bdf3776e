/*
 * Wraps the Play in-app billing service (API version 3, type "inapp"). bindService connects, and a
 * background thread confirms billing support before marking initState ready. Item-detail and
 * owned-purchase queries call the service synchronously. A purchase runs through
 * PlayBillingActivity, which calls back into onStartPurchase, onActivityResult and
 * onPurchaseActivityGotoHomeAndDestroy; these record the outcome in fields such as
 * resultPurchaseData, errorCode and isPurchaseScene. Callers must bind first, since every query
 * dereferences billingService.
 */
package jp.selvevik.globalClass.purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.Collections;

import jp.selvevik.globalClass.Global;

public class Purchase {

	static private final int BILLING_RESPONSE_RESULT_OK = 0;
	static private final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private Global global;
	private IInAppBillingService billingService;



	/**
	 * 0 before binding, 1 after bindService, 2 once billing support is confirmed, and -1 after the
	 * service disconnects.
	 */
	int initState =0;

	ArrayList<String>
	purchaseDataList=null,
	signatureList=null
	;

	public Purchase(Global g){
		global = g;
	}

	private ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
			Global.log("billing", "onServiceConnected ?");
			billingService = IInAppBillingService.Stub.asInterface(paramIBinder);

			// The support check is a remote call, so it runs on its own thread. initState stays 1
			// if the call throws or reports a non-OK code.
			new Thread( new Runnable(){
				@Override
				public void run() {
					int response;
					try {
						//サービスが使えるか問い合わせ
						response = billingService.isBillingSupported(3, global.activity.getPackageName(), "inapp");
					} catch (RemoteException e) {
						e.printStackTrace();
						return;
					}

					if( response != BILLING_RESPONSE_RESULT_OK ){
						return;
					}

					initState = 2;
					Global.log("billing", "onServiceConnected OK");
				}
			}).start();
		}

		@Override
		public void onServiceDisconnected(ComponentName paramComponentName){
			billingService = null;
			initState = -1;
		}
	};

	// 全て呼べるbindServiceのラップ
	public void bindService(){
		Global.log("billing", "bindService");
		initState = 1;
		// サービス接続
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending" );
		global.activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	// アイテムリスト
	public String[] getSkuDetails( String[] getItemIdList ){
		// Returns the DETAILS_LIST strings for the given IDs, or null on a remote failure or a
		// non-OK RESPONSE_CODE.
		int response;

		// 調べたい商品IDを指定
		ArrayList<String> skuList = new ArrayList<>();
		Collections.addAll(skuList, getItemIdList );

		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", skuList);

		// 商品情報を問い合わせ
		Bundle skuDetail;
		try {
			skuDetail = billingService.getSkuDetails(3, global.activity.getPackageName(), "inapp", query);
		} catch (RemoteException e) {
			return null;
		}

		// 成功
		response = skuDetail.getInt("RESPONSE_CODE");
		if (response == BILLING_RESPONSE_RESULT_OK) {

			ArrayList<String> allItems = skuDetail.getStringArrayList("DETAILS_LIST");
			Global.log("billing", "getAllItem " + allItems );

			// 結果を配列で取得
			String[] items = new String[allItems.size()];
			allItems.toArray(items);

			return items;
		}

		// 失敗
		return null;
	}


	// アイテム購入履歴
	public int getAllPurchaseItem(){
		// Pages through owned purchases until the continuation token is null or empty. Returns 0
		// on success, -2 on a remote failure, -1 when an expected key is missing, or the service's
		// own non-zero code. Each page replaces purchaseDataList and signatureList, so afterward
		// they hold the last page's entries.
		Bundle ownedItems = null;
		String packageName = global.activity.getPackageName();
		String continuationToken = null;
		do {
			try {
				ownedItems = billingService.getPurchases(3, packageName, "inapp", continuationToken);
			} catch (RemoteException e) {
				return -2;
			}
			if (ownedItems.getInt("RESPONSE_CODE") == 0) {
				if (ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") && ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") && ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
					purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");		
				} else {
					return -1;
				}
			} else {
				return ownedItems.getInt("RESPONSE_CODE");
			}
		} while (continuationToken != null && continuationToken.length() > 0);

		return 0;
	}

	String getValueWithArrayList( ArrayList<String> _datalist, int index ){
		return _datalist.get( index );
	}



	// プレイストア画面に飛ぶ（購入）
	String errorItemID=null;
	int errorCode=0;
	String resultPurchaseData=null,
	resultSignature=null;

	boolean isPurchaseScene = false;

	/**
	 * Clears the previous outcome before launching, so callers polling these fields see only this
	 * purchase's result.
	 */
	public void startPlayBillingActivity( String itemID ){
		onGotoHomeAndDestroyItemID = null;
		resultPurchaseData = resultSignature = errorItemID = null;
		errorCode = 0;
		isPurchaseScene = true;
		
		// 購入処理用の独自画面を開く
		Intent intent = new Intent(global.activity, PlayBillingActivity.class);
		
		// インスタンスなどをstatic領域にいれて転送
		PlayBillingActivity._store =this;
		PlayBillingActivity._purchaseItemID = itemID;
		global.activity.startActivity(intent);
	}


	// プレイストア画面に飛ぶ（購入）
	protected void onStartPurchase(PlayBillingActivity activity, String itemID){

		Global.log("billing", "onStartPurchase" );

		// 購入
		int response;
		try {
			// global.UUID is sent as the developer payload. Request code 1001 must match the check
			// in onActivityResult.
			Bundle requestBundle = billingService.getBuyIntent(3, global.activity.getPackageName(), itemID, "inapp", global.UUID);
			response = requestBundle.getInt("RESPONSE_CODE");

			// 成功
			if (response == BILLING_RESPONSE_RESULT_OK) {

				// requestBundleの中に特殊パラメータ「BUY_INTENT」が含まれる。このBUY_INTENTは購入画面へ遷移するためのpendingIntent。
				PendingIntent bindIntent = requestBundle.getParcelable("BUY_INTENT");
				activity.startIntentSenderForResult(bindIntent.getIntentSender(), 1001, new Intent(), 0,0,0);
			}

		} catch (Exception e) {
			e.printStackTrace();
			response = -1;
		}

		// Any failure before the store screen opens, including an exception, closes the host
		// activity and records the item and code.
		if( response != BILLING_RESPONSE_RESULT_OK ){
			errorItemID = itemID;
			errorCode = response;
			activity.finish();
			isPurchaseScene = false;
		}
	}

	/**
	 * Returns true only for request code 1001, after closing the host activity and recording
	 * either the purchase data or an error.
	 */
	protected boolean onActivityResult(int request, int result, Intent data, Activity activity, String itemID){
		Global.log("billing", "BILLING onActivityResult "+ request +" " + result );

		// 購入
		if (request == 1001 ) {
			activity.finish();

			if (result == Activity.RESULT_OK) {
				if( data.getIntExtra("RESPONSE_CODE", -1) == 0 ){

					resultPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
					resultSignature =  data.getStringExtra("INAPP_DATA_SIGNATURE");


				}else{
					// 失敗かキャンセル
					errorItemID = itemID;
					errorCode = data.getIntExtra("RESPONSE_CODE", -1);
				}
			}else{
				// 失敗
				errorItemID = itemID;
				// A non-OK activity result is recorded as code 1, the same value as the
				// user-canceled constant.
				errorCode = 1;
			}

			// 購入画面終了
			isPurchaseScene = false;
			return true;
		}

		return false;
	}

	String
	onGotoHomeAndDestroyItemID = null;

	/**
	 * Runs from the host activity's onDestroy, so it follows successful and failed flows as well
	 * as the user leaving.
	 */
	protected void onPurchaseActivityGotoHomeAndDestroy(String itemID){
		Global.log("billing", "BILLING onPurchaseActivityGotoHomeAndDestroy " + itemID );
		onGotoHomeAndDestroyItemID = itemID;
		isPurchaseScene  = false;
	}



	/**
	 * Unbinds only while a service instance is held; onServiceDisconnected clears it.
	 */
	public void onDestroy(){
		//サービス切断
		if( billingService != null ) global.activity.unbindService(mServiceConn);
	}

}
