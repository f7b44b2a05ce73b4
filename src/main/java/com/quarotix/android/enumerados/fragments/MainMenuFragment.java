/*
 * Shows the signed-in user's games on the main menu in three lists: games where it is their turn,
 * games waiting on the opponent, and finished games. Taps on buttons and rows either start another
 * activity or become requests to a MainMenuInterface listener that the host activity supplies.
 * After onCreateView binds the views, the host pushes data in through splitGames and appends
 * further finished pages through setFinishedGames. The openingGame flag lets only one game or chat
 * open per visit, and onResume clears it. Most navigations also finish the host MainMenuActivity
 * after starting the target screen.
 */
package com.quarotix.android.enumerados.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.ChatActivity;
import com.quarotix.android.enumerados.activities.FriendsActivity;
import com.quarotix.android.enumerados.activities.GameActivity;
import com.quarotix.android.enumerados.activities.MainMenuActivity;
import com.quarotix.android.enumerados.activities.ProfileActivity;
import com.quarotix.android.enumerados.activities.TournamentsActivity;
import com.quarotix.android.enumerados.adapters.GameAdapter;
import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.GameModel;
import com.quarotix.android.enumerados.entity.MainMenu;
import com.quarotix.android.enumerados.utils.Alert;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;

import java.util.ArrayList;

/**
 * The fragment must be hosted by a MainMenuActivity, because several methods cast getActivity() to
 * it and read its clickable flag, hasNextPage() and getFinishedGamesCount(). setListener must be
 * called before any button or row that reaches the listener is used.
 */
