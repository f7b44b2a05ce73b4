package com.quarotix.android.enumerados.enumeradosGame;
import android.util.Log;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.quarotix.android.enumerados.activities.GameActivity;
import com.quarotix.android.enumerados.entity.Card;
import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.MessageNotification;
import com.quarotix.android.enumerados.utils.AppData;
import java.util.ArrayList;
import java.util.HashMap;

public class EnumeradosGame implements ApplicationListener
{
	public LanguagesManager lang;
	private Game currentGame;
	private GameActivity gameActivity;
	private boolean IS_OFF_LINE = false;
	private boolean IS_TUTORIAL = false;
	private int tutorialSteps = 0;
	private boolean disposed = false;
	private Boolean iAmOwner = false;
	private int myID = 0;
	private int currentTurnID = 0;
	private int NUMBER_TURNS;
	private int currentChatIcon = 0;	
	
	private Texture topTexture, bottomTexture, alertsTexture, randomBonusTexture;
	private Array<TextureRegion> chipsRegions = new Array<TextureRegion>();
	private ChipBank numbersChipBank, operatorsChipBank;
	private GameChip holdedChip;
	private Label TurnLabel, Player1Label, Player2Label;
	private String languageDir;
	
	private Group bottomMenu;
	
	private GameActor player1TurnIndicator, player2TurnIndicator;
	private GameBoard currentGameBoard;
	private float ScreenWidth, ScreenHeight;
	private SpriteBatch batch;
	private Stage stage;
	private Rectangle dropableArea = new Rectangle(); 
	private Boolean allowInput = true;
	private Group gameBoardRoot;
	private GameActor notificationIcon, chatButtonIcon, gaBonusBar;
	private boolean chatNotifShown = false;
	/**
	 * An empty string means no card has been used this turn.
	 */
	private String myUsedCard = "";
	private int maxBoughtCardsPerGame = 1;
	private HashMap<String, Texture> bonusTextures = new HashMap<String, Texture>();
	private int previousBonusPercentage;
	private int lastMoveBonusPercentage;

	
	/**
	 * The active player's indicator slides in until its right edge meets the screen edge. The
	 * other returns to x = ScreenWidth, and its label dims to half alpha.
	 */
	public void setPlayer1Turn(Boolean isPlayer1Turn, float animDuration)
	{
		float player1Alpha, player2Alpha;
		float p1TargetX = ScreenWidth, p2TargetX = ScreenWidth;
		
		if (isPlayer1Turn)
		{
			player1Alpha = 1; player2Alpha = 0.5f;
			p1TargetX = ScreenWidth - player1TurnIndicator.getWidth();
		}
		else
		{
			player1Alpha = 0.5f; player2Alpha = 1;
			p2TargetX = ScreenWidth - player2TurnIndicator.getWidth();
		}

		if (animDuration > 0)
		{
			MoveToAction move = new MoveToAction();
			move.setDuration(animDuration); 
			move.setInterpolation(Interpolation.pow2Out);
			move.setX(p1TargetX);
			move.setY(player1TurnIndicator.getY());
			player1TurnIndicator.addAction(move);
			
			move = new MoveToAction();
			move.setDuration(animDuration); 
			move.setInterpolation(Interpolation.pow2Out);
			move.setX(p2TargetX);
			move.setY(player2TurnIndicator.getY());
			player2TurnIndicator.addAction(move);
			
			AlphaAction alpha = new AlphaAction();
			alpha.setDuration(animDuration); 
			alpha.setInterpolation(Interpolation.pow2Out);
			alpha.setAlpha(player1Alpha);
			Player1Label.addAction(alpha);
			
			alpha = new AlphaAction();
			alpha.setDuration(animDuration); 
			alpha.setInterpolation(Interpolation.pow2Out);
			alpha.setAlpha(player2Alpha);
			Player2Label.addAction(alpha);
		}
		else
		{
			Player1Label.setColor(1, 1, 1, player1Alpha);
			Player2Label.setColor(1, 1, 1, player2Alpha);
			player1TurnIndicator.setX(p1TargetX);
			player2TurnIndicator.setX(p2TargetX);
		}
		
	}
	
