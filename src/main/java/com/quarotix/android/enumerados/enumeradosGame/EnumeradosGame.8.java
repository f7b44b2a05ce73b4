package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.quarotix.android.enumerados.entity.Game;

public class EnumeradosGame implements ApplicationListener {

	private OrthographicCamera camera;
	private float ScreenWidth, OptimalScreenHeight, ScreenHeight;
	private Rectangle gameViewPort;
	
	private Game currentGame;
	private Boolean iAmOwner = false;
	
	private String languageDir;
	
	private Texture bonusFXTexture, alertsTexture;
	
	private ChipBank numbersChipBank, operatorsChipBank;
	private Array<TextureRegion> chipsRegions = new Array<TextureRegion>();
	private GameBoard currentGameBoard;
	private int gameBoardMargin = 21;
	
	private Stage stage;
	private Group chatGroup;
	private Group bottomMenu;
	private GameActor gaTopBG;

	private float minGameBoardScale;
		
	private Rectangle dropableArea = new Rectangle();

	private Label P1ScoreLabel, P2ScoreLabel;
	private String rivalCard = "";
		
	private void bonusDestroyLastMove(Boolean isMyCard, Boolean destroy, boolean animate){
		Label currentPoints;
		// Turn index: turn_count-1. Subtract one more for my card off my turn or for any rival
		// card, and one more again when adding instead of removing. For example, turn_count 10,
		// rival card, not destroy gives 7.
		int n_cycle = currentGame.getTurn_count()-1;
		// The label that changes depends on who played the card and whether points are removed
		// (destroy) or added back.
		if(isMyCard){
			if(destroy){
				if(iAmOwner)
					currentPoints = P2ScoreLabel;
				else
					currentPoints = P1ScoreLabel;
			}else{
				if(iAmOwner)
					currentPoints = P1ScoreLabel;
				else
					currentPoints = P2ScoreLabel;
			}
			if(!isMyTurn())
				n_cycle--;
		}else{
			if(destroy){
				if(iAmOwner)
					currentPoints = P1ScoreLabel;
				else
					currentPoints = P2ScoreLabel;
			}else{
				if(iAmOwner)
					currentPoints = P2ScoreLabel;
				else
					currentPoints = P1ScoreLabel;
			}
			n_cycle--;
		}
		if(!destroy)
			n_cycle--;
		int scoreInTurn = currentGame.getScoreInTurn(n_cycle);
		int rpNew;
		// Score labels must hold plain integers, or parseInt throws NumberFormatException.
		if(destroy)
			rpNew = Integer.parseInt(currentPoints.getText()+"")-scoreInTurn;
		else
			rpNew = Integer.parseInt(currentPoints.getText()+"")+scoreInTurn;
		final Label rivalPointsLabel = currentPoints; 
		final int rivalPointsNew = rpNew;
		if(isMyCard){
			if(destroy)
				setRivalPoints(rpNew);
			else
				setMyPoints(rpNew);
		}else{
			if(destroy)
				setMyPoints(rpNew);
			else
				setRivalPoints(rpNew);
		}
		
		if(animate){
			float point_diameter = 211;
			float min_scale = .15f;
			float max_scale = 1f;
			BitmapFont.TextBounds tb = rivalPointsLabel.getStyle().font.getBounds(rivalPointsLabel.getText());
			tb.width *= rivalPointsLabel.getStyle().font.getScaleX();
			tb.height *= rivalPointsLabel.getStyle().font.getScaleY();
			// Target position puts the ball, shrunk to min_scale, over the middle of the score
			// text. Half the shrunken ball is 211/2*0.15 = 15.825 px, taken off x and y before the
			// text offsets are applied.
			final Vector2 rivalPos = new Vector2(rivalPointsLabel.getX()+rivalPointsLabel.getWidth()-(point_diameter/2f)*min_scale-tb.width/2f-2, rivalPointsLabel.getY()-(point_diameter/2f)*min_scale+tb.height/2f);
			
			final Group indicator = new Group();
			// The indicator starts invisible at full size, centered on screen.
			indicator.setPosition(ScreenWidth/2f-(point_diameter/2f)*max_scale, ScreenHeight/2f-(point_diameter/2f)*max_scale);
			indicator.setColor(1f, 1f, 1f, 0f);
			indicator.setScale(max_scale);
			
			final TextureRegion points_region;
			if(destroy)
				points_region = new TextureRegion(bonusFXTexture, 1, 2, 209, 208);
			else
				points_region = new TextureRegion(bonusFXTexture, 212, 2, 209, 208);
			
			GameActor pointsBall = new GameActor(points_region);
			pointsBall.setBounds(0, 0, point_diameter, point_diameter);
			pointsBall.setColor(1f, 1f, 1f, 1f);
			indicator.addActor(pointsBall);
			
			new Skin();
			Label.LabelStyle lstyle = new Label.LabelStyle();
			lstyle.fontColor = Color.WHITE;
			// Japanese text uses a smaller font size (76 instead of 90).
			if(languageDir.equals("ja"))
				lstyle.font = FontsManager.getInstance().getFont(76);
			else
				lstyle.font = FontsManager.getInstance().getFont(90);
			final Label pointsLabel;
			// The label is sized to the ball and centered, so the signed score sits inside it.
			indicator.addActor(pointsLabel = new Label((destroy?"-":"+")+scoreInTurn, lstyle));
			pointsLabel.setBounds(0,0, pointsBall.getWidth(), pointsBall.getHeight());
			// centered
			pointsLabel.setAlignment(1);
			
			// Fade in 0.7s, hold 0.2s, shrink and move onto the score label 0.7s, fade out 0.7s,
			// then update the label and remove the indicator.
			SequenceAction seq = new SequenceAction();
			AlphaAction appear = new AlphaAction();
			appear.setAlpha(1f);
			appear.setDuration(0.7f);
			appear.setInterpolation(Interpolation.pow2Out);
			seq.addAction(appear);
			
			DelayAction showingdelay = new DelayAction();
			showingdelay.setDuration(0.2f);
			seq.addAction(showingdelay);
			
			ParallelAction moveAndScaleDown = new ParallelAction();
			ScaleToAction scaleDown = new ScaleToAction();
			scaleDown.setScale(min_scale);
			scaleDown.setDuration(0.7f);
			scaleDown.setInterpolation(Interpolation.pow2Out);
			moveAndScaleDown.addAction(scaleDown);
			MoveToAction moveDown = new MoveToAction();
			moveDown.setPosition(rivalPos.x, rivalPos.y);
			moveDown.setDuration(0.7f);
			moveDown.setInterpolation(Interpolation.pow2Out);
			moveAndScaleDown.addAction(moveDown);
			seq.addAction(moveAndScaleDown);
			
			AlphaAction disappear = new AlphaAction();
			disappear.setAlpha(0f);
			disappear.setDuration(0.7f);
			disappear.setInterpolation(Interpolation.pow2Out);
			seq.addAction(disappear);
			
			RunnableAction givePoints = new RunnableAction();
			final Label rivalScoreLabel = rivalPointsLabel; 
			final int rivalNewScore = rivalPointsNew;
			givePoints.setRunnable(new Runnable() {
				@Override
				public void run() {
					// The label only shows the new score once the animation ends. The turn flow
					// goes on only from here, so nothing else proceeds while the ball is moving.
					rivalScoreLabel.setText(""+rivalNewScore);
					if(!isMyCard)
						showMyCard();
					else
						readyToPlay();
				}
			});
			seq.addAction(givePoints);
			RemoveActorAction destroyme = new RemoveActorAction();
			seq.addAction(destroyme);
			indicator.addAction(seq);
			
			stage.addActor(indicator);
		}else{
			rivalPointsLabel.setText(""+rivalPointsNew);
			if(!isMyCard)
				showMyCard();
			else
				readyToPlay();
		}
	}
	
