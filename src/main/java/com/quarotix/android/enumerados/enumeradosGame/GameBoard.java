/*
 * Models a grid of cells and the chips placed on it, and scores a move written as an arithmetic
 * line such as 3+4=7. The cells grid holds cell-type ordinals and placedChips holds the chip, or
 * null, for each cell, both indexed [column][row]. putChipOnBoard snaps a dropped chip to the
 * nearest free, allowed cell. GetCurrentMoveScore first sorts chips into new ones (still
 * touchable) and earlier ones (touchable disabled), then checks alignment and the first-move rule,
 * then scores the row and/or column through getScoreInRange, recording the move's span and
 * fill-bar bonus. getLastMoveCoords and the coordinate helpers read that span, so they must run
 * after scoring.
 */
package com.quarotix.android.enumerados.enumeradosGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

public class GameBoard {

    /**
     * Cells store these constants as ordinals; getValue maps an ordinal back through values(), so
     * an ordinal outside 0..values().length-1 throws ArrayIndexOutOfBoundsException.
     */
    public enum CellType {
        numberCell,
        operatorCell,
        x2Cell,
        x3Cell,
        fillCell,
        centerCell,
        x4Cell,
        x6Cell,
        fillCell2,
        centerCell2,
        solidCell,
        CELL_TYPES;

        public static CellType getValue(int i) {
            return CellType.values()[i];
        }

    }

    // filled in from the current rule set in init()
    public static int NORMAL_FILL;

    /**
     * These statics are shared by every board, and each constructor overwrites them from the
     * current rule set.
     */
    public static int[] EXTRA_FILL;
    public static int EXTRA_MULTIPLIER;

    public int cellsX = 21;
    public int cellsY = 21;
    /**
     * Cell-type ordinal per cell, indexed [column][row]. init writes it, and GameCell.setDoubled
     * can later overwrite single entries.
     */
    public int cells[][];
    /**
     * Chip occupying each cell, or null, indexed [column][row]; a cell is at pixel
     * (column*cellSize, row*cellSize).
     */
    public GameChip placedChips[][];
    public int cellSize = 49;

    public Array<GameChip> getLastMovementPlacedChips() {
        return lastMovementPlacedChips;
    }

    public void setLastMovementChips(Array<GameChip> lastMovementPlacedChips) {
        this.lastMovementPlacedChips = lastMovementPlacedChips;
    }

    /**
     * Rebuilt by getInChipsOnBoard on each scoring pass: chips from earlier turns, new number
     * chips only, and all new chips.
     */
    private Array<GameChip> alreadyPlacedChips = new Array<GameChip>();
    private Array<GameChip> lastMovementPlacedChips = new Array<GameChip>();
    private Array<GameChip> currentMoveChips = new Array<GameChip>();

    /**
     * Fill-bar points for the move; reset to NORMAL_FILL at the start of each scoring pass and
     * raised by new number chips on fill cells.
     */
    private int currentMoveBonusBarPoints = NORMAL_FILL;

    public int getCurrentMoveBonusBarPoints() {
        return currentMoveBonusBarPoints;
    }

    /**
     * Error codes are negative, while a valid score sums digits 1-9 and is always positive, so
     * callers can tell them apart by sign.
     */
    public static final int SCORE_ERROR_FIRST_MOVE = -1;
    public static final int SCORE_ERROR_NO_REUSED_CHIPS = -2;
    public static final int SCORE_ERROR_MOVEMENT_NO_ALLOWED = -3;
    public static final int SCORE_ERROR_WRONG_CALCULATION = -4;

    /**
     * Per-direction results of the last scoring pass; calculateScoreInColumn reads rowScore to
     * decide whether to record its own span.
     */
    private int rowScore;
    private int columnScore;

    //for last move
    private int moveStartX;
    /**
     * The span of the last scored move in cells; all four at zero means no move is recorded, which
     * getLastMoveCoords treats as empty.
     */
    private int moveStartY;
    private int moveEndX;
    private int moveEndY;

    public GameBoard(){
        init();
    }

    public GameBoard(int cellsXgiven, int cellsYgiven){
        cellsX = cellsXgiven;
        cellsY = cellsYgiven;
        init();
    }

