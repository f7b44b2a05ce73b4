package com.quarotix.android.enumerados.entity;

import java.util.ArrayList;

/**
 * One page of a ranking, with the signed-in user's own entry in me.
 */
public class RankingPage {
	/** Where a requested page goes in the shown list: before or after the loaded entries. */
	public static final int PREVIOUS_PAGE = -1;
	public static final int NEXT_PAGE = 1;

	private int page;
	private int total_entries;
	private Entry me;
	private ArrayList<Entry> entries;

	public int getPage() {
		return page;
	}

	public int getTotalEntries() {
		return total_entries;
	}

	public Entry getMe() {
		return me;
	}

	public ArrayList<Entry> getEntries() {
		return entries;
	}

	@Override
	public String toString() {
		return "RankingPage [page=" + page + ", total_entries=" + total_entries
			+ ", entries=" + (entries == null ? 0 : entries.size()) + "]";
	}
}
