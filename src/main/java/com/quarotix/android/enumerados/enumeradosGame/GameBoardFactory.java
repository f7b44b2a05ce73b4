/*
 * Holds one lazily created, process-wide set of template game boards and hands out copies of them.
 * The private constructor fills a two-level array, indexed by rule set slot and then board, with
 * five default-size boards for slot 0 and fifteen 14 by 14 boards for slot 1. Chosen cells on each
 * board get the ordinal of a GameBoard.CellType. GetGameBoard asks GameRulesManager.INSTANCE for
 * the active rule set, maps the tutorial onto the slot below it, and returns a fresh board
 * carrying the template's cell values. getGameBoardsCount reports how many boards a slot holds.
 */
package com.quarotix.android.enumerados.enumeradosGame;

public class GameBoardFactory {

	
	/**
	 * The first index is the rule set slot, 0 or 1, and the second is the board within it. Both
	 * inner arrays stay null until InitGameBoards allocates them.
	 */
	GameBoard[][]gameBoards = new GameBoard[2][];
	
	//Singleton
	private static GameBoardFactory instance;
	
	/**
	 * The first call builds the factory and with it all twenty templates in one go. Every later
	 * call returns that same object.
	 */
	public static GameBoardFactory getInstance(){
		if (instance == null){
			instance = new GameBoardFactory();
		}
		return instance;
	}
	//Builds all available Gameboards for every Ruleset.
	private GameBoardFactory(){
		// All templates are built here, before any caller can reach GetGameBoard or
		// getGameBoardsCount.
		InitGameBoards();
	}
	/**
	 * Each special cell is set by chained assignment: the ordinal on the right is stored into
	 * every cell on the left. A cell named in two chains would keep the value written last. Cells
	 * not listed keep whatever the GameBoard constructor put in them.
	 */
	private void InitGameBoards(){
		//First Ruleset
		gameBoards[0] = new GameBoard[5];
		
		//Board Nº1
		GameBoard gameBoard = new GameBoard();		
		//multiplier x2
		gameBoard.cells[3][2] = gameBoard.cells[18][1] = gameBoard.cells[15][4] = gameBoard.cells[6][5] =
		gameBoard.cells[17][6] = gameBoard.cells[2][13] = gameBoard.cells[4][11] = gameBoard.cells[16][13] =
		gameBoard.cells[13][16] = gameBoard.cells[5][18] = GameBoard.CellType.x2Cell.ordinal();
		//multiplier x3
		gameBoard.cells[5][0] = gameBoard.cells[8][1] = gameBoard.cells[14][3] = gameBoard.cells[1][6] =
		gameBoard.cells[0][7] = gameBoard.cells[19][8] = gameBoard.cells[20][9] = gameBoard.cells[8][17] =
		gameBoard.cells[3][20] = gameBoard.cells[14][17] = GameBoard.CellType.x3Cell.ordinal();
		//multiplier fill
		gameBoard.cells[4][3] = gameBoard.cells[17][0] = gameBoard.cells[12][5] = gameBoard.cells[11][6] = 
		gameBoard.cells[7][8] = gameBoard.cells[15][14] = gameBoard.cells[6][15] =gameBoard.cells[0][19] =
		gameBoard.cells[17][18] = gameBoard.cells[19][20] = GameBoard.CellType.fillCell.ordinal();
		
		// Rule set 0 positions reach index 20 in both places, so the default GameBoard needs cells
		// at least 21 by 21 or construction throws ArrayIndexOutOfBoundsException. Boards are
		// stored zero-based, so board Nº1 sits at index 0, and that is the index GetGameBoard
		// expects.
		gameBoards[0][0] = gameBoard; 
		//Board Nº2
		gameBoard = new GameBoard();
		
		// Cells hold CellType ordinals rather than enum values. Reordering the CellType constants
		// would change what every number stored here means.
		gameBoard.cells[1][2] = gameBoard.cells[6][1] = gameBoard.cells[15][0] = gameBoard.cells[16][3] =
		gameBoard.cells[5][4] = gameBoard.cells[17][8] = gameBoard.cells[8][13] = gameBoard.cells[4][15] =
		gameBoard.cells[16][15] = gameBoard.cells[14][17] = GameBoard.CellType.x2Cell.ordinal();
		
		// Ten x3 positions, as on every rule set 0 board, alongside ten x2 and ten fill positions.
		gameBoard.cells[4][3] = gameBoard.cells[11][0] = gameBoard.cells[19][4] = gameBoard.cells[2][5] =
		gameBoard.cells[18][5] = gameBoard.cells[1][10] = gameBoard.cells[17][14] = gameBoard.cells[11][16] =
		gameBoard.cells[3][18] = gameBoard.cells[13][20] = GameBoard.CellType.x3Cell.ordinal();
		
		gameBoard.cells[4][1] = gameBoard.cells[10][1] = gameBoard.cells[9][6] = gameBoard.cells[2][7] =
		gameBoard.cells[19][10] = gameBoard.cells[3][12] = gameBoard.cells[0][13] = gameBoard.cells[18][17] =
		gameBoard.cells[19][18] = gameBoard.cells[2][19] = GameBoard.CellType.fillCell.ordinal();
		
		gameBoards[0][1] = gameBoard;
		//Board Nº3
		gameBoard = new GameBoard();
		
		gameBoard.cells[11][4] = gameBoard.cells[8][5] = gameBoard.cells[6][7] = gameBoard.cells[17][8] =
		gameBoard.cells[0][9] = gameBoard.cells[20][11] = gameBoard.cells[3][12] = gameBoard.cells[14][13] =
		gameBoard.cells[7][14] = gameBoard.cells[12][17] = GameBoard.CellType.x2Cell.ordinal();
		
		gameBoard.cells[9][0] = gameBoard.cells[19][0] = gameBoard.cells[4][1] = gameBoard.cells[16][1] =
		gameBoard.cells[15][6] = gameBoard.cells[1][10] = gameBoard.cells[19][10] = gameBoard.cells[5][18] =
		gameBoard.cells[15][18] = gameBoard.cells[10][19] = GameBoard.CellType.x3Cell.ordinal();
		
		gameBoard.cells[3][2] = gameBoard.cells[17][2] = gameBoard.cells[12][3] = gameBoard.cells[2][11] =
		gameBoard.cells[17][10] = gameBoard.cells[13][14] = gameBoard.cells[11][16] = gameBoard.cells[3][18] =
		gameBoard.cells[17][18] = gameBoard.cells[1][20] = GameBoard.CellType.fillCell.ordinal();
		
		gameBoards[0][2] = gameBoard;
		//Board Nº4
		gameBoard = new GameBoard();
		
		gameBoard.cells[12][3] = gameBoard.cells[6][5] = gameBoard.cells[7][6] = gameBoard.cells[18][7] =
		gameBoard.cells[0][9] = gameBoard.cells[20][11] = gameBoard.cells[3][12] = gameBoard.cells[14][13] =
		gameBoard.cells[7][14] = gameBoard.cells[13][14] = GameBoard.CellType.x2Cell.ordinal();
		
		gameBoard.cells[3][2] = gameBoard.cells[14][1] = gameBoard.cells[11][2] = gameBoard.cells[4][17] =
		gameBoard.cells[16][11] = gameBoard.cells[6][13] = gameBoard.cells[11][16] = gameBoard.cells[18][17] =
		gameBoard.cells[17][18] = gameBoard.cells[1][20] = GameBoard.CellType.x3Cell.ordinal();
		
		gameBoard.cells[5][0] = gameBoard.cells[19][0] = gameBoard.cells[2][1] = gameBoard.cells[20][1] =
		gameBoard.cells[15][2] = gameBoard.cells[9][4] = gameBoard.cells[1][10] = gameBoard.cells[19][10] =
		gameBoard.cells[15][18] = gameBoard.cells[10][19] = GameBoard.CellType.fillCell.ordinal();
		
		gameBoards[0][3] = gameBoard;	
		//Board Nº5
		gameBoard = new GameBoard();

		gameBoard.cells[16][1] = gameBoard.cells[11][4] = gameBoard.cells[12][3] = gameBoard.cells[18][7] =
		gameBoard.cells[15][8] = gameBoard.cells[2][11] = gameBoard.cells[6][13] = gameBoard.cells[8][15] =
		gameBoard.cells[9][16] = gameBoard.cells[5][20] = GameBoard.CellType.x2Cell.ordinal();
		
		gameBoard.cells[11][0] = gameBoard.cells[13][2] = gameBoard.cells[14][5] = gameBoard.cells[17][6] =
		gameBoard.cells[20][9] = gameBoard.cells[1][10] = gameBoard.cells[5][14] = gameBoard.cells[4][17] =
		gameBoard.cells[7][18] = gameBoard.cells[10][19] = GameBoard.CellType.x3Cell.ordinal();
		
		gameBoard.cells[12][1] = gameBoard.cells[17][4] = gameBoard.cells[9][6] = gameBoard.cells[7][8] =
		gameBoard.cells[13][10] = gameBoard.cells[8][11] = gameBoard.cells[16][11] = gameBoard.cells[3][12] =
		gameBoard.cells[11][14] = gameBoard.cells[3][16] = GameBoard.CellType.fillCell.ordinal();
		
		// With index 4 filled, rule set 0 holds exactly five boards, which is what
		// getGameBoardsCount(0) returns.
		gameBoards[0][4] = gameBoard;	
		
		//Second Ruleset
		gameBoards[1] = new GameBoard[15];
		
		//Board Nº1
		gameBoard = new GameBoard(14,14);
		
		// Each rule set 1 board carries three x2, three x3 and two fill cells. Every index lies in
		// 0 to 13, within the 14 by 14 size passed to the constructor.
		gameBoard.cells[0][1] = gameBoard.cells[10][1] = gameBoard.cells[2][11] = GameBoard.CellType.x2Cell.ordinal();
		gameBoard.cells[3][0] = gameBoard.cells[9][10] = gameBoard.cells[12][13] = GameBoard.CellType.x3Cell.ordinal();
		gameBoard.cells[1][4] = gameBoard.cells[11][2] = GameBoard.CellType.fillCell.ordinal();
		gameBoards[1][0] = gameBoard;
		//Board Nº2
		gameBoard = new GameBoard(14,14);
		
		gameBoard.cells[2][3] = gameBoard.cells[11][8] = gameBoard.cells[3][10] = GameBoard.CellType.x2Cell.ordinal();
		gameBoard.cells[4][1] = gameBoard.cells[4][13] = gameBoard.cells[10][13] = GameBoard.CellType.x3Cell.ordinal();
		gameBoard.cells[5][2] = gameBoard.cells[9][4] = GameBoard.CellType.fillCell.ordinal();
		gameBoards[1][1] = gameBoard;	
		//Board Nº3
		gameBoard = new GameBoard(14,14);
		
		gameBoard.cells[9][2] = gameBoard.cells[5][4] = gameBoard.cells[10][13] = GameBoard.CellType.x2Cell.ordinal();
		gameBoard.cells[4][3] = gameBoard.cells[10][9] = gameBoard.cells[3][12] = GameBoard.CellType.x3Cell.ordinal();
		gameBoard.cells[2][11] = gameBoard.cells[6][11] = GameBoard.CellType.fillCell.ordinal();
		gameBoards[1][2] = gameBoard;
		//Board Nº4
		gameBoard = new GameBoard(14,14);
		
		// All eight special cells on this board have 13 as one of their two indices, so they sit
		// on the outermost rows or columns.
		gameBoard.cells[13][2] = gameBoard.cells[13][10] = gameBoard.cells[12][13] = GameBoard.CellType.x2Cell.ordinal();
		gameBoard.cells[2][13] = gameBoard.cells[4][13] = gameBoard.cells[6][13] = GameBoard.CellType.x3Cell.ordinal();
		gameBoard.cells[8][13] = gameBoard.cells[10][13] = GameBoard.CellType.fillCell.ordinal();
		gameBoards[1][3] = gameBoard;
		//Board Nº5
		gameBoard = new GameBoard(14,14);
		
		gameBoard.cells[3][0] = gameBoard.cells[9][0] = gameBoard.cells[6][7] = GameBoard.CellType.x2Cell.ordinal();
		gameBoard.cells[8][5] = gameBoard.cells[5][8] = gameBoard.cells[11][10] = GameBoard.CellType.x3Cell.ordinal();
		gameBoard.cells[1][2] = gameBoard.cells[13][2] = GameBoard.CellType.fillCell.ordinal();
		gameBoards[1][4] = gameBoard;
		//Board Nº6
		gameBoard = new GameBoard(14,14);
		
		gameBoard.cells[6][5] = gameBoard.cells[8][7] = gameBoard.cells[9][8] = GameBoard.CellType.x2Cell.ordinal();
		gameBoard.cells[4][3] = gameBoard.cells[5][4] = gameBoard.cells[10][9] = GameBoard.CellType.x3Cell.ordinal();
		gameBoard.cells[3][2] = gameBoard.cells[11][10] = GameBoard.CellType.fillCell.ordinal();
		gameBoards[1][5] = gameBoard;
		//Board Nº7
		gameBoard = new GameBoard(14,14);
		
		gameBoard.cells[3][2] = gameBoard.cells[4][3] = gameBoard.cells[11][10] = GameBoard.CellType.x2Cell.ordinal();
		gameBoard.cells[9][4] = gameBoard.cells[5][8] = gameBoard.cells[10][9] = GameBoard.CellType.x3Cell.ordinal();
		gameBoard.cells[8][5] = gameBoard.cells[6][7] = GameBoard.CellType.fillCell.ordinal();
		gameBoards[1][6] = gameBoard;
		//Board Nº8
		gameBoard = new GameBoard(14,14);
		
		gameBoard.cells[8][5] = gameBoard.cells[6][7] = gameBoard.cells[8][7] = GameBoard.CellType.x2Cell.ordinal();
		gameBoard.cells[9][4] = gameBoard.cells[6][5] = gameBoard.cells[5][8] = GameBoard.CellType.x3Cell.ordinal();
		gameBoard.cells[5][4] = gameBoard.cells[9][8] = GameBoard.CellType.fillCell.ordinal();
		gameBoards[1][7] = gameBoard;
		//Board Nº9
		gameBoard = new GameBoard(14,14);
		
		gameBoard.cells[5][4] = gameBoard.cells[8][5] = gameBoard.cells[11][10] = GameBoard.CellType.x2Cell.ordinal();
		gameBoard.cells[4][3] = gameBoard.cells[6][3] = gameBoard.cells[9][8] = GameBoard.CellType.x3Cell.ordinal();
		gameBoard.cells[2][1] = gameBoard.cells[12][1] = GameBoard.CellType.fillCell.ordinal();
		gameBoards[1][8] = gameBoard;
		//Board Nº10
		gameBoard = new GameBoard(14,14);
		
		gameBoard.cells[6][1] = gameBoard.cells[4][3] = gameBoard.cells[5][8] = GameBoard.CellType.x2Cell.ordinal();
		gameBoard.cells[3][2] = gameBoard.cells[1][4] = gameBoard.cells[2][5] = GameBoard.CellType.x3Cell.ordinal();
		gameBoard.cells[10][9] = gameBoard.cells[12][7] = GameBoard.CellType.fillCell.ordinal();
		gameBoards[1][9] = gameBoard;
		//Board Nº11
		gameBoard = new GameBoard(14,14);
	
		gameBoard.cells[8][1] = gameBoard.cells[9][10] = gameBoard.cells[4][13] = GameBoard.CellType.x2Cell.ordinal();
		gameBoard.cells[0][3] = gameBoard.cells[12][1] = gameBoard.cells[2][7] = GameBoard.CellType.x3Cell.ordinal();
		gameBoard.cells[11][8] = gameBoard.cells[5][4] = GameBoard.CellType.fillCell.ordinal();
		gameBoards[1][10] = gameBoard;
		//Board Nº12
		gameBoard = new GameBoard(14,14);
		
		gameBoard.cells[11][0] = gameBoard.cells[13][10] = gameBoard.cells[10][13] = GameBoard.CellType.x2Cell.ordinal();
		gameBoard.cells[13][2] = gameBoard.cells[13][12] = gameBoard.cells[12][13] = GameBoard.CellType.x3Cell.ordinal();
		gameBoard.cells[13][4] = gameBoard.cells[13][8] = GameBoard.CellType.fillCell.ordinal();
		gameBoards[1][11] = gameBoard;
		//Board Nº13
		gameBoard = new GameBoard(14,14);
		
		// This layout packs its cells near [0][0]: each x2 and x3 position has indices summing to
		// 5, and the fill cells sum to 1.
		gameBoard.cells[0][5] = gameBoard.cells[5][0] = gameBoard.cells[4][1] = GameBoard.CellType.x2Cell.ordinal();
		gameBoard.cells[1][4] = gameBoard.cells[2][3] = gameBoard.cells[3][2] = GameBoard.CellType.x3Cell.ordinal();
		gameBoard.cells[1][0] = gameBoard.cells[0][1] = GameBoard.CellType.fillCell.ordinal();
		gameBoards[1][12] = gameBoard;
		//Board Nº14
		gameBoard = new GameBoard(14,14);
		
		gameBoard.cells[10][3] = gameBoard.cells[13][10] = gameBoard.cells[8][13] = GameBoard.CellType.x2Cell.ordinal();
		gameBoard.cells[3][2] = gameBoard.cells[4][9] = gameBoard.cells[9][8] = GameBoard.CellType.x3Cell.ordinal();
		gameBoard.cells[2][13] = gameBoard.cells[5][4] = GameBoard.CellType.fillCell.ordinal();
		gameBoards[1][13] = gameBoard;
		//Board Nº15
		gameBoard = new GameBoard(14,14);
		
		gameBoard.cells[0][3] = gameBoard.cells[0][9] = gameBoard.cells[13][8] = GameBoard.CellType.x2Cell.ordinal();
		gameBoard.cells[0][5] = gameBoard.cells[0][7] = gameBoard.cells[13][4] = GameBoard.CellType.x3Cell.ordinal();
		gameBoard.cells[4][1] = gameBoard.cells[10][11] = GameBoard.CellType.fillCell.ordinal();
		// Fifteen boards now occupy indices 0 to 14, which matches the length allocated for rule
		// set 1.
		gameBoards[1][14] = gameBoard;
	}
	