    /**
     * Loads the fill rules and builds a checkerboard layout: cells whose x and y have the same
     * parity hold operators (solid on the border) and the rest hold numbers. For example, (0,0) is
     * solid, (1,1) is an operator and (1,0) is a number.
     */
    private void init(){

        NORMAL_FILL = GameRulesManager.INSTANCE.getRuleSet().normal_fill;
        EXTRA_FILL = GameRulesManager.INSTANCE.getRuleSet().extra_fill;
        EXTRA_MULTIPLIER = GameRulesManager.INSTANCE.getRuleSet().extra_multiplier;

        cells = new int[cellsX][cellsY];
        placedChips = new GameChip[cellsX][cellsY];

        for (int i =0; i<cellsX; i++){
            for (int j=0; j<cellsY; j++){

                if((i%2 <= 0 && j%2 <=0)||(i%2 > 0 && j%2 > 0)){

                    if(j==0 || j==cellsY-1 || i==0 || i == cellsX -1){
                        cells[i][j] = CellType.solidCell.ordinal();
                    }else {
                        cells[i][j] = CellType.operatorCell.ordinal();
                    }
                }else{
                    cells[i][j] = CellType.numberCell.ordinal();
                }

                // The start cell goes just below the middle; on a 21x21 board that is (10,9), a
                // number cell by parity.
                if(i == cellsX/2 && j == cellsY/2-1){
                    cells[i][j]= CellType.centerCell.ordinal();
                }

                placedChips[i][j] = null;
            }
        }
    }

    public void wipeAllChips(){
        for (int i =0; i<cellsX; i++){
            for (int j=0; j<cellsY; j++){
                placedChips[i][j] = null;
            }
        }
        alreadyPlacedChips.clear();
        currentMoveChips.clear();
    }

    /**
     * Board size in pixels, e.g. 21 cells * 49 = 1029 on each axis.
     */
    public Vector2 SizeInPixels (){
        Vector2 retunedSize = new Vector2();
        retunedSize.x = cellsX * cellSize;
        retunedSize.y = cellsY * cellSize;
        return retunedSize;
    }

    /**
     * Converts a pixel position to a cell by integer division and scans the 3x3 block around it,
     * keeping in-board, empty cells whose type the chip allows. Example: (100,60) with cellSize 49
     * gives cell (2,1), so cells x 1..3, y 0..2 are tested; results are pixel corners of those
     * cells.
     */
    public Array<Vector2> getSurroundingCellsPositions(Vector2 targetPos, Array<GameBoard.CellType> validCellTypes) {
        Array<Vector2> cellsPositions = new Array<Vector2>();

        int centralPosX = (int) (targetPos.x / cellSize);
        int centralPosY = (int) (targetPos.y / cellSize);

        for (int i = -1; i < 2; i++) {
            int newX = centralPosX + i;
            for (int j = -1; j < 2; j++) {
                int newY = centralPosY + j;
                if (newX > -1 && newX < cellsX) {
                    if (newY > -1 && newY < cellsY) {
                        if (placedChips[newX][newY] == null) {
                            if (validCellTypes.contains(CellType.getValue(cells[newX][newY]), false)) {
                                cellsPositions.add(new Vector2(cellSize * newX, cellSize * newY));
                            }
                        }
                    }
                }
            }
        }
        return cellsPositions;
    }

    /**
     * Places the chip on whichever candidate cell corner is closest to the drop point and records
     * the cell in both the board and the chip.
     */
    public Vector2 putChipOnBoard(Vector2 targetPos, GameChip chip) {
        Vector2 newPosition;
        Array<Vector2> surroundingPositions = getSurroundingCellsPositions(targetPos, chip.getValidCellTypes());

        if (surroundingPositions.size == 0) {
            Gdx.app.log("NO PLACE", "NO PLACE!");
            // With no free allowed cell the chip is not placed and the shared Vector2.Zero
            // constant is returned.
            newPosition = Vector2.Zero;
        } else {
            newPosition = new Vector2(targetPos.x, targetPos.y);
            double distance = 10000000;
            double newDistance;
            Vector2 currentPos;
            for (int i = 0; i < surroundingPositions.size; i++) {
                currentPos = surroundingPositions.get(i);
                // Euclidean distance to each cell's corner; the strict < keeps the first candidate
                // on a tie, in scan order of x then y.
                newDistance = Math.sqrt((currentPos.x - targetPos.x) * (currentPos.x - targetPos.x) + (currentPos.y - targetPos.y) * (currentPos.y - targetPos.y));
                if (newDistance < distance) {
                    newPosition = currentPos;
                    distance = newDistance;
                }

            }
            placedChips[(int) (newPosition.x / cellSize)][(int) (newPosition.y / cellSize)] = chip;
            chip.setBoardCell((int) (newPosition.x / cellSize), (int) (newPosition.y / cellSize));
        }

        return newPosition;
    }

