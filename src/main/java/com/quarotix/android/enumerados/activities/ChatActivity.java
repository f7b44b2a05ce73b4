/*
 * Shows the chat of one game between the logged-in user and the other player. onCreate reads the
 * game id from the intent extras; getGameById then fetches the game, picks the other player's id
 * from the owner and joined ids, and calls loadMessages. loadMessages marks the messages as read
 * on the server and passes the returned list and the partner's login to the ChatFragment.
 * sendMessage posts to receiverId and reloads on success, and onServerNotification reloads only
 * for pushes about this game. The progress dialog opened in getGameById is closed by loadMessages
 * or by a failure callback.
 */
package com.quarotix.android.enumerados.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.quarotix.android.enumerados.DAO.ChatDAO;
import com.quarotix.android.enumerados.DAO.GameDao;
import com.quarotix.android.enumerados.GcmIntentService;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.Message;
import com.quarotix.android.enumerados.entity.MessageNotification;
import com.quarotix.android.enumerados.entity.ResponseMarkAsRead;
import com.quarotix.android.enumerados.fragments.ChatFragment;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.Utils;

import java.util.ArrayList;

public class ChatActivity extends BaseActivity implements ChatFragment.ChatInterface{

	private int gameId;
	private ChatActivity activity; 
	private int senderId;
	/**
	 * Holds its default 0 until getGameById succeeds and sets it from the game's owner and joined
	 * ids.
	 */
	private int receiverId;
	private ArrayList<Message> messagesFullList; //Todos los mensajes
	private ChatFragment chatFragment;
	private Toolbar toolbar;
	private Game theGame;
	private Boolean fromHome = false;
	private boolean explicitReturnHome = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		activity = this;
		
		Bundle bundle = getIntent().getExtras();
		String strGameId = null;
		if (bundle != null) {
			strGameId = bundle.getString("game_id");
			// getBoolean gives false when the key is absent, so a missing extra sends back
			// navigation to the game screen.
			fromHome = bundle.getBoolean("from_home");
			explicitReturnHome = bundle.getBoolean("return_home_explicit");
		}
		
		// Without a game_id extra, gameId keeps 0 and that id is what gets requested.
		if (strGameId != null) {
			gameId = Integer.valueOf(strGameId);
		}
		
		senderId = AppData.user.getId(); //Usuario logueado en la app		
		chatFragment = (ChatFragment) getFragmentManager().findFragmentById(R.id.fragment_chat);
		
		//Set up toolbar
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.setTitleToolbar(this.toolbar, getResources().getString(R.string.title_activity_chat));
		this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	activity.onBackPressed();
            }
        });
		
		// theGame is still null at this point of onCreate, so the game is always requested when
		// the activity is created.
		if(theGame == null){
			getGameById(this.gameId);
		}
	}
	
	//Obtengo info sobre la partida
	public void getGameById(int gameId){
		Game game = new Game();
		game.setId(gameId);
		
		Utils.showProgressDialog(true, this.activity);
		GameDao.getGame(game, new RequestListener() {
			
			@Override
			public void onSuccessRequest(Object object) {
				activity.onSuccessRequest(object);
				
				theGame = (Game) object;
				Log.i("Partidaza", theGame.toString());
				
				// If the logged-in user owns the game, the joined player becomes the receiver;
				// otherwise the owner does.
				if(senderId == theGame.getOwner_id()){
					receiverId = theGame.getJoined_id();
				}else{
					receiverId = theGame.getOwner_id();
				}
			
				// The progress dialog opened above stays up; loadMessages hides it once the
				// messages arrive.
				loadMessages();
			}
			
			@Override
			public void onFailRequest(int errorCode, String error_msg, Object object) {
				Log.i("Error en get Partida :", Integer.toString(errorCode));
				Utils.showProgressDialog(false, activity);
				activity.onFailRequest(errorCode, error_msg, object);
			}
		});
	}
	
	private void loadMessages(){
		// Marking as read and fetching happen in one request: the response carries every message
		// of the game.
		ChatDAO.postMarkAsRead(gameId, senderId, new RequestListener() {
			
			@Override
			public void onSuccessRequest(Object object) {
				activity.onSuccessRequest(object);
				
				ResponseMarkAsRead response = (ResponseMarkAsRead) object;
				messagesFullList = response.getMessages(); //Todos los mensajes de la partida actual			
				Utils.showProgressDialog(false, activity);
				
				// A null or empty list leaves the fragment's current messages as they are, but the
				// chat partner is still set below.
				if(messagesFullList != null && messagesFullList.size() > 0){
					chatFragment.showMessages(messagesFullList, senderId);
				}
				
				String userToChat;
				if(senderId == theGame.getOwner_id()){
					userToChat = theGame.getJoined_login();
				}else{
					userToChat = theGame.getOwner_login();
				}
					
				chatFragment.setChatWith(userToChat);			

			}
			
			@Override
			public void onFailRequest(int errorCode, String error_msg, Object object) {
				Log.d("Error en putMarkAsread:", Integer.toString(errorCode));
				
				Utils.showProgressDialog(false, activity);
				activity.onFailRequest(errorCode, error_msg, object);
			}
		});
		
	}

	@Override
	public void onBackPressed() {
		// From the main menu it is simply started again, without finishing this activity;
		// otherwise the game screen reopens with the id as a string and the return flag, and this
		// screen closes.
		if (fromHome) {
			Intent iMainMenu = new Intent(this, MainMenuActivity.class);
			startActivity(iMainMenu);
		} else {
			Intent iGame = new Intent(this, GameActivity.class);
			iGame.putExtra("id", String.valueOf(gameId));
			iGame.putExtra("return_home_explicit", explicitReturnHome);
			startActivity(iGame);
			finish();		
			this.overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
		}
	}

	public void onServerNotification(MessageNotification mNotification, int notification_id, String notification_tag) {
		// The notification holds the game id as a string, so this id is turned into one for the
		// comparison.
		String tempGameId = Integer.toString(this.gameId); //Game_id de esta instancia
		// Notifications for other games are only stored in AppData; this screen does not reload
		// for them.
		if(!tempGameId.equals(mNotification.gameId)){
			//gameId distinto: Agrego notification a AppData
			AppData.addMessageNotification(mNotification);
			
		}else{

			//Es para esta instancia. Cancelo la notificacion y cargo de nuevo los mensajes
			GcmIntentService.cancelNotification(this, notification_id, notification_tag);
			// If the game has not loaded yet, the full load runs first so the receiver and partner
			// name are known before messages are shown.
			if(this.theGame == null){
				this.getGameById(this.gameId);
			}else{
				this.loadMessages();
			}
			
		}
	}
	
	@Override
	public void onResume(){		
		super.onResume();
	}
	
	@Override
	public void sendMessage(String textMessage){
		Utils.showProgressDialog(true, this.activity);
		
		// Arguments go in the order game, receiver, sender, text.
		ChatDAO.postCreateMessage(gameId, receiverId, senderId, textMessage, new RequestListener() {
			
			@Override
			public void onSuccessRequest(Object object) {
				activity.onSuccessRequest(object);
				
				Utils.showProgressDialog(false, activity);
				// Fetches the list again so the fragment shows the server's current messages after
				// the send.
				loadMessages();
			}
			
			@Override
			public void onFailRequest(int errorCode, String error_msg, Object object) {
				Log.i("Error:", Integer.toString(errorCode));
				Utils.showProgressDialog(false, activity);
				activity.onFailRequest(errorCode, error_msg, object);
			}
		});
	}

}
