/*
 * Implements a draggable game chip (a digit, an operator or a joker) that moves between a chip
 * bank and a scrollable game board. A touch lifts the chip and takes it out of its bank slot or
 * board cell, enlarges it around its centre and makes it the game's held chip. Drags move it by
 * the finger's delta and report its centre to the bank. On release, placeOnBoard handles the chip
 * if its drop-size rectangle falls inside the droppable area; otherwise bringMeBack returns it to
 * the bank. While on the board the chip is a child of the board root group, so positions are
 * converted between stage and root coordinates each time it changes parent.
 */
package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

public class GameChip extends Actor {

	/**
	 * ON_AIR marks a chip being held; the drag and release handlers act only in that state.
	 */
	public enum GameChipStatus {
		ON_BANK, ON_BOARD, ON_AIR, DISABLED
	}

	/**
	 * Operators carry negative values, digits 1 to 9 their own value and the joker 10; changeValue
	 * also uses the value to pick texture regions.
	 */
	public enum GameChipType {
		CHIP_PLUS(-1), CHIP_LESS(-2), CHIP_EQUAL(-3), CHIP_1(1), CHIP_2(2), CHIP_3(
				3), CHIP_4(4), CHIP_5(5), CHIP_6(6), CHIP_7(7), CHIP_8(8), CHIP_9(
				9), CHIP_JOKER(10);

		private int value;

		GameChipType(int val) {
			this.value = val;
		}

		/**
		 * An unknown value falls back to the first constant, CHIP_PLUS.
		 */
		public static GameChipType getByValue(int value) {
			for (int i = 0; i < values().length; i++) {
				if (values()[i].value == value)
					return values()[i];
			}
			return values()[0];
		}

		public int getValue() {
			return value;
		}
	}

	private EnumeradosGame game;
	private TextureRegion IdleRegion;
	private TextureRegion HilightedRegion;
	private GameChipStatus status;
	private GameChipType type;
	private ChipBank chipBank;
	private ChipBankSlot slot;
	private Vector2 boardCell;
	/**
	 * Reference to this chip for use inside the anonymous input listener.
	 */
	private GameChip me;
	private boolean flagJokerTutorial = false;
	private boolean jokerPicked = false;
	private boolean flagNotValidPositionJoker = false;
	private boolean flagTutorialStep2 = false;

	private static float BOARD_CENTER_X = 343;
	private static float BOARD_PLUS_X = 343 + 49;
	private static float BOARD_TWO_X = 343 + 98;
	private static float BOARD_EQUALS_X = 343 + 147;
	private static float BOARD_NINE_X = 343 + 196;
	private static float BOARD_CENTER_ROW = 294;

	private Boolean hilighted = false;

	private float dragOffsetX = 0;
	private float dragOffsetY = 0;
	/**
	 * Scale while held; dropScale is the scale inside the board root, which the root's own scale
	 * multiplies again on screen.
	 */
	private float dragScale = 1.4f;
	private float dropScale = 0.68f;

	private Boolean unlimited = false;

	/**
	 * A value of -1 means no fixed bank slot.
	 */
	private int fixedSlot = -1;

	private GameChipType preJokerType;

	private Boolean iAmJoker = false;

	private static int tutorialStep2 = 0;

