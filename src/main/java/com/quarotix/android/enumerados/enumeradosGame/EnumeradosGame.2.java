package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Array;
import java.util.ArrayList;

/**
 * Game board handling: moving, scaling, zooming and flinging the board, building its cells
 * and chips, and clearing it.
 */
@SuppressWarnings("unused")
public class EnumeradosGame implements ApplicationListener {

	private Stage stage;               // Stage holding all the actors
	private float ScreenWidth;         // Width of the game's stage/screen
	private float ScreenHeight;        // Height of the game's stage/screen
	private Group bottomMenu;          // Group containing all the actors in the bottom menu
	private Group gameBoardRoot;       // Root Group for all the board actors
	private GameBoard currentGameBoard; // The board currently being played
	private float minimumError = 0.0000001f; // Minimum value to account for as error  
									   // when comparing floating point values for equality
	private float minGameBoardScale;   // When at this scale, the board is fully zoomed out
	private float maxGameBoardScale;   // This is the maximum allowed zoom level for the board
	private int gameBoardMargin = 21;  // Pixels of margin around the board
	private float preZoomScale = 1;    // Used to store the board's scale prior to zoom action
	private Vector2 preZoomPosition = new Vector2(0,0); // Store the board's position prior to zoom
	private Boolean Zooming = false;   // True when the user is currently pinch zooming
	private Boolean Flinging = false;  // True when the user recently flung the board
	private float initialZoomingDistance = 0; // Distance between fingers when the zoom actions begins
	private GameActor gaTopBG;         // Background actor at the top of the screen
	private float boardTop = 0;        // The Y coordinate of the upper border of the board
	private Boolean animatingMove = false;  // True if the player's last move is being animated
	private float gameSpeed = 1;       // This variable can be changed to adjust the speed of animations
	private Array<GameCell> doubleableGameCells = new Array<GameCell>();  // An array containing the
						// GameCell actors whose value can be doubled.
	private Boolean debugAllowed = false;    // If true, the debug mode can be toggled with long-press
	private Boolean debugging = false;       // Set to true when in debugging mode
	private Boolean allowInput = true;       // This variable can be used to temporarily disable player input
	private Texture bottomTexture;           // A Texture that contains the bottom-panel images
	private Texture boardTexture;            // The main texture containing various game board and cell art
	private Array<TextureRegion> cellsRegions = new Array<TextureRegion>();  // An array containing a
						// TextureRegion for each of the possible cells.
	private Array<TextureRegion> chipsRegions = new Array<TextureRegion>();  // An array containing a
						// TextureRegion for each of the possible chips.

	// The next two functions move and scale the board on the stage through Actions
	/**
	 * Calling this function will set up a MoveToAction for the gameBoardRoot Group that will
	 * animate a smooth move to the given coordinates. If @param keepInScreen is set to true,
	 * the given coordinates will be checked to ensure the board is kept within the visible
	 * stage's rectangle. If no animation is desired, @param tweenTime should be set to zero.
	 * 
	 * @param X
	 * @param Y
	 * @param KeepInScreen
	 * @param tweenTime
	 */
	public void MoveBoardTo(float X, float Y, boolean KeepInScreen, float tweenTime) {
		float TargetPosX = X;
		float TargetPosY = Y;
		if (KeepInScreen) {
			// The board's left edge may be at most gameBoardMargin and its right edge at least
			// ScreenWidth - gameBoardMargin. With ScreenWidth = 480, a 600 px board at scale 1
			// gives X in [-141, 21]. The Math.min pins a board narrower than the screen to the
			// margin.
			TargetPosX = clamp(X, Math.min(ScreenWidth - (currentGameBoard.SizeInPixels().x 
					* gameBoardRoot.getScaleX()) - gameBoardMargin, gameBoardMargin), gameBoardMargin);
			// Same rule vertically: the board is kept between boardTop + margin and the top of the
			// bottom menu minus margin.
			TargetPosY = clamp(Y, Math.min(ScreenHeight - bottomMenu.getHeight() 
					- (currentGameBoard.SizeInPixels().y * gameBoardRoot.getScaleY()) - gameBoardMargin,
					boardTop + gameBoardMargin), (boardTop + gameBoardMargin));
		}
		MoveToAction action = new MoveToAction();
		action.setPosition(TargetPosX, TargetPosY);
		action.setDuration(tweenTime);
		action.setInterpolation(Interpolation.pow2Out);
		gameBoardRoot.addAction(action);
	}
	
