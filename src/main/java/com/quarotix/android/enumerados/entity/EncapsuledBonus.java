package com.quarotix.android.enumerados.entity;

/**
 * Wraps one Card in a bonus field with getter and setter.
 */
public class EncapsuledBonus {
	private Card bonus;

	public Card getBonus() {
		return bonus;
	}

	public void setBonus(Card bonus) {
		this.bonus = bonus;
	}
}
