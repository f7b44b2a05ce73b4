/*
 * Shows a dialog where the player picks a game kind (express or classic) and an opponent (random
 * or Facebook friends), then starts a game, opens the friends screen or opens the tournaments
 * screen. onCreateDialog removes the title bar and onResume widens the window, while onCreateView
 * inflates the layout and hands it to create. create styles the labels, shows or hides the
 * opponent section depending on the arguments, and wires the listeners. The play button reads both
 * radio groups only at click time and then calls onLaunchGame on the host, which is cast to
 * BaseActivity. Tapping a label's text checks its radio button through two listener factories.
 */
package com.quarotix.android.enumerados.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.BaseActivity;
import com.quarotix.android.enumerados.activities.FriendsActivity;
import com.quarotix.android.enumerados.activities.TournamentsActivity;
import com.quarotix.android.enumerados.entity.GameModel;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;

public class StartGameDialogFragment extends DialogFragment {
	
	/**
	 * Holds the express/classic choice. It is assigned in create and read by the play button and
	 * label listeners, so those listeners rely on create having run first.
	 */
	private RadioGroup radioGroupKind;
	/**
	 * Holds the random/Facebook opponent choice. It is read only when no "user_id" argument was
	 * given.
	 */
	private RadioGroup radioGroupOpponent;
	
	public StartGameDialogFragment() {
		// Empty constructor is required for DialogFragment
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_start_game_dialog, container, false);

		return create(rootView);
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// requestWindowFeature has to run before the dialog gets its content, which happens later
		// when the fragment attaches its view, so the title bar is removed here rather than in
		// onCreateView.
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onResume() {
        // getDialog() is null when the fragment is shown embedded rather than as a dialog, so the
        // window is only resized in dialog mode. The result is full width and only as tall as its
        // content.
        if (getDialog() != null) {
            ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The cast back is valid because getAttributes returns a WindowManager.LayoutParams,
            // even though it is held here in a ViewGroup.LayoutParams variable.
            getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        }
		super.onResume();
	}

	private View create(View rootView) {
		// Each label gets a typeface from Utils by style name. The two sub-labels use the
		// no-argument overload.
		TextView textView = (TextView) rootView.findViewById(R.id.title);
		textView.setTypeface(Utils.getTypeface("condensed"));

		TextView tvKind = (TextView) rootView.findViewById(R.id.tv_kind);
		tvKind.setTypeface(Utils.getTypeface("bold-condensed"));

		TextView tvWith = (TextView) rootView.findViewById(R.id.tv_with);
		tvWith.setTypeface(Utils.getTypeface("bold-condensed"));

		TextView txtXpressRadio = (TextView) rootView.findViewById(R.id.xpress_radio_label);
		txtXpressRadio.setTypeface(Utils.getTypeface("bold"));

		TextView txtClassicRadio = (TextView) rootView.findViewById(R.id.classic_radio_label);
		txtClassicRadio.setTypeface(Utils.getTypeface("bold"));

		TextView txtXpressRadioSub = (TextView) rootView.findViewById(R.id.xpress_radio_label_sub);
		txtXpressRadioSub.setTypeface(Utils.getTypeface());

		TextView txtClassicRadioSub = (TextView) rootView.findViewById(R.id.classic_radio_label_sub);
		txtClassicRadioSub.setTypeface(Utils.getTypeface());

		TextView txtFacebookRadio = (TextView) rootView.findViewById(R.id.facebook_radio_label);
		txtFacebookRadio.setTypeface(Utils.getTypeface("bold"));

		TextView txtRandomRadio = (TextView) rootView.findViewById(R.id.random_radio_label);
		txtRandomRadio.setTypeface(Utils.getTypeface("bold"));

		LinearLayout btnGoToTournaments = (LinearLayout)rootView.findViewById(R.id.goToTournaments);
		TextView tvTournaments = (TextView) rootView.findViewById(R.id.tournaments);
		tvTournaments.setTypeface(Utils.getTypeface("bold"));

		// A "user_id" argument means the opponent is already fixed, so the opponent section is
		// hidden. The play button then ignores radioGroupOpponent and uses that id instead.
		if (getArguments() != null && getArguments().containsKey("user_id")){
			rootView.findViewById(R.id.playWithSection).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.playWithSection).setVisibility(View.VISIBLE);
		}

		radioGroupKind = (RadioGroup) rootView.findViewById(R.id.radioGroupKind);
		radioGroupOpponent = (RadioGroup) rootView.findViewById(R.id.radioGroupOpponent);
		
		// Only the presence of the "random" key matters, not its value. Without that key, the
		// layout's own initial check stands.
		if (getArguments() != null && getArguments().containsKey("random"))
		{
			radioGroupOpponent.check(R.id.radioRandom);
		}
		
