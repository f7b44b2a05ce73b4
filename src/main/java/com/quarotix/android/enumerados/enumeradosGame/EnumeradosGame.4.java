package com.quarotix.android.enumerados.enumeradosGame;
import android.graphics.Bitmap;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.quarotix.android.enumerados.activities.GameActivity;
import com.quarotix.android.enumerados.entity.Game;

import java.nio.IntBuffer;
import java.util.ArrayList;

public class EnumeradosGame implements ApplicationListener 
{

	private Rectangle gameViewPort;

	private Stage stage;
	private GameBoard currentGameBoard;

	private ChipBank numbersChipBank;
	private ChipBank operatorsChipBank;
	private Texture bottomTexture;
	private Texture alertsTexture;
	
	private Label TurnLabel;
	private Label P1ScoreLabel,P2ScoreLabel;

	private String languageDir;
	
	private Button PlayButton;
	private Button PassButton;
	private Button NextGameButton;
	
	private Group bottomMenu;

	private GameActor moveMarquee;
	private GameActor minusLock;
	private GameActor plusLock;
	
	private GameActivity gameActivity;

	private int NUMBER_TURNS;
	
	private Game currentGame;
	private boolean IS_OFF_LINE= false;
	private boolean IS_TUTORIAL = false;
	private Boolean iAmOwner = false;
	
	private int currentTurnID = 0;
	private int currentChatIcon = 0;
	private int previousBonusPercentage;
	private int lastMoveBonusPercentage;
	private int currentMoveScore=0;
	
	private Group cardsNumberIcon;
	
	
	private String rivalCard="";
	private int rivalPromoCardID=-1;
	private String myCard="";
	private int myPromoCardID=-1;
	private String myUsedCard="";
	private String twoTurnsAgoCard="";
	
	public LanguagesManager lang;
	
	private void CreateChipBanks()
	{
		//Create chip banks
		numbersChipBank = new ChipBank();
		numbersChipBank.setAutoPlace( true );
		// Slot y positions are relative to bottomMenu, so it must be laid out before this runs.
		// Number slots are 72 px apart, from x = 1 to x = 289.
		numbersChipBank.addSlot( new Rectangle(1, bottomMenu.getY()+16, 68, 64 ) );
		numbersChipBank.addSlot( new Rectangle(73, bottomMenu.getY()+16, 68, 64 ) );
		numbersChipBank.addSlot( new Rectangle(145, bottomMenu.getY()+16, 68, 64 ) );
		numbersChipBank.addSlot( new Rectangle(217, bottomMenu.getY()+16, 68, 64 ) );
		numbersChipBank.addSlot( new Rectangle(289, bottomMenu.getY()+16, 68, 64 ) );
		
		operatorsChipBank = new ChipBank();
		operatorsChipBank.addSlot( new Rectangle( 4,bottomMenu.getY()+111, 70, 64 ) );
		operatorsChipBank.addSlot( new Rectangle( 75, bottomMenu.getY()+111, 70, 64 ) );
		operatorsChipBank.addSlot( new Rectangle( 146, bottomMenu.getY()+111, 70, 64 ) );
	}

