package com.quarotix.android.enumerados.enumeradosGame;

import android.content.Intent;
import android.util.Log;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.quarotix.android.enumerados.DAO.BonusDao;
import com.quarotix.android.enumerados.activities.GameActivity;
import com.quarotix.android.enumerados.entity.BonusResponse;
import com.quarotix.android.enumerados.entity.Card;
import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.request.RequestListener;
import com.quarotix.android.enumerados.utils.AppData;
import java.util.HashMap;

public class EnumeradosGame implements ApplicationListener {



	private int FILLED_LINE_BONUS;
	private int USED_ALL_CHIPS_BONUS;

	private boolean IS_OFF_LINE = false;

	private boolean IS_TUTORIAL = false;

	private int tutorialSteps = 0;

	private boolean pauseGame = false;
	private Game newGame = null;
	public LanguagesManager lang;
	private SpriteBatch batch;
	private Stage stage;

	private Boolean iAmOwner = false;

	private Group bottomMenu;

	private int currentChatIcon = 0;
	private int currentMoveScore = 0;

	private Group cardsNumberIcon;
	private Label cardsNumberLabel;

	private Label Player1Label;
	private Label Player2Label;

	private Label P1ScoreLabel;
	private Label P2ScoreLabel;

	private Button gaAbandonBtn;
	private Button gaChatBtn;

	// Textures released in dispose()
	private Texture boardTexture;
	private Texture topTexture;
	private Texture bottomTexture;
	private Texture chipsTexture;
	private Texture chipFX1Texture;
	private Texture chipFX2Texture;
	private Texture chipFX3Texture;
	private Texture chipFX4Texture;
	private Texture chipFX6Texture;
	private Texture chipFillTexture;
	private Texture bonusButtonFXTexture;
	private Texture countersTexture;
	private Texture alertsTexture;
	private Texture bonusFXTexture;
	private Texture randomBonusTexture;
	private Texture loseTexture;
	private Texture drawTexture;
	private Texture chatEmoticonsTexture;
	private Texture chatPanelTexture;

	private String languageDir;

	private HashMap<String,Texture> bonusTextures = new HashMap<String,Texture>();
	private ChipBank numbersChipBank;
	private ChipBank operatorsChipBank;
	private GameBoard currentGameBoard;
	private Game currentGame;



	private Boolean allowInput = true;

	private TimeAttackPanel timeAttack = null;

	private String myCard = "";
	private String myUsedCard = "";
    private GameActivity gameActivity;

