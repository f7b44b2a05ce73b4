/*
 * Runs the stats screen for two finished express games between ana and bob. It checks the header
 * (names, rule set, result, points earned) and the turn table, where each row pairs two turns and
 * the last row shows the totals.
 */
package com.quarotix.android.enumerados.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotix.android.enumerados.AppRun;
import com.quarotix.android.enumerados.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StatsTest extends AppRun {

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void theSummaryShowsEachTurnTheResultAndTheStake() throws Exception {
		int ana = signUp("ana", "ana@example.com", "secret");
		int bob = signUp("bob", "bob@example.com", "secret");
		// Eight turns alternate owner and rival, so rows pair turns 0-1, 2-3, 4-5 and 6-7; the
		// owner's 10+30+25+35 make the 100 and the rival's 20+40+0+0 make the 60.
		int game = game("ana@example.com:secret", bob, "{\"status\":5,\"rule_set\":1,\"turn_count\":8,\"owner_points\":100,\"joined_points\":60,"
				+ "\"extra_data\":{\"SCORE_TURN_0\":\"10\",\"SCORE_TURN_1\":\"20\",\"SCORE_TURN_2\":\"30\",\"SCORE_TURN_3\":\"40\","
				+ "\"SCORE_TURN_4\":\"25\",\"SCORE_TURN_5\":\"0\",\"SCORE_TURN_6\":\"35\",\"SCORE_TURN_7\":\"0\"},"
				+ "\"last_used_cards\":[[\"3\",\"ANTIDOTO\",\"0\",\"-1\"]]}");
		logIn(ana, "ana", "ana@example.com", "secret");

		StatsActivity stats = Robolectric.buildActivity(StatsActivity.class, new Intent().putExtra("game_id", game)).setup().get();
		final ListView table = (ListView) stats.findViewById(R.id.lv_table_stats);
		waitFor(() -> table.getAdapter() != null);
		assertEquals("ana", text(stats.getWindow().getDecorView(), R.id.tv_owner_name));
		assertEquals("bob", text(stats.getWindow().getDecorView(), R.id.tv_joined_name));
		assertEquals(stats.getString(R.string.tv_rules_xpress), text(stats.getWindow().getDecorView(), R.id.tv_ruleset));
		assertEquals(stats.getString(R.string.tv_win), text(stats.getWindow().getDecorView(), R.id.tv_result));
		assertEquals(stats.getString(R.string.tv_result_win, 20), text(stats.getWindow().getDecorView(), R.id.tv_points_earned));

		// Four rounds of an express game and the totals.
		assertEquals(5, table.getAdapter().getCount());
		// Row 1 is turns 2 and 3: 30 for ana and 40 for bob, with the card in last_used_cards
		// drawn on bob's side.
		View second = table.getAdapter().getView(1, null, table);
		assertEquals("2nd", text(second, R.id.tv_turn));
		assertEquals("30", text(second, R.id.tv_points_owner));
		assertEquals("40", text(second, R.id.tv_points_joined));
		assertEquals(R.drawable.antidoto, shadowOf(((ImageView) second.findViewById(R.id.iv_bonus_joined)).getDrawable()).getCreatedFromResId());
		// Row 4, after the four rounds, shows owner_points and joined_points.
		View total = table.getAdapter().getView(4, null, table);
		assertEquals(stats.getString(R.string.tv_total), text(total, R.id.tv_turn));
		assertEquals("100", text(total, R.id.tv_points_owner));
		assertEquals("60", text(total, R.id.tv_points_joined));

		// A game given up after the first move: one round and the totals, which still read "Total".
		game = game("ana@example.com:secret", bob, "{\"status\":5,\"rule_set\":1,\"turn_count\":1,\"owner_points\":15,\"joined_points\":0,"
				+ "\"extra_data\":{\"SCORE_TURN_0\":\"15\"}}");
		stats = Robolectric.buildActivity(StatsActivity.class, new Intent().putExtra("game_id", game)).setup().get();
		final ListView shortTable = (ListView) stats.findViewById(R.id.lv_table_stats);
		waitFor(() -> shortTable.getAdapter() != null);
		assertEquals(2, shortTable.getAdapter().getCount());
		assertEquals(stats.getString(R.string.tv_total), text(shortTable.getAdapter().getView(1, null, shortTable), R.id.tv_turn));
	}
}
