/*
 * Runs DataBaseHelper on Robolectric's database. Each test expects a table with no rows, and the
 * second test reaches it through two helpers whose table names differ only in case.
 */
package com.dralavia.bubblecrasher;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local high-score table that jobs 9 and 10 rest on. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

	@Test
	public void emptyTableHasNoPlayersAndMinimumZero() {
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication(), "Plus");
		assertEquals(0, db.getPlayersCount());
		// getMinScore falls back to 0 when there are no rows.
		assertEquals(0, db.getMinScore());
	}

	@Test
	public void addUpdateCountAndMinimumReachTheSameScoresWhateverTheNamesCase() {
		DataBaseHelper game = new DataBaseHelper(RuntimeEnvironment.getApplication(), "Plus");
		game.addPlayer(new Players("a", 40));
		game.addPlayer(new Players("b", 7));
		game.addPlayer(new Players("c", 25));
		DataBaseHelper list = new DataBaseHelper(RuntimeEnvironment.getApplication(), "plus");
		assertEquals(3, list.getPlayersCount());
		assertEquals(7, list.getMinScore());
		// The row scored 7 holds the minimum. Updating it by its id keeps the count at 3 and lifts
		// the minimum to 25.
		int minId = list.getMinId();
		game.update(new Players(minId, "d", 60));
		assertEquals(3, list.getPlayersCount());
		assertEquals(25, list.getMinScore());
		Players[] players = list.getAllContacts(3);
		// Players sort highest first, so the order is d 60, a 40, c 25; the updated row keeps its
		// id.
		Arrays.sort(players);
		assertEquals("d", players[0].getName());
		assertEquals(minId, players[0].getID());
		assertEquals(40, players[1].getScore());
		assertEquals("c", players[2].getName());
	}
}
