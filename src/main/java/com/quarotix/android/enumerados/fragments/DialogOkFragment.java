/*
 * Builds a one-button message dialog. onCreateView reads the texts from the arguments bundle and
 * routes the button back to this fragment. onClick closes the dialog, then passes the press on to
 * the listener, which lives only in a field set through setListener and not in the arguments.
 */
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
 * Dialog with a title, a message (arguments "title" and "message") and an OK button, which tells
 * the listener, if one is set, and closes.
 */
public class DialogOkFragment extends DialogFragment implements View.OnClickListener {

	private DialogOkInterface listener;

	public DialogOkFragment() {
	}

	public void setListener(DialogOkInterface listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title bar is turned off before the layout is inflated, since the layout has its own
		// tv_title view.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.fragment_dialog_ok, container, false);

		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView tvMessage = (TextView) view.findViewById(R.id.tv_message);
		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		tvTitle.setTypeface(Utils.getTypeface());
		tvMessage.setTypeface(Utils.getTypeface());
		btnOk.setTypeface(Utils.getTypeface());

		// The arguments must be set before the dialog is shown, or getArguments() is null here.
		tvTitle.setText(getArguments().getString("title"));
		tvMessage.setText(getArguments().getString("message"));
		btnOk.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The dialog closes whether or not a listener is set, so without one OK only closes it.
		dismiss();
		if (listener != null) {
			listener.okClicked();
		}
	}

	public interface DialogOkInterface {
		void okClicked();
	}
}
