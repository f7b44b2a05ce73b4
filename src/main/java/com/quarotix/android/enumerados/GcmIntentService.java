/*
 * Turns each incoming push message intent into a MessageNotification, optionally posts a system
 * notification for it, and routes it to whichever screen is active. onHandleIntent reads the
 * "type", "id", "message", "game_id" and "dl" extras and stores the result in the static
 * mNotification. It calls generateNotification when AppData.notifications is set, then hands the
 * object to GameActivity or ChatActivity through onServerNotification, or queues it in AppData for
 * a logged-in user. Each return in onHandleIntent is preceded by a call to
 * GcmBroadcastReceiver.completeWakefulIntent. cancelNotification removes a posted notification by
 * tag and id.
 */
package com.quarotix.android.enumerados;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quarotix.android.enumerados.activities.ChatActivity;
import com.quarotix.android.enumerados.activities.GameActivity;
import com.quarotix.android.enumerados.activities.MainActivity;
import com.quarotix.android.enumerados.activities.MainMenuActivity;
import com.quarotix.android.enumerados.application.EnumeradosApp;
import com.quarotix.android.enumerados.entity.MessageNotification;
import com.quarotix.android.enumerados.utils.AppData;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver})
 * holds a partial wake lock for this service while the service does its work.
 * When the {@code Service} has finished its work, it calls
 * {@code GcmBroadcastReceiver.completeWakefulIntent()} to release the wake
 * lock.
 */
public class GcmIntentService extends IntentService {

	/**
	 * Value returned by generateNotification; nothing in this file assigns it, so callers receive
	 * 0.
	 */
	public static int NOTIFICATION_ID = 0;
	private NotificationManager mNotificationManager;

	private static final String TAG = "GCM";
	/**
	 * Static, so it keeps the last handled intent across service instances.
	 */
	private static Intent handledIntent;
	/**
	 * Replaced on each handled message that carries text; read by the routing checks in
	 * onHandleIntent.
	 */
	private static MessageNotification mNotification;

	public GcmIntentService() {
		super("com.quarotix.android.enumerados.GcmIntentService");
	}

	/**
	 * Picks the target screen from the type. GAME opens MainActivity with the game in "id", CHAT
	 * opens ChatActivity with it in "game_id", and anything else opens MainMenuActivity. For GAME
	 * and CHAT, gameId must parse as an int; the default "0" fails the > 0 test and falls through
	 * to the menu.
	 */
	private static int generateNotification(Context context,
			String message, String gameId, int typeNotification,String messageId) {
		Intent notificationIntent;

		// 1: turno pendiente, 3: chat
		if (typeNotification == MessageNotification.GAME && Integer.parseInt(gameId) > 0) {
			notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.putExtra("message", message);
			notificationIntent.putExtra("return_home_explicit", true);
			notificationIntent.putExtra("id", gameId);
		} else if (typeNotification == MessageNotification.CHAT && Integer.parseInt(gameId) > 0) {
			notificationIntent = new Intent(context, ChatActivity.class);
			notificationIntent.putExtra("message", message);
			notificationIntent.putExtra("return_home_explicit", true);
			notificationIntent.putExtra("game_id", gameId);
		} else {//Si debe redirigir a deeplink
			notificationIntent = new Intent(context, MainMenuActivity.class);
		}

		// With request code 0 and FLAG_UPDATE_CURRENT, notifications aimed at the same activity
		// share one PendingIntent whose extras are overwritten by the newest call.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notif = new NotificationCompat.Builder(context)
				.setContentText(message)
				.setSmallIcon(R.drawable.notify_icon)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_LIGHTS).build();
		// Sound is OR-ed into the built notification's defaults bit field on top of the lights set
		// by the builder.
		if(AppData.notificationsSounds) {//Añade sonido si está activado en la configuración
			notif.defaults |= Notification.DEFAULT_SOUND;
		}

		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		// messageId is the tag and 0 the id, so a later notification with the same messageId
		// replaces the earlier one; cancelNotification needs this same pair.
		manager.notify(messageId, 0, notif);

		AppData.pendingIntent = true;
		Log.d(TAG, "generated notification with id = "+ messageId);
		return NOTIFICATION_ID;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Log.d(TAG, intent.toString());
				handledIntent = intent;

				Context context = EnumeradosApp.getAppContext();

				// -1 marks that no "type" extra was read; gameId "0" makes generateNotification
				// send GAME or CHAT messages without a game id to MainMenuActivity.
				int typeNotification = -1;
				String gameId;
				String message = null;
				gameId = "0";
				String medalName = null;
				int medalType = -1;
				String deepLink = null;
				String messageId = "";