    /**
     * Empties the chip's cell and resets the chip's own cell to (0,0).
     */
    public void clearChipFromBoard(GameChip chip) {
        placedChips[(int) chip.getBoardCell().x][(int) chip.getBoardCell().y] = null;
        chip.setBoardCell(0, 0);
    }

    /**
     * Splits every chip on the board by touchability: enabled chips belong to the move being
     * scored, disabled ones to earlier turns.
     */
    private void getInChipsOnBoard() {

        alreadyPlacedChips.clear();
        lastMovementPlacedChips.clear();
        currentMoveChips.clear();

        // Scans row by row, so each list is ordered by row then column and element 0 of
        // currentMoveChips is the first new chip in that order.
        for (int row = 0; row < cellsY; row++) {
            for (int column = 0; column < cellsX; column++) {

                GameChip currentChip = placedChips[column][row];
                if (currentChip != null) {
                    if (currentChip.getTouchable() != Touchable.disabled) {
                        currentMoveChips.add(currentChip);

                        if(isNumber(currentChip)){
                            lastMovementPlacedChips.add(currentChip);
                        }
                    } else {
                        alreadyPlacedChips.add(currentChip);
                    }
                }

            }
        }
    }

    public void clearLastMoveCoords(){
        moveStartX = 0;
        moveStartY = 0;
        moveEndX = 0;
        moveEndY = 0;
    }

    /**
     * Returns a positive score or one of the SCORE_ERROR codes. It resets the bonus and span,
     * rescans the board, requires all new chips in one row or column, requires a center cell on
     * the first move, then scores each possible direction and keeps the higher.
     */
    public int GetCurrentMoveScore() {

        int score;

        currentMoveBonusBarPoints = NORMAL_FILL;

        clearLastMoveCoords();

        getInChipsOnBoard();

        // movement should be in a straight line
        if (currentMoveChips.size >= 1) {

            // A single new chip lies in both a row and a column, so both directions get scored.
            Boolean movementInSameRow = true;
            int row = (int)currentMoveChips.get(0).getBoardCell().y;
            for(GameChip chip:currentMoveChips){
                if((int)chip.getBoardCell().y != row){
                    movementInSameRow = false;
                    break;
                }
            }

            Boolean movementInSameColumn = true;
            int column = (int)currentMoveChips.get(0).getBoardCell().x;
            for(GameChip chip:currentMoveChips){
                if((int)chip.getBoardCell().x != column){
                    movementInSameColumn = false;
                    break;
                }
            }

            if(!movementInSameRow && !movementInSameColumn){
                Gdx.app.log("SCORE", "Chips are dispersed, not aligned");
                return SCORE_ERROR_MOVEMENT_NO_ALLOWED;
            }

            // move should use the center if no chip has been already placed
            if(alreadyPlacedChips.size < 1) {
                Boolean found = false;
                for (GameChip chip : currentMoveChips) {
                    if(cells[(int)chip.getBoardCell().x][(int)chip.getBoardCell().y] == CellType.centerCell.ordinal() || cells[(int)chip.getBoardCell().x][(int)chip.getBoardCell().y] == CellType.centerCell2.ordinal()){
                        found = true;
                        break;
                    }
                }
                if(!found){
                    Gdx.app.log("SCORE", "First move should use the starting cell!");
                    return SCORE_ERROR_FIRST_MOVE;
                }
            }

            // A direction that is not scored stays at MIN_VALUE, so it never wins the max below
            // nor blocks the column from recording its span.
            rowScore = Integer.MIN_VALUE;
            columnScore = Integer.MIN_VALUE;

            // at this point, chips are at least in a row...
            if(movementInSameRow) {
                rowScore = calculateScoreInRow(alreadyPlacedChips, currentMoveChips);
                Gdx.app.log("SCORE", "In same row: "+ rowScore);
            }

            // A single chip scored both ways keeps only the fill bonus of the direction that wins.
            int rowBonusBarPoints = currentMoveBonusBarPoints;
            // The row must be scored first: calculateScoreInColumn compares against rowScore, and
            // both calls add to the same bonus counter, which is why it is reset and the row's
            // value is restored when the column does not win.
            if(movementInSameColumn) {
                currentMoveBonusBarPoints = NORMAL_FILL;
                columnScore = calculateScoreInColumn(alreadyPlacedChips, currentMoveChips);
                Gdx.app.log("SCORE", "In same column: "+ columnScore);
                if(columnScore <= rowScore) currentMoveBonusBarPoints = rowBonusBarPoints;
            }

            // When both directions fail the larger error code wins, e.g. row -4 and column -3 give
            // -3.
            score = Math.max(rowScore, columnScore);

        }else {
            Gdx.app.log("SCORE", "No chips used? How did you get here in the first place?");
            return SCORE_ERROR_WRONG_CALCULATION;
        }

        return score;
    }

