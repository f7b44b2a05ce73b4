package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.actions.VisibleAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Array;
import com.quarotix.android.enumerados.activities.GameActivity;
import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.GameModel;
import com.quarotix.android.enumerados.utils.AppData;
import java.util.ArrayList;
import java.util.HashMap;

public class EnumeradosGame implements ApplicationListener {
    /**
     * Activities
     */
    private GameActivity gameActivity;
    /**
     * Board actor variables
     */

    private GameBoard currentGameBoard;
    private Group gameBoardRoot;
    private Group bottomMenu;
    private Button gaBonusRandomButton;
    private GameActor moveMarquee;
    private int previousBonusPercentage;
    private int lastMoveBonusPercentage;
    /**
     * Chip actor variables
     */
    private GameChip holdedChip;
    private ChipBank numbersChipBank;
    private ChipBank operatorsChipBank;
    private Array<TextureRegion> chipsRegions = new Array<TextureRegion>();

    private GameActor gaBonusBar;
    /**
     * Alert actor variables
     */
    private GameCounter gameCounter;
    /**
     * Game Related variables
     */
    private Game currentGame;
    private Game newGame = null;
    private Boolean iAmOwner = false;
    private int myID = 0;
    private int currentTurnID = 0;
    private boolean IS_OFF_LINE = false;
    private boolean IS_TUTORIAL = false;
    private int tutorialSteps = 0;
    private boolean pauseGame = false;
    private Boolean allowInput = true;
    private Boolean animatingMove = false;
    private float gameSpeed = 1.0f;
    private String rivalCard = "";
    private int rivalPromoCardID = -1;
    private String myCard = "";
    private int myPromoCardID = -1;
    private String myUsedCard = "";
    private int maxBoughtCardsPerGame = 1;
    /**
     * Asset related variables
     */
    private Texture boardTexture; // Main Tile atlas
    private Texture countersTexture; // Counters tile atlas
    private Texture alertsTexture;
    private HashMap<String, Texture> bonusTextures = new HashMap<String, Texture>();
    public LanguagesManager lang;
    private String languageDir;
    /**
     * Scene2D Variables
     */
    private Stage stage;
    private float ScreenHeight;
    private float ScreenWidth;

    /**
     * Adding the pulse when the bar is full makes it repeat forever, tinting between white and
     * light grey at 0.7 s per step.
     */
    private void showFullBarAnimations(Boolean isFull) {
        if (isFull) {
            SequenceAction tintInOut = new SequenceAction();
            ColorAction tintIn = new ColorAction();
            tintIn.setEndColor(new Color(Color.WHITE));
            tintIn.setDuration(0.7f);
            tintIn.setInterpolation(Interpolation.pow2);

            ColorAction tintOut = new ColorAction();
            tintOut.setEndColor(new Color(Color.LIGHT_GRAY));
            tintOut.setDuration(0.7f);
            tintOut.setInterpolation(Interpolation.pow2);

            tintInOut.addAction(tintIn);
            tintInOut.addAction(tintOut);

            RepeatAction repeat = new RepeatAction();
            repeat.setAction(tintInOut);
            repeat.setCount(RepeatAction.FOREVER);

            gaBonusBar.addAction(repeat);
        } else {
            // Clears every action on the bar, not only the pulse, and restores its plain white
            // tint.
            gaBonusBar.clearActions();
            gaBonusBar.setColor(Color.WHITE);
        }
    }

    private int FILLED_LINE_BONUS;
    private int USED_ALL_CHIPS_BONUS;

