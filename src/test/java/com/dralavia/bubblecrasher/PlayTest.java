package com.dralavia.bubblecrasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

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
		return shadowOf(((ImageView) game.activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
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
		assertEquals(R.drawable.scm0, shown(R.id.sc0));
		assertEquals(R.drawable.level1, shown(R.id.level));
		assertEquals(R.drawable.scm3, shown(R.id.nextdig1));
	}

	@Test
	public void tapOnAGroupRemovesItScoresAndCountsDown() throws Exception {
		Game.board(game.world(), Game.lowerFive(
				"1212121211",
				"2121212121",
				"1212121212",
				"3121212121",
				"3212121212"));
		game.tap(0, 9);
		BubbleWorld world = game.world();
		assertEquals(2, world.getScore());
		assertEquals(2, world.getMovesBeforeFalling());
		assertEquals(0, world.getBubbleColor(0, 6));
		assertEquals(2, world.getBubbleColor(0, 8));
		assertEquals(1, world.getBubbleColor(0, 9));
		assertEquals(R.drawable.scm2, shown(R.id.sc0));
		assertEquals(R.drawable.scm2, shown(R.id.nextdig1));
	}
}
