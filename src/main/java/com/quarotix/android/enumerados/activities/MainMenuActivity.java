/*
 * Runs the home screen: a navigation drawer whose header shows the user's name, rank, points,
 * avatar and a free-bonus button, plus the embedded MainMenuFragment that lists games fetched from
 * the server. getMainMenu runs on each resume, after a failed game launch and after finished games
 * are deleted. It copies the returned profile into AppData.user, keeping locally held credentials,
 * sorts the games into the games field, fetches each game's points and hands the list to the
 * fragment. The fragment calls back through MainMenuInterface to create games, page through
 * finished games and ask for their deletion, and the OK/cancel dialog callback carries the
 * deletion out. Launch extras ruleSet, rivalId and tournamentId can start a game on resume;
 * onPostResume resets ruleSet and tournamentId so a later resume starts nothing.
 */
package com.quarotix.android.enumerados.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.quarotix.android.enumerados.DAO.BonusDao;
import com.quarotix.android.enumerados.DAO.GameDao;
import com.quarotix.android.enumerados.DAO.MainMenuDAO;
import com.quarotix.android.enumerados.DAO.UserDao;
import com.quarotix.android.enumerados.GcmIntentService;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.Share.ShareHelper;
import com.quarotix.android.enumerados.adapters.MenuAdapter;
import com.quarotix.android.enumerados.application.EnumeradosApp;
import com.quarotix.android.enumerados.entity.Card;
import com.quarotix.android.enumerados.entity.DeepLinkData;
import com.quarotix.android.enumerados.entity.EncapsuledBonus;
import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.GameModel;
import com.quarotix.android.enumerados.entity.MainMenu;
import com.quarotix.android.enumerados.entity.MessageNotification;
import com.quarotix.android.enumerados.entity.Profile;
import com.quarotix.android.enumerados.entity.User;
import com.quarotix.android.enumerados.enumeradosGame.GameRulesManager;
import com.quarotix.android.enumerados.fragments.DialogOkCancelFragment;
import com.quarotix.android.enumerados.fragments.DialogRandomFragment;
import com.quarotix.android.enumerados.fragments.MainMenuFragment;
import com.quarotix.android.enumerados.fragments.StartGameDialogFragment;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.AppRater;
import com.quarotix.android.enumerados.utils.PopUpCardInfo;
import com.quarotix.android.enumerados.utils.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

public class MainMenuActivity extends BaseActivity implements AdapterView.OnItemClickListener, MainMenuFragment.MainMenuInterface, DialogOkCancelFragment.DialogOkCancelInterface {

    /**
     * Number of finished games per page, used only by hasNextPage to decide whether another page
     * of history exists.
     */
    private static final int GAMESPERPAGE = 5;

    private MenuAdapter adapter;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToogle;
    private ListView menuList;
    private View header;
    private Toolbar toolbar;
    private Button pbPoints;
    private TextView tvUserName;
    private TextView tvAchievement;
    private ImageView ivAvatar;
    private ProfilePictureView ivFBAvatar;
    private TextView tvPoints;
    private TextView tvRank;
    /**
     * Reference to this screen for use inside anonymous listeners and runnables, where this would
     * mean the listener itself.
     */
    private MainMenuActivity activity;
    /**
     * Opponent id as text, from the launch extras or createGame; when set, launchGame creates a
     * game against that user, when null a random game. createRandomGame clears it.
     */
    private String rivalId;
    private MainMenuFragment mainMenuFrag;
    private int finishedGamesCount;
    /**
     * Sorted games from the latest menu response; sortGames refills this same list in place, and
     * thereIsZeroGames reads its size.
     */
    private ArrayList<Game> games = new ArrayList<>();
    /**
     * Last finished-games page requested; reset to 0 on each menu response and incremented before
     * each loadMoreFinishedGames request, so the first extra request asks for page 1.
     */
    private int historicGamesPage = 0;
    /**
     * Rule set from the launch extras; -1 means no game to start. onResume launches a game when it
     * is not -1, and onPostResume resets it.
     */
    private int ruleSet = -1;
    /**
     * Tournament from the launch extras; -1 means none, otherwise launchGame attaches it to the
     * new game.
     */
    private int tournamentId = -1;
    /**
     * Set to false while the bonus roulette dialog is showing, which makes onBackPressed ignore
     * the back key; the next updateFreeBonusBar call sets it back to true.
     */
    private boolean acceptClicks = true;
    /**
     * Set when a Random deep link starts an express game; the menu response then skips the banner
     * and the game list.
     */
    private boolean randomDeepLink = false;
    /**
     * Total finished games reported by the last menu response, read by hasNextPage and
     * getFinishedGamesCount.
     */
    private int finishedGameCount = 0;

    /**
     * Wires the views, reads the launch extras and handles deep links before any menu data exists;
     * the menu itself is requested in onResume, which runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        /*Initialize Twitter */
        TwitterAuthConfig authConfig = new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        // Registers the Twitter core and tweet composer kits with Fabric, using the auth config
        // built just above, so the Twitter sharing that reports back in onActivityResult can use
        // them.
        Fabric.with(this, new TwitterCore(authConfig), new TweetComposer());