    private void moveGameCounter(final ArrayList<ArrayList<Integer>> MoveCoords, float delay) {
        // Only one counter exists at a time, and the previous one is removed from the board first.
        if (this.gameCounter != null) {
            this.gameCounter.remove();
            this.gameCounter = null;
        }

        // Japanese uses font 4, and every other language uses font 10.
        if (this.languageDir.equals("ja")) {
            this.gameCounter = new GameCounter(countersTexture, FontsManager.getInstance().getFont(4), gameBoardRoot, this.languageDir);
        } else {
            this.gameCounter = new GameCounter(countersTexture, FontsManager.getInstance().getFont(10), gameBoardRoot, this.languageDir);
        }
        this.gameCounter.clearPointCount();
        this.gameCounter.setVisible(false);
        this.gameBoardRoot.addActor(this.gameCounter);

        float gameCounterMarginX, gameCounterMarginY;

        if (MoveCoords.get(0).get(0) == MoveCoords.get(1).get(0)) {
            // Needs at least two coordinates. When the first two share a row (index 0), the
            // counter sits on the right edge of the first cell and centred on its lower edge;
            // otherwise it is centred on the cell's upper edge.
            gameCounterMarginX = this.currentGameBoard.cellSize - (this.gameCounter.getWidth() * this.gameCounter.getScaleX()) / 2;
            gameCounterMarginY = -(this.gameCounter.getHeight() * this.gameCounter.getScaleY()) / 2;
        } else {
            gameCounterMarginX = this.currentGameBoard.cellSize - (this.gameCounter.getWidth() * this.gameCounter.getScaleX()) / 2;
            gameCounterMarginY = this.currentGameBoard.cellSize - (this.gameCounter.getHeight() * this.gameCounter.getScaleY()) / 2;
        }

        this.gameCounter.setX(MoveCoords.get(0).get(1) * this.currentGameBoard.cellSize + gameCounterMarginX);
        this.gameCounter.setY(MoveCoords.get(0).get(0) * this.currentGameBoard.cellSize + gameCounterMarginY);

        // Starts fully transparent and hidden. The VisibleAction and AlphaAction reveal it only
        // after the delay.
        this.gameCounter.setColor(1, 1, 1, 0);

        SequenceAction moveCounterSequence = new SequenceAction();

        DelayAction delayAction = new DelayAction();
        delayAction.setDuration(delay);
        moveCounterSequence.addAction(delayAction);

        ParallelAction appearAndMove = new ParallelAction();

        VisibleAction vis = new VisibleAction();
        vis.setVisible(true);
        appearAndMove.addAction(vis);

        AlphaAction alpha = new AlphaAction();
        alpha.setAlpha(1f);
        alpha.setDuration(0.3f);
        appearAndMove.addAction(alpha);

        MoveToAction moveCounter = new MoveToAction();
        // Travel time grows with move length at 0.3 s per coordinate, so a three-cell move slides
        // for 0.9 s while fading in.
        moveCounter.setDuration(0.3f * MoveCoords.size());
        moveCounter.setX(MoveCoords.get(MoveCoords.size() - 1).get(1) * this.currentGameBoard.cellSize + gameCounterMarginX);
        moveCounter.setY(MoveCoords.get(MoveCoords.size() - 1).get(0) * this.currentGameBoard.cellSize + gameCounterMarginY);
        moveCounter.setInterpolation(Interpolation.linear);
        appearAndMove.addAction(moveCounter);

        moveCounterSequence.addAction(appearAndMove);

        RunnableAction endCount = new RunnableAction();
        endCount.setRunnable(new Runnable() {
            @Override
            public void run() {
                // Runs only after the delay and the slide have finished. The badge total combines
                // both bonuses when the move fills a line and uses every chip.
                boolean fillsLine = currentGameBoard.doesMoveFillsLine(MoveCoords);
                boolean usedAllChips = currentGameBoard.usedAllChipsInMovement(MoveCoords);
                if (usedAllChips && fillsLine) {
                    showBlackTip("+" + (USED_ALL_CHIPS_BONUS + FILLED_LINE_BONUS) + lang.getString("blacktipheader"), lang.getString("blacktipallchipsfillsline"));
                    gameCounter.badgeAndEndCount(USED_ALL_CHIPS_BONUS + FILLED_LINE_BONUS);
                } else if (fillsLine) {
                    showBlackTip("+" + FILLED_LINE_BONUS + lang.getString("blacktipheader"), lang.getString("blacktipfillsline"));
                    gameCounter.badgeAndEndCount(FILLED_LINE_BONUS);
                } else if (usedAllChips) {
                    showBlackTip("+" + USED_ALL_CHIPS_BONUS + lang.getString("blacktipheader"), lang.getString("blacktipallchips"));
                    gameCounter.badgeAndEndCount(USED_ALL_CHIPS_BONUS);
                } else {
                    gameCounter.endCount();
                }
            }
        });
        moveCounterSequence.addAction(endCount);

        this.gameCounter.addAction(moveCounterSequence);
    }

