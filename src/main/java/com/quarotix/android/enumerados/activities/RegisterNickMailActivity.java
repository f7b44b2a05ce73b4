/*
 * Creates a new account from a nickname and password for the email passed in as the "mail" extra,
 * then asks the user to confirm that email before logging in. After a successful create, a
 * dialog's validate listener asks the server whether the user can play; once it can, doLogin logs
 * in with the saved password, copies the server's fields into the shared AppData.user, saves them,
 * updates Mixpanel profile properties and opens the main menu. All state passes through the static
 * AppData: registrationCGMId must be non-null before a create or validate request is sent.
 * AppData.user must hold the email and password saved after registration before doLogin runs.
 */
package com.quarotix.android.enumerados.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.splunk.mint.Mint;
import com.quarotix.android.enumerados.DAO.UserDao;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.application.EnumeradosApp;
import com.quarotix.android.enumerados.entity.User;
import com.quarotix.android.enumerados.fragments.DialogOkCancelFragment;
import com.quarotix.android.enumerados.fragments.RegisterNickMailFragment;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class RegisterNickMailActivity extends BaseActivity implements RegisterNickMailFragment.RegisterNickMailInterface{

    /**
     * Email read from the launching Intent's "mail" extra; it stays null when the Intent has no
     * extras, and the create request then carries that null.
     */
    private String mail = null;
    /**
     * Set in onCreate so anonymous listeners can reach this activity, since inside them "this" is
     * the listener.
     */
    private RegisterNickMailActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_nick_mail);

        activity = RegisterNickMailActivity.this;

        Bundle extras = getIntent().getExtras();
        if(extras != null)
            mail = extras.getString("mail");

        //Set Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        super.setBackToolbar(toolbar);

        // Routes the toolbar arrow through the onBackPressed override, so it opens
        // CheckMailActivity instead of only popping the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

    }

    /**
     * performLogin
     */
    public void doLogin(final String pass){
        // Both the success and the failure callback hide this progress dialog again.
        Utils.showProgressDialog(true, activity);

        // Generating login data
        final User newUser = new User();
        // The email comes from AppData.user, not from the mail field, so doLogin depends on
        // registerMail having saved it there first.
        newUser.setGuid(AppData.registrationCGMId);
        newUser.setEmail(AppData.user.getEmail());
        newUser.setPassword(pass);
        // ANDROID_ID identifies this device to the server.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        newUser.setDeviceId(deviceId);
        newUser.setSource("email");

        // Only for debug

        Log.d("Login","User: "+newUser.toString());
        UserDao.loginUser(newUser, new RequestListener() {
            @Override
            public void onSuccessRequest(Object object) {

                Utils.showProgressDialog(false, activity);
                User responseUser = (User) object;

                // The email is still unconfirmed, so the same check-email dialog is shown again,
                // wired to the validate listener; AppData.user is left unchanged and the screen
                // stays open.
                if(!responseUser.getValidatedEmail())
                {
                    Bundle args = new Bundle();
                    args.putString("message", getResources().getString(R.string.tv_check_email));
                    args.putString("title", getResources().getString(R.string.title_email_sent));
                    args.putBoolean("validating",true);

                    DialogOkCancelFragment alert = new DialogOkCancelFragment();
                    alert.setListenerValidate(listener);
                    alert.setArguments(args);
                    alert.show(getSupportFragmentManager(), getResources().getString(R.string.tag_dialog_ok_cancel));
                }
                else
                {
                    // Server-owned fields come from the response, while email and password are
                    // taken from the request, since the response is not relied on for them.
                    AppData.user.setId(responseUser.getId());
                    AppData.user.setLogin(responseUser.getLogin());
                    AppData.user.setValidated(responseUser.isValidated());
                    AppData.user.setPhone(responseUser.getPhone());
                    AppData.user.setValidatedPhone(responseUser.isValidatedPhone());
                    AppData.user.setValidatedEmail(responseUser.getValidatedEmail());
                    AppData.user.setEmail(newUser.getEmail());
                    AppData.user.setPassword(newUser.getPassword());
                    AppData.user.setChat_enabled(responseUser.isChat_enabled());

                    // Tags crash reports from Mint with the user's email.
                    Mint.setUserIdentifier(newUser.getEmail());

                    // save login data in SharedPreferences
                    AppData.saveData();

                    //Devuelve una instancia de MixpanelAPI para tu Proyecto
                    MixpanelAPI mixpanel = MixpanelAPI.getInstance(EnumeradosApp.getAppContext(), "YOUR_MIXPANEL_TOKEN");

                    // The Mixpanel identify calls are made only for users who are not new.
                    if(!AppData.isNewUser) {
                        mixpanel.identify(String.valueOf(AppData.user.getId()));
                        mixpanel.getPeople().identify(String.valueOf(AppData.user.getId()));
                    }

                    //Ayuda a identificar el id de proyecto Google en el servicio de GCM de Mixpanel.
                    mixpanel.getPeople().initPushHandling(getString(R.string.gcm_push_sender));

                    JSONObject props = new JSONObject();
                    try {

                        // One UTC "now" serves as date_last_seen and as the end of the days_in_app
                        // interval, so both values use the same instant.
                        DateTime dateNowUTC = new DateTime(DateTimeZone.UTC); ///Husos horarios, en GMT00

                        //date_last_seen
                        props.put("date_last_seen", dateNowUTC);

                        //sessions_counter
                        mixpanel.getPeople().increment("sessions_counter", 1.0);

                        // Everything from here to setOnce sits in one try, so a JSON or parse
                        // error skips the remaining Mixpanel updates but never blocks the move to
                        // the main menu.
                        mixpanel.getPeople().set(props);

                        //Verifica que exista la super propiedad date_first_use
                        if (mixpanel.getSuperProperties().has("date_first_use")) {
                            // The date_first_use super property is read back as a String in the
                            // pattern below.
                            String date_first_use = (String) mixpanel.getSuperProperties().get("date_first_use");

                            //días que llevan usando al app (días desde el registro del dispositivo (local))
                            DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                            // parseDateTime throws IllegalArgumentException when the text does not
                            // match the pattern; the catch below then skips days_in_app and the
                            // name and email setOnce.
                            DateTime dateFirstUse = fmt.parseDateTime(date_first_use);

                            // getStandardDays truncates. For example, a first use 49 hours before
                            // now gives 2. Joda's Interval throws if the start is later than the
                            // end.
                            long days = new Interval(dateFirstUse, dateNowUTC).toDuration().getStandardDays();

                            //days_in_app
                            JSONObject props2 = new JSONObject();
                            props2.put("days_in_app", days);
                            // days_in_app is stored both as a super property, sent with later
                            // events, and on the people profile.
                            mixpanel.registerSuperProperties(props2);
                            mixpanel.getPeople().set(props2);
                        }

                        //name
                        JSONObject propsOnce = new JSONObject();
                        // setOnce writes name and email only when the profile does not already
                        // hold them.
                        propsOnce.put("name", AppData.user.getLogin());

                        //email
                        propsOnce.put("email", AppData.user.getEmail());

                        mixpanel.getPeople().setOnce(propsOnce);

                    }catch (Exception e) {
                        // Any failure in the Mixpanel block is printed and ignored.
                        e.printStackTrace();
                    }

                    // Only for debug
                    Log.d("UserLogin", "AppData.user = " + AppData.user.toString());

                    //Redirect to main menu
                    Intent iMainMenu = new Intent(activity, MainMenuActivity.class);
                    // finish() takes this screen off the back stack, so Back from the main menu
                    // does not return to registration.
                    startActivity(iMainMenu);
                    overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
                    finish();
                }
            }

            @Override
            public void onFailRequest(int error_code, String description, Object object) {
                Utils.showProgressDialog(false, activity);
                Log.d("Login", "Error login");
                // Hands the failure to the base class handler after hiding the progress dialog.
                activity.onFailRequest(error_code, description, object);
            }

        });
    }

    @Override
    public void onBackPressed() {
        // Back always leads to CheckMailActivity and closes this screen rather than returning to
        // whatever started it.
        Intent intent = new Intent(RegisterNickMailActivity.this,CheckMailActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
        finish();
    }

    @Override
    public void registerMail(String login, String pass, String passConfirmation)
    {
        // With no network, no request is sent and the client_error dialog is shown instead.
        if (AppData.isNetworkAvailable(this)) {

            //Check that the user used Google services to install Enumerados in his/her device. This do not applies for devices wihtout Goole
            if(AppData.registrationCGMId == null)
            {
                // With no GCM registration id, no request is sent; an error dialog is shown
                // instead.
                super.showOkDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.no_google_acount), getResources().getString(R.string.tag_dialog_ok));
            }
            else
            {
                Utils.showProgressDialog(true, this);

                // We register the email
                final User desiredUser = new User();

                //Get device android identifier
                String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                // The login comes from the fragment and the email from the mail extra; the server
                // receives both passwords so it can compare them.
                desiredUser.setDeviceId(android_id);
                desiredUser.setGuid(AppData.registrationCGMId);
                desiredUser.setLogin(login);
                desiredUser.setEmail(mail);
                desiredUser.setPassword(pass);
                desiredUser.setPasswordConfirmation(passConfirmation);

                UserDao.createUser(desiredUser, new RequestListener() {
                    @Override
                    public void onSuccessRequest(Object object) {

                        // The base class success handler runs first, then the progress dialog is
                        // hidden.
                        RegisterNickMailActivity.this.activity.onSuccessRequest(object);
                        Utils.showProgressDialog(false, activity);

                        User toValidate = (User) object;

                        // The id comes from the response and the rest from the request. Saving
                        // them lets the validate listener and doLogin use AppData.user later.
                        AppData.user.setId(toValidate.getId());
                        AppData.user.setLogin(desiredUser.getLogin());
                        AppData.user.setEmail(desiredUser.getEmail());
                        AppData.user.setPassword(desiredUser.getPassword());
                        AppData.saveData();

                        Bundle args = new Bundle();
                        args.putString("message",getResources().getString(R.string.tv_check_email));
                        args.putString("title",getResources().getString(R.string.title_email_sent));
                        args.putBoolean("validating",true);

                        DialogOkCancelFragment alert = new DialogOkCancelFragment();
                        // The check-email dialog calls listener, which starts the can-play check.
                        alert.setListenerValidate(listener);
                        alert.setArguments(args);
                        alert.show(getSupportFragmentManager(), getResources().getString(R.string.tag_dialog_ok_cancel));
                    }

                    @Override
                    public void onFailRequest(int error_code, String description, Object object) {
                        // Records the server's code in the error_code field shared with the base
                        // class before the base class failure handler runs.
                        RegisterNickMailActivity.this.error_code = error_code;
                        Utils.showProgressDialog(false, activity);
                        RegisterNickMailActivity.this.activity.onFailRequest(error_code, description, object);
                    }
                });
            }
        }
        else
        {
            super.showOkDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.client_error), getResources().getString(R.string.tag_dialog_ok));
        }
    }

    /**
     * The dialog calls this with click true when the user asks to resend or recheck; with false,
     * an unconfirmed result shows nothing.
     */
    DialogOkCancelFragment.ValidateMailInterface listener = new DialogOkCancelFragment.ValidateMailInterface() {
        @Override
        public void validateUser(boolean click) {

            if (AppData.isNetworkAvailable(activity))
            {
                //Check that the user used Google services to install Enumerados in his/her device. This do not applies for devices without Google
                if(AppData.registrationCGMId == null)
                {
                    activity.showOkDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.no_google_acount), getResources().getString(R.string.tag_dialog_ok));
                }
                else
                {
                    Utils.showProgressDialog(true, activity);
                    // Sends AppData.user, which holds the id, login, email and password saved
                    // after create.
                    UserDao.userCanPlay(AppData.user, new RequestListener() {
                        @Override
                        public void onSuccessRequest(Object object) {
                            activity.onSuccessRequest(object);

                            Utils.showProgressDialog(false, activity);
                            HashMap<String, Object> map = (HashMap) object;

                            // The server's "can_play" entry decides between logging in and asking
                            // again.
                            Boolean canPlay = (Boolean) map.get("can_play");

                            if (canPlay) {

                                //User can play
                                AppData.user.setValidatedEmail(true);
                                // The user is marked as confirmed and not reinstalled, and this is
                                // saved before the login request so the flags persist even if
                                // login fails.
                                AppData.isReinstalled = false;
                                // Log user
                                Log.d("UserLogin", "AppData.user = " + AppData.user.toString());
                                // save login data in SharedPreferences
                                AppData.saveData();

                                // Logs in with the password saved at registration, which doLogin
                                // pairs with AppData.user's email.
                                activity.doLogin(AppData.user.getPassword());

                            } else {
                                // Only when user clicks resend mail
                                if (click) {
                                    Bundle args = new Bundle();
                                    args.putString("message", getResources().getString(R.string.tv_check_email));
                                    args.putString("title", getResources().getString(R.string.title_email_sent));
                                    args.putBoolean("validating", true);

                                    DialogOkCancelFragment alert = new DialogOkCancelFragment();
                                    alert.setListenerValidate(listener);
                                    alert.setArguments(args);
                                    alert.show(getSupportFragmentManager(), getResources().getString(R.string.tag_dialog_ok_cancel));
                                }
                            }
                        }

                        @Override
                        public void onFailRequest(int error_code, String description, Object object) {
                            // Same error path as registration: store the code, hide progress,
                            // delegate to the base class.
                            RegisterNickMailActivity.this.error_code = error_code;
                            Log.d("Validated", "Validation Wrong");
                            Utils.showProgressDialog(false, activity);
                            activity.onFailRequest(error_code,description,object);
                        }
                    });
                }
            }
            else
            {
                activity.showOkDialog(getResources().getString(R.string.error_title), getResources().getString(R.string.client_error), getResources().getString(R.string.tag_dialog_ok));
            }
        }
    };
}
