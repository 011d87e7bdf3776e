/*
 * Drives a JavaScript bridge in a WebView by turning each call into a javascript: URL that runs a
 * method on window.mraidbridge through loadUrl. Every bridge call passes through invokeBridge or
 * invokeBridgeWithArg, and both drop the call while the state is NONE, the state the constructor
 * sets. updatePosition reads the view's rectangle in dp from the window metrics helper and sends
 * it only when it has changed. updateMaxSize refreshes the screen size and sends it as
 * width,height.
 */
package jp.co.privonia.gnadsdk.internal.mraid;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.webkit.WebView;

import jp.co.privonia.gnadsdk.common.GNAdLogger;

import org.json.JSONObject;

public class GNSMraid {

	// WebView状態
	public enum WebViewStatus {
		NONE,		// 無効
		LOADING,	// ローディング中
		DEFAULT,	// デフォルト
		RESIZED,	// リサイズ時
		EXPANDED,	// 拡大表示時
		HIDDEN		// 非表示状態
	}

	private GNSMraid self;									// 自分自身のインスタンス
	private Context context;								// コンテキスト
	private WebView webView;								// WebView
	private final Handler handler = new Handler();			// ハンドラ
	private GNAdLogger logger;								// ロガー
	private WebViewStatus state;							// WebView状態

	private int[] currentPosition = new int[4];				// 現在の座標と幅高さ
	/**
	 * Starts as all zeros, so a first reading of 0,0,0,0 is never sent, while any other first
	 * reading is; after 10,20,320,50 is sent, an identical later reading sends nothing.
	 */
	private int[] previousPosition = new int[4];			// 直前に通知した座標と幅高さ
	private GNSMraidWindowMetrics windowMetrics;			// WindowMetrics
	private String tag = "";

	public GNSMraid(Context context, WebView webView, GNAdLogger logger, String tag) {
		this.webView = webView;
		this.context = context;
		this.self = this;
		this.logger = logger;
		this.state = WebViewStatus.NONE;
		this.windowMetrics = new GNSMraidWindowMetrics(this.context, this.webView);

        this.tag = tag;
	}

	/**
	 * The steps run together on the handler's thread in this order. Bridge calls made while the
	 * state is still NONE are not sent, so setState(DEFAULT) comes first and lifts that gate for
	 * the others.
	 */
	public void postStateUpdates() {
		handler.post(new Runnable(){

			@Override
			public void run() {
				self.setState(WebViewStatus.DEFAULT);
				self.updateMaxSize();
				self.notifyReady();

				self.updatePosition();
			}
		});
	}

	public void updatePosition() {
		windowMetrics.updateRect();
		int[] newPosition = windowMetrics.getDipRect();

		// currentPosition is the helper's own dipRect array, which updateRect overwrites in place,
		// so previousPosition is kept as a separate array and filled element by element; holding
		// the same array would make every later comparison equal.
		currentPosition = newPosition;

		if (previousPosition[0] != newPosition[0] || previousPosition[1] != newPosition[1] ||
				previousPosition[2] != newPosition[2] || previousPosition[3] != newPosition[3]) {
			previousPosition[0] = currentPosition[0];
			previousPosition[1] = currentPosition[1];
			previousPosition[2] = currentPosition[2];
			previousPosition[3] = currentPosition[3];
			// Example: 10,20,320,50 becomes window.mraidbridge.setCurrentPosition(10,20,320,50);.
			invokeBridgeWithArg("setCurrentPosition", previousPosition[0] + "," +
					previousPosition[1] + "," +
					previousPosition[2] + "," +
					previousPosition[3]);
		}
	}

	public void updateMaxSize() {

        Point point = null;

		windowMetrics.updateScreenSize();

		// 画面サイズ(dp)を取得して通知
        point = windowMetrics.getMaxSize();
		if (point != null) {
			// Sent on every call, even when the size has not changed; for example 360,640 gives
			// setMaxSize(360,640).
			invokeBridgeWithArg("setMaxSize", point.x + "," + point.y);
		}
	}

	public void notifyReady() {
		invokeBridge("notifyReadyEvent");
	}


	public void invokeBridge(String methodName) {

		// A call made in state NONE is dropped without any log, not queued, so it is lost unless
		// repeated after a non-NONE state is set.
		if (this.state != WebViewStatus.NONE) {
			logger.i(getTag(), "javascript:window.mraidbridge." + methodName + "();");
			webView.loadUrl("javascript:window.mraidbridge." + methodName + "();");
		}
	}


	public void invokeBridgeWithArg(String methodName, String arg) {
		if (this.state != WebViewStatus.NONE) {
			logger.i(getTag(), "javascript:window.mraidbridge." + methodName + "(" + arg + ");");
			// arg is pasted into the script as it is, so it must already be a valid JavaScript
			// expression; numbers and booleans go in bare, and setState quotes its string for this
			// reason.
			webView.loadUrl("javascript:window.mraidbridge." + methodName + "(" + arg + ");");
		}
	}

	public void setIsViewable(Boolean status) {
		invokeBridgeWithArg("setIsViewable", status.toString());
	}


	public void setState(WebViewStatus value) {
		// The state is stored before the bridge call, so moving from NONE to DEFAULT passes the
		// gate and announces itself; setState(NONE) stores NONE, matches no name and sends
		// nothing.
		state = value;
		String s = null;

		if (value == WebViewStatus.LOADING) {
			s = "loading";
		}
		else if (value == WebViewStatus.DEFAULT) {
			s = "default";
		}
		else if (value == WebViewStatus.RESIZED) {
			s = "resized";
		}
		else if (value == WebViewStatus.EXPANDED) {
			s = "expanded";
		}
		else if (value == WebViewStatus.HIDDEN) {
			s = "hidden";
		}

		if (s != null) {
			// quote wraps the name in double quotes, giving setState("default") for DEFAULT.
			invokeBridgeWithArg("setState", JSONObject.quote(s));
		}
	}

	public String getTag() {
		// For a tag of Banner the logger tag is Banner>GNSMraid.
		return tag + ">GNSMraid";
	}

}
