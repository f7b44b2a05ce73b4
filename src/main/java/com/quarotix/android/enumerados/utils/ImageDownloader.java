package com.quarotix.android.enumerados.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads images in the background and keeps each bitmap in memory under the name it was
 * downloaded with. Every listener hears of each download, on the main thread, whether it worked
 * or not; a listener added twice hears once.
 */
public class ImageDownloader {

	private static final int TIMEOUT = 10000;

	private static ImageDownloader instance;

	private final Map<String, Bitmap> bitmaps = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private final CopyOnWriteArrayList<ImageDownloaderListener> listeners = new CopyOnWriteArrayList<ImageDownloaderListener>();

	public static synchronized ImageDownloader getInstance() {
		if (instance == null) {
			instance = new ImageDownloader();
		}
		return instance;
	}

	public void addListener(ImageDownloaderListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeListener(ImageDownloaderListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Downloads the image at url and keeps it as imageName. A bad url, a failed connection, an
	 * error status or data that is no image all end in onImageDownloadedFailure.
	 */
	public void download(final String url, final String imageName) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					try {
						InputStream in = connection.getInputStream();
						return BitmapFactory.decodeStream(in);
					} finally {
						connection.disconnect();
					}
				} catch (IOException e) {
					Log.e("ImageDownloader", "Download of " + imageName + " failed: " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					bitmaps.put(imageName, bitmap);
					for (ImageDownloaderListener listener : listeners) {
						listener.onImageDownloadedSuccess(imageName, bitmap);
					}
				} else {
					for (ImageDownloaderListener listener : listeners) {
						listener.onImageDownloadedFailure(imageName);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The bitmap downloaded as imageName, or null if none was.
	 */
	public Bitmap loadBitmap(String imageName) {
		return bitmaps.get(imageName);
	}
}
