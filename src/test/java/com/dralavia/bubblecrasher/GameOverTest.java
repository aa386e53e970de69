/*
 * Drives game over through FirstSurface. A board is loaded into the running world, and then a tap
 * or a direct gameOver call ends the game. The tests then read the latest AlertDialog, the next
 * started activity, the stored SETTINGS preferences and the "plus" score table. The IS_FIRST_TIME
 * preference decides between two paths: the first game over opens help and asks about the score
 * service, while later ones go straight to local scores. tearDown runs the surface's destroy
 * callbacks for the game each test started.
 */
package com.dralavia.bubblecrasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 7 to 9: game over, the first game over's choice, and the local high scores. */
@RunWith(RobolectricTestRunner.class)
public class GameOverTest {

	private Game game;

	@After
	public void tearDown() {
		game.surface(false);
	}

	/** Starts a game that has already had its first game over, with local scores chosen. */
	private void startLocal() {
		// Written before Game.start, so the game begins with it already set.
		Game.prefs().edit().putBoolean("IS_FIRST_TIME", false).commit();
		game = Game.start();
	}

	/** Scores 2 with one tap, then ends the game. */
	private void scoreTwoAndEnd() throws Exception {
		Game.board(game.world(), PlayTest.PAIRS);
		// Removes the pair of 3s at the bottom left, worth 2.
		game.tap(0, 9);
		game.activity.gameOver();
	}

	/** A full board but for a pair of 3s: tapping the pair leaves the top row occupied. */
	private void fillAndTapThePair() throws Exception {
		String[] rows = new String[10];
		for (int y = 0; y < 10; y++)
			rows[y] = y % 2 == 0 ? "1212121212" : "2121212121";
		// Rows 8 and 9 start with a 3 over a 3, the only pair. Once it goes, column 0 drops by
		// two, while the other nine columns still reach row 0.
		rows[8] = "3121212121";
		rows[9] = "3212121212";
		Game.board(game.world(), rows);
		game.tap(0, 9);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(int button) {
		dialog().getButton(button).performClick();
		// Runs what the click posted to the main looper before the test reads the result.
		Game.idle();
	}

	private String nextStarted() {
		android.content.Intent intent = shadowOf(game.activity).getNextStartedActivity();
		// Null when no activity was started since the last read.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static DataBaseHelper table(int... scores) {
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication(), "plus");
		for (int i = 0; i < scores.length; i++)
			db.addPlayer(new Players("p" + i, scores[i]));
		return db;
	}

	@Test
	public void gameOverPlaysItsSoundAndTheNextTapStartsANewGame() throws Exception {
		startLocal();
		fillAndTapThePair();
		assertTrue(Game.sounds(FirstSurface.class).wasResourcePlayed(R.raw.gameover));
		assertEquals("Best Score", shadowOf(dialog()).getTitle());
		// The first tap after game over starts a new board: score 0, row 0 empty, bottom row
		// filled.
		game.tap(5, 5);
		assertEquals(0, game.world().getScore());
		assertEquals(0, game.world().getBubbleColor(0, 0));
		assertTrue(game.world().getBubbleColor(0, 9) > 0);
	}

	@Test
	public void firstGameOverOpensHelpAndAcceptSendsTheScoreToTheScoreService() throws Exception {
		game = Game.start();
		fillAndTapThePair();
		// The help screen opens before the choice dialog is answered.
		assertEquals(Helping.class.getName(), nextStarted());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(ShowResultOverlayActivity.class.getName(), nextStarted());
		assertFalse(Game.prefs().getBoolean("IS_FIRST_TIME", true));
		assertTrue(Game.prefs().getBoolean("SCORELOOP_ENABLED", false));
	}

	@Test
	public void firstGameOverDeclinedGoesToLocalScoresAndIsNotAskedAgain() throws Exception {
		game = Game.start();
		scoreTwoAndEnd();
		// Takes the Helping start off the queue, so the later null check sees only what the second
		// game over starts.
		nextStarted();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Best Score", shadowOf(dialog()).getTitle());
		assertFalse(Game.prefs().getBoolean("SCORELOOP_ENABLED", true));
		game.activity.gameOver();
		assertNull(nextStarted());
		assertEquals("Best Score", shadowOf(dialog()).getTitle());
	}

	@Test
	public void topTenScoreIsNamedStoredAndListed() throws Exception {
		startLocal();
		scoreTwoAndEnd();
		EditText name = (EditText) shadowOf(dialog()).getView();
		// The name field offers "Player" before anything is typed.
		assertEquals("Player", name.getText().toString());
		name.setText("Ann");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(ListAct.class.getName(), nextStarted());
		Players[] stored = table().getAllContacts(1);
		assertEquals("Ann", stored[0].getName());
		assertEquals(2, stored[0].getScore());
		game.activity.gameOver();
		// The name entered last is offered again at the next game over.
		assertEquals("Ann", ((EditText) shadowOf(dialog()).getView()).getText().toString());
	}

	@Test
	public void scoreAboveTheLowestOfAFullTableReplacesIt() throws Exception {
		// The lowest score, 0, sits in the second row. Since 2 beats it, that row is overwritten:
		// the count stays 10, the minimum becomes 2, and Bob appears at index 1 of the table
		// order.
		DataBaseHelper db = table(5, 0, 6, 7, 8, 9, 10, 11, 12, 13);
		startLocal();
		scoreTwoAndEnd();
		((EditText) shadowOf(dialog()).getView()).setText("Bob");
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(10, db.getPlayersCount());
		assertEquals(2, db.getMinScore());
		assertEquals("Bob", db.getAllContacts(10)[1].getName());
	}

	@Test
	public void scoreBelowAFullTableIsNotInTheTopTen() throws Exception {
		table(100, 100, 100, 100, 100, 100, 100, 100, 100, 100);
		startLocal();
		scoreTwoAndEnd();
		TextView text = (TextView) shadowOf(dialog()).getView().findViewById(R.id.text);
		// 2 is below the lowest stored 100, so the dialog says the score is not in the top ten.
		// Its negative button starts a new game.
		assertTrue(text.getText().toString().contains("not in the Top 10"));
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, game.world().getScore());
		game.activity.gameOver();
		// At the next game over, the positive button opens the list and closes the game.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(ListAct.class.getName(), nextStarted());
		assertTrue(game.activity.isFinishing());
	}
}
