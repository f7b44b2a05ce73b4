/*
 * Shows the user's friends with two tabs that switch between app friends and Facebook friends,
 * plus a random-challenge button, and forwards row actions to the hosting FriendsActivity. filter
 * records the active tab. A tab click acts only when it switches tabs: it restyles both buttons,
 * shows or hides the activity's edit-mode icon, and asks the host for the matching list. The host
 * replies through setFriends, which rebuilds the adapter using the current canDelete value.
 * setStatus passes the edit status to that adapter, so setFriends must have run before it.
 */
package com.quarotix.android.enumerados.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.FriendsActivity;
import com.quarotix.android.enumerados.activities.ProfileActivity;
import com.quarotix.android.enumerados.adapters.FriendsAdapter;
import com.quarotix.android.enumerados.entity.Contact;
import com.quarotix.android.enumerados.utils.Utils;

import java.util.ArrayList;

public class FriendsFragment extends Fragment implements FriendsAdapter.FriendsCellListener {

    private FriendsInterface listener;
    private FriendsAdapter adapter;
    private Button btnAll, btnFacebook, btnRandomChallenge;
    private TextView tvFriendsHeader;
    private ListView lvFriends;
    public LinearLayout llButtons;
    /**
     * Starts on FRIENDS, which matches the tab styled active in onCreateView and the getFriends
     * call in onActivityCreated.
     */
    private int filter = FRIENDS;

    public final static int FRIENDS = 1;
    public final static int FACEBOOK = 2;

    /**
     * Read only when setFriends builds a new adapter, so setDeleteOption takes effect from the
     * next list load.
     */
    private boolean canDelete = true;

    private LinearLayout previousLinear;

    private FriendsActivity.STATUS status = FriendsActivity.STATUS.VIEW;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_friends, container,
                false);

        tvFriendsHeader = (TextView) view.findViewById(R.id.tv_friends_header);

        btnAll = (Button) view.findViewById(R.id.btn_all);
        btnFacebook = (Button) view.findViewById(R.id.btn_facebook);
        lvFriends = (ListView) view.findViewById(R.id.lv_friends);
        llButtons = (LinearLayout) view.findViewById(R.id.ll_buttons);
        btnRandomChallenge = (Button) view.findViewById(R.id.btn_random_challenge);

        tvFriendsHeader.setTypeface(Utils.getTypeface());
        btnAll.setTypeface(Utils.getTypeface());
        btnFacebook.setTypeface(Utils.getTypeface());

        // Only the all-friends tab is restyled at start; the Facebook button keeps its layout
        // styling until a tab switch calls deactivateButton on it.
        activateButton(btnAll);

        listener = (FriendsInterface) getActivity();

        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard ignores taps on the tab that is already active, so the list is not
                // fetched again; it also does nothing when no listener is set.
                if(filter != FRIENDS && listener != null){

                    filter = FRIENDS;

                    activateButton(btnAll);deactivateButton(btnFacebook);

                    ((FriendsActivity)getActivity()).showEditModeIcon();

                    listener.getFriends();
                }
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pairs with the FRIENDS handler: switching here hides the edit-mode icon, and
                // switching back shows it again.
                if(filter != FACEBOOK && listener != null){

                    filter = FACEBOOK;

                    activateButton(btnFacebook);deactivateButton(btnAll);

                    ((FriendsActivity)getActivity()).hideEditModeIcon();

                    listener.getFbFriends();
                }
            }
        });

        btnRandomChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartGameDialogFragment dialog = new StartGameDialogFragment();
                Bundle bundle = new Bundle();
                // Passes random set to 1 in place of the user_id argument that onChallengeClicked
                // supplies.
                bundle.putInt("random", 1);
                dialog.setArguments(bundle);
                dialog.show(FriendsFragment.this.getActivity().getSupportFragmentManager(), "startGame");
            }
        });

        return view;
    }

    /**
     * Active and inactive tabs differ only in background drawable and text colour, both taken from
     * resources.
     */
    private void activateButton(Button whichButton){
        whichButton.setBackgroundResource(R.drawable.fake_tab_active_bkg);
        whichButton.setTextColor(getResources().getColor(R.color.default_text_color));
    }

    private void deactivateButton(Button whichButton){
        whichButton.setBackgroundResource(R.drawable.fake_tab);
        whichButton.setTextColor(getResources().getColor(R.color.unselected_text_color));
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int currentFilter) {
        this.filter = currentFilter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.getFriends();
    }

    /**
     * The header shows the real count before any placeholder is added; an empty list shows 0, and
     * one blank Contact is then appended to the caller's list so the adapter, told by empty_list,
     * has one row to draw. Any exception is printed and the current adapter stays in place.
     */
    public void setFriends(ArrayList<Contact> contact_list, boolean showFacebookIcon){

        try{
            boolean empty_list = false;
            if(contact_list.size() == 0) empty_list = true;
            tvFriendsHeader.setText(getString(R.string.tv_have_friends, contact_list.size()));

            if(empty_list) {
                Contact contact = new Contact();
                contact_list.add(contact);
            }

            // The cast requires the host to be a FriendsActivity; the new adapter replaces the old
            // one and reports cell taps back to this fragment.
            adapter = new FriendsAdapter((FriendsActivity) getActivity(), contact_list, showFacebookIcon, empty_list, canDelete);
            adapter.notifyDataSetInvalidated();
            adapter.setListener(this);
            lvFriends.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDeleteOption(boolean permitDelete){
        this.canDelete = permitDelete;
    }

    @Override
    public void onClickDelete(int user_id) {
        if(listener != null){
            listener.deleteFriend(user_id);
        }
    }

    @Override
    public void onClickNewGame(int user_id, int type_id) {
        if(listener != null){
            listener.onLaunchGame(user_id, type_id);
        }
    }

    /**
     * Opens the profile with the user id, the Facebook id and the FROM_FRIENDS origin, then
     * finishes the current activity with a slide transition, so pressing back does not return
     * here.
     */
    @Override
    public void onClickAvatar(int userId, String fbId) {
        Intent profile = new Intent(getActivity(), ProfileActivity.class);
        profile.putExtra("id", userId);
        profile.putExtra("fb_id", fbId);
        profile.putExtra("from_activity", ProfileActivity.FROM_FRIENDS);
        startActivity(profile);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
    }

    /**
     * Opens the start-game dialog for the chosen user, under the same "startGame" tag that the
     * random challenge uses.
     */
    @Override
    public void onChallengeClicked(int user_id, LinearLayout llPlayButtons) {
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", user_id);

        StartGameDialogFragment dialog = new StartGameDialogFragment();
        dialog.setArguments(bundle);
        dialog.show(FriendsFragment.this.getActivity().getSupportFragmentManager(), "startGame");
    }

    /**
     * adapter is created only in setFriends, so this call needs a loaded list;
     * notifyDataSetChanged then redraws the rows in the new mode.
     */
    public void setStatus(FriendsActivity.STATUS status) {
        this.status = status;
        adapter.setStatus(status);
        adapter.notifyDataSetChanged();
    }

    public FriendsActivity.STATUS getStatus() {
        return status;
    }

    /**
     * Host contract: getFriends and getFbFriends are expected to lead to setFriends, while
     * deleteFriend and onLaunchGame receive row actions.
     */
    public interface FriendsInterface{
        void getFriends();
        void getFbFriends();
        void deleteFriend(int user_id);
        void onLaunchGame(int user_id, int type_id);
    }
}
