/*
 * Shows a tournament ranking in a RankingFragment and answers the fragment's requests. The
 * tournament id comes from the "tournamentId" extra or from a "RankingTournaments" deep link, and
 * every ranking request sends it as tournament_id. Responses update the stored page and the
 * fragment, and they show or hide a progress dialog through runOnUiThread. Choosing a player
 * builds a new Game with the current user as owner, posts it through GameDao, and opens
 * GameActivity on the created game. An avatar tap opens the player's profile, while nickname
 * search and Facebook friends do nothing here.
 */
package com.quarotix.android.enumerados.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.quarotix.android.enumerados.DAO.GameDao;
import com.quarotix.android.enumerados.DAO.RankingPageDao;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.DeepLinkData;
import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.RankingPage;
import com.quarotix.android.enumerados.entity.Tournament;
import com.quarotix.android.enumerados.enumeradosGame.GameRulesManager;
import com.quarotix.android.enumerados.fragments.RankingFragment;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;

import java.util.HashMap;

public class RankingTournamentActivity extends BaseActivity implements RankingFragment.RankingInterface {

    /**
     * Page size added under "count" to the params map after a successful mine request, so only
     * later calls reusing that map send it.
     */
    public static int COUNT = 7;
    private int page;
    private int highestPage;
    private int lowestPage;
    private RankingPage rankingPage;
    private RankingFragment rankingTournamentFragment;
    private Toolbar toolbar;
    /**
     * Taken from extras and overridden by a matching deep link; it stays 0 if neither sets it.
     */
    private int tournamentId;
    private boolean isRefreshing = false;

    private RankingTournamentActivity activity;
    private Tournament theTournament;

    public Tournament getTournament(){
        return this.theTournament;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ranking_tournament);
        activity = this;
        Bundle bundle = this.getIntent().getExtras();
        // Without extras, the id stays 0 and theTournament stays null, so getTournament returns
        // null.
        if(bundle != null){
            this.tournamentId = bundle.getInt("tournamentId");
            this.theTournament = (Tournament) bundle.getSerializable("theTournament");
        }
        Bundle args = new Bundle();
        args.putBoolean("isTournament", true);

