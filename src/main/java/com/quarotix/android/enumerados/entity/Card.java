/*
 * Describes a bonus card by its type string and quantity, plus a promotion link and a flag for
 * randomly granted cards. The eight CARD_TYPE_* strings equal the BonusCard constant names, so
 * getCardName and getCardDescription can turn a stored type into the enum with valueOf and pick
 * the localized string resource. getRandomCard draws a type using the cumulative limits in
 * GameRulesManager's current rule set. The purchased date is static, so all cards share one value.
 */
package com.quarotix.android.enumerados.entity;

import android.content.Context;
import android.util.Log;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.enumeradosGame.GameRulesManager;

import java.util.Date;
import java.util.Random;

public class Card {
	public final static String ACHIEVEMENTS = "achievements";
	public final static String FREQUENT = "frequentAccess";
	public final static String POINTS = "accumulatedPoints";
	public final static String SEVEN_DAYS = "7daysStreak";

	/**
	 * Each value must stay identical to the BonusCard constant of the same name, because valueOf
	 * converts by exact, case-sensitive name.
	 */
	public final static String CARD_TYPE_0 = "JUGADA_MAESTRA";
	public final static String CARD_TYPE_1 = "CAMBIAR_NUMERO";
	public final static String CARD_TYPE_2 = "ANTIDOTO";
	public final static String CARD_TYPE_3 = "DOBLAR_PUNTOS";
	public final static String CARD_TYPE_4 = "TIEMPO_LIMITE";
	public final static String CARD_TYPE_5 = "DESTRUIR_ULTIMA_JUGADA";
	public final static String CARD_TYPE_6 = "SUPER_BLOQUEO";
	public final static String CARD_TYPE_7 = "ROBAR_PUNTOS";

	public static enum BonusCard {
		JUGADA_MAESTRA, CAMBIAR_NUMERO, ANTIDOTO, DOBLAR_PUNTOS, TIEMPO_LIMITE, DESTRUIR_ULTIMA_JUGADA, SUPER_BLOQUEO, ROBAR_PUNTOS
	}

	/** Tipo de bono. */
	public String bonus_type;

	/** Cantidad de bonos. */
	public int quantity;

	/** Promotion object. */
	public Promotion promotion;

	/** Identificador de la promoción. */
	private Integer promotion_id;

	/**
	 * Propiedad transient para indicar si se trata de una carta random.
	 */
	public transient boolean random;

	/**
	 * Static, so calling setPurchased replaces the one date that every card reports.
	 */
	private static Date purchased;

	public static final Date getPurchased() {
		return Card.purchased;
	}

	public static final void setPurchased(Date usedTime) {
		Card.purchased = usedTime;
	}

	public Card() {
		super();
	}

	public Card(String type) {
		bonus_type = type;
	}

	public Card(String type, int quantity) {
		bonus_type = type;
		this.quantity = quantity;
	}

