package com.quarotix.android.enumerados.request;

/**
 * The credentials a player acts with. The offline bot only needs the id of the player it plays as.
 */
public class AuthValues {
	public int id;
	public String login;
	public String password;

	public AuthValues(int id, String login, String password) {
		this.id = id;
		this.login = login;
		this.password = password;
	}
}
