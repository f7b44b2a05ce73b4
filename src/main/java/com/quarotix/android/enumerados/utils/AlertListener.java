/*
 * Callbacks through which the alert screens report OK or cancel.
 */
package com.quarotix.android.enumerados.utils;

public interface AlertListener {
	void onClickAlertOk();
	void onClickAlertCancel();
}
