/*
 * Lists tournaments under two tab-like buttons for active and finished ones, plus a challenge
 * button that opens StartGameDialogFragment. The host activity is cast to TournamentsInterface in
 * onCreateView, and onActivityCreated asks it to fetch tournaments. tournamentsLoaded and the tab
 * clicks build a TournamentsAdapter over AppData.tournaments or AppData.finishedTournaments,
 * depending on filter. The fragment registers itself as each adapter's cell listener and turns
 * cell actions into activity launches or interface calls.
 */
package com.quarotix.android.enumerados.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.InscriptionActivity;
import com.quarotix.android.enumerados.activities.RankingTournamentActivity;
import com.quarotix.android.enumerados.activities.TournamentInfoActivity;
import com.quarotix.android.enumerados.adapters.TournamentsAdapter;
import com.quarotix.android.enumerados.entity.Tournament;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;

public class TournamentsFragment extends Fragment implements OnClickListener, TournamentsAdapter.TournamentsCellListener{

	/**
	 * These filter values double as 1-based positions in refreshButtons' array: 1 is btnActive and
	 * 2 is btnFinished.
	 */
	private static int TOURNAMENTS_ACTIVE = 1;
	private static int TOURNAMENTS_FINISHED = 2;

	private Button btnActive;
	private Button btnFinished;
	private Button btnChallenge;
	private ListView lvTournaments;
	private TournamentsInterface listener;
	private TournamentsAdapter tournamentsAdapter;
	/**
	 * filter starts on active, so the first refreshButtons call highlights btnActive.
	 */
	private int filter = TOURNAMENTS_ACTIVE;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tournaments, container, false);

		btnActive = (Button) view.findViewById(R.id.btn_active);
		btnFinished = (Button) view.findViewById(R.id.btn_finished);
		lvTournaments = (ListView) view.findViewById(R.id.lv_tournaments);
		lvTournaments.setEmptyView(view.findViewById(R.id.empty_layout));
		btnChallenge = (Button)view.findViewById(R.id.btn_challenge);

		btnActive.setTypeface(Utils.getTypeface());
		btnFinished.setTypeface(Utils.getTypeface());

		btnActive.setOnClickListener(this);
		btnFinished.setOnClickListener(this);
		btnChallenge.setOnClickListener(this);

		refreshButtons();

		// The cast throws ClassCastException if the host activity does not implement
		// TournamentsInterface. It also overwrites any listener set earlier through setListener
		// each time the view is created.
		listener = ((TournamentsInterface)getActivity());

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Placed here so the activity exists and listener has already been set by onCreateView.
		listener.getTournaments();
	}

	private void refreshButtons()
	{
		Button array[] = new Button[]
				{
						btnActive,
						btnFinished
				};

		// Every button is reset before the matching one is highlighted. For example, with filter
		// 2, i=0 deactivates btnActive, and i=1 deactivates and then activates btnFinished.
		for (int i = 0; i < array.length; i++) 
		{
			deactivateButton(array[i]);
			if (filter == i + 1)
			{
				activateButton(array[i]);
			}
		}
	}

	private void activateButton(Button button)
	{
		button.setBackgroundResource(R.drawable.fake_tab_active_bkg);
		button.setTextColor(getResources().getColor(R.color.default_text_color));
	}

	private void deactivateButton(Button button)
	{
		button.setBackgroundResource(R.drawable.fake_tab);
		button.setTextColor(getResources().getColor(R.color.unselected_text_color));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.btn_challenge:
				StartGameDialogFragment startGame = new StartGameDialogFragment();
				startGame.show(getActivity().getSupportFragmentManager(), "startGame");
				break;
			case R.id.btn_active:
				// Tapping the tab that is already selected does nothing. When switching, the
				// adapter is only replaced if that tab's list is non-null; otherwise the list view
				// keeps whatever adapter it had.
				if (filter != TOURNAMENTS_ACTIVE)
				{
					filter = TOURNAMENTS_ACTIVE;
					refreshButtons();
					if (AppData.tournaments != null)
					{
						// The third argument is true for active tournaments and false for finished
						// ones, matching the calls in tournamentsLoaded.
						tournamentsAdapter = new TournamentsAdapter(getActivity(), AppData.tournaments, true);
						tournamentsAdapter.setListener(this);
						tournamentsAdapter.notifyDataSetChanged();
						lvTournaments.setAdapter(tournamentsAdapter);
					}
				}
				break;
			case R.id.btn_finished:
				if (filter != TOURNAMENTS_FINISHED)
				{
					filter = TOURNAMENTS_FINISHED;
					refreshButtons();
					if (AppData.finishedTournaments != null)
					{
						tournamentsAdapter = new TournamentsAdapter(getActivity(), AppData.finishedTournaments, false);
						tournamentsAdapter.setListener(this);
						tournamentsAdapter.notifyDataSetChanged();
						lvTournaments.setAdapter(tournamentsAdapter);
					}
				}
				break;
		}
	}

	public void tournamentsLoaded()
	{
		// Rebuilds the adapter for whichever tab is selected, so data that arrives while the
		// finished tab is shown appears under that tab.
		if (filter == TOURNAMENTS_ACTIVE)
		{
			tournamentsAdapter = new TournamentsAdapter(getActivity(), AppData.tournaments, true);
			tournamentsAdapter.setListener(this);
			lvTournaments.setAdapter(tournamentsAdapter);
		}
		else if (filter == TOURNAMENTS_FINISHED)
		{
			tournamentsAdapter = new TournamentsAdapter(getActivity(), AppData.finishedTournaments, false);
			tournamentsAdapter.setListener(this);
			lvTournaments.setAdapter(tournamentsAdapter);
		}
	}

	public interface TournamentsInterface
	{
		void openTournamentGame(Tournament tournamentSelected);
		void getTournaments();
		void leaveTournament(Tournament theTournament);
	}

	public TournamentsInterface getListener() {
		return listener;
	}

	public void setListener(TournamentsInterface listener) {
		this.listener = listener;
	}

	@Override
	public void onRankClicked(Tournament theTournament) 
	{
		// The tournament is passed both as a Serializable and as its id. The host activity is then
		// finished after the ranking screen starts.
		Intent intent = new Intent(getActivity(), RankingTournamentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("theTournament", theTournament);
		bundle.putInt("tournamentId", theTournament.id);
		intent.putExtras(bundle);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
		getActivity().finish();
	}

	@Override
	public void onInscribePlayClicked(Tournament theTournament) 
	{
		Log.d("Tournaments", "Inscribe Play clicked");
		// Participants go straight to the game through the listener, which is null-checked.
		// Everyone else is sent to InscriptionActivity, and the host activity is finished.
		if (theTournament.is_participant)
		{
			if (listener != null)
			{
				listener.openTournamentGame(theTournament);
			}
		}
		else
		{
			Intent inscription = new Intent(getActivity(), InscriptionActivity.class);
			inscription.putExtra("tournament", theTournament);
			startActivity(inscription);
			// The enter and exit animation arguments here are swapped relative to onRankClicked.
			getActivity().overridePendingTransition(R.anim.abc_slide_out_bottom, R.anim.abc_slide_in_top);
			getActivity().finish();
		}
	}

	@Override
	public void onLegalClicked(Tournament theTournament) 
	{
		Log.d("Tournaments", "Legal bases clicked");
		Intent intent = new Intent(getActivity(), TournamentInfoActivity.class);
		intent.putExtra("tournament", theTournament);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.abc_slide_out_bottom, R.anim.abc_slide_in_top);
		getActivity().finish();
	}

	@Override
	public void onLeaveClicked(Tournament theTournament) 
	{
		Log.d("Tournaments", "Leave clicked");
		// The leave request is only forwarded when the player is a participant. Otherwise the tap
		// is ignored.
		if (theTournament.is_participant)
		{
			listener.leaveTournament(theTournament);
		}
	}

	@Override
	public void onInfoClicked(Tournament theTournament) 
	{
		Log.d("Tournaments", "Legal bases clicked");
		// Does the same as onLegalClicked: opens TournamentInfoActivity with the tournament under
		// "tournament" and finishes the host activity.
		Intent intent = new Intent(getActivity(), TournamentInfoActivity.class);
		intent.putExtra("tournament", theTournament);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.abc_slide_out_bottom, R.anim.abc_slide_in_top);
		getActivity().finish();
	}
}
