/*
 * Shows a user's favourites list in FriendsFragment and carries out the fragment's requests:
 * loading favourites, loading Facebook friends who also play, removing a favourite after a
 * confirmation dialog, and creating a game against a chosen contact. Each network action shows a
 * progress dialog on the UI thread first, hides it in both callbacks, and passes the result on to
 * the inherited onSuccessRequest or onFailRequest. The toolbar edit icon switches the fragment
 * between VIEW and EDIT, and its background tracks that status. deleteFriend stores the target id
 * that okClicked later reads, so the dialog's OK must follow a deleteFriend call.
 */
package com.quarotix.android.enumerados.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.quarotix.android.enumerados.DAO.ContactDao;
import com.quarotix.android.enumerados.DAO.GameDao;
import com.quarotix.android.enumerados.DAO.UserDao;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.Contact;
import com.quarotix.android.enumerados.entity.DeepLinkData;
import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.enumeradosGame.GameRulesManager;
import com.quarotix.android.enumerados.fragments.DialogOkCancelFragment;
import com.quarotix.android.enumerados.fragments.FriendsFragment;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;

public class FriendsActivity extends BaseActivity implements FriendsFragment.FriendsInterface, DialogOkCancelFragment.DialogOkCancelInterface{

    /**
     * Holds this activity so anonymous listeners and runnables can call its methods and pass it to
     * Utils.showProgressDialog.
     */
    private FriendsActivity activity;
    private Toolbar toolbar;
    /**
     * -1 means no user id came in the intent; onCreate then replaces it with the signed-in user's
     * id, so it is set for the rest of the activity's life.
     */
    private int idUser = -1;
    private FriendsFragment friendsFragment;
    private ImageView btn_edit;
    /**
     * Set to true in onCreate only when deep link data is present.
     */
    private boolean explicitReturn = false;

    /**
     * Lets the fragment remove the edit icon, for example when there is nothing to edit.
     */
    public void hideEditModeIcon(){
        btn_edit.setVisibility(View.GONE);
    }

    public void showEditModeIcon(){
        btn_edit.setVisibility(View.VISIBLE);
    }

    /**
     * The two modes shared with FriendsFragment; the edit icon toggles between them and its
     * background shows which one is active.
     */
    public enum STATUS{
        EDIT,VIEW;
    }

    /**
     * Entries whose compareTo matches a validated player contact get that player's id, position
     * and rank status copied in getPlayingFacebookFriends.
     */
    ArrayList<Contact> facebookFriends = new ArrayList<>();
    ArrayList<Contact> invitableFriends = new ArrayList<>();
    /**
     * Cleared and refilled on each successful validation of Facebook ids, then handed to the
     * fragment as the Facebook list.
     */
    ArrayList<Contact> playerFacebookFriends = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        activity = this;