    public void topGameCounter() {
        if (this.gameCounter != null) {
            // Keeps the counter drawn above actors added after it.
            this.gameCounter.toFront();
        }
    }

    private void showRivalCard() {
        if (this.rivalPromoCardID > -1 && this.rivalCard != "") {
            String header = LanguagesManager.getInstance().getString("bonus_popup_header_rival");
            String descName = LanguagesManager.getInstance().getString(this.rivalCard + "_TITLE");
            String descText = LanguagesManager.getInstance().getString(this.rivalCard + "_DESCRIPTION");
            gameActivity.submitPromotionalCard(this.rivalPromoCardID, this.rivalCard, header, descName, descText, false, false, "launchBonus");
        } else {
            if (this.rivalCard != "") {
                if (!currentGame.isCrossfire_done()) {
                    int crossfire = currentGame.getCrossfire();

                    // Crossfire 2 shows the antidote alert and 3 shows the counter alert. Any
                    // other value, or a crossfire already done, shows the plain bonus alert.
                    switch (crossfire) {
                        case 1:
                            stage.addActor(new GameAlertBonus(this, this.alertsTexture, bonusTextures.get(rivalCard), rivalCard, false, false, this.languageDir));
                            break;
                        case 2:
                            stage.addActor(new GameAlertBonusAntidote(this, this.alertsTexture, bonusTextures.get(rivalCard), rivalCard, this.languageDir));
                            break;
                        case 3:
                            stage.addActor(new GameAlertBonusCounter(this, this.alertsTexture, bonusTextures.get(rivalCard), rivalCard, this.languageDir));
                            break;
                        default:
                            stage.addActor(new GameAlertBonus(this, this.alertsTexture, bonusTextures.get(rivalCard), rivalCard, false, false, this.languageDir));
                            break;
                    }
                } else {
                    stage.addActor(new GameAlertBonus(this, this.alertsTexture, bonusTextures.get(rivalCard), rivalCard, false, false, this.languageDir));
                }
            } else {
                // With no rival card the flow moves on to the player's own card, and from there to
                // readyToPlay.
                showMyCard();
            }
        }
    }

    private void showMyCard() {
        setPostBonusState(false);
        // The player's own antidote is not announced while it is the rival's turn, so readyToPlay
        // runs directly.
        Boolean isMyAntidoteOffTurn = !isMyTurn() && myCard.equalsIgnoreCase("antidoto");
        if (this.myPromoCardID > -1 && this.myCard != "") {
            String header;
            if (isMyTurn()) {
                header = LanguagesManager.getInstance().getString("bonus_popup_header_you_onturn");
            } else {
                header = LanguagesManager.getInstance().getString("bonus_popup_header_you_offturn");
            }

            String descName = LanguagesManager.getInstance().getString(this.myCard + "_TITLE");
            String descText = LanguagesManager.getInstance().getString(this.myCard + "_DESCRIPTION");
            gameActivity.submitPromotionalCard(this.myPromoCardID, this.myCard, header, descName, descText, true, false, "launchBonus");
        } else {
            if (this.myCard != "" && !isMyAntidoteOffTurn) {
                stage.addActor(new GameAlertBonus(this, this.alertsTexture, bonusTextures.get(myCard), myCard, false, true, languageDir));
            } else {
                readyToPlay();
            }
        }
    }

