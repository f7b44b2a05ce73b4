/*
 * Hosts the libGDX game screen and ties it to the app's shared state: each time it resumes it
 * records itself as the current game activity, clears the top-activity slot and paused flag, and
 * listens for a close broadcast that finishes it. Request callbacks share one error-code field,
 * which onFailRequest sets before showing an alert and onClickAlertOk later reads to pick where to
 * go once the alert is dismissed.
 */
package com.quarotix.android.enumerados.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.application.EnumeradosApp;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.Alert;
import com.quarotix.android.enumerados.utils.AlertListener;
import com.quarotix.android.enumerados.utils.AppData;

public class BaseGameActivity extends AndroidApplication implements AlertListener, RequestListener {

    /**
     * Stays -1 until a request fails, so an alert confirmed before any failure falls to the
     * default branch and simply finishes.
     */
    protected int error_code = -1;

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
        // Only the game slot points at this activity while it is in the foreground; onPause clears
        // both slots again.
        EnumeradosApp.topActivity = null;
        EnumeradosApp.gameActivity = this;
        AppData.flagAppPaused = false;

        registerReceiver(broadcastReceiver, new IntentFilter("com.quarotix.enumerados.android.MESSAGE_CLOSE"));

        // Push registration ID, GUID and device ID, as every other screen does.
        BaseActivity.prepareDevice(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EnumeradosApp.topActivity = null;
        EnumeradosApp.gameActivity = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so that case is logged instead of crashing teardown.
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /* overrides methods for delete transition animation */
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * super is not called, so the back key only sets a transition and does not finish the activity
     * by itself.
     */
    public void onBackPressed(){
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
        // Kept for onClickAlertOk, which the alert calls back because this activity is passed as
        // its listener.
        error_code = errorCode;
        Log.i("BaseActivity", "onFailRequest");
        Alert.showAlert(this, this, BaseActivity.errorDescription(this, errorCode, errorMessage));
    }

    @Override
    public void onSuccessRequest(Object object) {
        /* TO BE IMPLEMENTED BY SUBCLASSES */
        Log.i("BaseActivity", "onSuccessRequest");
    }

    @Override
    public void onClickAlertOk() {
        // Every branch finishes this screen; the code only chooses what to open first.
        switch (error_code){
            case 412:
                // Opens this app's store listing through an ACTION_VIEW market URI.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.quarotix.android.enumerados")));
                finish();
                break;
            case 422:
                finish();
                break;
            case 401:

                // After a 401 the user is sent back to the welcome screen before this one closes.
                Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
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
}
