/*
 * Shows a paged leaderboard with filter tabs (Facebook, friends, world), a login search box and
 * pull-to-refresh paging in both directions. Clicks and scroll edges call RankingInterface methods
 * on the host activity with the current filter and a shared params map, and the host hands results
 * back through showRanking. restoreRankingParams must run before each new query: it resets the
 * page counters, clears params and sets newSearch, so the next showRanking replaces the list
 * instead of extending it. The requestFilter, requestedPagePosition and searching fields record
 * what the pending request was, so showRanking and the scroll handlers can interpret the reply.
 */
package com.quarotix.android.enumerados.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.BaseActivity;
import com.quarotix.android.enumerados.activities.ProfileActivity;
import com.quarotix.android.enumerados.adapters.RankingAdapter;
import com.quarotix.android.enumerados.entity.Entry;
import com.quarotix.android.enumerados.entity.RankingPage;
import com.quarotix.android.enumerados.entity.Tournament;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;
import com.quarotix.android.enumerados.views.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class RankingFragment extends Fragment implements View.OnClickListener, RankingAdapter.RankingCellListener,
		PullToRefreshListView.OverScrollListener {

	public interface RankingInterface {
		public void getFbFriends();
		public void rankingMineRequest(int filter, HashMap params);
		public void rankingTopRequest(int filter, HashMap params);
		public void searchByLogin(String login);
		public void onLaunchGame(int opponent_id, int mode);
	}

	private PullToRefreshListView lvRank;
	private Button btnRankGlobal, btnRankFriends, btnRankFB;
	private LinearLayout btnSeeTop;
	private LinearLayout btnYourRank;
	private EditText etSearch;
	private TextView tvHeaderRank;
	private TextView yourRankText;

	/**
	 * Filter codes 1 to 3 follow the button order in refreshButtons; code 4 has no button and
	 * highlights none.
	 */
	public static int RANKING_FILTER_FACEBOOK = 1;
	public static int RANKING_FILTER_FRIENDS = 2;
	public static int RANKING_FILTER_WORLD = 3;
	public static int RANKING_FILTER_AGENDA = 4;

	private Tournament tournament;

	// Requests
	public static int MINE_REQUEST = 0;
	/**
	 * Request kinds kept in requestFilter: MINE loads the page around the user, TOP starts from
	 * the first page, and SEARCH holds login-search results with paging turned off.
	 */
	public static int TOP_REQUEST = 1;
	public static int SEARCH_REQUEST = 2;

	private int page = 0;
	/**
	 * Page numbers last requested downward and upward. Mine queries start at 0 and go negative
	 * when scrolling up; top queries start at 1.
	 */
	private int highestVisitedPage = 0;
	private int lowestVisitedPage = 0;

	// Para que cuando cambie de filtro, qué request es?
	private int requestFilter = 0;

	/**
	 * oldEntries is the list behind the adapter; later replies are put in front of it or added at
	 * its end.
	 */
	ArrayList<Entry> oldEntries, newEntries;
	private boolean newSearch = false;
	/**
	 * While true, scroll paging is off and outside tournaments the rank label shows the stored
	 * user position.
	 */
	private boolean searching = false;

	/**
	 * Entries per page, kept as a double so the page arithmetic in showRanking divides in floating
	 * point.
	 */
	public static double CONT = 7d; // Count of entries to a new page
	private RankingPage rankingPage;
	private int filter;
	private RankingInterface listener;
	private RankingAdapter rankingAdapter;
	private int total;
	private int highestPage;
	private int lowestPage;
	private int position;
	/**
	 * Set to PREVIOUS_PAGE or NEXT_PAGE by the scroll handlers, so showRanking knows where to
	 * insert the reply.
	 */
	private int requestedPagePosition;
	private boolean isTournament = false;
	/**
	 * Shared request parameters. Only the "page" key is set here, and it is cleared on every new
	 * query.
	 */
	private HashMap params = new HashMap();
	private ArrayList<Integer> displayedPages = new ArrayList<Integer>();
	
	private LinearLayout previousLinear;
	private View header;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load after creation is the user's own page under the world filter. listener
		// was assigned in onCreateView, which runs before this.
		requestFilter = MINE_REQUEST;
		listener.rankingMineRequest(filter, params);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ranking, container, false);

		Bundle it = getActivity().getIntent().getExtras();
		if (it != null) {
			// The tournamentId extra only drives the layout; isTournament() checks the
			// deserialized tournament object instead.
			if (it.containsKey("tournamentId"))
				isTournament = true;
			if (it.containsKey("theTournament")) {
				tournament = (Tournament) it.getSerializable("theTournament");
			}
		}

		searching = false;
		btnRankGlobal = (Button) view.findViewById(R.id.btn_rank_global);
		btnRankFriends = (Button) view.findViewById(R.id.btn_rank_friends);
		btnRankFB = (Button) view.findViewById(R.id.btn_rank_fb);
		btnSeeTop = (LinearLayout) view.findViewById(R.id.btn_see_top);
		btnYourRank = (LinearLayout) view.findViewById(R.id.btn_your_rank);
		lvRank = (PullToRefreshListView) view.findViewById(R.id.lv_rank);

		etSearch = (EditText) view.findViewById(R.id.et_search);
		tvHeaderRank = (TextView) view.findViewById(R.id.tv_header_rank);
		tvHeaderRank.setText(getResources().getString(R.string.tv_your_rank_static));
		yourRankText = (TextView) view.findViewById(R.id.your_rank);
		yourRankText.setText(String.valueOf(AppData.user.getPosition()));

		lvRank.setListener(this);

		etSearch.setTypeface(Utils.getTypeface());
		btnRankGlobal.setTypeface(Utils.getTypeface());
		btnRankFriends.setTypeface(Utils.getTypeface());
		btnRankFB.setTypeface(Utils.getTypeface());
		tvHeaderRank.setTypeface(Utils.getTypeface());

		btnSeeTop.setOnClickListener(this);
		btnYourRank.setOnClickListener(this);
		btnRankGlobal.setOnClickListener(this);
		btnRankFB.setOnClickListener(this);
		btnRankFriends.setOnClickListener(this);

		etSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				boolean done = false;

				// A key-down of Enter, or a key-down carrying the IME editor-action flag, starts a
				// world-ranking search for the trimmed login.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					Editable login = etSearch.getText();
					String sLogin = login.toString();
					sLogin = sLogin.trim();
					if (listener != null) {
						Utils.hideKeyboard(getActivity());
						restoreRankingParams(RANKING_FILTER_WORLD, SEARCH_REQUEST);
						searching = true;
						listener.searchByLogin(sLogin);
					}
					done = true;
				} else if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getFlags() & KeyEvent.FLAG_EDITOR_ACTION) != 0) {
					Editable login = etSearch.getText();
					String sLogin = login.toString();
					sLogin = sLogin.trim();
					if (listener != null) {
						Utils.hideKeyboard(getActivity());
						restoreRankingParams(RANKING_FILTER_WORLD, SEARCH_REQUEST);
						searching = true;
						
						listener.searchByLogin(sLogin);
					}
					done = true;
				}

				return done;
			}
		});

		// refreshButtons reads filter, so filter is set first. listener is assigned afterwards,
		// which is why the key handler checks it for null.
		filter = RANKING_FILTER_WORLD;
		refreshButtons();

		listener = (RankingInterface) getActivity();

		// Tournament rankings hide the search box and filter tabs and show the tournament name
		// instead.
		if (isTournament) {
			view.findViewById(R.id.searchBox).setVisibility(View.GONE);
			view.findViewById(R.id.filterButtons).setVisibility(View.GONE);
			view.findViewById(R.id.tv_header_ranking).setVisibility(View.VISIBLE);
			if (tournament != null) {
				((TextView) view.findViewById(R.id.tv_header_ranking)).setText(tournament.name);
			}
		} else {
			view.findViewById(R.id.searchBox).setVisibility(View.VISIBLE);
			view.findViewById(R.id.filterButtons).setVisibility(View.VISIBLE);
			view.findViewById(R.id.tv_header_ranking).setVisibility(View.GONE);
		}

		return view;
	}

	private void refreshButtons() {
		Button[] buttons = { btnRankFB, btnRankFriends, btnRankGlobal };
		for (int i = 0; i < buttons.length; i++) {
			deactivateButton(buttons[i]);
			// Buttons sit in filter-code order, so index i matches filter i + 1. For example,
			// world filter 3 lights btnRankGlobal at index 2.
			if (filter == i + 1) {
				activateButton(buttons[i]);
			}
		}
	}

	private void activateButton(Button button) {
		button.setBackgroundResource(R.drawable.fake_tab_active_bkg);
		button.setTextColor(getResources().getColor(R.color.default_text_color));
	}

	private void deactivateButton(Button button) {
		button.setBackgroundResource(R.drawable.fake_tab);
		button.setTextColor(getResources().getColor(R.color.unselected_text_color));
	}

	public void showRanking(RankingPage rankingPage, ArrayList<Entry> searchResult) {
		
		// depending on the type of search I return differently.
		// if I am looking for "my" page I will get a page directly
		if (requestFilter == MINE_REQUEST) {
			
			this.page = rankingPage.getPage();
			total = rankingPage.getTotalEntries();
			
			position = rankingPage.getMe().getPosition();
			// Example with total 100 and position 30: highestPage = (int)(70 / 7.0) = 10, and
			// lowestPage = (int)-(30 / 7.0) = -4, since the cast truncates toward zero.
			highestPage = (int) ((total - position) / CONT);
			lowestPage = (int) -(position / CONT);
			// añadir entradas
			this.newEntries = rankingPage.getEntries();
		} else if (requestFilter == TOP_REQUEST) {
			
			this.page = rankingPage.getPage();
			total = rankingPage.getTotalEntries();
			// For total 100, ceil(100 / 7.0) gives 15 pages; the lowest page is the one just
			// returned.
			highestPage = (int) Math.ceil(total / CONT);
			lowestPage = this.page;
			newEntries = rankingPage.getEntries();
			
		} else {
			
			
			// Resetting bottom and top pages since we do not want these to scroll
			
			lowestPage = highestPage = this.page = 0;
			// Search replies take their entries from searchResult rather than rankingPage, and all
			// page markers stay at 0.
			this.newEntries = searchResult;
		}

		this.displayedPages.add(this.page);

		// An empty reply leaves the list untouched, but the rank label below is still updated.
		if (!newEntries.isEmpty()) {
			// primera request
			if (oldEntries == null || newSearch) {
				newSearch = false;
				oldEntries = newEntries;

				rankingAdapter = new RankingAdapter(getActivity(), getActivity(), oldEntries, false);
				// Indicar que es obsoleta
				rankingAdapter.notifyDataSetInvalidated();
				rankingAdapter.setListener(this);
				
				
				
				
				// Cargando pagina
				lvRank.setAdapter(rankingAdapter);

				// Auto scroll to current user
				for (int i = 0; i < newEntries.size(); i++) {
					// Selects the first row belonging to the signed-in user so that row is in
					// view.
					if (newEntries.get(i).getUser_id() == AppData.user.getId()) {
						lvRank.setSelection(i);
						break;
					}
				}
			} else {
				// Replies to scrolling up go in front and replies to scrolling down go at the end.
				// Any other value adds nothing but still notifies the adapter.
				if (requestedPagePosition == RankingPage.PREVIOUS_PAGE) {
					oldEntries.addAll(0, newEntries);
				} else if (requestedPagePosition == RankingPage.NEXT_PAGE) {
					oldEntries.addAll(newEntries);
				}
				rankingAdapter.notifyDataSetChanged();
			}
		}
		
		// I assume that in the case it is a search I will pull the score from the user (not rankingPage)
		if (this.isTournament())
			yourRankText.setText(String.valueOf(rankingPage.getMe().getPosition()));
		else {
			// Outside tournaments, search results show the stored user position, and other replies
			// show the position from rankingPage.
			if (!searching)
				yourRankText.setText(String.valueOf(rankingPage.getMe().getPosition()));
			else 
				yourRankText.setText(String.valueOf(AppData.user.getPosition()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_rank_global:
			// Each tab only reloads when it changes the filter.
			if (filter != RANKING_FILTER_WORLD) {
				searching = false;
				restoreRankingParams(RANKING_FILTER_WORLD, MINE_REQUEST);
				if (listener != null) {
					requestFilter = MINE_REQUEST;
					listener.rankingMineRequest(filter, params);
				}
			}
			break;

		case R.id.btn_rank_friends:
			searching = false;

			if (filter != RANKING_FILTER_FRIENDS) {
				restoreRankingParams(RANKING_FILTER_FRIENDS, MINE_REQUEST);
				if (listener != null) {
					requestFilter = MINE_REQUEST;
					listener.rankingMineRequest(filter, params);
				}
			}
			break;

		case R.id.btn_rank_fb:
			searching = false;

			// The Facebook tab needs a Facebook id. It only fetches friends here, and the ranking
			// request follows in fbFriendsLoaded; otherwise an error dialog is shown.
			if ((AppData.user.getFacebookId() != null) && (filter != RANKING_FILTER_FACEBOOK)) {
				restoreRankingParams(RANKING_FILTER_FACEBOOK, MINE_REQUEST);
				if (listener != null) {
					listener.getFbFriends();
				}
			} else {
				((BaseActivity) getActivity()).showOkDialog(getString(R.string.error_title), getString(R.string.facebook_error_friends), null);
			}
			break;

		case R.id.btn_your_rank:
			if (listener != null) {
				searching = false;

				// Keeps the current filter but returns to the user's own page.
				restoreRankingParams(filter, MINE_REQUEST);
				listener.rankingMineRequest(filter, params);
			}
			break;

		case R.id.btn_see_top:
			if (listener != null) {
				searching = false;

				// Switches to the top of the current filter; restoreRankingParams sets both
				// visited pages to 1.
				restoreRankingParams(filter, TOP_REQUEST);
				listener.rankingTopRequest(filter, params);
			}
			break;
		}
	}

	/**
	 * Issues the mine request that the Facebook tab does not send itself, using the filter and
	 * cleared params that tab set.
	 */
	public void fbFriendsLoaded() {
		if (listener != null) {
			requestFilter = MINE_REQUEST;
			listener.rankingMineRequest(filter, params);
		}
	}

	

	public void setRefreshing(boolean flag) {
		lvRank.setRefreshing(flag);
	}

	public void restoreRankingParams(int filter, int requestFilter) {
		// newSearch makes the next showRanking rebuild the adapter, and clearing params drops the
		// old page number.
		newSearch = true;
		displayedPages.clear();
		this.filter = filter;
		this.requestFilter = requestFilter;
		rankingPage = null;
		refreshButtons();
		params.clear();
		if (requestFilter == TOP_REQUEST) {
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

		// No earlier page is requested when the first row is already rank 1 or search results are
		// shown. For example, a mine query at page 0 asks for page -1 next.
		if (rankingAdapter.getItem(0).getPosition() != 1 && !searching) {

			requestedPagePosition = RankingPage.PREVIOUS_PAGE;
			lowestVisitedPage--;
			// The same params map goes out for either request kind; requestFilter picks which one.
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
		// Stops at the end when the last row's position equals the total entries from the last
		// mine or top reply.
		if (rankingAdapter.getItem(rankingAdapter.getCount() - 1).getPosition() != total && !searching) {

			requestedPagePosition = RankingPage.NEXT_PAGE;
			highestVisitedPage++;
			params.put("page", highestVisitedPage);
			lvRank.setRefreshing(true);
			if (requestFilter == MINE_REQUEST) {
				listener.rankingMineRequest(filter, params);
			} else {
				listener.rankingTopRequest(filter, params);
			}
		}
	}



	@Override
	public void onAvatarClicked(int userId, String fbId) {
		Intent i = new Intent(getActivity(), ProfileActivity.class);
		i.putExtra("id", userId);
		i.putExtra("fb_id", fbId);
		// Tells the profile screen it was opened from the ranking; this activity is finished
		// afterwards.
		i.putExtra("from_activity", ProfileActivity.FROM_RANKING);
		startActivity(i);
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);

	}

	@Override
    public void onChallengeClicked(int userId) {
        Bundle bundle=new Bundle();
        bundle.putInt("user_id",userId);
        StartGameDialogFragment startGameDialogFragment = new StartGameDialogFragment();
        startGameDialogFragment.setArguments(bundle);
        // Passes the challenged user to the start-game dialog through its arguments bundle.
        startGameDialogFragment.show(getActivity().getSupportFragmentManager(),"startGame");
    }
	
	@Override
    public void onNewGameClicked(int userId, int ruleId) {
		 // Forwards the chosen rule set to the host when one is attached.
		 if (listener!=null)
			 listener.onLaunchGame(userId, ruleId);
    }
	
	/**
	 * True only when a Tournament object was supplied, either from the theTournament extra or
	 * through setTournament.
	 */
	public boolean isTournament() {
		return tournament != null;
	}

	/**
	 * @return the tournament
	 */
	public Tournament getTournament() {
		return tournament;
	}

	/**
	 * @param tournament
	 *            the tournament to set of the fragment
	 */
	public void setTournament(Tournament tournament) {
		this.tournament = tournament;
	}

}
