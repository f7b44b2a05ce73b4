/*
 * Decides when to show a rate-this-app dialog and builds that dialog in code. app_launched does
 * nothing until the first game is finished, or once the user has opted out. Otherwise it records
 * the first-launch time in the "apprater" preferences. It shows the dialog at once on that first
 * call, and again on any call at least seven days later, raising a stored launch count each time.
 * The dialog's buttons write the opt-out flag through the same editor that app_launched commits at
 * its end.
 */
package com.quarotix.android.enumerados.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;

public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 7;
	private final static int LAUNCHES_UNTIL_PROMPT = 1;
	
	/**
	 * Held statically so the dialog's later button can read the count that app_launched set. It
	 * keeps its value only for the life of the process and stays 0 until a dialog path runs.
	 */
	static long launch_count = 0;
	
	public static void app_launched(Context mContext) {
		if (!AppData.firstGameFinished)
			return;
		
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) { return; }
		
		SharedPreferences.Editor editor = prefs.edit();

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// A stored 0 means there has been no first launch yet. The date is set to now here, so the
		// seven-day test below fails on this same call and only one dialog appears.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
			
			showRateDialog(mContext, editor);
			launch_count = prefs.getLong("launch_count", 0) + 1;
			editor.putLong("launch_count", launch_count);
		}
		
		// Wait at least n days before opening
		if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000) && !prefs.getBoolean("dontshowagain", false)) {
			launch_count = prefs.getLong("launch_count", 0) + 1;
			editor.putLong("launch_count", launch_count);
			showRateDialog(mContext, editor);
		}
		
		// Commits the date and count right away while the dialog is still open; the buttons commit
		// again on their own when clicked.
		editor.commit();
	}
	
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(mContext);
		
		dialog.setTitle(mContext.getString(R.string.RateAppTitle));
			
		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(0, 0, 0, 20);
		
		LinearLayout llButtons = new LinearLayout(mContext);
		llButtons.setOrientation(LinearLayout.HORIZONTAL);
		llButtons.setGravity(4);
				
		TextView tv = new TextView(mContext);
		tv.setText(mContext.getString(R.string.RateAppText));
		tv.setWidth(500);
		tv.setPadding(10, 0, 10, 40);
		ll.addView(tv);
		
		Button b1 = new Button(mContext);
		b1.setText(mContext.getString(R.string.RateAppOk));
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quarotix.android.enumerados")));
				dialog.dismiss();
			}
		});
		b1.setTextSize(12);
		b1.setPadding(20, 1, 20, 1);
		llButtons.addView(b1);
				
		Button b3 = new Button(mContext);
		b3.setText(mContext.getString(R.string.RateAppLater));
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first prompt leaves launch_count at 1, so later only closes the dialog. Once
				// a prompt after seven days raises the count to 2, later also stops all further
				// prompts.
				if (launch_count > 1 && editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		b3.setPadding(40, 1, 40, 1);
		b3.setTextSize(12);
		llButtons.addView(b3);
		
		ll.addView(llButtons);
		ll.setGravity(Gravity.CENTER);
		
		dialog.setContentView(ll);
		dialog.show();
	}
}
