/*
 * Hosts a ranking fragment and answers its requests. It fetches the user's own ranking page or the
 * top page through RankingPageDao, and searches players by nickname through ConditionsDAO. It can
 * also load Facebook friends with a Graph API "me/friends" call and then ask for the ranking among
 * them. Each request shows a progress dialog on the UI thread. Its callbacks hide the dialog,
 * store the returned RankingPage and page number, stop the fragment's refresh indicator, and pass
 * errors to the base activity. The fb_ids list lasts across requests, and back navigation goes to
 * the main menu.
 */
package com.quarotix.android.enumerados.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.quarotix.android.enumerados.DAO.ConditionsDAO;
import com.quarotix.android.enumerados.DAO.RankingPageDao;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.Conditions;
import com.quarotix.android.enumerados.entity.Contact;
import com.quarotix.android.enumerados.entity.DeepLinkData;
import com.quarotix.android.enumerados.entity.Entry;
import com.quarotix.android.enumerados.entity.RankingPage;
import com.quarotix.android.enumerados.fragments.RankingFragment;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingActivity extends BaseActivity implements RankingFragment.RankingInterface {

    /**
     * Filter codes the fragment passes in; in this class only FACEBOOK changes the request, by
     * adding the fb_ids parameter, while FRIENDS has an empty branch.
     */
    public static int RANKING_FILTER_FACEBOOK = 1;
    public static int RANKING_FILTER_FRIENDS = 2;
    public static int RANKING_FILTER_WORLD = 3;
    public static int RANKING_FILTER_AGENDA = 4;
    /**
     * Page size that a successful mine request puts under "count" into the caller's params map, so
     * only later requests that reuse that map send it.
     */
    public static int COUNT = 7;
    private int page;
    private int highestPage;
    private int lowestPage;
    private RankingPage rankingPage;
    private RankingFragment rankingFragment;
    private Toolbar toolbar;
    private boolean isRefreshing = false;

    /**
     * Facebook ids sent with FACEBOOK-filter requests; getFbFriends clears and refills it, and the
     * request methods build it from allFacebookFriends only while it is empty.
     */
    private ArrayList<Long> fb_ids = new ArrayList<>();

    private ArrayList<Contact> allFacebookFriends = new ArrayList<>();

    /**
     * Holds this instance so anonymous listeners and runnables can reach the activity, where a
     * bare "this" would mean the listener.
     */
    private RankingActivity activity;

    private boolean rankingMineRequestFlag = false;
    private boolean rankingTopRequestFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_ranking);
        // The fragment is declared in the layout, so it can be looked up only after setContentView
        // has inflated it.
        rankingFragment = (RankingFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_ranking);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setTitleToolbar(toolbar, getResources().getString(R.string.title_activity_ranking));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        // deeplink is a BaseActivity flag; here it is set when deep link data is present, and the
        // link's contents are not used.
        DeepLinkData deepLinkData = getDeepLinkData();
        if (deepLinkData != null) {
            deeplink = true;
        }

    }

    @Override
    public void onBackPressed() {
        // Back always opens the main menu instead of returning to the previous screen, and finish
        // removes this activity from the stack.
        Intent mainMenuIntent = new Intent(this, MainMenuActivity.class);
        startActivity(mainMenuIntent);
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
        finish();
    }

    public int getPage() {
        return this.page;
    }

    /**
     * Requests the "mine" ranking page for the filter, shows it in the fragment, and records its
     * page number; failures reach BaseActivity.onFailRequest with error_code set first.
     */
    @Override
    public void rankingMineRequest(int rankingFilter, final HashMap params) {

        // Posted with runOnUiThread because this method is also called from the Graph callback in
        // getFbFriends, which may not run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(true, activity);
            }
        });

        if (rankingFilter == RANKING_FILTER_FACEBOOK) {
            // The list is built only when empty, so repeated requests do not append duplicates; a
            // fbId that is not numeric makes parseLong throw NumberFormatException.
            if (fb_ids.size() < 1) {
                for (Contact contact : allFacebookFriends) {
                    fb_ids.add(Long.parseLong(contact.getFbId()));
                }
            }
            // The map holds the fb_ids list object itself, so later changes to fb_ids show up in
            // this map too.
            params.put("fb_ids", fb_ids);
        } else if (rankingFilter == RANKING_FILTER_FRIENDS) {

        }

        RankingPageDao.getRankingMine(params, rankingFilter, new RequestListener() {
            @Override
            public void onSuccessRequest( Object result) {
                activity.onSuccessRequest(result);
                rankingPage = (RankingPage) result;
                Log.d("RankingPage", rankingPage.toString());
                Log.i("RankingActivity", result.toString());
                // Added after the request has already been sent, so it affects only later calls
                // with this same map. For example, the first call sends no count, and a second
                // call with the same map sends count 7.
                params.put("count", COUNT);
                // page follows the latest response and is what getPage returns.
                page = rankingPage.getPage();
                // A page with a null entry list; searchByLogin passes the opposite pair.
                rankingFragment.showRanking(rankingPage, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false, activity);
                    }
                });
                rankingFragment.setRefreshing(false);
            }

            @Override
            public void onFailRequest(int code, String description,Object result) {
                // error_code is stored before the base handler runs, so that handler can read it.
                error_code = code;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false, activity);
                    }
                });
                rankingFragment.setRefreshing(false);
                activity.onFailRequest(code, description,result);
            }
        });

    }

    /**
     * Same flow as rankingMineRequest but calls getRankingTop, also records highestPage, and does
     * not add count to the map.
     */
    @Override
    public void rankingTopRequest(int rankingFilter, final HashMap params) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(true, activity);
            }
        });

        if (rankingFilter == RANKING_FILTER_FACEBOOK) {
            if (fb_ids.size() < 1) {
                for (Contact contact : allFacebookFriends) {
                    fb_ids.add(Long.parseLong(contact.getFbId()));
                }
            }
            params.put("fb_ids", fb_ids);
        } else if (rankingFilter == RANKING_FILTER_FRIENDS) {

        }

        RankingPageDao.getRankingTop(params, rankingFilter, new RequestListener() {
            @Override
            public void onSuccessRequest( Object result) {
                activity.onSuccessRequest(result);
                rankingPage = (RankingPage) result;
                Log.i("RankingActivity", result.toString());
                page = rankingPage.getPage();
                highestPage = page;
                rankingFragment.showRanking(rankingPage, null);
                rankingFragment.setRefreshing(false);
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
                rankingFragment.setRefreshing(false);
                activity.onFailRequest(code, description,result);
            }
        });

    }

    /**
     * Launches a game against the given user
     * @param id the id of the user to start the game.
     * @param rulesid the rules the game will be played with.
     */
    @Override
    public void onLaunchGame(int id, int rulesid ) {
        // The base launcher takes the user id as a string.
        super.onLaunchGame(String.valueOf(id), rulesid);
    }


    @Override
    public void okClicked() {

    }

    /**
     * Looks for players by their nickname and shows the ones found in the ranking.
     * Shows an error dialog if no player has that nickname.
     *
     * @param search Text of the search to perform
     */
    @Override
    public void searchByLogin(String search) {
        // Shows the dialog, sends Conditions holding only the login, and gets matches back as an
        // Entry array.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(true, activity);
            }
        });
        Conditions conditions = new Conditions();
        conditions.setLogin(search);
        ConditionsDAO.getValidatedContacts(conditions, new RequestListener() {
            @Override
            public void onSuccessRequest( Object result) {
                activity.onSuccessRequest(result);
                ArrayList<Entry> playersContacts = new ArrayList<>();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false, activity);
                    }
                });

                Entry[] theContacts = (Entry[]) result;

                // An empty array means no player has that nickname, so only the error dialog is
                // shown and the ranking is left unchanged.
                if (theContacts.length == 0) {//we dont have a contact with that nick
                    showOkDialog(getString(R.string.error_title), getString(R.string.nick_not_found), getString(R.string.tag_dialog_ok));
                } else {
                    // The array is copied into a list because showRanking takes entries as a list.
                    for (int i = 0; i < theContacts.length; i++) {
                        playersContacts.add(theContacts[i]);
                    }
                    // Null page with an entry list, so the fragment gets the search results in
                    // place of a ranking page.
                    rankingFragment.showRanking(null, playersContacts);
                }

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
                activity.onFailRequest(code, description,result);
            }
        });
    }

    /**
     * Obtains a list of facebook friends and requests their ranking
     */
    @Override
    public void getFbFriends() {
        // The dialog is shown here and hidden in the Graph callback, which then starts
        // rankingMineRequest and its own dialog cycle.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(true, activity);
            }
        });
        // Uses the current Facebook access token with no extra parameters; the callback receives
        // the response.
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me/friends",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // Hidden first, whatever the outcome of the response.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showProgressDialog(false, activity);
                            }
                        });
                        Log.d("fb frends", response.toString());
                        try {
                            // This branch shows a dialog but does not return, so the parsing below
                            // still runs; any exception from it is caught and printed.
                            if (response.getError() != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils.showProgressDialog(false, activity);
                                        showOkDialog(getString(R.string.error_title), getString(R.string.facebook_error_friends), null);
                                    }
                                });

                            }
                            JSONArray friends = response.getJSONObject().getJSONArray("data");
                            // Cleared so the list holds only the friends just returned. If none
                            // are returned, it stays empty, and rankingMineRequest then rebuilds
                            // it from allFacebookFriends.
                            fb_ids.clear();
                            for (int i = 0; i < friends.length(); i++) {
                                JSONObject person = friends.getJSONObject(i);
                                // Graph returns each id as a JSON string, so it is cast and parsed
                                // to a Long.
                                fb_ids.add(Long.parseLong((String) person.get("id")));
                            }

                            //now get the ranking among facebook friends
                            HashMap params = new HashMap();
                            // A fresh map, so this request carries no count until it succeeds.
                            rankingMineRequest(RANKING_FILTER_FACEBOOK, params);


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        // Runs in the background; this method returns before the callback runs.
        request.executeAsync();
    }
}
