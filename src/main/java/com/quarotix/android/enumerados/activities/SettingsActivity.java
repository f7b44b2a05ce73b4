/*
 * Runs the settings screen: it reacts to SettingsFragment's switches and buttons and keeps the
 * shared AppData in step with the server. The sound and notification switches are written straight
 * into AppData and saved. The chat switch asks the server to flip chat_enabled and stores the
 * value it returns. Sign-out, account deletion and Facebook linking each show an OK/Cancel dialog
 * first; the inherited error_code field records which one asked, and okClicked dispatches on it.
 * Each server call shows a progress dialog on the UI thread, hides it in both callbacks, and
 * updates and saves AppData.user only on success.
 */
package com.quarotix.android.enumerados.activities;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.quarotix.android.enumerados.DAO.ChatDAO;
import com.quarotix.android.enumerados.DAO.UserDao;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.DeepLinkData;
import com.quarotix.android.enumerados.entity.Profile;
import com.quarotix.android.enumerados.entity.User;
import com.quarotix.android.enumerados.fragments.DialogOkCancelFragment;
import com.quarotix.android.enumerados.fragments.SettingsFragment;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

public class SettingsActivity extends BaseActivity implements SettingsFragment.SettingsInterface, DialogOkCancelFragment.DialogOkCancelInterface  {

    /**
     * Action codes stored in error_code before a confirm dialog opens, for okClicked to read.
     * Failure callbacks write server codes into the same field, so okClicked acts only when it
     * holds 2, 3 or 4.
     */
    private final int NOTIFICATIONS = 1;
    private final int CLOSE_SESSION = 2;
    private final int DELETE_USER   = 3;
    private final int FACEBOOK_LINK = 4;
    private Toolbar toolbar;

    private SettingsActivity activity;
    /**
     * Found through the framework fragment manager, while dialogs use the support manager;
     * onResume reads its rank label.
     */
    private SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        activity = SettingsActivity.this;

