package com.quarotix.android.enumerados.enumeradosGame;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Move rules on Xpress board 5 (14x14, centre at x7 y6, a x3 cell at x5 y4). No libGDX natives:
 * Gdx.app only takes the board's log lines.
 */
public class GameBoardTest {

	@BeforeClass
	public static void quietLog() {
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(),
				new Class<?>[] { Application.class }, (proxy, method, args) -> null);
	}

	/**
	 * Places the chips of an equation such as "3+4=7" from cell (x, y), one cell per chip along
	 * (dx, dy), as a drop on each cell would.
	 */
	public static void putLine(GameBoard board, int x, int y, int dx, int dy, String equation) {
		for (char c : equation.toCharArray()) {
			put(board, x, y, c == '+' ? -1 : c == '-' ? -2 : c == '=' ? -3 : c - '0');
			x += dx;
			y += dy;
		}
	}

	public static void put(GameBoard board, int x, int y, int value) {
		GameChip chip = new GameChip(null, new TextureRegion(), new TextureRegion(), value);
		board.putChipOnBoard(new Vector2(x * board.cellSize, y * board.cellSize), chip);
	}

	public static GameBoard xpressBoard() {
		GameRulesManager.INSTANCE.setRulesSet(GameRulesManager.INSTANCE.XPRESS);
		return GameBoardFactory.getInstance().GetGameBoard(5);
	}

	public static GameBoard afterFirstMove() {
		GameBoard board = xpressBoard();
		putLine(board, 3, 6, 1, 0, "3+4=7");
		board.GetCurrentMoveScore();
		board.disableCurrentMoveChips();
		return board;
	}

	@Test
	public void firstMove() {
		GameBoard board = xpressBoard();
		putLine(board, 3, 6, 1, 0, "3+4=7");
		// the 7 on the centre counts twice
		assertEquals(3 + 4 + 7 * 2, board.GetCurrentMoveScore());

		board = xpressBoard();
		putLine(board, 1, 6, 1, 0, "3+4=7");
		assertEquals(GameBoard.SCORE_ERROR_FIRST_MOVE, board.GetCurrentMoveScore());

		board = xpressBoard();
		putLine(board, 7, 6, 1, 0, "3+4");
		putLine(board, 7, 7, 0, 1, "=7");
		assertEquals(GameBoard.SCORE_ERROR_MOVEMENT_NO_ALLOWED, board.GetCurrentMoveScore());

		board = xpressBoard();
		putLine(board, 3, 6, 1, 0, "3+4=8");
		assertEquals(GameBoard.SCORE_ERROR_WRONG_CALCULATION, board.GetCurrentMoveScore());
	}

	@Test
	public void laterMove() {
		GameBoard board = afterFirstMove();
		// 1 + 3 = the 4 already on the board, the new 3 on the x3 cell
		putLine(board, 5, 2, 0, 1, "1+3=");
		assertEquals(1 + 3 * 3 + 4, board.GetCurrentMoveScore());

		board = afterFirstMove();
		putLine(board, 1, 10, 1, 0, "1+2=3");
		assertEquals(GameBoard.SCORE_ERROR_NO_REUSED_CHIPS, board.GetCurrentMoveScore());
	}
}
