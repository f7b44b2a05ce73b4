/*
 * Builds a Game on the computer's turn with fixed chip pools. It converts the game to a GameModel,
 * lets IA5.makeMovement play, and converts the result back so the test can inspect turn, turn
 * count, matrix, scores and status. The board-based cases start from GameBoardTest's Xpress board,
 * either empty or after its 3+4=7 opening. One test replays the computer's move on a fresh
 * GameBoard so that the board's own scoring judges whether the move is legal.
 */
package com.quarotix.android.enumerados.ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarotix.android.enumerados.entity.Game;
import com.quarotix.android.enumerados.entity.GameModel;
import com.quarotix.android.enumerados.enumeradosGame.GameBoard;
import com.quarotix.android.enumerados.enumeradosGame.GameBoardTest;
import com.quarotix.android.enumerados.request.AuthValues;
import com.quarotix.android.enumerados.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The computer's turn in an offline Xpress game, as GameActivity.madeIAMovement plays it.
 */
public class IA5Test {
	/**
	 * The human is the game's owner and the computer is the joined player; IA5 is always built
	 * with the BOT id.
	 */
	private static final int HUMAN = 0, BOT = 1;

	@BeforeClass
	public static void quietLog() {
		// Reuses GameBoardTest's proxy Gdx.app, so the boards built here can log without libGDX
		// natives.
		GameBoardTest.quietLog();
	}

	/**
	 * An offline game as GameActivity.launchGame(1) makes it, with fixed chips, on the computer's
	 * turn.
	 */
	private static Game offlineGame(int turnCount, GameBoard board) {
		Game game = new Game();
		game.setStatus(1);
		game.setOwner_id(HUMAN);
		game.setJoined_id(BOT);
		game.setTurn(BOT);
		game.setTurn_count(turnCount);
		game.setTournament_id(1);
		game.setRule_set(GameModel.RULE_SET_EXPRESS);
		game.setBoard(5);
		// The matrix and the last move's coordinates are copied from the board, so the computer
		// sees the chips already laid.
		game.setMatrix(board.getMatrix());
		game.setLast_mov_coords(board.getLastMoveCoords());
		HashMap<String, Object> extraData = new HashMap<String, Object>();
		// Four fixed lists of five digits each, stored under joined_pool, give the computer the
		// same chips on every run.
		extraData.put("joined_pool", new ArrayList<ArrayList<Integer>>(Arrays.asList(
				new ArrayList<Integer>(Arrays.asList(2, 3, 5, 6, 8)),
				new ArrayList<Integer>(Arrays.asList(1, 4, 5, 7, 9)),
				new ArrayList<Integer>(Arrays.asList(2, 3, 4, 6, 9)),
				new ArrayList<Integer>(Arrays.asList(1, 2, 5, 8, 9)))));
		game.setExtra_data(extraData);
		return game;
	}

	private static Game computerPlays(Game game) {
		IA5 ia = new IA5(new AuthValues(game.joined_id, null, null));
		// The Game is converted to a GameModel, IA5 moves on it with Constants.MAX_SCORE_GOAL as
		// the goal, and the result is converted back into a Game.
		return GameModel.parseGameModelToGame(ia.makeMovement(GameModel.parseGameToGameModel(game), Constants.MAX_SCORE_GOAL));
	}

	@Test
	public void computerOpensAnEmptyBoard() {
		// the human passed turn 0
		Game game = offlineGame(1, GameBoardTest.xpressBoard());
		// The score and chat icon for turn 0 are set here so that the asserts below can show the
		// computer's move leaves them untouched.
		game.setScoreInTurn(0, 0);
		game.setChatIconInTurn(0, 5);

		game = computerPlays(game);

		assertEquals(HUMAN, game.getTurn());
		assertEquals(2, game.getTurn_count());
		// The matrix is indexed row first, so get(6).get(7) is the centre cell at x7, y6.
		assertTrue(game.getMatrix().get(6).get(7) > 0);
		assertTrue(game.getLast_mov_points() > 0);
		// joined_points starts at 0, so after one move it must equal the move's points, and so
		// must the score recorded for turn 1.
		assertEquals(game.getLast_mov_points(), game.getJoined_points());
		assertEquals(game.getLast_mov_points(), game.getScoreInTurn(1));
		assertEquals(0, game.getScoreInTurn(0));
		assertEquals(5, game.getChatIconInTurn(0));
	}

	@Test
	public void computerBuildsOnTheBoardByTheRules() {
		// a tutorial played earlier in the same process
		new IA5(new AuthValues(BOT, null, null)).setTutorial();
		GameBoard board = GameBoardTest.afterFirstMove();
		Game game = offlineGame(1, board);
		game.setOwner_points(21);

		game = computerPlays(game);

		// The computer's move, laid on the human's chips, passes the board's own check.
		GameBoard check = GameBoardTest.xpressBoard();
		// Every chip on the board before the computer's move is put down on the fresh board as one
		// move, then scored and disabled, just as in afterFirstMove. This makes those chips count
		// as already played.
		ArrayList<ArrayList<Integer>> before = board.getMatrix();
		for (int row = 0; row < before.size(); row++)
			for (int col = 0; col < before.get(row).size(); col++)
				if (before.get(row).get(col) != 0) GameBoardTest.put(check, col, row, before.get(row).get(col));
		check.GetCurrentMoveScore();
		check.disableCurrentMoveChips();
		boolean reused = false;
		for (ArrayList<Integer> coord : game.getLast_mov_coords()) {
			// Each coordinate is read as row, column, flag. A flag of 1 marks a chip the computer
			// placed; any other value marks a board chip it reused.
			if (coord.get(2) == 1) {
				// Each newly placed chip must land on a cell that was empty before the move.
				assertEquals(0, (int) before.get(coord.get(0)).get(coord.get(1)));
				GameBoardTest.put(check, coord.get(1), coord.get(0), game.getMatrix().get(coord.get(0)).get(coord.get(1)));
			} else {
				reused = true;
			}
		}
		// The move must reuse at least one chip already on the board. It also has to score above
		// zero on the fresh board, where the error codes from GameBoardTest's cases would
		// otherwise show up.
		assertTrue(reused);
		assertTrue(check.GetCurrentMoveScore() > 0);
		assertTrue(game.getJoined_points() > 0);
	}

	@Test
	public void lastTurnEndsTheGame() {
		// With the turn count at 7, the computer's move makes it 8. That move ends the game, and
		// the computer wins because its 100 points beat the human's 0.
		Game game = offlineGame(7, GameBoardTest.afterFirstMove());
		game.setJoined_points(100);

		game = computerPlays(game);

		assertEquals(8, game.getTurn_count());
		assertEquals(HUMAN, game.getTurn());
		assertEquals(Game.JOINED_WON_GAME, game.getStatus());
		// a game the computer has won gets no more moves, even on its turn
		game.setTurn(BOT);
		// The turn is handed back to the computer first, so only the finished status can be what
		// makes makeMovement return null.
		assertNull(new IA5(new AuthValues(BOT, null, null)).makeMovement(GameModel.parseGameToGameModel(game), Constants.MAX_SCORE_GOAL));
	}
}
