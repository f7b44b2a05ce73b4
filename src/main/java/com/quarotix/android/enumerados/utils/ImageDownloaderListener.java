/*
 * Callback pair telling a caller, for a given picture key, either the downloaded bitmap or that
 * the download failed.
 */
package com.quarotix.android.enumerados.utils;

import android.graphics.Bitmap;

public interface ImageDownloaderListener{
		public abstract void onImageDownloadedSuccess(String profile_picture, Bitmap b);
		public abstract void onImageDownloadedFailure(String profile_picture);
}
