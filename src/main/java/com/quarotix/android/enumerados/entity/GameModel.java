package com.quarotix.android.enumerados.entity;

import com.quarotix.android.enumerados.enumeradosGame.GameBoard;
import com.quarotix.android.enumerados.enumeradosGame.GameBoardFactory;
import com.quarotix.android.enumerados.enumeradosGame.GameRulesManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The game as the computer player (ia.IA5) sees it: the board as an int matrix indexed
 * [row][column] (0 empty, 1..9 numbers, 10 joker, -1 plus, -2 minus, -3 equals), with the rules and
 * the board layout of the Game it was made from.
 */
public class GameModel {

	/**
	 * Rule set indices, in GameRulesManager's order.
	 */
	public static final int RULE_SET_CLASSIC = 0;
	public static final int RULE_SET_EXPRESS = 1;

	public static final int NUMBER_CHIPS = Game.NUM_CHIPS;
	public static final int MAX_PROGESS_BONUS = 100;

	public int id;
	public int status;
	public int turn;
	public int turn_count;
	public int owner_id;
	public int joined_id;
	public int owner_points;
	public int joined_points;
	public int last_mov_points;
	public int owner_bonus_progress;
	public int joined_bonus_progress;
	// Game.ID_TOURNAMENT_GENERAL when the game has none
	public int tournament_id;

	public int[][] matrix;
	// rows of {row, column, 1 for a new chip or 0 for a reused one}
	public int[][] last_mov_coords;
	// Per-turn values written during the move, e.g. SCORE_TURN_3. They go back to the Game as strings.
	public JSONObject extra_data = new JSONObject();

	private Game game;
	private GameRules rules;
	private GameBoard gameBoard;
	private int rowCenter, columnCenter;

	private GameModel(Game game) {
		this.game = game;
		rules = GameRulesManager.INSTANCE.getRuleSet(game.rule_set);
		// The factory reads the layout from the rule set in use, as EnumeradosGame.applyNewGame does.
		GameRulesManager.INSTANCE.setRulesSet(game.rule_set);
		gameBoard = GameBoardFactory.getInstance().GetGameBoard(game.board);
		for (int x = 0; x < gameBoard.cellsX; x++) {
			for (int y = 0; y < gameBoard.cellsY; y++) {
				if (gameBoard.cells[x][y] == GameBoard.CellType.centerCell.ordinal()) {
					columnCenter = x;
					rowCenter = y;
				}
			}
		}
	}

	public static GameModel parseGameToGameModel(Game game) {
		GameModel model = new GameModel(game);
		model.id = game.id;
		model.status = game.status;
		model.turn = game.turn;
		model.turn_count = game.turn_count;
		model.owner_id = game.owner_id;
		model.joined_id = game.joined_id;
		model.owner_points = game.owner_points;
		model.joined_points = game.joined_points;
		model.last_mov_points = game.last_mov_points;
		model.owner_bonus_progress = game.owner_bonus_progress;
		model.joined_bonus_progress = game.joined_bonus_progress;
		model.tournament_id = game.tournament_id != null ? game.tournament_id : Game.ID_TOURNAMENT_GENERAL;

		// A new game's matrix is an empty list.
		model.matrix = new int[model.getBoardRows()][model.getBoardColumns()];
		if (game.matrix != null) {
			for (int r = 0; r < game.matrix.size(); r++) {
				for (int c = 0; c < game.matrix.get(r).size(); c++) {
					model.matrix[r][c] = game.matrix.get(r).get(c);
				}
			}
		}
		int coords = game.last_mov_coords != null ? game.last_mov_coords.size() : 0;
		model.last_mov_coords = new int[coords][3];
		for (int i = 0; i < coords; i++) {
			for (int j = 0; j < 3; j++) {
				model.last_mov_coords[i][j] = game.last_mov_coords.get(i).get(j);
			}
		}
		return model;
	}