	private void ScaleBoardTo(float newScale, float tweenTime) {
		ScaleToAction action = new ScaleToAction();
		action.setScale(newScale);
		action.setDuration(tweenTime);
		action.setInterpolation(Interpolation.pow2Out);
		gameBoardRoot.addAction(action);
		
	}
	
	//Call this function to store the variables
	//needed for later calculations: preZoomScale and preZoomPosition.
	private void StartZooming() {
		preZoomScale = gameBoardRoot.getScaleX();
		// Stores the board origin's offset from the screen centre in unscaled units, so that
		// offset * newScale + ScreenWidth/2 keeps the same board point under the screen centre.
		// With X = 40, ScreenWidth = 480 and scale 1 this gives -200; at scale 1.5 the board moves
		// to -300 + 240 = -60.
		preZoomPosition.x = (gameBoardRoot.getX()-(ScreenWidth/2))/preZoomScale;
		preZoomPosition.y = (gameBoardRoot.getY()-(ScreenHeight/2))/preZoomScale;
		Zooming = true;
	}
	
	private void StartFlinging() {
		Flinging = true;
	}
	
	private void StopFlinging() {
		Array<Action> allActions = gameBoardRoot.getActions();
		MoveToAction theAction = null;
		for (Action a : allActions) {
			// Only exact MoveToAction instances are matched; a ScaleToAction added by ScaleBoardTo
			// is left running.
			if (a.getClass() == MoveToAction.class) {
				theAction = (MoveToAction)a;
				theAction.setPosition(gameBoardRoot.getX(), gameBoardRoot.getY());
				// Retargets any running move to the current position and runs it with a huge delta
				// so it finishes in place, stopping the board where it is instead of where the
				// fling was heading.
				theAction.act(1000000);
			}
		}
		gameBoardRoot.removeAction(theAction);
		Flinging = false;
	}
	
