package com.quarotix.android.enumerados.utils;

import android.content.Context;

/**
 * Prepares chat text that may hold emoji for a TextView. The platform fonts draw emoji, so the
 * text is shown as it is.
 */
public class AndroidEmoji {

	public static CharSequence ensure(String text, Context context) {
		return text;
	}
}