        // Extras are optional; a missing "id_user" key keeps the -1 default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.idUser = bundle.getInt("id_user", -1);
        }
        this.friendsFragment = (FriendsFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_friends);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        btn_edit = (ImageView)toolbar.findViewById(R.id.edit);
        btn_edit.setVisibility(View.VISIBLE);
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // VIEW goes to EDIT and highlights the icon with default_text_color; EDIT goes
                // back to VIEW with a transparent background, matching the mapping in
                // updateStatus.
                if(FriendsActivity.this.friendsFragment.getStatus().equals(STATUS.VIEW)) {
                    btn_edit.setBackgroundColor(getResources().getColor(R.color.default_text_color));
                    FriendsActivity.this.friendsFragment.setStatus(STATUS.EDIT);
                }else {
                    btn_edit.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    FriendsActivity.this.friendsFragment.setStatus(STATUS.VIEW);                }
            }
        });

        // Needs AppData.user to be set before this activity starts.
        if(idUser == -1){
            idUser = AppData.user.getId();
        }

        // When viewing another user's list, the fragment's llButtons row is hidden.
        if(idUser != AppData.user.getId()){
            friendsFragment.llButtons.setVisibility(View.GONE);
        }

        setTitleToolbar(toolbar, getResources().getString(R.string.title_activity_friends));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        DeepLinkData deepLink = getDeepLinkData();
        // Sets the inherited deeplink flag along with explicitReturn.
        if(deepLink != null){
            deeplink = true;
            explicitReturn = true;

        }


    }

    /**
     * Manage the retrieval of playing Facebook friends.
     */
    private void getPlayingFacebookFriends() {

        // Filled with the "id" of each entry in the Graph response's "data" array, parsed from
        // string to long.
        final ArrayList<Long> fb_ids = new ArrayList<Long>();

        // Runs on the UI thread so the dialog is shown correctly even when this is called from a
        // background callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(true,FriendsActivity.this.activity);
            }
        });

        /* make the API call */
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me/friends",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        Log.d("fb frends", response.toString());

                        try {

                            FacebookRequestError error = response.getError();

                            // On a Graph error the progress dialog is hidden and an error dialog
                            // is shown.
                            if(error != null) {
                                FriendsActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.showProgressDialog(false,FriendsActivity.this.activity);
                                        showOkDialog(getString(R.string.error_title), getString(R.string.facebook_error_friends),null);
                                    }
                                });

                            }

                            // Any JSON or number-parsing exception here or in the loop is caught
                            // below and only printed.
                            JSONArray list = response.getJSONObject().getJSONArray("data"); //create an array of the users in JSON format

                            for (int i = 0; i < list.length(); i++) {
                                String f_id = (String) list.getJSONObject(i).get("id");
                                fb_ids.add(Long.parseLong(f_id));
                            }

                            // The server answers with the subset of these Facebook ids that belong
                            // to registered players, as a Contact array.
                            ContactDao.getValidatedFacebookContacts(fb_ids, new RequestListener() {
                                @Override
                                public void onSuccessRequest(Object object) {
                                    Contact[] theContacts = (Contact[])object;
                                    playerFacebookFriends.clear();
                                    // For each player, the contact is kept and copied onto the
                                    // first Facebook friend that compares equal; the break stops
                                    // after that first match.
                                    for( int i=0; i<theContacts.length; i++ ) {
                                        Contact playerContact = theContacts[i];
                                        playerFacebookFriends.add(playerContact);
                                        for( Contact fbFriend : facebookFriends ) {
                                            if (fbFriend.compareTo(playerContact) == 0) {
                                                fbFriend.setId(playerContact.getId());
                                                fbFriend.setPosition(playerContact.getPosition());
                                                fbFriend.setRank_status(playerContact.getRank_status());
                                                break;
                                            }
                                        }
                                    }

                                    // true marks the list as Facebook friends; getFriends passes
                                    // false for favourites.
                                    friendsFragment.setFriends(playerFacebookFriends,true);
                                    FriendsActivity.this.activity.onSuccessRequest(object);

                                    FriendsActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utils.showProgressDialog(false,FriendsActivity.this.activity);

                                        }
                                    });


                                }

                                @Override
                                public void onFailRequest(int errorCode, String errorDescription, Object object) {
                                    FriendsActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utils.showProgressDialog(false,FriendsActivity.this.activity);

                                        }
                                    });

                                    FriendsActivity.this.activity.onFailRequest(errorCode, errorDescription,object);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
        ).executeAsync();

    }

    @Override
    public void onBackPressed() {
        // Back always returns to MainMenuActivity whatever screen opened this one; finish removes
        // this activity from the stack before the slide transition runs.
        Intent intent = new Intent(this, MainMenuActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
    }

    @Override
    public void getFriends() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(true,FriendsActivity.this.activity);
            }
        });
        // Loads the favourites of idUser, which may be another user when one was passed in the
        // intent.
        ContactDao.getFavourites(idUser, new RequestListener() {
            @Override
            public void onSuccessRequest(Object object) {
                activity.onSuccessRequest(object);
                Contact[] theContacts = (Contact[])object;
                ArrayList<Contact> contacts = new ArrayList<>();
                // Null slots are dropped, so a reply of [A, null, B] reaches the fragment as [A,
                // B].
                for( Contact theContact : theContacts ) {
                    if (theContact != null) {
                        contacts.add(theContact);
                    }
                }
                friendsFragment.setFriends(contacts, false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false,FriendsActivity.this.activity);
                    }
                });
            }

            @Override
            public void onFailRequest(int errorCode, String errorDescription, Object object) {
                // Stores the code in the inherited error_code before the common failure handling
                // runs.
                error_code = errorCode;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false,FriendsActivity.this.activity);
                    }
                });
                activity.onFailRequest(errorCode, errorDescription,object);
            }
        });
    }

    @Override
    public void getFbFriends() {
        // Only users with a linked Facebook id can query friends; others get an explanatory dialog
        // and no request is sent.
        if(AppData.user.getFacebookId()!= null){
            getPlayingFacebookFriends();
        }else{

            showOkDialog(getString(R.string.facebook_error_title), getString(R.string.facebook_error_friends),null);

        }

    }

    /**
     * Id of the favourite waiting for confirmation; -1 until deleteFriend is first called.
     */
    private int  idDeleteUser = -1;
    @Override
    public void deleteFriend(int idUser) {
        // The parameter hides the idUser field; the stored id is the friend to remove, not the
        // list owner.
        idDeleteUser = idUser;

        Bundle data = new Bundle();
        data.putString("message",getResources().getString(R.string.delete_friends_body));
        data.putString("title", getResources().getString(R.string.delete_friends_title));

        DialogOkCancelFragment alert = new DialogOkCancelFragment();
        // Registering this activity as listener is what routes the dialog's OK to okClicked.
        alert.setListener(this);
        alert.setArguments(data);
        alert.show(getSupportFragmentManager(), getResources().getString(R.string.tag_dialog_ok_cancel));

    }

    @Override
    public void onLaunchGame(int userId, int ruleSet) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(true,FriendsActivity.this.activity);
            }
        });

        Game game  = new Game();
        // String.valueOf of an int is never null, so the game always gets userId as joined player
        // and status CREATED_GAME.
        String idUser = String.valueOf(userId);
        if(idUser != null){
            game.setJoined_id(Integer.parseInt(idUser));
            game.setStatus(Game.CREATED_GAME);
        }else
            game.setStatus(Game.RANDOM_CREATED);

        // The creator owns the game and plays first, starting from turn count 0.
        game.setOwner_id(AppData.user.getId());
        game.setTurn(AppData.user.getId());
        game.setTurn_count(0);
        game.setBoard(Game.getBoardRandom(ruleSet));
        game.setRule_set(ruleSet);
        // The chip pools must be created, sized by the rule set's number_turns, before turn 0's
        // chips are taken from them: true for the owner, false for the joined player.
        game.createRandomChipsPools(GameRulesManager.INSTANCE.getRuleSet(ruleSet).number_turns);
        game.setOwner_chips(game.getChipSetForTurn(true, 0));
        game.setJoined_chips(game.getChipSetForTurn(false,0));

        // The opponent type is "friend" when the fragment shows the FRIENDS filter, otherwise
        // "fb".
        if(friendsFragment.getFilter() == FriendsFragment.FRIENDS){
            game.setOpponent_type("friend");
        }else
            game.setOpponent_type("fb");


        GameDao.postGames(game, new RequestListener() {
            @Override
            public void onSuccessRequest(Object object) {
                activity.onSuccessRequest(object);

                FriendsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false,FriendsActivity.this.activity);
                    }
                });

                Game myGame = (Game)object;

                // Opens the created game by its id, passed as a string, and asks GameActivity to
                // return home explicitly; finish keeps this list off the back stack.
                Intent i = new Intent(activity, GameActivity.class);
                i.putExtra("return_home_explicit",true);
                i.putExtra("id",String.valueOf(myGame.getId()));
                startActivity(i);
                finish();

            }

            @Override
            public void onFailRequest(int errorCode, String errorDescription, Object object) {
                FriendsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false,FriendsActivity.this.activity);
                    }
                });
                error_code = errorCode;
                activity.onFailRequest(errorCode, errorDescription, object);
            }
        });
    }

    @Override
    public void okClicked() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(true,FriendsActivity.this.activity);
            }
        });
        // Uses the id saved by deleteFriend before the confirmation dialog was shown.
        UserDao.postUnmarkAsFavourite(idDeleteUser, new RequestListener() {
            @Override
            public void onSuccessRequest(Object object) {
                activity.onSuccessRequest(object);
                Log.i("postUnarkAsFavourite", "ha ido bien");
                // Decrements the local favourites count by one instead of fetching it again.
                AppData.user.setFavourites_count(AppData.user.getFavourites_count()-1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false,FriendsActivity.this.activity);
                    }
                });
                // Reloads the list, returns the fragment to VIEW and then updates the icon to
                // match.
                getFriends();
                friendsFragment.setStatus(STATUS.VIEW);
                updateStatus();
            }

            @Override
            public void onFailRequest(int errorCode, String errorDescription, Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false,FriendsActivity.this.activity);
                    }
                });
                activity.onFailRequest(errorCode, errorDescription,object);
            }
        });
    }

    /**
     * Uses the same colour mapping as the edit icon's click handler; does nothing if the fragment
     * is missing.
     */
    private void updateStatus() {
        if(friendsFragment != null){
            if(friendsFragment.getStatus().equals(STATUS.VIEW)) {
                btn_edit.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }else{
                btn_edit.setBackgroundColor(getResources().getColor(R.color.default_text_color));
            }
        }
    }

}
