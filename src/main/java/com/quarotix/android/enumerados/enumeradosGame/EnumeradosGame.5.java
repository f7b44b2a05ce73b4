package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.quarotix.android.enumerados.activities.GameActivity;
import com.quarotix.android.enumerados.entity.Game;
import java.util.ArrayList;

public class EnumeradosGame implements ApplicationListener {

	private GameActivity gameActivity;
	private Stage stage;
	private Game currentGame;
	private Texture chatEmoticonsTexture;
	private GameBoard currentGameBoard;
	private Group gameBoardRoot, chatGroup, bottomMenu;
	private GameCounter gameCounter;
	private GameActor gaBonusBar;
	private int currentChatIcon = 0;
	private Texture bottomTexture;
	private Texture chatPanelTexture;
	private Texture chipFillTexture;
	private Texture chipFX1Texture;
	private Texture chipFX2Texture;
	private Texture chipFX3Texture;
	private Texture chipFX4Texture;
	private Texture chipFX6Texture;
	private int gameBoardMargin = 21;
	private int previousBonusPercentage;
	private int lastMoveBonusPercentage;
	private float boardTop = 0f;
	private Boolean allowInput = true;
	private float maxGameBoardScale;
	private Boolean animatingMove = false;
	private String myUsedCard = "";
	private  float ScreenWidth, ScreenHeight;
	