public class MainMenuFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Shown only when finished games exist and the host reports another page; splitGames can only
     * make it visible, while setFinishedGames also hides it.
     */
    public Button btnSeeMore;
    private Button btnStartGame, btnWithFriends, btnRandom;
    private Button btnTournament;
    private SwipeRefreshLayout swipeLayout;
    private LinearLayout llPlayButtons;
    private ListView yourTurnGamesList;
    private ListView waitingGamesList;
    private ListView finishedGamesList;
    private TextView tvYourTurnTitle;
    private TextView tvWaitingTitle;
    private TextView tvFinishedTitle;
    /**
     * The fragment owns these three lists and hands them to the adapters. splitGames clears and
     * refills them, setFinishedGames appends to the finished one, and the item click handlers
     * index into them by row position, so their order must match the rows shown.
     */
    private ArrayList<Game> yourTurnGames;
    private ArrayList<Game> waitingGames;
    private ArrayList<Game> finishedGames;
    /**
     * Cached in onCreateView and used to start the next screen and then finish itself.
     */
    private MainMenuActivity activity;

    public InterstitialAd mInterstitialView;
    public AdView adView;
    public AdView mBannerView;
    public InterstitialAd interstitial;
    public ImageView ivBanner;
    /**
     * Null until the host calls setListener; the trash and see-more buttons skip the call when it
     * is null.
     */
    private MainMenuInterface listener;
    /**
     * Set to true by openGame and openChat on their first call so that a second tap cannot start
     * another screen; cleared again in onResume.
     */
    private boolean openingGame = false;
    /**
     * One instance is shared by all three GameAdapters, so the callbacks below behave the same
     * whatever list the row is in.
     */
    private GameAdapter.CellListener cellListener = new GameAdapter.CellListener() {
        @Override
        public void onAvatarClicked(int idUser, boolean gotMessages, int idGame, String fbId) {
            if (gotMessages) {
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("game_id", String.valueOf(idGame));
                intent.putExtra("return_home_explicit", true);
                startActivity(intent);
                activity.finish();
                activity.overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
            } else {
                Intent intentProfile = new Intent(getActivity(),
                        ProfileActivity.class);
                intentProfile.putExtra("id", idUser);
                intentProfile.putExtra("fb_id", fbId);
                startActivity(intentProfile);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
            }
        }

        @Override
        public void onReplayClicked(int idUser, int ruleSet) {
            Log.d("games", "New game" + String.valueOf(idUser));
            listener.createGame(idUser, ruleSet);
        }

        @Override
        public void onRowClicked(int idGame) {
            openGame(String.valueOf(idGame));
            Log.d("games", "Open game" + String.valueOf(idGame));
        }

        @Override
        public void onChatClicked(int gameId, Game game) {
            openChat(String.valueOf(gameId), game);
        }
    };
    private Button ivTrash;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View parentView = inflater.inflate(R.layout.fragment_main_menu, container, false);

        activity = (MainMenuActivity) getActivity();
        yourTurnGames = new ArrayList<>();
        waitingGames = new ArrayList<>();
        finishedGames = new ArrayList<>();

        swipeLayout = (SwipeRefreshLayout) parentView.findViewById(R.id.swipe_container);

        btnStartGame = (Button) parentView.findViewById(R.id.btn_start_game);
        btnWithFriends = (Button) parentView.findViewById(R.id.btn_with_friends);
        btnRandom = (Button) parentView.findViewById(R.id.btn_random);
        btnTournament = (Button) parentView.findViewById(R.id.btn_tournament);
        btnSeeMore = (Button) parentView.findViewById(R.id.btn_see_more);
        llPlayButtons = (LinearLayout) parentView.findViewById(R.id.ll_play_buttons);

        yourTurnGamesList = (ListView) parentView.findViewById(R.id.lv_my_turn_games);
        waitingGamesList = (ListView) parentView.findViewById(R.id.lv_waiting_games);
        finishedGamesList = (ListView) parentView.findViewById(R.id.lv_finished_games);

        tvYourTurnTitle = (TextView) parentView.findViewById(R.id.tv_my_turn_games_title);
        tvWaitingTitle = (TextView) parentView.findViewById(R.id.tv_waiting_games_title);
        tvFinishedTitle = (TextView) parentView.findViewById(R.id.tv_finished_games_title);
        ivBanner = (ImageView) parentView.findViewById(R.id.iv_banner);
        ivTrash = (Button) parentView.findViewById(R.id.iv_trash);
        // The banner is stored in both fields, so loading or hiding through either one affects the
        // same view.
        adView = mBannerView = (AdView) parentView.findViewById(R.id.banner);

        tvFinishedTitle.setTypeface(Utils.getTypeface("condensed"));
        tvWaitingTitle.setTypeface(Utils.getTypeface("condensed"));
        tvYourTurnTitle.setTypeface(Utils.getTypeface("condensed"));

        btnStartGame.setTypeface(Utils.getTypeface());
        btnRandom.setTypeface(Utils.getTypeface());
        btnWithFriends.setTypeface(Utils.getTypeface());
        btnSeeMore.setTypeface(Utils.getTypeface());


        btnStartGame.setOnClickListener(this);
        btnRandom.setOnClickListener(this);
        btnTournament.setOnClickListener(this);
        btnWithFriends.setOnClickListener(this);
        btnSeeMore.setOnClickListener(this);
        ivTrash.setOnClickListener(this);
        // The banner image is made focusable in touch mode and given the initial focus.
        ivBanner.setFocusableInTouchMode(true);
        ivBanner.requestFocus();

        // A pull-to-refresh gesture calls onRefresh; the four colours cycle in the spinner.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        return parentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            mBannerView.loadAd(adRequest);
            Log.d("SAS", "Banner OK");
        } catch (java.lang.AssertionError e) {
            mBannerView.setVisibility(View.GONE);
            e.printStackTrace();
            Log.d("SASError", "SASerror");
        } catch (Exception e) {
            mBannerView.setVisibility(View.GONE);
            e.printStackTrace();
            Log.d("SASError", "SASerror");
        }
    }

    @Override
    public void onClick(View v) {
        if(((MainMenuActivity)getActivity()).clickable) {
            switch (v.getId()) {
                case R.id.btn_start_game:
                    StartGameDialogFragment dialog = new StartGameDialogFragment();
                    dialog.show(getActivity().getSupportFragmentManager(), "startGame");
                    break;

                case R.id.iv_trash:
                    if (listener != null) {
                        listener.deleteFinishedGames();
                    }
                    break;

                case R.id.btn_see_more:
                    if (listener != null) {
                        listener.loadMoreFinishedGames();
                    }
                    break;

                case R.id.btn_random:
                    listener.createRandomGame(GameModel.RULE_SET_EXPRESS);
                    break;

                case R.id.btn_with_friends:
                    Intent intentFriends = new Intent(getActivity(), FriendsActivity.class);
                    intentFriends.putExtra("id_user", AppData.user.getId());
                    startActivity(intentFriends);
                    getActivity().overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
                    break;

                case R.id.btn_tournament:
                    Intent intent = new Intent(activity, TournamentsActivity.class);
                    startActivity(intent);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
                    break;
            }
        }
    }

    /**
     * Main entry point for menu data. Each game in progress goes to yourTurnGames when its turn
     * equals the current user's id, otherwise to waitingGames; any other status goes to
     * finishedGames. Example: an accepted game with turn equal to the user id lands in your turn,
     * a created game whose turn is the other player lands in waiting, and a game with any other
     * status lands in finished. Passing null simply empties all three lists. A
     * NullPointerException anywhere stops the rest of the update, which can leave the screen half
     * updated.
     */
    public void splitGames(ArrayList<Game> games) {
        try {

            boolean yourTurn;
            int statusGame;
            Game game;

            yourTurnGames.clear();
            waitingGames.clear();
            finishedGames.clear();

            if (games != null) {
                for (int i = 0; i < games.size(); i++) {
                    game = games.get(i);
                    yourTurn = game.getTurn() == AppData.user.getId();
                    statusGame = game.getStatus();

                    // Statuses 1, 0 and 8 are games still in progress
                    if (statusGame == Game.ACCEPTED_GAME || statusGame == Game.CREATED_GAME || statusGame == Game.RANDOM_CREATED) {
                        if (yourTurn) {
                            yourTurnGames.add(game);
                        } else {
                            waitingGames.add(game);
                        }
                    } else {
                        finishedGames.add(game);
                    }
                }
            }

            Log.d("games count", "total games: " + (games != null ? games.size() : 0)
                    + "\n yourTurn Games: " + yourTurnGames.size()
                    + "\n waitin Games: " + waitingGames.size()
                    + "\n finished Games: " + finishedGames.size()
            );

            // A new adapter is built only for a category that has games; an empty category keeps
            // whatever adapter it already had, and the calls below still notify that adapter.
            if (!yourTurnGames.isEmpty()) {
                GameAdapter yourTurnGamesAdapter = new GameAdapter(activity, yourTurnGames, GameAdapter.MYTURN);
                yourTurnGamesAdapter.setListener(cellListener);
                yourTurnGamesList.setAdapter(yourTurnGamesAdapter);
            }

            if (!waitingGames.isEmpty()) {
                GameAdapter waitingGamesAdapter = new GameAdapter(activity, waitingGames, GameAdapter.WAITING);
                waitingGamesAdapter.setListener(cellListener);
                waitingGamesList.setAdapter(waitingGamesAdapter);
            }

            if (!finishedGames.isEmpty()) {
                GameAdapter finishedGamesAdapter = new GameAdapter(activity, finishedGames, GameAdapter.FINISHED);
                finishedGamesAdapter.setListener(cellListener);
                finishedGamesList.setAdapter(finishedGamesAdapter);
                // The trash button tracks whether any finished games are loaded. A failure while
                // reading hasNextPage is caught here so that the rest of the update still runs.
                ivTrash.setVisibility(View.VISIBLE);
                try {
                    if (((MainMenuActivity) getActivity()).hasNextPage()) {
                        btnSeeMore.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ivTrash.setVisibility(View.GONE);
            }

            if (yourTurnGamesList.getAdapter() != null)
                ((GameAdapter) yourTurnGamesList.getAdapter()).notifyDataSetChanged();
            if (waitingGamesList.getAdapter() != null)
                ((GameAdapter) waitingGamesList.getAdapter()).notifyDataSetChanged();
            if (finishedGamesList.getAdapter() != null)
                ((GameAdapter) finishedGamesList.getAdapter()).notifyDataSetChanged();

            // Each list is resized to the full height of its rows after the next layout pass,
            // which the Utils helper measures. The listener then removes itself, so it runs once
            // per splitGames call. Before Jelly Bean the removal method had its older name, which
            // is why the SDK check is needed.
            yourTurnGamesList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    Utils.setListViewHeightBasedOnChildren(yourTurnGamesList);

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        yourTurnGamesList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        yourTurnGamesList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            waitingGamesList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    Utils.setListViewHeightBasedOnChildren(waitingGamesList);

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        waitingGamesList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        waitingGamesList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            finishedGamesList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    Utils.setListViewHeightBasedOnChildren(finishedGamesList);

                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        finishedGamesList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        finishedGamesList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });

            // These handlers replace any earlier ones on each call and look up the tapped game by
            // position in the backing list.
            yourTurnGamesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    Game game = yourTurnGames.get(i);
                    String gameId = String.valueOf(game.getId());

                    openGame(gameId);

                    Log.d("games", "My turn game");
                }
            });

            waitingGamesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    Game game = waitingGames.get(i);
                    String gameId = String.valueOf(game.getId());

                    openGame(gameId);

                    Log.d("games", "Waiting game");
                }
            });

            finishedGamesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    Game game = finishedGames.get(i);
                    String gameId = String.valueOf(game.getId());
                    openGame(gameId);

                    Log.d("games", "finished game");
                }
            });

            // getString needs the fragment to be attached to an activity, so the titles are
            // updated only while isAdded() is true. The first two counts are the list sizes. The
            // finished count comes from the host's getFinishedGamesCount, so it can differ from
            // the number of rows loaded.
            if (isAdded()) {
                if (yourTurnGames.size() > 0) {
                    tvYourTurnTitle.setText(String.format(getString(R.string.tv_your_turn_title), yourTurnGames.size()));
                    tvYourTurnTitle.setVisibility(View.VISIBLE);
                } else
                    tvYourTurnTitle.setVisibility(View.GONE);

                if (waitingGames.size() > 0) {
                    tvWaitingTitle.setText(String.format(getString(R.string.tv_waiting_title), waitingGames.size()));
                    tvWaitingTitle.setVisibility(View.VISIBLE);
                } else
                    tvWaitingTitle.setVisibility(View.GONE);

                int finishedGamesCount = ((MainMenuActivity) getActivity()).getFinishedGamesCount();
                if (finishedGamesCount > 0) {
                    tvFinishedTitle.setText(String.format(getString(R.string.tv_finished_games_title), finishedGamesCount));
                    tvFinishedTitle.setVisibility(View.VISIBLE);
                } else
                    tvFinishedTitle.setVisibility(View.GONE);
            }

            // The tournament button is shown only for the enrolled and not-enrolled statuses;
            // every other value hides it.
            if (AppData.tournamentStatus == MainMenu.TOURNAMENT_STATUS_ENROLLED
                    || AppData.tournamentStatus == MainMenu.TOURNAMENT_STATUS_NOT_ENROLLED)

                btnTournament.setVisibility(View.VISIBLE);
            else
                btnTournament.setVisibility(View.GONE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Chat opens only for an accepted game with chat enabled. It is started with
     * FLAG_ACTIVITY_NO_HISTORY and from_home, and then the host is finished. A game that is not
     * accepted shows the not-accepted alert; an accepted game with chat disabled shows the
     * chat-disabled alert. openingGame is set even when only an alert appears, so later opens are
     * blocked until onResume.
     */
    public void openChat(String gameId, Game theGame) {
        if (!openingGame) {
            openingGame = true;

            if (theGame.getStatus() == Game.ACCEPTED_GAME && theGame.getChatEnabled()) {
                Intent intentChat = new Intent(activity, ChatActivity.class);
                intentChat.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                Bundle intentData = new Bundle();
                intentData.putString("game_id", gameId);
                intentData.putBoolean("from_home", true);
                intentChat.putExtras(intentData);

                activity.startActivity(intentChat);
                activity.finish();
                activity.overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
            } else if (theGame.getStatus() != Game.ACCEPTED_GAME) {
                Alert.showAlert(activity, activity, getString(R.string.chat_text_view_title), getString(R.string.error_game_not_accepted));
            } else
                Alert.showAlert(activity, activity, getString(R.string.chat_text_view_title), getString(R.string.error_chat_not_enabled));

            Intent intentChat = new Intent(activity, ChatActivity.class);
        }
    }

    /**
     * Starts GameActivity with the id as a string extra and finishes the host; any further call is
     * ignored until onResume clears openingGame.
     */
    public void openGame(String gameId) {
        if (!openingGame) {
            openingGame = true;
            Intent intent = new Intent(activity, GameActivity.class);
            intent.putExtra("id", gameId);
            activity.startActivity(intent);
            activity.finish();
            activity.overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
        }
    }

    /**
     * Appends one more page of finished games and rebuilds the adapter over the whole list; for
     * example, 10 loaded games plus 10 new ones show 20 rows. The height is set at once rather
     * than after a layout pass, and the see-more button follows the host's hasNextPage. A null
     * array throws at the loop.
     */
    public void setFinishedGames(Game[] moreFinishedGames) {

        for (int i = 0; i < moreFinishedGames.length; i++) {
            finishedGames.add(moreFinishedGames[i]);
        }

        GameAdapter finishedGamesAdapter = new GameAdapter(activity, finishedGames, GameAdapter.FINISHED);
        finishedGamesAdapter.setListener(cellListener);
        finishedGamesList.setAdapter(finishedGamesAdapter);

        if (finishedGamesList.getAdapter() != null)
            ((GameAdapter) finishedGamesList.getAdapter()).notifyDataSetChanged();

        Utils.setListViewHeightBasedOnChildren(finishedGamesList);

        if (((MainMenuActivity) getActivity()).hasNextPage())
            btnSeeMore.setVisibility(View.VISIBLE);
        else
            btnSeeMore.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // Clearing openingGame here lets the user open a game or chat again after coming back to
        // this screen.
        super.onResume();
        openingGame = false;
    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppData.expiredOn = 0;
                listener.callMenuDAO();
                swipeLayout.setRefreshing(false);
            }
        }, 500);
    }

    public MainMenuInterface getListener() {
        return listener;
    }

    /**
     * The host calls this to receive the menu requests; nothing here checks that it is set before
     * onRefresh, onReplayClicked or the random button use it.
     */
    public void setListener(MainMenuInterface listener) {
        this.listener = listener;
    }

    public static boolean interstitialShown = false;

    /**
     * Interface that notifies an event happened.
     */
    public interface MainMenuInterface {
        public void callMenuDAO();

        public void loadMoreFinishedGames();

        public void createGame(int userId, int ruleSet);

        public void deleteFinishedGames();

        public void createRandomGame(int ruleSet);
    }

}
