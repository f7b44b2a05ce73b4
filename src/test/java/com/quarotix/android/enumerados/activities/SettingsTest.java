/*
 * Runs the settings screen for a logged-in player. It flips the chat, sound and notification
 * switches and checks the stored values and the server; it links Facebook after a confirmation
 * dialog; and it signs out and deletes the account. Each confirmation goes through the OK button
 * of the dialog with the ok/cancel tag.
 */
package com.quarotix.android.enumerados.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarotix.android.enumerados.AppRun;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.utils.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppRun {

	/**
	 * Presses OK in the confirmation dialog, which is found by its ok/cancel tag.
	 */
	private static void ok(SettingsActivity settings) {
		dialog(settings, settings.getString(R.string.tag_dialog_ok_cancel)).getDialog().findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void switchesChatSoundNotificationsAndLinksFacebook() throws Exception {
		int ana = signUp("ana", "ana@example.com", "secret");
		logIn(ana, "ana", "ana@example.com", "secret");
		final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

		click(settings, R.id.switch_chat);
		// The switch changes the local user once the server replies.
		waitFor(() -> !AppData.user.isChat_enabled());
		// The server's answer to this request reports chat still off for ana.
		assertFalse(call("POST", "/users/enable_chat", "{\"user\":{}}", "ana@example.com:secret").get("chat_enabled").getAsBoolean());
		// The starting values are read first, because the checks below only require each switch to
		// invert them.
		boolean sound = AppData.soundsVolume == 1.0f, notifications = AppData.notifications;
		click(settings, R.id.switch_sound);
		click(settings, R.id.switch_notifications);
		assertEquals(sound ? 0.0f : 1.0f, AppData.soundsVolume, 0);
		assertEquals(!notifications, AppData.notifications);

		// Facebook: after the confirmation the account is linked there and at the server.
		click(settings, R.id.switch_facebook);
		assertEquals(settings.getString(R.string.tv_fb_registration_desc), dialogText(settings, settings.getString(R.string.tag_dialog_ok_cancel)));
		ok(settings);
		waitFor(() -> AppData.user.getFacebookId() != null);
		// The server now logs in ana by the Facebook id that was saved.
		assertEquals(ana, call("POST", "/users/login", "{\"user\":{\"fb_id\":\"" + AppData.user.getFacebookId() + "\"}}").get("id").getAsInt());
		// Linking Facebook leaves chat off at the server.
		assertFalse(call("POST", "/users/enable_chat", "{\"user\":{}}", "ana@example.com:secret").get("chat_enabled").getAsBoolean());
		click(settings, R.id.switch_facebook);
		// With an account already linked, the switch only shows a notice.
		assertEquals(settings.getString(R.string.tv_already_has_fb), dialogText(settings, settings.getString(R.string.tag_dialog_ok)));
	}

	@Test
	public void signingOutGoesBackToTheStartAndDeletingTheAccountToWelcome() throws Exception {
		int ana = signUp("ana", "ana@example.com", "secret");
		logIn(ana, "ana", "ana@example.com", "secret");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(settings, R.id.btn_sign_out);
		assertEquals(settings.getString(R.string.body_settings_close_session_warning), dialogText(settings, settings.getString(R.string.tag_dialog_ok_cancel)));
		ok(settings);
		// Signing out starts the start screen, finishes settings and clears the login.
		started(settings, MainActivity.class);
		assertTrue(settings.isFinishing());
		assertNull(AppData.user.getLogin());

		// Logs in again, because signing out cleared the session.
		logIn(ana, "ana", "ana@example.com", "secret");
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(settings, R.id.tv_close_account);
		assertEquals(settings.getString(R.string.body_settings_delete_user_warning), dialogText(settings, settings.getString(R.string.tag_dialog_ok_cancel)));
		ok(settings);
		started(settings, WelcomeActivity.class);
		// After deletion, the old e-mail and password get an error from the server.
		assertTrue(call("POST", "/users/login", "{\"user\":{\"email\":\"ana@example.com\",\"password\":\"secret\"}}").has("error"));
	}
}