        activity = this;
        // clickable stays false through creation and the first resume; onPostResume is what sets
        // it back to true.
        clickable = false;


        /** Init Layout **/

        Bundle bundle = getIntent().getExtras();
        // The extras are optional; without them ruleSet and tournamentId stay -1 and rivalId stays
        // null, so no game is started on resume.
        if (bundle != null) {
            ruleSet = bundle.getInt("ruleSet", -1);
            rivalId = bundle.getString("rivalId", null);
            tournamentId = bundle.getInt("tournamentId", -1);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuList = (ListView) findViewById(R.id.menu_drawer);

        // The header is inflated without a parent because initializeDrawer later adds it to the
        // drawer list as a header view.
        header = View.inflate(this, R.layout.header_nav_drawer, null);

        pbPoints = (Button) header.findViewById(R.id.pb_points);
        tvUserName = (TextView) header.findViewById(R.id.tv_user_name);
        tvAchievement = (TextView) header.findViewById(R.id.tv_achievement);
        tvPoints = (TextView) header.findViewById(R.id.tv_points);
        tvRank = (TextView) header.findViewById(R.id.tv_rank);
        ivAvatar = (ImageView) header.findViewById(R.id.iv_user_avatar);
        ivFBAvatar = (ProfilePictureView) header.findViewById(R.id.iv_user_avatar_fb);

        if(findViewById(R.id.view_profile_nav_textview)!=null){
            findViewById(R.id.view_profile_nav_textview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        // The free-bonus button closes the drawer if it is open, then asks for the
        // accumulated-points bonus; getSpecialBonus shows a message instead when the points are
        // short.
        pbPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(drawerLayout.isDrawerOpen(GravityCompat.START)){
                    drawerLayout.closeDrawers();
                }
                getSpecialBonus(BonusDao.ACCUMULATED_POINTS);
            }
        });

        // The fragment is declared in the layout, so it exists once setContentView has run; this
        // screen registers as its listener a few lines below.
        mainMenuFrag = (MainMenuFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_main_menu);
        super.setMainMenuToolbar(toolbar);

        // The toggle links the toolbar's navigation icon to the drawer; onPostCreate syncs its
        // state and onOptionsItemSelected forwards taps to it.
        drawerToogle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerToogle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(drawerToogle);

        mainMenuFrag.setListener(this);

        /** DEEP LINK **/
        DeepLinkData deepLinkData = getDeepLinkData();

        // Marks the start as a deep link, which makes getMainMenu skip its progress dialog. A
        // Tutorialslides area opens the tutorial over this screen, and a Random area starts an
        // express game against a random opponent straight away.
        if(deepLinkData != null){
            deeplink = true;

            String area = deepLinkData.getArea();

            // Area names are compared ignoring case; any other area only sets the deeplink flag.
            if(area.equalsIgnoreCase("Tutorialslides")){
                Intent intent = new Intent(activity, TutorialActivity.class);
                startActivity(intent);
            }else if(area.equalsIgnoreCase("Random")){
                randomDeepLink = true;
                clickable = false;
                launchGame(GameModel.RULE_SET_EXPRESS);
            }
        }

