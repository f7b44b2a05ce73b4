package com.quarotix.android.enumerados;

/**
 * Build settings. A debug build reads the server setting from .enumerados.properties (JsonProp).
 */
public final class BuildConfig {
	public static final String BUILD_TYPE = "debug";
}