        //Set fragment
        settingsFragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.fragment_settings);


        //Set toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setTitleToolbar comes from the base class and puts the settings title on the toolbar.
        setTitleToolbar(toolbar, getResources().getString(R.string.title_activity_settings));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        // A deep link in the launching Intent only sets the inherited deeplink flag here.
        DeepLinkData deepLinkData = getDeepLinkData();

        if(deepLinkData != null)
            deeplink = true;
    }

    private void enableChat()
    {
        // The progress dialog is shown through runOnUiThread so it reaches the UI thread whichever
        // thread calls.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(true,activity);
            }
        });

        // The request asks for the opposite of the stored flag. For example, stored true sends
        // false. AppData.user is not changed until the server replies.
        User newUser = new User();
        newUser.setId(AppData.user.getId());
        newUser.setChat_enabled(!AppData.user.isChat_enabled());

        ChatDAO.postEnableChat(newUser, new RequestListener() {
            @Override
            public void onSuccessRequest(Object object) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false,activity);
                    }
                });

                activity.onSuccessRequest(object);

                //Obtenemos el boolean con la nueva clave del objeto de respuesta
                HashMap<String, Object> map = (HashMap) object;
                // Stores the value the server reports rather than the one requested.
                boolean chatEnabled = (Boolean) map.get("chat_enabled");

                AppData.user.setChat_enabled(chatEnabled);
                AppData.saveData();
            }

            @Override
            public void onFailRequest(int error_code, String description, Object object) {
                Log.d("Error en enableChat:", Integer.toString(error_code));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false,activity);
                    }
                });


                activity.onFailRequest(error_code, description, object);
            }
        });
    }

    private void deleteUser()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(true,activity);
            }
        });

        // Sends the whole AppData.user to identify the account to delete.
        UserDao.deleteUser(AppData.user, new RequestListener() {
            @Override
            public void onSuccessRequest(Object object) {
                activity.onSuccessRequest(object);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false,activity);
                    }
                });

                // Clear user data
                AppData.clearUser();
                // After clearUser wipes the local account, CLEAR_TOP removes activities above
                // WelcomeActivity and this screen finishes, so Back cannot return to a deleted
                // account.
                Intent intent = new Intent(activity,WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
            }

            @Override
            public void onFailRequest(int error_code, String description, Object object) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(false,activity);
                    }
                });

                SettingsActivity.this.error_code = error_code;
                activity.onFailRequest(error_code, description, object);
            }
        });
    }

    /**
     * Links the account with Facebook: logs in there, then gives the server the Facebook id and
     * token, which the app keeps once the server has them.
     */
    private void linkFacebook()
    {
        logInWithFacebook(new FacebookLogin() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                // Sends the Facebook id and token with the user's id and current chat flag, so the
                // update does not change chat_enabled.
                final User fbUser = new User();
                fbUser.setId(AppData.user.getId());
                fbUser.setChat_enabled(AppData.user.isChat_enabled());
                fbUser.setFacebookId(accessToken.getUserId());
                fbUser.setFBAccessToken(accessToken.getToken());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(true,activity);
                    }
                });

                UserDao.updateUser(fbUser, new RequestListener() {
                    @Override
                    public void onSuccessRequest(Object object) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showProgressDialog(false,activity);
                            }
                        });

                        activity.onSuccessRequest(object);

                        // The Facebook id and token are kept locally only after the server
                        // accepted them.
                        AppData.user.setFacebookId(fbUser.getFacebookId());
                        AppData.user.setFBAccessToken(fbUser.getFBAccessToken());
                        AppData.saveData();
                    }

                    @Override
                    public void onFailRequest(int error_code, String description, Object object) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showProgressDialog(false,activity);
                            }
                        });

                        SettingsActivity.this.error_code = error_code;
                        activity.onFailRequest(error_code, description, object);
                    }
                });
            }
        });
    }

    private void closeSession()
    {
        // No network sets error_code to -1, so a later OK does nothing.
        if (AppData.isNetworkAvailable(activity)) {

            //Check that the user used Google services to install Enumerados in his/her device. This do not applies for devices wihtout Goole
            if(AppData.registrationCGMId == null) {
                // A missing GCM registration id stops sign-out before any request is sent.
                activity.showOkDialog(getString(R.string.error_title), getString(R.string.no_google_acount), getString(R.string.tag_dialog_ok));
            } else {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showProgressDialog(true,activity);
                    }
                });

                UserDao.logOutUser(AppData.user, new RequestListener() {
                    @Override
                    public void onSuccessRequest(Object object) {
                        activity.onSuccessRequest(object);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showProgressDialog(false,activity);
                            }
                        });
                        // Clear user data
                        AppData.clearUser();
                        // Resetting expiredOn along with clearUser leaves no session timing from
                        // the old account.
                        AppData.expiredOn = 0;

                        // Other receivers registered for this action learn that the session has
                        // closed.
                        Intent intent = new Intent("com.quarotix.enumerados.android.MESSAGE_CLOSE");
                        sendBroadcast(intent);

                        intent = new Intent(activity, MainActivity.class);
                        // MainActivity starts, but this activity is not finished here.
                        startActivity(intent);

                    }

                    @Override
                    public void onFailRequest(int error_code, String description, Object object) {
                        SettingsActivity.this.error_code = error_code;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.showProgressDialog(false,activity);
                            }
                        });

                        activity.onFailRequest(error_code, description, object);
                    }
                });
            }
        } else {
            error_code = -1;
            activity.showOkDialog(getString(R.string.error_title), getString(R.string.without_internet_access),getString(R.string.tag_dialog_ok));
        }
    }

    /**
     * Plays one raw sound resource with a new MediaPlayer each call. prepare() blocks until ready,
     * and the player is released in its completion listener; an IOException is only logged.
     */
    private void playSound(int rawMp3, float volAmount)
    {
        try {
            final MediaPlayer mPlayer= new MediaPlayer();   // create a media player for playing sound

            // Builds an android.resource URI from the package name and the numeric resource id.
            Uri putChipSFX = Uri.parse("android.resource://com.quarotix.android.enumerados/" + rawMp3); ///obtain the uri to the sfx file

            mPlayer.setDataSource(getApplicationContext(), putChipSFX);
            mPlayer.prepare(); ///prepare the sfx to play
            // The same value is used for the left and right channels. For example, 1.0f plays at
            // full volume.
            mPlayer.setVolume(volAmount,volAmount); ///set the volume
            mPlayer.start(); ///play
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mPlayer.release();  ///release the media player
                }
            });
        } catch (IOException ex) {
            Log.e("SETTINGS SOUND", "failed!" + " " + ex.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // The base onBackPressed runs first, then the main menu is started and this screen
        // finished, so Back always lands on the main menu.
        super.onBackPressed();

        Intent intent = new Intent(this,MainMenuActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_out, R.anim.slide_in);
        finish();
    }

    @Override
    public void onHelpClicked() {
        Intent helpActivity = new Intent(this, HelpActivity.class);
        // from_activity 1 tells HelpActivity it was opened from settings.
        helpActivity.putExtra("from_activity", 1);
        startActivity(helpActivity);
        finish();
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
    }

    @Override
    public void onCloseAccountClicked() {
        // DELETE_USER makes OK on this dialog call deleteUser.
        error_code = DELETE_USER;
        Bundle args = new Bundle();
        args.putString("message", getResources().getString(R.string.body_settings_delete_user_warning));
        args.putString("title", getString(R.string.title_settings_delete_user));
        // validating false means the dialog calls setListener's okClicked rather than the
        // email-validation listener.
        args.putBoolean("validating",false);

        DialogOkCancelFragment alert = new DialogOkCancelFragment();
        alert.setListener(activity);
        alert.setArguments(args);
        alert.show(getSupportFragmentManager(), getResources().getString(R.string.tag_dialog_ok_cancel));

    }

    @Override
    public void onSignOutClicked() {

        // CLOSE_SESSION makes OK on this dialog call closeSession.
        error_code = CLOSE_SESSION;
        Bundle args = new Bundle();
        args.putString("message",getResources().getString(R.string.body_settings_close_session_warning));
        args.putString("title", getString(R.string.title_settings_close_session));
        args.putBoolean("validating",false);

        DialogOkCancelFragment alert = new DialogOkCancelFragment();
        alert.setListener(activity);
        alert.setArguments(args);
        alert.show(getSupportFragmentManager(), getResources().getString(R.string.tag_dialog_ok_cancel));
    }

    @Override
    public void onProfileClicked() {
        Intent intent = new Intent(activity,ProfileActivity.class);
        // Opens the user's own profile with both ids and the FROM_SETTINGS origin.
        intent.putExtra("id", AppData.user.getId());
        intent.putExtra("fb_id", AppData.user.getFacebookId());
        intent.putExtra("from_activity", ProfileActivity.FROM_SETTINGS);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
    }

    @Override
    public void onChatSwitched(boolean checked) {
        // The switch state is ignored; enableChat flips whatever AppData.user holds.
        enableChat();
    }

    @Override
    public void onSoundSwitched(boolean checked) {
        // Sound is either full (1.0) or muted (0.0), and a sample plays only when it is switched
        // on.
        if(checked) {
            AppData.soundsVolume = 1.0f;
            playSound(R.raw.put_chip, AppData.soundsVolume);
        } else
            AppData.soundsVolume = 0.0f;

        AppData.saveData();
    }

    @Override
    public void onFacebookSwitched(boolean checked) {
        // FACEBOOK_LINK makes OK on this dialog start linkFacebook; no validating flag is put in
        // this dialog's arguments.
        error_code = FACEBOOK_LINK;
        Bundle args = new Bundle();
        args.putString("message", getResources().getString(R.string.tv_fb_registration_desc));
        args.putString("title", getResources().getString(R.string.tv_registration_select_facebook));

        DialogOkCancelFragment alert = new DialogOkCancelFragment();
        alert.setListener(activity);
        alert.setArguments(args);
        alert.show(getSupportFragmentManager(), getResources().getString(R.string.tag_dialog_ok_cancel));
    }

    @Override
    public void onNotificationsSwitched(boolean checked) {

        // Saved right away; okClicked has no case for NOTIFICATIONS, so a later OK does nothing.
        error_code = NOTIFICATIONS;

        AppData.notifications = checked;
        AppData.saveData();

    }

    @Override
    protected void onResume() {
        super.onResume();

        //Set rango
        settingsFragment.tvRankStatus.setText(Profile.getProfileTitle(AppData.user.getRank_status()));
    }

    @Override
    public void okClicked() {
        // Dispatches on the code set when the dialog was opened; -1, NOTIFICATIONS and server
        // error codes fall to default and do nothing.
        switch(error_code){
            case CLOSE_SESSION:
                closeSession();
                break;
            case DELETE_USER:
                deleteUser();
                break;
            case FACEBOOK_LINK:
                linkFacebook();
                break;
            default:
                break;

        }
    }

}
