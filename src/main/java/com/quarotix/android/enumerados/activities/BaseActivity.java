package com.quarotix.android.enumerados.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quarotix.android.enumerados.DAO.GameDao;
import com.quarotix.android.enumerados.DAO.UserDao;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.application.EnumeradosApp;
import com.quarotix.android.enumerados.entity.Banner;
import com.quarotix.android.enumerados.entity.DeepLinkData;
import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.User;
import com.quarotix.android.enumerados.enumeradosGame.GameRulesManager;
import com.quarotix.android.enumerados.fragments.DialogOkFragment;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.Alert;
import com.quarotix.android.enumerados.utils.AlertListener;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for every screen but the game: the AppCompat twin of BaseGameActivity. On every resume it
 * records itself as the app's top activity and prepares the push registration ID and device ID;
 * failed requests become an alert whose OK button decides where to go next.
 */
public class BaseActivity extends ActionBarActivity implements RequestListener, AlertListener, DialogOkFragment.DialogOkInterface {

    private static final String PROPERTY_APP_VERSION = "appVersion";

    public static final String PROPERTY_REG_ID = "registration_id";

    protected int error_code = -1;

    protected CallbackManager callbackManager;

    public boolean clickable = true;

    protected boolean deeplink = false;

    private boolean showPd = true;

