/*
 * Stand-in for the Facebook SDK's LoginManager: there is no Facebook service here, so sign-in
 * signs one local identity in at once. Its user id and token are derived from the device's
 * ANDROID_ID; the result goes through the registered CallbackManager to the callback's onSuccess.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

	private static final int REQUEST_CODE = 0xFB01;

	private static LoginManager instance;

	private CallbackManager callbackManager;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		this.callbackManager = callbackManager;
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Graph user ids are numbers, and the app parses them as longs.
		long userId = UUID.nameUUIDFromBytes(("user:" + androidId).getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
		String token = UUID.nameUUIDFromBytes(("token:" + androidId).getBytes()).toString();
		AccessToken.setCurrentAccessToken(new AccessToken(token, String.valueOf(userId)));
		if (callbackManager != null) {
			callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, null);
		}
	}
}