	public void prepareNewNumbers()
	{		
		// With every chip still on the bank, nothing has been played, so the stored chips are left
		// untouched.
		if (numbersChipBank.areAllChipsOnBank())
		{
			Gdx.app.log("REFILL NUMBERS", "All chips are on the bank? this cannot be! how did you hit 'play' in the first place?");
			return;
		}
		
		//keep the hidden chips		
		ArrayList<Integer> chips_values = numbersChipBank.getChipsOnBankValues();
		int number_turns = GameRulesManager.INSTANCE.getRuleSet().number_turns;
		// Refill only while this player still has turns left. The owner's check uses turn_count +
		// 2 and the joined player's uses + 1, so the same count can allow one player and not the
		// other. The tutorial always refills from set 0.
		if ((iAmOwner && currentGame.turn_count + 2  < number_turns) || (!iAmOwner && currentGame.turn_count + 1 < number_turns) || IS_TUTORIAL)
		{
			int totalSlots = numbersChipBank.getSlotsNum();
			//drop the joker chip
			chips_values.remove((Integer) 10);
			ArrayList<Integer> newSet = new ArrayList<Integer>();
			ArrayList<Integer> chipSet;
			if (IS_TUTORIAL) 
				chipSet = currentGame.getChipSetForTurn(iAmOwner, 0);
			else
				chipSet = currentGame.getChipSetForTurn(iAmOwner, currentGame.turn_count + 1);
			int chipIndex = 0;
			// This draws from the turn's chip set in order, skipping values already held, until
			// every slot is filled. The set must hold enough distinct values, or get() throws
			// IndexOutOfBoundsException.
			while (chips_values.size() < totalSlots)
			{
				int newNumber = chipSet.get(chipIndex);
				if (!chips_values.contains(newNumber)) chips_values.add(newNumber);
				chipIndex++;
			}
		}
		
		//Store the chips left on the bank
		if (iAmOwner) currentGame.setOwner_chips(chips_values);
		else currentGame.setJoined_chips(chips_values);
	}
	
	public void refillEqual()
	{
		ArrayList<Integer> valuesOnOperatorsBank = operatorsChipBank.getChipsOnBankValues();
		//-3 is the value of the equal chip
		if (!valuesOnOperatorsBank.contains(-3))
		{
			// The normal and highlighted regions sit side by side in the sheet, 80 px apart, and
			// both are flipped vertically.
			TextureRegion operatorRegion = new TextureRegion(bottomTexture, 1, 267, 70, 64);
			operatorRegion.flip(false, true);
			TextureRegion operatorRegionh = new TextureRegion(bottomTexture, 81, 267, 70, 64);
			operatorRegionh.flip(false, true);	
			GameChip chip = new GameChip(this, operatorRegion, operatorRegionh, -3);
			chip.setBounds(146, bottomMenu.getY() + 111, 70, 64);
			chip.setUnlimited(false);
			chip.setFixedSlot(2);
			if (operatorsChipBank.placeChip(chip))
				stage.addActor(chip);
		}
	}
	