	/**
	 * Expects the three operator slots from CreateChipBanks. Chip i goes to slot i with id -(i+1),
	 * and only the third chip is not unlimited.
	 */
	private void fillOperatorsChipBank()
	{
		TextureRegion reg = new TextureRegion(bottomTexture, 1, 113, 70, 64 );
		// Each region is flipped vertically when it is cut from bottomTexture.
		reg.flip(false,true);
		TextureRegion regh = new TextureRegion(bottomTexture, 81, 113, 70, 64 );
		regh.flip(false,true);
		GameChip chip = new GameChip( this,reg, regh, -1 );
		chip.setBounds(4, bottomMenu.getY()+111, 70, 64);
		chip.setUnlimited(true);
		chip.setFixedSlot(0);
		chip.setStatus( GameChip.GameChipStatus.ON_BANK );
		chip.setSlot( (ChipBankSlot)operatorsChipBank.getSlots().get(0) );
		chip.setChipBank( operatorsChipBank );
		operatorsChipBank.addChip( chip );
		stage.addActor( chip );
		
		reg = new TextureRegion(bottomTexture, 1, 190, 70, 64 );
		reg.flip(false,true);
		regh = new TextureRegion(bottomTexture, 81, 190, 70, 64 );
		regh.flip(false,true);
		chip = new GameChip( this,reg, regh, -2 );
		chip.setBounds(75, bottomMenu.getY()+111, 70, 64);
		chip.setUnlimited(true);
		chip.setFixedSlot(1);
		chip.setStatus( GameChip.GameChipStatus.ON_BANK );
		chip.setSlot( (ChipBankSlot)operatorsChipBank.getSlots().get(1) );
		chip.setChipBank( operatorsChipBank );
		operatorsChipBank.addChip( chip );
		stage.addActor( chip );
		
		reg = new TextureRegion(bottomTexture, 1, 267, 70, 64 );
		reg.flip(false,true);
		regh = new TextureRegion(bottomTexture, 81, 267, 70, 64 );
		regh.flip(false,true);
		chip = new GameChip( this,reg, regh, -3 );
		chip.setBounds(146, bottomMenu.getY()+111, 70, 64);
		chip.setUnlimited(false);
		chip.setFixedSlot(2);
		chip.setStatus( GameChip.GameChipStatus.ON_BANK );
		chip.setSlot( (ChipBankSlot)operatorsChipBank.getSlots().get(2) );
		chip.setChipBank( operatorsChipBank );
		operatorsChipBank.addChip( chip );
		stage.addActor( chip );
	}
		
	/**
	 * On this player's turn Pass is shown until a chip leaves a bank, and Play is shown after
	 * that. On the rival's turn Play is greyed out, or only Next Game is shown once a next game
	 * exists.
	 */
	public void refreshPlayButton()
	{
		if( isMyTurn() )
		{
			// el turno es de este jugador
			PlayButton.setColor(1f, 1f, 1f, 1f);
			
			if( numbersChipBank.areAllChipsOnBank() == true && operatorsChipBank.areAllChipsOnBank() == true )
			{
				// no se ha movido ninguna ficha, mostrar el pass
				PlayButton.setVisible(true);
				showPlayButton(false);
			} else {
				// se están colocando fichas, mostrar jugar
				showPlayButton(true);
			}
			NextGameButton.setVisible(false);
		} else {
			
			if( currentGame.getNext_game() != 0 )
			{
				NextGameButton.setVisible(true);
				PassButton.setVisible(false);
				PlayButton.setVisible(false);
			} else {
				// el turno es del rival, no se puede hacer nada, 
				PlayButton.setColor(0.7f, 0.7f, 0.7f, 1f);
				showPlayButton(true);
			}
		}
	}
	/**
	 * Play and Pass are always toggled together, so exactly one of them is visible. A null value
	 * throws when unboxed.
	 */
	public void showPlayButton(Boolean value)
	{
		if( PlayButton.isVisible() != value )
		{
			PlayButton.setVisible(value);
			PassButton.setVisible( !value );
		}
	}
	

	/**
	 * Owner and joined fields are chosen by iAmOwner. setRivalPoints writes the opposite field.
	 */
	private void setMyPoints( int points )
	{
		if( iAmOwner )
		{
			currentGame.setOwner_points( points );
		} else {
			currentGame.setJoined_points( points );
		}		
	}
	private void setRivalPoints( int points )
	{
		if( iAmOwner )
		{
			currentGame.setJoined_points( points );
		} else {
			currentGame.setOwner_points( points );
		}		
	}
	
	// activity stuff
	
