/*
 * Stand-in for Google Play services' AdRequest: a request for an ad, which AdView.loadAd takes.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
