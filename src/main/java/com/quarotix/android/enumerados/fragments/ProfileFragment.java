/*
 * Shows a user's profile as a sticky-header list and turns taps inside it into navigation or calls
 * to the host activity. The host must implement ProfileInterface: onCreateView looks up the list
 * view and casts the activity. setProfile must come after that, because it builds the
 * ProfileAdapter and registers this fragment as its cell listener. Cell callbacks start another
 * activity and finish the current one, open a start-game dialog, or pass friend and paging actions
 * to the host. The game buttons only act when the shown profile is not the signed-in user.
 */
package com.quarotix.android.enumerados.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.ChatActivity;
import com.quarotix.android.enumerados.activities.GameActivity;
import com.quarotix.android.enumerados.activities.ProfileActivity;
import com.quarotix.android.enumerados.activities.RankingTournamentActivity;
import com.quarotix.android.enumerados.adapters.ProfileAdapter;
import com.quarotix.android.enumerados.entity.FullProfile;
import com.quarotix.android.enumerados.entity.GameModel;
import com.quarotix.android.enumerados.entity.Tournament;
import com.quarotix.android.enumerados.utils.AppData;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ProfileFragment extends Fragment implements View.OnClickListener, ProfileAdapter.CellListener{

    /**
     * Callbacks the host activity supplies; this fragment uses them for game launches, adding
     * friends and loading the next page.
     */
    public interface ProfileInterface {
        void   onDeleteFriend(int id);
        void   onAddFriend(int id);
        void   onLaunchGame(int opponent_id, int mode);
        void   createGame(int userId, int rule_set);
        void   loadNextPage();
        void   upDateViews();
    }
    
	private StickyListHeadersListView stickyList;
	private ProfileInterface listener;
	private FullProfile userProfile;
	private ProfileAdapter profileAdapter;
	/**
	 * True when the shown profile id equals the signed-in user's id; setProfile recomputes it, and
	 * onClick uses it so a user cannot challenge themselves.
	 */
	private boolean isMe = true;
	private String fbId;
	private int id;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	
	View view = inflater.inflate(R.layout.fragment_profile, container, false);
	
	stickyList = (StickyListHeadersListView) view.findViewById(R.id.list);
	
	// The host activity must implement ProfileInterface, otherwise this cast throws
	// ClassCastException.
	listener = (ProfileInterface) getActivity();
	
	return view;
    }
    
    /**
     * Maps the app language to a directory code by substring match, checked in the order es, fr,
     * pt, ja. For example, a language string containing "pt" gives "pt", and anything unmatched
     * gives "en".
     */
    private String setLanguageDir(){
		String path = "en";
		if(AppData.getLanguage().contains("es"))
		{
			path    = "es";
		}else if(AppData.getLanguage().contains("fr"))
		{
			path  = "fr";
		}else if(AppData.getLanguage().contains("pt"))
		{
			path  = "pt";
		}else if(AppData.getLanguage().contains("ja"))
		{
			path    = "ja";
		}
		return path;
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
    }
    
    public void setProfile(FullProfile profile, String id, String fbId){
	userProfile = profile;
	// Integer.valueOf throws NumberFormatException when id is not a decimal number.
	this.id = Integer.valueOf(id);
	this.fbId = fbId;
	isMe = this.id == AppData.user.getId();
	// A new adapter is built on every call, and stickyList must already exist, so this only works
	// after onCreateView.
	profileAdapter = new ProfileAdapter(getActivity(), userProfile, this.id, this.fbId);
	stickyList.setAdapter(profileAdapter);
	profileAdapter.setListener(this);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_classic:
	     // Both game modes are ignored on the user's own profile.
	     if(!isMe)
		 listener.onLaunchGame(id, GameModel.RULE_SET_CLASSIC);
    	    break;

    	case R.id.btn_xpress:
    	    if(!isMe)
    		 listener.onLaunchGame(id, GameModel.RULE_SET_EXPRESS);
        	    break;
        	    
	}
    }
    
    @Override
	public void onRankClicked(Tournament tournament) {
		// Opens the tournament ranking and finishes this activity, so pressing back does not
		// return here.
		Intent i = new Intent(getActivity(), RankingTournamentActivity.class);
		i.putExtra("tournamentId", tournament.id);
		startActivity(i);
		getActivity().overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
		getActivity().finish();
	}

	@Override
	public void onLegalClicked(Tournament tournament) {
		
		
	}

	/**
	 * The host must be a ProfileActivity for this cast to succeed.
	 */
	@Override
	public void onLeaveClicked(Tournament tournament) {
		((ProfileActivity)getActivity()).leaveTournament(tournament);
		
	}
    
    private void openGame(String gameId){
	Intent intent = new Intent(getActivity(), GameActivity.class);
	// GameActivity receives the game id as a string extra under "id".
	intent.putExtra("id", gameId);
	startActivity(intent);
	getActivity().finish();
	getActivity().overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
    }

	@Override
	public void onAvatarClicked(int idUser, boolean gotMessages, int idGame, String oppFbId) {
		// With messages the avatar opens the chat of that game; otherwise it opens the other
		// user's profile by user id and Facebook id.
		if(gotMessages){
		Intent intentMessage = new Intent(getActivity(), ChatActivity.class);
		intentMessage.putExtra("game_id", String.valueOf(idGame));
		intentMessage.putExtra("return_home_explicit", true);
		startActivity(intentMessage);
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
		}else{
	    Intent intent = new Intent(getActivity(), ProfileActivity.class);
	    intent.putExtra("id", idUser);
	    intent.putExtra("fb_id", oppFbId);
	    startActivity(intent);
	    getActivity().finish();
	    getActivity().overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
	}
		
	}

	@Override
	public void onReplayClicked(int rivalId) {
	    Log.d("games", "New game"+String.valueOf(rivalId));
        Bundle bundle=new Bundle();
        bundle.putInt("user_id",rivalId);
        StartGameDialogFragment startGameDialogFragment = new StartGameDialogFragment();
        startGameDialogFragment.setArguments(bundle);
        // The rival id reaches the dialog through its arguments bundle, and the host must be a
        // ProfileActivity to supply the support fragment manager.
        startGameDialogFragment.show(((ProfileActivity)getActivity()).getSupportFragmentManager(),"startGame");
	}

	@Override
	public void onRowClicked(int idGame) {
	    openGame(String.valueOf(idGame));
	    Log.d("games", "Open game"+String.valueOf(idGame));
	}

	@Override
	public void addFriend(int id) {
		listener.onAddFriend(id);
		
	}

	@Override
	public void onMoreClicked() {
		listener.loadNextPage();
		
	}
	
	/**
	 * Only valid after setProfile has created the adapter.
	 */
	public void updateData(){
		profileAdapter.updateData();
	}
}
