/*
 * Checks that each of the eight card type constants is mapped by Card.getCardName and
 * Card.getCardDescription to its own string resources. It also checks that no two card names are
 * equal once lowercased.
 */
package com.quarotix.android.enumerados.entity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quarotix.android.enumerados.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardTest {

	@Test
	public void everyCardTypeHasItsOwnNameAndDescription() {
		Context context = RuntimeEnvironment.getApplication();
		// names, descriptions and types are parallel arrays: index i in each refers to the same
		// card.
		int[] names = {R.string.pop_up_store_card0, R.string.pop_up_store_card1, R.string.pop_up_store_card2, R.string.pop_up_store_card3,
				R.string.pop_up_store_card4, R.string.pop_up_store_card5, R.string.pop_up_store_card6, R.string.pop_up_store_card7};
		int[] descriptions = {R.string.pop_up_store_description_card0, R.string.pop_up_store_description_card1,
				R.string.pop_up_store_description_card2, R.string.pop_up_store_description_card3, R.string.pop_up_store_description_card4,
				R.string.pop_up_store_description_card5, R.string.pop_up_store_description_card6, R.string.pop_up_store_description_card7};
		String[] types = {Card.CARD_TYPE_0, Card.CARD_TYPE_1, Card.CARD_TYPE_2, Card.CARD_TYPE_3, Card.CARD_TYPE_4, Card.CARD_TYPE_5,
				Card.CARD_TYPE_6, Card.CARD_TYPE_7};
		Set<String> seen = new HashSet<String>();
		for (int i = 0; i < types.length; i++) {
			assertEquals(context.getString(names[i]), Card.getCardName(types[i], context));
			assertEquals(context.getString(descriptions[i]), Card.getCardDescription(types[i], context));
			// Names are lowercased before they go into the set, so two names that differ only in
			// case count as one and would make the size check fail.
			seen.add(Card.getCardName(types[i], context).toLowerCase());
		}
		// The bonus list picks each card's picture by its name.
		assertEquals(8, seen.size());
	}
}
