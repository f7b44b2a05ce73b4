/*
 * Stand-in for Splunk Mint: there is no crash-report service here, so every call does nothing.
 */
package com.splunk.mint;

import android.content.Context;

public final class Mint {

	private Mint() {
	}

	public static void initAndStartSession(Context context, String apiKey) {
	}

	public static void enableLogging(boolean enable) {
	}

	public static void setUserIdentifier(String userIdentifier) {
	}
}
