/*
 * Shows a paged ranking list and extends it as the user scrolls. Requests go out to the host
 * activity through RankingTournamentInterface, and results come back through showRanking, which
 * either builds a fresh adapter or adds a page before or after the rows already shown.
 * requestFilter chooses between paging around the user's own rank and paging from the top.
 * restoreRankingParams must run before a new kind of request, so that the next result replaces the
 * list instead of being merged into it. The scroll callbacks from the pull-to-refresh list move
 * lowestVisitedPage or highestVisitedPage one step and send it in params as "page".
 */
package com.quarotix.android.enumerados.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.ProfileActivity;
import com.quarotix.android.enumerados.activities.RankingActivity;
import com.quarotix.android.enumerados.adapters.RankingAdapter;
import com.quarotix.android.enumerados.entity.Entry;
import com.quarotix.android.enumerados.entity.RankingPage;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;
import com.quarotix.android.enumerados.views.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class RankingTournamentFragment extends Fragment implements View.OnClickListener,PullToRefreshListView.OverScrollListener, RankingAdapter.RankingCellListener {

    /**
     * Filter codes passed to the host with every request; onCreateView always sets filter to
     * RANKING_FILTER_WORLD.
     */
    public static int RANKING_FILTER_FACEBOOK = 1;
    public static int RANKING_FILTER_FRIENDS = 2;
    public static int RANKING_FILTER_WORLD = 3;
    public static int RANKING_FILTER_AGENDA = 4;

    /**
     * Kind of request in flight, kept in requestFilter; showRanking reads it to decide how the
     * page bounds are derived.
     */
    public static int MINE_REQUEST = 0;
    public static int TOP_REQUEST = 1;
    public static int SEARCH_REQUEST = 2;
    /**
     * Divisor that turns entry counts and positions into page numbers in showRanking.
     */
    public static double CONT = 7.0;


    /**
     * newEntries holds the latest result; oldEntries is the list handed to the adapter, and later
     * pages are added to it in place.
     */
    ArrayList<Entry> newEntries;
    ArrayList<Entry> oldEntries;
    private RankingPage rankingPage;

    private int page = 0;

    /**
     * The outermost page numbers requested so far; each scroll to an edge moves one of them a step
     * outward and sends the new value.
     */
    private int highestVisitedPage = 0;
    private int lowestVisitedPage = 0;

    private int requestFilter = 0;

    /**
     * newSearch makes showRanking rebuild the adapter on the next non-empty result. searching
     * turns off scroll paging and makes the label show the stored user position instead of the one
     * in the result.
     */
    private boolean newSearch = false;
    private boolean searching = false;

    private int highestPage;
    private int lowestPage;
    private int total;
    private int position;

    /**
     * PREVIOUS_PAGE or NEXT_PAGE, set by the scroll callbacks so that showRanking knows whether to
     * prepend or append.
     */
    private int requestedPagePosition;

    /**
     * Parameters shared by every call to the host; only "page" is set here, and
     * restoreRankingParams empties the map.
     */
    private HashMap params = new HashMap();
    private ArrayList<Integer> displayedPages = new ArrayList<Integer>();

    private RankingTournamentInterface listener;
    private LinearLayout btnSeeTop, btnYourRank;
    private LinearLayout previousLinear;

    private PullToRefreshListView lvRank;
    private TextView tvHeaderRank,yourRankText;
    private RankingAdapter rankingAdapter;
    private EditText etSearch;

    private View header;
    private int filter;
    private Button btnRankFB;
    private Button btnRankFriends;
    private Button btnRankGlobal;

    /**
     * Runs after onCreateView, so listener and filter are already set when the first request for
     * the user's own rank goes out with no page parameter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestFilter = MINE_REQUEST;
        listener.rankingMineRequest(filter,params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranking_tournaments, container, false);
        searching = false;

        btnSeeTop = (LinearLayout)view.findViewById(R.id.btn_see_top);
        btnYourRank = (LinearLayout)view.findViewById(R.id.btn_your_rank);
        lvRank = (PullToRefreshListView)view.findViewById(R.id.lv_rank);
        tvHeaderRank = (TextView)view.findViewById(R.id.tv_header_rank);
        tvHeaderRank.setText(getResources().getString(R.string.tv_your_rank_static));

        yourRankText = (TextView)view.findViewById(R.id.your_rank);
        // Shows the stored position until the first result replaces it.
        yourRankText.setText(String.valueOf(AppData.user.getPosition()));

        lvRank.setListener(this);

        tvHeaderRank.setTypeface(Utils.getTypeface());

        btnSeeTop.setOnClickListener(this);
        btnYourRank.setOnClickListener(this);

        filter = RANKING_FILTER_WORLD;

        // The host activity must implement RankingTournamentInterface, or this cast throws
        // ClassCastException.
        listener = (RankingTournamentInterface) getActivity();

        return view;
    }

    /**
     * Takes a result for the current requestFilter. rankingPage is read for mine and top requests,
     * and also by the label update at the end when not searching. searchResult is used only for
     * search requests.
     */
    public void showRanking(RankingPage rankingPage, ArrayList<Entry> searchResult){
        if (requestFilter == MINE_REQUEST) {
            page = rankingPage.getPage();
            total = rankingPage.getTotalEntries();
            position = rankingPage.getMe().getPosition();
            // Example: total 100 and position 30 give highestPage (100-30)/7.0 = 10, and
            // lowestPage -(30/7.0) = -4.28, truncated to -4.
            highestPage = (int) ((total - position) / CONT);
            lowestPage = (int) -(position / CONT);
            newEntries = rankingPage.getEntries();
        } else if(requestFilter == TOP_REQUEST){
            page = rankingPage.getPage();
            total = rankingPage.getTotalEntries();
            // Example: total 100 gives ceil(100/7.0) = ceil(14.28) = 15.
            highestPage = (int)Math.ceil(total / CONT);
            lowestPage = page;
            newEntries = rankingPage.getEntries();
        } else{
            lowestPage = 0;
            highestPage = 0;
            page = 0;
            newEntries = searchResult;
        }
        displayedPages.add(page);
        // An empty result leaves the list and the adapter untouched; only the position label below
        // is updated.
        if(!newEntries.isEmpty()) {
            // Handles the first result, or the first one after restoreRankingParams. It replaces
            // the list and scrolls to the row whose user id matches the logged-in user, if there
            // is one.
            if (oldEntries == null || newSearch) {
                newSearch = false;
                oldEntries = newEntries;
                rankingAdapter = new RankingAdapter(getActivity(), getActivity(), oldEntries, false);
                rankingAdapter.notifyDataSetInvalidated();
                rankingAdapter.setListener(this);
                lvRank.setAdapter(rankingAdapter);
                for (int i = 0; i < newEntries.size(); i++) {
                    if (newEntries.get(i).getUser_id() == AppData.user.getId()) {
                        lvRank.setSelection(i);
                        break;
                    }
                }
            } else {
                // An earlier page goes to the front so that ranks stay in order. If
                // requestedPagePosition is neither constant, nothing is added, but the adapter is
                // still notified.
                if (requestedPagePosition == RankingPage.PREVIOUS_PAGE) {
                    oldEntries.addAll(0, newEntries);
                } else if (requestedPagePosition == RankingPage.NEXT_PAGE) {
                    oldEntries.addAll(newEntries);
                }
                rankingAdapter.notifyDataSetChanged();
            }
        }

        // While searching, the label falls back to the stored user position; otherwise it shows
        // the position from this result.
        if(!searching)
            yourRankText.setText(String.valueOf(rankingPage.getMe().getPosition()));
        else
            yourRankText.setText(String.valueOf(AppData.user.getPosition()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_your_rank:
                if (listener != null) {
                    searching = false;
                    // Resets the paging state so that the reply replaces the list rather than
                    // being merged into it.
                    restoreRankingParams(filter, MINE_REQUEST);
                    listener.rankingMineRequest(filter,params);
                }
                break;
            case R.id.btn_see_top:
                if (listener != null) {
                    searching = false;
                    restoreRankingParams(filter, TOP_REQUEST);
                    listener.rankingTopRequest(filter, params);
                }
                break;
        }
    }

    /**
     * Asks again for the page around the user's own rank, with whatever page number params
     * currently hold.
     */
    public void fbFriendsLoaded(){
        if (listener != null) {
            requestFilter = MINE_REQUEST;
            listener.rankingMineRequest(filter,params);
        }
    }

    public void setRefreshing(boolean isRefreshing){
        lvRank.setRefreshing(isRefreshing);
    }

    /**
     * Call this before a fresh mine or top request. Top paging starts at page 1 and mine paging at
     * 0, so both visited bounds start there and each scroll moves one of them away.
     */
    public void restoreRankingParams(int filter, int requestFilter){
        newSearch = true;
        displayedPages.clear();
        this.filter = filter;
        this.requestFilter = requestFilter;
        rankingPage = null;
        params.clear();
        if(requestFilter == TOP_REQUEST) {
            highestVisitedPage = 1;
            lowestVisitedPage = 1;
        } else {
            highestVisitedPage = 0;
            lowestVisitedPage = 0;
        }
    }

    @Override
    public void onScrollTopReached() {
        Log.d("Scroll", "TOP");
        // Does nothing while searching or once the first row shown has rank 1. Otherwise it asks
        // for the page below lowestVisitedPage, which becomes negative for mine requests.
        if((rankingAdapter.getItem(0).getPosition()!=1)&&(!searching)) {
            requestedPagePosition = RankingPage.PREVIOUS_PAGE;
            lowestVisitedPage= lowestVisitedPage - 1;
            params.put("page", lowestVisitedPage);
            lvRank.setRefreshing(true);
            if (requestFilter == MINE_REQUEST) {
                listener.rankingMineRequest(filter, params);
            } else {
                listener.rankingTopRequest(filter, params);
            }
        }
    }

    @Override
    public void onScrollBottomReached() {
        Log.d("Scroll", "BOTTOM");
        // Does nothing while searching or once the last row's rank equals total, the entry count
        // from the latest mine or top result.
        if((rankingAdapter.getItem(rankingAdapter.getCount()-1).getPosition()!=total)&&(!searching)) {
            requestedPagePosition = RankingPage.NEXT_PAGE;
            highestVisitedPage++;
            params.put("page", highestVisitedPage);
            lvRank.setRefreshing(true);
            if (requestFilter == MINE_REQUEST) {
                listener.rankingMineRequest(filter,params);
            } else {
                listener.rankingTopRequest(filter, params);
            }
        }
    }

    /**
     * Opens the tapped rival's profile and finishes the host activity, so going back does not
     * return here; the slide animation applies to this transition.
     */
    @Override
    public void onAvatarClicked(int rivalId, String fbId) {
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        intent.putExtra("id",rivalId);
        intent.putExtra("fb_id",fbId);
        intent.putExtra("from_activity", ProfileActivity.FROM_RANKING);
        startActivity(intent);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
    }

    /**
     * Needs the host to be a RankingActivity for its support fragment manager; the dialog gets the
     * rival id as "user_id".
     */
    @Override
    public void onChallengeClicked(int userId) {
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userId);
        StartGameDialogFragment dialog = new StartGameDialogFragment();
        dialog.setArguments(bundle);
        dialog.show(((RankingActivity)getActivity()).getSupportFragmentManager(),"startGame");

    }


    @Override
    public void onNewGameClicked(int userId, int ruleSet) {
        if (listener != null)
            listener.onLaunchGame(userId,ruleSet);
    }

    /**
     * Implemented by the host activity; showRanking is where the results of the two request
     * methods come back in.
     */
    public interface RankingTournamentInterface{
        void rankingMineRequest(int filter, HashMap params);
        void rankingTopRequest(int filter, HashMap params);
        void onAvatarClicked(int rivalId, String fbId);
        void onLaunchGame(int userId, int ruleSet);
    }

}
