package com.quarotix.android.enumerados.entity;

import java.util.ArrayList;

/**
 * A user's profile as the server sends it (stats). The game and tournament lists are filled by the
 * app from other requests, so they are transient and never read from or sent as JSON.
 */
public class FullProfile {
	private Profile stats;
	public transient ArrayList<Game> completedGames;
	public transient ArrayList<Tournament> activeTournaments;

	public FullProfile() {
	}

	public Profile getStats() {
		return stats;
	}
}
