/*
 * Hosts TournamentsFragment and serves its TournamentsInterface callbacks: loading the list,
 * leaving a tournament and starting a tournament game. getTournaments fetches all tournaments,
 * splits them into open and finished arrays in AppData and tells the fragment to redraw.
 * leaveTournament reloads the list after success. openTournamentGame shows the start date of a
 * tournament that has not begun; for an active one it builds a random-opponent Game, posts it and
 * opens GameActivity on the created game. Each request shows the progress dialog first and hides
 * it on both success and failure.
 */
package com.quarotix.android.enumerados.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.quarotix.android.enumerados.DAO.GameDao;
import com.quarotix.android.enumerados.DAO.TournamentsDao;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.DeepLinkData;
import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.Tournament;
import com.quarotix.android.enumerados.enumeradosGame.GameRulesManager;
import com.quarotix.android.enumerados.fragments.TournamentsFragment;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TournamentsActivity
	extends BaseActivity
	implements TournamentsFragment.TournamentsInterface {

	private TournamentsFragment tournamentsFragment;
	private TournamentsActivity activity;
	private Toolbar toolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tournaments);

		activity = this;

		// Looked up from the layout, so the fragment must be declared in activity_tournaments for
		// tournamentsLoaded to reach it.
		tournamentsFragment = (TournamentsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_tournaments);


		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setTitleToolbar(toolbar, getResources().getString(R.string.title_activity_tournaments));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});

		// A deep link only sets the inherited flag here; its data is not read in this class.
		DeepLinkData deepLinkData = getDeepLinkData();
		if(deepLinkData != null){
			deeplink = true;
		}

	}
	
	
