package com.quarotix.android.enumerados.entity;

/**
 * Search conditions for finding users, sent as {"conditions": {...}}.
 */
public class Conditions {
	private String login;

	public void setLogin(String login) {
		this.login = login;
	}
}
