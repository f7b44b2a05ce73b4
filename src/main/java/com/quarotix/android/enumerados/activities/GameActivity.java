/*
 * Hosts the libgdx EnumeradosGame view and carries data between it and either the game server or a
 * local bot. onCreate reads the "id" extra to pick offline (id equals GAME_ID), tutorial (id
 * equals TUTORIAL) or server mode, then shows the loading dialog. When libGDXGameIsReady runs,
 * getGameById either builds a local Game with launchGame or fetches one through GameDao plus its
 * pending chat count, and gameCreated hands it to enumeradosGame.updateGame. Moves come back
 * through submitGame to putGame or putBonus, whose results return through onPutSuccess or
 * onPutFailure. The gameToken field carries the pending action across alerts and callbacks for
 * onClickAlertOk to dispatch on, while isLoading records whether the loading dialog should be
 * visible.
 */
package com.quarotix.android.enumerados.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.quarotix.android.enumerados.DAO.BonusDao;
import com.quarotix.android.enumerados.DAO.ChatDAO;
import com.quarotix.android.enumerados.DAO.GameDao;
import com.quarotix.android.enumerados.DAO.UserDao;
import com.quarotix.android.enumerados.EnumeradosProgressDialog;
import com.quarotix.android.enumerados.GcmIntentService;
import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.entity.Card;
import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.GameModel;
import com.quarotix.android.enumerados.entity.MessageNotification;
import com.quarotix.android.enumerados.entity.PendingChatMessages;
import com.quarotix.android.enumerados.entity.Promotion;
import com.quarotix.android.enumerados.entity.PromotionResources;
import com.quarotix.android.enumerados.enumeradosGame.EnumeradosGame;
import com.quarotix.android.enumerados.enumeradosGame.FontsManager;
import com.quarotix.android.enumerados.enumeradosGame.GameAlertWarning;
import com.quarotix.android.enumerados.enumeradosGame.GameRulesManager;
import com.quarotix.android.enumerados.enumeradosGame.LanguagesManager;
import com.quarotix.android.enumerados.enumeradosGame.SoundManager;
import com.quarotix.android.enumerados.ia.IA;
import com.quarotix.android.enumerados.ia.IA5;
import com.quarotix.android.enumerados.request.AuthValues;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.Alert;
import com.quarotix.android.enumerados.utils.AlertListener;
import com.quarotix.android.enumerados.utils.AppData;
import com.quarotix.android.enumerados.utils.ImageDownloader;
import com.quarotix.android.enumerados.utils.ImageDownloaderListener;
import com.quarotix.android.enumerados.utils.PopUpCardInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class GameActivity extends BaseGameActivity implements AlertListener, ImageDownloaderListener {

	public static final List<String> PERMISSIONS = Arrays.asList("publish_actions", "email", "user_friends");

	public static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");

	/**
	 * Compared with the parsed "id" extra in onCreate: a value of 0 marks an offline game against
	 * the bot, and launchGame also stores it as the local Game's id.
	 */
	public static Integer GAME_ID = 0;
	/**
	 * An "id" extra of -1 marks the tutorial, which is also played locally against the bot.
	 */
	public static Integer TUTORIAL = -1;
	/**
	 * Set at most once, in onCreate. These two flags choose the local branches in getGameById,
	 * putGame, submitGame and chatClicked; when both are false the game goes through the server.
	 */
	public boolean IS_OFF_LINE = false;
	public boolean IS_TUTORIAL = false;
	/**
	 * In a local game the owner gets GUEST_ID when the user's id is still 0, and the rival always
	 * gets BOT_ID.
	 */
	Integer GUEST_ID = 0;
	Integer BOT_ID = 1;

	private EnumeradosGame enumeradosGame;
	private EnumeradosProgressDialog pd;
	private String idGame = null;
	private Context context = null;
	private Game theGame = null;
	/**
	 * Name of the pending action, set before an alert or a request. onClickAlertOk dispatches on
	 * it, and putGame and putBonus pass it to onPutSuccess or onPutFailure; "fatalerror" makes the
	 * next OK return to the main menu.
	 */
	private String gameToken = "";
	private GameModel gameModel;
	
	/**
	 * Promotional card state. The text fields are filled by submitPromotionalCard, and promoCardID
	 * by getPromotionCard from the fetched Promotion; -1 means no promotion is in progress, so
	 * image download callbacks only hide the dialog.
	 */
	private int promoCardID = -1;
	private String promoCardName = "";
	private Boolean promoCardIsMine = false;
	private Boolean promoCardHasCancel = false;
	private String promoCardHeader = "";
	private String promoCardDescName = "";
	private String promoCardDescText = "";
	/**
	 * Number of this promotion's two images downloaded so far; the popup is shown when it reaches
	 * 2.
	 */
	private int downloadCount = 0;
	
	private GameActivity gameActivity;
	
	/**
	 * Kept apart from the dialog itself because onStop drops the dialog; onResume uses this flag
	 * to show it again while a request is still running.
	 */
	private boolean isLoading = false;
	
	private IA ia;

	private int SHARE_IN_FACEBOOK = 1;

	/**
	 * SHARE_IN_FACEBOOK while a Facebook share is pending and 100 once a tweet composer is
	 * started. Only the Facebook branch of onActivityResult sets it back to 0.
	 */
	private int activityResultAction = 0;
	
	/**
	 * Set when the Facebook share returns a result other than RESULT_OK; onGameResumed shows a
	 * warning and clears it.
	 */
	private boolean FacebookLoginError = false;

	private String languageDir = null;
	
	private boolean explicitReturnHome = false;

	/**
	 * Set by putCard. putGame's success clears both flags only when the card was not random, so
	 * after a random card they stay set.
	 */
	private boolean redeemBonus = false;
	
	private boolean isRandomBonus = false;

	private LanguagesManager lang;

	private boolean pendingPublishReauthorization = false;

	private boolean pendingRegistration = false;

	/**
	 * Filled by setScreenshot; both share methods do nothing while it is null.
	 */
	private Bitmap screenShot = null;

	private ShareDialog shareDialog;

	private CallbackManager callbackManager;

	/**
	 * Capture current screen contents and returns the captured bitmap.
	 */
	public static Bitmap captureScreen(View v) {
		// Draws the view into an ARGB_8888 bitmap of its measured size. A null view gives null. If
		// createBitmap throws, for example on a measured width or height of zero, the exception is
		// logged and null is returned.
		Bitmap screenshot = null;
		if(v!=null) {

			try {
				screenshot = Bitmap.createBitmap(v.getMeasuredWidth(),v.getMeasuredHeight(),Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(screenshot);
				v.draw(canvas);
			}
			catch(Exception e) {
				Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
			}
		}

		return screenshot;
	}

	public EnumeradosGame getEnumGame(){
		return enumeradosGame;
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		
		AppData.expiredOn = 0L;	
		lang = LanguagesManager.getInstance();
		String languageAux = AppData.getLanguage();
		
		// Matches by substring, so a value such as "es_ES" gives "es" and any unmatched language
		// falls back to "en". finishTutorial passes languageDir to GameAlertWarning.
		if(languageAux.contains("ja")) {
			languageDir = "ja";
		} else if(languageAux.contains("es")) {
			languageDir = "es";
		} else if(languageAux.contains("fr")) {
			languageDir = "fr";
		} else if(languageAux.contains("pt")) {
			languageDir = "pt";
		} else {
			languageDir = "en";
		}
		setContentView(R.layout.activity_game);
		context = this;
		gameActivity = this;
		
		// Managers still loaded from an earlier screen are disposed before the new game view is
		// created.
		if(SoundManager.isLoaded()){
			SoundManager.getInstance().dispose();
		}
		
		if(FontsManager.isLoaded()) {
			FontsManager.getInstance().dispose();
		}
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			idGame = bundle.getString("id");
			this.explicitReturnHome = bundle.getBoolean("return_home_explicit");
		}

		// A numeric id picks the mode: "0" is offline, "-1" is the tutorial, and any other number
		// is a server game. A non-numeric, non-empty id makes parseInt throw
		// NumberFormatException.
		if (idGame != null && !idGame.equals("") && !idGame.equals("null")) {
			if (Integer.parseInt(idGame) == GAME_ID) {
				IS_OFF_LINE = true;
			} else if (Integer.parseInt(idGame) == TUTORIAL) {
				IS_TUTORIAL = true;
			}
		}

        // Find the layout View for putting our graphics in
        ViewGroup mainGameView = (ViewGroup) findViewById(R.id.mainGameView);

        // Create the libgdx View
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        cfg.useGL20 = false;
        enumeradosGame = new EnumeradosGame();
        enumeradosGame.setGameActivity(this);
        // The mode is set on the game before initializeForView hands it to libgdx.
        if(IS_OFF_LINE) {
        	enumeradosGame.setOfflineGame();
        } else if(IS_TUTORIAL) {
        	enumeradosGame.setTutorialGame();
        }
        mainGameView.addView(initializeForView(enumeradosGame, cfg));

        // An id of null or "null" cannot be loaded, so the alert's token sends OK to destroyMe.
        // Otherwise the dialog stays up until the load callbacks dismiss it.
        if(idGame == null || idGame.equals("null")){
        	showAlert(R.string.error_opening_game, "fatalerror");
        } else {
        	pd = new EnumeradosProgressDialog(context, 0);
			pd.show();
        }
	}
	
	@Override
	public void onStop(){
		super.onStop();
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}
	
	/**
	 * Hands the rule set and rival id to MainMenuActivity, then closes this screen without a
	 * transition animation.
	 */
	public void openNewGame(int ruleSet, String rivalId) {
		Intent intent = new Intent(gameActivity, MainMenuActivity.class);
		intent.putExtra("ruleSet", ruleSet);
		intent.putExtra("rivalId", rivalId);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}
	

	/**
	 * Builds a local Game, with no request, for offline and tutorial play. The user owns it and
	 * takes the first turn against BOT_ID. Each side gets its turn-0 chips, and the id is GAME_ID.
	 * For example, a user whose id is still 0 becomes owner 0 against joined 1, and it is turn 0's
	 * move.
	 */
	private void launchGame(int ruleSet){
		ArrayList<ArrayList<Integer>> matrix = new ArrayList<ArrayList<Integer>>();
		ArrayList<ArrayList<Integer>> last_mov_coords = new ArrayList<ArrayList<Integer>>();
		theGame = new Game();
		int guest_id = GUEST_ID;

		theGame.setStatus(Game.ACCEPTED_GAME);
		if(AppData.user.getId() != 0) {
			guest_id = AppData.user.getId();
		}

		theGame.setTurn(guest_id);
		theGame.setJoined_id(BOT_ID);
		theGame.setOwner_id(guest_id);
		AppData.user.setId(guest_id);

		AppData.saveData();

		theGame.setTurn_count(0);
		theGame.setTournament_id(Game.ID_TOURNAMENT_GENERAL);

		ArrayList<ArrayList<Integer>> ownerChipPool = new ArrayList<ArrayList<Integer>>();
		// The tutorial uses a fixed chip set, while other games draw random pools sized by the
		// rule set's number_turns.
		if (!IS_TUTORIAL)
			theGame.createRandomChipsPools(GameRulesManager.INSTANCE.getRuleSet(ruleSet).number_turns);
		else
			theGame.createTutorialChips();
		if (!IS_TUTORIAL)
			theGame.setOwner_chips(theGame.getChipSetForTurn(true, 0));
		else
			theGame.setOwner_chips(theGame.getChipSetForTurn(true, 0));
		if (!IS_TUTORIAL)
			theGame.setJoined_chips(theGame.getChipSetForTurn(false, 0));
		else
			theGame.setJoined_chips(theGame.getChipSetForTurn(false, 0));
		// When the user's login is null or empty, the owner is shown with the guest name.
		theGame.setJoined_login(getString(R.string.bot_name));
		if(AppData.user.getLogin() != null && !AppData.user.getLogin().equals("")) {
			theGame.setOwner_login(AppData.user.getLogin());
		} else {
			theGame.setOwner_login(getString(R.string.guest_name));
		}

		// The tutorial always uses board 1; other games draw a random board for the rule set.
		if(!IS_TUTORIAL)
			theGame.setBoard(Game.getBoardRandom(ruleSet));
		else
			theGame.setBoard(1);

		theGame.setRule_set(ruleSet);
		theGame.setMatrix(matrix);
		theGame.setLast_mov_coords(last_mov_coords);
		theGame.setId(GAME_ID);
	}
	
	/**
	 * Posts a new game to the server. A non-null rivalId creates a CREATED_GAME against that
	 * player, and a null one a RANDOM_CREATED game. On success this screen is replaced by a
	 * GameActivity for the returned game's id. rivalId must be numeric, or parseInt throws.
	 */
	public void launchGameFromFinish(int ruleSet, String rivalId) {

		Game game = new Game();
		
		if(rivalId != null) {
			game.setJoined_id(Integer.parseInt(rivalId));
			game.setStatus(Game.CREATED_GAME);
		} else {
			game.setStatus(Game.RANDOM_CREATED);
		}
		game.setOwner_id(AppData.user.getId());
		game.setTurn(AppData.user.getId());
		game.setTurn_count(0);
		game.setBoard(Game.getBoardRandom(ruleSet));
		game.setRule_set(ruleSet);
		game.createRandomChipsPools(GameRulesManager.INSTANCE.getRuleSet(ruleSet).number_turns);
		game.setOwner_chips(game.getChipSetForTurn(true, 0));
		game.setJoined_chips(game.getChipSetForTurn(false, 0));
		game.setOpponent_type("recent");
		
		GameDao.postGames(game, new RequestListener() {
	        @Override
	        public void onSuccessRequest(Object object) {
	        	gameActivity.onSuccessRequest(object);
	        	Game myGame = (Game) object;
	        	Intent intent = new Intent(gameActivity, GameActivity.class);
	            intent.putExtra("id", String.valueOf(myGame.getId()));
	        	startActivity(intent);
	        	finish();
	        }
	        @Override
	        public void onFailRequest(int errorCode, String errorDescription, Object object) {
	        	// The code is kept in error_code before the shared failure handling runs.
	        	error_code = errorCode;
	            gameActivity.onFailRequest(errorCode, errorDescription, object);
	        }
	    });
	}

	/**
	 * Same request as the two-argument form, except that it also sets tournament_id and takes the
	 * offline shortcut below.
	 */
	public void launchGameFromFinish(int ruleSet, String rivalId, Integer tournament_id) {

		// After a game against the computer a new one opens, as Welcome's button opens it. This
		// screen finishes first, so that singleTop starts a new one instead of handing it the id.
		if (IS_OFF_LINE) {
			finish();
			startActivity(new Intent(gameActivity, GameActivity.class).putExtra("id", String.valueOf(GAME_ID)));
			return;
		}
		Game game = new Game();
		
		if(rivalId != null) {
			game.setJoined_id(Integer.parseInt(rivalId));
			game.setStatus(Game.CREATED_GAME);
		} else {
			game.setStatus(Game.RANDOM_CREATED);
		}
		game.setOwner_id(AppData.user.getId());
		game.setTurn(AppData.user.getId());
		game.setTurn_count(0);
		game.setBoard(Game.getBoardRandom(ruleSet));
		game.setRule_set(ruleSet);
		game.createRandomChipsPools(GameRulesManager.INSTANCE.getRuleSet(ruleSet).number_turns);
		game.setOwner_chips(game.getChipSetForTurn(true, 0));
		game.setJoined_chips(game.getChipSetForTurn(false, 0));
		game.setOpponent_type("recent");
		game.setTournament_id(tournament_id);
		
		GameDao.postGames(game, new RequestListener() {
	        @Override
	        public void onSuccessRequest(Object object) {
	        	gameActivity.onSuccessRequest(object);
	        	Game myGame = (Game) object;
	        	Intent intent = new Intent(gameActivity, GameActivity.class);
	            intent.putExtra("id", String.valueOf(myGame.getId()));
	        	startActivity(intent);
	        	finish();
	        }
	        @Override
	        public void onFailRequest(int errorCode, String errorDescription, Object object) {
	        	error_code = errorCode;
	            gameActivity.onFailRequest(errorCode, errorDescription, object);
	        }
	    });
	}
	
	/**
	 * Local games are built at once with the express rule set or the tutorial rule set, and the id
	 * argument is not used for them. Server games are fetched by id; on success getPendingMessages
	 * runs next and calls gameCreated, so the game view is updated only after the chat count is
	 * known.
	 */
	void getGameById(int id) {
		if(IS_OFF_LINE) {
			launchGame(GameModel.RULE_SET_EXPRESS);
			isLoading = false;
			showLoading(false);
			gameCreated();
		} else if(IS_TUTORIAL) {
			launchGame(GameRulesManager.INSTANCE.TUTORIAL);
			isLoading = false;
			showLoading(false);
			gameCreated();
		} else {
			isLoading = true;
			final Game game = new Game();
			game.setId(id);
			runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					GameDao.getGame(game, new  RequestListener() {
						@Override
						public void onFailRequest(int errorCode, String errorDescription, Object object) {
							Log.i("Error en get Partida :", Integer.toString(errorCode)); 
							showLoading(false);
							isLoading = false;
							// Setting "fatalerror" here makes the OK of any following alert return
							// to the main menu.
							gameToken = "fatalerror";
							gameActivity.onFailRequest(errorCode, errorDescription, object);
						}

						@Override
						public void onSuccessRequest(Object object) {
							gameActivity.onSuccessRequest(object);
							theGame = (Game) object;
							Log.i("Partidaza", theGame.toString());
							getPendingMessages();
						}

					});
				}
			});
		}
	}
	
	/**
	 * Asks for the unread chat count of this single game. Only element 0 of the reply is read,
	 * matching the one id sent. The loading dialog is closed in both outcomes.
	 */
	private void getPendingMessages() {
		int[] gameIds = {theGame.id};
		ChatDAO.postPendingCount(gameIds, AppData.user.getId(), new RequestListener() {
	        @Override
	        public void onSuccessRequest(Object object) {
	        	isLoading = false;
	        	showLoading(false);
	        	Log.d("Pending Messages", "Exito");
	        	PendingChatMessages pendingMessages[] = (PendingChatMessages[]) object;
	        	theGame.setPendingMessages(pendingMessages[0].getCount());
	        	gameCreated();
	        	
	        }
	        @Override
	        public void onFailRequest(int errorCode, String errorDescription, Object object) {
	        	isLoading = false;
	        	showLoading(false);
	            gameToken = "fatalerror";
	            gameActivity.onFailRequest(errorCode, errorDescription, object);
	        }
	    });

	}
	
	private void gameCreated() {
		Log.i("gameCreated", "We can start to paint and to do wathever we want");
		// The enemy is whichever side is not the user. For example, with owner 7, joined 12 and
		// user 12, the enemy is 7.
		int enemyID = theGame.getOwner_id() == AppData.user.getId() ? theGame.getJoined_id() : theGame.getOwner_id();
		AppData.addEnemy(enemyID);
		enumeradosGame.updateGame(theGame);
	}
	
	/**
	 * Used by submitGame when the token contains "usebonus". It sends theGame through
	 * BonusDao.putBonus and reports to the game as putGame does.
	 */
	private void putBonus() {
		isLoading = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLoading(true);
			}
		});
		
		BonusDao.putBonus(theGame, new  RequestListener() {
			@Override
			public void onFailRequest(int errorCode, String errorDescription, Object object) {
				Log.i("Error en put Bonus: ", "" + errorDescription); 
				isLoading = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false);
					}
				});
				// onPutFailure must see the token of the failed action, so it is called before
				// gameToken becomes "fatalerror".
				enumeradosGame.onPutFailure(gameToken);
				gameToken = "fatalerror";
				gameActivity.onFailRequest(errorCode, errorDescription, object);
			}

			@Override
			public void onSuccessRequest(Object object) {
				gameActivity.onSuccessRequest(object);
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(false);
					}
				});
				isLoading = false;
				enumeradosGame.onPutSuccess((Game) object, gameToken);
			}
		});

	}
	
	/**
	 * Local games make no request: theGame is converted to gameModel, which madeIAMovement reads
	 * next, and reported as saved. Server games are saved through GameDao, and the server's Game
	 * is passed to onPutSuccess.
	 */
	private void putGame() {
		if(IS_OFF_LINE) {
			gameModel = GameModel.parseGameToGameModel(theGame);
			enumeradosGame.onPutSuccess(theGame, gameToken);
		} else if(IS_TUTORIAL) {
			gameModel = GameModel.parseGameToGameModel(theGame);
			enumeradosGame.onPutSuccess(theGame, gameToken);
		} else {
			isLoading = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showLoading(true);
				}
			});
			GameDao.putGame(theGame, new  RequestListener() {
				@Override
				public void onFailRequest(int errorCode, String errorDescription, Object object) {
					Log.i("Error en put Partida :", "" + errorDescription); 
					isLoading = false;
					runOnUiThread(new Runnable() {	
						@Override
						public void run() {
							showLoading(false);
						}
					});
					enumeradosGame.onPutFailure(gameToken);
					gameToken = "fatalerror";
					gameActivity.onFailRequest(errorCode, errorDescription, object);
				}

				@Override
				public void onSuccessRequest(Object object) {
					gameActivity.onSuccessRequest(object);
					if(redeemBonus) {
						if(!isRandomBonus) {
							redeemBonus = false;
							isRandomBonus = false;
							AppData.saveData();
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLoading(false);
						}
					});
					isLoading = false;
					
					// The first "play" or "passturn" that is saved, matched ignoring case, ends
					// the brand-new-user state, and that state is persisted.
					if(AppData.isBrandNewUser && (gameToken.equalsIgnoreCase("play") || gameToken.equalsIgnoreCase("passturn"))) {
						AppData.isBrandNewUser = false;
						AppData.saveData();
					}
					
					enumeradosGame.onPutSuccess((Game) object, gameToken);
				}

			});
		}	
	}
	
	
	/**
	 * Computes the bot's move on the calling thread. It needs gameModel to be set by an earlier
	 * putGame in a local game. A new IA5 is created on each call, keyed with the rival's
	 * joined_id. The returned model replaces gameModel and is converted back into theGame before
	 * the view is updated.
	 */
	public void madeIAMovement() {
		isLoading = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLoading(true);
			}
		});
		AuthValues authValues = new AuthValues(theGame.joined_id, null, null);
		ia = new IA5(authValues);
		if(IS_TUTORIAL) {
			ia.setTutorial();
		}
		gameModel = ia.makeMovement(gameModel, 30);
		isLoading = false;
		theGame = GameModel.parseGameModelToGame(gameModel);
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				showLoading(false);
			}
		});

		enumeradosGame.updateGame(theGame);
	}
	
	/**
	 * Redeems one card of quantity 1 for this game. A promotion id is attached only when it is
	 * above -1. On success a card that is not random uses up one of AppData.boughtCardsNumber,
	 * which is saved, and enumeradosGame.onSubmitCardSuccess is told.
	 */
	private void putCard(final String cardName, final Boolean isRandom, final int promotionID){
		isLoading = true;
		isRandomBonus = isRandom;
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				showLoading(true);
			}
		});
		Card theCard = new Card();
		theCard.setBonus_type(cardName);
		theCard.setIs_Random(isRandom);
		theCard.setQuantity(1);
		if(promotionID > -1) {
			theCard.setPromotion_id(promotionID);
		}
		ArrayList<Card> theCardList = new ArrayList<Card>();
		theCardList.add(theCard);
		
		this.redeemBonus = true;
		
		// onClickAlertOk passes promoCardID as the promotionID argument before this reset, so
		// clearing the field here does not change the request. It only stops later image callbacks
		// from counting toward the popup.
		promoCardID = -1;
		downloadCount = 0;
		
		BonusDao.putCards(theCardList, Integer.parseInt(idGame), new RequestListener() {
			
			@Override
			public void onSuccessRequest(final Object object) {
				gameActivity.onSuccessRequest(object);
				Log.i("BonusActivity", "Put/ CARDS done successfully!");
				if(!isRandom) {
					AppData.boughtCardsNumber--;
					AppData.saveData();
				}
				runOnUiThread(new Runnable() {	
					@Override
					public void run() {
						showLoading(false);
					}
				});
				isLoading = false;
				enumeradosGame.onSubmitCardSuccess(cardName, isRandom, promotionID);
				
				promoCardID = -1;
				downloadCount = 0;
			}
			
			@Override
			public void onFailRequest(int errorCode, String errorDescription, Object object) {
				promoCardID = -1;
				downloadCount = 0;
				runOnUiThread(new Runnable() {	
					@Override
					public void run() {
						showLoading(false);
					}
				});
				isLoading = false;
				gameToken = "fatalerror";
				gameActivity.onFailRequest(errorCode, errorDescription, object);
				Log.e("BonusActivity", "Put/ CARDS Failed!");
			}
		});
	}

	/**
	 * Showing reuses the current dialog or creates one, and hiding dismisses it and drops it so
	 * the next show starts fresh. Dialogs must be touched on the UI thread, so callers off that
	 * thread wrap this in runOnUiThread.
	 */
	private void showLoading(Boolean show) {

		if (show) {
			if (pd != null) {
				pd.show();
			} else {
				pd = new EnumeradosProgressDialog(context, 0);
				pd.show();
			}
		} else if (pd != null) {
			pd.dismiss();
			pd = null;
		}
	}
	
	/**
	 * Each overload stores the token first, then shows an alert with this activity as listener, so
	 * its OK comes back to onClickAlertOk.
	 */
	public void showAlert(int string_id, String token){
		gameToken = token;
		Alert.showAlert(gameActivity, gameActivity, getString(string_id));
	}
	
	public void showAlert(int string_id, int header_id, String token){
		gameToken = token;
		Alert.showAlert(gameActivity, gameActivity, getString(header_id), getString(string_id));
	}
	
	/**
	 * Shows the given text under the chat title header.
	 */
	public void showAlert(String msg, String token){
		gameToken = token;
		Alert.showAlert(gameActivity, gameActivity, getString(R.string.chat_text_view_title), msg);
	}
	
	/**
	 * "fatalerror" leaves to the main menu; "postCard" redeems the promotional card; "launchBonus"
	 * plays it on the user's or the rival's side. "facebookRetry" shares again, and
	 * "facebookFailed" or "noChat" do nothing. Any other token, such as one left from a move,
	 * reloads the game through libGDXGameIsReady.
	 */
	@Override
	public void onClickAlertOk() {
		if( gameToken == "fatalerror" ) {
            super.onClickAlertOk();
			destroyMe();
		} else if( gameToken == "postCard" ) {
			putCard(promoCardName, false, promoCardID);
		} else if( gameToken == "launchBonus" ) {
			if(promoCardIsMine) {
				enumeradosGame.launchBonus(promoCardName);
			} else {
				enumeradosGame.rivalLaunchBonus(promoCardName);
			}
			promoCardID = -1;
			downloadCount = 0;
		} else if ( gameToken == "facebookRetry"){
			publishScreenshotToFacebook();
		} else if( gameToken == "facebookFailed" || gameToken == "noChat" ){
		} else {
			libGDXGameIsReady();
		}
	}

	@Override
	public void onClickAlertCancel() { 
	}
	
	/**
	 * Back is left to the game, which decides whether to leave.
	 */
	@Override
	public void onBackPressed() {
		enumeradosGame.onBackPressed();
	}
	
    /**
     * The reused activity loads the game named by the new intent. With no extras it reloads the id
     * it already had.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            idGame = bundle.getString("id");
        }
        getGameById(Integer.parseInt(idGame));
    }

	/**
	 * Every exit path here goes to MainMenuActivity without a transition animation.
	 */
	public void destroyMe() {
		if(gameActivity.IS_OFF_LINE) {
		}
		
		Intent intent = new Intent(gameActivity, MainMenuActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);

	}
	
	/**
	 * A notification for the game on screen clears its system notification and goes to the game
	 * view. Any other game's notification is stored in AppData instead. The match is a string
	 * comparison of the ids.
	 */
	public void onServerNotification(final MessageNotification mn, final int id, final String messageId) {
		
		if(idGame.equals(mn.gameId)) {
			GcmIntentService.cancelNotification(this, id, messageId);
			enumeradosGame.onServerNotification(Integer.parseInt(mn.gameId), mn.message, mn);
		} else {
			AppData.addMessageNotification(mn);
		}
	}
	
	@Override
	protected void onPause () {
		super.onPause();
		// Sound is released while paused; onResume reapplies the mute state through
		// restoreManagers.
		SoundManager.getInstance().dispose();
		
	}
	

	
	@Override
	protected void onResume() {
		super.onResume();
		restoreManagers();
		// Brings back the dialog that onStop dropped while a request was still running.
		if (isLoading && pd == null) {
			showLoading(true);
		}
	}
	
	
	@Override
	protected void onDestroy () {
		super.onDestroy();
		// Unregisters from ImageDownloader, which getPromotionCard registers with.
		ImageDownloader.getInstance().removeListener(gameActivity);
	}
	
	/**
	 * A silent or vibrate ringer mutes game sound, and any other mode unmutes it; the language is
	 * then refreshed.
	 */
	private void restoreManagers() {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
            	SoundManager.getInstance().setMuted(true);
                break;
            default:
            	SoundManager.getInstance().setMuted(false);
        }
        
        LanguagesManager.getInstance().updateLanguage();
	}
		
	/**
	 * Needs network and a messaging registration id. With no registration id a plain alert is
	 * shown and nothing is fetched; with no network the alert uses "fatalerror". The fetched
	 * promotion sets promoCardID and starts downloading its full-screen and menu images.
	 * onImageDownloadedSuccess then shows the popup once both have arrived.
	 */
	private void getPromotionCard(int promotionID) {
		if(AppData.isNetworkAvailable(context)) {
			if (AppData.registrationCGMId == null) {
				Alert.showAlert(context, null, context.getString(R.string.no_google_acount));
			} else {
				isLoading = true;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoading(true);
					}
				});
				BonusDao.getPromotion(promotionID, new RequestListener() {
					@Override
					public void onSuccessRequest(Object object) {
						gameActivity.onSuccessRequest(object);
						
						Promotion promotion = (Promotion) object;
						
						if(promotion != null) {
							promoCardID = promotion.id;
							// Only the first resource is used. Its name and text replace the ones
							// passed to submitPromotionalCard only when they are non-empty.
							PromotionResources promoData = promotion.resources.get(0);
							String bigImageURL, smallImageURL;

							if(promoData.name != null && promoData.name.length() > 0) {
								promoCardDescName = promoData.name;
							}
							if(promoData.text != null && promoData.text.length() > 0) {
								promoCardDescText = promoData.text;
							}
							
							bigImageURL = promoData.full_screen.get("ipad");
							smallImageURL = promoData.menu.get("ipad");
							
							ImageDownloader.getInstance().addListener(gameActivity);
							ImageDownloader.getInstance().download(bigImageURL, AppData.getPromoImageName(promoCardID, true));
							ImageDownloader.getInstance().download(smallImageURL, AppData.getPromoImageName(promoCardID, false));
						} else {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									showLoading(false);
								}
							});
							
							isLoading = false;
						}
					}

					@Override
					public void onFailRequest(int errorCode, String errorDescription, Object object) {

						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showLoading(false);
							}
						});
						isLoading = false;
						gameToken = "fatalerror";
						gameActivity.onFailRequest(errorCode, errorDescription, object);
					}
				});
			}
		} else {
			showAlert(getResources().getString(R.string.client_error), "fatalerror");
		}
	}
	
	@Override
	public void onImageDownloadedSuccess(String filename, Bitmap bitmap) {
		// Files that match neither image name of the current promotion are ignored. For example,
		// the big image arriving makes the count 1, and the small one makes it 2 and opens the
		// popup.
		if(promoCardID > -1) {
			if(filename.equalsIgnoreCase(AppData.getPromoImageName(promoCardID, true)) ||
					filename.equalsIgnoreCase(AppData.getPromoImageName(promoCardID, false))) {
				
				downloadCount++;

				if(downloadCount > 1) {
					// Mostrar el PopUp
					PopUpCardInfo.showCard(gameActivity, promoCardName, promoCardID, promoCardIsMine, promoCardHeader, promoCardDescName, promoCardDescText, promoCardHasCancel);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							showLoading(false);
						}
					});
					isLoading = false;
					downloadCount = 0;
					// Unregistering here means later downloads no longer reach this activity until
					// another promotion is fetched.
					ImageDownloader.getInstance().removeListener(gameActivity);
				}
			}
		} else {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					showLoading(false);
				}
			});
			isLoading = false;
		}
	}

	@Override
	public void onImageDownloadedFailure(String filename) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showLoading(false);
			}
		});
		isLoading = false;
		showAlert(getResources().getString(R.string.card_download_fail), "fatalerror");
	}
	
	// Cuando EnumeradosGame ya está listo, ejecutamos este metodo para que empiece a recibir las partidas de la API
	public void libGDXGameIsReady() {
		// onClickAlertOk also calls this for tokens without their own branch, which reloads the
		// current game.
		if(idGame != null && !idGame.equals("null")){
			getGameById(Integer.parseInt(idGame));
		}
	}
	
	/**
	 * Local games are always saved through putGame. Server games need network and go to putBonus
	 * when the token contains "usebonus", otherwise to putGame. Without network the game is told
	 * of the failure with the original token, and the alert that follows returns to the menu on
	 * OK.
	 */
	public void submitGame(Game game, String token) {
		
		if(IS_OFF_LINE){
        	Integer enemyID;
        	if(game.getOwner_id() == AppData.user.getId()) {
        		enemyID = game.getJoined_id();
        	} else {
        		enemyID = game.getOwner_id();
        	}
        	AppData.addEnemy(enemyID);
        	theGame = game;
        	gameToken = token;
        	putGame();
		} else if(IS_TUTORIAL) {
        	Integer enemyID;
        	if(game.getOwner_id() == AppData.user.getId()) {
        		enemyID = game.getJoined_id();
        	} else {
        		enemyID = game.getOwner_id();
        	}
        	AppData.addEnemy(enemyID);
        	theGame = game;
        	gameToken = token;
        	putGame();
        }else {
			if(AppData.isNetworkAvailable(context)) {
				
	        	Integer enemyID;
	        	if(game.getOwner_id() == AppData.user.getId()) {
	        		enemyID = game.getJoined_id();
	        	} else {
	        		enemyID = game.getOwner_id();
	        	}
	        	AppData.addEnemy(enemyID);
	        	theGame = game;
	        	gameToken = token;
	        	if(gameToken.contains("usebonus")) {
	        		putBonus();
	        	} else {
	        		putGame();
	        	}
			} else {
				enumeradosGame.onPutFailure(token);
				gameToken = "fatalerror";
				Alert.showAlert(gameActivity, gameActivity, getResources().getString(R.string.client_error));
			}
		}
	}
	
	public void openBonusActivity(Game game) {
		// Status is checked on theGame, while the id sent comes from the game argument. The result
		// arrives in onActivityResult under request code 1.
		if(theGame.getStatus() != Game.ACCEPTED_GAME) {
			showAlert(R.string.error_game_not_accepted_bonus, R.string.tv_atention, "noChat");
		}else {

			Intent intent = new Intent(gameActivity, BonusActivity.class);
			intent.putExtra("id", game.getId());
			intent.putExtra("from_game", true);
			startActivityForResult(intent, 1);
		}
	}
	
	public void submitCard(String cardName, Boolean isRandom) {
		putCard(cardName, isRandom, -1);
	}
	
	/**
	 * Reports a Facebook share failure recorded in onActivityResult once the game view is back,
	 * then clears the flag.
	 */
	public void onGameResumed() {
		if(FacebookLoginError) {
			Alert.showAlert(gameActivity, gameActivity, getString(R.string.warning), getString(R.string.publish_fails));
			FacebookLoginError = false;
		}
	}
	
	/**
	 * gameToken keeps the action that onClickAlertOk takes once the popup is confirmed, such as
	 * "postCard" or "launchBonus". The text fields fill the popup unless the fetched promotion
	 * provides its own name or text.
	 */
	public void submitPromotionalCard(Integer promotionID, String cardName, String header, String descName, String descText, Boolean isMine, Boolean hasCancel, String doAfterGettingImages) {
		gameToken = doAfterGettingImages;
		promoCardName = cardName;
		promoCardIsMine = isMine;
		promoCardHeader = header;
		promoCardDescName = descName;
		promoCardDescText = descText;
		promoCardHasCancel = hasCancel;
		getPromotionCard(promotionID);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// While a Facebook share is pending, activityResultAction is SHARE_IN_FACEBOOK and results
		// are not read as card picks from BonusActivity. The share's result sets it back to 0.
		if(resultCode == RESULT_OK && activityResultAction != SHARE_IN_FACEBOOK){
			// Request code 1 is BonusActivity. Managers are restored and assets persisted before
			// the chosen card is tried, and a missing PROMOTION_ID reads as -1.
			if(requestCode == 1){
				Bundle bundle = data.getExtras();
				if (bundle != null){
					restoreManagers();
					enumeradosGame.persistAssets();
		            String card = bundle.getString("CARD");
		            Boolean isRandom = bundle.getBoolean("IS_RANDOM");
		            Integer promoID = bundle.getInt("PROMOTION_ID", -1);
		            enumeradosGame.setAllowInput(true);
		            enumeradosGame.tryUseCard(card, isRandom, promoID);
		        }
			}
		}else if(resultCode == RESULT_CANCELED && activityResultAction != SHARE_IN_FACEBOOK){
			Log.i("CARD", "CANCELLED");
			enumeradosGame.setAllowInput(true);
		}
		
		if(activityResultAction == SHARE_IN_FACEBOOK){
			if(resultCode != RESULT_OK){
				gameToken = "facebookFailed";
				FacebookLoginError = true;
			}
			activityResultAction = 0;
		}
		// The result is forwarded so the ShareDialog callback registered in
		// fbRequestPermissionAndUploadImage can fire. Before any Facebook share the callback
		// manager is null and this is skipped.
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		// Request code 100 is the tweet composer. A successful tweet is reported to the server,
		// and only a failed report shows a toast, posted to the UI thread.
		if (requestCode == 100){
			if (resultCode == RESULT_OK) {
				Log.d("GameActivity", "share twitter success");
				UserDao.getSharedSuccess(new RequestListener() {

					@Override
					public void onSuccessRequest(Object object) {
					}

					@Override
					public void onFailRequest(int errorCode, String errorDescription, Object object) {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(GameActivity.this, getString(R.string.server_error),
										Toast.LENGTH_LONG).show();
							}
						});
						Log.d("SHARE", getString(R.string.server_error));

					}
				});
			} else {
				Log.d("GameActivity", "share twitter failed");
			}
		}
	}

	public void setScreenshot (Bitmap GLScreenShot) {
		screenShot = GLScreenShot;
	}

	public void publishScreenshotToFacebook() {
		// Without a screenshot nothing is shared, and no share is pending.
		if (screenShot != null) {
			activityResultAction = SHARE_IN_FACEBOOK;
			pendingPublishReauthorization = false;
			pendingRegistration = false;

				fbRequestPermissionAndUploadImage();
		}
	}

	public void publishScreenshotToTwitter() {
		// The action is set even when there is no screenshot and no composer is opened.
		activityResultAction = 100;
		if (screenShot != null) {
			Uri myImageUri = getImageUri(this, screenShot);
			Intent intent = new TweetComposer.Builder(context)
					.text(getString(R.string.twitter_body))
					.image(myImageUri)
					.createIntent();

			startActivityForResult(intent, 100);
		}
	}


	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// insertImage adds the bitmap to the shared image store, and the returned path is parsed
		// as the URI that is handed to the tweet. A failed insert gives null, and a tweet without image.
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return path == null ? null : Uri.parse(path);
	}


	/**
	 * Creates a fresh CallbackManager and ShareDialog on each call. A confirmed share is reported
	 * to the server, and cancel or error are ignored. The photo is offered only when the dialog
	 * can show photo content; otherwise nothing is shown.
	 */
	private void fbRequestPermissionAndUploadImage() {

		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(this);

			shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
				@Override
				public void onSuccess(Sharer.Result result) {
					Log.d("GameActivity", "share success");
					UserDao.getSharedSuccess(new RequestListener() {

						@Override
						public void onSuccessRequest(Object object) {
						}

						@Override
						public void onFailRequest(int errorCode, String errorDescription, Object object) {

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(GameActivity.this, getString(R.string.server_error),
											Toast.LENGTH_LONG).show();
								}
							});
						}
					});
				}

				@Override
				public void onCancel() {
				}

				@Override
				public void onError(FacebookException error) {
				}
			});

			if (ShareDialog.canShow(SharePhotoContent.class)) {
				SharePhotoContent photoContent = new SharePhotoContent.Builder()
						.addPhoto(new SharePhoto.Builder()
								.setBitmap(screenShot)
								.build())
						.build();
				shareDialog.show(photoContent);
			}

	}

	@SuppressWarnings("unused")
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for(String string:subset) {
			if(superset == null || !superset.contains(string)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Asks before leaving by putting a warning actor on the game stage with the "abandon_tutorial"
	 * action and the language folder chosen in onCreate.
	 */
	public void finishTutorial() {
		 final String header = lang.getString("warning");
		 final String msg = lang.getString("warning_abandon");
		
		 enumeradosGame.getStage().addActor(new GameAlertWarning(270, header, msg, enumeradosGame, enumeradosGame.getAlertsTexture(),"abandon_tutorial", languageDir));
	}
	
	/**
	 * A tutorial left by a user who has a login returns to the main menu; any other case goes to
	 * the welcome screen.
	 */
	public void exitTutorial( boolean isTutorial) {
		Intent intent = null;
		if (isTutorial) {
			if(!AppData.user.getLogin().equals("")) {
				intent = new Intent(gameActivity, MainMenuActivity.class);
			} else {
				intent = new Intent(gameActivity, WelcomeActivity.class);
			}
		} else {
			intent = new Intent(gameActivity, WelcomeActivity.class);
		}
		startActivity(intent);
		finish();
	}
	
	public void rankingClicked() {
		
	     // The ranking screen replaces this one, so the game is loaded again if the user comes
	     // back.
	     Intent intentRanking = new Intent(this, RankingActivity.class);
	     startActivity(intentRanking); 
	     finish();
	     overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom); 
	   
	}
	
	public void statsClicked() {
		
	     // Unlike ranking and chat, stats opens without finishing this screen. The game id is sent
	     // as an Integer, so idGame must be numeric.
	     Intent intentStats = new Intent(this, StatsActivity.class);
	     intentStats.putExtra("game_id", Integer.valueOf(idGame));
	     startActivity(intentStats); 
	     overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom); 
	   
	}
	
	public void chatClicked() {
		
		// Chat needs a server game that is accepted and has chat enabled. The "noChat" token makes
		// the alert's OK do nothing.
		if(IS_OFF_LINE || IS_TUTORIAL) {
			showAlert(R.string.error_chat_not_enabled, "noChat");
		} else {
			if(theGame.getStatus() == Game.ACCEPTED_GAME && theGame.getChatEnabled()){
			     Intent intentChat = new Intent(this, ChatActivity.class);
			     intentChat.putExtra("game_id", idGame);
			     startActivity(intentChat); 
			     finish();
			     overridePendingTransition(0, 0); 
			}else if(theGame.getStatus() != Game.ACCEPTED_GAME){
				showAlert(R.string.error_game_not_accepted, "noChat");
			}else{
				showAlert(R.string.error_chat_not_enabled, "noChat");
			}
		}
	}
}
