/*
 * Static helpers for the SDK: an HTTP fetch with an overall deadline, dp/pixel conversion, a
 * cached browser user agent, the time in minutes, reflective instantiation, and connectivity and
 * locale checks. requestWithTimeout runs an HttpRunnable on a new thread and waits for it. The
 * user agent, cached in a static field, is the only shared state. Connectivity checks use the
 * capabilities API on Android M and later and NetworkInfo below it.
 */
package jp.co.privonia.gnadsdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Locale;

public final class GNUtil {

	private static String userAgent = null;

	/**
	 * Waits at most timeout seconds, then returns whatever body the worker has stored, so a late,
	 * failed or non-200 request yields null. The worker keeps running after a timeout, and a
	 * timeout of 0 makes join wait with no limit.
	 */
	public static String requestWithTimeout(String url, int timeout, String request) {
		try {
			HttpRunnable runnable = new HttpRunnable(url, timeout, request);
			Thread thread = new Thread(runnable);
			thread.start();
			thread.join(timeout * 1000);
			return runnable.getResult();
		} catch (InterruptedException e) {
			return null;
		}
	}
	private static class HttpRunnable implements Runnable {
		private final String url;
		private final int timeout;
		private String result;
		private final String request;
		public HttpRunnable(String url, int timeout, String request) {
			this.url = url;
			this.timeout = timeout;
			this.request = request;
		}
		
		public String getResult() {
			return result;
		}

		@Override
		public void run() {
			try {
			GNSHttpConnection con = new GNSHttpConnection();
			con.setUrl(url);
			// Connecting is capped at 1 second, while reading gets the caller's timeout; for
			// example, 5 becomes 5000 ms.
			con.setConnectTimeout(1000).setReadTimeout(timeout * 1000);
			if (request != null) {
				con.setRequestBody(request);
			}
			con.connect();
			// Any status but 200 counts as failure and leaves result null.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)  {
				Log.e("GNUtil","HTTP STATUS_CODE=" + con.getResponseCode());
				throw new GNSException(1011);
			}
			result = con.getResponseBody();
			}
			catch (GNSException e){
				Log.e("GNUtil","GNSException",e);
			}
			catch (Exception e) {
				Log.e("GNUtil","Exception",e);
			}
		}
	}
	public final static boolean isYdnTagType(String s) {
		return (s.indexOf("privonia_sdk_tagtype_ydn") != -1);
	}

	/** 画面密度に応じたピクセルから dp を計算して返します。 */
	 static public int pxToDp(int px, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The division truncates, so 301 px at density 2.0 gives 150 dp.
		return (int) (px / dm.density);
	}

	/** 画面密度に応じた dp からピクセルを計算して返します。 */
	 static public int dpToPx(int dp, Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// 11 dp at density 1.5 is 16.5, which is truncated to 16 px.
		return (int) (dp * dm.density);
	}

	public static String getUserAgent(Context c) {
		// With no context, only the cached value can be returned, and it may still be null.
		if(c == null) {
			return userAgent;
		}
		if (userAgent == null) {
			// A throwaway WebView is made just to read its default user agent, then destroyed.
			WebView wv = new WebView(c);
			userAgent = wv.getSettings().getUserAgentString();
			wv.setWebChromeClient(null);
			wv.setWebViewClient(null);
			wv.destroy();
		}
		return userAgent;
	}

	/**
	 * 現在時間(分単位)を取得します.
	 */
	public static long getCurrentMinutes() {
		// Epoch milliseconds are divided by 60000, so 125000 ms gives 2.
		return ((new Date()).getTime() / 60000);
	}

	/**
	 * クラス名からインスタンスを生成して返す。
	 */
	public static Object createInstance(String className){
		Object obj = null;
		try {
			Class<?> myClass = Class.forName(className);
			// Needs a public no-argument constructor; any failure is logged and gives null.
			obj = myClass.getConstructor().newInstance();
		} catch (Exception e) {
			Log.e("GNAdSDK","[ERROR]GNUtil Can not create class from name=" + className);
		}
		return obj;
	}
	/**
	 * インターネットに接続できる状態であるかを返します.
	 */
	public static boolean isNetworkConnected(Context context)
	{
		final ConnectivityManager con = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(con == null) {
			return false;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network network = con.getActiveNetwork();
			final NetworkCapabilities nc = con.getNetworkCapabilities(network);
			if(nc == null) {
				return false;
			}
			// Only Wi-Fi or cellular counts, so an active network with another transport gives
			// false.
			return (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
		}
		else {
			NetworkInfo info = con.getActiveNetworkInfo();
			if(info == null) {
				return false;
			}
			else {
				return info.isConnected();
			}
		}
	}

	public static Locale getLocale(Context context) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return context.getResources().getConfiguration().getLocales().get(0);
		}
		else {
			return context.getResources().getConfiguration().locale;
		}
	}


	/**
	 * アクティブなネットワークタイプを返します.
	 * Wifiが有効かどうかのみ判断します.
	 */
	public static int getActiveNetworkType(Context context)
	{
		final ConnectivityManager con = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(con == null) {
			return 0;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Network network = con.getActiveNetwork();
			final NetworkCapabilities nc = con.getNetworkCapabilities(network);
			if(nc == null) {
				return 0;
			}
			// Returns only TYPE_WIFI or 0.
			return ( nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) )?ConnectivityManager.TYPE_WIFI:0;
		}
		else {
			NetworkInfo info = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);		
			if(info == null) {
				return 0;
			}
			else {
				return (info.isConnected() ) ? ConnectivityManager.TYPE_WIFI : 0;
			}
		}
	}
	
}