	/**
	 * Scores the last move on the board. Input is blocked for the whole animation. With no
	 * coordinates it goes straight to the bonus step, which shows the next card. Each coordinate
	 * entry is read as index 0 for the Y cell, index 1 for the X cell and index 2 as a flag for
	 * checking the cell's multiplier.
	 */
	private void animateLastMove() {
		animatingMove = true;
		allowInput = false;
		
		ArrayList<ArrayList<Integer>> lastMoveCoords = currentGame.getLast_mov_coords();
		if(lastMoveCoords.size() < 1){
			removeChatIcon(true);
			animateBonus();			
		} else {
			// These bounds are not a real rectangle. width and height hold the lowest board
			// position allowed at full zoom, and x and y the highest. They are passed to clamp as
			// the two ends of the range so the zoomed board never leaves the margin.
			Rectangle gameBounds = new Rectangle();
			gameBounds.x = -gameBoardMargin;
			gameBounds.y = boardTop - gameBoardMargin;
			gameBounds.width = ScreenWidth - currentGameBoard.SizeInPixels().x * maxGameBoardScale - gameBoardMargin;
			gameBounds.height = ScreenHeight - bottomMenu.getHeight() - currentGameBoard.SizeInPixels().y * maxGameBoardScale - gameBoardMargin;
			float PosX, PosY;	
			ScaleToAction zoomaction = new ScaleToAction();
			zoomaction.setScale(maxGameBoardScale);
			zoomaction.setDuration(0.4f);
			zoomaction.setInterpolation(Interpolation.pow2);
			gameBoardRoot.addAction(zoomaction);
			// Centres the first placed cell on screen. For example, with cellSize 40, column 3,
			// scale 2 and ScreenWidth 800: -(3*40 + 20)*2 + 400 = 120, which is then clamped.
			PosX = -((lastMoveCoords.get(0).get(1) * currentGameBoard.cellSize + currentGameBoard.cellSize/2) * maxGameBoardScale) + ScreenWidth/2;
			PosY = -((lastMoveCoords.get(0).get(0) * currentGameBoard.cellSize + currentGameBoard.cellSize/2) * maxGameBoardScale) + ScreenHeight/2;
			PosX = clamp(PosX, gameBounds.width, gameBounds.x);
			PosY = clamp(PosY, gameBounds.height, gameBounds.y);
			MoveToAction movetoaction = new MoveToAction();
			movetoaction.setPosition(PosX, PosY);
			movetoaction.setDuration(0.4f);
			movetoaction.setInterpolation(Interpolation.pow2);
			gameBoardRoot.addAction(movetoaction);
			// The zoom and move run directly on the board, alongside this sequence. The 0.8s delay
			// lets them finish before the scoring sound and chip ticks start.
			SequenceAction zoomAndMoveSequence = new SequenceAction();
			DelayAction zoomDelay = new DelayAction();
			zoomDelay.setDuration(0.8f);
			zoomAndMoveSequence.addAction(zoomDelay);
		   
			RunnableAction startSound = new RunnableAction();
			startSound.setRunnable(new Runnable() {				
				@Override
				public void run() {
					SoundManager.getInstance().loopSound("add_points");					
				}
			});
			zoomAndMoveSequence.addAction(startSound);
			moveGameCounter(lastMoveCoords,1);
			ParallelAction panWhileAnimateParallel = new ParallelAction();
			SequenceAction chipsSequence = new SequenceAction();					
			// Each chip gets a scoring step followed by a 0.3s pause. The pan below lasts 0.3s per
			// chip, so it reaches the last chip as that chip is scored.
			for (int i = 0; i < lastMoveCoords.size(); i++) {
				final ArrayList<Integer> currentMoveCoords = lastMoveCoords.get(i);								
				RunnableAction runable = new RunnableAction();				
				runable.setRunnable(new Runnable() {
					@Override
					public void run() {						
						// The multiplier applies only when the coordinate flag is 1. Fill cells
						// change the effect texture but keep the multiplier at 1.
						int pointsMultiplier = 1;
						Texture FXTex = chipFX1Texture;
						if(currentMoveCoords.get(2) == 1){
							GameBoard.CellType cellType = null;
							// If the cell lookup fails, an error is reported and this chip is
							// skipped. The chip sequence still carries on to the next entry.
							try{
								cellType = GameBoard.CellType.getValue(currentGameBoard.cells[currentMoveCoords.get(1)][currentMoveCoords.get(0)]);
							} catch(NullPointerException e) {
								e.printStackTrace();
								gameActivity.onFailRequest(500, "", null);
								return;
							}
							switch(cellType){
								case centerCell:
								case x2Cell:
									FXTex = chipFX2Texture;
									pointsMultiplier = 2;
									break;
								case x3Cell:
									FXTex = chipFX3Texture;
									pointsMultiplier = 3;
									break;
								case x4Cell:
								case centerCell2:
									FXTex = chipFX4Texture;
									pointsMultiplier = 4;
									break;
								case x6Cell:
									FXTex = chipFX6Texture;
									pointsMultiplier = 6;
									break;
								case fillCell:
								case fillCell2:
									FXTex = chipFillTexture;
									break;
								default:
									break;								
							}	
						}								
						FXAnimation fxAnim = new FXAnimation(FXTex, 74, 74, 22);
						float fxDropScale = 0.66f;
						fxAnim.setScale(fxDropScale);
						fxAnim.setX((int)currentMoveCoords.get(1) * currentGameBoard.cellSize);
						fxAnim.setY((int)currentMoveCoords.get(0) * currentGameBoard.cellSize);
						gameBoardRoot.addActor(fxAnim);							
						// Board arrays are indexed [x][y], the reverse of the coordinate entry
						// order.
						GameChip chip = currentGameBoard.placedChips[currentMoveCoords.get(1)][currentMoveCoords.get(0)];
						int value;
						try{
							value = chip.getType().getValue();
							// Only positive chip values add points. A value of 0 or less leaves
							// the counter unchanged.
							if(value > 0){
								gameCounter.addPoints(value * pointsMultiplier);
							}
						} catch (NullPointerException e){
							e.printStackTrace();
						}						
						topGameCounter();																				
						// There are two separate sequences because one action instance can run on
						// only one actor. Both actors return to the chip's position as read at
						// this moment.
						SequenceAction[] hiccupSequence = new SequenceAction[2];
						for (int i = 0 ; i < 2 ; i++){
							MoveByAction moveUp = new MoveByAction();
							moveUp.setAmountY(-chip.getHeight()*0.3f);
							moveUp.setDuration(0.2f);
							moveUp.setInterpolation(Interpolation.pow2Out);
							MoveToAction moveDown = new MoveToAction();
							moveDown.setPosition(chip.getX(), chip.getY());
							moveDown.setDuration(0.2f);
							moveDown.setInterpolation(Interpolation.pow2In);
							hiccupSequence[i] = new SequenceAction();
							hiccupSequence[i].addAction(moveUp);
							hiccupSequence[i].addAction(moveDown);													
						}						
						chip.addAction(hiccupSequence[0]);
						fxAnim.addAction(hiccupSequence[1]);									
					}				
				});
				DelayAction delay = new DelayAction();
				delay.setDuration(0.3f);
				chipsSequence.addAction(runable);
				chipsSequence.addAction(delay);									
			}
			ArrayList<Integer> currentMoveCoords = lastMoveCoords.get(lastMoveCoords.size() - 1); 
			MoveToAction moveBoard = new MoveToAction();
			moveBoard.setDuration(0.3f*lastMoveCoords.size());
			PosX = -((currentMoveCoords.get(1) * currentGameBoard.cellSize + currentGameBoard.cellSize/2) * maxGameBoardScale) + ScreenWidth/2;
			PosY = -((currentMoveCoords.get(0) * currentGameBoard.cellSize + currentGameBoard.cellSize/2) * maxGameBoardScale) + ScreenHeight/2;
			PosX = clamp(PosX, gameBounds.width, gameBounds.x);
			PosY = clamp(PosY, gameBounds.height, gameBounds.y);
			moveBoard.setPosition(PosX, PosY);
			moveBoard.setInterpolation(Interpolation.linear);
			panWhileAnimateParallel.addAction(moveBoard);
			removeChatIcon(true);
			// The chat bubble is queued after every chip step, so it appears only once the last
			// chip has been scored.
			if(currentChatIcon > 0){
				RunnableAction chatRunnable = new RunnableAction();
				chatRunnable.setRunnable(new Runnable() {					
					@Override
					public void run() {
						chatGroup = new Group();
						float bgScale = 0.4818f;
						TextureRegion chatBGRegion = new TextureRegion(chatPanelTexture, 270, 239, 135, 158);
						chatBGRegion.flip(false, true);									
						GameActor chatBG = new GameActor(chatBGRegion);
						chatBG.setBounds(0, 0, chatBGRegion.getRegionWidth() * bgScale, chatBGRegion.getRegionHeight() * bgScale);
						chatGroup.addActor(chatBG);
						float iconScale = 0.5148f; 
						int buttonsWidth = 135, buttonsHeight = 158;
						// emoticons are laid out four per row in the texture
						int textureRow = (int)Math.floor(currentChatIcon / 4);
						TextureRegion iconRegion = new TextureRegion(chatEmoticonsTexture, (0 + currentChatIcon * (118 + 10)) - textureRow * 4 * (118 + 10), 0 + (textureRow * (118 + 17)), 118, 118);
						iconRegion.flip(false, true);
						GameActor icon = new GameActor(iconRegion);
						// Centres the icon inside the scaled bubble background, nudged up by a
						// fixed offset.
						icon.setBounds((bgScale*buttonsWidth - iconScale * iconRegion.getRegionWidth())/2, (bgScale*buttonsHeight - iconScale * iconRegion.getRegionHeight())/2 - 7.79f*iconScale -3f, iconScale * iconRegion.getRegionWidth(), iconScale * iconRegion.getRegionHeight());
						chatGroup.addActor(icon);
						ArrayList<Integer> lastChipPos = lastMoveCoords.get(lastMoveCoords.size() - 1);
						float sourceX = lastChipPos.get(1) * currentGameBoard.cellSize + currentGameBoard.cellSize/2;
						float sourceY = lastChipPos.get(0) * currentGameBoard.cellSize + currentGameBoard.cellSize/2;
						float targetX = lastChipPos.get(1) * currentGameBoard.cellSize - chatBG.getWidth() + 45*bgScale;
						float targetY = lastChipPos.get(0) * currentGameBoard.cellSize - chatBG.getHeight() + 24*bgScale;
						// The bubble starts invisible at scale 0 on the last chip's centre. It
						// then grows into place up and to the left of that chip.
						chatGroup.setColor(1, 1, 1, 0);
						chatGroup.setScale(0);
						chatGroup.setX(sourceX);
						chatGroup.setY(sourceY);
													
						SequenceAction growAndStay = new SequenceAction();
						ParallelAction growAndMove = new ParallelAction();
						AlphaAction show = new AlphaAction();						
						show.setDuration(0.3f);
						show.setInterpolation(Interpolation.pow2);
						show.setAlpha(1f);
						growAndMove.addAction(show);
						ScaleToAction grow = new ScaleToAction();
						grow.setDuration(0.5f);
						grow.setInterpolation(Interpolation.pow2Out);
						grow.setScale(1f);
						growAndMove.addAction(grow);
						MoveToAction move = new MoveToAction();
						move.setDuration(0.5f);
						move.setInterpolation(Interpolation.pow2Out);
						move.setPosition(targetX, targetY);												
						growAndMove.addAction(move);
						growAndStay.addAction(growAndMove);
						
						SequenceAction moveUpAndDown = new SequenceAction();
						MoveToAction moveUp = new MoveToAction();
						moveUp.setDuration(0.5f);
						moveUp.setInterpolation(Interpolation.pow2Out);
						moveUp.setPosition(targetX, targetY - 4.11f*bgScale);
						moveUpAndDown.addAction(moveUp);
						MoveToAction moveDown = new MoveToAction();
						moveDown.setDuration(0.5f);
						moveDown.setInterpolation(Interpolation.pow2In);
						moveDown.setPosition(targetX, 4.11f*bgScale + targetY);
						moveUpAndDown.addAction(moveDown);
						RepeatAction repeat = new RepeatAction();
						repeat.setAction(moveUpAndDown);
						// A count of -1 repeats forever. The bubble keeps bobbing by twice
						// 4.11*bgScale until it is removed elsewhere.
						repeat.setCount(-1);
						growAndStay.addAction(repeat);
						chatGroup.addAction(growAndStay);																										
						gameBoardRoot.addActor(chatGroup);								
					}
				});
				chipsSequence.addAction(chatRunnable);
			}
			// Runs after the last chip, and after the bubble if there is one. It ends the looping
			// score sound, then hands over to the bonus step.
			RunnableAction restoreInput = new RunnableAction();
			restoreInput.setRunnable(new Runnable() {				
				@Override
				public void run() {													
					SoundManager.getInstance().stopSound("add_points");
					SoundManager.getInstance().playSound("end_add_points");
					MoveBoardTo(gameBoardRoot.getX(), gameBoardRoot.getY(), true, 0.5f);
					animateBonus();
				}
			});
			chipsSequence.addAction(restoreInput);
			panWhileAnimateParallel.addAction(chipsSequence);
			zoomAndMoveSequence.addAction(panWhileAnimateParallel);
			gameBoardRoot.addAction(zoomAndMoveSequence);		
		}		
	}
	