    @Override
	public void dispose()
	{
        // Every texture must have been loaded before this runs, as each one is disposed without a
        // null check.
        batch.dispose();
        Log.d("Dispose", "dispose");
        boardTexture.dispose();
        topTexture.dispose();
        bottomTexture.dispose();
        chipsTexture.dispose();
        chipFX1Texture.dispose();
        chipFX2Texture.dispose();
        chipFX3Texture.dispose();
        chipFX4Texture.dispose();
        chipFX6Texture.dispose();
        chipFillTexture.dispose();
        bonusButtonFXTexture.dispose();
        countersTexture.dispose();
        alertsTexture.dispose();
        bonusFXTexture.dispose();
        randomBonusTexture.dispose();
        loseTexture.dispose();
        drawTexture.dispose();
        chatEmoticonsTexture.dispose();
        chatPanelTexture.dispose();
        SoundManager.getInstance().dispose();
        FontsManager.getInstance().dispose();
	}
	public void menuClicked(boolean fromFinishedGame)
	{
		if(IS_OFF_LINE||IS_TUTORIAL)
		{
			gameActivity.finishTutorial();
		}
		else
		{
			if(allowInput||fromFinishedGame)
			{
				if(currentGame!=null)
				{
					if(fromFinishedGame)
					{
						if(gameActivity != null)
						{
							gameActivity.destroyMe();
						}
					}
					else
					{
						// The confirmation only appears on turn 0 of a non-tournament game whose
						// status is not 4, and only if no alert is already open. Every other case
						// leaves at once.
						if(currentGame.getTurn_count()<1&&!currentGame.isTournament()&&currentGame.status != 4)
						{
							if(allGameAlerts().size<= 0){
								SoundManager.getInstance().playSound("give_up");
								String header = lang.getString("warning");
								String msg = lang.getString("warning_menu_abandon");
								stage.addActor(new GameAlertWarning(300, header, msg, EnumeradosGame.this, alertsTexture,"askabandon",languageDir));
							}
						}
						else
						{
							if(gameActivity != null)
							{
								gameActivity.destroyMe();
							}
						}
					}
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private void chatClicked()
	{
		if(allowInput )
		{
			gameActivity.chatClicked();
		}
	}


	public void rankingClicked()
	{
		gameActivity.rankingClicked();
	}

	public void statsClicked()
	{
		gameActivity.statsClicked();
	}

	private void tutorialClicked()
	{
		if(!allowInput)
		{
		}
	}
	private void abandonClicked()
	{
		if(allowInput)
		{
			SoundManager.getInstance().playSound("give_up");
			String header = lang.getString("warning");
			String msg = lang.getString("warning_abandon_lose_points");
			if(currentGame.getTurn_count()<1&&!currentGame.isTournament())
			{
				msg = lang.getString("warning_abandon");
			}
			stage.addActor(new GameAlertWarning(270, header, msg, EnumeradosGame.this, alertsTexture,"askabandon",languageDir));
		}
	}

	private void nextGameClicked()
	{
		int gameId = currentGame.getNext_game();

		if(currentGame!=null)
		{

					Intent intent = new Intent(gameActivity, GameActivity.class);
					intent.putExtra("id", String.valueOf(gameId));

					gameActivity.startActivity(intent);

					if(gameActivity != null)
					{
						gameActivity.finish();
					}

		}
	}

	@SuppressWarnings("unused")
	private void passTurnClicked()
	{
		if(allowInput)
		{
			if(!isMyTurn() )
			{
				String header = lang.getString("warning");
				String msg = lang.getString("warning_not_your_turn");
				stage.addActor(new GameAlertWarning(240, header, msg, lang.getString("ok"), "", EnumeradosGame.this, alertsTexture, "",languageDir));
			}
			else
			{
				currentMoveScore =0;
				currentChatIcon = 0;

				currentGameBoard.clearLastMoveCoords();
				String header = lang.getString("warning");
				String msg = lang.getString("warning_pass_turn");
				stage.addActor(new GameAlertWarning( 270, header, msg, EnumeradosGame.this, alertsTexture,"askpassturn",languageDir));
			}
		}
	}

	private void playClicked()
	{
		if(allowInput)
		{
			if(!isMyTurn() )
			{
				String header = lang.getString("warning");
				String msg = lang.getString("warning_not_your_turn");
				stage.addActor(new GameAlertWarning(240, header, msg, lang.getString("ok"), "", EnumeradosGame.this, alertsTexture, "",languageDir));
			}
			else
			{
				currentMoveScore = currentGameBoard.GetCurrentMoveScore();

				// Scores -1 to -4 map to messages. Any other value below 1, such as 0, still shows
				// the alert, with an empty message.
				if(currentMoveScore < 1)
				{
					SoundManager.getInstance().playSound("mistake");
					String header = lang.getString("warning");
					String msg = "";
					switch (currentMoveScore) {
					case -2:
						msg = lang.getString("score_error_no_reused_chips");
						break;
					case -3:
						msg = lang.getString("score_error_movement_no_allowed");
						break;
					case -1:
						msg = lang.getString("score_error_first_move");
						break;
					case -4:
						msg = lang.getString("score_error_wrong_calculation");
					}

					stage.addActor(new GameAlertWarning(240, header, msg, lang.getString("ok"), "", EnumeradosGame.this, alertsTexture, "",languageDir));
				}
				else
				{
					Gdx.app.log("SCORED", "Scored "+currentMoveScore+" points");
					// Bonuses are added only after the base score passed the check above, so a
					// rejected move never gets them. Example: a base of 12 with an empty number
					// bank becomes 12 + USED_ALL_CHIPS_BONUS.
					if(numbersChipBank.getChipsOnBankValues().size()==0)
					{
						currentMoveScore += USED_ALL_CHIPS_BONUS;
					}

					if(currentGameBoard.doesMoveFillsLine(currentGameBoard.getLastMoveCoords()))
					{
						currentMoveScore += FILLED_LINE_BONUS;
					}

					String msg = lang.getString("Playfor") + currentMoveScore + " " + lang.getString("Points");

					stage.addActor(new GameAlertConfirmGame(msg, EnumeradosGame.this, chatPanelTexture, chatEmoticonsTexture,"askforplay",languageDir));
				}
			}
		}
	}

	public void openBonusClicked()
	{
		if( !IS_OFF_LINE&&!IS_TUTORIAL)
		{
			if(allowInput)
			{
				if(currentGame.getStatus() == 1){
					// Input is locked only for status 1. It stays locked until something sets
					// allowInput again.
					allowInput = false;
				}
                if(gameActivity!=null)
                {
                    Log.d("Dispose","pause");
                    gameActivity.openBonusActivity(currentGame);
                }else
                {
                    // Without an activity a card is used directly instead of opening the bonus
                    // screen.
                    tryUseCard("ROBAR_PUNTOS", true, -1);
                }


			}
		}
		else
		{
			String header = lang.getString("warning");
			String msg = lang.getString("warning_bonus_tutorial");
			stage.addActor(new GameAlertWarning(240, header, msg, lang.getString("ok"), "", EnumeradosGame.this, alertsTexture, "",languageDir));
		}
	}

	public void useAntidote()
	{
		readyToPlay();
		tryUseCard("ANTIDOTO", false, -1);
	}
	private void updateCardsNumberIcon()
	{
        if(gameActivity!=null)
        {
            BonusDao.getCards(null,new RequestListener() {
                @Override
                public void onSuccessRequest(Object object) {
                    BonusResponse response = (BonusResponse) object;
                    Card[] theCards = response.getBonuses();
                    int cardsNumber = 0;
                    for(Card theCard: theCards)
                    {
                        cardsNumber+= theCard.quantity;
                    }
                    // The stored count is rewritten and saved only when it changes.
                    if(cardsNumber!=AppData.boughtCardsNumber)
                    {
                        AppData.boughtCardsNumber = cardsNumber;
                        AppData.saveData();
                    }
                    setCardsNumber(cardsNumber);
                }

                @Override
                public void onFailRequest(int errorCode, String errorDescription, Object object) {

                }
            });
        }else
        {
            // Without an activity a fixed count is shown.
            setCardsNumber(17);
        }
	}

	private void setCardsNumber(int cardsNumber)
	{
		// The icon is removed and nulled, so a later positive count builds it again from scratch.
		if(cardsNumber<1)
		{
			if(cardsNumberIcon!=null)
			{
				cardsNumberIcon.remove();
				cardsNumberIcon = null;
			}
		}
		else
		{
			// Built only once. It starts fully transparent and fades to alpha 1 over 0.5 s, above
			// the bottom menu.
			if(cardsNumberIcon == null)
			{
				cardsNumberIcon = new Group();
				cardsNumberIcon.setBounds(100f, 32, 32, 32);
				TextureRegion region = new TextureRegion(topTexture, 306, 109, 22, 22);
				region.flip(false, true);
				GameActor cardsNumberBG = new GameActor(region);
				cardsNumberBG.setTouchable(Touchable.disabled);
				cardsNumberBG.setBounds(0, 0, 32, 32);
				cardsNumberIcon.addActor(cardsNumberBG);
				Label.LabelStyle labelStyle = new Label.LabelStyle();
				labelStyle.fontColor = Color.WHITE;
				if( languageDir.equals("ja"))
				{
					labelStyle.font = FontsManager.getInstance().getFont(10);
				}
				else
				{
					labelStyle.font = FontsManager.getInstance().getFont(16);
				}
				cardsNumberLabel = new Label("", labelStyle);
				cardsNumberLabel.setBounds(0, 0, 0, 0);
				cardsNumberIcon.addActor(cardsNumberLabel);

				cardsNumberIcon.addListener(new ClickListener(){
					@Override
					public void clicked (InputEvent event, float x, float y) {

						// Only the first pointer (index 0, or -1) opens the bonus screen, so an
						// extra finger does not trigger it twice.
						if(event.getPointer()<=0)
						{
							openBonusClicked();
						}
					}
				});
				stage.addActor(cardsNumberIcon);
				cardsNumberIcon.setColor(1, 1, 1, 0);
				// Set after addActor, because the z-index only takes effect among the stage's
				// actors.
				cardsNumberIcon.setZIndex(bottomMenu.getZIndex()+1);
				cardsNumberIcon.setVisible(true);

				AlphaAction appear = new AlphaAction();
				appear.setAlpha(1);
				appear.setDuration(0.5f);
				cardsNumberIcon.addAction(appear);
			}

			BitmapFont theFont = cardsNumberLabel.getStyle().font;
			BitmapFont.TextBounds bounds = theFont.getBounds(Integer.toString(cardsNumber));
			// Bounds are scaled by the font scale before centring in the 32×32 icon. Example: a
			// width of 14 gives x = (32 - 14) / 2 = 9.
			bounds.width *= theFont.getScaleX();
			bounds.height *= theFont.getScaleY();
			cardsNumberLabel.setBounds(((32f - bounds.width)/2f), ((33f - bounds.height)/2), bounds.width, bounds.height);

			// Counts above 99 show "+99".
			if(cardsNumber<=99)
			{
				cardsNumberLabel.setText(Integer.toString(cardsNumber));
			}
			else
			{
				cardsNumberLabel.setText("+99");
			}
		}
	}

	/**
	 * Abandoning on the first turn always sets status 2, whichever side abandons.
	 */
	private void abandonGameOnFirstTurn()
	{
		currentGame.setStatus(2);
        if(gameActivity != null)
        {
            gameActivity.submitGame(currentGame,"abandononfirstturn");
        }else
        {
            onPutSuccess(currentGame,"abandononfirstturn");
        }
	}
	private void abandonGame()
	{
		// The owner abandoning sets status 2 and the other player sets 3.
		if(iAmOwner)
		{
			currentGame.setStatus(2);
		}
		else
		{
			currentGame.setStatus(3);
		}
        // With no activity there is no server round trip. onPutSuccess runs at once with the same
        // token, so both paths share one outcome.
        if(gameActivity != null)
        {
            gameActivity.submitGame(currentGame,"abandon");
        }else
        {
            onPutSuccess(currentGame,"abandon");
        }
	}
	/**
	 * The game is only stored here and the pause flag cleared.
	 */
	public void updateGame(Game game)
	{
		pauseGame =  false;
		newGame = game;
	}

    public void onPutFailure(String token)
    {
        // Clearing the used card after a failed submit lets the player use a card again.
        myUsedCard = "";
    }

    public void onPutSuccess(Game newGame, String token)
	{
        currentGame=newGame;
		// The token selects the follow-up, and currentGame is replaced first so every branch works
		// on the game just returned. Tokens are compared against the literals this class passes to
		// submitGame and to the direct offline calls.
		if(token == "play"){
			refillEqual();
			turnEnded();
			if(IS_TUTORIAL){
				tutorialSteps++;
			}

		}else if(token == "passturn"){
			turnEnded();

		}else if(token == "abandon"){
			// Statuses 2 to 4 end the game. Statuses 9 and 10 re-enter this method with another
			// token so they show the same alerts as a direct call.
			if(currentGame.getStatus()>= 2&&currentGame.getStatus()<=4)
			{
				//GAME ENDED! CHECK RESULTS
				checkGameEnd();
			}
			else if(currentGame.getStatus() == 9)
			{
				onPutSuccess(currentGame,"invitationrejected");
			}
			else if(currentGame.getStatus() == 10)
			{
				onPutSuccess(currentGame,"tournamentended");
			}

		}else if(token.contains("usebonus:")){
			// Expects "usebonus:<card>:<random>", e.g. "usebonus:ANTIDOTO:false", which gives card
			// ANTIDOTO, not random, launched directly. All three parts must be present.
			// parseBoolean treats anything but "true" (any case) as false.
			String[] bonusData = token.split(":");
			String cardName = (String) bonusData[1];
			Boolean isRandom = Boolean.parseBoolean(bonusData[2]);

			if(isRandom)
			{
				stage.addActor(new GameAlertBonus(EnumeradosGame.this, alertsTexture, bonusTextures.get(cardName),cardName, false, true,languageDir));
			}
			else
			{
				launchBonus(cardName);
			}

			updateCardsNumberIcon();

		}else if(token == "invitationaccepted"){
				updateMyData();
		}else if(token == "invitationrejected"){
			String header = lang.getString("warning_game_rejected");
			stage.addActor(new GameAlertWarning( 160, header, "", lang.getString("ok"), "", EnumeradosGame.this, alertsTexture, "game_rejected",languageDir));
		}else if(token == "tournamentended"){
			// The stake shown is the local player's side. A tournament name is shown only when the
			// tournament id is above 1.
			Integer integer = (iAmOwner) ? currentGame.owner_stake : currentGame.joined_stake;
			String tournamentName = null;
			if(currentGame.getTournament_id()!=null && currentGame.getTournament_id()>1)
			{	tournamentName = currentGame.getTournament_name();}
			stage.addActor(new GameAlertFinishGame(EnumeradosGame.this,alertsTexture,topTexture,drawTexture, integer, 0, tournamentName, "tournament_ended",languageDir));
		}
		else if(token == "abandononfirstturn"&&gameActivity != null )
		{
			gameActivity.destroyMe();
		}
	}
	public void onPutFailed()
	{
	}
	public void onAlertOk(String requestToken) {

		if(requestToken == "askforplay")
		{
			if(timeAttack != null)
			{
				timeAttack.remove();
				timeAttack = null;
			}
			// The timer is removed before submitting so it cannot raise "timeattacktimeout" while
			// the play is sent. Bonus bar, new numbers and board changes are applied first because
			// currentGame is what gets submitted.
			addBonusPercentage(currentGameBoard.getCurrentMoveBonusBarPoints());
			prepareNewNumbers();

			applyCurrentGameChanges();
			if(gameActivity!=null)
            {
                gameActivity.submitGame(currentGame,"play");
            }
            else
            {
                EnumeradosGame.this.onPutSuccess(currentGame,"play");
            }
		}
		else if(requestToken == "askpassturn" || requestToken == "timeattacktimeout")
		{
			if(timeAttack != null)
			{
				timeAttack.remove();
				timeAttack = null;
			}
			addBonusPercentage(GameBoard.NORMAL_FILL);
			// On a pass or timeout the held card is launched only if no card was used this turn.
			if(myCard != ""&&myUsedCard == ""){
				launchBonus(myCard,false);
			}
			applyCurrentGameChanges();
			if(gameActivity!=null)
			{
                gameActivity.submitGame(currentGame,"passturn");
            }
            else
            {
                EnumeradosGame.this.onPutSuccess(currentGame,"passturn");
            }
		}
		else if(requestToken == "askabandon")
		{
			if(timeAttack != null)
			{
				timeAttack.remove();
				timeAttack = null;
			}
			// First turn of a game that is not part of a tournament
			if(!currentGame.isTournament()&&currentGame.getTurn_count()<1)
			{
				abandonGameOnFirstTurn();
			}
			else
			{
				abandonGame();
			}
		}
		else if(requestToken == "opponentpassed")
		{
			showRivalCard();
		}
		else if(requestToken == "finish_win" || requestToken == "finish_lose" || requestToken == "finish_draw" ||requestToken == "tournament_ended" || requestToken == "finish_rival_gave_up" || requestToken == "finish_you_gave_up")
		{
				int rivalId;
			// The rival is whichever side is not the logged-in user.
			if( currentGame.getJoined_id().intValue() == AppData.user.getId())
				rivalId = currentGame.getOwner_id();
			else
				rivalId = currentGame.getJoined_id();

			gameActivity.launchGameFromFinish( currentGame.getRule_set(), String.valueOf(rivalId), currentGame.getTournament_id());


			// After the game ends the input flag is reset, but the menu, chip banks and buttons
			// are made untouchable.
			allowInput = true;
			bottomMenu.setTouchable(Touchable.disabled);
			numbersChipBank.deactivateAllChips();
			operatorsChipBank.deactivateAllChips();
			gaAbandonBtn.setTouchable(Touchable.disabled);
			gaChatBtn.setTouchable(Touchable.disabled);
		}
		else if( requestToken == "game_rejected" || requestToken == "force_goto_menu"){
			if(gameActivity != null)
			{
				gameActivity.destroyMe();
			}
		}else if(requestToken == "abandon_tutorial")
		{
			gameActivity.exitTutorial(IS_TUTORIAL);
		}
	}
	public void onAlertCancel(String requestToken)
	{

	}

	public void onAlertBonusCancel()
	{
		readyToPlay();
	}

	public void setPlayersNames(String Player1, String Player2)
	{
		// Names longer than 13 characters keep their first 12 plus "...". A 14-character name
		// becomes 15 characters, while a 13-character name is kept whole.
		if(Player1.length()>13)
		{
			Player1 = Player1.substring(0, 12);
			Player1 += "...";
		}
		if(Player2.length()>13)
		{
			Player2 = Player2.substring(0, 12);
			Player2 += "...";
		}
		Player1Label.setText(Player1);
		Player2Label.setText(Player2);
	}
	public void setPlayersScores(int Player1Score, int Player2Score)
	{
		P1ScoreLabel.setText(""+Player1Score);
		P2ScoreLabel.setText(""+Player2Score);
	}
}
