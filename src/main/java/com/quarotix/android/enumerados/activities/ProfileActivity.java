/*
 * Shows a player's profile, either the signed-in user's own or another player's, and handles the
 * actions its profile fragment triggers. Loading is a chain of asynchronous requests: the full
 * profile, then the first page of finished games, then, for the own profile only, the tournaments
 * the user takes part in. The fragment receives the assembled FullProfile and the progress dialog
 * closes only at the end of that chain. Friend changes rerun the whole chain, while later history
 * pages and leaving a tournament edit the shared fullProfile in place and only refresh the
 * fragment. Back navigation returns to the screen named by the from_activity extra.
 */
package com.quarotix.android.enumerados.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.quarotix.android.enumerados.DAO.GameDao;
import com.quarotix.android.enumerados.DAO.TournamentsDao;
import com.quarotix.android.enumerados.DAO.UserDao;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.DeepLinkData;
import com.quarotix.android.enumerados.entity.FullProfile;
import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.Tournament;
import com.quarotix.android.enumerados.enumeradosGame.GameRulesManager;
import com.quarotix.android.enumerados.fragments.ProfileFragment;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class ProfileActivity extends BaseActivity implements ProfileFragment.ProfileInterface {
    private static final boolean NEWAPI=true;

    /**
     * Reference to this activity, used inside the anonymous listeners, where this would refer to
     * the listener instead.
     */
    private ProfileActivity activity;
    /**
     * Profile being shown. The profile request fills it, and the later requests add completedGames
     * and activeTournaments, so it is null until the first request succeeds.
     */
    private FullProfile fullProfile;
    private ProfileFragment fragmentProfile;
    private String idUser;
    private String idFbUser;
    private Toolbar toolbar;
    /**
     * Screen that opened this one, one of the FROM_ constants below; 0 or any other unknown value
     * sends the user back to the main menu.
     */
    private int fromActivity =0;
    /**
     * Holds -1 when the intent has no tournament_id; it is only passed on when returning to the
     * tournament ranking.
     */
    private int tournamentId;
    public static final int FROM_SETTINGS=1;
    public static final int FROM_RANKING=2;
    public static final int FROM_HELP=3;
    public static final int FROM_TOURNAMENT_RANKING=4;
    public static final int FROM_FRIENDS=5;
    /**
     * Index of the last history page requested. Page 0 arrives with the profile load, and
     * loadNextPage increments before requesting, so its first call asks for page 1.
     */
    private int numPage=0;

    public static final int FINISHED_GAMES_PAGE_SIZE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        activity = this;
        fragmentProfile = (ProfileFragment) getFragmentManager().findFragmentById(R.id.fragment_profile);

        Bundle extras =getIntent().getExtras();
        if (extras!=null) {
            // getInt returns 0 when the id extra is absent, and the check below treats 0 as
            // showing the user's own profile.
            idUser=String.valueOf(extras.getInt("id"));
            idFbUser = extras.getString("fb_id");
            fromActivity = extras.getInt("from_activity",0);
            tournamentId = extras.getInt("tournament_id",-1);

        }

        toolbar=(Toolbar)findViewById(R.id.toolbar);

        // idUser is null when the intent carries no extras at all; in both cases the signed-in
        // user's id and Facebook id are used.
        if (idUser==null||idUser.equals("0")) {
            idUser = String.valueOf(AppData.user.getId());
            idFbUser = AppData.user.getFacebookId();

        }

        if (isMineProfile())
            setTitleToolbar(toolbar,getResources().getString(R.string.title_activity_my_profile));
        else
            setTitleToolbar(toolbar,getResources().getString(R.string.title_activity_profile));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        // Starts the asynchronous load chain; the fragment gets no profile until the chain
        // completes.
        callFullProfile();

        // Sets the inherited deeplink flag when getDeepLinkData returns data for this launch.
        DeepLinkData deepLinkData = getDeepLinkData();
        if (deepLinkData!=null)
            deeplink=true;
    }

    /**
     * Compares the ids as strings, so the id from the intent, stored as a string in onCreate, must
     * match the signed-in user's id as text, e.g. 42 matches "42".
     */
    private boolean isMineProfile() {
        return idUser.equals(String.valueOf(AppData.user.getId()));
    }

    @Override
    public int getUserId() {
        // Parses idUser, which onCreate fills with a decimal number turned into a string.
        return Integer.valueOf(idUser);
    }


    private void callFullProfile() {
        if (idUser != null) {
            // The dialog is shown through runOnUiThread because this method is also called from
            // request callbacks after a friend is added or removed.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.showProgressDialog(true,activity);
                }
            });

            // On success the profile is stored and passed to the base class's onSuccessRequest
            // before games are requested, since callCompletedGames writes into fullProfile.
            UserDao.getFullProfile(Integer.parseInt(idUser), new RequestListener() {
                @Override
                public void onSuccessRequest(Object object) {
                    fullProfile = (FullProfile) object;
                    activity.onSuccessRequest(object);
                    callCompletedGames(idUser);
                }
                @Override
                public void onFailRequest(int errorCode, String errorMsg, Object object) {
                    failRequest(errorCode, errorMsg, object);
                }
            });
        }
    }

    private void callCompletedGames(final String idUser) {
        // The list is rebuilt from page 0 on every full-profile load, so a reload after adding or
        // removing a friend replaces earlier pages instead of appending to them, and paging starts
        // over.
        fullProfile.completedGames = new ArrayList<Game>();
        numPage = 0;
        boolean mine = isMineProfile();

        if (!mine)
        {
            // Another player's profile shows only the games played against that player and no
            // tournaments.
            GameDao.getHistoricGamesVsUser(0,idUser ,new RequestListener() {
                @Override
                public void onSuccessRequest(Object object) {
                    // The response is an array of Game. A game is kept only if its status is none
                    // of the three open states; for example, a CREATED_GAME still waiting for the
                    // opponent is dropped.
                    for (Game game:((Game [])object) ) {
                        int statusGame=game.getStatus();
                        // Skip games that are not finished yet
                        if ((statusGame != Game.ACCEPTED_GAME)&&
                                (statusGame != Game.CREATED_GAME) && (statusGame != Game.RANDOM_CREATED)) {
                            fullProfile.completedGames.add(game);
                        }
                    }

                    // Replaces whatever the profile response held with an empty list, so this path
                    // shows no tournaments.
                    fullProfile.activeTournaments = new ArrayList<Tournament>();
                    // The profile reaches the fragment only here, after the games are filled,
                    // which ends the chain for another player's profile.
                    fragmentProfile.setProfile(fullProfile, idUser, idFbUser);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showProgressDialog(false,activity);
                        }
                    });
                }

                @Override
                public void onFailRequest(int errorCode, String errorMsg, Object object) {
                    failRequest(errorCode, errorMsg, object);
                }
            });
        }
        else
        {
            // History of the own profile; the dialog stays open until callTournaments finishes.
            GameDao.getHistoricGames(0,new RequestListener() {
                @Override
                public void onSuccessRequest(Object object) {
                    for (Game game:((Game [])object) ) {
                        int statusGame=game.getStatus();
                        // Skip games that are not finished yet
                        if ((statusGame != Game.ACCEPTED_GAME)&&
                                (statusGame != Game.CREATED_GAME) && (statusGame != Game.RANDOM_CREATED)) {
                            fullProfile.completedGames.add(game);
                        }
                    }

                    callTournaments();
                }

                @Override
                public void onFailRequest(int errorCode, String errorMsg, Object object) {
                    failRequest(errorCode, errorMsg, object);
                }
            });
        }
    }

    /**
     * Shared error path for the load chain and paging. It stores the code in the inherited
     * error_code, closes the dialog, then lets the base class report the failure. A failing step
     * stops the chain, so setProfile is not called for that load.
     */
    private void failRequest(int errorCode, String errorMsg, Object object) {
        error_code=errorCode;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(false,activity);
            }
        });
        activity.onFailRequest(errorCode,errorMsg,object);
    }

    private void callTournaments() {

        // Fetches the tournament list and keeps only the tournaments in which the signed-in user
        // is a participant.
        TournamentsDao.getTournaments(new RequestListener() {
            @Override
            public void onFailRequest(int errorCode, String errorMsg, Object object) {
                failRequest(errorCode, errorMsg, object);
            }

            @Override
            public void onSuccessRequest(Object object) {
                ArrayList<Tournament> tournaments = new ArrayList<Tournament>(Arrays.asList((Tournament[]) object));
                fullProfile.activeTournaments = new ArrayList<Tournament>();
                for (Tournament tournament : tournaments) {
                    if (tournament.is_participant)
                        fullProfile.activeTournaments.add(tournament);
                }
        // Ends the chain for the own profile by handing the completed profile to the fragment.
        fragmentProfile.setProfile(fullProfile, idUser, idFbUser);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false,activity);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour runs first; then the origin screen is started explicitly with
        // a slide transition and this activity is finished.
        super.onBackPressed();
        Intent intent;

        switch(fromActivity){
            case FROM_SETTINGS:
                intent = new Intent(this, SettingsActivity.class);
                break;
            case FROM_FRIENDS:
                intent = new Intent(this, FriendsActivity.class);
                // The friends list reopens for the signed-in user, not for the profile shown here.
                intent.putExtra("id_user",AppData.user.getId());
                break;
            case FROM_RANKING:
                intent = new Intent(this, RankingActivity.class);
                break;
            case FROM_HELP:
                intent = new Intent(this, HelpActivity.class);
                break;
            case FROM_TOURNAMENT_RANKING:
                intent = new Intent(this, RankingTournamentActivity.class);
                // Passes back the tournament id from the intent, or -1 if none was given.
                intent.putExtra("tournamentId", tournamentId);
                break;
            default:
                intent = new Intent(this, MainMenuActivity.class);
                break;
        }

        if (intent!=null) {
            startActivity(intent);
            overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);

            finish();
        }
    }


    // <summary>
    // this events are linked to the buttons of the profile fragment
    // </summary>
    @Override
    public void onLaunchGame(int userId, int ruleSet)
    {
        // Builds the new game on the device, with its board and chip pools, and posts it; the
        // server's reply supplies the id used to open the game screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(true,activity);
            }
        });

        Game game = new Game();
        String idUser = String.valueOf(userId);
        if (idUser!=null){
            // The opponent is the user id passed in by the fragment.
            game.setJoined_id(Integer.parseInt(idUser));
            game.setStatus(Game.CREATED_GAME);
        }else {
            game.setStatus(Game.RANDOM_CREATED);
        }
        //we are assuming starting a game always will be requested by the owner
        game.setOwner_id(AppData.user.getId());
        // The owner moves first, starting at turn count 0.
        game.setTurn(AppData.user.getId());
        game.setTurn_count(0);
        //create random board according rule set
        game.setBoard(Game.getBoardRandom(ruleSet));
        game.setRule_set(ruleSet);
        //generate random chipsets
        game.createRandomChipsPools(GameRulesManager.INSTANCE.getRuleSet(ruleSet).number_turns);
        //set initial chip sets of both players for the first turn
        game.setOwner_chips(game.getChipSetForTurn(true, 0));
        // The starting sets for turn 0 come from those pools: true selects the owner's set and
        // false the joined player's.
        game.setJoined_chips(game.getChipSetForTurn(false, 0));
        //params for API
        game.setOpponent_type("nickname");
        GameDao.postGames(game, new RequestListener() {
            @Override
            public void onSuccessRequest(Object object) {
                activity.onSuccessRequest(object);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false,activity);
                    }
                });

                // The response object is the created Game; its id is passed to GameActivity as a
                // string.
                Game myGame = (Game) object;
                Intent intent = new Intent(activity, GameActivity.class);
                intent.putExtra("return_home_explicit",true);
                intent.putExtra("id", String.valueOf(myGame.getId()));
                startActivity(intent);
                // Finishing here removes this profile screen from the back stack, so leaving the
                // game does not return to it.
                finish();
            }

            @Override
            public void onFailRequest(int errorCode, String errorMsg, Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false,activity);
                    }
                });
                error_code=errorCode;

                activity.onFailRequest(errorCode, errorMsg, object);
            }
        });
    }

    @Override
    public void onAddFriend(int userId) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(true,activity);
            }
        });

        // The request targets the idUser of the shown profile.
        UserDao.postMarkAsFavourite(Integer.parseInt(idUser), new RequestListener() {
            @Override
            public void onSuccessRequest(Object object) {
                Log.i("postMarkAsFavourite", "ha ido bien");
                // The signed-in user's cached favourites count is adjusted locally rather than
                // fetched again, e.g. 3 becomes 4.
                AppData.user.setFavourites_count(AppData.user.getFavourites_count() + 1);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false,activity);
                    }
                });
                // callFullProfile reloads the whole chain so the fragment reflects the new
                // friendship. upDateViews refreshes the fragment right away with the current data
                // while that reload runs.
                callFullProfile();
                upDateViews();

            }

            @Override
            public void onFailRequest(int errorCode, String errorMsg, Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false,activity);
                    }
                });
                error_code=errorCode;
                activity.onFailRequest(errorCode, errorMsg, object);
            }
        });
    }

    @Override
    public void onDeleteFriend(int userId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(true,activity);
            }
        });

        UserDao.postUnmarkAsFavourite(Integer.parseInt(idUser), new RequestListener() {
            @Override
            public void onSuccessRequest(Object object) {
                activity.onSuccessRequest(object);

                Log.i("postUnarkAsFavourite", "ha ido bien");
                // Local count adjustment, the reverse of onAddFriend, e.g. 4 becomes 3.
                AppData.user.setFavourites_count(AppData.user.getFavourites_count() - 1);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false,activity);
                    }
                });

                // Reloads the profile, games and tournaments, which also resets paging to page 0.
                callFullProfile();

            }

            @Override
            public void onFailRequest(int errorCode, String errorMsg, Object object) {
                Log.i("postUnmarkAsFavourite", errorMsg);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false,activity);
                    }
                });

                activity.onFailRequest(errorCode, errorMsg, object);
            }
        });
    }

    /**
     * Leaves the given tournament and removes it from the shown profile.
     * @param tournament the tournament selected
     */
    public void leaveTournament(final Tournament tournament)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(true,activity);
            }
        });

        // Only the tournament id is sent to the server.
        TournamentsDao.leaveTournament(tournament.id,new RequestListener() {
            @Override
            public void onFailRequest(int errorCode, String errorMsg, Object object) {
                Log.i("PopUpTorunament", "onFail, leaveTorunament");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false,activity);
                    }
                });
                error_code=errorCode;
                activity.onFailRequest(errorCode, errorMsg, object);
            }

            @Override
            public void onSuccessRequest(Object object) {
                activity.onSuccessRequest(object);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false,activity);
                    }
                });
                Log.i("Profile", "onSuccess, leaveTorunament");
                // Edits the list locally instead of reloading. ArrayList.remove matches by equals,
                // so the argument must be an element of the list or equal to one.
                fullProfile.activeTournaments.remove(tournament);
                fragmentProfile.updateData();
            }
        });
    }

    @Override
    public void createGame(int idUser, int ruleSet)
    {
        // Follows the same path as the fragment's launch button.
        onLaunchGame(idUser,ruleSet);
    }

    @Override
    public void upDateViews() {

        fragmentProfile.updateData();
    }

    @Override
    public void loadNextPage() {
        // Incremented before the request, so the page after the last loaded one is requested, e.g.
        // 0 becomes 1.
        numPage++;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(true,activity);
            }
        });


        // Another player's profile pages through the games against him, as its first page does.
        RequestListener pageListener = new RequestListener() {
            @Override
            public void onSuccessRequest(Object object) {

                // An empty page means the history has no more games; a toast tells the user and
                // nothing is added.
                if (((Game [])object).length==0) {
                    Toast.makeText(ProfileActivity.this,R.string.no_more_games,Toast.LENGTH_LONG).show();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.showProgressDialog(false, activity);
                        }
                    });
                }
                else
                {
                    for (Game game:((Game [])object) ) {
                        int statusGame=game.getStatus();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showProgressDialog(false, activity);
                            }
                        });

                        // Skip games that are not finished yet
                        if ((statusGame != Game.ACCEPTED_GAME)&&
                                (statusGame != Game.CREATED_GAME) && (statusGame != Game.RANDOM_CREATED)) {
                            // Appends to the list built by callCompletedGames, so pages accumulate
                            // until the next full reload resets the list.
                            fullProfile.completedGames.add(game);
                        }
                    }

                    // updateData redraws the fragment from the shared fullProfile without setting
                    // a new one.
                    fragmentProfile.updateData();
                }
            }

            @Override
            public void onFailRequest(int errorCode, String errorMsg, Object object) {
                failRequest(errorCode, errorMsg, object);
            }
        };
        // The own profile pages through the same endpoint used by callCompletedGames, so each page
        // continues the same history.
        if (isMineProfile())
            GameDao.getHistoricGames(numPage, pageListener);
        else
            GameDao.getHistoricGamesVsUser(numPage, idUser, pageListener);
    }
}
