package com.quarotix.android.enumerados.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListAdapter;

import com.quarotix.android.enumerados.AppRun;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.RankingActivity;
import com.quarotix.android.enumerados.entity.Entry;
import com.quarotix.android.enumerados.views.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RankingFragmentTest extends AppRun {

	private PullToRefreshListView list;

	/** The positions shown, first and last, once the list holds that many rows. */
	private void expect(final int rows, int first, int last) throws Exception {
		waitFor(() -> !list.isRefreshing() && list.getAdapter() != null && list.getAdapter().getCount() == rows);
		ListAdapter adapter = list.getAdapter();
		assertEquals(first, ((Entry) adapter.getItem(0)).getPosition());
		assertEquals(last, ((Entry) adapter.getItem(rows - 1)).getPosition());
	}

	@Test
	public void pagesGoUpAndDownFromMyPageAndFromTheTopAndStopAtTheEnds() throws Exception {
		// 17 players with no points, by age: the robot first and me last, 7 to a page.
		for (int i = 0; i < 15; i++) {
			signUp("player" + i, "player" + i + "@example.com", "secret");
		}
		logIn(signUp("ana", "ana@example.com", "secret"), "ana", "ana@example.com", "secret");
		RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
		list = (PullToRefreshListView) ranking.findViewById(R.id.lv_rank);

		// My page holds 15 to 17; the pages above come before it until the first place.
		expect(3, 15, 17);
		list.getListener().onScrollBottomReached();
		assertFalse(list.isRefreshing());
		list.getListener().onScrollTopReached();
		expect(10, 8, 17);
		list.getListener().onScrollTopReached();
		expect(17, 1, 17);
		list.getListener().onScrollTopReached();
		assertFalse(list.isRefreshing());

		// The top counts pages from 1 down to the last place.
		click(ranking, R.id.btn_see_top);
		expect(7, 1, 7);
		list.getListener().onScrollTopReached();
		assertFalse(list.isRefreshing());
		list.getListener().onScrollBottomReached();
		expect(14, 1, 14);
		list.getListener().onScrollBottomReached();
		expect(17, 1, 17);
		list.getListener().onScrollBottomReached();
		assertFalse(list.isRefreshing());

		click(ranking, R.id.btn_your_rank);
		expect(3, 15, 17);
	}
}
