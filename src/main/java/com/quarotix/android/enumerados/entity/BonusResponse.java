/*
 * Holds a bonus response, one promotional Banner plus an array of bonus Cards, read and written
 * only through plain getters and setters.
 */
package com.quarotix.android.enumerados.entity;

/**
 * Objeto de respuesta de Bono.
 *
 */
public class BonusResponse {

	/** Banner promotional. */
	private Banner banner;

	/** Bonos. */
	private Card[] bonuses;

	public Banner getBanner() {
		return this.banner;
	}

	public void setBanner(Banner banner) {
		this.banner = banner;
	}

	public Card[] getBonuses() {
		return this.bonuses;
	}

	public void setBonuses(Card[] bonuses) {
		this.bonuses = bonuses;
	}
}