	public GameChip(final EnumeradosGame theGame, TextureRegion idle,
			TextureRegion hilighted, int value) {
		game = theGame;
		IdleRegion = idle;
		HilightedRegion = hilighted;
		status = GameChipStatus.ON_BANK;
		type = GameChipType.getByValue(value);
		boardCell = new Vector2(0, 0);

		me = this;

		this.setWidth(IdleRegion.getRegionWidth());
		this.setHeight(IdleRegion.getRegionHeight());

		this.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Returning false declines the touch, so this chip gets no drag or release events.
				if (game.isTutorial()
						&& type == GameChipType.CHIP_PLUS
						&& status == GameChipStatus.ON_BOARD) {
					// In the tutorial the + chip on the board can't be picked up.
					return false;
				} else if (game.getAllowInput() && pointer <= 0) {
					// Ends any running tween first so the new move and scale start from final
					// values.
					finishAllTransitions();
					game.removeChatIcon(false);
					// A board chip is detached from its cell; an unlimited bank chip leaves a copy
					// behind before it is lifted.
					if (getStatus() == GameChipStatus.ON_BOARD) {
						takeFromBoard();
						event.stop();
					} else if (unlimited
							&& getStatus() == GameChipStatus.ON_BANK) {
						cloneMe();
					}
					setStatus(GameChipStatus.ON_AIR);
					game.setHoldedChip(me);
					// Releases the bank slot so other chips can use it while this one is held.
					if (slot != null) {
						slot.setFree(true);
						slot = null;
					}
					toFront();
					SoundManager.getInstance().playSound("get_chip");
					// Fancy transition
					// Let's do some math to center it on the finger
					float origWidth = getWidth() * getScaleX();
					float origHeight = getHeight() * getScaleY();
					float scaledWidth = getWidth() * dragScale;
					float scaledHeight = getHeight() * dragScale;
					// Draw scale grows from the bottom-left corner, so the chip is shifted by half
					// the size gain. For example, a 64-wide chip at scale 0.68 (43.52) grows to
					// 89.6 at scale 1.4, so it moves left by 23.04 to stay centred.
					float targetX = getX() - (scaledWidth / 2 - origWidth / 2);
					float targetY = getY() - (scaledHeight / 2 - origHeight / 2);

					moveTo(new Rectangle(targetX, targetY, 0, 0), 0.1f);
					scaleTo(dragScale, 0.1f);

					if (game.isTutorial() && me.isJoker()) {
						jokerPicked = true;
					}

					return true;
				} else
					return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				if (game.getAllowInput() && pointer <= 0) {
					if (getStatus() == GameChipStatus.ON_AIR) {
						// The first drag event stores the touch point inside the chip. Later
						// events move the chip by how far the finger has moved from it, so the
						// chip does not jump to put its corner under the finger.
						if (dragOffsetX == 0 && dragOffsetY == 0) {
							dragOffsetX = x;
							dragOffsetY = y;
						}
						setX(getX() + x - dragOffsetX);
						setY(getY() + y - dragOffsetY);
						updateDragPosition();
					}
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				if (game.getAllowInput() && pointer <= 0) {
					if (getStatus() == GameChipStatus.ON_AIR) {
						game.setHoldedChip(null);
						finishAllTransitions();
						SoundManager.getInstance().playSound("put_chip");
						dragOffsetX = 0;
						dragOffsetY = 0;
						Rectangle board = game.getDropableArea();

						// Builds the rectangle the chip will cover on screen once dropped (drop
						// scale times board zoom), centred on the held chip, using the inverse of
						// the lift-time shift.
						float origWidth = getWidth() * dropScale
								* game.getGameBoardRoot().getScaleX();
						float origHeight = getHeight() * dropScale
								* game.getGameBoardRoot().getScaleX();
						float scaledWidth = getWidth() * dragScale;
						float scaledHeight = getHeight() * dragScale;
						float targetX = getX()
								+ (scaledWidth / 2 - origWidth / 2);
						float targetY = getY()
								+ (scaledHeight / 2 - origHeight / 2);

						// The whole rectangle must lie inside the droppable area; a partial
						// overlap sends the chip back to the bank.
						if (board.contains(new Rectangle(targetX, targetY,
								origWidth, origHeight))) {
							placeOnBoard(targetX, targetY, true);

							if (game.isTutorial()) {
							}
						} else {
							bringMeBack();
						}

					}
				}
			}
		});
	}

	public GameChipType getType() {
		return type;
	}

	public GameChipStatus getStatus() {
		return status;
	}

	public void setStatus(GameChipStatus status) {
		this.status = status;
	}

	public void setChipBank(ChipBank cb) {
		chipBank = cb;
	}

	public ChipBankSlot getSlot() {
		return slot;
	}

	public void setSlot(ChipBankSlot s) {
		slot = s;
	}

	public Vector2 getBoardCell() {
		return boardCell;
	}

	public void setBoardCell(int x, int y) {
		boardCell.x = x;
		boardCell.y = y;
	}

	public void setUnlimited(Boolean value) {
		unlimited = value;
	}

	public int getFixedSlot() {
		return fixedSlot;
	}

	public void setFixedSlot(int slotNumber) {
		fixedSlot = slotNumber;
	}

	public void disableMe() {
		hilighted = false;
		setTouchable(Touchable.disabled);
	}

	public Boolean getDisabled() {
		// The disabled state is read from touchability, which disableMe sets.
		return (this.getTouchable() == Touchable.disabled) ? true : false;
	}

	public Boolean isJoker() {
		return iAmJoker;
	}

	public GameChipType getPreJokerType() {
		return preJokerType;
	}

	public Array<GameBoard.CellType> getValidCellTypes() {
		Array<GameBoard.CellType> validCellTypes = new Array<GameBoard.CellType>();
		// Digits and the joker (positive values) may go on any of the number-type cells; operators
		// may go only on operator cells.
		if (type.getValue() > 0) {
			// Can only be placed on number cells
			validCellTypes.add(GameBoard.CellType.numberCell);
			validCellTypes.add(GameBoard.CellType.fillCell);
			validCellTypes.add(GameBoard.CellType.x2Cell);
			validCellTypes.add(GameBoard.CellType.x3Cell);
			validCellTypes.add(GameBoard.CellType.centerCell);
			validCellTypes.add(GameBoard.CellType.fillCell2);
			validCellTypes.add(GameBoard.CellType.x4Cell);
			validCellTypes.add(GameBoard.CellType.x6Cell);
			validCellTypes.add(GameBoard.CellType.centerCell2);
		} else {
			// Can only be placed on operator cells
			validCellTypes.add(GameBoard.CellType.operatorCell);
		}
		return validCellTypes;
	}

	private TextureRegion getRegion() {
		if (hilighted)
			return HilightedRegion;
		else
			return IdleRegion;
	}

	public void scaleTo(float newScale) {
		scaleTo(newScale, 0.3f);
	}

	/**
	 * Each call adds a new action, so overlapping tweens can run together unless
	 * finishAllTransitions is called first.
	 */
	public void scaleTo(float newScale, float time) {
		ScaleToAction action = new ScaleToAction();
		action.setScale(newScale);
		action.setDuration(time);
		action.setInterpolation(Interpolation.pow2Out);
		this.addAction(action);
	}

	public void moveTo(Rectangle bounds) {
		moveTo(bounds, 0.3f);
	}

	public void moveTo(Rectangle bounds, float time) {
		MoveToAction action = new MoveToAction();
		action.setPosition(bounds.x, bounds.y);
		action.setDuration(time);
		action.setInterpolation(Interpolation.pow2Out);
		this.addAction(action);
	}

	public void finishAllTransitions() {
		Array<Action> allActions = this.getActions();
		for (Action action : allActions) {
			// A huge time step makes every tween jump to its end state at once.
			action.act(1000000);
		}
	}

	public void takeFromBoard() {

		// A placed joker shows its chosen value; when it is lifted it shows the joker face again.
		if (iAmJoker) {
			changeValue(GameChipType.CHIP_JOKER.getValue());
		}

		hilighted = false;
		game.getCurrentGameBoard().clearChipFromBoard(this);

		// Let's translate our coords to the absolute ones from the scrolling
		// board
		Group root = game.getGameBoardRoot();

		// Converts root-local coordinates to stage coordinates: stage = local × rootScale + rootX.
		// For example, local x 100 with root scale 0.5 and root x 20 gives 70.
		this.setX((this.getX()) * root.getScaleX() + root.getX());
		this.setY(this.getY() * root.getScaleY() + root.getY());

		// And scaled
		this.setScale((this.getScaleX()) * root.getScaleX());

		// And added outside the board
		game.getStage().addActor(this);

	}

	public ArrayList<Float> placeOnBoard(float targetX, float targetY,
			Boolean refreshPlayButton) {
		return placeOnBoard(targetX, targetY, refreshPlayButton, 0.1f);
	}

	public ArrayList<Float> placeOnBoard(float targetX, float targetY,
			Boolean refreshPlayButton, float transitionTime) {
		setSlot(null);
		ArrayList<Float> coords = new ArrayList<Float>();

		// First let's translate our board coordinates to the root (infinite)
		// coordinates
		Group root = game.getGameBoardRoot();
		// Inverse of the takeFromBoard transform, turning the stage drop point into board-root
		// coordinates for the board's cell lookup.
		float correctedTargetX = (targetX - root.getX()) / root.getScaleX();
		float correctedTargetY = (targetY - root.getY()) / root.getScaleY();

		Vector2 cellPosition = game.getCurrentGameBoard().putChipOnBoard(
				new Vector2(correctedTargetX, correctedTargetY), me);
		// The board signals that no cell is available by returning the Vector2.Zero instance
		// itself.
		if (cellPosition == Vector2.Zero) {
			// If it's not possible to place us back on the board, let's go to
			// the bank
			hilighted = false;
			bringMeBack();
		} else {
			hilighted = true;
			// Converts the chip's current stage position into root space before it is re-parented,
			// so the tween starts where the chip is drawn now.
			setX((this.getX() - root.getX()) / root.getScaleX());
			setY((this.getY() - root.getY()) / root.getScaleY());
			setScale(this.getScaleX() / root.getScaleX());
			correctedTargetX = cellPosition.x;
			correctedTargetY = cellPosition.y;
			if (transitionTime > 0) {
				moveTo(new Rectangle(correctedTargetX, correctedTargetY, 0, 0), transitionTime);
				scaleTo(dropScale, transitionTime);
				// The stage x of the cell's left edge. If it is negative, the board scrolls right
				// by that amount so the chip becomes visible.
				float chipLeftSide = root.getScaleX() * correctedTargetX + root.getX();
				if (chipLeftSide < 0) {
					// The chip was dropped off-screen, let's scroll the board
					game.MoveBoardTo(root.getX() - chipLeftSide, root.getY(),
							false, 0.7f);
				} else {
					// The amount by which the chip's right edge passes the screen edge. For
					// example, screen width 800, chip width 64, drop scale 0.68 and root scale 1
					// give a limit of 756.48, so a left edge at 780 scrolls the board left by
					// 23.52.
					float chipRightside = chipLeftSide
							- (game.getScreenWidth() - this.getWidth()
									* (dropScale * root.getScaleX()));
					if (chipRightside > 0) {
						// The chip was dropped off-screen, let's scroll the
						// board
						game.MoveBoardTo(
								root.getX() - chipRightside,
								root.getY(), 
								false, 0.7f);
					}
				}
			} else {
				// A zero transition time snaps the chip into its cell with no tween and no board
				// scroll.
				setX(correctedTargetX);
				setY(correctedTargetY);
				setScale(dropScale);
			}
			root.addActor(this);
			setStatus(GameChipStatus.ON_BOARD);

			if (iAmJoker) {
				game.showJokerPopUp(me);
			}

			if (refreshPlayButton) {
				game.refreshPlayButton();
			}

			game.topGameCounter();

		}

		// Coordinates are returned only in the tutorial; in other cases the list is empty. After a
		// failed placement they are the converted drop point, not a cell position.
		if (game.isTutorial()) {
			coords.add(correctedTargetX);
			coords.add(correctedTargetY);
		}

		return coords;
	}

	public void bringMeBack() {
		chipBank.placeChip(this, 0.4f);
		// Returning an unlimited chip can leave a clone and the original in the bank, so
		// duplicates are removed.
		if (unlimited)
			chipBank.removeDuplicatedChipsOnSlots();
		game.refreshPlayButton();
	}

	public void freeCell() {
		// Cell (0,0) means the chip is in no cell, so nothing is cleared in that case.
		if (boardCell.x != 0 || boardCell.y != 0) {
			game.getCurrentGameBoard().placedChips[(int) boardCell.x][(int) boardCell.y] = null;
			boardCell.x = 0;
			boardCell.y = 0;

		}
	}

	private void cloneMe() {
		GameChip newMe = new GameChip(game, IdleRegion, HilightedRegion,
				type.getValue());
		newMe.setBounds(getX(), getY(), getWidth(), getHeight());
		newMe.setUnlimited(unlimited);
		newMe.setFixedSlot(fixedSlot);
		// The copy is added to the stage only if the bank accepted it.
		if (chipBank.placeChip(newMe))
			game.getStage().addActor(newMe);
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha) {
		batch.setColor(1, 1, 1, this.getColor().a * parentAlpha);
		TextureRegion currentRegion = getRegion();
		// The size is scaled but drawn from the bottom-left corner, ignoring origin and rotation.
		batch.draw(currentRegion, getX(), getY(), getWidth() * getScaleX(),
				getHeight() * getScaleY());
		batch.setColor(1, 1, 1, parentAlpha);
	}

	public int getValue() {
		return type.getValue();
	}

	public void changeValue(int newValue) {
		type = GameChipType.getByValue(newValue);
		// Each value owns two adjacent regions, idle then highlighted. For example, value 3 uses
		// regions 4 and 5, and the joker (10) uses 18 and 19.
		IdleRegion = game.getChipsRegions().get(newValue * 2 - 2);
		HilightedRegion = game.getChipsRegions().get(newValue * 2 - 1);

		if (game.isTutorial() && jokerPicked) {
			jokerPicked = false;
		}
	}

	public void makeJoker(Boolean value) {
		if (value) {
			iAmJoker = true;
			// Saves the real type so that makeJoker(false) can restore it.
			preJokerType = type;
			changeValue(GameChipType.CHIP_JOKER.getValue());
		} else {
			iAmJoker = false;
			changeValue(preJokerType.getValue());
		}
	}

	public void updateDragPosition() {
		// Reports the chip's centre on screen, using its current scale, to the bank while
		// dragging.
		chipBank.onChipDragged(this, this.getX()
				+ (this.getWidth() * this.getScaleX()) / 2, this.getY()
				+ (this.getHeight() * this.getScaleY()) / 2);
	}
}