	private void bonusStealPoints(Boolean isMyCard){
		bonusStealPoints(isMyCard, true);
	}
	
	private void bonusStealPoints(Boolean isMyCard, boolean animate) {
		Label myPointsLabel, rivalPointsLabel;
		// When the card is the rival's, the two labels swap. myPointsLabel always belongs to
		// whoever played the card (the gainer) and rivalPointsLabel to the one losing points.
		if(isMyCard){
			if(iAmOwner)
				myPointsLabel = P1ScoreLabel;
			else
				myPointsLabel = P2ScoreLabel;
			if(iAmOwner)
				rivalPointsLabel = P2ScoreLabel;
			else
				rivalPointsLabel = P1ScoreLabel;
		}else{
			if(iAmOwner)
				myPointsLabel = P2ScoreLabel;
			else
				myPointsLabel = P1ScoreLabel;
			if(iAmOwner)
				rivalPointsLabel = P1ScoreLabel;
			else
				rivalPointsLabel = P2ScoreLabel;
		}
		int pointsToSteal=0;
		if(isMyCard){
			if(isMyTurn()){
				pointsToSteal = currentGame.getStealPointsInTurn(currentGame.getTurn_count());
			}else{
				pointsToSteal = currentGame.getStealPointsInTurn(currentGame.getTurn_count()-1);
			}
		}else{
			// For a rival card played outside my turn, pointsToSteal stays 0.
			if(isMyTurn()){
				if(rivalCard.equalsIgnoreCase("antidoto") && currentGame.areStealPointsInTurn(currentGame.getTurn_count()))
					pointsToSteal = currentGame.getStealPointsInTurn(currentGame.getTurn_count());
				else
					pointsToSteal = currentGame.getStealPointsInTurn(currentGame.getTurn_count()-1);
			}
		}
		
		final int rivalPointsNew = Integer.parseInt(rivalPointsLabel.getText()+"")-pointsToSteal;
		final int myPointsNew = Integer.parseInt(myPointsLabel.getText()+"")+pointsToSteal;
		// Owner is P1 and joined is P2, matching the label choice above. The gainer/loser values
		// are mapped back onto owner and joined before any animation runs.
		if(iAmOwner){
			currentGame.setOwner_points(isMyCard?myPointsNew:rivalPointsNew);
			currentGame.setJoined_points(isMyCard?rivalPointsNew:myPointsNew);
		}else{
			currentGame.setOwner_points(isMyCard?rivalPointsNew:myPointsNew);
			currentGame.setJoined_points(isMyCard?myPointsNew:rivalPointsNew);
		}
		
		if(animate){
			float point_diameter = 211;
			float min_scale = .15f;
			float max_scale = 1f;
			BitmapFont.TextBounds tb = myPointsLabel.getStyle().font.getBounds(myPointsLabel.getText());
			tb.width *= myPointsLabel.getStyle().font.getScaleX();
			tb.height *= myPointsLabel.getStyle().font.getScaleY();
			final Vector2 myPos = new Vector2(myPointsLabel.getX()+myPointsLabel.getWidth()-(point_diameter/2f)*min_scale-tb.width/2f-2, myPointsLabel.getY()-(point_diameter/2f)*min_scale+tb.height/2f);
			tb = rivalPointsLabel.getStyle().font.getBounds(rivalPointsLabel.getText());
			tb.width *= rivalPointsLabel.getStyle().font.getScaleX();
			tb.height *= rivalPointsLabel.getStyle().font.getScaleY();
			final Vector2 rivalPos = new Vector2(rivalPointsLabel.getX()+rivalPointsLabel.getWidth()-(point_diameter/2f)*min_scale-tb.width/2f-2, rivalPointsLabel.getY()-(point_diameter/2f)*min_scale+tb.height/2f);
			
			final Group indicator = new Group();
			indicator.setPosition(rivalPos.x, rivalPos.y);
			indicator.setColor(1f, 1f, 1f, 0f);
			indicator.setScale(min_scale);
			
			// The indicator starts at the victim's score, shrunk to min_scale, and travels to
			// screen center and then on to the gainer's score.
			TextureRegion points_region = new TextureRegion(bonusFXTexture, 211, 0, 211, 211);
			GameActor greenBall = new GameActor(points_region);
			greenBall.setBounds(0, 0, point_diameter, point_diameter);
			indicator.addActor(greenBall);
			
			new Skin();
			Label.LabelStyle lstyle = new Label.LabelStyle();
			lstyle.fontColor = Color.WHITE;
			if(languageDir.equals("ja"))
				lstyle.font = FontsManager.getInstance().getFont(76);
			else
				lstyle.font = FontsManager.getInstance().getFont(90);
			final Label greenLabel;
			indicator.addActor(greenLabel = new Label("+"+pointsToSteal, lstyle));
			greenLabel.setBounds(0,0, greenBall.getWidth(), greenBall.getHeight());
			// centered
			greenLabel.setAlignment(1);
			
			// The red ball and its label are added after the green ones, so they draw on top. They
			// start fading at 1.5s: appear (0.7) plus grow (0.7) ends at 1.4, so the red fades
			// away during the 0.7 hold and shows the green "+" beneath.
			points_region = new TextureRegion(bonusFXTexture, 0, 0, 211, 211);
			GameActor redBall = new GameActor(points_region);
			redBall.setBounds(0, 0, point_diameter, point_diameter);
			redBall.setColor(1f, 1f, 1f, 1f);
			
			SequenceAction waitAndRemove = new SequenceAction();
			DelayAction delay = new DelayAction();
			delay.setDuration(1.5f);
			waitAndRemove.addAction(delay);
			AlphaAction remove = new AlphaAction();
			remove.setAlpha(0f);
			remove.setDuration(.4f);
			remove.setInterpolation(Interpolation.pow2Out);
			waitAndRemove.addAction(remove);
			redBall.addAction(waitAndRemove);
			indicator.addActor(redBall);
			
			final Label redLabel = new Label("-"+pointsToSteal, lstyle);
			redLabel.setBounds(0,0, redBall.getWidth(), redBall.getHeight());
			redLabel.setAlignment(1);
			
			waitAndRemove = new SequenceAction();
			delay = new DelayAction();
			delay.setDuration(1.5f);
			waitAndRemove.addAction(delay);
			remove = new AlphaAction();
			remove.setAlpha(0f);
			remove.setDuration(.4f);
			remove.setInterpolation(Interpolation.pow2Out);
			waitAndRemove.addAction(remove);
			redLabel.addAction(waitAndRemove);
			indicator.addActor(redLabel);
			
			SequenceAction seq = new SequenceAction();
			AlphaAction appear = new AlphaAction();
			appear.setAlpha(1f);
			appear.setDuration(0.7f);
			appear.setInterpolation(Interpolation.pow2Out);
			seq.addAction(appear);
			
			ParallelAction moveAndScaleUp = new ParallelAction();
			RunnableAction takeOutPoints = new RunnableAction();
			final Label rivalScoreLabel = rivalPointsLabel; 
			takeOutPoints.setRunnable(new Runnable() {
				@Override
				public void run() {
					rivalScoreLabel.setText(""+rivalPointsNew);
				}
			});
			// Runs at the start of the grow step, so the victim's score drops as soon as the ball
			// leaves it.
			moveAndScaleUp.addAction(takeOutPoints);
			
			ScaleToAction scaleup = new ScaleToAction();
			scaleup.setScale(max_scale);
			scaleup.setDuration(0.7f);
			scaleup.setInterpolation(Interpolation.pow2Out);
			moveAndScaleUp.addAction(scaleup);
			MoveToAction moveup = new MoveToAction();
			moveup.setPosition(ScreenWidth/2f-(point_diameter/2f)*max_scale, ScreenHeight/2f-(point_diameter/2f)*max_scale);
			moveup.setDuration(0.7f);
			moveup.setInterpolation(Interpolation.pow2Out);
			moveAndScaleUp.addAction(moveup);
			seq.addAction(moveAndScaleUp);
			
			DelayAction showingdelay = new DelayAction();
			showingdelay.setDuration(0.7f);
			seq.addAction(showingdelay);
			
			ParallelAction moveAndScaleDown = new ParallelAction();
			ScaleToAction scaleDown = new ScaleToAction();
			scaleDown.setScale(min_scale);
			scaleDown.setDuration(0.7f);
			scaleDown.setInterpolation(Interpolation.pow2Out);
			moveAndScaleDown.addAction(scaleDown);
			MoveToAction moveDown = new MoveToAction();
			moveDown.setPosition(myPos.x, myPos.y);
			moveDown.setDuration(0.7f);
			moveDown.setInterpolation(Interpolation.pow2Out);
			moveAndScaleDown.addAction(moveDown);
			seq.addAction(moveAndScaleDown);
			
			AlphaAction disappear = new AlphaAction();
			disappear.setAlpha(0f);
			disappear.setDuration(0.7f);
			disappear.setInterpolation(Interpolation.pow2Out);
			seq.addAction(disappear);
			
			RunnableAction givePoints = new RunnableAction();
			final Label myScoreLabel = myPointsLabel; 
			givePoints.setRunnable(new Runnable() {
				@Override
				public void run() {
					myScoreLabel.setText(""+myPointsNew);
					if(!isMyCard)
						showMyCard();
					else
						readyToPlay();
				}
			});
			seq.addAction(givePoints);
			RemoveActorAction destroyme = new RemoveActorAction();
			seq.addAction(destroyme);
			indicator.addAction(seq);
			
			stage.addActor(indicator);
		}else{
			rivalPointsLabel.setText(""+rivalPointsNew);
			myPointsLabel.setText(""+myPointsNew);
			if(!isMyCard)
				showMyCard();
			else
				readyToPlay();
		}
		
	}
	
