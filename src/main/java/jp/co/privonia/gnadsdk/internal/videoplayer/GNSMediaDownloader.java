/*
 * Downloads a video into GNSCacheService on the AsyncTask background thread after two size checks.
 * The URL is opened twice: openStream gives a stream that is closed only in finally, while a
 * second connection supplies the content length and the body that is cached. Failures are posted
 * to the listener from doInBackground, and success is posted from onPostExecute only when
 * doInBackground returned true. The handler must be set before execute, because every callback
 * goes through it.
 */
package jp.co.privonia.gnadsdk.internal.videoplayer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.internal.cache.GNSCacheService;

class GNSMediaDownloader extends AsyncTask<Void, Long, Boolean> {
	private Handler handler;

	private GNAdLogger logger;

    private String tag = "GNSMediaDownloader";
	private String url;

	private GNSMediaDownloaderListener listener;

	public GNSMediaDownloader(Context context) {
		this.logger = GNAdLogger.getInstance();
		this.url = "";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setListener(GNSMediaDownloaderListener listener) {
		this.listener = listener;
	}


	@Override
	protected Boolean doInBackground(Void... params) {
		InputStream stream = null;

		// A null url is only logged, and processing goes on to new URL.
		if ( url == null){
			logger.debug_e(tag, "doInBackground mUrl is NULL");
		}

		try {
			URL videoURL = new URL(url);
			stream = videoURL.openStream();

			HttpURLConnection conn = (HttpURLConnection) videoURL.openConnection();
			// getContentLength gives -1 when the length is unknown, and -1 passes the first size
			// check.
			int videoSize = conn.getContentLength();

			logger.debug_i(tag, String.format("videosize= (%d bytes).", videoSize ));
			// The limit is 31457280 bytes (30 × 1024 × 1024); for example, 40000000 bytes fails
			// here with code 21011.
			if (videoSize> 31457280){
				logger.debug_e(tag, String.format("MediaDownloader encountered video larger than maxVideoSize. (%d bytes / %d maximum).", videoSize , 31457280));
				handler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							GNSException e = new GNSException(21011);
							listener.onDownloadFailed(e);
						}
					}
				});
				conn.disconnect();
				return false;
			}

			long cachesize = GNSCacheService.getCacheSize();

			logger.debug_i(tag, String.format("cachesize= (%d bytes).", cachesize ));
			// A video that fits the hard limit but not the cache is not treated as an error: the
			// listener gets onNotPreload, and the false result keeps onPostExecute from reporting
			// success.
			if (videoSize > cachesize) {
				logger.debug_e(tag, String.format("MediaDownloader encountered video larger than cacheSize. (%d bytes / %d maximum).", videoSize , cachesize));
				handler.post(new Runnable() {
					public void run() {
						if (listener != null) {
							listener.onNotPreload();
						}
					}
				});
				conn.disconnect();
				return false;
			}

			if (conn != null){
				BufferedInputStream in = new BufferedInputStream(conn.getInputStream());

				// 動画データをキャッシュに保存
				boolean diskPutResult = GNSCacheService.putStream(url, in);
				// disconnect comes only after putStream returns, because the cache reads from this
				// connection's stream.
				conn.disconnect();
				logger.debug_i(tag, "doInBackground diskPutResult=" + diskPutResult);
				// Nothing was cached: reported as a failure, not a success.
				if (!diskPutResult) {
					handler.post(new Runnable() {
						public void run() {
							if (listener != null) {
								listener.onDownloadFailed(new GNSException(21001));
							}
						}
					});
					// Returning false here keeps onPostExecute from also posting success.
					return false;
				}
			}
		} catch (MalformedURLException e) {
			logException(e);

			handler.post(new Runnable() {
				public void run() {
					if (listener != null) {
						GNSException e = new GNSException(21001);
						listener.onDownloadFailed(e);
					}
				}
			});

			return false;
		} catch (IOException e) {
			logException(e);

			handler.post(new Runnable() {
				public void run() {
					GNSException e = new GNSException(21001);
					if (listener != null) {
						listener.onDownloadFailed(e);
					}
				}
			});

			return false;
		} finally {
			// finally runs on every path, including the early returns that have already posted a
			// callback; a failed close posts another 21001, and its return false replaces whatever
			// the try returned, even true.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					// 例外処理
					logException(e);
					handler.post(new Runnable() {
						public void run() {
							if (listener != null) {
								GNSException e = new GNSException(21001);
								listener.onDownloadFailed(e);
							}
						}
					});

					return false;
				}
			}
		}

		return true;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		super.onProgressUpdate(values);

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// A false result posts nothing here, because every false path has already posted from
		// doInBackground.
		if ( result) {
			logger.debug_i(tag, "downloadSuccess");
			handler.post(new Runnable() {
				public void run() {
					if (listener != null) {
						listener.onDownloadSuccess();
					}
				}
			});
		}
	}
	
	/**
	 * Writes the cause, the message and each stack frame as separate debug lines.
	 */
	private void logException(Exception e) {
		if (e.getCause() != null) {
			logger.debug_e(tag, "Error Causee: " + e.getCause());
		}
		if (e.getMessage() != null) {
			logger.debug_e(tag, "Error Msg: " + e.getMessage());
		}
		StackTraceElement[] elems = e.getStackTrace();
		for (StackTraceElement elem: elems) {
			logger.debug_e(tag, elem.toString());
		}
	}

}
