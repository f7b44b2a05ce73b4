/*
 * Exercises the bonus screen's promo-code box and card list against the server. It tries a blank
 * code, a refused code, a plain card code and a promotion's code, each with what pops up and what
 * the list then shows. It ends by opening the screen from a game, where choosing a card returns it
 * as the activity result.
 */
package com.quarotix.android.enumerados.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarotix.android.enumerados.AppRun;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.utils.Alert;
import com.quarotix.android.enumerados.utils.PopUpCardInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BonusTest extends AppRun {

	/**
	 * Text of the given view in the row-th shown list row.
	 */
	private static String text(Activity activity, int id, int row) {
		return ((TextView) shown(activity, id).get(row)).getText().toString();
	}

	/**
	 * Types the code and presses send.
	 */
	private static void redeem(BonusActivity bonus, String code) {
		((EditText) bonus.findViewById(R.id.et_promo_code)).setText(code);
		click(bonus, R.id.bonusSend);
	}

	@Test
	public void promoCodesGiveCardsAndACardChosenFromAGameGoesBackToIt() throws Exception {
		logIn(signUp("ana", "ana@example.com", "secret"), "ana", "ana@example.com", "secret");
		final BonusActivity bonus = Robolectric.buildActivity(BonusActivity.class).setup().get();

		// An empty code is not sent; a bad one shows the server's message and the screen stays.
		redeem(bonus, "   ");
		assertEquals("   ", ((EditText) bonus.findViewById(R.id.et_promo_code)).getText().toString());
		redeem(bonus, "WRONG");
		Alert alert = next(bonus, Alert.class);
		// The Alert shows the server's refusal text.
		assertEquals("This code is not valid", ((TextView) alert.findViewById(R.id.tv_message)).getText().toString());
		click(alert, R.id.btn_ok);
		assertFalse(bonus.isFinishing());

		// A plain code: its card pops up and the list shows it.
		redeem(bonus, "CARDS5");
		PopUpCardInfo card = next(bonus, PopUpCardInfo.class);
		assertEquals(bonus.getString(R.string.pop_up_store_card2), ((TextView) card.findViewById(R.id.tv_bonus_name)).getText().toString());
		waitFor(() -> shown(bonus, R.id.tv_bonus_title).size() == 1);
		// CARDS5 adds one row to the list, with a quantity of 5.
		assertEquals("5", text(bonus, R.id.tv_quantity, 0));
		click(card, R.id.btn_accept);
		assertFalse(bonus.isFinishing());

		// A promotion's code: the pop-up waits for its images and shows the promotion's.
		redeem(bonus, "NUM BERS");
		card = next(bonus, PopUpCardInfo.class);
		assertEquals(bonus.getString(R.string.pop_up_store_card3), ((TextView) card.findViewById(R.id.tv_bonus_name)).getText().toString());
		assertEquals("Doubles the points of your move.", ((TextView) card.findViewById(R.id.tv_bonus_desc)).getText().toString());
		// The promotion image is already a bitmap by the time the pop-up is read.
		assertNotNull(((BitmapDrawable) ((ImageView) card.findViewById(R.id.bonus_image)).getDrawable()).getBitmap());
		waitFor(() -> shown(bonus, R.id.tv_bonus_title).size() == 2);
		// The promotion's card is listed second, under its title string.
		assertEquals(bonus.getString(R.string.pop_up_store_card3), text(bonus, R.id.tv_bonus_title, 1));

		// From a game, the chosen card goes back to it.
		final BonusActivity fromGame = Robolectric.buildActivity(BonusActivity.class, new Intent().putExtra("from_game", true)).setup().get();
		// Both cards from the first screen are offered with a use button here.
		waitFor(() -> shown(fromGame, R.id.buttonUseIt).size() == 2);
		shown(fromGame, R.id.buttonUseIt).get(1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(fromGame).getResultCode());
		Intent result = shadowOf(fromGame).getResultIntent();
		// Row 1 is the promotion's card: its card name, promotion id 1 and an IS_RANDOM of false.
		assertEquals("DOBLAR_PUNTOS", result.getStringExtra("CARD"));
		assertEquals(1, result.getIntExtra("PROMOTION_ID", -1));
		assertFalse(result.getBooleanExtra("IS_RANDOM", true));
	}
}