	private void bonusMasterStroke(){
		// Only the player whose turn it is gets jokers. Otherwise play just resumes.
		if(!isMyTurn()){
			readyToPlay();
		}else{
		    // Chips are recalled to the bank first, then every number chip in the bank is turned
		    // into a joker.
		    numbersChipBank.bringBackAllChips();
		    Array<GameChip> numbers = numbersChipBank.getChips();
		    for(GameChip number : numbers)
		    	if(!number.isJoker())
		    		number.makeJoker(true);
		    readyToPlay();
		}
	}

	private void bonusChangeNumber(){
		if(!isMyTurn()){
			readyToPlay();
		}else{
		    numbersChipBank.bringBackAllChips();
		    numbersChipBank.getLowestChip().makeJoker(true);
		    readyToPlay();
		}
	}
	
	public void showJokerPopUp(GameChip targetGameChip){
		stage.addActor(new GameAlertJoker(this, targetGameChip, alertsTexture, chipsRegions, languageDir));
	}
	
	public void removeChatIcon(boolean immediately){
		if(chatGroup!=null){
			if(immediately){
				chatGroup.remove();
				chatGroup = null;
			}else{
				// Fades only from full opacity, so repeated calls during a fade don't stack more
				// fades.
				if(chatGroup.getColor().a>=1f){
					AlphaAction alpha = new AlphaAction();
					alpha.setDuration(.5f);
					alpha.setAlpha(0f);
					alpha.setInterpolation(Interpolation.pow2);
					chatGroup.addAction(alpha);
					RunnableAction nullify = new RunnableAction();
					nullify.setRunnable(new Runnable() {
						@Override
						public void run() {
							// The group may already have been removed by an immediate call during
							// the delay.
							if(chatGroup!=null){
								chatGroup.remove();
								chatGroup=null;
							}
						}
					});
					// Removal is scheduled on the stage after 1s, which is longer than the 0.5s
					// fade, so the group is fully transparent when it goes.
					DelayAction delayedDeath = new DelayAction();
					delayedDeath.setDuration(1f);
					delayedDeath.setAction(nullify);
					stage.addAction(delayedDeath);
				}
			}
			
		}
	}
	
