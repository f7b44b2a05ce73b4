package com.quarotix.android.enumerados.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.utils.Utils;

/**
 * Dialog with a title, a message and OK / Cancel (arguments "title", "message", "validating").
 * OK tells the DialogOkCancelInterface listener. While an e-mail is being validated both buttons
 * ask the ValidateMailInterface listener to check it: OK also asks to see the dialog again if the
 * e-mail is not validated yet.
 */
public class DialogOkCancelFragment extends DialogFragment implements View.OnClickListener {

	private DialogOkCancelInterface listener;
	private ValidateMailInterface listenerValidate;

	public DialogOkCancelFragment() {
	}

	public void setListener(DialogOkCancelInterface listener) {
		this.listener = listener;
	}

	public void setListenerValidate(ValidateMailInterface listenerValidate) {
		this.listenerValidate = listenerValidate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.fragment_dialog_ok_cancel, container, false);

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		tvTitle.setTypeface(Utils.getTypeface());
		tvMessage.setTypeface(Utils.getTypeface());
		btnOk.setTypeface(Utils.getTypeface());
		btnCancel.setTypeface(Utils.getTypeface());

		tvTitle.setText(getArguments().getString("title"));
		tvMessage.setText(getArguments().getString("message"));
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		boolean ok = v.getId() == R.id.btn_ok;
		if (getArguments().getBoolean("validating", false)) {
			if (listenerValidate != null) {
				listenerValidate.validateUser(ok);
			}
		} else if (ok && listener != null) {
			listener.okClicked();
		}
	}

	public interface DialogOkCancelInterface {
		void okClicked();
	}

	public interface ValidateMailInterface {
		void validateUser(boolean choice);
	}
}
