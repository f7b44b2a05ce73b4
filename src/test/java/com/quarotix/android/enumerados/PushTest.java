/*
 * Drives push messages through the app in two states. With a home screen in front, a push opens
 * NotificationDialogActivity, which asks whether to open the game or the chat. With nothing in
 * front, the push becomes a system notification, and the test then launches that notification's
 * content intent. Setup gives each test a game where it is ana's turn, logs ana in and keeps the
 * notification shadow, so notifications can be looked up by the push's id.
 */
package com.quarotix.android.enumerados;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quarotix.android.enumerados.activities.AchievementsActivity;
import com.quarotix.android.enumerados.activities.ChatActivity;
import com.quarotix.android.enumerados.activities.GameActivity;
import com.quarotix.android.enumerados.activities.MainActivity;
import com.quarotix.android.enumerados.activities.MainMenuActivity;
import com.quarotix.android.enumerados.activities.NotificationDialogActivity;
import com.quarotix.android.enumerados.application.EnumeradosApp;
import com.quarotix.android.enumerados.utils.AppData;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

public class PushTest extends AppRun {

	/**
	 * Id of the game from setup; pushes send it as game_id, and the screens they open must carry
	 * it back.
	 */
	private int game;
	private ShadowNotificationManager notifications;

	@Before
	public void aGameOfAna() throws Exception {
		int ana = signUp("ana", "ana@example.com", "secret");
		int bob = signUp("bob", "bob@example.com", "secret");
		game = game("bob@example.com:secret", ana, "{\"status\":1,\"turn\":" + ana + ",\"turn_count\":1}");
		logIn(ana, "ana", "ana@example.com", "secret");
		// Notifications are looked up in this shadow with the push's id as the tag and 0 as the
		// id.
		notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		// The app's process has no screen in front yet.
		EnumeradosApp.topActivity = null;
	}

	/** The push's dialog over the home: its text, then Accept. */
	private static NotificationDialogActivity accept(MainMenuActivity home, String text) throws Exception {
		NotificationDialogActivity dialog = next(home, NotificationDialogActivity.class);
		assertEquals(text, ((TextView) dialog.findViewById(R.id.NotificationDialogTextViewBody)).getText().toString());
		click(dialog, R.id.NotificationDialogButtonAccept);
		return dialog;
	}

	/**
	 * Intent that tapping the notification posted under this tag would launch, read from its
	 * PendingIntent; it throws if no such notification exists.
	 */
	private Intent tap(String tag) {
		Notification notification = notifications.getNotification(tag, 0);
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void aTurnOrChatPushOverTheAppAsksThenOpensTheGameOrTheChat() throws Exception {
		MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		push("type", "1", "id", "m1", "game_id", String.valueOf(game), "message", "bob played");
		// The body is the push message, a newline, then the game question.
		NotificationDialogActivity dialog = accept(home, "bob played\n" + home.getString(R.string.see_game_question));
		assertEquals(String.valueOf(game), started(dialog, GameActivity.class).getStringExtra("id"));
		// A push answered through the dialog posts no notification.
		assertNull(notifications.getNotification("m1", 0));

		home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// Type 3 leads to ChatActivity, which takes the game as game_id rather than id.
		push("type", "3", "id", "m2", "game_id", String.valueOf(game), "message", "bob: hi");
		dialog = accept(home, "bob: hi\n" + home.getString(R.string.see_chat_question));
		assertEquals(String.valueOf(game), started(dialog, ChatActivity.class).getStringExtra("game_id"));
	}

	@Test
	public void aPushInTheBackgroundPostsANotificationThatOpensTheGameOrTheLinkedScreen() throws Exception {
		push("type", "1", "id", "m1", "game_id", String.valueOf(game), "message", "bob played");
		Intent turn = tap("m1");
		// The notification's intent targets MainActivity, which then starts GameActivity with the
		// game id.
		assertEquals(MainActivity.class.getName(), turn.getComponent().getClassName());
		ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class, turn).setup();
		assertEquals(String.valueOf(game), started(start.get(), GameActivity.class).getStringExtra("id"));
		// Takes MainActivity out of the foreground, so the next push is posted as a notification
		// for tap to read.
		start.pause().stop();

		push("type", "4", "id", "m2", "dl", "enumerados://achievements/push/spring", "message", "A new achievement");
		Intent link = tap("m2");
		// This notification opens the home, which shows the push dialog; Accept starts
		// AchievementsActivity with dl as its data.
		assertEquals(MainMenuActivity.class.getName(), link.getComponent().getClassName());
		NotificationDialogActivity dialog = accept(Robolectric.buildActivity(MainMenuActivity.class, link).setup().get(), "A new achievement");
		assertEquals("enumerados://achievements/push/spring", started(dialog, AchievementsActivity.class).getDataString());
	}

	@Test
	public void anInfoPushShowsItsTextOthersNothingAndNoNotificationWhenSwitchedOff() throws Exception {
		MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		push("type", "0", "id", "m1", "message", "Maintenance tonight");
		assertEquals("Maintenance tonight", dialogText(home, "DialogOkFragment"));
		// Back on the home later, the message is not shown again.
		MainMenuActivity again = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// Runs pending main-thread work, so any dialog the new home posts exists before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialog(again, "DialogOkFragment"));

		push("type", "2", "id", "m2", "message", "A medal");
		// Drains every activity the home started; none may be the push dialog.
		for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
			assertNotEquals(NotificationDialogActivity.class.getName(), started.getComponent().getClassName());
		}
		// A push without text lets the device sleep again.
		push("type", "0", "id", "m4");
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Clearing topActivity sends this push down the notification path, so its absence comes
		// only from AppData.notifications.
		EnumeradosApp.topActivity = null;
		AppData.notifications = false;
		try {
			push("type", "1", "id", "m3", "game_id", String.valueOf(game), "message", "bob played");
			assertNull(notifications.getNotification("m3", 0));
		} finally {
			// The next test's application starts from this static setting.
			AppData.notifications = true;
		}
	}
}