    private void addCurrentGameChips() {
        // Every number chip goes back to the bank first. Only values not already on the bank get
        // new chips, and the owner and the joiner draw from different lists.
        numbersChipBank.bringBackAllChips(true);
        ArrayList<Integer> newChips;
        if (iAmOwner) newChips = currentGame.getOwner_chips();
        else newChips = currentGame.getJoined_chips();
        ArrayList<Integer> currentChips = numbersChipBank.getChipsOnBankValues();

        for (int i = 0; i < newChips.size(); i++) {
            int number = (int) newChips.get(i);
            if (!currentChips.contains(number)) {
                // Each number has two consecutive regions, so number must be at least 1. Number 1
                // uses regions 0 and 1, and number 5 uses 8 and 9.
                GameChip newGameChip = new GameChip(this, this.chipsRegions.get((number * 2) - 2), this.chipsRegions.get((number * 2) - 1), number);
                newGameChip.setChipBank(numbersChipBank);
                numbersChipBank.placeChip(newGameChip, 0.0f);
                stage.addActor(newGameChip);
            }
        }
        refreshPlayButton();
    }

    private void addBonusPercentage(int percentageToAdd) {
        lastMoveBonusPercentage = lastMoveBonusPercentage + percentageToAdd;
        // Caps the bar at 100 so readyToPlay can test for exactly 100. With previous 80 and last
        // 15, adding 10 gives 25, which is clamped to 20.
        if (previousBonusPercentage + lastMoveBonusPercentage > 100) {
            lastMoveBonusPercentage = 100 - previousBonusPercentage;
        }
    }

    private void createMovementMarquee() {
        if (this.moveMarquee != null) {
            this.moveMarquee.remove();
            this.moveMarquee = null;
        }
        // Create a Nine-patched cell background
        TextureRegion region = new TextureRegion(boardTexture, 156, 206, 50, 50);
        // The 12 px borders keep the corners unstretched when the patch is resized to the move's
        // bounds.
        NinePatch whitepatch = new NinePatch(region, 12, 12, 12, 12);
        this.moveMarquee = new GameActor(whitepatch);
        // Disabled so the marquee never takes touches meant for the cells under it.
        this.moveMarquee.setTouchable(Touchable.disabled);

        ArrayList<ArrayList<Integer>> moveCoords = this.currentGame.getLast_mov_coords();

        Rectangle Boundaries = new Rectangle(10000, 10000, 0, 0);
        for (int i = 0; i < moveCoords.size(); i++) {
            int row = moveCoords.get(i).get(0), col = moveCoords.get(i).get(1);

            if (col < Boundaries.x) Boundaries.x = col;
            else if (col > Boundaries.width) Boundaries.width = col;
            if (row < Boundaries.y) Boundaries.y = row;
            else if (row > Boundaries.height) Boundaries.height = row;
        }

        // Until here x/y held the lowest column/row and width/height the highest. This turns them
        // into spans, so columns 2 to 4 give a width of 3 cells.
        Boundaries.width = (Boundaries.width - Boundaries.x) + 1;
        Boundaries.height = (Boundaries.height - Boundaries.y) + 1;

        float margin = 4, offsetY = -2;
        // Cells become pixels, with a 4 px margin on every side and a 2 px downward shift. With
        // columns 2 to 4 and a cellSize of 40: x = 2*40-4 = 76 and width = 3*40+8 = 128.
        Boundaries.x = Boundaries.x * this.currentGameBoard.cellSize - margin;
        Boundaries.y = Boundaries.y * this.currentGameBoard.cellSize - margin + offsetY;
        Boundaries.width = Boundaries.width * this.currentGameBoard.cellSize + 2 * margin;
        Boundaries.height = Boundaries.height * this.currentGameBoard.cellSize + 2 * margin;

        this.moveMarquee.setBounds(Boundaries.x, Boundaries.y, Boundaries.width, Boundaries.height);

        SequenceAction fadeinout = new SequenceAction();
        AlphaAction fadein = new AlphaAction();
        fadein.setAlpha(1f);
        fadein.setDuration(0.7f);
        fadein.setInterpolation(Interpolation.pow2);

        AlphaAction fadeout = new AlphaAction();
        fadeout.setAlpha(0f);
        fadeout.setDuration(0.7f);
        fadeout.setInterpolation(Interpolation.pow2);

        // Fade-out is queued first, so the marquee starts visible and then pulses at 0.7 s per
        // half cycle.
        fadeinout.addAction(fadeout);
        fadeinout.addAction(fadein);

        RepeatAction repeat = new RepeatAction();
        repeat.setAction(fadeinout);
        repeat.setCount(RepeatAction.FOREVER);
        this.moveMarquee.addAction(repeat);
        this.gameBoardRoot.addActor(this.moveMarquee);
    }
    public void showTip(String message) {
        float height = 100;
        TipPanel tip = new TipPanel(this.ScreenHeight - bottomMenu.getHeight(), this.ScreenWidth - 10, height, message, this.alertsTexture, this.languageDir);
        this.stage.addActor(tip);
        // Placed just under the bottom menu in draw order, so the menu stays on top of the tip.
        tip.setZIndex(this.bottomMenu.getZIndex() - 1);
    }
    private void showBlackTip(String header, String message) {
        float height = 100;
        BlackTipPanel tip = new BlackTipPanel(this.ScreenHeight - bottomMenu.getHeight(), this.ScreenWidth - 10, height, header, message, alertsTexture, this.languageDir);
        this.stage.addActor(tip);
        tip.setZIndex(this.bottomMenu.getZIndex() - 1);
    }

