/*
 * Stand-in for Google Play services' AdvertisingIdClient: the advertising id comes from Play
 * services, which this device has not, so the lookup throws.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public final class AdvertisingIdClient {

	public interface Info {
		String getId();
	}

	private AdvertisingIdClient() {
	}

	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		throw new GooglePlayServicesNotAvailableException("Google Play services are not available");
	}
}
