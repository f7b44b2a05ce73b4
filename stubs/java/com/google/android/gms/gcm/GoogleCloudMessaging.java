/*
 * Stand-in for Google Play services' GoogleCloudMessaging: there is no push service here, so
 * register() returns a registration id derived from the device's ANDROID_ID, and every intent
 * handed on by the push receiver is a data message.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return UUID.nameUUIDFromBytes(("gcm:" + androidId).getBytes()).toString();
	}

	/** "gcm" is the type of a data message. */
	public String getMessageType(Intent intent) {
		return "gcm";
	}
}