	/**
	 * For example, with the active rule set at index 1 and index 3, the method copies board Nº4 of
	 * the second rule set. When the rule set equals TUTORIAL it is decremented, so tutorial play
	 * reuses the boards stored one slot below it. Any other rule set index of 2 or more falls
	 * outside gameBoards and throws.
	 */
	public GameBoard GetGameBoard(int index){
		// The rule set is read on every call, so the active set can change between calls without
		// rebuilding any template.
		int ruleSetIndex = GameRulesManager.INSTANCE.getRuleSetIndex();
		if(ruleSetIndex == GameRulesManager.INSTANCE.TUTORIAL){
			ruleSetIndex -= 1;
		}
		// Only the upper bound is checked, and only when the runtime enables assertions. Otherwise
		// a bad index shows up as an ArrayIndexOutOfBoundsException at the lookups below.
		assert index < gameBoards[ruleSetIndex].length : "Gameboard index is out of bounds!";
		
		// Return a copy so the stored template stays unchanged.
		GameBoard gb = new GameBoard(gameBoards[ruleSetIndex][index].cellsX, gameBoards[ruleSetIndex][index].cellsY);
		// The new board is built with the template's cellsX and cellsY before values are copied
		// in, so it takes the template's size.
		int[][] templateCells = gameBoards[ruleSetIndex][index].cells;
		for(int row = 0; row < templateCells.length; row++){
			for(int col = 0; col < templateCells[row].length; col++){
				gb.cells[col][row] = templateCells[col][row];
			}
		}
		
		// Each call allocates a new board, so two calls with the same index return independent
		// objects, and changing one affects neither the other nor the template.
		return gb;
	}
	
	public int getGameBoardsCount(int ruleSetIndex){
		// The slot is used as given, without the tutorial remapping in GetGameBoard. A value of 0
		// yields 5, 1 yields 15, and any other value throws ArrayIndexOutOfBoundsException.
		return gameBoards[ruleSetIndex].length;
	}
}
