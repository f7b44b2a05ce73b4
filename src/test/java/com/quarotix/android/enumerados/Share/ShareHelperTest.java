/*
 * Checks the drawer's share entry. Apps that accept a plain-text ACTION_SEND are registered in
 * Robolectric's package manager, the share dialog lists them in a grid, and picking one sends the
 * app's store link. Twitter is handled apart: it is listed first, gets the text in the other order
 * and is started for a result. A RESULT_OK then leads the server to count the share for ana.
 */
package com.quarotix.android.enumerados.Share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.widget.GridView;
import android.widget.ListView;

import com.quarotix.android.enumerados.AppRun;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.MainMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShareHelperTest extends AppRun {

	/**
	 * Both share texts are built from this link and the twitter_body string, joined by one space.
	 */
	private static final String LINK = "http://play.google.com/store/apps/details?id=com.quarotix.android.enumerados&referrer=shareMenu";

	/** An installed app that takes a text share. */
	private static void app(String pkg) throws Exception {
		// The activity is added first so the intent filter has a component to attach to; together
		// they make the package a target for text/plain ACTION_SEND.
		ComponentName share = new ComponentName(pkg, pkg + ".Share");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
	}

	/** The drawer's share item; gives the apps offered. */
	private static GridView share(Activity home) throws Exception {
		final ListView drawer = (ListView) home.findViewById(R.id.menu_drawer);
		// Waits for the drawer's adapter, since item 5 is built from it.
		waitFor(() -> drawer.getAdapter() != null);
		// Position 5 is the share item; the click opens an AlertDialog holding the app grid.
		drawer.performItemClick(drawer.getAdapter().getView(5, null, drawer), 5, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return (GridView) dialog.findViewById(R.id.gridview);
	}

	@Test
	public void theAppIsSharedWithTheChosenAppOrTwitter() throws Exception {
		int ana = signUp("ana", "ana@example.com", "secret");
		logIn(ana, "ana", "ana@example.com", "secret");
		app("com.example.mail");
		app("com.twitter.android");
		MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

		GridView apps = share(home);
		assertEquals(2, apps.getAdapter().getCount());
		// Twitter was registered after the mail app, yet it comes first.
		assertEquals("com.twitter.android", ((ResolveInfo) apps.getAdapter().getItem(0)).activityInfo.packageName);
		apps.performItemClick(apps.getAdapter().getView(1, null, apps), 1, 0);
		Intent sent = shadowOf(home).getNextStartedActivity();
		// Skips the other started activities until the ACTION_SEND one.
		while (!Intent.ACTION_SEND.equals(sent.getAction())) {
			sent = shadowOf(home).getNextStartedActivity();
		}
		assertEquals("com.example.mail", sent.getComponent().getPackageName());
		assertEquals(LINK + " " + home.getString(R.string.twitter_body), sent.getStringExtra(Intent.EXTRA_TEXT));

		apps = share(home);
		apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
		ShadowActivity.IntentForResult tweet = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ShareHelper.TWEET_COMPOSER_REQUEST_CODE, tweet.requestCode);
		// For Twitter the body comes before the link, the reverse of the other apps' text.
		assertEquals(home.getString(R.string.twitter_body) + " " + LINK, tweet.intent.getStringExtra(Intent.EXTRA_TEXT));
		// Feeds RESULT_OK back to the home as the answer to the composer request.
		shadowOf(home).receiveResult(tweet.intent, Activity.RESULT_OK, null);
		// The server counts the share.
		waitFor(() -> call("GET", "/users/" + ana + "/achievements", null, "ana@example.com:secret").getAsJsonArray("achievements")
				.get(6).getAsJsonObject().get("value").getAsInt() == 1);
	}
}
