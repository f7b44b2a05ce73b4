/*
 * Shows a received notification as a dialog. The "type" extra decides whether a cancel button and
 * a question appear, and where the accept button leads: a game, a chat, or a deep-link target.
 * onCreate reads the type, id, message and deeplink extras and sets up the buttons and text.
 * onClick repeats the same type tests to pick the destination. Before launching a destination it
 * sends the MESSAGE_CLOSE broadcast, and every accept finishes this dialog.
 */
package com.quarotix.android.enumerados.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.DeepLinkData;
import com.quarotix.android.enumerados.entity.MessageNotification;
import com.quarotix.android.enumerados.utils.Utils;

public class NotificationDialogActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * This activity, used as the Context for the destination intents.
     */
    FragmentActivity mActivity;

    /**
     * Notification kind compared against MessageNotification.GAME, CHAT and DEEPLINK; getInt
     * leaves it 0 when the extra is missing.
     */
    int type;
    Button bAccept = null;
    Button bCancel = null;
    TextView tvBody = null;
    TextView tvTitle = null;

    /**
     * Game id from the "id" extra. For a game it is parsed and must be above 0; for a chat it is
     * forwarded as "game_id".
     */
    String idGame = null;
    String messageNotification = null;
    String deepLink = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = this;

        setContentView(R.layout.notification_dialog);

        Log.i("NotificationDialogAct", "onCreate");
        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            // All four extras are read together; when there are no extras, type stays 0 and the
            // strings stay null.
            type = bundle.getInt("type");
            idGame = bundle.getString("id");
            messageNotification = bundle.getString("message");
            deepLink = bundle.getString("deeplink");
        }

        tvTitle = (TextView) findViewById(R.id.NotificationDialogTextViewTitle);
        tvBody = (TextView) findViewById(R.id.NotificationDialogTextViewBody);

        bCancel = (Button) findViewById(R.id.NotificationDialogButtonCancel);

        bAccept = (Button) findViewById(R.id.NotificationDialogButtonAccept);

        // Apply Font to all text
        tvBody.setTypeface(Utils.getTypeface());
        tvTitle.setTypeface(Utils.getTypeface());


        // Accept is wired for every type; cancel gets a listener only in the branches below that
        // keep it visible.
        bAccept.setTypeface(Utils.getTypeface());
        bAccept.setOnClickListener(this);

        // Cancel stays visible for a game with a positive id, for chat and for deep link; every
        // other case hides it, leaving only accept.
        if (type == MessageNotification.GAME)
        {
            // parseInt throws NumberFormatException when "id" is missing or not numeric. Only an id
            // above 0, which accept opens, shows cancel and the question.
            if (Integer.parseInt(idGame) > 0)
            {
                bCancel.setOnClickListener(this);
                bCancel.setTypeface(Utils.getTypeface());
                bCancel = (Button) findViewById(R.id.NotificationDialogButtonCancel);
                // The game question is appended on a new line of the body text.
                messageNotification += "\n" + getString(R.string.see_game_question);
            } else
            {
                bCancel.setVisibility(View.GONE);
            }
        }
        // Notificación Chat
        else if (type == MessageNotification.CHAT)
        {
            // Chat always offers cancel and appends the chat question.
            bCancel.setOnClickListener(this);
            bCancel.setTypeface(Utils.getTypeface());
            bCancel = (Button) findViewById(R.id.NotificationDialogButtonCancel);
            messageNotification += "\n" + getString(R.string.see_chat_question);
        }
        // Notificación con deepLink
        else if (type == MessageNotification.DEEPLINK)
        {
            // Deep link shows cancel but adds no question, so the body is the received message
            // alone.
            bCancel.setOnClickListener(this);
            bCancel.setTypeface(Utils.getTypeface());
            bCancel = (Button) findViewById(R.id.NotificationDialogButtonCancel);
        } else
        {
            bCancel.setVisibility(View.GONE);
        }


        // With no message, the body keeps the text from the layout.
        if (messageNotification != null)
        {
            tvBody.setText(messageNotification);
        }
    }

    /**
     * Cancel only closes the dialog. Accept opens the destination for its type and then always
     * finishes.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.NotificationDialogButtonCancel:
            {
                finish();
            }
            break;
            case R.id.NotificationDialogButtonAccept:
            {

                // Notification to Game
                if (type == MessageNotification.GAME)
                {
                    // Same test as in onCreate; an id of 0 or below launches nothing and only
                    // closes the dialog.
                    if (Integer.parseInt(idGame) > 0)
                    {

                        // Cerramos DialogActivity por Broadcast
                        Intent broadcastIntent = new Intent("com.quarotix.enumerados.android.MESSAGE_CLOSE");
                        // The close broadcast is sent before the destination starts, for game,
                        // chat and deep link alike.
                        sendBroadcast(broadcastIntent);

                        Intent notificationIntent = new Intent(mActivity, GameActivity.class);
                        notificationIntent.putExtra("message", messageNotification);
                        notificationIntent.putExtra("return_home_explicit", true);
                        notificationIntent.putExtra("id", idGame);
                        startActivity(notificationIntent);
                    }
                }
                //Notification to Chat
                else if (type == MessageNotification.CHAT)
                {

                    // Cerramos DialogActivity por Broadcast
                    Intent broadcastIntent = new Intent("com.quarotix.enumerados.android.MESSAGE_CLOSE");
                    sendBroadcast(broadcastIntent);

                    Intent notificationIntent = new Intent(mActivity, ChatActivity.class);
                    notificationIntent.putExtra("message", messageNotification);
                    notificationIntent.putExtra("return_home_explicit", true);
                    // The chat screen receives the id under "game_id", not "id".
                    notificationIntent.putExtra("game_id", idGame);
                    startActivity(notificationIntent);
                }
                else if(type == MessageNotification.DEEPLINK){
                    // Cerramos DialogActivity por Broadcast
                    Intent broadcastIntent = new Intent("com.quarotix.enumerados.android.MESSAGE_CLOSE");
                    sendBroadcast(broadcastIntent);
                    // A null or empty deep link sends the broadcast and closes the dialog without
                    // starting anything.
                    if (deepLink != null && !deepLink.equals(""))
                    {
                        Intent intentDestination = DeepLinkData.processDeepLink(this, deepLink);
                        Log.d("Deeplink", "lanzando intent");
                        startActivity(intentDestination);
                    }

                }
                // Runs for every accept, whether or not a destination was started.
                finish();
            }
            break;
            default:

                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }
}
