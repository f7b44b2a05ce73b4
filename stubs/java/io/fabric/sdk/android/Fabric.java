/*
 * Stand-in for Fabric: the kits need no start-up here, so with() only accepts them.
 */
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

	private Fabric() {
	}

	public static void with(Context context, Kit... kits) {
	}
}
