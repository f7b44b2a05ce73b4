/*
 * Stand-in for the Facebook SDK's ShareDialog: there is no Facebook service here, so nothing is
 * posted anywhere. Any content can be shown, and show() completes at once: the result goes
 * through the registered CallbackManager to the callback's onSuccess.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

public class ShareDialog {

	private static final int REQUEST_CODE = 0xFB02;

	private CallbackManager callbackManager;

	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<?> contentType) {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		this.callbackManager = callbackManager;
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(new Sharer.Result());
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public void show(Object content) {
		if (callbackManager != null) {
			callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, null);
		}
	}
}
