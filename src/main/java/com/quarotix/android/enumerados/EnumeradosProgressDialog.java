package com.quarotix.android.enumerados;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's loading spinner. It can't be cancelled by the user: whoever shows it hides it.
 */
public class EnumeradosProgressDialog extends ProgressDialog {

	public EnumeradosProgressDialog(Context context, int theme) {
		super(context, theme);
		setIndeterminate(true);
		setCancelable(false);
	}
}