    private void applyNewGame() {
        currentGame = newGame;

        if (currentGame.getRule_set() == GameModel.RULE_SET_CLASSIC) {
            // Classic games allow two bought cards, and other rule sets keep the current limit.
            this.maxBoughtCardsPerGame = 2;
        }

        this.initGameRules(currentGame.rule_set);
        this.showTournamentIcon(currentGame.isTournament());
        // Cleared once consumed, so the pending game is applied only once.
        newGame = null;

        destroyAllAlerts();

        // A chip still held is returned before the banks are reset and the board is rebuilt.
        if (null != holdedChip) {
            holdedChip.bringMeBack();
        }

        operatorsChipBank.bringBackAllChips(true);
        numbersChipBank.bringBackAllChips(true);

        // The old board is wiped before the new one is built. Layout runs before fitBoardToScreen
        // so the fit measures the finished board.
        wipeGameBoard();
        currentGameBoard = GameBoardFactory.getInstance().GetGameBoard(currentGame.getBoard());
        InitGameBoardRoot();
        LayoutGameBoard();
        LayoutExistingChips(currentGame.getMatrix());
        fitBoardToScreen();

        // Without an attached activity a fixed user id is used
        if(this.gameActivity != null){
            myID = AppData.user.getId();
        } else {
            myID = 16;
        }

        // Must follow the myID assignment, since ownership is decided by comparing against it.
        iAmOwner = currentGame.getOwner_id() == myID;

        myUsedCard = "";
        this.updateMyData();
    }

    private void readyToPlay() {
        setPlayer1Turn((currentTurnID == currentGame.getOwner_id()), 0.7f);
        updateCardsNumberIcon();

        // Input stays blocked once the game has ended.
        if (checkGameEnd()) {
            allowInput = false;
        } else {
            allowInput = true;
        }
        animatingMove = false;
        gameSpeed = 1;

        // The bar counts as full only when both parts add up to exactly 100. Only then does the
        // random-bonus button become touchable.
        if (previousBonusPercentage + lastMoveBonusPercentage == 100) {
            showFullBarAnimations(true);
            gaBonusRandomButton.setTouchable(Touchable.enabled);
        } else {
            showFullBarAnimations(false);
        }
        if (IS_OFF_LINE || IS_TUTORIAL) {

            if (!isMyTurn()) {
                // Offline or tutorial: the AI plays the rival's turn
                pauseGame = true;
                gameActivity.madeIAMovement();
            } else {
                if (IS_TUTORIAL) {
                    // This tutorial step advances only when it becomes the player's turn.
                    if (tutorialSteps == 4) tutorialSteps++;
                }
            }

        }
    }

}