	/**
	 * valueOf throws IllegalArgumentException for any type outside the eight names, including a
	 * different case such as "antidoto", and throws NullPointerException for null. Callers must
	 * pass one of the CARD_TYPE_* values.
	 */
	public static String getCardName(String theCardType, Context context) {
		String result = null;
		switch (BonusCard.valueOf(theCardType)) {
		case JUGADA_MAESTRA:
			result = context.getString(R.string.pop_up_store_card0);
			break;
		case CAMBIAR_NUMERO:
			result = context.getString(R.string.pop_up_store_card1);
			break;
		case ANTIDOTO:
			result = context.getString(R.string.pop_up_store_card2);
			break;
		case DOBLAR_PUNTOS:
			result = context.getString(R.string.pop_up_store_card3);
			break;
		case TIEMPO_LIMITE:
			result = context.getString(R.string.pop_up_store_card4);
			break;
		case DESTRUIR_ULTIMA_JUGADA:
			result = context.getString(R.string.pop_up_store_card5);
			break;
		case SUPER_BLOQUEO:
			result = context.getString(R.string.pop_up_store_card6);
			break;
		case ROBAR_PUNTOS:
			result = context.getString(R.string.pop_up_store_card7);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Same lookup and failure cases as getCardName, but it returns the description strings.
	 */
	public static String getCardDescription(String theCardType, Context context) {
		String result = null;
		switch (BonusCard.valueOf(theCardType)) {
		case JUGADA_MAESTRA:
			result = context.getString(R.string.pop_up_store_description_card0);
			break;
		case CAMBIAR_NUMERO:
			result = context.getString(R.string.pop_up_store_description_card1);
			break;
		case ANTIDOTO:
			result = context.getString(R.string.pop_up_store_description_card2);
			break;
		case DOBLAR_PUNTOS:
			result = context.getString(R.string.pop_up_store_description_card3);
			break;
		case TIEMPO_LIMITE:
			result = context.getString(R.string.pop_up_store_description_card4);
			break;
		case DESTRUIR_ULTIMA_JUGADA:
			result = context.getString(R.string.pop_up_store_description_card5);
			break;
		case SUPER_BLOQUEO:
			result = context.getString(R.string.pop_up_store_description_card6);
			break;
		case ROBAR_PUNTOS:
			result = context.getString(R.string.pop_up_store_description_card7);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Crea una carta con un random según las probabilidades y devuelve su objeto.
	 * @return
	 */
	public static Card getRandomCard() {
		// The entries are read as cumulative limits against a roll from 0 to 99, and the first
		// index whose limit exceeds the roll wins. With limits {30, 50, 60, ...}, a roll of 42
		// fails 30, passes 50 and gives index 1, CAMBIAR_NUMERO.
		int[] cardProbability = GameRulesManager.INSTANCE.getRuleSet().random_card_probabilities;

		Random random = new Random();
		int cardNumber = random.nextInt(100);
		// Stays 0 when no limit exceeds the roll, for example when the last limit is below 100, so
		// JUGADA_MAESTRA is the fallback.
		int cartType = 0;

		for (int i = 0; i < cardProbability.length; i++) {
			if (cardNumber < cardProbability[i]) {
				cartType = i;
				break;
			}
		}
		Card theCard = new Card();
		// A random card starts at quantity 0 and carries the random flag, which Java serialization
		// skips because the field is transient.
		theCard.setQuantity(0);

		// An index of 8 or more matches no case and leaves bonus_type null.
		switch (cartType) {
		case 0:
			theCard.setBonus_type(Card.CARD_TYPE_0);
			break;
		case 1:
			theCard.setBonus_type(Card.CARD_TYPE_1);
			break;
		case 2:
			theCard.setBonus_type(Card.CARD_TYPE_2);
			break;
		case 3:
			theCard.setBonus_type(Card.CARD_TYPE_3);
			break;
		case 4:
			theCard.setBonus_type(Card.CARD_TYPE_4);
			break;
		case 5:
			theCard.setBonus_type(Card.CARD_TYPE_5);
			break;
		case 6:
			theCard.setBonus_type(Card.CARD_TYPE_6);
			break;
		case 7:
			theCard.setBonus_type(Card.CARD_TYPE_7);
			break;
		default:
			break;
		}
		theCard.setIs_Random(true);
		Log.i("RandomCard", theCard.bonus_type);
		return theCard;
	}

	@Override
	public String toString() {
		return "Card [bonus_type=" + bonus_type + ", quantity=" + quantity + "]";
	}

	public String getBonus_type() {
		return bonus_type;
	}

	public void setBonus_type(String bonus_type) {
		this.bonus_type = bonus_type;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * A promotion_id never set stays null and is reported as -1. Any value that was set, including
	 * 0, is returned unchanged.
	 */
	public int getPromotion_id() {
		return promotion_id != null ? promotion_id : -1;
	}

	public void setPromotion_id(int promotion_id) {
		this.promotion_id = promotion_id;
	}

	public boolean isIs_Random() {
		return random;
	}

	public void setIs_Random(boolean is_Random) {
		this.random = is_Random;
	}
}
