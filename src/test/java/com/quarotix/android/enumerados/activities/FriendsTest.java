package com.quarotix.android.enumerados.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.quarotix.android.enumerados.AppRun;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.utils.AppData;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FriendsTest extends AppRun {

	/**
	 * Header text, in the form "Friends: n" for the list now shown.
	 */
	private static String header(FriendsActivity friends) {
		return ((TextView) friends.findViewById(R.id.tv_friends_header)).getText().toString();
	}

	@Test
	public void favouritesFacebookFriendsRemovingAFavouriteAndAChallenge() throws Exception {
		int ana = signUp("ana", "ana@example.com", "secret");
		int bob = signUp("bob", "bob@example.com", "secret");
		int carl = signUp("carl", "carl@example.com", "secret");
		call("POST", "/favourites/mark", "{\"id\":" + bob + "}", "ana@example.com:secret");
		call("POST", "/favourites/mark", "{\"id\":" + carl + "}", "ana@example.com:secret");
		logIn(ana, "ana", "ana@example.com", "secret");

		// id_user is ana's own id, so the list is hers.
		final FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class, new Intent().putExtra("id_user", ana)).setup().get();
		waitFor(() -> shown(friends, R.id.tv_user_name).size() == 2);
		assertEquals("Friends: 2", header(friends));

		// Facebook friends: none without a Facebook account; with one, the stand-in knows no friends.
		click(friends, R.id.btn_facebook);
		// With no Facebook id, the screen shows the Facebook error dialog, found here with no tag,
		// and the test dismisses it.
		assertEquals(friends.getString(R.string.facebook_error_friends), dialogText(friends, null));
		dialog(friends, null).dismiss();
		AppData.user.setFacebookId("1234");
		AccessToken.setCurrentAccessToken(new AccessToken("token", "1234"));
		// Back to all favourites before choosing Facebook again.
		click(friends, R.id.btn_all);
		click(friends, R.id.btn_facebook);
		waitFor(() -> !shown(friends, R.id.tv_nothing).isEmpty());
		assertEquals("Friends: 0", header(friends));

		// Removing bob after the confirmation leaves carl, whom I challenge.
		click(friends, R.id.btn_all);
		waitFor(() -> shown(friends, R.id.tv_user_name).size() == 2);
		// Edit mode adds a delete button to each row.
		click(friends, R.id.edit);
		waitFor(() -> shown(friends, R.id.btn_delete).size() == 2);
		// Row 0 is bob; his removal needs the OK of the confirmation dialog.
		shown(friends, R.id.btn_delete).get(0).performClick();
		assertEquals(friends.getString(R.string.delete_friends_body), dialogText(friends, friends.getString(R.string.tag_dialog_ok_cancel)));
		dialog(friends, friends.getString(R.string.tag_dialog_ok_cancel)).getDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "Friends: 1".equals(header(friends)));
		waitFor(() -> shown(friends, R.id.btn_challenge).size() == 1);
		assertEquals("carl", ((TextView) shown(friends, R.id.tv_user_name).get(0)).getText().toString());
		shown(friends, R.id.btn_challenge).get(0).performClick();
		waitFor(() -> dialog(friends, "startGame") != null);
		dialog(friends, "startGame").getDialog().findViewById(R.id.btn_start_game).performClick();
		Intent game = started(friends, GameActivity.class);
		// The game that opened has carl as its joined player on the server.
		assertEquals(carl, call("GET", "/games/" + game.getStringExtra("id"), null, "ana@example.com:secret").get("joined_id").getAsInt());

		// The friends link opens my own list.
		final FriendsActivity linked = Robolectric.buildActivity(FriendsActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("enumerados://friends"))).setup().get();
		waitFor(() -> shown(linked, R.id.tv_user_name).size() == 1);
		// Opened from the link, the screen shows its list buttons.
		assertEquals(View.VISIBLE, linked.findViewById(R.id.ll_buttons).getVisibility());
	}
}
