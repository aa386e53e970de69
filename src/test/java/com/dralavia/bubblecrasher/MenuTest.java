/*
 * Checks the options menu and back key of the running game. menu() inflates the game's menu, and
 * select() fires one item and returns the activity it started, if any. The sound and ranking tests
 * also read or preset the stored SETTINGS preferences.
 */
package com.dralavia.bubblecrasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 11, 12, 14, 15, 16 and 18: the options menu and the back key of the running game. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private Game game;

	@After
	public void tearDown() {
		game.surface(false);
	}

	/** The options menu as the game builds it. */
	private Menu menu() {
		// A PopupMenu supplies an empty Menu, outside any action bar, for onCreateOptionsMenu to
		// fill.
		Menu menu = new PopupMenu(game.activity, game.view).getMenu();
		game.activity.onCreateOptionsMenu(menu);
		return menu;
	}

	private Intent select(int itemId) {
		// Each call looks the item up in a freshly built menu.
		game.activity.onOptionsItemSelected(menu().findItem(itemId));
		return shadowOf(game.activity).getNextStartedActivity();
	}

	@Test
	public void newGameStartsAFreshBoardAndResetsTheCounters() throws Exception {
		game = Game.start();
		Game.board(game.world(), PlayTest.PAIRS);
		// Scores 2 first so that the reset shows.
		game.tap(0, 9);
		select(R.id.mn_new_game);
		assertEquals(0, game.world().getScore());
		// A new game brings the counter back to 3 and the first score digit to 0.
		assertEquals(3, game.world().getMovesBeforeFalling());
		assertEquals(R.drawable.scm0, Game.shown(game.activity.getWindow().getDecorView(), R.id.sc0));
	}

	@Test
	public void soundToggleFlipsTheStoredSettingAndSilencesTheGame() throws Exception {
		game = Game.start();
		MenuItem sound = menu().findItem(R.id.mn_options);
		assertEquals("Mute Sound", sound.getTitle());
		game.activity.onOptionsItemSelected(sound);
		// The item's title flips to offer the opposite setting.
		assertEquals("Sounds ON", sound.getTitle());
		assertFalse(Game.prefs().getBoolean("SOUND", true));
		Game.board(game.world(), PlayTest.PAIRS);
		game.tap(0, 9);
		// The tap still scores; only the sound is skipped.
		assertEquals(2, game.world().getScore());
		assertFalse(Game.sounds(FirstSurface.class).wasResourcePlayed(R.raw.bubble_break));
	}

	@Test
	public void helpRateAndMoreOpenTheirScreens() {
		game = Game.start();
		assertEquals(Helping.class.getName(), select(R.id.mn_help).getComponent().getClassName());
		Intent rate = select(R.id.mn_rate);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.dralavia.bubblecrasher", rate.getDataString());
		assertEquals(About.class.getName(), select(R.id.mn_more).getComponent().getClassName());
	}

	@Test
	public void rankingOpensTheLocalListOrTheScoreServicesLeaderboardAsStored() {
		game = Game.start();
		assertEquals(ListAct.class.getName(), select(R.id.mn_ranking).getComponent().getClassName());
		// The first game's surface is destroyed before a second game starts with the preference
		// set, since the ranking target follows the stored SCORELOOP_ENABLED.
		game.surface(false);
		Game.prefs().edit().putBoolean("SCORELOOP_ENABLED", true).commit();
		game = Game.start();
		assertEquals(LeaderboardsScreenActivity.class.getName(),
				select(R.id.mn_ranking).getComponent().getClassName());
	}

	@Test
	public void backClosesTheGame() {
		game = Game.start();
		game.activity.onBackPressed();
		assertTrue(game.activity.isFinishing());
	}
}
