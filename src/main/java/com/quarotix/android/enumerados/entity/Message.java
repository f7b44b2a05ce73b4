package com.quarotix.android.enumerados.entity;

/**
 * A chat message of a game. created_at comes from the server as "dd/MM/yyyy HH:mm ZZZ".
 */
public class Message {
	private int id;
	private int sender_id;
	private int receiver_id;
	private int game_id;
	private String body;
	private String created_at;

	public Message(int sender_id, int receiver_id, int game_id, String body) {
		this.sender_id = sender_id;
		this.receiver_id = receiver_id;
		this.game_id = game_id;
		this.body = body;
	}

	public int getSender_id() {
		return sender_id;
	}

	public int getReceiver_id() {
		return receiver_id;
	}

	public String getBody() {
		return body;
	}

	public String getCreated_at() {
		return created_at;
	}
}
