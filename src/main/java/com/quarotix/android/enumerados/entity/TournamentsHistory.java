package com.quarotix.android.enumerados.entity;

/**
 * A finished tournament in a profile. finish_date is in epoch seconds.
 */
public class TournamentsHistory {
	private int id;
	private String name;
	private int position;
	private long finish_date;

	public String getName() {
		return name;
	}

	public int getPosition() {
		return position;
	}

	public long getFinish_date() {
		return finish_date;
	}
}
