/*
 * Walks through the account flows: where MainActivity routes on start, email sign-up with its
 * checks, email login with password recovery, an unvalidated account's check-email step, Facebook
 * login, and how failed requests are reported. Each test drives the real screens with clicks and
 * typed text and finds dialogs by their fragment tags. It then checks the outcome on AppData.user
 * or on the server the app talks to. The last test also starts a small local HttpServer to see how
 * Request treats replies it can't use.
 */
package com.quarotix.android.enumerados.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import com.quarotix.android.enumerados.AppRun;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.User;
import com.quarotix.android.enumerados.request.Request;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.Alert;
import com.quarotix.android.enumerados.utils.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountsTest extends AppRun {

	/**
	 * Sets an EditText's text; the test then clicks the button that reads it.
	 */
	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void aNewInstallStartsOnWelcomeAndAStoredUserOnHome() throws Exception {
		MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no stored user, the start screen goes on to WelcomeActivity.
		next(start, WelcomeActivity.class);

		int id = signUp("ana", "ana@example.com", "secret");
		logIn(id, "ana", "ana@example.com", "secret");
		start = Robolectric.buildActivity(MainActivity.class).setup().get();
		// After logIn stores ana, the start screen goes to the home, and AppData.user holds her
		// id.
		next(start, MainMenuActivity.class);
		assertEquals(id, AppData.user.getId());

		// An account that the server no longer knows starts on Welcome.
		logIn(id, "ana", "gone@example.com", "secret");
		start = Robolectric.buildActivity(MainActivity.class).setup().get();
		next(start, WelcomeActivity.class);
	}

	@Test
	public void signUpWithEmailCreatesTheAccountAndReachesHome() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.btn_login_email);
		CheckMailActivity checkMail = next(welcome, CheckMailActivity.class);

		click(checkMail, R.id.btn_ok);
		// Clicking OK with the email field empty shows the OK dialog, whose text names the email
		// field.
		assertTrue(dialogText(checkMail, checkMail.getString(R.string.tag_dialog_ok)).contains(checkMail.getString(R.string.et_email)));

		type(checkMail, R.id.et_email, " New@Example.com ");
		click(checkMail, R.id.btn_ok);
		RegisterNickMailActivity register = next(checkMail, RegisterNickMailActivity.class);

		type(register, R.id.et_nick, "newbie");
		type(register, R.id.et_password, "pass1");
		// With the two passwords different, the OK dialog shows the generic error string.
		type(register, R.id.et_confirm_password, "pass2");
		click(register, R.id.btn_sign_up);
		assertEquals(register.getString(R.string.error_empty_field_generic), dialogText(register, register.getString(R.string.tag_dialog_ok)));

		// A taken nickname: the server's message, and its OK leaves the screen open for another.
		signUp("taken", "taken@example.com", "secret");
		type(register, R.id.et_nick, "taken");
		// The confirmation now matches, so this attempt reaches the server.
		type(register, R.id.et_confirm_password, "pass1");
		click(register, R.id.btn_sign_up);
		Alert alert = next(register, Alert.class);
		assertEquals("That nickname is taken", ((android.widget.TextView) alert.findViewById(R.id.tv_message)).getText());
		click(alert, R.id.btn_ok);
		assertFalse(register.isFinishing());

		type(register, R.id.et_nick, "newbie");
		click(register, R.id.btn_sign_up);
		String tag = register.getString(R.string.tag_dialog_ok_cancel);
		// Success shows the check-email dialog with OK and Cancel; its OK leads to the home.
		assertEquals(register.getString(R.string.tv_check_email), dialogText(register, tag));
		((DialogFragment) register.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(R.id.btn_ok).performClick();

		next(register, MainMenuActivity.class);
		assertEquals("newbie", AppData.user.getLogin());
		assertEquals("new@example.com", AppData.user.getEmail());
		// An account made through this flow counts as validated.
		assertTrue(AppData.user.getValidatedEmail());
	}

	@Test
	public void logInWithEmailAndRecoverThePassword() throws Exception {
		signUp("bea", "bea@example.com", "secret");
		CheckMailActivity checkMail = Robolectric.buildActivity(CheckMailActivity.class).setup().get();
		type(checkMail, R.id.et_email, "bea@example.com");
		click(checkMail, R.id.btn_ok);

		String tag = checkMail.getString(R.string.tag_dialog_password);
		// The password dialog has to be present before its fragment is looked up by tag.
		dialogText(checkMail, tag);
		DialogFragment password = (DialogFragment) checkMail.getSupportFragmentManager().findFragmentByTag(tag);
		// The dialog's forgot-password link shows the recovery text in an OK dialog.
		password.getDialog().findViewById(R.id.tv_forgot_password).performClick();
		assertEquals(checkMail.getString(R.string.tv_password_recover_desc), dialogText(checkMail, checkMail.getString(R.string.tag_dialog_ok)));

		// Logs in with the password directly on the screen rather than through the dialog's views.
		checkMail.doLogin("secret");
		next(checkMail, MainMenuActivity.class);
		assertEquals("bea", AppData.user.getLogin());
	}

	@Test
	public void anEmailValidatedAfterLoginLogsInWithTheTypedPassword() throws Exception {
		// The account is made with a bare POST rather than signUp, and its login stops at the
		// check-email dialog before the home.
		call("POST", "/users", "{\"user\":{\"login\":\"cris\",\"email\":\"cris@example.com\",\"password\":\"secret\"}}");
		CheckMailActivity checkMail = Robolectric.buildActivity(CheckMailActivity.class).setup().get();
		type(checkMail, R.id.et_email, "cris@example.com");
		click(checkMail, R.id.btn_ok);
		dialogText(checkMail, checkMail.getString(R.string.tag_dialog_password));

		checkMail.doLogin("secret");
		String tag = checkMail.getString(R.string.tag_dialog_ok_cancel);
		assertEquals(checkMail.getString(R.string.tv_check_email), dialogText(checkMail, tag));
		((DialogFragment) checkMail.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(R.id.btn_ok).performClick();

		next(checkMail, MainMenuActivity.class);
		assertEquals("cris", AppData.user.getLogin());
	}

	@Test
	public void logInWithFacebookFromWelcomeAndFromTheEmailScreen() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		click(welcome, R.id.btn_login_fb);
		next(welcome, MainMenuActivity.class);
		String fbId = AppData.user.getFacebookId();
		int id = AppData.user.getId();
		// The Facebook id is a positive decimal number.
		assertTrue(Long.parseLong(fbId) > 0);

		CheckMailActivity checkMail = Robolectric.buildActivity(CheckMailActivity.class).setup().get();
		click(checkMail, R.id.btn_facebook);
		next(checkMail, MainMenuActivity.class);
		// Logging in through Facebook again, from the email screen, reaches the same account.
		assertEquals(id, AppData.user.getId());
	}

	@Test
	public void aFailedRequestShowsItsAlertAndItsOkGoesOn() throws Exception {
		CheckMailActivity checkMail = Robolectric.buildActivity(CheckMailActivity.class).setup().get();
		signUp("dani", "dani@example.com", "secret");
		type(checkMail, R.id.et_email, "dani@example.com");
		click(checkMail, R.id.btn_ok);
		dialogText(checkMail, checkMail.getString(R.string.tag_dialog_password));
		// A wrong password fails with the authentication error in an Alert; its OK goes back to
		// Welcome and closes the email screen.
		checkMail.doLogin("wrong");
		Alert alert = next(checkMail, Alert.class);
		assertEquals(checkMail.getString(R.string.authentication_error), ((android.widget.TextView) alert.findViewById(R.id.tv_message)).getText());
		click(alert, R.id.btn_ok);
		next(checkMail, WelcomeActivity.class);
		assertTrue(checkMail.isFinishing());

		// expected[i] names the string errorDescription must give for codes[i] with an empty
		// description; for example, 412 gives error_version.
		String[] expected = {"authentication_error", "timeout_error", "error_version", "maintenance_message", "server_error", "client_error"};
		int[] codes = {401, 408, 412, 503, 500, 422};
		for (int i = 0; i < codes.length; i++) {
			assertEquals(checkMail.getString(checkMail.getResources().getIdentifier(expected[i], "string", checkMail.getPackageName())),
					BaseActivity.errorDescription(checkMail, codes[i], ""));
		}
		// For 422, a non-empty description from the server is given back instead of client_error.
		assertEquals("Nickname taken", BaseActivity.errorDescription(checkMail, 422, "Nickname taken"));

		// 412 opens the store listing; an alert that reports no failed request leaves the screen open.
		BaseActivity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// After a 412, the alert's OK starts an ACTION_VIEW on the store listing; the loop skips
		// other started activities.
		screen.onFailRequest(412, null, null);
		screen.onClickAlertOk();
		Intent store = shadowOf(screen).getNextStartedActivity();
		while (store != null && !Intent.ACTION_VIEW.equals(store.getAction())) {
			store = shadowOf(screen).getNextStartedActivity();
		}
		assertEquals("market://details?id=com.quarotix.android.enumerados", store.getDataString());
		screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// An alert shown directly reports no failed request, so its OK finishes nothing.
		Alert.showAlert(screen, screen, "Information");
		screen.onClickAlertOk();
		assertFalse(screen.isFinishing());

		// A reply without a body, or a 200 whose body is not the data asked for, fails.
		HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		odd.createContext("/", ex -> {
			boolean empty = ex.getRequestURI().getPath().equals("/empty");
			// The 204 reply has no body, so its length is -1; the other reply sends the 8 bytes of
			// "not json" as a 200.
			ex.sendResponseHeaders(empty ? 204 : 200, empty ? -1 : 8);
			if (!empty) {
				ex.getResponseBody().write("not json".getBytes());
			}
			ex.close();
		});
		odd.start();
		final List<Integer> failures = new ArrayList<>();
		// Successes add -1, so any reply taken as data shows up as a wrong entry.
		RequestListener listener = new RequestListener() {
			public void onSuccessRequest(Object object) {
				failures.add(-1);
			}

			public void onFailRequest(int errorCode, String errorDescription, Object object) {
				failures.add(errorCode);
			}
		};
		String oddUrl = "http://127.0.0.1:" + odd.getAddress().getPort();
		Request.startRequest(oddUrl + "/empty", null, User.class, listener, Request.DELETE_REQUEST, false);
		Request.startRequest(oddUrl + "/text", null, User.class, listener, Request.GET_REQUEST, false);
		// Request reports later, so the check waits until both requests have reported.
		waitFor(() -> failures.size() == 2);
		odd.stop(0);
		// The body-less 204 fails with code 0 and the unreadable 200 with SERVER_ERROR, in that
		// order in the list.
		assertEquals(Arrays.asList(0, Request.SERVER_ERROR), failures);
	}
}