	public void tryUseCard(String cardType, Boolean is_random, Integer promotionID)
	{
		// Checks run in order and only the first failure shows its alert. Random cards skip the
		// bonus-allowed check and the per-game bought-card limit.
		if (!is_random && !currentGame.isAllowed_bonus())
		{
			String header = lang.getString("warning");
			String text = lang.getString("warning_bonus_not_allowed");
			GameAlertWarning alert = new GameAlertWarning(260, header, text, lang.getString("ok"), "",
					EnumeradosGame.this, alertsTexture, "", languageDir);
			stage.addActor(alert);
		}
		else if (!isMyTurn())
		{
			String header = lang.getString("warning");
			String text = lang.getString("warning_not_your_turn_bonus");
			GameAlertWarning alert = new GameAlertWarning(240, header, text, lang.getString("ok"), "",
					EnumeradosGame.this, alertsTexture, "", languageDir);
			stage.addActor(alert);
		}
		else if (myUsedCard != "")
		{
			String header = lang.getString("warning");
			String text = lang.getString("warning_bonus_one_per_turn");
			GameAlertWarning alert = new GameAlertWarning(240, header, text, lang.getString("ok"), "",
					EnumeradosGame.this, alertsTexture, "", languageDir);
			stage.addActor(alert);
		}
		else if (!is_random && currentGame.getPlayedCardsCount(myID, false) >= maxBoughtCardsPerGame)
		{
			String header = lang.getString("warning");
			String text = lang.getString("warning_bonus_per_game");
			GameAlertWarning alert = new GameAlertWarning(260, header, text, lang.getString("ok"), "",
					EnumeradosGame.this, alertsTexture, "", languageDir);
			stage.addActor(alert);
		}
		else
		{
			// A random card opens its own alert with the random bonus texture instead of the
			// regular card texture.
			if (is_random)
			{
				stage.addActor(new GameAlertBonusRandom(this, alertsTexture, randomBonusTexture, cardType));
			}
			else
			{
				// promotionID is unboxed here, so it must not be null. -1 means no promotion.
				if (promotionID > -1)
				{
					String header = LanguagesManager.getInstance().getString("bonus_popup_header_you_onturn");
					String cardName = LanguagesManager.getInstance().getString(cardType + "_TITLE");
					String cardDescription = LanguagesManager.getInstance().getString(cardType + "_DESCRIPTION");
					gameActivity.submitPromotionalCard(promotionID, cardType, header, cardName, cardDescription, true, true, "postCard");
				}
				else stage.addActor(new GameAlertBonus(EnumeradosGame.this, alertsTexture, bonusTextures.get(cardType), cardType, true, true, languageDir));
			}				
		}
		
	}
	
	public void persistAssets()
	{
		// This rebuilds only after a dispose. The flag is cleared first, so a second call does
		// nothing.
		if (disposed)
		{
			disposed = false;
			Log.d("Dispose","persistAssets");
			
			batch = new SpriteBatch();
			Log.d("Dispose", "persisting");
			loadTextures();		
			CreateBottomMenu();
			CreateChipBanks();
			fillOperatorsChipBank();
			InitRegions();
			
			addCurrentGameChips();
			
			// Two moves make one round, so turn_count 5 gives 5/2 + 1 = 3, shown out of
			// NUMBER_TURNS/2.
			TurnLabel.setText(lang.getString("Turn") 
					+ (int)clamp(currentGame.getTurn_count()/2 + 1,1,this.NUMBER_TURNS/2) 
					+ lang.getString("Of") + this.NUMBER_TURNS/2);
			// A duration of 0 snaps the indicators and labels without animating.
			setPlayer1Turn((currentTurnID == currentGame.getOwner_id().intValue())? true:false, 0);
			
			storeBonus();
		}
	}
	public void onBackPressed()
	{
		menuClicked(false);
	}

	public void onServerNotification(int gameID, String msg, MessageNotification mn) {
		if (currentGame == null) return;
		// A negative id is a general message, shown as a warning alert instead of being tied to a
		// game.
		if (gameID < 0)
		{
			String header = lang.getString("warning_notification");
			GameAlertWarning alert = new GameAlertWarning(260, header, msg, lang.getString("ok"), "",
					EnumeradosGame.this, alertsTexture, "", languageDir);
			stage.addActor(alert);
		}
		else if (gameID != currentGame.getId())
		{
			// A single icon is kept for notifications from other games. Once created it is not
			// rebuilt.
			if (notificationIcon == null)
			{
				TextureRegion texture = new TextureRegion(this.topTexture, 274, 109, 22, 22);
				texture.flip(false, true);
				notificationIcon = new GameActor(texture);
				notificationIcon.setTouchable(Touchable.disabled);
				// It starts transparent and fades in over half a second.
				notificationIcon.setBounds(45f, 32f, 32f, 32f);
				stage.addActor(notificationIcon);
				notificationIcon.setColor(1, 1, 1, 0);
				notificationIcon.toFront();
				notificationIcon.setVisible(true);

				AlphaAction appear = new AlphaAction();
				appear.setAlpha(1);
				appear.setDuration(0.5f);
				notificationIcon.addAction(appear);
			}
		}
		else
		{
			//type 3 is a chat message
			if (mn.getType() == 3)
				createChatNotificationIcon();
			else
			{
				gameActivity.libGDXGameIsReady();
			}
		}
	}
	