    /**
     * Finds the full equation span in the move's row: from the leftmost new chip it walks left
     * over contiguous chips, then right to the first '=', then takes one more chip as the result.
     * It returns an error code if the span has a gap, lacks an '=' or result, has new chips past
     * the result, or reuses no earlier chip.
     */
    private int calculateScoreInRow (Array<GameChip> alreadyPlacedChips,  Array<GameChip> currentMoveChips){
        int score = SCORE_ERROR_MOVEMENT_NO_ALLOWED;
        int startX;
        int endX;

        int row = (int)currentMoveChips.get(0).getBoardCell().y;
        // 10000 exceeds any column index, so the first chip always replaces it.
        startX = 10000;
        GameChip currentChip;

        for(GameChip chip:currentMoveChips) {
            int cellX = (int)chip.getBoardCell().x;
            if(cellX < startX){
                startX = cellX;
            }
        }

        // move back until an equal sign is found or nothing is there
        while (startX > 0) {
            // Stops one cell after an empty cell or an earlier turn's '=', so the span cannot
            // extend into a neighbouring, already scored equation.
            startX--;
            currentChip = placedChips[startX][row];
            if (currentChip == null) {
                startX++;
                break;
            } else {
                if (currentChip.getType() == GameChip.GameChipType.CHIP_EQUAL && currentChip.getDisabled()) {
                    startX++;
                    break;
                }
            }
        }

        // move forward until an equal sign is found
        endX = startX;
        // Any '=' ends this walk, new or old; an empty cell before it rejects the move, and
        // reaching the last column without one leaves endX at the edge, which the next check
        // rejects.
        while (endX < cellsX - 1) {
            endX++;
            currentChip = placedChips[endX][row];

            if (currentChip == null) {
                //error
                Gdx.app.log("SCORE", "No equal sign found");
                return score;
            } else if (currentChip.getType() == GameChip.GameChipType.CHIP_EQUAL) {
                break;
            }
        }

        // there should be a chip (any chip is O.K.)
        if (endX != cellsX - 1 && placedChips[endX + 1][row] != null) {
            // Moves endX onto the result chip after the '='.
            endX++;
        }else {
            //error
            Gdx.app.log("SCORE", "Chip after the equal is empty");
            return score;
        }

        // should have only one chip after the equal sign
        for (GameChip chip : currentMoveChips) {
            // A new chip past the result cell would be outside the scored equation.
            if(chip.getBoardCell().x > endX){
                //error
                Gdx.app.log("SCORE", "Found more than one chip after the equal");
                return score;
            }
        }

        // make sure the reused chips!=0
        if(alreadyPlacedChips.size > 0){
            // extra chips placed
            int reusedChips = (endX - startX + 1) - currentMoveChips.size;
            if( reusedChips<=0){
                Gdx.app.log("SCORE", "You should use at least one of the already placed chips on your move");
                return SCORE_ERROR_NO_REUSED_CHIPS;
            }
        }

        //full operation string
        score = getScoreInRange(startX, endX, row, row, currentMoveChips);

        // Recorded whenever evaluation is reached, even if getScoreInRange returned an error.
        moveStartX = startX;
        moveEndX = endX;
        moveStartY = row;
        moveEndY = row;

        return score;
    }

