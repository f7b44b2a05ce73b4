package com.quarotix.android.enumerados.enumeradosGame;

import static org.junit.Assert.assertEquals;

import com.quarotix.android.enumerados.entity.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguagesManagerTest {

	@Test
	public void textsByKey() {
		LanguagesManager lang = LanguagesManager.getInstance();
		// "Turn" is followed by the turn number, so its space must survive
		assertEquals("Turn ", lang.getString("Turn"));
		assertEquals("Super Lock", lang.getString(Card.CARD_TYPE_6 + "_TITLE"));
		// with no card the built key has no text: the key comes back
		assertEquals("_TITLE", lang.getString("" + "_TITLE"));
	}
}