	private void InitGameBoardRoot() {

		/* 
		 * 
		 * EACH TIME THE PLAYER RELEASES THE SCREEN, THE BOARD IS BOUNCED BACK TO ITS NEAREST
		 * ACCEPTABLE POSITION. THE BOARD'S POSITION IS CONSIDERED ACCEPTABLE IF IT ISN'T
		 * TOO FAR OUT OF THE STAGE (SO NO FREE AREA IS LEFT UNCOVERED BY THE BOARD)
		 * 
		 */
		
		// Initialize the gameBoardRoot Group. All board's actors are children of this group.
		gameBoardRoot = new Group();
		gameBoardRoot.setVisible(false);  // Because we don't want to show the board at the beginning
		
		// Listener that speeds up move animations and stops zooming/flinging on touch,
		// and bounces the board back into place on release.
		gameBoardRoot.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				if (animatingMove) {
					// Speeds up the running move animation while the player touches the board.
					gameSpeed = 3;
				}
				if (allowInput) {
					if (Zooming) {
						Zooming = false;
					}
					if (Flinging) {
						StopFlinging();
					}
				}
				// Returning true claims the touch, which scene2d needs before it will deliver
				// touchUp to this listener.
				return true;
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				if (allowInput) {
					// bouncing back! (if needed)
					if (gameBoardRoot.getScaleY() <= minGameBoardScale ||
							Math.abs(minGameBoardScale - gameBoardRoot.getScaleY()) <= minimumError) {
						// Our game board is at or below the minimum allowed scale! Scale it back to the given min.								
						MoveBoardTo(-(currentGameBoard.SizeInPixels().x * minGameBoardScale)/2 + ScreenWidth/2,
								-(currentGameBoard.SizeInPixels().y * minGameBoardScale)/2 + (ScreenHeight - 
								(bottomMenu.getHeight()-boardTop))/2, false, 0.5f);
						ScaleBoardTo(minGameBoardScale, 0.5f);
					} else {
						if (gameBoardRoot.getScaleY() > maxGameBoardScale) {
							// Our game board is beyond the maximum allowed scale! Scale it back to max.
							ScaleBoardTo(maxGameBoardScale, 0.5f);						
							// Reuses the centre stored by StartZooming so the board shrinks back
							// to max scale around the same screen-centre point.
							MoveBoardTo(preZoomPosition.x * maxGameBoardScale + ScreenWidth/2,
								preZoomPosition.y * maxGameBoardScale + ScreenHeight/2, false, 0.5f);
						} else {
							// Scale is good, but position may be out of place.
							MoveBoardTo(gameBoardRoot.getX(), gameBoardRoot.getY(), true, 0.5f);
						}
					}
				} // endif allowInput
			}
		});

		// Add the gesture listener for the board Group
		gameBoardRoot.addListener(new ActorGestureListener() {
				
			@Override
			public boolean longPress(Actor actor, float x, float y) {
				if (allowInput && debugAllowed) {
					long[] pattern = {0, 70, 100, 70};
					Gdx.input.vibrate(pattern, -1);  // -1 means no repeat.
					debugging = !debugging;
				}
				return true;
			}
			
			@Override
			public void pan (InputEvent event, float x, float y, float deltaX, float deltaY) {
				if (!allowInput) {
					//we don't require input right here...
				} else {
					// dragging stuff around
					if ((gameBoardRoot.getScaleX() <= minGameBoardScale ||
						Math.abs(gameBoardRoot.getScaleX() - minGameBoardScale) <= minimumError)) {
						// no dragging, we're fully zoomed out.
					} else {
						// dragging is allowed
						float targetX  = gameBoardRoot.getX() + deltaX; 
						float targetY  = gameBoardRoot.getY() + deltaY;
						
						targetX = clamp(targetX, Math.min(ScreenWidth - (currentGameBoard.SizeInPixels().x * gameBoardRoot.getScaleX())
								- gameBoardMargin, gameBoardMargin), gameBoardMargin);

						targetY = clamp(targetY, Math.min(ScreenHeight - bottomMenu.getHeight() 
								- (currentGameBoard.SizeInPixels().y * gameBoardRoot.getScaleY()) - gameBoardMargin,
								boardTop + gameBoardMargin), (boardTop + gameBoardMargin));
						gameBoardRoot.setPosition(targetX, targetY);
					}
				}
			}
			
			@Override
			public void fling (InputEvent event, float velocityX, float velocityY, int button) {
				if (!allowInput) {
					//we don't require input right here...
				} else {
					// flinging stuff around
					if ((gameBoardRoot.getScaleX() <= minGameBoardScale ||
						Math.abs(gameBoardRoot.getScaleX() - minGameBoardScale) <= minimumError)) {
						// no flinging, we're fully zoomed out.
					} else {
						//flinging is allowed
						Boolean smallFling;
						// Flings under 100 px/s on both axes are ignored.
						if (Math.abs(velocityX) < 100f && Math.abs(velocityY) < 100f) {
							smallFling = true;
						} else {
							smallFling = false;
						}
						if (!(Zooming) && !(smallFling)) {
							// We don't want to fling while zooming, and we fake the fling move with a tween.
							float tweenTime = 1f;
							
							// Fakes inertia by treating velocity (px/s) times tweenTime (1 s) as
							// the travel distance. The target is kept on screen by MoveBoardTo.
							MoveBoardTo(gameBoardRoot.getX() + velocityX * tweenTime, gameBoardRoot.getY() + velocityY * tweenTime,
									true, tweenTime);
							StartFlinging();
						}
					}
				}
			}
			
			@Override
			public void zoom (InputEvent event, float initialDistance, float distance) {
				if (!allowInput) {
					//we don't require input right here...
				} else {
					// zooming stuff around
					if (!Zooming) {
						StartZooming();
						// The reference distance is the current one, not initialDistance, so the
						// first zoom event gives a ratio of 1 and the scale does not jump.
						initialZoomingDistance = distance;
					}
					// The new scale is bounded between the min and max scale before it is applied.
					final float difference = (distance / initialZoomingDistance);
					final float newScale = clamp(preZoomScale * difference, 
							minGameBoardScale, maxGameBoardScale);
					gameBoardRoot.setScale(newScale);
					MoveBoardTo(preZoomPosition.x * newScale + ScreenWidth/2,
							preZoomPosition.y * newScale + ScreenHeight/2,
							false, 0);
				}
			}
			
			@Override
			public void tap (InputEvent event, float x, float y, int count, int button) {				
				if (!allowInput) {
					//we don't require input right here...
				} else {
					if (count > 1) {
						// Sets Zooming and stores the centre that touchUp uses if the board ends
						// up above max scale.
						StartZooming();
						// Below half the max scale (0.9) a double tap zooms in; otherwise it zooms
						// out to fit.
						if (gameBoardRoot.getScaleX() < maxGameBoardScale / 2) {
							// Places the tapped point, in the group's local coordinates, at the
							// screen centre once the board reaches max scale.
							final float moveX = -(maxGameBoardScale * x) + ScreenWidth/2;
							final float moveY = -(maxGameBoardScale * y) + ScreenHeight/2;
							final float zoomingDuration = 0.5f;
							// Bounds are computed with maxGameBoardScale, not the current scale,
							// because the scale action has not run yet.
							final float targetX = clamp(moveX, Math.min(ScreenWidth 
									- (currentGameBoard.SizeInPixels().x * maxGameBoardScale) 
									- gameBoardMargin, gameBoardMargin), gameBoardMargin);
							final float targetY = clamp(moveY, Math.min(ScreenHeight - bottomMenu.getHeight() 
									- (currentGameBoard.SizeInPixels().y * maxGameBoardScale)
									- gameBoardMargin, boardTop + gameBoardMargin), (boardTop + gameBoardMargin));
	
							ScaleBoardTo(maxGameBoardScale, zoomingDuration);
							MoveBoardTo(targetX, targetY, false, zoomingDuration); 
						} else {
							final float moveX = -(currentGameBoard.SizeInPixels().x * minGameBoardScale)/2 + ScreenWidth/2;
							final float moveY = -(currentGameBoard.SizeInPixels().y * minGameBoardScale)/2 + (ScreenHeight -
									(bottomMenu.getHeight()-boardTop))/2;
							float zoomingDuration = 0.5f;
	
							ScaleBoardTo(minGameBoardScale, zoomingDuration);
							MoveBoardTo(moveX, moveY, false, zoomingDuration); 
						}
					}
				}
			}
		});
		
		// Finally, add the gameBoardRoot Group to the Stage itself.
		stage.addActor(gameBoardRoot);
	}
	
	private void LayoutGameBoard() {
		/* 
		 *  Initialize the underlying game board layout that will contain all the actors
		 *  representing the board's cells.
		 */
		
		// Add the background white rectangle with the "board" appearance.
		TextureRegion region = new TextureRegion(boardTexture, 206, 206, 50, 50);
		// The 21 px borders match gameBoardMargin; of the 50 px region only the middle 8 px
		// stretches.
		NinePatch whitepatch = new NinePatch(region, 21,21,21,21);
		GameActor background = new GameActor(whitepatch);
		background.setTouchable(Touchable.disabled);
		// The background extends one margin beyond the cells on each side.
		background.setBounds(gameBoardRoot.getX() - gameBoardMargin, gameBoardRoot.getY() - gameBoardMargin,
						currentGameBoard.SizeInPixels().x + (gameBoardMargin * 2),
						currentGameBoard.SizeInPixels().y + (gameBoardMargin * 2)); 
		gameBoardRoot.addActor(background);
		
		// We add a cell for each entry of the board's cells. In order to get them
		// well distributed we base the coordinates on cell indexing.  
		int cellsX = currentGameBoard.cellsX;  // Tells us how many columns does our board table have
		int cellsY = currentGameBoard.cellsY;  // Tells us how many rows
		int cellInt;

		int i, j;
		for (i=0; i<cellsX; i++)
		{
			for (j=0; j<cellsY; j++)
			{
				cellInt = currentGameBoard.cells[i][j];
				GameCell ga = new GameCell(cellsRegions.get(cellInt), 
						GameBoard.CellType.getValue(cellInt), currentGameBoard, i, j);
				float w = ga.getWidth();
				float h = ga.getHeight();
				// i is the column (x) and j the row (y); the cell's name keeps the same order.
				ga.setPosition(i * w, j * h);
				ga.setName("cell_" + i +"_" + j);
				
				//Set the doubled values if it's a doubleable game cell:
				if (cellInt > GameBoard.CellType.operatorCell.ordinal() &&
						cellInt < GameBoard.CellType.solidCell.ordinal()) {
					if (cellInt + 4 > GameBoard.CellType.CELL_TYPES.ordinal()) {
						int L = 0;
						int next = L + 1;
					}
					// The doubled variant of a cell type is always 4 ordinals after it, so
					// CellType and cellsRegions must keep that spacing.
					ga.setDoubleValues(cellsRegions.get(cellInt + 4), GameBoard.CellType.getValue(cellInt + 4));
					doubleableGameCells.add(ga);
				}
	
				gameBoardRoot.addActor(ga); // We add the created GameCell instance to the gameBoardRoot group.
			}
		}

		// Make sure gameBoardRoot is at the last layer of this stage.
		gameBoardRoot.toBack();
		
		// Finally, define the minimum and maximum scale for the gameBoardRoot
		minGameBoardScale = Math.min((float)ScreenWidth / (currentGameBoard.SizeInPixels().x + gameBoardMargin), 
				(float)(ScreenHeight - (gaTopBG.getHeight() + bottomMenu.getHeight())) / 
				(currentGameBoard.SizeInPixels().y + gameBoardMargin));
		// Even at 1.8 a double tap only zooms in when the scale is below 0.9.
		maxGameBoardScale = 1.8f;  // Always 180% maximum zoom for the board.
		// The board stays at scale 1 until fitBoardToScreen applies the minimum scale.
		gameBoardRoot.setScale(1);
	}
	
	private void fitBoardToScreen()
	// It ensures that the board is visible and properly zoomed to fit the screen.
	{
		if (!gameBoardRoot.isVisible()) {
			gameBoardRoot.setVisible(true);
		}
		ScaleBoardTo(minGameBoardScale, 0);

		// Move the board instantly (zero tween time).   
		MoveBoardTo(-(currentGameBoard.SizeInPixels().x * minGameBoardScale)/2 + ScreenWidth/2,
				-(currentGameBoard.SizeInPixels().y * minGameBoardScale)/2 + (ScreenHeight -
				(bottomMenu.getHeight()-boardTop))/2, false, 0);		
	}
	
	
	/**
	 * 
	 * Puts a disabled chip on every non-empty cell of the board matrix. Chips with a
	 * negative value are "blocker" chips instead of normal player chips.
	 * 
	 * @param existingChips an ArrayList containing one ArrayList per row, each one
	 *        containing the chip value of each cell in that row, with 0 being empty.
	 */
	private void LayoutExistingChips(ArrayList<ArrayList<Integer>> existingChips) {
		
		int row, column, value;  // Base work variables

		TextureRegion reg, regh;  // This variable will be used to initialize state regions for each chip.
		
		// Iterate on our array of existing chips and create them all
		for (row=0; row<existingChips.size(); row++)
		{
			for (column=0; column<existingChips.get(row).size(); column++)
			{
				value = existingChips.get(row).get(column);
				if (value != 0)
				{
					if (value > 0) {
						// If the value of cell is positive, we set the state textures to known values..
						reg = chipsRegions.get((value * 2) - 2);
						regh = chipsRegions.get((value * 2) - 1);
					} else {
						// If the value of cell is negative, we create a new "blocker" texture
						reg = new TextureRegion(bottomTexture, 1, 36 - (value * 77), 70, 64);
						reg.flip(false, true);
						regh = new TextureRegion(bottomTexture, 81, 36 - (value * 77), 70, 64);
						regh.flip(false, true);
					}
					GameChip newGameChip = new GameChip(this, reg, regh, value);
					// The row index sets y and the column index sets x, so each inner list is one
					// row of the board.
					newGameChip.setBounds(currentGameBoard.cellSize * column, currentGameBoard.cellSize * row,
							72f, 67f);
					newGameChip.placeOnBoard(currentGameBoard.cellSize * column, 
							currentGameBoard.cellSize * row, false, 0f);
					// Chips restored from existing data are shown but cannot be moved by the
					// player.
					newGameChip.disableMe();
				}
			}
		}
	}
	
	private void wipeGameBoard() {
		/* 
		 *  Remove all the board actors and drop the reference to the current board.
		 */
		
		if (gameBoardRoot != null) {
			// First, we remove and clean the board actual root (all that lies inside it)
			gameBoardRoot.clear();
			gameBoardRoot.remove();
			gameBoardRoot = null;
		}
		
		// Then, we clear the chips and the reference to the current board
		if (currentGameBoard != null) {
			currentGameBoard.wipeAllChips();
			currentGameBoard = null;
		}
	}

}
