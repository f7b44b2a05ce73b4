/*
 * Runs the help screen under Robolectric against the test server that AppRun provides, after
 * signing up and logging in a player. It checks that the terms row shows the terms dialog and that
 * the learn link starts a game with id "-1". It then moves through the tutorial slides with
 * simulated swipes and checks that skipping clears the brand-new-user flag. Last, it checks that
 * back starts settings when the screen was opened with from_activity 1, and that the
 * open_terms_immediately extra shows the terms without a click.
 */
package com.quarotix.android.enumerados.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.quarotix.android.enumerados.AppRun;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.utils.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpTest extends AppRun {

	/** A finger put down at fromX and lifted at toX, as the screen reports it. */
	private static void swipe(TutorialActivity tutorial, float fromX, float toX) throws Exception {
		// One time base for the whole gesture; the move and the lift follow it by 10 and 20 ms, so
		// the screen sees one continuous touch.
		long down = SystemClock.uptimeMillis();
		tutorial.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		// A tap, where fromX equals toX, sends only down and up with no move between them.
		if (fromX != toX) {
			tutorial.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		}
		tutorial.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, toX, 200, 0));
		waitFor(() -> true);
	}

	@Test
	public void helpShowsTheTermsAndOpensTheTutorialSlides() throws Exception {
		logIn(signUp("ana", "ana@example.com", "secret"), "ana", "ana@example.com", "secret");
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent().putExtra("from_activity", 1)).setup().get();
		click(help, R.id.ll_terms);
		assertEquals(help.getString(R.string.terms), dialogText(help, help.getString(R.string.tag_dialog_ok)));
		click(help, R.id.ll_learn_link);
		assertEquals("-1", started(help, GameActivity.class).getStringExtra("id"));

		click(help, R.id.ll_tutorial);
		TutorialActivity tutorial = next(help, TutorialActivity.class);
		ViewFlipper slides = (ViewFlipper) tutorial.findViewById(R.id.tutorial_flipper);
		// A tap with no travel shows the next slide, so the flipper goes from child 0 to child 1.
		swipe(tutorial, 150, 150);
		assertEquals(1, slides.getDisplayedChild());
		// A swipe to the right over 250 px goes back one slide, to child 0.
		swipe(tutorial, 50, 300);
		assertEquals(0, slides.getDisplayedChild());
		// A swipe to the left goes forward again, to child 1.
		swipe(tutorial, 300, 50);
		assertEquals(1, slides.getDisplayedChild());
		// The flag is set first, so the check after the skip shows that the skip cleared it.
		AppData.isBrandNewUser = true;
		click(tutorial, R.id.btn_skip);
		assertTrue(tutorial.isFinishing());
		assertFalse(AppData.isBrandNewUser);

		// This instance was opened with from_activity 1, and back on it starts the settings
		// screen.
		help.onBackPressed();
		started(help, SettingsActivity.class);
		help = Robolectric.buildActivity(HelpActivity.class, new Intent().putExtra("open_terms_immediately", true)).setup().get();
		assertEquals(help.getString(R.string.terms), dialogText(help, help.getString(R.string.tag_dialog_ok)));
	}
}
