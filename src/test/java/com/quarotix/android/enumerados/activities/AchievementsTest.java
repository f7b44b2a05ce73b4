/*
 * Checks the achievements screen against server state. A favourite marked through the API brings
 * one achievement to its first level, and claiming it gives a card and moves it on a level. A
 * second test claims a welcome pack and counts the cards the server then holds.
 */
package com.quarotix.android.enumerados.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quarotix.android.enumerados.AppRun;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.utils.PopUpCardInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Gives a screen 2000dp tall, so the test can expect all eight rows to be laid out.
 */
@Config(qualifiers = "h2000dp")
public class AchievementsTest extends AppRun {

	/**
	 * Text of the given row's progress bar, in the form "Level n - done / goal".
	 */
	private static String progress(AchievementsActivity achievements, int row) {
		return ((TextView) shown(achievements, R.id.pb_points).get(row)).getText().toString();
	}

	@Test
	public void aReachedLevelIsClaimedForACard() throws Exception {
		int ana = signUp("ana", "ana@example.com", "secret");
		int bob = signUp("bob", "bob@example.com", "secret");
		call("POST", "/favourites/mark", "{\"id\":" + bob + "}", "ana@example.com:secret");
		logIn(ana, "ana", "ana@example.com", "secret");

		// "Social" (the 4th) has reached its first level with one favourite; the others have not.
		final AchievementsActivity achievements = Robolectric.buildActivity(AchievementsActivity.class).setup().get();
		// The rows arrive from the server; the test waits for all eight progress bars.
		waitFor(() -> shown(achievements, R.id.pb_points).size() == 8);
		assertEquals("Level 1 - 1 / 1", progress(achievements, 3));
		// Seven rows carry the disabled layer: all but the reached one.
		assertEquals(7, shown(achievements, R.id.disabledLayer).size());
		assertTrue(shown(achievements, R.id.buttonGetBonus).get(3).isEnabled());

		shown(achievements, R.id.buttonGetBonus).get(3).performClick();
		PopUpCardInfo card = next(achievements, PopUpCardInfo.class);
		assertEquals(achievements.getString(R.string.card_unlocked_title), ((TextView) card.findViewById(R.id.bonus_title)).getText().toString());
		// After the claim the row moves to level 2, whose goal is 2, and its button turns off.
		waitFor(() -> "Level 2 - 1 / 2".equals(progress(achievements, 3)));
		assertFalse(shown(achievements, R.id.buttonGetBonus).get(3).isEnabled());
		assertEquals(1, call("GET", "/bonuses", null, "ana@example.com:secret").getAsJsonArray("bonuses").size());
	}

	@Test
	public void theWelcomePackIsClaimed() throws Exception {
		logIn(signUp("ana", "ana@example.com", "secret"), "ana", "ana@example.com", "secret");
		// Three cards are offered; subtitle 4 shows and subtitle 2 does not.
		WinABonusActivity gifts = Robolectric.buildActivity(WinABonusActivity.class, new Intent().putExtra("welcome_pack_array", new int[]{1, 4, 7})).setup().get();
		assertEquals(View.VISIBLE, gifts.findViewById(R.id.tv_gift_subtitle_4).getVisibility());
		assertEquals(View.GONE, gifts.findViewById(R.id.tv_gift_subtitle_2).getVisibility());
		click(gifts, R.id.btn_done);
		waitFor(gifts::isFinishing);
		JsonObject cards = call("GET", "/bonuses", null, "ana@example.com:secret");
		// Pressing done claims all three offered cards on the server.
		assertEquals(3, cards.getAsJsonArray("bonuses").size());
	}
}
