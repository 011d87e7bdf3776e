/*
 * Downloads one image over HTTP on the AsyncTask background thread and puts it into an ImageView
 * on the main thread. Before execute, callers set the URL, image view, handler and listener. The
 * handler must be set, because onPostExecute posts the listener callback through it whatever the
 * result. The view is held weakly, so a view collected during the download is skipped, while the
 * listener still hears the outcome.
 */
package jp.co.privonia.gnadsdk.internal.videoplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;

class GNSImageRequestTask extends AsyncTask<Void, Long, Bitmap> {
	private Handler handler;

	private GNAdLogger logger;

	private WeakReference<ImageView> imageViewRef;

    private String tag = "GNSImageRequestTask";
	private String url = "";

	private GNSImageRequestTaskListener listener;

	/**
	 * The context argument is not stored; only the shared logger instance is taken.
	 */
	public GNSImageRequestTask(Context context) {
		this.logger = GNAdLogger.getInstance();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Returns null for any status other than 200, including other 2xx codes, for any exception,
	 * and when BitmapFactory cannot decode the data.
	 */
	private Bitmap downloadBitmap(String url) {
		HttpURLConnection httpUrlConnection = null;
		try {
			URL imageUrl = new URL(url);
			httpUrlConnection = (HttpURLConnection) imageUrl.openConnection();

			int status = httpUrlConnection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				return null;
			}

			InputStream inputStream = httpUrlConnection.getInputStream();
			if (inputStream != null) {
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

				logger.debug_i(tag, "BitmapFactory.decodeStream url=" + url);
				return bitmap;
			}

		} catch (Exception e) {
			logger.debug_e(tag, "URL_CONNECTION_ERROR " + e.toString());
			logger.e(tag, "Error downloading image from " + url);
		} finally {
			// Runs on every path, including after a decoded bitmap is returned, since decoding has
			// already read the stream by then.
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
		return null;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageView(ImageView imageView){
		imageViewRef = new WeakReference<ImageView>(imageView);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setListener(GNSImageRequestTaskListener listener) {
		this.listener = listener;
	}


	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap;
		// url defaults to an empty string, so it is null only after setUrl(null); an empty url
		// reaches new URL inside downloadBitmap, fails there and is caught.
		if ( this.url == null){
			logger.debug_e(tag, "doInBackground mUrl is NULL");
			return null;
		}

		bitmap = downloadBitmap(this.url);

		return bitmap;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		super.onProgressUpdate(values);

	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);

        if ( imageViewRef != null) {
            ImageView img = imageViewRef.get();
            if (img != null) {
                if (bitmap != null) {
                    img.setImageBitmap(bitmap);
                    logger.debug_i(tag, "onPostExecute setImageBitmap");
                }
                else {
                    logger.debug_e(tag, "onPostExecute bitmap is NULL");
                }
            }
            else {
                logger.debug_e(tag, "onPostExecute imageView is NULL");
            }
        }
        else {
            logger.debug_e(tag, "onPostExecute imageViewReference is NULL");
        }


        // Success depends only on the bitmap, not on whether a view received it; a null bitmap
        // reports a GNSException with code 9001.
        if ( bitmap != null) {
			logger.debug_i(tag, "downloadSuccess");
			// The callback runs later on the handler's thread, after onPostExecute has returned.
			handler.post(new Runnable() {
				public void run() {
					if (listener != null) {
						listener.onDownloadSuccess();
					}
				}
			});
		}
		else {
			handler.post(new Runnable() {
				public void run() {
					logger.debug_i(tag, "downloadFailed");
                    if (listener != null) {
                        // ダウンロードエラー
                        GNSException ex = new GNSException(9001);
                        listener.onDownloadFailed(ex);
                    }
                }
			});

		}
	}

}
