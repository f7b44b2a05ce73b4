/*
 * Runs the ranking screen with three players, where ana has marked bob as a favourite. It switches
 * between the world, favourites and Facebook tabs, counting rows by the name views shown; searches
 * by nick; and challenges the player it finds, checking on the server that the new game's rival is
 * bob.
 */
package com.quarotix.android.enumerados.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.quarotix.android.enumerados.AppRun;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.utils.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "h2000dp")
public class RankingTest extends AppRun {

	private static int rows(RankingActivity ranking) {
		return shown(ranking, R.id.tv_user_name).size();
	}

	/**
	 * The search runs only on Enter, so the key is sent after the text.
	 */
	private static void search(RankingActivity ranking, String nick) {
		EditText search = (EditText) ranking.findViewById(R.id.et_search);
		search.setText(nick);
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void worldFavouritesAndFacebookTabsSearchAndAChallenge() throws Exception {
		int ana = signUp("ana", "ana@example.com", "secret");
		int bob = signUp("bob", "bob@example.com", "secret");
		signUp("carl", "carl@example.com", "secret");
		call("POST", "/favourites/mark", "{\"id\":" + bob + "}", "ana@example.com:secret");
		logIn(ana, "ana", "ana@example.com", "secret");

		// The world: the robot and the three of us; my favourites: bob and me; Facebook: me alone.
		final RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
		// World: the robot and the three players make 4 rows.
		waitFor(() -> rows(ranking) == 4);
		click(ranking, R.id.btn_rank_friends);
		waitFor(() -> rows(ranking) == 2);
		// Without a Facebook id the tab shows an error dialog, which must be dismissed before the
		// next click.
		click(ranking, R.id.btn_rank_fb);
		assertEquals(ranking.getString(R.string.facebook_error_friends), dialogText(ranking, null));
		dialog(ranking, null).dismiss();
		// Giving the user a Facebook id and a current access token lets the tab load, showing only
		// ana.
		AppData.user.setFacebookId("1234");
		AccessToken.setCurrentAccessToken(new AccessToken("token", "1234"));
		click(ranking, R.id.btn_rank_fb);
		waitFor(() -> rows(ranking) == 1);
		assertEquals("ana", ((TextView) shown(ranking, R.id.tv_user_name).get(0)).getText().toString());

		// The nine key types a digit and searches nothing.
		((EditText) ranking.findViewById(R.id.et_search)).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9));
		// No dialog may be showing after the 9 key; a search would have shown one.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		search(ranking, "nobody");
		assertEquals(ranking.getString(R.string.nick_not_found), dialogText(ranking, ranking.getString(R.string.tag_dialog_ok)));
		// The spaces around the nick are ignored, and bob is found.
		search(ranking, " bob ");
		waitFor(() -> rows(ranking) == 1 && "bob".equals(((TextView) shown(ranking, R.id.tv_user_name).get(0)).getText().toString()));

		shown(ranking, R.id.btn_challenge).get(0).performClick();
		waitFor(() -> dialog(ranking, "startGame") != null);
		dialog(ranking, "startGame").getDialog().findViewById(R.id.btn_start_game).performClick();
		Intent game = started(ranking, GameActivity.class);
		assertEquals(bob, call("GET", "/games/" + game.getStringExtra("id"), null, "ana@example.com:secret").get("joined_id").getAsInt());
	}
}
