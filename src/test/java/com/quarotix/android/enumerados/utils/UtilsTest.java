/*
 * Checks two helpers in Utils: checkValidText, which takes only non-empty text, and
 * showProgressDialog. The dialog is shown once per activity even when asked twice. A call from a
 * worker thread hides it once the main looper runs. After the activity finishes, show and hide
 * calls leave nothing showing.
 */
package com.quarotix.android.enumerados.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

	@Test
	public void onlyNonEmptyTextIsValid() {
		assertTrue(Utils.checkValidText("nick"));
		assertFalse(Utils.checkValidText(""));
		// A null argument must give false, not throw.
		assertFalse(Utils.checkValidText(null));
	}

	@Test
	public void progressDialogIsOnePerActivityAndSafeAfterFinish() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		Utils.showProgressDialog(true, activity);
		Utils.showProgressDialog(true, activity);
		// The second call to show the dialog does not add another one.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// A request callback off the UI thread hides it.
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				Utils.showProgressDialog(false, activity);
			}
		});
		worker.start();
		// Joining the worker ensures its hide call has been made; idling the main looper then runs
		// the hide.
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		Utils.showProgressDialog(true, activity);
		// Once the activity has finished, asking for the dialog again must not leave it showing.
		activity.finish();
		Utils.showProgressDialog(false, activity);
		Utils.showProgressDialog(true, activity);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
