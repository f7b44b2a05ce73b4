/*
 * Carries one push message (type, text, medal data, deep link and game id) and shows a pending one
 * to the user. showPendingNotification first cancels the notification matching key and
 * collapse_key through GcmIntentService. It then reads the stored message from AppData and,
 * depending on its type, opens either an OK dialog fragment or NotificationDialogActivity with
 * extras. The type codes are the int constants below, and gameId defaults to "0" when never set.
 */
package com.quarotix.android.enumerados.entity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.quarotix.android.enumerados.GcmIntentService;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.NotificationDialogActivity;
import com.quarotix.android.enumerados.fragments.DialogOkFragment;
import com.quarotix.android.enumerados.utils.AppData;

public class MessageNotification {

    /**
     * Type codes 0 to 4 that showPendingNotification switches on; any other value shows nothing.
     */
    public static final int INFO = 0;
    public static final int GAME = 1;
    public static final int ACHIEVEMENT = 2;
    public static final int CHAT = 3;
    public static final int DEEPLINK = 4;
    public int type;
    public String message;
    public int medalType;
    public String medalName;
    public String deepLink;
    /**
     * Starts as the string "0", so a GAME or CHAT popup receives "0" as its id extra when no game
     * id was set.
     */
    public String gameId = "0";

    /**
     * Needs a live FragmentActivity, because it uses that activity's resources, fragment manager
     * and startActivity. Cancelling runs before the read, so the system notification is dismissed
     * even when AppData returns null and nothing is shown.
     */
    public static void showPendingNotification(FragmentActivity fragmentActivity, int key, String collapse_key) {
        GcmIntentService.cancelNotification(fragmentActivity, key, collapse_key);
        MessageNotification notification = AppData.readMessageNotification();
        if (notification != null) {
            //Notification type. INFO = 0, GAME = 1, ACHIEVEMENT = 2, CHAT = 3, DEEPLINK = 4
            switch (notification.getType()) {
                case MessageNotification.INFO:
                    // INFO shows a DialogOkFragment titled with the generic notification string
                    // and carrying only the message text.
                    Bundle bundle = new Bundle();
                    bundle.putString("message", notification.getMessage());
                    bundle.putString("title", fragmentActivity.getResources().getString(R.string.notification_generic));

                    DialogOkFragment alert = new DialogOkFragment();
                    alert.setArguments(bundle);
                    alert.show(fragmentActivity.getSupportFragmentManager(), "DialogOkFragment");
                    break;
                // GAME and CHAT build the same intent, with type, message and gameId under the id
                // key, so the activity can tell them apart only by the type extra.
                case MessageNotification.GAME:
                    Intent popUpIntent;

                    popUpIntent = new Intent(fragmentActivity, NotificationDialogActivity.class);
                    popUpIntent.putExtra("type", notification.getType());
                    popUpIntent.putExtra("message", notification.getMessage());
                    popUpIntent.putExtra("id", notification.getGameId());
                    fragmentActivity.startActivity(popUpIntent);
                    break;
                // ACHIEVEMENT shows nothing here, and medalType and medalName are not read.
                case MessageNotification.ACHIEVEMENT:
                    break;
                case MessageNotification.CHAT:
                    popUpIntent = new Intent(fragmentActivity, NotificationDialogActivity.class);
                    popUpIntent.putExtra("type", notification.getType());
                    popUpIntent.putExtra("message", notification.getMessage());
                    popUpIntent.putExtra("id", notification.getGameId());
                    fragmentActivity.startActivity(popUpIntent);
                    break;
                // DEEPLINK sends the deep link string under the deeplink key instead of a game id.
                case MessageNotification.DEEPLINK:
                    popUpIntent = new Intent(fragmentActivity, NotificationDialogActivity.class);
                    popUpIntent.putExtra("type", notification.getType());
                    popUpIntent.putExtra("message", notification.getMessage());
                    popUpIntent.putExtra("deeplink", notification.getDeepLink());
                    fragmentActivity.startActivity(popUpIntent);
                default:
                    break;

            }
        }
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMedalType() {
        return medalType;
    }

    public void setMedalType(int medalType) {
        this.medalType = medalType;
    }

    public String getMedalName() {
        return medalName;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }
}
