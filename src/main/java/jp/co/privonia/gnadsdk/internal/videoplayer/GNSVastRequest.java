/*
 * Loads a VAST ad. requestUrl fetches XML on a new thread and then parses it, while parseXmlAsync
 * parses XML the caller already has on a new thread. Parsing builds a GNSVastXmlParser. For a
 * Wrapper it fetches the ad tag URI once and attaches a non-empty reply as the passback parser. A
 * non-empty media file URL counts as success. Results are posted through a handler created at
 * construction. The error codes are 20011 for no media URL, 20021 for a GNSException during
 * parsing, 9001 for other parse failures and 20001 for fetch failures in requestUrl.
 */
package jp.co.privonia.gnadsdk.internal.videoplayer;

import android.content.Context;
import android.os.Handler;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.common.GNSHttpConnection;
import jp.co.privonia.gnadsdk.internal.mediation.GNSPrefUtil;

public class GNSVastRequest {

	private Context context;

	private String tag = "GNSVastRequest";

	private String url = "";

	private String userAgent;

	/** ハンドラ */
	private Handler handler = new Handler();

	/** ロガー */
	private GNAdLogger logger;

	/** リスナ */
	private GNSVastRequestListener listener;

	/**
	 * Holds the last parser built, and is written from the worker thread.
	 */
	public GNSVastXmlParser xmlParser;

	public GNSVastRequest(Context context) {
		this.context = context;
		this.userAgent = GNSPrefUtil.getUserAgent(this.context);

		this.logger = GNAdLogger.getInstance();
		logger.debug_i(tag, "UserAgent=" + this.userAgent);
	}

	public void parseXmlAsync(final String xml) {
		logger.debug_i(tag, "execXml");
		Thread thread = new Thread(new Runnable() {
			public void run() {
				parseXml(xml);
			}
		});
		thread.start();
	}

	// ステップ2
	public void parseXml(final String xml) {
		logger.debug_i(tag, "execXmlParse");

		try {

			// If this constructor throws, xmlParser keeps its previous value.
			xmlParser = new GNSVastXmlParser(this.context, xml, logger.getPriority());

			// WrapperタグならURLアクセス
			if (xmlParser.isWrapper()) {

				String url = xmlParser.getAdTagUri();
				logger.debug_i(tag, "AdTagURI         : " + url);

				logger.debug_i(tag, "willStartLoadURL=" + url);
				// Wrapper fetches use a 2-second timeout; a status other than 200 throws a
				// GNSException that ends in the 20021 catch below. The passback reply is not
				// checked here for being a wrapper itself.
				String response = fetchUrl(url, 2, userAgent);
				logger.debug_i(tag, "didReceiveResponse=" + response);

				// Vastレスポンスをチェック
				if (response != null && !response.isEmpty()) {
					xmlParser.setPassbackParser(new GNSVastXmlParser(this.context, response, logger.getPriority()));
					logger.debug_i(tag, "Passback xml response.");
				}
			} else {
				logger.debug_i(tag, "Direct VAST xml response.");
			}

			// 【参照】MediaFileのURLの解析
			String videoAd = "";
			if (xmlParser != null) {
				videoAd = xmlParser.getMediaFileUrl();
			}

			// A null or empty media URL leads to code 20011.
			if (videoAd != null && !videoAd.isEmpty()) {
				// ステップ2A
				logger.debug_i(tag, "VideoAd: " + videoAd);

				handler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onLoadSuccess();
						}
					}
				});
			}
			else {
				logger.e(tag, "Failed load video Ad tag.");
				// ステップ2B
				handler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							// 広告取得エラー
							GNSException ex = new GNSException(20011);
							listener.onLoadFailed(ex);
						}
					}
				});
			}
		} catch (GNSException e) {
			logger.debug_e(tag, "request GNSException occurred. Err:"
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
			// Any non-GNSException failure during parsing is reported as 9001.
			logger.debug_e(tag, "request exception occurred. message:" + e.getMessage());
			handler.post(new Runnable() {
				public void run() {
					if (listener != null) {
						// その他エラー
						GNSException ex = new GNSException(9001);
						listener.onLoadFailed(ex);
					}
				}
			});
		}
	}

	public void setListener(GNSVastRequestListener listener) {
		this.listener = listener;
	}

	public void requestUrl(String url) {

		logger.debug_i(tag, "execUrl url=" + url);
		this.url = url;

		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					logger.debug_i(tag, "willStartLoadURL=" + GNSVastRequest.this.url);
					// The same 2-second fetch as for wrappers; a null body skips parsing, and the
					// thread then ends with no listener callback.
					String response = fetchUrl(GNSVastRequest.this.url, 2, userAgent);
					logger.debug_i(tag, "didReceiveResponse=" + response);

					// VASTレスポンスをチェック
					if (response != null) {
						// parseXml catches its own exceptions, so only fetch failures reach the
						// catches below.
						parseXml(response);
					}
				} catch (GNSException e) {
					// A status other than 200 (code 1011) reaches the listener as 20001.
					logger.debug_e(tag, "execUrl GNSException occurred. Err:"
							+ e.getCode() + " " + e.getMessage());

					// 例外処理
					handler.post(new Runnable() {
						public void run() {
							if (listener != null) {
								// ネットワークエラー
								GNSException ex = new GNSException(20001);
								listener.onLoadFailed(ex);
							}
						}
					});
				} catch (Exception e) {
					logger.debug_e(tag, "execUrl exception occurred. :"
							+ e.getMessage());

					// 例外処理
					// ネットワークエラー
					handler.post(new Runnable() {
						public void run() {
							if (listener != null) {
								GNSException ex = new GNSException(20001);
								listener.onLoadFailed(ex);
							}
						}
					});
				}
			}
		});
		thread.start();
	}

	/**
	 *
	 * @param urlString
	 *            アクセス先URL
	 * @param timeout
	 *            タイムアウト(秒単位)
	 * @param userAgent
	 *            ユーザーエージェント
	 * @return 取得したデータ
	 */
	private String fetchUrl(String urlString, int timeout, String userAgent) throws GNSException {
		String response = "";

		GNSHttpConnection connection = new GNSHttpConnection();
		connection.setUrl(urlString);
		// timeout is given in seconds and converted to milliseconds, so 2 becomes 2000.
		connection.setTimeout(timeout * 1000);
		connection.setRetryCount(5);
		if (userAgent != null) {
			connection.setUserAgent(userAgent);
		}
		connection.connect();

		// Only 200 counts; a 204, for example, throws 1011 even if it has a body.
		if (connection.getStatusCode() == 200) {

			response = connection.getResponseBody();

		} else {

			logger.debug_e(tag, "HTTP STATUS_CODE=" + connection.getStatusCode());

			// 例外処理（HTTPステータスコードエラー）
			throw new GNSException(1011);
		}
		return response;
	}

}