    // Receiver for Broadcasts (closes the activity when the close message is received)
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        registerReceiver(broadcastReceiver, new IntentFilter(EnumeradosApp.MESSAGE_CLOSE));
    }

    @Override
    protected void onResume() {
        super.onResume();
        EnumeradosApp.topActivity = this;
        EnumeradosApp.gameActivity = null;
        AppData.flagAppPaused = false;
        prepareDevice(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EnumeradosApp.topActivity = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The message a failed request shows, by its code; shared with BaseGameActivity.
     */
    public static String errorDescription(Context context, int errorCode, String errorMessage) {
        String error_description;
        switch (errorCode){
            case 401:
                error_description = context.getResources().getString(R.string.authentication_error);
                break;
            case 408:
                error_description = context.getResources().getString(R.string.timeout_error);
                break;
            case 412:
                error_description = context.getResources().getString(R.string.error_version);
                break;
            case 422:

                // A 422 shows the server's message when it is non-empty, and the generic client
                // error text otherwise.
                if(errorMessage != null && !errorMessage.isEmpty()){
                    error_description = errorMessage;
                }
                else{
                    error_description = context.getResources().getString(R.string.client_error);
                }
                break;
            case 503:
                error_description = context.getResources().getString(R.string.maintenance_message);
                break;
            default:
                error_description = context.getResources().getString(R.string.server_error);
                break;
        }
        return error_description;
    }

    @Override
    public void onFailRequest(int errorCode, String errorMessage, Object object) {
        // Kept so onClickAlertOk can pick the follow-up action for this same code.
        error_code = errorCode;
        Log.i("BaseActivity", "onFailRequest");
        Alert.showAlert(this, this, errorDescription(this, errorCode, errorMessage));
    }

    @Override
    public void onSuccessRequest(Object object) {
        /* TO BE IMPLEMENTED BY SUBCLASSES */
        Log.i("BaseActivity", "onSuccessRequest");
    }

    @Override
    public void onClickAlertOk() {
        // Codes below 400 are a screen's own dialog markers or no error at all: after an
        // informational alert or a card pop-up the screen stays. So it does after 422, the
        // server's message about what was sent, so that the user can correct it and send again.
        // After any other failed request, 412 opens the store listing, 401 opens WelcomeActivity,
        // and the screen finishes.
        if (error_code < 400 || error_code == 422) {
            return;
        }
        switch (error_code){
            case 412:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.quarotix.android.enumerados")));
                break;
            case 401:
                startActivity(new Intent(this, WelcomeActivity.class));
                break;
        }
        error_code = -1;
        finish();
    }

    @Override
    public void onClickAlertCancel() {

    }

    @Override
    public void okClicked() {

    }

    public void showOkDialog(String title, String message, String tag) {
        showOkDialog(title, message, tag, null);
    }

    public void showOkDialog(String title, String message, String tag, DialogOkFragment.DialogOkInterface listener) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("title", title);

        DialogOkFragment alert = new DialogOkFragment();
        alert.setArguments(bundle);
        alert.setListener(listener);
        alert.show(getSupportFragmentManager(), tag);
    }

    /**
     * The deep link this screen was opened with, or null.
     */
    public DeepLinkData getDeepLinkData() {
        Uri data = getIntent().getData();
        return data != null ? new DeepLinkData(data) : null;
    }

    public void setShowPd(boolean showPd) {
        this.showPd = showPd;
    }

    protected void setBackToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public void setTitleToolbar(Toolbar toolbar, String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void setMainMenuToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);
    }

    /**
     * Shows the banner's image in the given view, opening its deep link on a tap; no banner hides
     * the view.
     */
    public void chargeBanner(final Banner banner, final Activity activity, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (banner == null || banner.getImage_url() == null) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        Picasso.with(activity).load(banner.getImage_url()).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = banner.getDeeplink() != null ? DeepLinkData.processDeepLink(activity, banner.getDeeplink()) : null;
                if (intent != null) {
                    activity.startActivity(intent);
                }
            }
        });
    }

    public static String formatGameType(Game game) {
        return game.getRule_set() == GameRulesManager.INSTANCE.CLASSIC ? "classic" : "express";
    }

    protected void mixPanelTrackStartGame(Game game) {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(EnumeradosApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");
        JSONObject props = new JSONObject();
        try {
            props.put("game_type", formatGameType(game));
            props.put("opponent_type", game.getOpponent_type());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mixpanel.track("StartGame", props);
    }

    /**
     * Creates a game against the given user, or a random one when rivalId is null, and opens it.
     */
    public void onLaunchGame(String rivalId, int ruleSet) {
        Utils.showProgressDialog(true, this);
        final BaseActivity activity = this;

        Game game = new Game();
        if (rivalId != null) {
            game.setJoined_id(Integer.parseInt(rivalId));
            game.setStatus(Game.CREATED_GAME);
            game.setOpponent_type("nickname");
        } else {
            game.setStatus(Game.RANDOM_CREATED);
            game.setOpponent_type("random");
        }
        game.setOwner_id(AppData.user.getId());
        game.setTurn(AppData.user.getId());
        game.setTurn_count(0);
        game.setBoard(Game.getBoardRandom(ruleSet));
        game.setRule_set(ruleSet);
        game.createRandomChipsPools(GameRulesManager.INSTANCE.getRuleSet(ruleSet).number_turns);
        game.setOwner_chips(game.getChipSetForTurn(true, 0));
        game.setJoined_chips(game.getChipSetForTurn(false, 0));

        GameDao.postGames(game, new RequestListener() {
            @Override
            public void onSuccessRequest(Object object) {
                Utils.showProgressDialog(false, activity);
                Game myGame = (Game) object;
                Intent intent = new Intent(activity, GameActivity.class);
                intent.putExtra("return_home_explicit", true);
                intent.putExtra("id", String.valueOf(myGame.getId()));
                startActivity(intent);
                mixPanelTrackStartGame(myGame);
                finish();
            }

            @Override
            public void onFailRequest(int errorCode, String errorMessage, Object object) {
                Utils.showProgressDialog(false, activity);
                activity.onFailRequest(errorCode, errorMessage, object);
            }
        });
    }

    /**
     * Logs in with Facebook, then at the server with the Facebook id and token, and opens the home
     * screen.
     */
    public void fbLogin() {
        final BaseActivity activity = this;
        logInWithFacebook(new FacebookLogin() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                final User fbUser = new User();
                fbUser.setFacebookId(accessToken.getUserId());
                fbUser.setFBAccessToken(accessToken.getToken());
                fbUser.setGuid(AppData.registrationCGMId);
                fbUser.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                fbUser.setSource(User.srcFB);
                Utils.showProgressDialog(true, activity);
                UserDao.loginUser(fbUser, new RequestListener() {
                    @Override
                    public void onSuccessRequest(Object object) {
                        Utils.showProgressDialog(false, activity);
                        User user = (User) object;
                        AppData.user.setId(user.getId());
                        AppData.user.setLogin(user.getLogin());
                        AppData.user.setValidated(user.isValidated());
                        AppData.user.setPhone(user.getPhone());
                        AppData.user.setValidatedPhone(user.isValidatedPhone());
                        AppData.user.setValidatedEmail(user.getValidatedEmail());
                        AppData.user.setChat_enabled(user.isChat_enabled());
                        AppData.user.setFacebookId(fbUser.getFacebookId());
                        AppData.user.setFBAccessToken(fbUser.getFBAccessToken());
                        AppData.lastLogin = AppData.FACEBOOK;
                        AppData.saveData();

                        startActivity(new Intent(activity, MainMenuActivity.class));
                        overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
                        finish();
                    }

                    @Override
                    public void onFailRequest(int errorCode, String errorMessage, Object object) {
                        Utils.showProgressDialog(false, activity);
                        activity.onFailRequest(errorCode, errorMessage, object);
                    }
                });
            }
        });
    }

    /** What follows a Facebook login: cancelling it does nothing, and an error shows its message. */
    abstract class FacebookLogin implements FacebookCallback<LoginResult> {
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException exception) {
            Alert.showAlert(BaseActivity.this, BaseActivity.this, exception.getMessage());
        }
    }

    /** Logs in with Facebook for the profile, e-mail and friends; the result goes to then. */
    void logInWithFacebook(FacebookLogin then) {
        LoginManager.getInstance().registerCallback(callbackManager, then);
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
    }

    public int getUserId() {
        return AppData.user.getId();
    }

    // Methods related to write GCM metadata, shared with BaseGameActivity -----------------------------

    /**
     * Prepares the push registration ID, the GUID and the device ID.
     */
    static void prepareDevice(Context context) {
        // Gcm preparation
        if(AppData.registrationCGMId == null) {
            // This block runs only while no registration ID is held in memory.
            if (AppData.isKindleFire()) {
                // Kindle Fire devices get a fixed registration ID instead of a GCM one.
                AppData.registrationCGMId = "YOUR_KINDLE_REGISTRATION_ID";
                AppData.saveData();
            } else {
                // An empty result means nothing is stored, or the stored ID belongs to another app
                // version. The empty string is still assigned, and because it is not null this
                // block does not run again on later resumes.
                String regid = getRegistrationId(context);
                AppData.registrationCGMId = regid;
                if (regid.isEmpty()) {
                    registerInBackground(context);
                }
            }
        }

        // The GUID is filled from the registration ID only while it is null. storeRegistrationId
        // overwrites it once a background registration completes.
        if(AppData.user.getGuid() == null && AppData.registrationCGMId != null){
            AppData.user.setGuid(AppData.registrationCGMId);
            AppData.saveData();
        }
        // This is the device ID
        if(AppData.user.getDeviceId() == null) {
            // ANDROID_ID is read and persisted only the first time, while no device ID is set.
            String adndroid_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            AppData.user.setDeviceId(adndroid_id);
            AppData.saveData();
        }
    }

    /**
     * Get the app version
     *
     * @param context
     * Application context
     * @return
     * Return the app version
     */
    private static int getAppVersion(Context context) {
        try {
            // The versionCode is stored next to the registration ID, so any version change forces
            // a new registration. Looking up the app's own package is expected to succeed, so that
            // checked exception becomes an unchecked one.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i("GCM", "Registration not found.");
            return "";
        }

        // With Integer.MIN_VALUE as the default, a missing stored version does not match an
        // ordinary versionCode, so registration is repeated.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("GCM", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(BaseActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    private static void registerInBackground(final Context context) {
        // gcm.register blocks on the network, so it runs off the UI thread. On IOException nothing
        // is stored and the message is only logged.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                String msg = "";
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    String regid = gcm.register(context.getResources().getString(R.string.gcm_push_sender));
                    msg = "Device registered, registration ID=" + regid;
                    sendRegistrationIdToBackend();

                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                Log.d("GCM", msg);
                return msg;
            }
        }.execute(null, null, null);
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */

    private static void storeRegistrationId(Context context, String regId) {

        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i("GCM", "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        AppData.registrationCGMId = regId;
        AppData.user.setGuid(regId);
        AppData.saveData();
        // commit writes synchronously, which is acceptable because this is called from the
        // background task.
        editor.commit();
    }


    /**
     * Hook for sending the registration ID to the server; currently does nothing.
     */
    private static void sendRegistrationIdToBackend() {
    }
}
