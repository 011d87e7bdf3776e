/*
 * Requests each given tracking URL in turn on the AsyncTask background thread through
 * GNSHttpConnection, with a 2000 timeout and 5 retries, and sends the stored user agent when there
 * is one. Each URL answered with 200 posts its own onLoadSuccess. The first other status ends the
 * loop, so later URLs are never requested, and it posts onLoadFailed with code 20021. The handler
 * must be set before execute; onPostExecute does nothing, and the returned string is always empty.
 */
package jp.co.privonia.gnadsdk.internal.videoplayer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.common.GNSHttpConnection;
import jp.co.privonia.gnadsdk.internal.mediation.GNSPrefUtil;

public class GNSTrackingRequest extends AsyncTask<String, Void, String> {

	private Context context;

	private Handler handler;

	private final GNAdLogger logger;

	private String eventName;
	
	private String userAgent;

	private GNSTrackingRequestListener listener;

	public GNSTrackingRequest(Context context) {
		this.context = context;
		this.logger = GNAdLogger.getInstance();
		// The user agent is read once here and reused for every URL of this task.
		this.userAgent = GNSPrefUtil.getUserAgent(this.context);
	}

	public void setEventName(String event) {
		this.eventName = event;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setListener(GNSTrackingRequestListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... urls) {

		String response = "";
		try {
			final String tag = "GNSTrackingRequest";
			logger.debug_i(tag, "tracking-event [" + eventName
					+ "] UserAgent=" + this.userAgent);

			// URL順次処理
			for (String url : urls) {

				logger.debug_i(tag, "tracking-event [" + eventName
						+ "] url=" + url);

				GNSHttpConnection connection = new GNSHttpConnection();
				connection.setUrl(url);
				connection.setTimeout(2000);
				connection.setRetryCount(5);
				if (this.userAgent != null) {
					connection.setUserAgent(this.userAgent);
				}
				connection.connect();

				// Example: URLs answering 200, 404, 200 give one onLoadSuccess and then a failure,
				// and the third URL is not requested.
				if (connection.getStatusCode() == 200) {
					logger.debug_i(tag, "tracking-event [" + eventName
							+ "] response ok url=" + url);

					handler.post(new Runnable() {
						public void run() {
							if (listener != null) {
								listener.onLoadSuccess();
							}
						}
					});
				} else {

					logger.debug_e(tag, "tracking-event [" + eventName
							+ "] url=" + url + " status_code="
							+ connection.getStatusCode());

					// Code 1011 is only logged; the listener gets 20021 no matter what went wrong.
					throw new GNSException(1011);
				}
			}
		} catch (GNSException e) {
			logger.debug_e("GNSTrackingRequest", "execUrl GNSException occurred. Err:"
					+ e.getCode() + " " + e.getMessage());

			// 例外処理
			handler.post(new Runnable() {
				public void run() {
					if (listener != null) {
						GNSException ex = new GNSException(20021);
						listener.onLoadFailed(ex);
					}
				}
			});
		} catch (Exception e) {
			logger.debug_e("GNSTrackingRequest",
					"execUrl exception occurred. :"
							+ e.getMessage());
			handler.post(new Runnable() {
				public void run() {
					if (listener != null) {
						GNSException ex = new GNSException(20021);
						listener.onLoadFailed(ex);
					}
				}
			});
		}
		return response;
	}

	@Override
	protected void onPostExecute(String response) {

	}

}
