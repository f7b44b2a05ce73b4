/*
 * Stand-in for Twitter Kit's TwitterCore kit: no Twitter sign-in is used, so it only joins Fabric.
 */
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {

	public TwitterCore(TwitterAuthConfig authConfig) {
	}
}