    /**
     * Same procedure as calculateScoreInRow, walking along the column's y axis.
     */
    private int calculateScoreInColumn (Array<GameChip> alreadyPlacedChips,  Array<GameChip> currentMoveChips){
        int score = SCORE_ERROR_MOVEMENT_NO_ALLOWED;
        int startY;
        int endY;

        int column = (int)currentMoveChips.get(0).getBoardCell().x;
        startY = 10000;
        GameChip currentChip;

        for(GameChip chip:currentMoveChips) {
            int cellY = (int)chip.getBoardCell().y;
            if(cellY < startY){
                startY = cellY;
            }
        }

        // move back until an equal sign is found or nothing is there
        while (startY > 0) {
            startY--;
            currentChip = placedChips[column][startY];
            if (currentChip == null) {
                startY++;
                break;
            } else {
                if (currentChip.getType() == GameChip.GameChipType.CHIP_EQUAL && currentChip.getDisabled()) {
                    startY++;
                    break;
                }
            }
        }

        // move downward until an equal sign is found
        endY = startY;
        while (endY < cellsY - 1) {
            endY++;
            currentChip = placedChips[column][endY];

            if (currentChip == null) {
                //error
                Gdx.app.log("SCORE", "No equal sign found");
                return score;
            } else if (currentChip.getType() == GameChip.GameChipType.CHIP_EQUAL) {
                break;
            }

        }

        // there should be a chip (any chip is O.K.)
        if (endY != cellsY -1 && placedChips[column][endY + 1] != null) {
            endY++;
        }else {
            //error
            Gdx.app.log("SCORE", "Chip after the equal is empty");
            return score;
        }

        // should have only one chip after the equal sign
        for (GameChip chip : currentMoveChips) {
            if(chip.getBoardCell().y > endY){
                //error
                Gdx.app.log("SCORE", "Found more than one chip after the equal");
                return score;
            }
        }

        // make sure the reused chips!=0
        if(alreadyPlacedChips.size > 0){
            // extra chips placed
            int reusedChips = (endY - startY + 1) - currentMoveChips.size;
            if( reusedChips<=0){
                Gdx.app.log("SCORE", "You should use at least one of the already placed chips on your move");
                return SCORE_ERROR_NO_REUSED_CHIPS;
            }
        }

        //full operation string
        score = getScoreInRange(column, column, startY, endY, currentMoveChips);

        // Only a column score higher than the row score replaces the recorded span; when the row
        // was not scored rowScore is MIN_VALUE, so the column always records.
        if(score > rowScore){
            moveStartX = column;
            moveEndX = column;
            moveStartY = startY;
            moveEndY = endY;
        }

        return score;
    }

