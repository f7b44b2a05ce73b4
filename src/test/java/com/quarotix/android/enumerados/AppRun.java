package com.quarotix.android.enumerados;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.JsonProp;

import gameserver.GameServer;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the app's jobs under Robolectric against the stand-in game server, which each test starts
 * on a free port and points the app at through its own server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

	protected GameServer server;

	@Before
	public void startServer() throws Exception {
		server = new GameServer(0);
		try (FileWriter out = new FileWriter(new File(Environment.getExternalStorageDirectory(), ".enumerados.properties"))) {
			out.write("{\"status\":\"ON\",\"mobile_payment\":\"OFF\",\"logstatus\":\"log on\",\"baseUrl\":\"" + url()
					+ "\",\"baseApiUrl\":\"" + url() + "\"}");
		}
		JsonProp.readFile();
		// What a new process holds: the app's static state starts over with each test.
		AppData.registrationCGMId = null;
		AppData.isReinstalled = false;
		AppData.loadData();
		// The app's sounds play as short clips: Robolectric's media player knows no file by itself.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected String url() {
		return "http://127.0.0.1:" + server.getPort();
	}

	/** Runs the main thread, its clock included, until done holds (requests answer on other threads). */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
	}

	/**
	 * Waits until the app starts an activity of the given class (from any screen: started
	 * activities are recorded app-wide), then opens it as the system would.
	 */
	protected static <T extends Activity> T next(final Activity from, final Class<T> cls) throws Exception {
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	/** Waits until the app starts an activity of the given class and gives its intent, opening nothing. */
	protected static Intent started(final Activity from, final Class<? extends Activity> cls) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> {
			Intent intent;
			while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
					started[0] = intent;
					return true;
				}
			}
			return false;
		});
		return started[0];
	}

	/** The views with the given id that are on screen, in layout order (the rows a list has laid out). */
	protected static List<View> shown(Activity activity, int id) {
		List<View> found = new ArrayList<View>();
		addShown(activity.getWindow().getDecorView(), id, found);
		return found;
	}

	private static void addShown(View view, int id, List<View> found) {
		if (view.getId() == id && view.isShown()) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				addShown(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}

	/** Waits for the dialog shown under tag (null: one shown with no tag) and gives its message. */
	protected static String dialogText(final FragmentActivity activity, final String tag) throws Exception {
		waitFor(() -> dialog(activity, tag) != null);
		View message = dialog(activity, tag).getDialog().findViewById(R.id.tv_message);
		assertNotNull(message);
		return ((TextView) message).getText().toString();
	}

	/** The dialog shown under tag, or with no tag when tag is null; null if none is. */
	protected static DialogFragment dialog(FragmentActivity activity, String tag) {
		if (tag != null) {
			return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		}
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof DialogFragment && fragment.getTag() == null && fragment.isAdded()) {
				return (DialogFragment) fragment;
			}
		}
		return null;
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Asks the stand-in server directly, as another device would; gives its JSON answer. */
	protected JsonObject call(String method, String path, String body) throws Exception {
		return call(method, path, body, null);
	}

	/** As call, asked by the player with these "e-mail:password" credentials from his own device. */
	protected JsonObject call(String method, String path, String body, String credentials) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url() + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Content-Type", "application/json");
		if (credentials != null) {
			c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
		}
	}

	/** A player the server knows, with its e-mail validated, signed up from another device. */
	protected int signUp(String login, String email, String password) throws Exception {
		int id = call("POST", "/users", "{\"user\":{\"login\":\"" + login + "\",\"email\":\"" + email + "\",\"password\":\""
				+ password + "\",\"password_confirmation\":\"" + password + "\"}}").get("id").getAsInt();
		call("GET", "/users/" + id + "/can_play", null);
		return id;
	}

	/**
	 * A game the owner ("e-mail:password") created against the joined player, then stored with the
	 * given fields (a JSON object) as the owner's device would; gives its id.
	 */
	protected int game(String owner, int joinedId, String fields) throws Exception {
		JsonObject game = call("POST", "/games", "{\"game\":{\"joined_id\":" + joinedId + ",\"status\":0,\"rule_set\":1,\"board\":0,\"turn_count\":0}}", owner);
		for (Map.Entry<String, JsonElement> e : JsonParser.parseString(fields).getAsJsonObject().entrySet()) {
			game.add(e.getKey(), e.getValue());
		}
		int id = game.get("id").getAsInt();
		call("PUT", "/games/" + id, "{\"game\":" + game + "}", owner);
		return id;
	}

	/**
	 * A data message with these extras (key, value, ...), as the push service hands it to the app's
	 * receiver; then runs the service the receiver starts.
	 */
	protected static void push(String... extras) {
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (int i = 0; i < extras.length; i += 2) {
			message.putExtra(extras[i], extras[i + 1]);
		}
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildIntentService(GcmIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
	}

	/** That player logged in on this device, as the app stores it after an e-mail login. */
	protected void logIn(int id, String login, String email, String password) {
		AppData.user.setId(id);
		AppData.user.setLogin(login);
		AppData.user.setEmail(email);
		AppData.user.setPassword(password);
		AppData.user.setValidatedEmail(true);
		AppData.saveData();
	}
}
