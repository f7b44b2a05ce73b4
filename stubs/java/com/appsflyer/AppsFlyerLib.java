/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (its static API): there is no attribution
 * service here, so tracking calls do nothing; the install's id is derived from ANDROID_ID.
 */
package com.appsflyer;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public final class AppsFlyerLib {

	private AppsFlyerLib() {
	}

	public static void setAppsFlyerKey(String key) {
	}

	public static void sendTracking(Context context) {
	}

	public static void setAppUserId(String userId) {
	}

	public static String getAppsFlyerUID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return UUID.nameUUIDFromBytes(("appsflyer:" + androidId).getBytes()).toString();
	}

	public static void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
	}

	public static void sendTrackingWithEvent(Context context, String key, String eventName, String eventValue) {
	}
}