	public void sendScreenShot(int social)
	{
		if( gameActivity != null )
		{
			fitBoardToScreen();
			
			// The chat bubble and move marquee are removed before drawing so they are left out of
			// the captured image.
			removeChatIcon( true ); // se remueve el icono de burbuja si hay alguno
			
			if( moveMarquee != null )
			{
				moveMarquee.remove();
				moveMarquee = null;
			}
			
			// A very large delta lets pending actions finish, so the capture shows final positions
			// and not mid-animation frames.
			stage.act( 1000000 );
		    stage.draw();
			gameActivity.setScreenshot( takeScreenShot() );		
			
			// social: 0 -> facebook, 1 -> twitter
			if ( social == 0 )
				gameActivity.publishScreenshotToFacebook();
			else if (social == 1)
				gameActivity.publishScreenshotToTwitter();
		}
	}
	
	/**
	 * Reads the current frame back from GL and returns it as an ARGB_8888 Bitmap the size of the
	 * game viewport.
	 */
	protected Bitmap takeScreenShot()
	{
		int x = 0;
		int y = 0;
		int w = (int) gameViewPort.width;
		int h = (int) gameViewPort.height;
		int b[] = new int[w * h];
		int bt[] = new int[w * h];
		IntBuffer ib = IntBuffer.wrap(b);
		ib.position(0);

		// Rows come back starting at the bottom of the viewport, which is why the loop below
		// writes row i into row h - i - 1.
		Gdx.gl10.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
				ib);

		// intercambia los canales rojo y azul y voltea la imagen verticalmente
		for (int i = 0; i < h; ++i) {
			for (int j = 0; j < w; ++j) {
				int pix = b[i * w + j];
				// Swaps bits 16-23 with bits 0-7 and keeps alpha and green. For example,
				// 0xFF112233 becomes 0xFF332211. Masking after the shifts keeps sign extension out
				// of the result.
				int pb = (pix >> 16) & 0xff;
				int pr = (pix << 16) & 0x00ff0000;
				int pix1 = (pix & 0xff00ff00) | pr | pb;
				bt[(h - i - 1) * w + j] = pix1;
			}
		}
		
