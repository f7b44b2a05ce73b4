/*
 * Shows a one-button message screen. showAlert stores the caller's listener in a static field and
 * starts this activity with header and message extras. onCreate fills the views from those extras,
 * and OK notifies the listener, then releases it and closes.
 */
package com.quarotix.android.enumerados.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.BaseActivity;

public class Alert extends BaseActivity implements View.OnClickListener {

	/**
	 * Shared by every open alert, so a second showAlert before the first closes replaces it and
	 * only the newest caller hears OK.
	 */
	public static AlertListener alertListener;

	public static void showAlert(Context c, AlertListener al, String message) {
		// Passes a null header, so onCreate keeps the layout's own title text.
		showAlert(c, al, null, message);
	}

	public static void showAlert(Context c, AlertListener al, String header, String message) {

		Alert.alertListener = al;

		Intent i = new Intent(c, Alert.class);
		i.putExtra("message", message);
		i.putExtra("header", header);
		// Needed when c is not an Activity, because starting an activity from outside a task
		// otherwise throws.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dialog_ok);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_body = (TextView) findViewById(R.id.tv_message);

		tv_title.setTypeface(Utils.getTypeface());
		tv_body.setTypeface(Utils.getTypeface());

		Bundle b = getIntent().getExtras();
		if (b != null) {

			String header = b.getString("header");
			if (header != null) {
				tv_title.setText(header);
			}

			String message = b.getString("message");
			if (message != null) {
				tv_body.setText(message);
			}
		}

		Button button = (Button) findViewById(R.id.btn_ok);
		button.setTypeface(Utils.getTypeface());
		button.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Dismissed without OK: the caller is not notified, and no longer held.
		alertListener = null;
		super.onBackPressed();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok: {
			// Clearing after the call means each listener is notified at most once.
			if (alertListener != null) {
				alertListener.onClickAlertOk();
				alertListener = null;
			}
			finish();
			break;
		}
		default:
			break;
		}
		finish();
	}

}
