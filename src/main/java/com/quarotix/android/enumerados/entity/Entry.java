package com.quarotix.android.enumerados.entity;

/**
 * One row of a ranking or of a user search. user_id is 0 when the server only fills id.
 */
public class Entry {
	private int id;
	private int user_id;
	private String login;
	private int position;
	private int score;
	private String fb_id;
	private int rank_status;

	public int getId() {
		return id;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getLogin() {
		return login;
	}

	public int getPosition() {
		return position;
	}

	public int getScore() {
		return score;
	}

	public String getFbId() {
		return fb_id;
	}

	public int getRank_status() {
		return rank_status;
	}
}
