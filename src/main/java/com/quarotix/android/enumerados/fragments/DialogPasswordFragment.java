/*
 * Collects a password in a dialog and hands it to the hosting activity. onCreateView fills the
 * texts from the arguments and keeps the password field. onClick sends a press on OK to doLogin
 * with the field's text. A press on the forgot-password text goes to recoverPassword instead.
 */
package com.quarotix.android.enumerados.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.utils.Utils;

/**
 * Asks the password of a known e-mail (arguments "title" and "message"). OK logs in with it and
 * "forgot password" asks for a recovery e-mail; the host must implement DialogPasswordInterface.
 */
public class DialogPasswordFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Kept from onCreateView so that onClick can read what was typed.
	 */
	private EditText etPassword;

	public DialogPasswordFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.fragment_dialog_password, container, false);

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
		TextView tvForgot = (TextView) view.findViewById(R.id.tv_forgot_password);
		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		etPassword = (EditText) view.findViewById(R.id.et_password);
		tvTitle.setTypeface(Utils.getTypeface());
		tvMessage.setTypeface(Utils.getTypeface());
		tvForgot.setTypeface(Utils.getTypeface());
		btnOk.setTypeface(Utils.getTypeface());
		etPassword.setTypeface(Utils.getTypeface());

		tvTitle.setText(getArguments().getString("title"));
		tvMessage.setText(getArguments().getString("message"));
		btnOk.setOnClickListener(this);
		tvForgot.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The host is cast without a check: a host that does not implement the interface throws
		// ClassCastException here, before the dialog closes.
		DialogPasswordInterface listener = (DialogPasswordInterface) getActivity();
		dismiss();
		// Any click that is not btn_ok came from tv_forgot_password, the only other view given
		// this listener.
		if (v.getId() == R.id.btn_ok) {
			// An empty field is passed on as an empty string; nothing here checks it.
			listener.doLogin(etPassword.getText().toString());
		} else {
			listener.recoverPassword();
		}
	}

	public interface DialogPasswordInterface {
		void doLogin(String password);
		void recoverPassword();
	}
}
