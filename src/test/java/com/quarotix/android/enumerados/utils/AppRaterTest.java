/*
 * Signs up two players through AppRun and seeds a game between them with status 7, then logs one
 * of them in and opens the home screen. The test checks that the rating dialog stays hidden while
 * the finished games load, shows once on the next resume, and opens the store page when its OK
 * button is pressed. After that press, later resumes show it no more. find searches a view tree
 * depth first for an exact text, and ratings counts how many shown dialogs contain that text.
 */
package com.quarotix.android.enumerados.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotix.android.enumerados.AppRun;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.MainMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AppRaterTest extends AppRun {

	/** The view showing that text in the dialog, or null. */
	private static View find(View view, String text) {
		// Only a TextView whose full text matches exactly counts; a view that merely contains the
		// text does not.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		// The loop re-checks instanceof on each pass, so a leaf view ends the loop at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** How many rating dialogs were shown. */
	private static int ratings(String text) {
		int n = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Each dialog counts at most once, however many of its views carry the text.
			n += find(dialog.getWindow().getDecorView(), text) != null ? 1 : 0;
		}
		return n;
	}

	@Test
	public void theHomeAsksForARatingOnceTheFirstGameIsFinished() throws Exception {
		int ana = signUp("ana", "ana@example.com", "secret");
		int bob = signUp("bob", "bob@example.com", "secret");
		game("ana@example.com:secret", bob, "{\"status\":7}");
		logIn(ana, "ana", "ana@example.com", "secret");
		// The flag is cleared so the wait below can only succeed once this home screen has set it
		// again.
		AppData.firstGameFinished = false;

		ActivityController<MainMenuActivity> home = Robolectric.buildActivity(MainMenuActivity.class).setup();
		final ListView finished = (ListView) home.get().findViewById(R.id.lv_finished_games);
		// Waits until the finished-games list has an adapter and the first-finished flag has been
		// raised.
		waitFor(() -> finished.getAdapter() != null && AppData.firstGameFinished);
		String text = home.get().getString(R.string.RateAppText);
		// The dialog does not appear when the screen is first created.
		assertEquals(0, ratings(text));

		// Pausing and resuming the screen is what brings up the dialog.
		home.pause().resume();
		assertEquals(1, ratings(text));
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.get().getString(R.string.RateAppOk)).performClick();
		Intent store = shadowOf(home.get()).getNextStartedActivity();
		// Other activities may be started first, so the loop skips ahead to the first intent whose
		// action is VIEW.
		while (!Intent.ACTION_VIEW.equals(store.getAction())) {
			store = shadowOf(home.get()).getNextStartedActivity();
		}
		assertEquals("market://details?id=com.quarotix.android.enumerados", store.getDataString());
		// After OK has been pressed, another resume leaves the count at 1.
		home.pause().resume();
		assertEquals(1, ratings(text));
	}
}
