package com.quarotix.android.enumerados.entity;

/**
 * Answer to the achievements request: the user's achievements and the banner to show.
 */
public class AchievementsResponse {
	private Achievement[] achievements;
	private Banner banner;

	public Achievement[] getAchievements() {
		return achievements;
	}

	public Banner getBanner() {
		return banner;
	}
}
