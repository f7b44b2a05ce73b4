/*
 * Runs the home screen against the test server with two players, ana (logged in) and bob, whose
 * games are made in the test server first. The home sorts games into your turn, waiting and
 * finished lists, each with a count in its title; it pages the finished games, reloads on pull to
 * refresh and deletes finished games through the bin. The tests then follow each way out of the
 * home: rows and avatars, drawer entries, the free bonus bar, the new-player welcome pack and
 * creating new games. Most checks wait on adapters or fragments, because the screen fills them
 * only after its server calls return.
 */
package com.quarotix.android.enumerados.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quarotix.android.enumerados.AppRun;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.fragments.MainMenuFragment;
import com.quarotix.android.enumerados.fragments.StartGameDialogFragment;
import com.quarotix.android.enumerados.utils.Alert;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.PopUpCardInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class HomeTest extends AppRun {

	/**
	 * Credentials in the "email:password" form that call and game take for the request's user.
	 */
	private static final String ANA = "ana@example.com:secret", BOB = "bob@example.com:secret";
	private int ana, bob;

	/**
	 * Runs before each test, so every test starts with both accounts and ana logged in.
	 */
	@Before
	public void players() throws Exception {
		ana = signUp("ana", "ana@example.com", "secret");
		bob = signUp("bob", "bob@example.com", "secret");
		logIn(ana, "ana", "ana@example.com", "secret");
	}

	private static MainMenuActivity home() {
		return Robolectric.buildActivity(MainMenuActivity.class).setup().get();
	}

	/**
	 * The adapter is set only once the server data has arrived, so callers get a list that is
	 * already filled.
	 */
	private static ListView list(MainMenuActivity home, int id) throws Exception {
		final ListView list = (ListView) home.findViewById(id);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static String text(MainMenuActivity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/**
	 * A null convertView makes the adapter build a fresh row, so its buttons can be clicked
	 * directly.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Reads the game as ana sees it, to check what the app sent to the server.
	 */
	private JsonObject game(int id) throws Exception {
		return call("GET", "/games/" + id, null, ANA);
	}

	@Test
	public void theGamesAreGroupedAndCountedAndTheFinishedOnesPaged() throws Exception {
		// Status 1 with ana's turn is a running game in "Your turn".
		int running = game(ANA, bob, "{\"status\":1,\"turn\":" + ana + ",\"turn_count\":2}");
		// With no status set, this is bob's invitation; ana's turn puts it in "Your turn" too,
		// which makes that count 2.
		int invitation = game(BOB, ana, "{\"turn\":" + ana + ",\"turn_count\":1}");
		// Same status, but bob's turn, so this one goes to "Waiting for your rival".
		int waiting = game(ANA, bob, "{\"status\":1,\"turn\":" + bob + ",\"turn_count\":3}");
		// Six won games, one more than the first page of 5 shown below, so the "see more" button
		// appears.
		for (int i = 0; i < 6; i++) {
			game(ANA, bob, "{\"status\":5,\"owner_points\":30,\"joined_points\":10}");
		}
		MainMenuActivity home = home();
		ListView yourTurn = list(home, R.id.lv_my_turn_games);
		assertEquals("Your turn (2)", text(home, R.id.tv_my_turn_games_title));
		assertEquals("Waiting for your rival (1)", text(home, R.id.tv_waiting_games_title));
		assertEquals("Finished games (6)", text(home, R.id.tv_finished_games_title));
		// New invitations come before running games.
		assertEquals(String.valueOf(invitation), yourTurn.getAdapter().getItem(0));
		assertEquals(String.valueOf(running), yourTurn.getAdapter().getItem(1));
		assertEquals(String.valueOf(waiting), list(home, R.id.lv_waiting_games).getAdapter().getItem(0));

		final ListView finished = list(home, R.id.lv_finished_games);
		assertEquals(5, finished.getAdapter().getCount());
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_see_more).getVisibility());
		click(home, R.id.btn_see_more);
		// The second page adds the sixth game; with nothing left, the button is then hidden.
		waitFor(() -> finished.getAdapter().getCount() == 6);
		assertEquals(View.GONE, home.findViewById(R.id.btn_see_more).getVisibility());

		// The banner the screen pauses and resumes with itself.
		MainMenuFragment fragment = (MainMenuFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_main_menu);
		// The fragment's adView field is the banner in the activity's layout.
		assertSame(home.findViewById(R.id.banner), fragment.adView);
	}

	@Test
	public void pullToRefreshReloadsAndTheBinDeletesTheFinishedGames() throws Exception {
		// Status 6 and, below, status 7 both count as finished, in a game ana owns and in one bob
		// owns.
		game(ANA, bob, "{\"status\":6}");
		final MainMenuActivity home = home();
		list(home, R.id.lv_finished_games);
		assertEquals("Finished games (1)", text(home, R.id.tv_finished_games_title));

		game(BOB, ana, "{\"status\":7}");
		((MainMenuFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_main_menu)).onRefresh();
		// The title updates only after the reload answers, so this waits on its text.
		waitFor(() -> text(home, R.id.tv_finished_games_title).equals("Finished games (2)"));

		click(home, R.id.iv_trash);
		String tag = home.getString(R.string.tag_dialog_ok_cancel);
		assertEquals(home.getString(R.string.delete_finished_games), dialogText(home, tag));
		((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(R.id.btn_ok).performClick();
		// Deleting all finished games hides the bin and, next, the finished section title.
		waitFor(() -> home.findViewById(R.id.iv_trash).getVisibility() == View.GONE);
		assertEquals(View.GONE, home.findViewById(R.id.tv_finished_games_title).getVisibility());
		// The server agrees: ana has no finished games left.
		assertEquals(0, call("GET", "/main_menu", null, ANA).get("finished_games_count").getAsInt());
	}

	@Test
	public void aRowOpensItsGameAndItsAvatarTheProfileOrWithNewMessagesTheChat() throws Exception {
		int mine = game(BOB, ana, "{\"status\":1,\"turn\":" + ana + ",\"turn_count\":1}");
		game(ANA, bob, "{\"status\":1,\"turn\":" + bob + ",\"turn_count\":2}");
		// Bob's message on the game where it is ana's turn gives that row unread messages.
		call("POST", "/messages", "{\"message\":{\"game_id\":" + mine + ",\"body\":\"Hi\"}}", BOB);
		MainMenuActivity home = home();
		ListView yourTurn = list(home, R.id.lv_my_turn_games);

		// The waiting game's avatar opens bob's profile, whose id is passed as an int extra.
		row(list(home, R.id.lv_waiting_games), 0).findViewById(R.id.iv_user_avatar).performClick();
		assertEquals(bob, started(home, ProfileActivity.class).getIntExtra("id", 0));
		// With new messages, the same avatar on the your-turn row opens that game's chat instead
		// of the profile.
		row(yourTurn, 0).findViewById(R.id.iv_user_avatar).performClick();
		assertEquals(String.valueOf(mine), started(home, ChatActivity.class).getStringExtra("game_id"));
		// A click on the row itself opens the game, whose id is passed as a String.
		yourTurn.performItemClick(row(yourTurn, 0), 0, 0);
		assertEquals(String.valueOf(mine), started(home, GameActivity.class).getStringExtra("id"));
	}

	@Test
	public void theDrawerOpensEachScreen() throws Exception {
		MainMenuActivity home = home();
		ListView drawer = list(home, R.id.menu_drawer);
		// Position 0 is the header; 5 shares (ShareHelperTest).
		Class<?>[] screens = {null, BonusActivity.class, TournamentsActivity.class, AchievementsActivity.class, RankingActivity.class,
				null, HelpActivity.class, FriendsActivity.class, SettingsActivity.class, HelpActivity.class};
		// Starts at 1 to skip the header and skips the null entries, so each click is checked
		// against one started screen.
		for (int position = 1; position < screens.length; position++) {
			if (screens[position] != null) {
				drawer.performItemClick(row(drawer, position), position, 0);
				Intent intent = started(home, screens[position].asSubclass(Activity.class));
				// Both 6 and 9 open help, but only entry 9 asks it to show the terms at once.
				assertEquals(position == 9, intent.getBooleanExtra("open_terms_immediately", false));
			}
		}
	}

	@Test
	public void theFreeBonusNeedsAFullBarThenRevealsACard() throws Exception {
		game(ANA, bob, "{\"status\":1,\"turn\":" + ana + ",\"turn_count\":2}");
		final MainMenuActivity home = home();
		list(home, R.id.lv_my_turn_games);
		// The free bonus bar lives in the drawer header, row 0.
		final View getIt = row(list(home, R.id.menu_drawer), 0).findViewById(R.id.pb_points);
		getIt.performClick();
		// A bar that is not full only explains the bonus.
		assertEquals(home.getString(R.string.free_bonus_message_info), dialogText(home, home.getString(R.string.tag_dialog_ok)));

		// A won game with 500 points fills the bar.
		game(ANA, bob, "{\"status\":5,\"owner_points\":500,\"joined_points\":10}");
		((MainMenuFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_main_menu)).onRefresh();
		// The refresh reloads the player's data; the 500 points of the win fill the bar.
		waitFor(() -> AppData.freeBonusPoints == 500);
		// Gives Robolectric's media player empty media info for any source, so a sound can be
		// loaded during the reveal.
		ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo());
		getIt.performClick();
		waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(home.getString(R.string.tag_dialog_random)) != null);
		PopUpCardInfo card = next(home, PopUpCardInfo.class);
		assertEquals(home.getString(R.string.card_unlocked_title), ((TextView) card.findViewById(R.id.bonus_title)).getText().toString());
		// Revealing the card uses up the points, and the server stores one new bonus.
		assertEquals(0, AppData.freeBonusPoints);
		assertEquals(1, call("GET", "/bonuses", null, ANA).getAsJsonArray("bonuses").size());
	}

	@Test
	public void aNewPlayerGetsTheWelcomePackAndTheNewGameChoice() throws Exception {
		final MainMenuActivity home = home();
		// A player with no games gets the welcome pack, with 3 entries, and then the new game
		// choice.
		assertEquals(3, started(home, WinABonusActivity.class).getIntArrayExtra("welcome_pack_array").length);
		waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof StartGameDialogFragment);
	}

	@Test
	public void aNewGameIsCreatedOnTheServerAndOpened() throws Exception {
		// Classic against a random player, from the choice the empty home shows.
		final MainMenuActivity empty = home();
		// The choice fragment appears only after the home finds no games.
		waitFor(() -> empty.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null);
		View choice = empty.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
		choice.findViewById(R.id.classic_radio_label).performClick();
		choice.findViewById(R.id.random_radio_label).performClick();
		choice.findViewById(R.id.btn_start_game).performClick();
		JsonObject game = game(Integer.parseInt(started(empty, GameActivity.class).getStringExtra("id")));
		assertEquals(0, game.get("rule_set").getAsInt());
		// A random classic game is joined by the robot account.
		assertEquals(8, game.get("status").getAsInt());
		assertEquals("Robot", game.get("joined_login").getAsString());

		// Express against a chosen player.
		MainMenuActivity home = home();
		// user_id bob makes the dialog challenge him rather than a random player.
		final StartGameDialogFragment dialog = new StartGameDialogFragment();
		Bundle args = new Bundle();
		args.putInt("user_id", bob);
		dialog.setArguments(args);
		dialog.show(home.getSupportFragmentManager(), "startGame");
		waitFor(() -> dialog.getDialog() != null);
		dialog.getDialog().findViewById(R.id.xpress_radio_label).performClick();
		dialog.getDialog().findViewById(R.id.btn_start_game).performClick();
		game = game(Integer.parseInt(started(home, GameActivity.class).getStringExtra("id")));
		assertEquals(1, game.get("rule_set").getAsInt());
		// Against a chosen player, the express game starts at status 0, the same status the
		// invitation in ProfileTest is created with.
		assertEquals(0, game.get("status").getAsInt());
		assertEquals(bob, game.get("joined_id").getAsInt());

		// The home's own random button, also after a game against a chosen player failed.
		ActivityController<MainMenuActivity> behind = Robolectric.buildActivity(MainMenuActivity.class).setup();
		home = behind.get();
		// No player has id 99999, so the creation fails and an Alert is shown; its OK must be
		// pressed before going on.
		home.createGame(99999, 0);
		click(next(home, Alert.class), R.id.btn_ok);
		// Pauses and resumes the home, then checks that the random button still creates a game
		// after the failed attempt.
		behind.pause().resume().postResume();
		click(home, R.id.btn_random);
		game = game(Integer.parseInt(started(home, GameActivity.class).getStringExtra("id")));
		assertEquals("random", game.get("opponent_type").getAsString());
	}
}
