/*
 * Stand-in for the Facebook SDK's GraphRequest: answered on this device. The local identity has
 * no connections, so any list it asks for (such as "me/friends") is empty; without a signed-in
 * token the request fails. The callback runs on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final Callback callback;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public void executeAsync() {
		final GraphResponse response;
		if (accessToken == null) {
			response = new GraphResponse(null, new FacebookRequestError());
		} else {
			response = new GraphResponse(new JSONObject(Collections.singletonMap("data", new JSONArray())), null);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(response);
			}
		});
	}
}
