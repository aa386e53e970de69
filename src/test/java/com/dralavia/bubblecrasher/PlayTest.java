/*
 * Plays the game as a user does. setUp starts FirstSurface with its board surface created. Each
 * test then loads a board into the running world through Game.board and taps cells through the
 * view. It checks the world's cells and counters and the digit images shown. Several tests call
 * increaseMoveCounter first so that the tap under test is the one that drops a new row. tearDown
 * runs the surface's destroy callbacks.
 */
package com.dralavia.bubblecrasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 to 6 and 19: the game's board, played by taps through FirstSurface. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/** A board with one pair of 3s at the bottom left and another pair of 1s at the top right. */
	static final String[] PAIRS = Game.lowerFive(
			"1212121211",
			"2121212121",
			"1212121212",
			"3121212121",
			"3212121212");

	private Game game;

	@Before
	public void setUp() {
		game = Game.start();
	}

	@After
	public void tearDown() {
		game.surface(false);
	}

	private int shown(int viewId) {
		return Game.shown(game.activity.getWindow().getDecorView(), viewId);
	}

	@Test
	public void startShowsFiveFilledRowsAndStartingCounters() {
		BubbleWorld world = game.world();
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 10; y++) {
				int colour = world.getBubbleColor(x, y);
				if (y < 5)
					assertEquals(0, colour);
				else
					assertTrue(colour >= 1 && colour <= 4);
			}
		// sc0 shows score 0, level shows level 1, and nextdig1 shows the 3 moves left before a
		// drop.
		assertEquals(R.drawable.scm0, shown(R.id.sc0));
		assertEquals(R.drawable.level1, shown(R.id.level));
		assertEquals(R.drawable.scm3, shown(R.id.nextdig1));
		// Undo lies whole inside the window, below the board square.
		View undo = game.activity.findViewById(R.id.undoButton);
		int[] undoAt = new int[2], boardAt = new int[2];
		undo.getLocationInWindow(undoAt);
		game.view.getLocationInWindow(boardAt);
		assertTrue(undo.getWidth() > 0 && undoAt[0] + undo.getWidth() <= undo.getRootView().getWidth());
		// Undo's top is at or below the board's top plus its width, the board view being square.
		assertTrue(undoAt[1] >= boardAt[1] + game.view.getWidth());
		// The last counter, nextdig2, lies whole inside the window at its image's width.
		ImageView last = (ImageView) game.activity.findViewById(R.id.nextdig2);
		int[] lastAt = new int[2];
		last.getLocationInWindow(lastAt);
		assertEquals(last.getDrawable().getIntrinsicWidth(), last.getWidth());
		assertTrue(lastAt[0] + last.getWidth() <= last.getRootView().getWidth());
	}

	@Test
	public void tapOnAGroupRemovesItScoresAndCountsDown() throws Exception {
		Game.board(game.world(), PAIRS);
		// Threads alive before the tap, to tell new ones apart.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		game.tap(0, 9);
		// The fall animation's timer thread ends with the animation.
		Thread.sleep(100);
		for (Thread thread : Thread.getAllStackTraces().keySet())
			assertTrue(before.contains(thread) || !thread.getName().startsWith("Timer-"));
		BubbleWorld world = game.world();
		assertEquals(2, world.getScore());
		// The tap takes the counter from 3 to 2.
		assertEquals(2, world.getMovesBeforeFalling());
		// Column 0 read 1, 2, 1, 3, 3 from row 5 down. Losing the 3s lets 1, 2, 1 fall to rows 7
		// to 9, so row 6 is empty.
		assertEquals(0, world.getBubbleColor(0, 6));
		assertEquals(2, world.getBubbleColor(0, 8));
		assertEquals(1, world.getBubbleColor(0, 9));
		assertEquals(R.drawable.scm2, shown(R.id.sc0));
		assertEquals(R.drawable.scm2, shown(R.id.nextdig1));
	}

	@Test
	public void tapOnALoneBubbleOrAnEmptyCellRemovesNothing() throws Exception {
		Game.board(game.world(), PAIRS);
		// (1,9) is a 2 between a 3 and a 1, with a 1 above, so it stands alone; (1,1) is empty.
		game.tap(1, 9);
		game.tap(1, 1);
		assertEquals(0, game.world().getScore());
		assertEquals(3, game.world().getMovesBeforeFalling());
		assertEquals(2, game.world().getBubbleColor(1, 9));
	}

	@Test
	public void newTopRowDropsWhenTheCounterReachesZero() throws Exception {
		BubbleWorld world = game.world();
		Game.board(world, PAIRS);
		// Two steps leave one move, so the tap brings the counter to zero and drops a row.
		world.increaseMoveCounter();
		world.increaseMoveCounter();
		game.tap(0, 9);
		// After the drop the counter is back at 3.
		assertEquals(3, world.getMovesBeforeFalling());
		// Column 0 kept three bubbles, in rows 7 to 9. The new row lifts them one place, so rows 6
		// to 9 are filled and row 5 is empty. The other columns had five bubbles each and now fill
		// rows 4 to 9.
		assertEquals(0, world.getBubbleColor(0, 5));
		assertTrue(world.getBubbleColor(0, 6) > 0);
		for (int x = 1; x < 10; x++) {
			assertEquals(0, world.getBubbleColor(x, 3));
			assertTrue(world.getBubbleColor(x, 4) > 0);
		}
	}

	@Test
	public void groupOfFiveQueuesAnElementThatDropsInWithTheNextRow() throws Exception {
		BubbleWorld world = game.world();
		// Five 3s: column 0 from row 6 to row 9, plus (1,9).
		Game.board(world, Game.lowerFive(
				"1212121211",
				"3121212121",
				"3212121212",
				"3121212121",
				"3312121212"));
		world.increaseMoveCounter();
		world.increaseMoveCounter();
		game.tap(0, 9);
		// The group of five queues one message and leaves an extra element waiting.
		assertEquals(1, world.getMessageAnimationList().size());
		assertTrue(world.isExtraElementsAvailable());
	}

	@Test
	public void stopWatchAddsMovesBeforeTheNextDrop() throws Exception {
		BubbleWorld world = game.world();
		Game.board(world, PAIRS);
		// Row 4 is empty in PAIRS, so the stop watch rests on top of column 5.
		world.worldTable[5][4] = BubbleWorld.STOP_WATCH_2;
		game.tap(5, 4);
		// The tap takes the counter from 3 to 5.
		assertEquals(5, world.getMovesBeforeFalling());
		assertEquals(R.drawable.scm5, shown(R.id.nextdig1));
	}

	@Test
	public void levelChangesOnADropPastLevelTimes300() throws Exception {
		BubbleWorld world = game.world();
		// Twenty 3s fill the two bottom rows.
		Game.board(world, Game.lowerFive(
				"1212121211",
				"2121212121",
				"1212121212",
				"3333333333",
				"3333333333"));
		world.increaseMoveCounter();
		world.increaseMoveCounter();
		game.tap(0, 9);
		// The group scores 344, over 300, so the drop made by this tap brings level 2 with its
		// image and sound.
		assertEquals(344, world.getScore());
		assertEquals(2, world.getCurrentLevel());
		assertEquals(R.drawable.level2, shown(R.id.level));
		assertTrue(Game.sounds(FirstSurface.class).wasResourcePlayed(R.raw.level_changed));
	}

	@Test
	public void dangerSoundWithOneMoveLeftAndBubblesInTheDropBand() throws Exception {
		BubbleWorld world = game.world();
		// Column 8 is filled up to row 0, so bubbles sit in the top rows.
		Game.board(world,
				"........1.",
				"........2.",
				"........1.",
				"........2.",
				"........1.",
				"1212121221",
				"2121212112",
				"1212121221",
				"3121212112",
				"3212121221");
		world.increaseMoveCounter();
		// One step plus the tap leave 1 move before the next drop.
		game.tap(0, 9);
		assertEquals(1, world.getMovesBeforeFalling());
		assertTrue(Game.sounds(FirstSurface.class).wasResourcePlayed(R.raw.danger_zone));
	}

	@Test
	public void undoReturnsBoardScoreAndCounterToBeforeTheLastTap() throws Exception {
		BubbleWorld world = game.world();
		Game.board(world, PAIRS);
		game.tap(0, 9);
		game.activity.findViewById(R.id.undoButton).performClick();
		assertEquals(0, world.getScore());
		assertEquals(3, world.getMovesBeforeFalling());
		// Undo brings back the pair of 3s at (0,8) and (0,9).
		assertEquals(3, world.getBubbleColor(0, 9));
		assertEquals(3, world.getBubbleColor(0, 8));
		assertEquals(R.drawable.scm3, shown(R.id.nextdig1));
		// A tap on a lone bubble in between keeps the snapshot from before the last move.
		game.tap(0, 9);
		// After the pair is gone again, (1,9) is a 2 next to 1s. This tap removes nothing, so undo
		// still restores the board from before the pair.
		game.tap(1, 9);
		game.activity.findViewById(R.id.undoButton).performClick();
		assertEquals(0, world.getScore());
		assertEquals(3, world.getBubbleColor(0, 9));
	}

	@Test
	public void undoIsIgnoredAtScoreZero() {
		BubbleWorld world = game.world();
		Game.board(world, PAIRS);
		// With score 0, undo leaves the board as it is.
		game.activity.findViewById(R.id.undoButton).performClick();
		assertEquals(3, world.getBubbleColor(0, 9));
	}

	@Test
	public void scoreAndNextDropDigitsShowEveryDigit() {
		BubbleWorld world = game.world();
		Game.board(world, Game.lowerFive(
				"2323232323",
				"1111111111",
				"1111111111",
				"1111111111",
				"1111111111"));
		// The four rows of 1s make one group of forty. The resulting score, 1484, is drawn as 1,
		// 4, 8, 4 in sc0 to sc3.
		world.removeBubbles_00Degree(0, 9);
		game.activity.setScore();
		assertEquals(R.drawable.scm1, shown(R.id.sc0));
		assertEquals(R.drawable.scm4, shown(R.id.sc1));
		assertEquals(R.drawable.scm8, shown(R.id.sc2));
		assertEquals(R.drawable.scm4, shown(R.id.sc3));
		// Two digits fill both images; a one-digit value leaves nextdig2 empty.
		game.activity.setDigitsForNext(12);
		assertEquals(R.drawable.scm1, shown(R.id.nextdig1));
		assertEquals(R.drawable.scm2, shown(R.id.nextdig2));
		game.activity.setDigitsForNext(0);
		assertEquals(R.drawable.scm0, shown(R.id.nextdig1));
		assertEquals(R.drawable.empty, shown(R.id.nextdig2));
	}

	@Test
	public void rotationCarriesTheBoardAndScoreOver() throws Exception {
		Game.board(game.world(), PAIRS);
		game.tap(0, 9);
		BubbleWorld world = game.world();
		game.surface(false);
		// recreate rebuilds the activity, so its views are looked up again and the surface
		// callbacks are replayed around it.
		game.controller.recreate();
		game = new Game(game.controller);
		Game.idle();
		game.surface(true);
		// The world is handed over through the retained instance, not rebuilt.
		assertSame(world, game.world());
		assertEquals(2, game.view.getScore());
		assertEquals(R.drawable.scm2, shown(R.id.sc0));
		assertEquals(R.drawable.scm2, shown(R.id.nextdig1));
	}
}