	/**
	 * Writes the model's move back into the Game it was made from and returns that Game; null for
	 * a null model (no move was made).
	 */
	public static Game parseGameModelToGame(GameModel model) {
		if (model == null) return null;
		Game game = model.game;
		game.status = model.status;
		game.turn = model.turn;
		game.turn_count = model.turn_count;
		game.owner_points = model.owner_points;
		game.joined_points = model.joined_points;
		game.last_mov_points = model.last_mov_points;
		game.owner_bonus_progress = model.owner_bonus_progress;
		game.joined_bonus_progress = model.joined_bonus_progress;

		ArrayList<ArrayList<Integer>> matrix = new ArrayList<ArrayList<Integer>>();
		for (int[] row : model.matrix) {
			ArrayList<Integer> columns = new ArrayList<Integer>();
			for (int value : row) {
				columns.add(value);
			}
			matrix.add(columns);
		}
		game.matrix = matrix;

		ArrayList<ArrayList<Integer>> coords = new ArrayList<ArrayList<Integer>>();
		for (int[] coord : model.last_mov_coords) {
			ArrayList<Integer> entry = new ArrayList<Integer>();
			for (int value : coord) {
				entry.add(value);
			}
			coords.add(entry);
		}
		game.last_mov_coords = coords;

		// Game reads per-turn values as strings (getExtraDataInt).
		HashMap<String, Object> extraData = game.getExtra_data();
		Iterator<String> keys = model.extra_data.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			extraData.put(key, model.extra_data.opt(key).toString());
		}
		game.setExtra_data(extraData);
		return game;
	}

	public boolean isOwnerTurn() {
		return turn == owner_id;
	}

	public int getNumberTurns() {
		return rules.number_turns;
	}

	public int getBoardRows() {
		return gameBoard.cellsY;
	}

	public int getBoardColumns() {
		return gameBoard.cellsX;
	}

	public int getBoardRowCenter() {
		return rowCenter;
	}

	public int getBoardColumnCenter() {
		return columnCenter;
	}

	/**
	 * A copy of the chip set the game deals the player to move for this turn: the refill after a
	 * player's turn asks for the set of turn_count + 1 (EnumeradosGame.prepareNewNumbers). The
	 * tutorial has only set 0.
	 */
	public int[] getActualNumbers() {
		int turnNum = game.rule_set == GameRulesManager.INSTANCE.TUTORIAL ? 0 : Math.max(turn_count - 1, 0);
		ArrayList<Integer> chips = game.getChipSetForTurn(isOwnerTurn(), turnNum);
		int[] numbers = new int[NUMBER_CHIPS];
		for (int i = 0; i < NUMBER_CHIPS; i++) {
			numbers[i] = chips.get(i);
		}
		return numbers;
	}

	/**
	 * The Card.BonusCard ordinal of the card used in the given turn (entries of last_used_cards
	 * are [turn, card, random, promotion]), or -1 for none.
	 */
	public int getCardUsedInTurn(int turn) {
		if (game.last_used_cards != null) {
			for (ArrayList<String> card : game.last_used_cards) {
				if (Integer.parseInt(card.get(0)) == turn) {
					return Card.BonusCard.valueOf(card.get(1)).ordinal();
				}
			}
		}
		return -1;
	}

	/**
	 * The multiplier of the board cell, as GameBoard scores a new chip on it.
	 */
	public int getMultiply(int row, int col) {
		switch (GameBoard.CellType.getValue(gameBoard.cells[col][row])) {
			case centerCell:
			case x2Cell:
				return 2;
			case centerCell2:
			case x4Cell:
				return 4;
			case x3Cell:
				return 3;
			case x6Cell:
				return 6;
			default:
				return 1;
		}
	}

	public int getExtraPointsUseAllChips() {
		return rules.used_all_chips_bonus;
	}

	public int getExtraPointsFillLine() {
		return rules.filled_line_bonus;
	}

	/**
	 * Bonus bar points of a move, as GameBoard.bonusAchievedInMovement counts them: the normal fill
	 * plus the extra fill of each new number on a fill cell.
	 */
	public int getBonusProgressForMoveCoords(int[][] coords) {
		int bonusPoints = rules.normal_fill;
		for (int[] coord : coords) {
			int row = coord[0];
			int col = coord[1];
			if (coord[2] == 1) {
				if (gameBoard.cells[col][row] == GameBoard.CellType.fillCell.ordinal()) {
					bonusPoints += rules.extra_fill[matrix[row][col] - 1];
				} else if (gameBoard.cells[col][row] == GameBoard.CellType.fillCell2.ordinal()) {
					bonusPoints += rules.extra_fill[matrix[row][col] - 1] * rules.extra_multiplier;
				}
			}
		}
		return bonusPoints;
	}

	public int getPointsForPlayerId(int id) {
		return id == owner_id ? owner_points : joined_points;
	}

	public int getPointsForOpponentForPlayerId(int id) {
		return id == owner_id ? joined_points : owner_points;
	}

	public void addChatIconInActualTurn(int icon) {
		try {
			extra_data.put("CHAT_ICON_TURN_" + turn_count, icon);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