		// Each label gets its own listener. The classic labels call setClassicRadioChecked(true),
		// which becomes setXpressRadioChecked(false) and so checks radioClassic.
		txtXpressRadio.setOnClickListener(setXpressRadioChecked(true));
		txtClassicRadio.setOnClickListener(setClassicRadioChecked(true));
		txtXpressRadioSub.setOnClickListener(setXpressRadioChecked(true));
		txtClassicRadioSub.setOnClickListener(setClassicRadioChecked(true));
		txtRandomRadio.setOnClickListener(setRandomRadioChecked(true));
		txtFacebookRadio.setOnClickListener(setFacebookRadioChecked(true));
		
		TextView btnPlay = (TextView) rootView.findViewById(R.id.btn_start_game);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			
            @Override
            public void onClick(View v) {
            	// Game kind passed to onLaunchGame: 1 = express, 0 = classic
            	if (getArguments() != null && getArguments().containsKey("user_id"))
            	{
            		int userId = getArguments().getInt("user_id");
            		// kindXpress starts as true. If no kind button is checked,
            		// getCheckedRadioButtonId returns -1, neither case matches, and the express
            		// rule set is used.
            		boolean kindXpress = true;
            		switch (radioGroupKind.getCheckedRadioButtonId())
            		{
        			case R.id.radioXpress:
        				kindXpress = true;
        				break;
        			case R.id.radioClassic:
        				kindXpress = false;
        				break;
        			}
            		if (kindXpress)
            		{
            			((BaseActivity)getActivity()).onLaunchGame(String.valueOf(userId), GameModel.RULE_SET_EXPRESS);
            		}
            		else
            		{
            			((BaseActivity)getActivity()).onLaunchGame(String.valueOf(userId), GameModel.RULE_SET_CLASSIC);
            		}
            	}
            	else
            	{
            		// Same defaulting as the user_id branch: with nothing checked, the game kind
            		// falls back to express.
            		boolean kindXpress = true;
            		switch (radioGroupKind.getCheckedRadioButtonId())
            		{
        			case R.id.radioXpress:
        				kindXpress = true;
        				break;
        			case R.id.radioClassic:
        				kindXpress = false;
        				break;
        			}
            		// opponentRandom also defaults to true, so with no opponent checked a random
            		// game is launched.
            		boolean opponentRandom = true;
            		switch (radioGroupOpponent.getCheckedRadioButtonId())
            		{
        			case R.id.radioRandom:
        				opponentRandom = true;
        				break;
        			case R.id.radioFacebook:
        				opponentRandom = false;
        				break;
        			}
            		// A random game passes null as the opponent id, whereas the user_id branch
            		// passes the id as a string.
            		if (opponentRandom)
            		{
            			if (kindXpress)
            			{
            				((BaseActivity)getActivity()).onLaunchGame(null, GameModel.RULE_SET_EXPRESS);
            			}
            			else
            			{
            				((BaseActivity)getActivity()).onLaunchGame(null, GameModel.RULE_SET_CLASSIC);
            			}
            		}
            		else
            		{
            			// Choosing Facebook starts no game here. It opens FriendsActivity and
            			// passes the current user's id under the extra "id_user", a different key
            			// from the "user_id" argument read above.
            			Intent intentFriends = new Intent(getActivity(), FriendsActivity.class);
            			intentFriends.putExtra("id_user", AppData.user.getId());
            			startActivity(intentFriends);
            			// overridePendingTransition must follow startActivity to apply the slide
            			// animation to that transition.
            			getActivity().overridePendingTransition( R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
            		}
            	}
            }
        });

		btnGoToTournaments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host activity is finished after TournamentsActivity starts, so pressing back
				// from tournaments does not return to the host.
				Intent intent = new Intent(getActivity(), TournamentsActivity.class);
				startActivity(intent);
				getActivity().finish();
				getActivity().overridePendingTransition( R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
			}
		});

		return rootView;
	}

	/**
	 * Returns a listener that checks radioXpress when checked is true and radioClassic otherwise.
	 * RadioGroup.check clears the other button in the group.
	 */
	private View.OnClickListener setXpressRadioChecked(final boolean checked)
	{
		return new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (checked) 
				{
					radioGroupKind.check(R.id.radioXpress);
				}
				else	
				{
					radioGroupKind.check(R.id.radioClassic);
				}
			}
		};
	}

	/**
	 * Inverts the flag, so passing true yields a listener that checks radioClassic.
	 */
	private View.OnClickListener setClassicRadioChecked(final boolean checked)
	{
		return setXpressRadioChecked(!checked);
	}

	/**
	 * Same pattern as setXpressRadioChecked, applied to the opponent group: true checks
	 * radioRandom and false checks radioFacebook.
	 */
	private View.OnClickListener setRandomRadioChecked(final boolean checked)
	{
		return new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (checked)
				{
					radioGroupOpponent.check(R.id.radioRandom);
				}
				else
				{
					radioGroupOpponent.check(R.id.radioFacebook);
				}
			}
		};
	}

	private View.OnClickListener setFacebookRadioChecked(final boolean checked)
	{
		return setRandomRadioChecked(!checked);
	}
}
