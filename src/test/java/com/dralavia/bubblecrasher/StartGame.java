package com.dralavia.bubblecrasher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the game on its Robolectric host, from the launcher's start of FirstSurface. Taps
 * the board cells named in -Dtaps ("x,y x,y ...") and prints the board after each. Not a test:
 * the test command leaves it out; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void play() throws Exception {
		Game game = Game.start();
		show(game, "start");
		for (String tap : System.getProperty("taps", "0,9 1,9 2,9 5,8 7,9").trim().split("\\s+")) {
			String[] cell = tap.split(",");
			game.tap(Integer.parseInt(cell[0]), Integer.parseInt(cell[1]));
			show(game, "tap " + tap);
		}
		game.surface(false);
		game.controller.pause().stop().destroy();
	}

	private static void show(Game game, String what) {
		BubbleWorld world = game.world();
		System.out.println("== " + what);
		world.print();
		System.out.println("score " + world.getScore() + ", level " + world.getCurrentLevel()
				+ ", moves before the next drop " + world.getMovesBeforeFalling());
	}
}