	public boolean isTutorial(){return IS_TUTORIAL;}
	public int getTutorialSteps(){return tutorialSteps;}
	public void setTutorialSteps(int tutorialSteps){this.tutorialSteps = tutorialSteps;}
	
	public com.badlogic.gdx.graphics.Texture getAlertsTexture(){return alertsTexture;}
	
	private void storeBonus()
	{
		if (iAmOwner)
			previousBonusPercentage = currentGame.getOwner_bonus_progress();
		else
			previousBonusPercentage = currentGame.getJoined_bonus_progress();
		if (!isMyTurn())
		{
			// When it is not my turn, the last move was mine. Its gain is subtracted so the bar
			// starts at the pre-move value, e.g. progress 70 with 20 from the last move starts the
			// bar at 50.
			lastMoveBonusPercentage = currentGameBoard.bonusAchievedInMovement(currentGame.getLast_mov_coords());
			previousBonusPercentage -= lastMoveBonusPercentage;
		}
		else
			lastMoveBonusPercentage = 0;
		
		gaBonusBar.setMaskWidth((int)previousBonusPercentage, 0);
		if (currentGame.getLast_mov_coords().size() > 0)
			createMovementMarquee();
	}
	
	private void createChatNotificationIcon()
	{
		TextureRegion texture = new TextureRegion(this.topTexture, 274, 109, 22, 22);
		texture.flip(false, true);
		// Each call creates and adds a new icon actor. chatNotifShown records that one is showing.
		chatButtonIcon = new GameActor(texture);
		chatButtonIcon.setTouchable(Touchable.disabled);
		chatButtonIcon.setBounds(175f, 32f, 32f, 32f);
		stage.addActor(chatButtonIcon);
		chatButtonIcon.setColor(1, 1, 1, 0);
		chatButtonIcon.toFront();
		chatButtonIcon.setVisible(true);

		AlphaAction appear = new AlphaAction();
		appear.setAlpha(1);
		appear.setDuration(0.5f);
		chatButtonIcon.addAction(appear);
		
		chatNotifShown = true;
	}
	
	private void useRandomBonusClicked()
	{
		int playerProgress = 0;
		// Ownership is decided here by the logged-in user's id, not by iAmOwner.
		if (currentGame.getOwner_id().intValue() == AppData.user.getId())
			playerProgress = currentGame.getOwner_bonus_progress();
		else
			playerProgress = currentGame.getJoined_bonus_progress();
		
		// Only a full bar, 100 or more, draws a random card. Less does nothing.
		if (playerProgress > 99)
		{
			Card randomCard = Card.getRandomCard();
			tryUseCard(randomCard.getBonus_type(), true, -1);
		}
	}
	
	public void setCrossfiredone()
	{
		this.currentGame.setCrossfire_done(true);
	}
	
	public void counterBonusClicked()
	{
		readyToPlay();
		openBonusClicked();
	}
	
	public GameBoard getCurrentGameBoard(){return currentGameBoard;}
	
	public Boolean getAllowInput(){return allowInput;}
	
	public void setAllowInput(Boolean toSet){allowInput = toSet;}
	
	public void setHoldedChip(GameChip chip){holdedChip = chip;}
	
	public ChipBank getNumbersChipBank(){return numbersChipBank;}
	
	public float getScreenHeight(){return ScreenHeight;}
	
	public float getScreenWidth(){return ScreenWidth;}
	
	public Stage getStage(){return stage;}
	
	public Rectangle getDropableArea(){return dropableArea;}
	
	public Group getGameBoardRoot(){return gameBoardRoot;}
	
	public Array<TextureRegion> getChipsRegions() {return chipsRegions;}
	
	public void setCurrentChatIcon(int index)
	{
		currentChatIcon = index;
	}
	
	public Boolean isMyTurn()
	{
		// Turn ownership is decided by player id alone.
		return (currentTurnID == myID);
	}
	
	public void setOfflineGame()
	{
		IS_OFF_LINE = true;
	}
	public void setTutorialGame()
	{
		IS_TUTORIAL = true;
	}

	public GameActivity getGameActivity() {
		return gameActivity;
	}

	public void setGameActivity(GameActivity gameActivity) {
		this.gameActivity = gameActivity;
	}
}