    /**
     * Reads the span in order, builds its text, evaluates it left to right and sums each number
     * times its cell multiplier. Example: 3+4=7 with the new 4 on an x2Cell gives 3+8+7 = 18, and
     * the arithmetic 0+3+4 = 7 matches the result chip.
     */
    private int getScoreInRange(int startX, int endX,int startY,int endY,  Array<GameChip> currentMoveChips){
        GameChip chip;
        boolean chipIsInCurrentMove;
        int cellMultiplier = 1;
        int number;
        int score = 0;
        String moveString = "";

        int operationResult = 0;
        // The last cell of the span is the result chip that follows the '='.
        int givenResult = placedChips[endX][endY].getType().getValue();

        // Starting as if after a plus adds the first number to 0.
        GameChip.GameChipType previousChipType = GameChip.GameChipType.CHIP_PLUS;

        for (int j = startY; j <= endY; j++) {
            for (int i = startX; i <= endX; i++) {

                chip = placedChips[i][j];
                switch (chip.getType()) {
                    case CHIP_PLUS:
                        moveString += "+";
                        break;
                    case CHIP_LESS:
                        moveString += "-";
                        break;
                    case CHIP_EQUAL:
                        moveString += "=";
                        break;
                    default:
                        //number
                        number = chip.getType().getValue();
                        moveString += number;

                        cellMultiplier = 1;
                        // Cell multipliers and fill bonuses apply only to chips placed this move,
                        // so reused chips count at face value.
                        chipIsInCurrentMove = currentMoveChips.contains(chip, false);

                        if(chipIsInCurrentMove){
                            switch(CellType.getValue(cells[i][j])) {
                                case centerCell:
                                case x2Cell:
                                    cellMultiplier = 2;
                                    break;
                                case centerCell2:
                                case x4Cell:
                                    cellMultiplier = 4;
                                    break;
                                case x3Cell:
                                    cellMultiplier = 3;
                                    break;
                                case x6Cell:
                                    cellMultiplier = 6;
                                    break;
                                case fillCell:
                                    // The number's value picks the extra fill entry, value 1 using
                                    // index 0; this bonus is added even if the expression is later
                                    // rejected.
                                    currentMoveBonusBarPoints += EXTRA_FILL[number-1];
                                    break;
                                case fillCell2:
                                    currentMoveBonusBarPoints += EXTRA_FILL[number-1] * EXTRA_MULTIPLIER;
                                    break;
                                default:
                                    break;
                            }
                        }

                        // The result digit after '=' is also added to the score.
                        score += number * cellMultiplier;

                        // A number after '=' is neither added nor subtracted, so it stays out of
                        // operationResult.
                        if (previousChipType == GameChip.GameChipType.CHIP_PLUS) {
                            operationResult += number;
                        } else if (previousChipType == GameChip.GameChipType.CHIP_LESS) {
                            operationResult -= number;
                        }
                        break;
                }
                previousChipType = chip.getType();
            }
        }

        if(operationResult != givenResult){
            Gdx.app.log("SCORE", "Operation does not match. It is " + operationResult + " and should be " + givenResult);
            return SCORE_ERROR_WRONG_CALCULATION;
        }

        // a regular expression that checks for a little order in the chip string
        if(!moveString.matches("\\b([1-9](\\+|\\-))++[1-9]\\=[1-9]\\b")){
            // The pattern accepts only single digits 1-9 alternating with + or -, then one '=' and
            // one digit, e.g. 3+4-2=5; two adjacent numbers or a multi-digit value fail it.
            Gdx.app.log("SCORE", "Operation expression does not match");
            return SCORE_ERROR_WRONG_CALCULATION;
        }

        return score;
    }

    /**
     * Acts on the new chips from the latest scan, so it matches the most recent
     * GetCurrentMoveScore call.
     */
    public void disableCurrentMoveChips(){
        for (GameChip chip : currentMoveChips) {
            chip.disableMe();
        }
    }

    /**
     * Each entry is [row, column, isNew], as built by getLastMoveCoords; the first and last
     * entries give the line's two ends.
     */
    public boolean doesMoveFillsLine(ArrayList<ArrayList<Integer>> moveCoords){

        boolean itFills = false;

        // the move has at least one new chip to be valid...
        if(moveCoords!=null && moveCoords.size() >= 1) {

            // only one line in this move. The beginning and end coordinates of the move define the direction of the line
            int startX = moveCoords.get(0).get(1);
            int endX = moveCoords.get(moveCoords.size()-1).get(1);
            int startY = moveCoords.get(0).get(0);
            int endY = moveCoords.get(moveCoords.size()-1).get(0);

            // a line is filled when, at both of its ends, the next cell is solid or lies outside the board

            // ask for horizontal filling
            if(startY == endY) {

                // For a single-cell list startY equals endY, so it is tested horizontally.
                if ((startX == 0 || cells[startX - 1][startY] == CellType.solidCell.ordinal()) && (endX == cellsX - 1 || cells[endX + 1][startY] == CellType.solidCell.ordinal())) {

                    itFills = true;

                }
            }else{

                if ((startY == 0 || cells[startX][startY - 1] == CellType.solidCell.ordinal()) && (endY == cellsY - 1 || cells[startX][endY + 1] == CellType.solidCell.ordinal())) {

                    itFills = true;

                }
            }
        }

        return itFills;
    }