@Override
public void onBackPressed(){
	// Back relaunches the main menu, then closes the list.
	Intent mainMenuIntent = new Intent(this, MainMenuActivity.class);
	startActivity(mainMenuIntent);
	overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
	finish();
}

	/*
	 * GET TOURNAMENTS
	 */
	@Override
	public void getTournaments() {
		runOnUiThread(new Runnable() {
			public void run() {
				Utils.showProgressDialog(true, activity);
			}
		});

		// Without a network no request is made; the dialog is hidden and an error dialog is shown
		// instead.
		if (AppData.isNetworkAvailable(activity)) {
			TournamentsDao.getTournaments(new RequestListener() {

				@Override
				public void onSuccessRequest(Object object) {
					activity.onSuccessRequest(object);

					Tournament[] allTournaments = (Tournament[]) object;
					ArrayList<Tournament> availableTournaments = new ArrayList<Tournament>();
					ArrayList<Tournament> finishedTournaments = new ArrayList<Tournament>();

					// Null entries are skipped. Tournaments in any status other than active,
					// created or finished appear in neither list.
					for (int t=0; t < allTournaments.length; t++) {
						Tournament oneTournament = allTournaments[t];

						if (oneTournament != null) {
							// Created tournaments are listed with the active ones so they can be
							// tapped; openTournamentGame then tells when they start.
							if (oneTournament.status == Tournament.STATUS_ACTIVE
								|| oneTournament.status == Tournament.STATUS_CREATED) {
								availableTournaments.add(oneTournament);
							} else if (oneTournament.status == Tournament.STATUS_FINISHED) {
								finishedTournaments.add(oneTournament);
							}
						}
					}

					// Both AppData arrays are replaced as a whole before the fragment is told to
					// reload from them.
					AppData.tournaments = availableTournaments
							.toArray(new Tournament[availableTournaments.size()]);

					AppData.finishedTournaments = finishedTournaments
							.toArray(new Tournament[finishedTournaments.size()]);
					tournamentsFragment.tournamentsLoaded();

					runOnUiThread(new Runnable() {
						public void run() {
							Utils.showProgressDialog(false, activity);
						}
					});

				}

				@Override
				public void onFailRequest(int errorCode, String errorDescription, Object object) {
					Log.i("UserError", "no devuelve torneos");

					// Stored in the inherited field before the shared failure handler runs.
					error_code = errorCode;

					runOnUiThread(new Runnable() {
						public void run() {
							Utils.showProgressDialog(false, activity);
						}
					});

					activity.onFailRequest(errorCode, errorDescription, object);
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					Utils.showProgressDialog(false, activity);
				}
			});
			activity.showOkDialog(getString(R.string.error_title), getString(R.string.without_internet_access), getString(R.string.tag_dialog_ok));
		}
	}

	/*
	 * LEAVE TOURNAMENT
	 */
	@Override
	public void leaveTournament(Tournament tournament) {
		runOnUiThread(new Runnable() {
			public void run() {
				Utils.showProgressDialog(true, activity);
			}
		});	
		TournamentsDao.leaveTournament(tournament.id, new RequestListener() {

			@Override
			public void onFailRequest(int errorCode, String errorDescription,
					Object object) {
				Log.i("PopUpTorunament", "onFail, leaveTorunament");
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showProgressDialog(false, activity);
					}
				});
				error_code = errorCode;
				activity.onFailRequest(errorCode, errorDescription, object);
			}

			@Override
			public void onSuccessRequest(Object object) {
				activity.onSuccessRequest(object);
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showProgressDialog(false, activity);
					}
				});
				Log.i("PopUpTorunament", "onSucces, leaveTorunament");
				// Reloads the list so it shows the change; getTournaments opens its own progress
				// dialog.
				getTournaments();
			}
		});
	}

	/*
	 * CREATE NEW GAME FOR TOURNAMENT
	 */
	@Override
	public void openTournamentGame(Tournament theTournament) {
		if (theTournament.status == Tournament.STATUS_CREATED) {
			// start_date is read as Unix seconds, and multiplying by 1000 gives the milliseconds
			// Date expects; for example, 1000 seconds becomes 1,000,000 ms.
			long theUnixTime = Long.valueOf(theTournament.start_date) * 1000;
			Date theDate = new Date(theUnixTime);
			String theDateString = DateFormat.getDateInstance().format(theDate);
			activity.showOkDialog(getString(R.string.error_title), 
				getString(R.string.tournament_will_be_activated_date, theDateString),
				getString(R.string.tag_dialog_ok));
		} else if (theTournament.status == Tournament.STATUS_ACTIVE) {
			// Any other status, such as finished, does nothing.
			launchGame(theTournament);
		}
	}

	private void launchGame(Tournament theTournament) {
		runOnUiThread(new Runnable() {
			public void run() {
				Utils.showProgressDialog(true, activity);
			}
		});

		// The chip pools are made after the rule set is known, because their size comes from that
		// rule set's number of turns; the first-turn chips for both sides are then taken from
		// them.
		Game newGame = new Game();

		newGame.setTournament_id(theTournament.id);
		newGame.setStatus(Game.RANDOM_CREATED); // TOURNAMENT MODE
		newGame.setOwner_id(AppData.user.getId());
		// The creator holds the first turn, at turn count 0.
		newGame.setTurn(AppData.user.getId());
		newGame.setTurn_count(0);
		newGame.setBoard(Game.getBoardRandom(theTournament.rule_set));
		newGame.setRule_set(theTournament.rule_set);
		newGame.createRandomChipsPools(
			GameRulesManager.INSTANCE.getRuleSet(
					theTournament.rule_set).number_turns);

		newGame.setOwner_chips(newGame.getChipSetForTurn(true, 0));
		newGame.setJoined_chips(newGame.getChipSetForTurn(false, 0));

		newGame.setOpponent_type("random");

		GameDao.postGames(newGame, new RequestListener() {

			@Override
			public void onSuccessRequest(Object object) {
				activity.onSuccessRequest(object);
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showProgressDialog(false, activity);
					}
				});

				Game myGame = (Game)object;

				Intent gameActivityIntent = new Intent(activity, GameActivity.class);
				// The id is passed as a String, together with return_home_explicit. This screen
				// then finishes, so back from the game does not return here.
				gameActivityIntent.putExtra("id", String.valueOf(myGame.getId()));
				gameActivityIntent.putExtra("return_home_explicit", true);
				startActivity(gameActivityIntent);
				finish();
			}

			@Override
			public void onFailRequest(int errorCode,String errorDescription, Object object) {
				runOnUiThread(new Runnable() {
					public void run() {
						Utils.showProgressDialog(false, activity);
					}
				});
				error_code = errorCode;
				activity.onFailRequest(errorCode, errorDescription, object);
			}
		});
	}


}
