package com.quarotix.android.enumerados.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quarotix.android.enumerados.EnumeradosProgressDialog;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Helpers shared by the screens: fonts, the progress dialog, the keyboard and list heights.
 */
public class Utils {

	/**
	 * The progress dialog of each activity, touched on the UI thread only. Both are held weakly (a
	 * dialog refers to its activity), so an activity that is gone drops out by itself.
	 */
	private static final Map<Activity, WeakReference<Dialog>> progressDialogs =
		new WeakHashMap<Activity, WeakReference<Dialog>>();

	/**
	 * The app's plain font.
	 */
	public static Typeface getTypeface() {
		return Typeface.create("sans-serif", Typeface.NORMAL);
	}

	/**
	 * The app's font in the given style: "bold", "bold-condensed" or "condensed". Any other name
	 * gives the plain font.
	 */
	public static Typeface getTypeface(String style) {
		if ("bold".equals(style)) {
			return Typeface.create("sans-serif", Typeface.BOLD);
		} else if ("bold-condensed".equals(style)) {
			return Typeface.create("sans-serif-condensed", Typeface.BOLD);
		} else if ("condensed".equals(style)) {
			return Typeface.create("sans-serif-condensed", Typeface.NORMAL);
		}
		return getTypeface();
	}

	/**
	 * Shows or hides the activity's progress dialog; one dialog per activity, however often it is
	 * shown. May be called from any thread. Once the activity is finishing nothing is shown, and a
	 * dialog still open is closed.
	 */
	public static void showProgressDialog(final boolean show, final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WeakReference<Dialog> shown = progressDialogs.get(activity);
				Dialog dialog = shown == null ? null : shown.get();
				if (show && !activity.isFinishing()) {
					if (dialog == null) {
						dialog = new EnumeradosProgressDialog(activity, 0);
						progressDialogs.put(activity, new WeakReference<Dialog>(dialog));
					}
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} else if (dialog != null) {
					progressDialogs.remove(activity);
					if (dialog.isShowing()) {
						try {
							dialog.dismiss();
						} catch (IllegalArgumentException e) {
							// The activity's window is already gone, and the dialog with it.
						}
					}
				}
			}
		});
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * A text is valid when it is not null and not empty.
	 */
	public static boolean checkValidText(String text) {
		return text != null && text.length() > 0;
	}

	/**
	 * Sets the list's height to the height of all its rows and dividers, so a list inside a scroll
	 * view shows every row. The height is set only when it changes, since callers run this from
	 * layout listeners.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int widthSpec = listView.getWidth() > 0
			? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)
			: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = listView.getPaddingTop() + listView.getPaddingBottom();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += row.getMeasuredHeight();
		}
		if (adapter.getCount() > 1) {
			height += listView.getDividerHeight() * (adapter.getCount() - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params.height != height) {
			params.height = height;
			listView.setLayoutParams(params);
		}
	}
}
