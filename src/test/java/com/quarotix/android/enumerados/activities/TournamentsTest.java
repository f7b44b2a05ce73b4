/*
 * Runs the tournaments screen against the server's fixed tournaments, where bob has joined
 * tournament 2 and ana tournament 3. It checks the active and finished tabs, the start date shown
 * when a tournament that has not started is played, and the info page. It signs ana up for the
 * Spring Cup through the form page and its script interface, then opens that tournament's ranking,
 * starts a game in it and leaves it. Each step opens a fresh list, because the list is only
 * complete once its two active rows are shown.
 */
package com.quarotix.android.enumerados.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quarotix.android.enumerados.AppRun;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.Tournament;
import com.quarotix.android.enumerados.utils.AppData;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h2000dp")
public class TournamentsTest extends AppRun {

	/**
	 * Builds a new list screen and waits for its two active tournaments, so the rows can be
	 * clicked by index.
	 */
	private static TournamentsActivity open() throws Exception {
		final TournamentsActivity tournaments = Robolectric.buildActivity(TournamentsActivity.class).setup().get();
		waitFor(() -> shown(tournaments, R.id.tv_tournament_name).size() == 2);
		return tournaments;
	}

	private static String name(TournamentsActivity tournaments, int row) {
		return ((TextView) shown(tournaments, R.id.tv_tournament_name).get(row)).getText().toString();
	}

	@Test
	public void listsInformationSignUpDateGameRankingAndLeaving() throws Exception {
		int ana = signUp("ana", "ana@example.com", "secret");
		signUp("bob", "bob@example.com", "secret");
		call("POST", "/tournaments/2/register", "{\"user_data\":\"name=Bob&city=Oslo\"}", "bob@example.com:secret");
		call("POST", "/tournaments/3/register", "{\"user_data\":\"name=Ana\"}", "ana@example.com:secret");
		logIn(ana, "ana", "ana@example.com", "secret");

		// Started and not yet started ones are active; the finished one has its own tab.
		final TournamentsActivity tournaments = open();
		assertEquals("Spring Cup", name(tournaments, 0));
		assertEquals("Express Week", name(tournaments, 1));
		click(tournaments, R.id.btn_finished);
		// The finished tab replaces the two active rows with the one finished tournament.
		waitFor(() -> shown(tournaments, R.id.tv_tournament_name).size() == 1 && "Winter Cup".equals(name(tournaments, 0)));
		click(tournaments, R.id.btn_active);
		waitFor(() -> shown(tournaments, R.id.tv_tournament_name).size() == 2);

		// Express Week, which I joined, hasn't started: playing shows its start date.
		shown(tournaments, R.id.btn_inscribe_play).get(1).performClick();
		// start_date holds seconds; multiplying by 1000 gives the milliseconds that Date takes,
		// formatted as the app does in the default locale.
		String date = DateFormat.getDateInstance().format(new Date(Long.parseLong(AppData.tournaments[1].start_date) * 1000));
		assertEquals(tournaments.getString(R.string.tournament_will_be_activated_date, date), dialogText(tournaments, tournaments.getString(R.string.tag_dialog_ok)));

		shown(tournaments, R.id.btn_info).get(0).performClick();
		TournamentInfoActivity info = next(tournaments, TournamentInfoActivity.class);
		// Info loads the tournament's page from the server in a WebView.
		assertEquals(url() + "/tournaments/2/info", shadowOf((WebView) info.findViewById(R.id.webView)).getLastLoadedUrl());

		// Signing up for the Spring Cup through its form page, whose script hands the form back.
		TournamentsActivity again = open();
		// Row 0 is the Spring Cup, which ana has not joined, so the button opens the sign-up form.
		shown(again, R.id.btn_inscribe_play).get(0).performClick();
		InscriptionActivity inscription = next(again, InscriptionActivity.class);
		WebView form = (WebView) inscription.findViewById(R.id.webView);
		String formUrl = url() + "/tournaments/2/form";
		assertEquals(formUrl, shadowOf(form).getLastLoadedUrl());
		WebViewClient client = shadowOf(form).getWebViewClient();
		// The shadow WebView runs no page, so the client's callbacks are called by hand, as if the
		// form had loaded.
		client.onPageStarted(form, formUrl, null);
		client.onPageFinished(form, formUrl);
		click(inscription, R.id.btn_register);
		// Register asks the page's script to serialize the form and send it back.
		assertEquals("javascript:ENUMERADOS.serializeFormAndroid()", shadowOf(form).getLastLoadedUrl());
		// Calls the "Android" JavaScript interface as the page's script would, with the filled-in
		// form; setAccessible lets reflection reach it whatever the interface class's access.
		Object android = shadowOf(form).getJavascriptInterface("Android");
		Method onSerializeForm = android.getClass().getMethod("onSerializeForm", String.class);
		onSerializeForm.setAccessible(true);
		onSerializeForm.invoke(android, "name=Ana&city=Lima");
		String tag = inscription.getString(R.string.tag_dialog_ok);
		assertEquals(inscription.getString(R.string.tournament_registration_success, "Spring Cup"), dialogText(inscription, tag));
		// OK after the success message goes back to a new tournaments list.
		dialog(inscription, tag).getDialog().findViewById(R.id.btn_ok).performClick();

		// Now a participant: its ranking, a game of it, and leaving it.
		TournamentsActivity joined = next(inscription, TournamentsActivity.class);
		// As a participant of both tournaments, ana now has a ranking button on each row.
		waitFor(() -> shown(joined, R.id.btn_rank).size() == 2);
		shown(joined, R.id.btn_rank).get(0).performClick();
		final RankingTournamentActivity ranking = next(joined, RankingTournamentActivity.class);
		// The Spring Cup now has two players, bob and ana.
		waitFor(() -> shown(ranking, R.id.tv_user_name).size() == 2);
		assertEquals("Spring Cup", ((TextView) ranking.findViewById(R.id.tv_header_ranking)).getText().toString());

		TournamentsActivity play = open();
		shown(play, R.id.btn_inscribe_play).get(0).performClick();
		Intent game = started(play, GameActivity.class);
		// Playing the Spring Cup creates a game tied to tournament 2.
		assertEquals(2, call("GET", "/games/" + game.getStringExtra("id"), null, "ana@example.com:secret").get("tournament_id").getAsInt());

		final TournamentsActivity leave = open();
		// A leave link on each joined tournament; after leaving the first, only tournament 3 keeps
		// ana as a participant.
		assertEquals(2, shown(leave, R.id.tv_leave).size());
		shown(leave, R.id.tv_leave).get(0).performClick();
		waitFor(() -> shown(leave, R.id.tv_leave).size() == 1);
		for (Tournament t : AppData.tournaments) {
			assertTrue(t.is_participant == (t.id == 3));
		}
	}
}
