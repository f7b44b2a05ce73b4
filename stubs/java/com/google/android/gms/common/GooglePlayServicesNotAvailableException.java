/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException: thrown because this
 * device has no Play services.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

	public GooglePlayServicesNotAvailableException(String message) {
		super(message);
	}
}
