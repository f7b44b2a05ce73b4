/*
 * Opens a game's chat and checks the whole round. The other player's earlier message is listed,
 * and the server's pending count drops. A blank message is held back, while a typed one is sent
 * and listed. A chat push makes the list reload with the new message.
 */
package com.quarotix.android.enumerados.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotix.android.enumerados.AppRun;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.utils.Alert;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChatTest extends AppRun {

	/**
	 * bob's credentials for server calls.
	 */
	private static final String BOB = "bob@example.com:secret";

	private static String text(ListView list, int position, int id) {
		// Builds the row's view from the adapter to read a text view in it; received messages use
		// tv_receiver and sent ones tv_sender.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void theChatShowsTheGamesMessagesSendsNewOnesAndReloadsOnAPush() throws Exception {
		int ana = signUp("ana", "ana@example.com", "secret");
		int bob = signUp("bob", "bob@example.com", "secret");
		int game = game("ana@example.com:secret", bob, "{\"status\":1,\"turn\":" + bob + ",\"turn_count\":1}");
		call("POST", "/messages", "{\"message\":{\"game_id\":" + game + ",\"body\":\"Hello\"}}", BOB);
		logIn(ana, "ana", "ana@example.com", "secret");

		Intent intent = new Intent().putExtra("game_id", String.valueOf(game)).putExtra("from_home", true);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		final ListView messages = (ListView) chat.findViewById(R.id.list_message_holder);
		waitFor(() -> messages.getAdapter() != null);
		assertEquals("bob", ((TextView) chat.findViewById(R.id.tv_chat_with)).getText().toString());
		assertEquals("Hello", text(messages, 0, R.id.tv_receiver));
		// Opening the chat brings the game's owner_pending_messages count on the server to 0.
		assertEquals(0, call("GET", "/games/" + game, null, BOB).get("owner_pending_messages").getAsInt());

		EditText field = (EditText) chat.findViewById(R.id.et_send_message);
		field.setText("   ");
		click(chat, R.id.btn_send_message);
		field.setText("Hi bob");
		click(chat, R.id.btn_send_message);
		// Two rows, not three: the blank text added nothing.
		waitFor(() -> messages.getAdapter().getCount() == 2);
		assertEquals("Hi bob", text(messages, 1, R.id.tv_sender));
		// The blank message was never sent: no refusal came back.
		for (Intent started; (started = shadowOf(chat).getNextStartedActivity()) != null; ) {
			assertNotEquals(Alert.class.getName(), started.getComponent().getClassName());
		}

		call("POST", "/messages", "{\"message\":{\"game_id\":" + game + ",\"body\":\"Good luck\"}}", BOB);
		// The new message is posted to the server first; the push only triggers the reload.
		push("type", "3", "id", "m1", "game_id", String.valueOf(game), "message", "bob: Good luck");
		waitFor(() -> messages.getAdapter().getCount() == 3);
		assertEquals("Good luck", text(messages, 2, R.id.tv_receiver));
	}
}
