/*
 * Exercises BubbleWorld directly, without taps or drawing. Each test writes colours straight into
 * worldTable, through fillAll or Game.board, then calls one board method and checks cells, score,
 * level or the move counter. Expected totals come from the 100 cells, counted by occupied after a
 * removal. Game.board also takes the undo snapshot through makeCopyWorld, so boards it loads start
 * with one.
 */
package com.dralavia.bubblecrasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The board's rules that the play jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BubbleWorldTest {

	private BubbleWorld world;

	@Before
	public void setUp() {
		// A 10 by 10 board; the constructor takes a started FirstSurface, built here by
		// Robolectric.
		world = new BubbleWorld(10, 10, 0, Robolectric.buildActivity(FirstSurface.class).setup().get());
	}

	/** Every cell filled, no two neighbours alike. */
	private void fillAll() {
		// (x + y) % 2 + 1 gives a checkerboard of 1s and 2s: (0,0) is 1 and (1,0) is 2, so no
		// group of two exists anywhere.
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++)
				world.worldTable[x][y] = (x + y) % 2 + 1;
	}

	/**
	 * Counts every non-zero cell out of 100, special elements included.
	 */
	private int occupied() {
		int count = 0;
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++)
				if (world.getBubbleColor(x, y) != 0)
					count++;
		return count;
	}

	@Test
	public void floodFillRemovesTheWholeGroupOnlyAndScoresIt() {
		Game.board(world, Game.lowerFive(
				"1212121212",
				"2121212121",
				"1212121212",
				"3313121212",
				"2332121212"));
		// The 3s at (0,8), (1,8), (1,9) and (2,9) join into a group of four. The 3 at (3,8)
		// touches only 1s and 2s, so it stays. Four bubbles score 8, and 50 - 4 leaves 46, with
		// nothing falling in yet.
		assertEquals(4, world.removeBubbles_00Degree(0, 8));
		assertEquals(8, world.getScore());
		assertEquals(0, world.getBubbleColor(1, 8));
		assertEquals(0, world.getBubbleColor(2, 9));
		assertEquals(3, world.getBubbleColor(3, 8));
		assertEquals(46, occupied());
	}

	@Test
	public void horizontalLightningClearsItsRowButOtherElements() {
		fillAll();
		world.worldTable[4][4] = BubbleWorld.HORIZONTAL_LIGHTNING;
		world.worldTable[7][4] = BubbleWorld.BOMB;
		// Row 4 holds the lightning, the bomb and eight checker bubbles. Nine cells go and the
		// bomb stays, so 100 - 9 = 91 remain. The call returns 1 and scores 2.
		assertEquals(1, world.removeBubbles_00Degree(4, 4));
		assertEquals(2, world.getScore());
		assertEquals(BubbleWorld.BOMB, world.getBubbleColor(7, 4));
		assertEquals(91, occupied());
	}

	@Test
	public void verticalLightningClearsItsColumnButOtherElements() {
		fillAll();
		world.worldTable[4][4] = BubbleWorld.VERTICAL_LIGHTNING;
		world.worldTable[4][7] = BubbleWorld.BOMB;
		world.removeBubbles_00Degree(4, 4);
		assertEquals(BubbleWorld.BOMB, world.getBubbleColor(4, 7));
		// (4,0) is the top cell of the lightning's column, so the clearing reaches the board's
		// edge.
		assertEquals(0, world.getBubbleColor(4, 0));
		assertEquals(91, occupied());
	}

	@Test
	public void bombClearsTheSquareAroundItWithinTheBoard() {
		fillAll();
		world.worldTable[0][0] = BubbleWorld.BOMB;
		world.worldTable[1][1] = BubbleWorld.ATOMIC_BOMB;
		// In the corner, only the 2 by 2 square from (0,0) to (1,1) lies on the board. Three of
		// its cells go and the atomic bomb at (1,1) stays, so 97 remain.
		world.removeBubbles_00Degree(0, 0);
		assertEquals(0, world.getBubbleColor(1, 0));
		assertEquals(0, world.getBubbleColor(0, 1));
		assertEquals(BubbleWorld.ATOMIC_BOMB, world.getBubbleColor(1, 1));
		assertEquals(97, occupied());
	}

	@Test
	public void atomicBombClearsAllButOtherAtomicBombs() {
		fillAll();
		world.worldTable[4][4] = BubbleWorld.ATOMIC_BOMB;
		world.worldTable[9][9] = BubbleWorld.ATOMIC_BOMB;
		world.worldTable[0][0] = BubbleWorld.BOMB;
		world.removeBubbles_00Degree(4, 4);
		assertEquals(BubbleWorld.ATOMIC_BOMB, world.getBubbleColor(9, 9));
		// Only the second atomic bomb survives; the plain bomb at (0,0) is cleared with the rest.
		assertEquals(1, occupied());
	}

	@Test
	public void reArrangeJudgesTheShuffledBoard() {
		fillAll();
		world.makeCopyWorld();
		// The checkerboard has no pair, so no move is left before the shuffle.
		assertTrue(world.isItNoMoreMovesSituation());
		assertTrue(world.reArrange());
	}

	@Test
	public void dropTimeComesOnceTheCounterReachesZeroAndResetsIt() {
		// The counter starts at 3, and each call takes one step toward zero.
		world.increaseMoveCounter();
		world.increaseMoveCounter();
		assertFalse(world.isItDropTime());
		world.increaseMoveCounter();
		assertTrue(world.isItDropTime());
		// Reading the drop time at zero refills the counter to 3, so an immediate second read is
		// false.
		assertEquals(3, world.getMovesBeforeFalling());
		assertFalse(world.isItDropTime());
	}

	@Test
	public void newTopRowCarriesTheQueuedElementAndFailsWhenTheTopIsTaken() {
		Game.board(world, Game.lowerFive(
				"1212121212",
				"3121212121",
				"3212121212",
				"3121212121",
				"3312121212"));
		// Column 0 from row 6 down, plus (1,9), makes a group of five 3s, which queues an element
		// for the next row.
		assertEquals(5, world.removeBubbles_00Degree(0, 9));
		// No moveDown runs, so the pushed rows leave the top row filled: every cell of row 0 is
		// coloured, and exactly one of them is the queued element.
		assertTrue(world.addNewElements());
		int elements = 0;
		for (int x = 0; x < 10; x++) {
			assertTrue(world.getBubbleColor(x, 0) > 0);
			if (world.getBubbleColor(x, 0) >= BubbleWorld.HORIZONTAL_LIGHTNING)
				elements++;
		}
		assertEquals(1, elements);
		// A second push fails because row 0 is already taken.
		assertFalse(world.addNewElements());
	}

	@Test
	public void moveDownLetsBubblesFallAndEmptyColumnsGatherLeft() {
		Game.board(world,
				"..........",
				"..........",
				"1.........",
				"..........",
				"..........",
				"2.3.......",
				"..........",
				"..........",
				"..........",
				"..........");
		// Column 0 holds a 1 above a 2, and column 2 holds a 3. Each falls to the bottom keeping
		// its order, and the filled columns move to the right edge: column 2 to x = 9, column 0 to
		// x = 8.
		world.moveDown_00Degree();
		assertEquals(3, world.getBubbleColor(9, 9));
		assertEquals(1, world.getBubbleColor(8, 8));
		assertEquals(2, world.getBubbleColor(8, 9));
		assertEquals(3, occupied());
	}

	@Test
	public void levelChangesOnlyPastLevelTimes300AndBringsItsDropRules() {
		Game.board(world, Game.lowerFive(
				"1212121212",
				"2121212121",
				"1212121212",
				"3333333331",
				"3333333333"));
		// At score 0 the level stays 1.
		world.changeLevelIfNeeded();
		assertEquals(1, world.getCurrentLevel());
		// The bottom two rows hold nineteen 3s in one group, scoring 308.
		world.removeBubbles_00Degree(0, 9);
		assertEquals(308, world.getScore());
		// A second call at the same score keeps level 2.
		world.changeLevelIfNeeded();
		world.changeLevelIfNeeded();
		assertEquals(2, world.getCurrentLevel());
		// At level 2 a reset gives 2 moves, against the 3 of level 1.
		world.resetMoveCounter();
		assertEquals(2, world.getMovesBeforeFalling());
	}

	@Test
	public void gameIsOverWhenTheTopRowIsOccupied() {
		// PAIRS leaves rows 0 to 4 empty, so the game is not yet over.
		Game.board(world, PlayTest.PAIRS);
		assertFalse(world.isGameOver());
		world.worldTable[5][0] = 1;
		assertTrue(world.isGameOver());
	}
}
