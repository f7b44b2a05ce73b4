package com.quarotix.android.enumerados.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.application.EnumeradosApp;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.Alert;
import com.quarotix.android.enumerados.utils.AlertListener;
import com.quarotix.android.enumerados.utils.AppData;

import java.io.IOException;

/**
 * Base for game screens on the libGDX Android backend. On every resume it records itself as the
 * app's game activity, prepares the push registration ID and device ID, and turns failed requests
 * into an alert whose OK button decides where to go next.
 */
public class BaseGameActivity extends AndroidApplication implements AlertListener, RequestListener {

    // Registration GCM
    private GoogleCloudMessaging gcm;
    private String regid;
    private Context context;
    private static final String PROPERTY_APP_VERSION = "appVersion";

    public static final String PROPERTY_REG_ID = "registration_id";

    protected int error_code = -1;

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

    // Receiver for Broadcasts (closes the activity when the close message is received)
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();
        EnumeradosApp.topActivity = null;
        EnumeradosApp.gameActivity = this;
        AppData.flagAppPaused = false;
        context = this;

        // This runs on every resume. A broadcast with this action finishes the activity.
        registerReceiver(broadcastReceiver, new IntentFilter("com.quarotix.enumerados.android.MESSAGE_CLOSE"));

        // Gcm preparation
        if(AppData.registrationCGMId == null) {
            // This block runs only while no registration ID is held in memory.
            if (AppData.isKindleFire()) {
                // Kindle Fire devices get a fixed registration ID instead of a GCM one.
                AppData.registrationCGMId = "YOUR_KINDLE_REGISTRATION_ID";
                AppData.saveData();
            } else {
                gcm = GoogleCloudMessaging.getInstance(this);
                // An empty result means nothing is stored, or the stored ID belongs to another app
                // version. The empty string is still assigned, and because it is not null this
                // block does not run again on later resumes.
                regid = getRegistrationId(this);
                AppData.registrationCGMId = regid;
                if (regid.isEmpty()) {
                    registerInBackground();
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
            String adndroid_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            AppData.user.setDeviceId(adndroid_id);
            AppData.saveData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both references are cleared so a paused activity is never left as the current one.
        EnumeradosApp.topActivity = null;
        EnumeradosApp.gameActivity = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Here that is only logged.
        try{
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /* overrides methods for delete transition animation */
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Passing 0, 0 removes the transition animation for every start from this class and its
        // subclasses.
        overridePendingTransition(0, 0);
    }

    public void onBackPressed(){
        // Only the transition is set. super is not called, so the default Back handling does not
        // run here.
        overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onFailRequest(int errorCode, String errorMessage, Object object){
        String error_description;
        // Kept so onClickAlertOk can pick the follow-up action for this same code.
        error_code = errorCode;
        Log.i("BaseActivity", "onFailRequest");
        switch (error_code){
            case 401:
                error_description = getResources().getString(R.string.authentication_error);
                break;
            case 408:
                error_description = getResources().getString(R.string.timeout_error);
                break;
            case 412:
                error_description = getResources().getString(R.string.error_version);
                break;
            case 422:

                // A 422 shows the server's message when it is non-empty, and the generic client
                // error text otherwise.
                if(errorMessage != null && !errorMessage.isEmpty()){
                    error_description = errorMessage;
                }
                else{
                    error_description = getResources().getString(R.string.client_error);
                }
                break;
            case 503:
                error_description = getResources().getString(R.string.maintenance_message);
                break;
            default:
                error_description = getResources().getString(R.string.server_error);
                break;
        }

        Alert.showAlert(this, this, error_description);
    }

    @Override
    public void onSuccessRequest(Object object) {
        /* TO BE IMPLEMENTED BY SUBCLASSES */
        Log.i("BaseActivity", "onSuccessRequest");
    }

    @Override
    public void onClickAlertOk() {
        // After the alert, 412 opens the store listing and 401 opens WelcomeActivity. Every code
        // finishes this activity.
        switch (error_code){
            case 412:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.quarotix.android.enumerados")));
                finish();
                break;
            case 422:
                finish();
                break;
            case 401:

                Intent welcomeIntent = new Intent(EnumeradosApp.topActivity, WelcomeActivity.class);
                startActivity(welcomeIntent);
                finish();
                break;
            case 503:
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void onClickAlertCancel() {

    }

    // Methods related to write GCM metadata -------------------------------------------------------------------

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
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
    private SharedPreferences getGCMPreferences(Context context) {
        // The file is named after BaseActivity's simple name, not this class's.
        return getSharedPreferences(BaseActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    private void registerInBackground() {
        // gcm.register blocks on the network, so it runs off the UI thread. On IOException nothing
        // is stored and the message is only logged.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(getResources().getString(R.string.gcm_push_sender));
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

    private void storeRegistrationId(Context context, String regId) {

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
    private void sendRegistrationIdToBackend() {
    }

}
