/*
 * Stand-in for Twitter Kit's TweetComposer: its Builder makes a plain ACTION_SEND intent with the
 * tweet's text, link and image, so the share goes through the device's chooser.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

import io.fabric.sdk.android.Kit;

public class TweetComposer extends Kit {

	public static class Builder {
		private String text;
		private URL url;
		private Uri image;

		public Builder(Context context) {
		}

		public Builder text(String text) {
			this.text = text;
			return this;
		}

		public Builder url(URL url) {
			this.url = url;
			return this;
		}

		public Builder image(Uri image) {
			this.image = image;
			return this;
		}

		public Intent createIntent() {
			StringBuilder tweet = new StringBuilder();
			if (text != null) {
				tweet.append(text);
			}
			if (url != null) {
				if (tweet.length() > 0) {
					tweet.append(' ');
				}
				tweet.append(url);
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, tweet.toString());
			if (image != null) {
				intent.putExtra(Intent.EXTRA_STREAM, image);
				intent.setType("image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				intent.setType("text/plain");
			}
			return intent;
		}
	}
}
