/*
 * Receives a Request's outcome on the main thread: parsed data or error details.
 */
package com.quarotix.android.enumerados.request;

public interface RequestListener {
	
	public void onSuccessRequest(Object data);
	public void onFailRequest(int errorCode, String errorDescription, Object data);
}