	/**
	 * Animates the bonus bar only when it is not the player's turn, the combined progress is
	 * non-zero, and the bar was not already at 100. Both branches must finish with the same card
	 * or ready step followed by setPostBonusState.
	 */
	private void animateBonus() {
		int bonusProgress = previousBonusPercentage + lastMoveBonusPercentage;
		if(!isMyTurn() && bonusProgress != 0 && previousBonusPercentage != 100){			
			SoundManager.getInstance().loopSound("progress_bar");
			gaBonusBar.setMaskWidth(bonusProgress,1.0f);
			// A move that fills more than NORMAL_FILL uses the animated fill sprite. Any other
			// move uses the small static marker.
			Boolean extraBonus = lastMoveBonusPercentage > GameBoard.NORMAL_FILL;	
			SequenceAction sequence = new SequenceAction();
			// The indicator starts at the old fill level and slides by the newly added share. For
			// example, with a width of 200, previous 30 and last 20: start 60, slide 40.
			float barCurrentX = gaBonusBar.getWidth()*(((float)bonusProgress - lastMoveBonusPercentage)/100f);
			float addedX = gaBonusBar.getWidth()*((float)lastMoveBonusPercentage/100f);
			// The bar sits inside bottomMenu, but the indicator is added to the stage, so the
			// group offset is added here.
			Vector2 gaBonusBarPosition = new Vector2(bottomMenu.getX() + gaBonusBar.getX(), bottomMenu.getY() + gaBonusBar.getY()); 
			FXAnimation fxBonusIndicator = null;
			GameActor gaBonusIndicator = null;
			float endPosX, endPosY;
			if(extraBonus) {
				fxBonusIndicator = new FXAnimation(chipFillTexture,296,49,73,12, 30, true);
				fxBonusIndicator.setX(gaBonusBarPosition.x + barCurrentX - 27);
				fxBonusIndicator.setY(gaBonusBarPosition.y - 73);
				fxBonusIndicator.setColor(1,1,1,0);
				endPosX = fxBonusIndicator.getX() + addedX;
				endPosY = fxBonusIndicator.getY();
			} else {
				TextureRegion bonusRegion = new TextureRegion(bottomTexture, 462, 307, 22, 25);
				bonusRegion.flip(false, true);
				gaBonusIndicator= new GameActor(bonusRegion);
				gaBonusIndicator.setBounds(gaBonusBarPosition.x + barCurrentX - 10, gaBonusBarPosition.y - 25, 22, 25);
				gaBonusIndicator.setColor(1,1,1,0);
				endPosX = gaBonusIndicator.getX() + addedX;
				endPosY = gaBonusIndicator.getY();
			}			
			MoveToAction move = new MoveToAction();
			move.setDuration(1f);
			move.setInterpolation(Interpolation.pow2Out);
			move.setX(endPosX);
			move.setY(endPosY);
			AlphaAction appear = new AlphaAction();
			appear.setDuration(0.5f);
			appear.setInterpolation(Interpolation.pow2Out);
			appear.setAlpha(1);
			ParallelAction moveAndAppear = new ParallelAction();
			moveAndAppear.addAction(move);
			moveAndAppear.addAction(appear);
			RunnableAction endSound = new RunnableAction();
			endSound.setRunnable(new Runnable() {				
				@Override
				public void run() {
					SoundManager.getInstance().stopSound("progress_bar");
					SoundManager.getInstance().playSound("end_progress_bar");					
				}
			});
			DelayAction delay = new DelayAction();
			delay.setDuration(0.2f);
			AlphaAction disappear = new AlphaAction();
			disappear.setDuration(0.5f);
			disappear.setInterpolation(Interpolation.pow2In);
			disappear.setAlpha(0);						
			
			RunnableAction glowbutton = new RunnableAction();
			glowbutton.setRunnable(new Runnable() {
				
				@Override
				public void run() {
					if(isMyTurn()){
						showRivalCard();
					} else {
						if(myUsedCard == ""){
							showMyCard();			
						} else {
							readyToPlay();
						}										
					}
					setPostBonusState(true);
				}
			});
			// Removal comes last so the follow-up state change has already run before the
			// indicator leaves the stage.
			RemoveActorAction remove = new RemoveActorAction();
			sequence.addAction(moveAndAppear);
			sequence.addAction(endSound);
			sequence.addAction(delay);
			sequence.addAction(disappear);
			sequence.addAction(glowbutton);
			sequence.addAction(remove);
			if(fxBonusIndicator != null) {				
				fxBonusIndicator.addAction(sequence);
				stage.addActor(fxBonusIndicator);
			} else if(gaBonusIndicator != null) {				
				gaBonusIndicator.addAction(sequence);
				stage.addActor(gaBonusIndicator);
			}
		} else {
			if(isMyTurn()){
				showRivalCard();
			} else {
				if(myUsedCard == ""){
					showMyCard();			
				} else {
					readyToPlay();
				}										
			}
			setPostBonusState(true);
		}
	}
}