	@Override
	public void pause() {
	}
	
	@Override
	public void resize(int width, int height) {
		gameViewPort = new Rectangle(0, 0, width, height);
		
		float adjusted_width = width;
		float adjusted_height = height;
		// World width stays ScreenWidth and height follows the window's aspect ratio: ScreenHeight
		// = height * ScreenWidth / width. For example, a 640-wide world in a 480x800 window gives
		// 1066.7.
		float dif_width = ScreenWidth/adjusted_width;
		float dif_height = OptimalScreenHeight/adjusted_height;
		
		ScreenHeight = OptimalScreenHeight/dif_height * dif_width;
		// y-down camera, so ScreenHeight-177 places the bottom menu along the bottom edge.
		camera.setToOrtho(true, ScreenWidth, ScreenHeight);
		
		bottomMenu.setY(ScreenHeight-177f);
		// The number row sits 16 px and the operator row 111 px below the menu top.
		numbersChipBank.changeSlotsY(bottomMenu.getY()+16f);
		operatorsChipBank.changeSlotsY(bottomMenu.getY()+111f);
		// The drop area runs from its y to the menu top, reaching 50 px into the menu.
		dropableArea.height = ScreenHeight-dropableArea.y+50f-bottomMenu.getHeight();

		// The board plus a 21 px margin must fit both the screen width and the height left between
		// the top bar and the bottom menu. The smaller of the two ratios wins.
		if(currentGameBoard!=null)
			minGameBoardScale = Math.min(ScreenWidth / (currentGameBoard.SizeInPixels().x+gameBoardMargin), (ScreenHeight-(gaTopBG.getHeight()+bottomMenu.getHeight())) / (currentGameBoard.SizeInPixels().y+gameBoardMargin));
	}
}
