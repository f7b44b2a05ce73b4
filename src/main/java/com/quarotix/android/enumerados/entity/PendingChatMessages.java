package com.quarotix.android.enumerados.entity;

/**
 * Count of unread chat messages in one game.
 */
public class PendingChatMessages {
	private int game_id;
	private int count;

	public int getCount() {
		return count;
	}
}
