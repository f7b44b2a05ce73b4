/*
 * Checks, under Robolectric, the row that AchievementsAdapter builds for an achievement: its
 * progress text, whether its bonus button is enabled, and what a reused row reports when clicked.
 * The helper row() inflates one fresh row per call and flattens both results into one string, so
 * each case in the first test fits in a single assertion. The second test hands the row for
 * position 0 back to the adapter for position 1, then clicks it through a listener that records
 * what it receives.
 */
package com.quarotix.android.enumerados.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.Achievement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AchievementsAdapterTest {

	/** The row's progress text and whether its claim button is on, for medals won up to topMedal. */
	private static String row(int topMedal, int value) throws Exception {
		Achievement a = new Achievement();
		a.value = value;
		for (int n = 1; n <= 10; n++) {
			// The loop sets all ten level_N and level_N_medal fields by name through reflection.
			// Each threshold is n * 10, so level 4 needs 40. The medal is on for each n up to
			// topMedal, so row(3, …) marks levels 1 to 3 as won.
			Achievement.class.getField("level_" + n).setInt(a, n * 10);
			Achievement.class.getField("level_" + n + "_medal").setBoolean(a, n <= topMedal);
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View row = new AchievementsAdapter(activity, new String[]{"a"}, new ArrayList<Achievement>(Collections.singletonList(a)))
				.getView(0, null, new FrameLayout(activity));
		// " claimable" is appended only when buttonGetBonus is enabled. For example, row(3, 45)
		// gives "Level 4 - 45 / 40 claimable".
		return ((TextView) row.findViewById(R.id.pb_points)).getText() + (row.findViewById(R.id.buttonGetBonus).isEnabled() ? " claimable" : "");
	}

	@Test
	public void theLevelIsTheOneAfterTheHighestMedalAndTheTenthIsNeverClaimed() throws Exception {
		// row(0, 5): with no medal the level is 1, its threshold is 10 and 5 is below it, so the
		// button stays off. row(0, 10) meets the threshold exactly and turns it on.
		assertEquals("Level 1 - 5 / 10", row(0, 5));
		assertEquals("Level 1 - 10 / 10 claimable", row(0, 10));
		assertEquals("Level 4 - 39 / 40", row(3, 39));
		assertEquals("Level 4 - 45 / 40 claimable", row(3, 45));
		// At level 10 the button stays off even when the value reaches or passes 100. With all ten
		// medals won (row(10, 120)) the text still shows level 10.
		assertEquals("Level 10 - 100 / 100", row(9, 100));
		assertEquals("Level 10 - 120 / 100", row(10, 120));
	}

	@Test
	public void aRowReusedForAnAchievementNotYetReachedClaimsNothing() throws Exception {
		Achievement reached = new Achievement(), notYet = new Achievement();
		reached.level_1 = notYet.level_1 = 10;
		reached.value = 10;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AchievementsAdapter adapter = new AchievementsAdapter(activity, new String[]{"a", "b"}, new ArrayList<Achievement>(Arrays.asList(reached, notYet)));
		final Achievement[] claimed = new Achievement[1];
		adapter.setListener(new AchievementsAdapter.AchievementsCellListener() {
			public void onClickArrow(LinearLayout bar, ImageButton arrow) {
			}

			public void onClickGetIt(Achievement achievement) {
				claimed[0] = achievement;
			}
		});
		FrameLayout parent = new FrameLayout(activity);
		// The row built for the reached achievement at position 0 is passed in as convertView for
		// position 1. This is the recycling case.
		View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
		row.findViewById(R.id.btn_get_it).performClick();
		// The listener must never be called, so whatever the reused row held for position 0 is not
		// claimed.
		assertNull(claimed[0]);
	}
}
