/*
 * Shows a two-button confirm screen and reports the choice through AlertListener. Each showAlert
 * overload casts the calling Activity to AlertListener, stores it in the static field and starts
 * this activity with the extras it was given. onCreate applies only the extras that are present
 * and keeps the layout defaults for the rest; a message string wins over a message resource id. A
 * button click or the back key then calls OK or cancel once and clears the listener.
 */
package com.quarotix.android.enumerados.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.BaseActivity;

public class AlertAcceptCancel extends BaseActivity implements View.OnClickListener {

	public static AlertListener alertListener;
	private Button buttonCancel;
	private Button buttonOk;
	/**
	 * Guards onClick so that a fast double tap fires only one callback and one finish.
	 */
	boolean alreadyClicked = false;

	public static void showAlert(String header, String message, String ok, String cancel, Activity a) {

		// The cast throws ClassCastException before anything starts if the Activity does not
		// implement AlertListener.
		alertListener = (AlertListener) a;

		Intent i = new Intent(a, AlertAcceptCancel.class);
		i.putExtra("header", header);
		i.putExtra("message", message);
		i.putExtra("ok", ok);
		i.putExtra("cancel", cancel);
		a.startActivity(i);
	}

	public static void showAlert(String header, String message, Activity a) {

		alertListener = (AlertListener) a;

		Intent i = new Intent(a, AlertAcceptCancel.class);
		i.putExtra("header", header);
		i.putExtra("message", message);
		a.startActivity(i);
	}

	public static void showAlert(String message, Activity a, String ok, String cancel) {

		alertListener = (AlertListener) a;

		Intent i = new Intent(a, AlertAcceptCancel.class);
		i.putExtra("message", message);
		i.putExtra("ok", ok);
		i.putExtra("cancel", cancel);
		a.startActivity(i);
	}

	/**
	 * Here the body text comes from a string resource id instead of a literal string.
	 */
	public static void showAlert(int messageId, Activity a) {

		alertListener = (AlertListener) a;

		Intent i = new Intent(a, AlertAcceptCancel.class);
		i.putExtra("messageId", messageId);
		a.startActivity(i);
	}

	public static void showAlert(String message, Activity a) {

		alertListener = (AlertListener) a;

		Intent i = new Intent(a, AlertAcceptCancel.class);
		i.putExtra("message", message);
		a.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dialog_ok_cancel);

		buttonOk = (Button) findViewById(R.id.btn_ok);
		buttonCancel = (Button) findViewById(R.id.btn_cancel);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		TextView tv_body = (TextView) findViewById(R.id.tv_message);

		buttonOk.setTypeface(Utils.getTypeface());
		buttonCancel.setTypeface(Utils.getTypeface());

		tv_title.setTypeface(Utils.getTypeface());
		tv_body.setTypeface(Utils.getTypeface());

		buttonOk.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);

		Bundle b = getIntent().getExtras();
		if (b != null) {

			String header = b.getString("header");
			if (header != null) {
				tv_title.setText(header);
			}

			String message = b.getString("message");
			if (message != null) {
				tv_body.setText(message);
			} else {
				// Reached when no message string was passed, as with the messageId overload;
				// getInt yields 0 when the key is absent.
				int messageId = b.getInt("messageId");
				tv_body.setText(messageId);
			}

			String ok = b.getString("ok");
			if (ok != null) {
				buttonOk.setText(ok);
			}

			String cancel = b.getString("cancel");
			if (cancel != null) {
				buttonCancel.setText(cancel);
			}
		}
	}

	public void onClick(View v) {
		if (!alreadyClicked) {
			alreadyClicked = true;
			// Compares the clicked view against the buttons saved in onCreate by identity, so any
			// other view only finishes the activity.
			if ((Button) v == buttonOk) {
				if (alertListener != null) {
					alertListener.onClickAlertOk();
					alertListener = null;
				}
			} else if ((Button) v == buttonCancel) {
				if (alertListener != null) {
					alertListener.onClickAlertCancel();
					alertListener = null;
				}
			}
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back counts as cancel here, unlike the one-button Alert, which drops its listener
		// without a callback.
		if (alertListener != null) {
			alertListener.onClickAlertCancel();
			alertListener = null;
		}

	}
}