        //Obtain the shared Tracker instance.
        EnumeradosApp application = (EnumeradosApp) getApplication();
        // Sends a screen view hit to the application's shared analytics tracker each time the
        // screen is created.
        Tracker t = application.getTracker();
        t.setScreenName("Home android");
        t.send(new HitBuilders.ScreenViewBuilder().build());



    }

    /**
     * Builds the drawer list once: the header is added before setAdapter, and the adapter == null
     * check stops repeated menu responses from adding the header a second time. Later calls only
     * refresh the list.
     */
    private void initializeDrawer() {
        if (adapter == null) {
            menuList.setOnItemClickListener(this);
            adapter = null;
            adapter = new MenuAdapter(this, getResources().getStringArray(R.array.nav_text_options));
            menuList.addHeaderView(header);
            menuList.setAdapter(adapter);
        }

        adapter.notifyDataSetChanged();
    }

    private void clearNotifications() {
        final NotificationManager mg = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mg.cancelAll();
    }

    /**
     * Requests the home data and applies it. The progress dialog is shown unless the screen was
     * started from a deep link, and it is hidden again on both success and failure.
     */
    public void getMainMenu(){
        boolean isExpired = true;

        if (!isExpired) {

            updateFreeBonusBar(AppData.freeBonusPoints, AppData.user.getMax_bonus_progress());
            checkFirstLaunch();
            updateUser();
            if(!randomDeepLink) {
                chargeBanner(AppData.banner, activity, mainMenuFrag.ivBanner);
            }
            if(AppData.hasAchievements)
                adapter.setAchievements();
            if(!randomDeepLink) {
                mainMenuFrag.splitGames(AppData.games);
            }

            mixPanelTrack();


        }else{
            if (!deeplink){
                runOnUiThread(new Runnable() {
                    public void run() {
                        Utils.showProgressDialog(true, activity);
                    }
                });
            }

            try {
                MainMenuDAO.getMainMenu(new RequestListener() {
                    public void onSuccessRequest(Object gameObject) {
                        MainMenu mainMenu = (MainMenu) gameObject;
                        if (!deeplink){
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Utils.showProgressDialog(false, activity);
                                }
                            });
                        }

                        // A fresh first page is shown, so paging restarts here; the next
                        // loadMoreFinishedGames call asks for page 1.
                        historicGamesPage = 0;


                        finishedGameCount = mainMenu.getFinished_games_count();

                        // The access token is read before AppData.user may be replaced by the
                        // profile, then set on whichever user object is current afterwards.
                        String auth = AppData.user.getFBAccessToken();

                        // The server profile replaces the user object. Password, device id, guid
                        // and Facebook id are copied over from the previous object so their local
                        // values are kept.
                        if (mainMenu.profile != null) {
                            User oldUser = AppData.user;

                            AppData.user = mainMenu.profile;
                            AppData.user.setPassword(oldUser.getPassword());
                            AppData.user.setDeviceId(oldUser.getDeviceId());
                            AppData.user.setGuid(oldUser.getGuid());
                            AppData.user.setFacebookId(oldUser.getFacebookId());
                        }

                        AppData.user.setFBAccessToken(auth);



                        // Bonus progress from the profile becomes the free-bonus count, and
                        // expiredOn records the fetch time in epoch seconds (milliseconds divided
                        // by 1000) before AppData is saved.
                        AppData.freeBonusPoints = AppData.user.getBonus_progress();
                        AppData.tournamentStatus = mainMenu.tournament_status;
                        AppData.expiredOn = (System.currentTimeMillis()/1000);

                        AppData.saveData();

                        // sortGames refills the games field. An exception while sorting is only
                        // logged and does not stop the rest of the response from being applied.
                        Game[] gamesToSort = mainMenu.getGames();
                        if(gamesToSort != null){
                            try{
                                sortGames(gamesToSort);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        Log.d("MainMenu", "EXITO. MainMenu: " + mainMenu.games);

                        // The drawer header and the bonus button are redrawn from the updated
                        // user.
                        updateUser();

                        updateFreeBonusBar(AppData.freeBonusPoints, AppData.user.getMax_bonus_progress());

                        if(!randomDeepLink){
                            // Each game needs its own getGame request to fill in its points.
                            // Requests run one at a time, so the last index answers last, and
                            // splitGames runs from its reply, failed or not; with no games it runs
                            // at once. AppData.games refers to this same list, so the point updates
                            // show up there as well.
                            if(games!=null){
                                AppData.games = games;
                                if(games.isEmpty()){
                                    mainMenuFrag.splitGames(games);
                                }
                                for(int i = 0; i < games.size(); i++){
                                    final int finalI = i;
                                    GameDao.getGame(games.get(i), new RequestListener() {
                                        @Override
                                        public void onSuccessRequest(Object object) {
                                            games.get(finalI).setJoined_points(((Game)object).getJoined_points());
                                            games.get(finalI).setOwner_points(((Game)object).getOwner_points());

                                            if(finalI == games.size() - 1){
                                                mainMenuFrag.splitGames(games);
                                            }
                                        }
                                        @Override
                                        public void onFailRequest(int error_code, String message,  Object object) {
                                            if(finalI == games.size() - 1){
                                                mainMenuFrag.splitGames(games);
                                            }
                                        }
                                    });
                                }

                            }
                        }

                        // A welcome pack comes first: it opens the bonus screen with request code
                        // 1, which onActivityResult here only passes to callbackManager, and the
                        // frequent-access bonus is not claimed in the same response.
                        if (mainMenu.welcome_pack) {

                            Intent intent = new Intent(activity, WinABonusActivity.class);
                            intent.putExtra("welcome_pack_array", mainMenu.welcome_pack_array);
                            startActivityForResult(intent, 1);
                            overridePendingTransition(R.anim.abc_slide_in_top, 0);

                        } else if (mainMenu.frequent_access) {
                            // The frequent-access claim skips the points check, because
                            // getSpecialBonus checks points only for the accumulated-points type.
                            activity.getSpecialBonus(BonusDao.FREQUENT_ACCESS);
                        }

                        // adapter.setAchievements below needs the adapter, so the drawer is built
                        // first.
                        initializeDrawer();

                        if(mainMenu.achievements){
                            AppData.hasAchievements = true;
                            adapter.setAchievements();
                        }else{
                            AppData.hasAchievements = false;
                        }

                        // A random deep-link start skips the banner; otherwise the new banner is
                        // stored in AppData and loaded into the fragment's image view.
                        if(!randomDeepLink) {
                            AppData.banner = mainMenu.getBanner();
                            chargeBanner(AppData.banner, activity, mainMenuFrag.ivBanner);
                        }

                        checkFirstLaunch();

                        // With an empty games list the start-game dialog fragment is shown on top
                        // of the home screen.
                        if(thereIsZeroGames()){
                            showStartNewGameFragment();
                        }

                        // Points, rank and win counts are sent to Mixpanel on every successful
                        // menu response.
                        mixPanelTrack();
                    }

                    @Override
                    public void onFailRequest(int error_code, String message, Object object) {


                        if (!deeplink){
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Utils.showProgressDialog(false, activity);
                                }
                            });
                        }

                        // The code is stored on the screen before the base failure handling runs.
                        MainMenuActivity.this.error_code = error_code;

                        activity.onFailRequest(error_code, message, object);
                        Log.d("MainMenu", "FAIL");
                    }
                });
            } catch (Exception e) {
                // An exception thrown while sending the request is reported like a server failure,
                // with code 599 and the generic server error text.
                activity.onFailRequest(599, getString(R.string.server_error), null);
                e.printStackTrace();
            }
        }
    }


    /**
     * Shows the bonus button as claimable (green, white text, plain label) once points reach the
     * maximum; otherwise it is greyed with its progress, so points 3 and maximum 10 give the label
     * followed by ": 3/10". Every call also re-enables the back key.
     */
    private void updateFreeBonusBar(int points, int maxPoints){

        acceptClicks = true;

        if(points >= maxPoints){
            pbPoints.setTextColor(getResources().getColor(R.color.white));
            pbPoints.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_green));
            pbPoints.setText(getString(R.string.btn_get_it));
        }else {

            pbPoints.setText(getString(R.string.btn_get_it) + ": " + points + "/" + maxPoints);
            pbPoints.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_disabled_bg));
            pbPoints.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Fills the drawer header from AppData.user. A Facebook id that parses to a number above 0
     * shows the Facebook profile picture; a null id or a value of 0 or less shows the rank-based
     * image. Tapping the header opens the profile screen and finishes this one.
     */
    private void updateUser() {
        tvUserName.setText(AppData.user.getLogin());
        tvAchievement.setText(Profile.getProfileTitle(AppData.user.getRank_status()));

        // The rank and points format strings take the user's position and score.
        final String rank = String.format(getResources().getString(R.string.tv_rank), AppData.user.getPosition());
        tvRank.setText(rank);
        final String points = String.format(getResources().getString(R.string.tv_points), AppData.user.getScore());
        tvPoints.setText(points);

        String fbID = AppData.user.getFacebookId();
        if (fbID != null && Long.parseLong(fbID) > 0) {
            ivAvatar.setVisibility(View.GONE);
            ivFBAvatar.setVisibility(View.VISIBLE);
            ivFBAvatar.setProfileId(AppData.user.getFacebookId());
        } else {
            ivAvatar.setImageResource(Profile.getProfileImage(AppData.user.getRank_status()));
            ivAvatar.setVisibility(View.VISIBLE);
            ivFBAvatar.setVisibility(View.GONE);

        }

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ProfileActivity.class);
                intent.putExtra("id", AppData.user.getId());
                intent.putExtra("fb_id", AppData.user.getFacebookId());
                startActivity(intent);
                activity.finish();
                activity.overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
            }
        });

        updateFreeBonusBar(AppData.freeBonusPoints, AppData.user.getMax_bonus_progress());
    }

    /**
     * Copies the array into games and sorts it in place in three groups: created and
     * random-created games first, then accepted games, then all others. Within the first two
     * groups the oldest update comes first, and within the last the newest comes first.
     */
    public void sortGames(Game[] historicGames){
        games.clear();
        for(int i = 0; i < historicGames.length; i++){
            games.add(historicGames[i]);
        }

        Collections.sort(games, new Comparator<Game>() {
            public int compare(Game game1, Game game2) {

                try{

                    // Games in status 0 or 8 come first
                    if ((game1.status == Game.CREATED_GAME || game1.status == Game.RANDOM_CREATED)
                            && game2.status != Game.CREATED_GAME && game2.status != Game.RANDOM_CREATED) {
                        return -1;
                    }
                    if ((game2.status == Game.CREATED_GAME || game2.status == Game.RANDOM_CREATED)
                            && game1.status != Game.CREATED_GAME && game1.status != Game.RANDOM_CREATED) {
                        return 1;
                    }
                    // Then games in status 0, 8 or 1
                    if (game1.status != Game.CREATED_GAME && game1.status != Game.RANDOM_CREATED && game1.status != Game.ACCEPTED_GAME
                            && (game2.status == Game.CREATED_GAME || game2.status == Game.RANDOM_CREATED || game2.status == Game.ACCEPTED_GAME)) {
                        return 1;
                    }
                    if ((game1.status == Game.CREATED_GAME || game1.status == Game.RANDOM_CREATED || game1.status == Game.ACCEPTED_GAME)
                            && game2.status != Game.CREATED_GAME && game2.status != Game.RANDOM_CREATED && game2.status != Game.ACCEPTED_GAME) {
                        return -1;
                    }
                    // updated_at is parsed as a number, so two games in the last group updated at
                    // 200 and 100 sort as 200 then 100, while two accepted games with the same
                    // values sort as 100 then 200. A non-numeric value throws
                    // NumberFormatException, which is an IllegalArgumentException and so ends in
                    // the catch below.
                    long score1 = Long.parseLong(game1.updated_at);
                    long score2 = Long.parseLong(game2.updated_at);

                    // Within the same group, order by last update
                    if (game1.status != Game.CREATED_GAME && game1.status != Game.RANDOM_CREATED && game1.status != Game.ACCEPTED_GAME) {
                        return score1 <= score2 ? 1 : -1;
                    } else {
                        return score1 <= score2 ? -1 : 1;
                    }

                }catch(IllegalArgumentException e){
                    //it intents to parse a empty string
                    return -1;
                }


            }
        });

    }

    /**
     * Builds a new game locally and posts it. With rivalId set it is a created game against that
     * user with opponent type recent, otherwise a random-created game. On success it opens
     * GameActivity with the new game's id and finishes this screen; on failure it reloads the
     * menu.
     */
    private void launchGame(int ruleSetParam) {
        runOnUiThread(new Runnable() {
            public void run() {
                Utils.showProgressDialog(true, activity);
            }
        });

        Game game = new Game();

        if (rivalId != null) {
            // rivalId is held as text, so it is parsed back to the joined player's int id here.
            game.setJoined_id(Integer.parseInt(rivalId));
            game.setStatus(Game.CREATED_GAME);
            game.setOpponent_type("recent");
        } else {
            game.setStatus(Game.RANDOM_CREATED);
            game.setOpponent_type("random");
        }
        if (tournamentId != -1) {
            game.setTournament_id(tournamentId);
        }
        game.setOwner_id(AppData.user.getId());
        // The turn is set to the owner's id, so the creator moves first, at turn count 0.
        game.setTurn(AppData.user.getId());
        game.setTurn_count(0);
        game.setBoard(Game.getBoardRandom(ruleSetParam));
        game.setRule_set(ruleSetParam);
        // The chip pools are created for the rule set's number_turns first, then the turn-0 sets
        // are taken from them for the owner (true) and the joined player (false).
        game.createRandomChipsPools(GameRulesManager.INSTANCE.getRuleSet(ruleSetParam).number_turns);
        game.setOwner_chips(game.getChipSetForTurn(true, 0));
        game.setJoined_chips(game.getChipSetForTurn(false, 0));

        GameDao.postGames(game, new RequestListener(){
            @Override
            public void onSuccessRequest(Object gameObject) {
                // Base success handling runs before the progress dialog is hidden and the game
                // screen is opened.
                activity.onSuccessRequest(gameObject);
                runOnUiThread(new Runnable() {
                    public void run() {
                        Utils.showProgressDialog(false, activity);
                    }
                });

                Game myGame = (Game) gameObject;

                Intent intent = new Intent(activity, GameActivity.class);
                intent.putExtra("id", String.valueOf(myGame.getId()));
                startActivity(intent);
                // Start-game analytics go through the base class before this screen finishes.
                MainMenuActivity.super.mixPanelTrackStartGame(myGame);
                finish();
            }

            @Override
            public void onFailRequest(int error_code, String message, Object object) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Utils.showProgressDialog(false, activity);
                    }
                });
                MainMenuActivity.this.error_code = error_code;
                activity.onFailRequest(error_code , message , object);
                // After a failed post the home data is requested again.
                getMainMenu();
            }
        });
    }

    /**
     * Claims a bonus of the given type. The accumulated-points type is refused with a message
     * while freeBonusPoints is below the user's maximum; any other type goes straight to the
     * server. On success it shows a roulette dialog and then the unlocked card.
     */
    private void getSpecialBonus(String type_bonus) {
        if (AppData.freeBonusPoints < AppData.user.getMax_bonus_progress() && type_bonus.equals(BonusDao.ACCUMULATED_POINTS)) {
            activity.showOkDialog(getString(R.string.not_enough_points), getString(R.string.free_bonus_message_info), getString(R.string.tag_dialog_ok));
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    Utils.showProgressDialog(true, activity);
                }
            });
            BonusDao.getSpecialBonus(type_bonus, null, new RequestListener() {
                public void onSuccessRequest(Object gameObject) {
                    Log.e("Success", "Special Bonus Success");;
                    EncapsuledBonus bonusCap = (EncapsuledBonus) gameObject;
                    final Card bonus = bonusCap.getBonus();

                    // The claim is counted on the user's Mixpanel people profile and sent as a
                    // RewardsClaim event whose reason depends on the type; JSON errors are only
                    // logged.
                    MixpanelAPI mixpanel = MixpanelAPI.getInstance(EnumeradosApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");
                    mixpanel.getPeople().increment("user_rewards_claimed", 1);

                    JSONObject eventProps = new JSONObject();
                    try {
                        eventProps.put("type", bonus.getBonus_type());
                        if(type_bonus.equals(BonusDao.ACCUMULATED_POINTS)){
                            eventProps.put("reason", "accumulatedPoints");
                        }else if(type_bonus.equals(BonusDao.FREQUENT_ACCESS)){
                            eventProps.put("reason", "frequentAccess");
                        }

                        mixpanel.track("RewardsClaim", eventProps);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }


                    String description = "";
                    // For a bonus type X the string resource looked up is X_DESCRIPTION;
                    // getIdentifier returns 0 when no such resource exists, and the description
                    // then stays empty.
                    int textResourceId = activity.getResources().getIdentifier(bonus.getBonus_type() + "_DESCRIPTION", "string", activity.getApplicationInfo().packageName);
                    if (textResourceId != 0)
                        description = getString(textResourceId);

                    final String desc = description;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Utils.showProgressDialog(false, activity);
                        }
                    });
                    final DialogRandomFragment dialog = new DialogRandomFragment();
                    // Back is ignored from here until the next updateFreeBonusBar call.
                    acceptClicks = false;
                    dialog.show(getSupportFragmentManager(), getString(R.string.tag_dialog_random));
                    // After 3000 ms the roulette animation is stopped and the card popup with its
                    // description is shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.stopRandomAnimation();
                            PopUpCardInfo.showCard(activity, bonus.getBonus_type(), -1, false, getString(R.string.card_unlocked_title), null, desc, false);
                        }
                    }, 3000);

                    // Only the accumulated-points claim spends points: the counter is reset to 0,
                    // saved, and the button is redrawn as not claimable.
                    if (type_bonus.equals(BonusDao.ACCUMULATED_POINTS)) {
                        AppData.freeBonusPoints = 0;
                        AppData.saveData();
                        updateFreeBonusBar(AppData.freeBonusPoints, AppData.user.getMax_bonus_progress());
                    }

                    activity.onSuccessRequest(gameObject);
                }

                @Override
                public void onFailRequest(int error_code, String message, Object object) {
                    Log.e("Fail", "Special Bonus Failed");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Utils.showProgressDialog(false, activity);
                        }
                    });
                    MainMenuActivity.this.error_code = error_code;
                    activity.onFailRequest(error_code, message, object);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes taps on the navigation icon to open or close the drawer; other items
        // go to the base handler.
        if (drawerToogle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState after restoration makes the icon match whether the drawer is open.
        drawerToogle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle in step with the new configuration.
        drawerToogle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // While acceptClicks is false back does nothing; otherwise it closes an open drawer, and
        // only with the drawer closed does it finish the screen.
        if (acceptClicks){
            if(drawerLayout.isDrawerOpen(GravityCompat.START)){
                drawerLayout.closeDrawers();
            }else{
                finish();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        switch (position) {
            case 1:
                intent = new Intent(activity, BonusActivity.class);
                intent.putExtra("from_game", false);
                break;
            case 2:
                intent = new Intent(activity, TournamentsActivity.class);
                break;
            case 3:
                intent = new Intent(activity, AchievementsActivity.class);
                intent.putExtra("from_game", false);
                break;
            case 4:
                intent = new Intent(activity, RankingActivity.class);
                break;
            case 5:
                // Sharing builds a store link from this app's package name with a shareMenu
                // referrer and uses the base callbackManager, whose results arrive through
                // onActivityResult.
                ShareHelper shareHelper = new ShareHelper(MainMenuActivity.this, "http://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=shareMenu" , getString(R.string.app_name), callbackManager);
                shareHelper.shareContent();
                break;
            case 6:
                intent = new Intent(activity, HelpActivity.class);
                break;
            case 7:
                 intent = new Intent(activity, FriendsActivity.class);
                 intent.putExtra("id_user", AppData.user.getId());
                break;
            case 8:
                intent = new Intent(activity, SettingsActivity.class);
                break;
            case 9:
                intent = new Intent(activity, HelpActivity.class);
                intent.putExtra("open_terms_immediately", true);
                break;
        }

        if (intent != null) {
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to callbackManager first. Request code 100 is treated as the
        // Twitter share result; on RESULT_OK the server is told the share happened, and a toast
        // appears only when that report fails.
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode,resultCode,data);


        // Twitter share result
        if (requestCode == 100) {

            if(resultCode == RESULT_OK){
                Log.d("MainMenuActivity", "share twitter success");
                UserDao.getSharedSuccess(new RequestListener() {
                    @Override
                    public void onSuccessRequest(Object object) {

                    }

                    @Override
                    public void onFailRequest(int error_code, String message, Object object) {
                        final String str = getString(R.string.server_error);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainMenuActivity.this, str, Toast.LENGTH_LONG).show();
                            }
                        });
                        Log.d("SHARE", str);
                    }
                });
            } else{
                Log.d("MainMenuActivity", "share twitter failed");
            }
        }

    }

    @Override
    public void callMenuDAO() {
        getMainMenu();
    }

    @Override
    public void createRandomGame(int ruleSet) {
        // Clearing rivalId makes launchGame create a random game instead of one against the last
        // chosen rival.
        rivalId = null;
        launchGame(ruleSet);
        clickable = false;
    }

    @Override
    public void createGame(int idJoined, int ruleSet) {
        // The opponent id is stored as text because launchGame parses it back to an int.
        rivalId = String.valueOf(idJoined);
        clickable = false;
        launchGame(ruleSet);
    }

    @Override
    public void loadMoreFinishedGames() {
        if (AppData.isNetworkAvailable(MainMenuActivity.this)) {

            runOnUiThread(new Runnable() {
                public void run() {
                    Utils.showProgressDialog(true, activity);
                }
            });

            historicGamesPage++;
            GameDao.getHistoricGames(historicGamesPage, new RequestListener() {
                @Override
                public void onSuccessRequest(Object object) {
                    if (object != null) {
                        final Game [] fGames = (Game[]) object;
                        // An empty page has no replies to wait for.
                        if (fGames.length == 0) {
                            Utils.showProgressDialog(false, activity);
                            mainMenuFrag.setFinishedGames(fGames);
                        }
                        for(int i = 0; i < fGames.length; i++){
                            final int finalI = i;
                            GameDao.getGame(fGames[i], new RequestListener() {
                                @Override
                                public void onSuccessRequest(Object object) {
                                    // The points are written into the array element by index, so
                                    // the fragment receives them in the same objects.
                                    fGames[finalI].setJoined_points(((Game) object).getJoined_points());
                                    fGames[finalI].setOwner_points(((Game) object).getOwner_points());

                                    if (finalI == fGames.length - 1) {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Utils.showProgressDialog(false, activity);
                                            }
                                        });
                                        mainMenuFrag.setFinishedGames(fGames);
                                    }
                                }
                                @Override
                                public void onFailRequest(int error_code, String message,  Object object) {
                                    if (finalI == fGames.length - 1) {
                                        Utils.showProgressDialog(false, activity);
                                        mainMenuFrag.setFinishedGames(fGames);
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailRequest(int error_code, String message, Object object) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Utils.showProgressDialog(false, activity);
                        }
                    });
                    MainMenuActivity.this.error_code = error_code;
                    activity.onFailRequest(error_code , message , object);
                }
            });
        } else {
            super.showOkDialog(getString(R.string.error_title), getString(R.string.without_internet_access), getString(R.string.tag_dialog_ok_cancel));
        }
    }


    @Override
    public void deleteFinishedGames() {
        Bundle bundle = new Bundle();
        bundle.putString("message", getResources().getString(R.string.delete_finished_games));
        bundle.putString("title", getResources().getString(R.string.you_sure));
        DialogOkCancelFragment alert = new DialogOkCancelFragment();
        alert.setListener(this);
        alert.setArguments(bundle);
        alert.show(getSupportFragmentManager(), getResources().getString(R.string.tag_dialog_ok_cancel));

    }


    @Override
    public void okClicked() {
        if (!AppData.isNetworkAvailable(activity)) {
            super.showOkDialog(getString(R.string.error_title), getString(R.string.without_internet_access), getString(R.string.tag_dialog_ok_cancel));
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    Utils.showProgressDialog(true, activity);
                }
            });
            GameDao.deleteFinishedGames(new RequestListener() {
                @Override
                public void onSuccessRequest(Object gameObject) {
                    activity.onSuccessRequest(gameObject);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Utils.showProgressDialog(false, activity);
                        }
                    });
                    mainMenuFrag.btnSeeMore.setVisibility(View.GONE);
                    AppData.expiredOn = 0;
                    getMainMenu();
                }

                @Override
                public void onFailRequest(int error_code, String message, Object object) {
                    MainMenuActivity.this.error_code = error_code;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Utils.showProgressDialog(false, activity);
                        }
                    });
                    activity.onFailRequest(error_code , message , object);
                }
            });
        }
        // error_code is cleared as this method returns, whichever branch ran.
        error_code = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMainMenu();
        if(ruleSet != -1){
            clickable = false;
            launchGame(ruleSet);
        }

        // The fragment's ad view is resumed here and paused again in onPause.
        if (mainMenuFrag.adView != null) {
            mainMenuFrag.adView.resume();
        }

        AppRater.app_launched(activity);
        // A push that came while no screen was in front is queued, and its notification opens
        // this screen, which shows it.
        if (AppData.pendingIntent) {
            // The flag is cleared before the notification is shown, so it is shown on only one
            // resume.
            AppData.pendingIntent = false;
            MessageNotification.showPendingNotification(activity, GcmIntentService.NOTIFICATION_ID, null);
        }
        mainMenuFrag.setListener(this);
        mainMenuFrag = (MainMenuFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_main_menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        ruleSet = -1;
        tournamentId = -1;
        clickable = true;
    }

    @Override
    protected void onPause() {
        // Hides any progress dialog and pauses the ad view while the screen is not in front.
        super.onPause();
        runOnUiThread(new Runnable() {
            public void run() {
                Utils.showProgressDialog(false, activity);
            }
        });
        if (mainMenuFrag.adView != null) {
            mainMenuFrag.adView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Opens the tutorial on top of this screen without finishing it, unlike the drawer entries.
     */
    public void tutorialClicked(){
        Intent intentTutorial = new Intent(this, TutorialActivity.class);
        startActivity(intentTutorial);
    }

    /**
     * Registers current points and rank as Mixpanel super properties and people properties, sets
     * the win counter, and sends an AppHomeAccess event carrying the user's email. JSON errors are
     * only logged.
     */
    private void mixPanelTrack(){
        MixpanelAPI mixpanel =
                MixpanelAPI.getInstance(EnumeradosApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");

        JSONObject props = new JSONObject();
        JSONObject propsPeople = new JSONObject();
        try{
            props.put("user_current_points", AppData.user.getScore());
            props.put("user_current_rank", AppData.user.getPosition());
            mixpanel.registerSuperProperties(props);
            mixpanel.getPeople().set(props);

            propsPeople.put("game_wins_counter", AppData.user.getWon());
            mixpanel.getPeople().set(propsPeople);

            JSONObject eventProperties = new JSONObject();
            eventProperties.put("userMail", AppData.user.getEmail());
            mixpanel.track("AppHomeAccess", eventProperties);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * For a new user it clears both AppData new-user flags, tracks account creation in Mixpanel
     * and a registration event in AppsFlyer, then opens the tutorial. Runs on every menu response,
     * and AppData is saved either way.
     */
    public void checkFirstLaunch(){
        if (isNewUser()) {
            AppData.isBrandNewUser = false;
            AppData.isNewUser = false;

            mixPanelTrackAccountCreation();
            AppsFlyerLib.sendTrackingWithEvent(EnumeradosApp.getAppContext(), getString(R.string.appsflyer_key), "registration", null);
            tutorialClicked();
        }

        // new user flag changed
        AppData.saveData();
    }

    /**
     * Reads the isNewUser flag from the ENUM_PREFS preferences; a missing key counts as a new user
     * because the default is true.
     */
    private boolean isNewUser(){

        SharedPreferences prefs = EnumeradosApp.getAppContext().getSharedPreferences("ENUM_PREFS", MODE_PRIVATE);
        return prefs.getBoolean("isNewUser", true);
    }

    /**
     * Aliases the user id to the device's ANDROID_ID and identifies both the event and people
     * streams by that id. Creation time in UTC, user type, Facebook id for Facebook users, and
     * email are set only if not already set. The AccountCreation event is sent even if building
     * its properties failed.
     */
    private void mixPanelTrackAccountCreation(){
        MixpanelAPI mixpanel =
                MixpanelAPI.getInstance(EnumeradosApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");
        String uuid = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        mixpanel.alias(String.valueOf(AppData.user.getId()), uuid);
        mixpanel.identify(String.valueOf(AppData.user.getId()));
        mixpanel.getPeople().identify(String.valueOf(AppData.user.getId()));

        JSONObject props = new JSONObject();

        try{
            DateTime now = new DateTime(DateTimeZone.UTC);
            mixpanel.getPeople().setOnce("Account Creation", now);

            if (AppData.user.hasFacebook()) {
                mixpanel.getPeople().setOnce("UserType", "Facebook");
                props.put("User Type Created", "Facebook");
                mixpanel.getPeople().setOnce("FB ID", AppData.user.getFacebookId());
            } else {
                mixpanel.getPeople().setOnce("UserType", "Email");
                props.put("User Type Created", "Email");
            }

            mixpanel.getPeople().setOnce("email", AppData.user.getEmail());

        }catch (Exception e){
            e.printStackTrace();
        }

        mixpanel.track("AccountCreation", props);
    }

    /**
     * Called from the menu response callback; commitAllowingStateLoss lets the transaction go
     * through even after the screen's state has been saved, where a plain commit would throw.
     */
    private void showStartNewGameFragment(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        StartGameDialogFragment newFragment = new StartGameDialogFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Replace whatever is in the fragmentContainer view with this fragment,
        // and add the transaction to the back stack
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.fragmentContainer, newFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * True when the games list last filled by sortGames holds no games.
     */
    public boolean thereIsZeroGames(){

        return games.size() == 0;

    }

    /**
     * Depends on finishedGameCount from the menu response and on historicGamesPage, which that
     * response resets and loadMoreFinishedGames advances.
     */
    public boolean hasNextPage(){

        // The home shows the first page, so after page N the first N + 1 pages are shown. For
        // example, with finishedGameCount 12: page 0 gives 12 - 5 = 7 > 0, so true; page 1 gives
        // 12 - 10 = 2 > 0, so true; page 2 gives 12 - 15 < 0, so false. With 5 or fewer
        // finished games this is always false.
        return finishedGameCount > GAMESPERPAGE && (finishedGameCount - ((historicGamesPage + 1) * GAMESPERPAGE)) > 0;
    }

    public int getFinishedGamesCount(){
        return finishedGameCount;
    }
}