		Bitmap sb = Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);

		return sb;
	}	
	
	private Array<GameAlert> allGameAlerts()
	{
		Array<GameAlert> gameAlerts = new Array<GameAlert>();

		for(Actor a : stage.getActors())
		{
		    if(GameAlert.class.isInstance(a)) 
		    {
		    	gameAlerts.add((GameAlert) a);
		    }
		}
		return gameAlerts;
	}

	private void destroyAllAlerts()
	{
		for(Actor a : stage.getActors())
		{
		    if(GameAlert.class.isInstance(a)) 
		    {
		    	a.remove();
		    }
		}
	}
	
	/**
	 * Chips are disabled and released from their banks before updateMyData reloads the game state
	 * and rebuilds the chips.
	 */
	private void turnEnded()
	{
		//las fichas de la jugada actual se deshabilitan
		currentGameBoard.disableCurrentMoveChips();
		numbersChipBank.unManageChipsOnBoard();
		operatorsChipBank.unManageChipsOnBoard();
		updateMyData(); //actualiza UI, bonos, fichas y marquesina
	}
	
	/**
	 * The order matters here. Score and chat icon are stored under the turn number before it is
	 * incremented, and the end-of-game check runs after it.
	 */
	private void applyCurrentGameChanges()
	{
		
		if( iAmOwner )
		{
			currentGame.setOwner_points(currentGame.getOwner_points()+currentMoveScore);
			currentGame.setOwner_bonus_progress(previousBonusPercentage+lastMoveBonusPercentage);
		} else {
			currentGame.setJoined_points(currentGame.getJoined_points()+currentMoveScore);
			currentGame.setJoined_bonus_progress(previousBonusPercentage+lastMoveBonusPercentage);
		}
			
		currentGame.setScoreInTurn( currentGame.getTurn_count(), currentMoveScore);
		currentGame.setChatIconInTurn( currentGame.getTurn_count(), currentChatIcon);
		
		
		currentTurnID = iAmOwner
				? currentGame.getJoined_id()
				: currentGame.getOwner_id() ;
			
		currentGame.setTurn( currentTurnID );
		currentGame.setTurn_count(currentGame.getTurn_count()+1 );
			
		//si el juego es tourney
		if( currentGame.getTurn_count()==1 && currentGame.isTournament() )
		{
			currentGame.setStatus( 1 );
		}
		
		// NUMBER_TURNS counts moves of both players together. myPoint and rivalPoint hold owner
		// and joined points, not this player's. Statuses are 5 for owner wins, 6 for joined wins
		// and 7 for a draw.
		if( currentGame.getStatus()==1 && currentGame.getTurn_count() >= this.NUMBER_TURNS )
		{
			// se acabo la mano hay que procesar una declaracion de ganador			
			// verificar quien es el ganador
			int myPoint = currentGame.getOwner_points();
			int rivalPoint = currentGame.getJoined_points();

			if( myPoint > rivalPoint )
			{
				// gano el owner
				currentGame.setStatus( 5 );
			} else if( rivalPoint > myPoint)
			{
				// gano el joined
				currentGame.setStatus(  6 );
			} else {
				// empate
				currentGame.setStatus(7);
			}
		}
		currentGame.setLast_mov_points(currentMoveScore);
		
		currentGame.setLast_mov_coords(currentGameBoard.getLastMoveCoords());
		
		// The board matrix is written back only for a scoring move or in offline play, so a pass
		// leaves the stored board alone.
		if( currentMoveScore > 0 || IS_OFF_LINE )
			currentGame.setMatrix(currentGameBoard.getMatrix());	
		
	}
	
	private void updateMyData()
	{
		currentTurnID = currentGame.getTurn();
		currentMoveScore=0;
		// Reads the chat icon stored under the previous turn, the one the last move was made in.
		currentChatIcon = currentGame.getChatIconInTurn( currentGame.getTurn_count()-1 );

		if( cardsNumberIcon != null )
		{
			cardsNumberIcon.remove();
			cardsNumberIcon=null;
		}
		
		setPlayersNames( currentGame.getOwner_login(), currentGame.getJoined_login());

		
		// Only the joined player sees the invitation, on turn 1 while status is 0 or 8. In that
		// case scores and chips are not loaded.
		if( currentGame.getTurn_count() == 1 && iAmOwner == false && 
			(currentGame.getStatus() == 0 || currentGame.getStatus() == 8))
		{
			//se debe mostrar la invitacion
			GameAlertInvitation newInvitation = new GameAlertInvitation(this,alertsTexture,languageDir);

			stage.addActor( newInvitation);
			
		} else {
			setPlayersScores(currentGame.getOwner_points(), currentGame.getJoined_points());
			this.addCurrentGameChips();

			// Each round has two moves. For example, with NUMBER_TURNS = 20 and turn_count = 5 the
			// label shows 3 / 10, and turn_count = 20 is clamped to 10 / 10.
			TurnLabel.setText( lang.getString("Turn")+""+
					 (int)clamp( (currentGame.getTurn_count()/2)+1, 1, NUMBER_TURNS/2)+" / "+NUMBER_TURNS/2 );
			
			setPlayer1Turn( currentTurnID == currentGame.getOwner_id(),0);

			//verificar si el juego ha llegado al final
			if( currentGame.getStatus() >= 2 && currentGame.getStatus() <= 4)
			{
				checkGameEnd();
			} else {
				if( currentGame.getStatus() == 9 )
				{
					onPutSuccess( currentGame, "invitationrejected" );
				} else if( currentGame.getStatus() == 10 )
				{
					onPutSuccess( currentGame, "tournamentended" );
				} else {

					setPlayer1Turn( currentTurnID != currentGame.getOwner_id(),0);
					
					rivalCard = "";
					rivalPromoCardID=-1;
					myCard = "";
					myPromoCardID=-1;
					twoTurnsAgoCard = "";
					
					
					// Each entry holds the turn number at index 0 and the card name at index 1,
					// with an optional promo id at index 3. A non-numeric turn or id throws
					// NumberFormatException.
					ArrayList<ArrayList<String>> last_used_cards = currentGame.getLast_used_cards();

					if (last_used_cards != null) {

						int thisTurn = currentGame.getTurn_count();
						int previousTurn = thisTurn - 1;
						int twoTurnsAgo = thisTurn - 2;
						int turn;

						for (ArrayList<String> entry : last_used_cards) {
							int promoID=-1;
							if( entry.size() > 3)
								promoID = Integer.parseInt( entry.get(3) );

							
							turn = Integer.parseInt(entry.get(0));
							// A card from the current turn belongs to whoever holds the turn now,
							// and one from the previous turn belongs to the other player.
							if (turn == thisTurn) {
								if (isMyTurn()) {
									myCard = entry.get(1);
									myPromoCardID=promoID;
								} else {
									rivalCard = entry.get(1);
									rivalPromoCardID = promoID;
								}
							} else if (turn == previousTurn) {
								// la carta pertenece al turno anterior
								if (isMyTurn()) {
									rivalCard = entry.get(1);
									rivalPromoCardID = promoID;
								} else {
									myCard = entry.get(1);
									myPromoCardID=promoID;
								}
							} else if (turn == twoTurnsAgo) {
								// la carta pertenece a hace dos turnos
								twoTurnsAgoCard = entry.get(1);
							}
						}

					}

					storeBonus();
					
					if (myUsedCard == "") 
					{
						setPreBonusState();
					}
					
					if( isMyTurn() )
					{
						// A last move worth 0 points after the first turn means the rival passed,
						// so a warning is shown and no move is animated.
						if( currentGame.getLast_mov_points() == 0 && currentGame.getTurn_count()>0 )
						{
							//mostrar el mensaje de jugada perdida
							String header = lang.getString("warning");
							String msg = lang.getString("warning_opponent_passed");
							stage.addActor( new GameAlertWarning( 260, header, msg, lang.getString("ok"),"",
									this, alertsTexture,"opponentpassed",languageDir) );
						} else {
							animateLastMove();
						}
					} else {
						animateLastMove();
					}
					
					if(currentGame.getTurn_count() < 1 )
					{
						if( this.IS_TUTORIAL == false )
							this.showTip(lang.getString("firsttip"));
						numbersChipBank.removeAllJokers();
						bonusChangeNumber();
					}
				}
			}
		}
	}

	/**
	 * Moves the displayed scores back by the effect of the last cards played. P1 is the owner and
	 * P2 the joined player, as set by setPlayersScores. The scores are parsed from the labels, so
	 * those must hold plain integers.
	 */
	private void setPreBonusState() {
		int p1ScoreInt,p2ScoreInt;
		
		if (rivalCard.equalsIgnoreCase("robar_puntos")) {
			// The steal of the previous turn is stored under turn_count - 1.
			int stealedPoints = currentGame.getStealPointsInTurn(currentGame
					.getTurn_count() - 1);
			p1ScoreInt = Integer.parseInt("" + P1ScoreLabel.getText());
			p2ScoreInt = Integer.parseInt("" + P2ScoreLabel.getText());
			if (iAmOwner) {
				p1ScoreInt += stealedPoints;
				p2ScoreInt -= stealedPoints;
			} else {
				p1ScoreInt -= stealedPoints;
				p2ScoreInt += stealedPoints;
			}
			setPlayersScores(p1ScoreInt, p2ScoreInt);
		} else if (rivalCard.equalsIgnoreCase("destruir_ultima_jugada")) {
			p1ScoreInt = Integer.parseInt("" + P1ScoreLabel.getText());
			p2ScoreInt = Integer.parseInt("" + P2ScoreLabel.getText());
			if (iAmOwner) {
				p1ScoreInt += currentGame.getScoreInTurn(currentGame
						.getTurn_count() - 2);
			} else {
				p2ScoreInt += currentGame.getScoreInTurn(currentGame
						.getTurn_count() - 2);
			}
			setPlayersScores(p1ScoreInt, p2ScoreInt);
		} else if (rivalCard.equalsIgnoreCase("doblar_puntos")) {
			if ( isMyTurn() )
			{
				bonusDoublePoints(true);
			}
		} else if (rivalCard.equalsIgnoreCase("antidoto")) {
			// An antidote cancels the card from two turns ago, so the adjustment has the opposite
			// sign. A destroyed move is looked up one turn further back, at turn_count - 3.
			if (twoTurnsAgoCard.equalsIgnoreCase("robar_puntos")) {
				int stealedPoints = currentGame.getStealPointsInTurn(currentGame
						.getTurn_count() - 2);
				p1ScoreInt = Integer.parseInt("" + P1ScoreLabel.getText());
				p2ScoreInt = Integer.parseInt("" + P2ScoreLabel.getText());
				if (iAmOwner) {
					p1ScoreInt += stealedPoints;
					p2ScoreInt -= stealedPoints;
				} else {
					p1ScoreInt -= stealedPoints;
					p2ScoreInt += stealedPoints;
				}
				setPlayersScores(p1ScoreInt, p2ScoreInt);
			} else if (twoTurnsAgoCard
					.equalsIgnoreCase("destruir_ultima_jugada")) {
				p1ScoreInt = Integer.parseInt("" + P1ScoreLabel.getText());
				p2ScoreInt = Integer.parseInt("" + P2ScoreLabel.getText());
				if (iAmOwner) {
					p2ScoreInt -= currentGame
							.getScoreInTurn(currentGame.getTurn_count() - 3);
				} else {
					p1ScoreInt -= currentGame
							.getScoreInTurn(currentGame.getTurn_count() - 3);
				}
				setPlayersScores(p1ScoreInt, p2ScoreInt);
			}
		}
		
		if( isMyTurn() == false )
		{
			// si la carta la use yo...
			if (myCard.equalsIgnoreCase("robar_puntos")) {
				int stealedPoints = currentGame
						.getStealPointsInTurn(currentGame.getTurn_count() - 1);
				p1ScoreInt = Integer.parseInt("" + P1ScoreLabel.getText());
				p2ScoreInt = Integer.parseInt("" + P2ScoreLabel.getText());
				if (iAmOwner) {
					p1ScoreInt -= stealedPoints;
					p2ScoreInt += stealedPoints;
				} else {
					p1ScoreInt += stealedPoints;
					p2ScoreInt -= stealedPoints;
				}
				setPlayersScores(p1ScoreInt, p2ScoreInt);
			} else if (myCard.equalsIgnoreCase("destruir_ultima_jugada")) {
				p1ScoreInt = Integer.parseInt("" + P1ScoreLabel.getText());
				p2ScoreInt = Integer.parseInt("" + P2ScoreLabel.getText());
				if (iAmOwner) {
					p1ScoreInt += currentGame
							.getScoreInTurn(currentGame.getTurn_count() - 2);
				} else {
					p1ScoreInt += currentGame
							.getScoreInTurn(currentGame.getTurn_count() - 2);
				}
				setPlayersScores(p1ScoreInt, p2ScoreInt);
			} else if (myCard.equalsIgnoreCase("doblar_puntos")) {
					bonusDoublePoints(true);
			}
		}
	}
	
	/**
	 * Only a bonus of this player's own removes jokers and the plus and minus locks. Double points
	 * is switched off in both cases.
	 */
	private void setPostBonusState( Boolean myBonus )
	{
		if( myBonus )
		{
			//se asume que es mi bonus
			numbersChipBank.removeAllJokers();
			if( plusLock != null )
			{
				plusLock.remove();
				plusLock=null;
			}
			if( minusLock != null )
			{
				minusLock.remove();
				minusLock=null;
			}
		}

		bonusDoublePoints( false );
	}
	

}