				Bundle extras = intent.getExtras();
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
				// The getMessageType() intent parameter must be the intent you received
				// in your BroadcastReceiver.
				String messageType = gcm.getMessageType(intent);
		Log.d(TAG, messageType+"");
				if (!extras.isEmpty()) { // has effect of unparcelling Bundle
					try {
						// The type arrives as a string, e.g. "3" parses to 3; a non-numeric value
						// is printed and leaves typeNotification at -1 and messageId empty.
						if (intent.getExtras() != null && intent.getExtras().getString("type") != null) {
							typeNotification = Integer.parseInt(intent.getExtras().getString("type"));
							messageId = intent.getExtras().getString("id");
						}
					} catch (Exception e) {
						if (e != null) {
							e.printStackTrace();
						}
					}
					try {
						message = intent.getStringExtra("message");

					} catch (NullPointerException e) {
						if (e != null) {
							e.printStackTrace();
						}
					}
					// GAME and CHAT take the game id from "game_id", DEEPLINK takes the link from
					// "dl"; the "" prefix turns a missing link into the text "null".
					if (typeNotification != -1) {
						// 1: turno pendiente, 3: chat, 4: deeplink
						switch (typeNotification) {
						case MessageNotification.GAME:
							try {
								gameId = intent.getExtras().getString("game_id");
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						case MessageNotification.CHAT:
							try {
								gameId = intent.getExtras().getString("game_id");
							} catch (Exception e) {

								e.printStackTrace();
							}
							break;
						case MessageNotification.DEEPLINK:
							try {
								deepLink = "" + intent.getExtras().getString("dl");
							} catch (Exception e) {

								e.printStackTrace();
							}
							break;
						default:
							break;
						}
					}
					// Messages without text post nothing and are not routed, but the wake lock is
					// still released.
					if (message == null) {
						GcmBroadcastReceiver.completeWakefulIntent(intent);
						return;
					}

					// Deep-link messages store the link instead of the game id and medal fields.
					if (typeNotification != MessageNotification.DEEPLINK) {
						mNotification = new MessageNotification();//Guarda la notificación para cargar después de la notificación en la app
						mNotification.setMedalName(medalName);
						mNotification.setMedalType(medalType);
						mNotification.setMessage(message);
						mNotification.setType(typeNotification);
						mNotification.setGameId(gameId);
					} else {//Si se le debe enviar un deeplink en vez de un mensaje
						mNotification = new MessageNotification();
						mNotification.setType(typeNotification);
						mNotification.setMessage(message);
						mNotification.setDeepLink(deepLink);
					}

					// Stays 0 when visible notifications are turned off.
					int notificationId = 0;
					if (AppData.notifications) //Determina si se debe generar la notificación visible con base en las configuraciones
						notificationId = generateNotification(
								context, message, gameId,
								typeNotification,
								messageId);

					// A GAME message goes straight to the open GameActivity only when no other
					// activity is recorded on top.
					if (EnumeradosApp.topActivity == null
							&& EnumeradosApp.gameActivity != null
							&& EnumeradosApp.gameActivity.getClass() == GameActivity.class
							&& mNotification.type == MessageNotification.GAME) {
						((GameActivity) EnumeradosApp.gameActivity)
								.onServerNotification(mNotification,
										notificationId, messageId);
						GcmBroadcastReceiver.completeWakefulIntent(intent);
						return;
					}
					// A CHAT message is delivered to ChatActivity when it is the top activity.
					if (EnumeradosApp.topActivity != null && EnumeradosApp.topActivity.getClass() == ChatActivity.class
							&& mNotification.type == MessageNotification.CHAT) {
						((ChatActivity)EnumeradosApp.topActivity).onServerNotification(mNotification, notificationId, messageId);
						GcmBroadcastReceiver.completeWakefulIntent(intent);
						return;
					}
					// A CHAT message with no top activity but an open game goes to GameActivity.
					// Anything else is queued in AppData only for a logged-in user and shown at
					// once if a top activity exists.
					if (mNotification.type == MessageNotification.CHAT && EnumeradosApp.topActivity == null
							&& EnumeradosApp.gameActivity != null
							&& EnumeradosApp.gameActivity.getClass() == GameActivity.class) {
						((GameActivity) EnumeradosApp.gameActivity)
								.onServerNotification(mNotification, notificationId, messageId);

					} else {
						if (AppData.user != null && AppData.user.hasLogin()) {
							AppData.addMessageNotification(mNotification);
							if (EnumeradosApp.topActivity != null)
								MessageNotification.showPendingNotification(EnumeradosApp.topActivity, notificationId, messageId);
						}

					}
				}

		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);

	}

	/**
	 * tag and notifyId must match the values passed to notify, i.e. the messageId and 0.
	 */
	public static void cancelNotification(Context ctx, int notifyId, String tag) {
		NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(tag, notifyId);
	}

	/**
	 * Both calls use tag "a1" and id 0, so the second replaces the first after 2000 ms; new
	 * Handler() binds to the calling thread's Looper, so the caller's thread needs one.
	 */
	public static void generateTestNotification(final Context context){
		GcmIntentService.generateNotification(context, "test notification 1", "0", MessageNotification.GAME, "a1");
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				GcmIntentService.generateNotification(context, "test notification 2", "0", MessageNotification.GAME, "a1");
			}
		}, 2000);
	}
}
