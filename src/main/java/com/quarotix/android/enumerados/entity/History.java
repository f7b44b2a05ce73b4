package com.quarotix.android.enumerados.entity;

/**
 * A past ranking position of a user. created_at is in epoch seconds.
 */
public class History {
	private long created_at;
	private int position;

	public long getCreatedAt() {
		return created_at;
	}

	public int getPosition() {
		return position;
	}
}
