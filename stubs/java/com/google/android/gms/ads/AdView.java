/*
 * Stand-in for Google Play services' AdView: a plain view. No ad can come without Play services,
 * so loadAd reports that with an AssertionError, which the screen catches to hide the view.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		throw new AssertionError("No ad: Google Play services are not available");
	}

	public void resume() {
	}

	public void pause() {
	}
}
