/*
 * Builds each secondary screen with Robolectric and checks what it shows and what its buttons do.
 * ListAct reads the "Plus" score table, and Helping pages through two help images. About starts a
 * store search, and Options reads and writes the stored sound and colour settings. Row views come
 * straight from the list's adapter.
 */
package com.dralavia.bubblecrasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10, 13, 15 and 17: the high-score list, help, About and options screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int position) {
		// Asks the adapter for a new row view, with no old view to reuse.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listShowsPlayersHighestFirstWithCups() {
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication(), "Plus");
		db.addPlayer(new Players("d", 5));
		db.addPlayer(new Players("a", 30));
		db.addPlayer(new Players("c", 10));
		// Inserted out of order, so the list has to sort them itself.
		db.addPlayer(new Players("b", 20));
		ListView list = Robolectric.buildActivity(ListAct.class).setup().get().getListView();
		assertEquals(4, list.getAdapter().getCount());
		// The first three places get gold, silver and bronze cups, and the fourth gets the app
		// icon.
		int[] cups = { R.drawable.cup_gold, R.drawable.cup_silver, R.drawable.cup_bronze, R.drawable.ic_launcher };
		String[] names = { "1. a", "2. b", "3. c", "4. d" };
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], text(row(list, i), R.id.title));
			assertEquals(cups[i], Game.shown(row(list, i), R.id.img));
		}
		// The detail line shows the score.
		assertEquals("30", text(row(list, 0), R.id.detail));
	}

	@Test
	public void listWithoutScoresShowsOneRowSayingSo() {
		ListView list = Robolectric.buildActivity(ListAct.class).setup().get().getListView();
		// With no rows, the adapter still gives one row carrying a message.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1. No Score records in this category", text(row(list, 0), R.id.title));
	}

	@Test
	public void helpFlipsBetweenItsTwoPagesAndCloses() {
		Activity help = Robolectric.buildActivity(Helping.class).setup().get();
		View root = help.getWindow().getDecorView();
		// On page 1, the previous button keeps page 1.
		help.findViewById(R.id.prevPageButton).performClick();
		assertEquals(R.drawable.help_page1, Game.shown(root, R.id.helpImage));
		help.findViewById(R.id.nextPageButton).performClick();
		assertEquals(R.drawable.help_page2, Game.shown(root, R.id.helpImage));
		// On page 2 the buttons swap images, and going back swaps them again.
		assertEquals(R.drawable.prev_page, Game.shown(root, R.id.prevPageButton));
		assertEquals(R.drawable.next_pagexam, Game.shown(root, R.id.nextPageButton));
		help.findViewById(R.id.prevPageButton).performClick();
		assertEquals(R.drawable.help_page1, Game.shown(root, R.id.helpImage));
		assertEquals(R.drawable.prev_pagexam, Game.shown(root, R.id.prevPageButton));
		assertEquals(R.drawable.next_page, Game.shown(root, R.id.nextPageButton));
		// playAgainButton closes the help screen.
		help.findViewById(R.id.playAgainButton).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void aboutShowsTheGameAndLeadsToTheMakersOtherApps() {
		Activity about = Robolectric.buildActivity(About.class).setup().get();
		View root = about.getWindow().getDecorView();
		assertEquals(R.drawable.ic_launcher, Game.shown(root, R.id.iconImageView));
		assertEquals(about.getString(R.string.app_name), text(root, R.id.titleTextView));
		assertFalse(text(root, R.id.messageTextView).isEmpty());
		about.findViewById(R.id.positiveButton).performClick();
		// About's button starts an intent whose data is a store search.
		assertTrue(shadowOf(about).getNextStartedActivity().getDataString().startsWith("market://search"));
	}

	@Test
	public void optionsShowAndSaveTheStoredSoundAndColours() {
		SharedPreferences prefs = Game.prefs();
		// Stored colour setting 5, with sound off.
		prefs.edit().putBoolean("SOUND", false).putInt("GAME LEVEL", 5).commit();
		Activity options = Robolectric.buildActivity(Options.class).setup().get();
		Spinner spinner = (Spinner) options.findViewById(R.id.spinner);
		ToggleButton sound = (ToggleButton) options.findViewById(R.id.sound);
		// The spinner position is the stored value less 3: 5 gives position 2, and choosing
		// position 3 saves 6.
		assertEquals(2, spinner.getSelectedItemPosition());
		assertFalse(sound.isChecked());
		spinner.setSelection(3);
		sound.setChecked(true);
		options.findViewById(R.id.save).performClick();
		assertEquals(6, prefs.getInt("GAME LEVEL", 0));
		assertTrue(prefs.getBoolean("SOUND", false));
		// Saving shows a toast and closes the screen.
		assertEquals("Changes will take effect\n with the next game", ShadowToast.getTextOfLatestToast());
		assertTrue(options.isFinishing());
	}
}