        rankingTournamentFragment = (RankingFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_ranking_tournament);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setTitleToolbar(toolbar, getResources().getString(R.string.title_activity_ranking_tournament));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        // The deep link wins over the extras. For example, area "RankingTournaments" with areaID
        // "42" sets tournamentId to 42; a non-numeric areaID makes Integer.valueOf throw
        // NumberFormatException.
        DeepLinkData deepLinkData = getDeepLinkData();
        if (deepLinkData != null) {
            deeplink = true;
            String area = deepLinkData.getArea();
            String areaID = deepLinkData.getAreaID();
            if (area.equalsIgnoreCase("RankingTournaments") && areaID !=null) {
                this.tournamentId = Integer.valueOf(areaID);
            }
        }

    }

    public int getPage() {
            return this.page;
    }


    @Override
    public void onBackPressed() {
        // Runs the default back handling first, then opens the tournaments list and finishes this
        // activity.
        super.onBackPressed();
        Intent tournamentsIntent = new Intent(this, TournamentsActivity.class);
        startActivity(tournamentsIntent);
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
        finish ();
    }

    /**
     * Passes the filter through unchanged; the only change to the request is the tournament id.
     */
    @Override
    public void rankingMineRequest(int rankingFilter, final HashMap params){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(true, activity);
            }
        });

        // Put on every call, overwriting any earlier value, so reused maps always carry the
        // current tournament.
        params.put("tournament_id", tournamentId);

        RankingPageDao.getRankingMine(params, rankingFilter, new RequestListener() {
            @Override
            public void onSuccessRequest( Object result) {
                activity.onSuccessRequest(result);
                rankingPage = (RankingPage)result;
                Log.d("RankingPage", rankingPage.toString());
                Log.i("RankingActivity",result.toString());
                params.put("count", COUNT);
                // page follows the latest response and is what getPage returns.
                page = rankingPage.getPage();
                rankingTournamentFragment.showRanking(rankingPage, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false, activity);
                    }
                });
                rankingTournamentFragment.setRefreshing(false);
            }

            @Override
            public void onFailRequest(int code, String description,Object result) {
                error_code = code;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false, activity);
                    }
                });
                rankingTournamentFragment.setRefreshing(false);
                activity.onFailRequest(code, description,result);
            }
        });
    }

    /**
     * Same flow as rankingMineRequest but calls getRankingTop, also records highestPage, and adds
     * no count.
     */
    @Override
    public void rankingTopRequest(int rankingFilter, final HashMap params){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(true, activity);
            }
        });

        params.put("tournament_id", tournamentId);

        RankingPageDao.getRankingTop(params, rankingFilter, new RequestListener() {
            @Override
            public void onSuccessRequest( Object result) {
                activity.onSuccessRequest(result);
                rankingPage = (RankingPage)result;
                Log.i("RankingActivity",result.toString());
                page = rankingPage.getPage();
                // highestPage is set only here, from the page of the latest top response.
                highestPage = page;
                rankingTournamentFragment.showRanking(rankingPage, null);
                rankingTournamentFragment.setRefreshing(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false, activity);
                    }
                });

            }

            @Override
            public void onFailRequest(int code, String description,Object result) {
                error_code = code;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false, activity);
                    }
                });
                rankingTournamentFragment.setRefreshing(false);
                activity.onFailRequest(code, description,result);
            }
        });
    }

    /**
     * Creates a new game against the given user and opens it
     * @param id the id of the user I am playing against
     * @param rulesId the rules id to use
     */
    @Override
    public void onLaunchGame(int id, int rulesId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(true, activity);
            }
        });
        //create the join
        final Game joinGame = new Game();
        String idUser = String.valueOf(id);
        if (idUser != null) {
            joinGame.setJoined_id(Integer.parseInt(idUser));
            joinGame.setStatus(Game.CREATED_GAME);
        } else {
            joinGame.setStatus(Game.RANDOM_CREATED);
        }
        // The current user owns the game and takes the first turn, starting at turn count 0.
        joinGame.setOwner_id(AppData.user.getId());
        joinGame.setTurn(AppData.user.getId());
        joinGame.setTurn_count(0);
        // Board, chip pools and each side's turn-0 chips all follow rulesId; the pools are sized
        // by that rule set's number_turns.
        joinGame.setBoard(Game.getBoardRandom(rulesId));
        joinGame.setRule_set(rulesId);
        joinGame.createRandomChipsPools(GameRulesManager.INSTANCE.getRuleSet(rulesId).number_turns);
        joinGame.setOwner_chips(joinGame.getChipSetForTurn(true, 0));
        joinGame.setJoined_chips(joinGame.getChipSetForTurn(false, 0));
        joinGame.setOpponent_type("nickname");

        // On success this opens GameActivity on the created game and finishes; on failure it hides
        // the dialog and hands the error to the base activity.
        GameDao.postGames(joinGame, new RequestListener() {
            @Override
            public void onSuccessRequest( Object result) {
                activity.onSuccessRequest(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false, activity);
                    }
                });
                Game myGame = (Game)result;
                Intent intent = new Intent(activity, GameActivity.class);
                intent.putExtra("return_home_explicit", true);
                // The created game's id is passed as a string under "id", with
                // return_home_explicit set to true.
                intent.putExtra("id", String.valueOf(myGame.getId()));
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailRequest(int code, String description,Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false, activity);
                    }
                });
                error_code = code;
                activity.onFailRequest(code, description,result);
            }
        });
    }

    /**
     * This is needed to implement abstract methods needed for game
     * such as launch new game and get facebook friends
     * but not used in tournaments
     */
    @Override
    public void searchByLogin(String nickname){

    }

    @Override
    public void getFbFriends(){}


    /**
     * Starts the profile activity to show specific user information
     * The user is the one selected by one of its avatars in the rankings
     * @param player_id the player id of the user selected
     * @param fb_id the facebook_id of the user selected
     */
    public void onAvatarClicked(int player_id,String fb_id){
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("id",player_id);
        intent.putExtra("fb_id",fb_id);
        // Tells ProfileActivity it was opened from a tournament ranking and passes the tournament
        // id along with the player's ids.
        intent.putExtra("from_activity", ProfileActivity.FROM_TOURNAMENT_RANKING);
        intent.putExtra("tournament_id",tournamentId);
        startActivity(intent);
        finish();
        // The transition is set after finish, so it applies to leaving this activity for the
        // profile.
        overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
    }
}
