package com.quarotix.android.enumerados.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.quarotix.android.enumerados.AppRun;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.utils.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@Config(qualifiers = "h2000dp")
public class ProfileTest extends AppRun {

	private static int rows(ProfileActivity profile) {
		// The layout's fragment gives its id to the fragment's view, the list.
		StickyListHeadersListView list = (StickyListHeadersListView) profile.findViewById(R.id.fragment_profile);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** A game the player with that e-mail starts against the other and wins. */
	private int finishedGame(String email, int rival) throws Exception {
		int id = call("POST", "/games", "{\"game\":{\"joined_id\":" + rival + ",\"status\":0,\"rule_set\":1}}", email + ":secret").get("id").getAsInt();
		call("PUT", "/games/" + id, "{\"game\":{\"status\":5,\"rule_set\":1,\"turn_count\":20}}", email + ":secret");
		return id;
	}

	@Test
	public void myProfileAndAnotherPlayersWithGamesTournamentsFavouriteAndChallenge() throws Exception {
		int ana = signUp("ana", "ana@example.com", "secret");
		int bob = signUp("bob", "bob@example.com", "secret");
		signUp("carl", "carl@example.com", "secret");
		finishedGame("carl@example.com", ana);
		int last = 0;
		for (int i = 0; i < 6; i++) {
			last = finishedGame("bob@example.com", ana);
		}
		call("PUT", "/games/" + last, "{\"game\":{\"status\":5,\"rule_set\":1,\"turn_count\":20,\"owner_fb_id\":1234}}", "bob@example.com:secret");
		call("POST", "/tournaments/2/register", "{\"user_data\":\"name=Ana&city=Lima\"}", "ana@example.com:secret");
		logIn(ana, "ana", "ana@example.com", "secret");

		// Mine: header, the first page of 5 games with its "more" row, the tournament I play.
		final ProfileActivity mine = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		waitFor(() -> rows(mine) == 8 && !shown(mine, R.id.btn_load_more).isEmpty());
		assertEquals("ana", ((TextView) mine.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("Spring Cup", ((TextView) shown(mine, R.id.tv_tournament_name).get(0)).getText().toString());
		shown(mine, R.id.btn_load_more).get(0).performClick();
		waitFor(() -> rows(mine) == 10);
		shown(mine, R.id.btn_load_more).get(0).performClick();
		waitFor(() -> mine.getString(R.string.no_more_games).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, rows(mine));

		// The row of bob's newest game, with his Facebook picture, reused for carl's game shows carl's rank picture.
		StickyListHeadersListView list = (StickyListHeadersListView) mine.findViewById(R.id.fragment_profile);
		View row = list.getAdapter().getView(7, list.getAdapter().getView(1, null, list), list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_user_avatar).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.iv_user_avatar_fb).getVisibility());

		// A finished game opens as from the home screen: the newest is the first row.
		shown(mine, R.id.ll_game_info).get(0).performClick();
		assertEquals(String.valueOf(last), started(mine, GameActivity.class).getStringExtra("id"));

		// Another player's, with the games against him only: I mark him as a favourite and challenge him.
		final ProfileActivity his = Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("id", bob)).setup().get();
		waitFor(() -> rows(his) == 7 && !shown(his, R.id.btn_load_more).isEmpty());
		shown(his, R.id.btn_load_more).get(0).performClick();
		waitFor(() -> rows(his) == 8);
		assertEquals("bob", ((TextView) his.findViewById(R.id.tv_user_name)).getText().toString());
		click(his, R.id.add_friend_button);
		waitFor(() -> AppData.user.getFavourites_count() == 1 && his.findViewById(R.id.add_friend_button).getVisibility() == View.GONE);
		// The reload starts the games over from the first page, and "more" gives the second again.
		waitFor(() -> rows(his) == 7 && !shown(his, R.id.btn_load_more).isEmpty());
		shown(his, R.id.btn_load_more).get(0).performClick();
		waitFor(() -> rows(his) == 8);
		click(his, R.id.challenge_button);
		waitFor(() -> his.getSupportFragmentManager().findFragmentByTag("startGame") != null);
		((DialogFragment) his.getSupportFragmentManager().findFragmentByTag("startGame")).getDialog().findViewById(R.id.btn_start_game).performClick();
		Intent game = started(his, GameActivity.class);
		assertEquals(bob, call("GET", "/games/" + game.getStringExtra("id"), null, "ana@example.com:secret").get("joined_id").getAsInt());
	}
}
