/*
 * Launcher for running the app here, where Robolectric is its host (there is no device): it starts
 * the stand-in game server, writes the app's server setting, opens the app's launcher activity as
 * a tap on its icon would, follows the screens the app opens until it settles, and reports the
 * screen reached: its visible texts, and a PNG screenshot drawn with Robolectric's native graphics
 * (target/screen.png). -Dtap names buttons (view ids, comma-separated) to tap in turn once the
 * app has settled, e.g. -Dtap=btn_play_computer opens the game against the computer from Welcome.
 * On the game screen the texts reported are the game's own (its libGDX stage), as the GL surface
 * draws nothing here. -Duser=email:password starts as a player who logged in on this device
 * before (e.g. the server's seeded robot@enumerados.test:robot), whom the app logs in again.
 *
 * mvn -q test -Dtest=AppLauncher [-Dport=8099] [-Dtap=btn_play_computer] [-Duser=email:password]
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.quarotix.android.enumerados.activities.GameActivity;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.JsonProp;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		GameServer server = new GameServer(Integer.getInteger("port", 0));
		String url = "http://127.0.0.1:" + server.getPort();
		try (FileWriter out = new FileWriter(new File(Environment.getExternalStorageDirectory(), ".enumerados.properties"))) {
			out.write("{\"status\":\"ON\",\"mobile_payment\":\"OFF\",\"logstatus\":\"log on\",\"baseUrl\":\"" + url
					+ "\",\"baseApiUrl\":\"" + url + "\"}");
		}
		JsonProp.readFile();
		if (!System.getProperty("user", "").isEmpty()) {
			String[] user = System.getProperty("user").split(":");
			AppData.user.setLogin(user[0]);
			AppData.user.setEmail(user[0]);
			AppData.user.setPassword(user[1]);
			AppData.user.setValidatedEmail(true);
			AppData.saveData();
		}

		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		List<Activity> screens = new ArrayList<Activity>();
		Activity screen = null;
		String[] taps = System.getProperty("tap", "").isEmpty() ? new String[0] : System.getProperty("tap").split(",");
		int tapped = 0;
		// Each screen the app opens is opened in turn; the app has settled when a few idle seconds
		// start nothing new. Then the next button named by -Dtap is tapped.
		for (int quiet = 0; quiet < 40; quiet++) {
			if (quiet == 39 && tapped < taps.length) {
				screen.findViewById(context.getResources().getIdentifier(taps[tapped++], "id", context.getPackageName())).performClick();
				quiet = 0;
			}
			if (intent != null) {
				Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				screens.add(Robolectric.buildActivity(next, intent).setup().get());
				quiet = 0;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
			// A screen that closes uncovers the one under it.
			while (screens.size() > 1 && screens.get(screens.size() - 1).isFinishing()) {
				screens.remove(screens.size() - 1);
			}
			screen = screens.get(screens.size() - 1);
			intent = shadowOf(screen).getNextStartedActivity();
		}

		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		if (screen instanceof GameActivity) {
			collectLabels(((GameActivity) screen).getEnumGame().getStage().getRoot(), texts);
		}
		System.out.println("Screen reached: " + screen.getClass().getSimpleName() + "\n" + texts);

		Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
		server.stop();
	}

	private static void collectLabels(Actor actor, StringBuilder texts) {
		if (actor instanceof Label && actor.isVisible() && ((Label) actor).getText().length() > 0) {
			texts.append("  ").append(((Label) actor).getText()).append('\n');
		}
		if (actor instanceof Group && actor.isVisible()) {
			for (Actor child : ((Group) actor).getChildren()) {
				collectLabels(child, texts);
			}
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
