/*
 * Runs the launch screen: it loads saved registration data, sends a first-start analytics event
 * once per install, and then waits one second before routing the user. The delayed runnable
 * records whether the launch leads to a board or to home. Unless back was pressed and as long as
 * the network is up, it then does one of three things: logs in again through Facebook, re-checks
 * and logs in a saved, validated email account, or opens the welcome screen. A successful login
 * copies the server's user fields into the shared AppData user and updates Mixpanel people
 * properties. It then opens the game named by the launch intent's "id" extra, or the main menu.
 * The idGame and close fields are shared between onCreate, onBackPressed, the runnable and the
 * login callbacks.
 */
package com.quarotix.android.enumerados.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quarotix.android.enumerados.DAO.UserDao;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.application.EnumeradosApp;
import com.quarotix.android.enumerados.entity.CheckMailResult;
import com.quarotix.android.enumerados.entity.User;
import com.quarotix.android.enumerados.request.Request;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.Alert;
import com.quarotix.android.enumerados.utils.AppData;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity
{

    /**
     * Only TOGAME is tested in mixpanelTrackGameOpen; any other value is reported as "home".
     */
    private static final int TOGAME = 1;
    private static final int TOHOME = 2;
    /**
     * Game id from the launch intent's "id" extra; when it is non-null, both the email and the
     * Facebook success paths open that game instead of the main menu.
     */
    private String idGame;
    /**
     * Set by onBackPressed and checked once when the delayed runnable fires, so a back press
     * during the one-second wait stops all routing and the no-internet dialog.
     */
    private boolean close = false;

    private boolean alreadyWelcome = false;
    private boolean returnHome;

    /**
     * Reference to this activity, used as the Context and for BaseActivity calls inside the
     * anonymous runnable and listeners.
     */
    private MainActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //cargamos los datos del registro (si existen) y quedan disponibles de forma global
        AppData.loadData();

        // Assigned before its first use in setShowPd below and before the runnable is posted,
        // since both would otherwise dereference null.
        activity = this;

        Log.d("isFirstStart Flag", "" + isFirstStart());
        // The flag defaults to true, so the AppFirstStart event is sent on each launch until
        // setFirstStart(false) has been committed.
        if (isFirstStart())
        {
            mixPanelTrackFirstStart();
            setFirstStart(false);
        }

        // With no extras, idGame stays null and a successful login leads to the main menu.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            returnHome = bundle.getBoolean("return_home_explicit", false);
            idGame = bundle.getString("id", null);
        }

        activity.setShowPd(false);

        // The Handler posts to the main thread's looper, so the runnable and the activity starts
        // it makes run on the UI thread after 1000 ms. A back press does not remove the post; the
        // close flag makes the runnable do nothing instead.
        Handler handler = new Handler();
        handler.postDelayed(getRunnableStartApp(), 1000);
    }

    /**
     * Sends a "GameOpen" event whose "openTo" property is "board" for TOGAME and "home" otherwise.
     * If put throws, the event is still tracked with whatever props holds.
     */
    private void mixpanelTrackGameOpen(int goTo)
    {
        JSONObject props = new JSONObject();
        try
        {
            if (goTo == TOGAME)
                props.put("openTo", "board");
            else
                props.put("openTo", "home");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(EnumeradosApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");

        mixpanel.track("GameOpen", props);
    }

    /**
     * Reads the flag from the private "events" preferences; the default of true makes a fresh
     * install or cleared app data count as a first start.
     */
    private boolean isFirstStart()
    {
        SharedPreferences settings = EnumeradosApp.getAppContext().getSharedPreferences("events", MODE_PRIVATE);
        return settings.getBoolean("isFirstStart", true);
    }

    /**
     * commit writes synchronously, so the flag is stored before onCreate goes on to read extras
     * and post the runnable.
     */
    private void setFirstStart(boolean set)
    {
        final SharedPreferences settings = EnumeradosApp.getAppContext().getSharedPreferences("events", MODE_PRIVATE);
        SharedPreferences.Editor ed = settings.edit();
        ed.putBoolean("isFirstStart", set);
        ed.commit();
    }

    /**
     * Sends "AppFirstStart" with the current time as epoch milliseconds under "first use".
     */
    private void mixPanelTrackFirstStart()
    {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(EnumeradosApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");

        JSONObject props = new JSONObject();
        try
        {
            DateTime firstUse = new DateTime();
            props.put("first use", firstUse.getMillis());
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        mixpanel.track("AppFirstStart", props);

    }

    /**
     * Builds the runnable that onCreate posts. It first tracks the open target, then returns
     * without action if close is set. Otherwise it chooses Facebook login, email re-login, the
     * welcome screen, or the offline dialog, in that order of checks.
     */
    private Runnable getRunnableStartApp()
    {
        Runnable startApp = new Runnable()
        {
            @Override
            public void run()
            {
                //mixpanel tracking
                if (idGame != null)
                    mixpanelTrackGameOpen(TOGAME);
                else
                    mixpanelTrackGameOpen(TOHOME);

                // Routing only happens if back was not pressed during the delay; otherwise
                // super.onBackPressed has already closed the screen.
                if (!close)
                {
                    //comprobar conexión a internet
                    if (AppData.isNetworkAvailable(activity))
                    {
                        //comprobar si la app ha tenido usuario válido alguna vez
                        if (AppData.user.hasLogin() && AppData.user.getFacebookId() != null) //Existe un user válido por login con Facebook guardado (sin id de Facebook, no sería válido)
                        {
                            // Taken whenever a login exists with a Facebook id, even if an email
                            // login is also saved.
                            loginFacebook();
                        } else if (AppData.user.hasLogin() && AppData.user.hasEmail() && AppData.user.getValidatedEmail()) //Existe un user válido por registro normal (solo si validado correctamente)
                        {
                            // Built from the saved email and password, the push registration id
                            // and the device's ANDROID_ID, with source "email". It is sent by
                            // loginUser below, and its email and password are copied back into
                            // AppData.user after success.
                            final User newUser = new User();
                            newUser.setGuid(AppData.registrationCGMId);
                            newUser.setEmail(AppData.user.getEmail());
                            newUser.setPassword(AppData.user.getPassword());
                            String android_id = Settings.Secure.getString(activity.getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            newUser.setDeviceId(android_id);
                            newUser.setSource("email");
                            Log.d("Login", "User: " + newUser.toString());

                            // The saved email is checked first. A failed check, or a result other
                            // than true, leads to the welcome screen rather than a login attempt.
                            UserDao.postCheckMail(AppData.user.getEmail(), new RequestListener()
                            {
                                @Override
                                public void onSuccessRequest(Object response)
                                {
                                    Log.d("CheckMail", "Success");
                                    // Stays false if the response is not a CheckMailResult,
                                    // because the cast throws and is caught. A false result opens
                                    // the welcome screen.
                                    boolean hasAccount = false;
                                    try
                                    {
                                        CheckMailResult checkMailResult = (CheckMailResult) response;
                                        hasAccount = checkMailResult.getResult();
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    if (hasAccount)
                                    {
                                        Log.d("CheckMail", "Already registered");
                                        // Only an email the server reports as registered is logged
                                        // in.
                                        UserDao.loginUser(newUser, new RequestListener()
                                        {
                                            @Override
                                            public void onSuccessRequest(Object response)
                                            {
                                                // Copies the server's fields into the shared user.
                                                // Email and password come from newUser, the values
                                                // just sent. lastLogin is set to EMAIL and saveData
                                                // persists everything, so the next launch sees the
                                                // refreshed login.
                                                User userSuccess = (User) response;
                                                AppData.user.setId(userSuccess.getId());
                                                AppData.user.setLogin(userSuccess.getLogin());
                                                AppData.user.setValidated(userSuccess.isValidated());
                                                AppData.user.setPhone(userSuccess.getPhone());
                                                AppData.user.setValidatedPhone(userSuccess.isValidatedPhone());
                                                AppData.user.setValidatedEmail(userSuccess.getValidatedEmail());
                                                AppData.user.setEmail(newUser.getEmail());
                                                AppData.user.setPassword(newUser.getPassword());
                                                AppData.user.setChat_enabled(userSuccess.isChat_enabled());
                                                AppData.user.setFacebookId(userSuccess.getFacebookId());
                                                AppData.lastLogin = AppData.EMAIL;
                                                AppData.saveData();

                                                MixpanelAPI mixpanel = MixpanelAPI.getInstance(EnumeradosApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");
                                                // The Mixpanel identity is set only when
                                                // AppData.isNewUser is false; push handling is
                                                // initialised in both cases.
                                                if (!AppData.isNewUser)
                                                {
                                                    mixpanel.identify(String.valueOf(AppData.user.getId()));
                                                    mixpanel.getPeople().identify(String.valueOf(AppData.user.getId()));
                                                }
                                                mixpanel.getPeople().initPushHandling(getString(R.string.gcm_push_sender));
                                                JSONObject props = new JSONObject();

                                                try
                                                {
                                                    // The UTC time is used both as date_last_seen and as
                                                    // the end of the days_in_app interval.
                                                    DateTime current = new DateTime(DateTimeZone.UTC);
                                                    props.put("date_last_seen", current);
                                                    mixpanel.getPeople().increment("sessions_counter", 1);

                                                    mixpanel.getPeople().set(props);
                                                    // days_in_app counts whole days since the
                                                    // date_first_use super property, parsed with the
                                                    // ISO-style pattern below. getStandardDays
                                                    // truncates, so a first use 49 hours before now
                                                    // gives 2. Any exception, including a parse failure,
                                                    // skips the rest of this block, so the name and
                                                    // email setOnce below is also skipped.
                                                    if (mixpanel.getSuperProperties().has("date_first_use"))
                                                    {
                                                        String isoFormat = (String) mixpanel.getSuperProperties().get("date_first_use");
                                                        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                                                        DateTime dt = formatter.parseDateTime(isoFormat);
                                                        Interval interval = new Interval(dt, current);
                                                        long days = interval.toDuration().getStandardDays();
                                                        JSONObject props2 = new JSONObject();
                                                        props2.put("days_in_app", days);
                                                        mixpanel.registerSuperProperties(props2);
                                                        mixpanel.getPeople().set(props2);
                                                    }

                                                    JSONObject newIdentity = new JSONObject();
                                                    newIdentity.put("name", AppData.user.getLogin());
                                                    newIdentity.put("email", AppData.user.getEmail());

                                                    // setOnce only sets name and email on the people
                                                    // profile if they are not already present.
                                                    mixpanel.getPeople().setOnce(newIdentity);

                                                } catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }


                                                Log.d("UserLogin", "AppData.user = " + AppData.user.toString());

                                                // A game id from the launch intent takes priority
                                                // over the main menu; both branches finish this
                                                // screen.
                                                if (idGame != null)
                                                {
                                                    openGame();
                                                } else
                                                {
                                                    Intent iMainMenu = new Intent(activity, MainMenuActivity.class);
                                                    startActivity(iMainMenu);
                                                    overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
                                                    finish();
                                                }
                                            }

                                            // Login failure passes the error to BaseActivity's
                                            // onFailRequest, then replaces this screen with the
                                            // welcome screen.
                                            @Override
                                            public void onFailRequest(int errorCode, String errorDescription, Object response)
                                            {
                                                Log.d("Login", "Error login");
                                                activity.onFailRequest(errorCode, errorDescription, response);
                                                Intent iWelcome = new Intent(activity, WelcomeActivity.class);
                                                startActivity(iWelcome);
                                                overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
                                                finish();
                                            }
                                        });
                                    } else
                                    {
                                        // The email is not reported as registered, so the saved
                                        // account is not used and the user starts from the welcome
                                        // screen.
                                        startActivity(new Intent(activity, WelcomeActivity.class));
                                        overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
                                        finish();
                                    }
                                }

                                @Override
                                public void onFailRequest(int errorCode, String errorDescription, Object response)
                                {
                                    // A failed check-mail request is handled like a failed login:
                                    // the error goes to the base handler and the welcome screen
                                    // opens.
                                    Log.d("Login", "Error login");
                                    activity.onFailRequest(errorCode, errorDescription, response);
                                    Intent iWelcome = new Intent(activity, WelcomeActivity.class);
                                    startActivity(iWelcome);
                                    overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
                                    finish();
                                }
                            });

                        } else //no existe un user válido (primera vez) -> mostrar bienvenida
                        {
                            // Reached when there is no saved login, or an email login that has not
                            // been validated.
                            Intent iWelcome = new Intent(activity, WelcomeActivity.class);
                            startActivity(iWelcome);
                            overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
                            finish();
                        }
                    } else
                    {
                        activity.showOkDialog(getString(R.string.error_title),
                                getString(R.string.without_internet_access),
                                getString(R.string.tag_dialog_ok_cancel));
                    }
                }
            }
        };
        return startApp;
    }

    /**
     * Registers the result callback on the shared LoginManager with the inherited callbackManager,
     * then starts the login with public_profile, email and user_friends read permissions. Success
     * opens the game or the main menu, cancel opens the welcome screen, and error stays here with
     * an alert.
     */
    private void loginFacebook()
    {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>()
        {
            @Override
            public void onSuccess(LoginResult loginResult)
            {
                Log.d("Facebook", "Access token: " + loginResult.getAccessToken());
                Log.d("Facebook", "AppData FB Id: " + AppData.user.getFacebookId());

                // With a game id, the game opens and lastLogin is set to FACEBOOK with no
                // analytics update; openGame's finish does not stop the statement after it.
                if (idGame != null)
                {
                    openGame();
                    AppData.lastLogin = AppData.FACEBOOK;
                } else
                {
                    AppData.lastLogin = AppData.FACEBOOK;
                    // Unlike the email path, the Mixpanel identity is set here whatever
                    // AppData.isNewUser holds.
                    MixpanelAPI mixpanel = MixpanelAPI.getInstance(EnumeradosApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");
                    mixpanel.identify(String.valueOf(AppData.user.getId()));
                    mixpanel.getPeople().identify(String.valueOf(AppData.user.getId()));
                    mixpanel.getPeople().initPushHandling(getString(R.string.gcm_push_sender));
                    JSONObject props = new JSONObject();

                    try
                    {
                        DateTime current = new DateTime(DateTimeZone.UTC);
                        props.put("date_last_seen", current);
                        mixpanel.getPeople().set(props);

                        mixpanel.getPeople().increment("sessions_counter", 1);

                        JSONObject userProps = new JSONObject();
                        userProps.put("user_type", "facebook");

                        // user_type and days_in_app share userProps and are only registered inside
                        // this branch, so neither is sent when the date_first_use super property
                        // is absent.
                        if (mixpanel.getSuperProperties().has("date_first_use"))
                        {
                            String isoFormat = (String) mixpanel.getSuperProperties().get("date_first_use");
                            DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                            DateTime dt = formatter.parseDateTime(isoFormat);
                            Interval interval = new Interval(dt, current);
                            long days = interval.toDuration().getStandardDays();

                            userProps.put("days_in_app", days);

                            mixpanel.registerSuperProperties(userProps);
                            mixpanel.getPeople().set(userProps);
                        }

                        JSONObject newIdentity = new JSONObject();
                        newIdentity.put("name", AppData.user.getLogin());
                        newIdentity.put("email", AppData.user.getEmail());

                        mixpanel.getPeople().setOnce(newIdentity);

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // The main menu opens with the default transition and this screen is finished.
                    Intent intent = new Intent(activity, MainMenuActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onCancel()
            {
                // Cancel opens the welcome screen without finishing this activity.
                startWelcome();
            }

            @Override
            public void onError(FacebookException exception)
            {
                // Error sets the inherited error_code to AUTHENTICATION_ERROR and shows the SDK's
                // message; no navigation follows.
                error_code = Request.AUTHENTICATION_ERROR;
                Alert.showAlert(activity, activity, exception.getMessage());
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
        Log.d("Facebook Login", "Wait...");
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Set after super.onBackPressed so that a runnable still pending from onCreate will skip
        // its routing.
        close = true;
    }

    /**
     * Passes return_home_explicit true and the game id to GameActivity. Finishing here keeps this
     * screen out of the back stack.
     */
    private void openGame()
    {
        Intent gameIntent = new Intent(this, GameActivity.class);
        gameIntent.putExtra("return_home_explicit", true);
        gameIntent.putExtra("id", idGame);
        startActivity(gameIntent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        finish();
    }

    /**
     * Starts the welcome screen without finishing this activity.
     */
    public void startWelcome()
    {
        Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
        startActivity(welcomeIntent);
    }


}