    /**
     * Lists every cell of the recorded span in row-then-column order as [row, column, 1 if a new
     * chip sits there else 0].
     */
    public ArrayList<ArrayList<Integer>> getLastMoveCoords(){

        ArrayList<ArrayList<Integer>> lastMoveCoords = new ArrayList<>();

        // All-zero coordinates mean no span was recorded, so the list stays empty.
        if(moveStartX != 0 || moveEndX != 0 || moveStartY != 0 || moveEndY != 0) {

            // fill in all coordinates between the last move limits (this already includes existing chips, that's why we need to check what's at the cell)
            for (int row = moveStartY; row<=moveEndY; row++) {
                for (int column = moveStartX; column<=moveEndX; column++) {
                    ArrayList<Integer> newEntry = new ArrayList<>();
                    newEntry.add(row);
                    newEntry.add(column);

                    boolean isnew = false;

                    for(GameChip chip: currentMoveChips){
                        if(chip.getBoardCell().x == column && chip.getBoardCell().y == row){
                            isnew = true;
                            break;
                        }
                    }
                    newEntry.add((isnew ? 1 : 0));
                    lastMoveCoords.add(newEntry);
                }
            }

        }

        return lastMoveCoords;
    }

    /**
     * Snapshot of chip values with rows outermost, so matrix.get(row).get(column) reads
     * placedChips[column][row]; empty cells give 0.
     */
    public ArrayList<ArrayList<Integer>> getMatrix(){
        ArrayList<ArrayList<Integer>> matrix = new ArrayList<ArrayList<Integer>>();

        for (int row = 0; row < cellsY; row++) {
            ArrayList<Integer> columnList = new ArrayList<Integer>();
            for (int column = 0; column < cellsX; column++) {
                GameChip chipThere = placedChips[column][row];
                if(chipThere == null){
                    columnList.add(0);
                }else {
                    columnList.add(chipThere.getType().getValue());
                }
            }
            matrix.add(columnList);
        }
        return matrix;
    }

    /**
     * Counts cells flagged new whose chip has a value of at least 1.
     */
    public Boolean usedAllChipsInMovement(ArrayList<ArrayList<Integer>> moveCoords){

        int newChips = 0;
        for(int i=0; i < moveCoords.size(); i++) {

            int row = moveCoords.get(i).get(0);
            int col = moveCoords.get(i).get(1);
            int isnew = moveCoords.get(i).get(2);
            GameChip chip = placedChips[col][row];

            if(isnew!=0 && chip != null && chip.getType().getValue() >= 1){
                newChips++;
            }
        }

        // True only from five such chips upward.
        return newChips > 4;
    }

    /**
     * Recomputes the fill-bar total from a coordinate list, starting at NORMAL_FILL and adding the
     * fill-cell bonus of each new chip, so it can be used without rescoring the move.
     */
    public int bonusAchievedInMovement(ArrayList<ArrayList<Integer>> moveCoords){

        int bonuspoints = NORMAL_FILL;

        for(int i=0; i < moveCoords.size(); i++) {

            int row = moveCoords.get(i).get(0);
            int col = moveCoords.get(i).get(1);
            int isnew = moveCoords.get(i).get(2);
            GameChip chip = placedChips[col][row];

            if(isnew == 1 && chip != null){

                if (cells[col][row] == CellType.fillCell.ordinal()) {
                    bonuspoints += EXTRA_FILL[chip.getValue()-1];
                }else if (cells[col][row] == CellType.fillCell2.ordinal()) {
                    bonuspoints += EXTRA_FILL[chip.getValue()-1] * EXTRA_MULTIPLIER;
                }
            }

        }
        return bonuspoints;
    }

    /**
     * Every chip type other than plus, minus and equals counts as a number.
     */
    public boolean isNumber(GameChip chip) {
        boolean result = false;
        switch(chip.getType()) {
            case CHIP_PLUS:
            case CHIP_LESS:
            case CHIP_EQUAL:
                result = false;
                break;
            default:
                result = true;
        }
        return result;
    }
}
