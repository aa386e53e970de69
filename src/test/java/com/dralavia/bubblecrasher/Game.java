package com.dralavia.bubblecrasher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Starts FirstSurface as the launcher does, plays the host's part that Robolectric leaves out
 * (the board's SurfaceHolder callbacks) and taps board cells through the board view.
 */
class Game {

	final ActivityController<FirstSurface> controller;
	final FirstSurface activity;
	final GameView view;

	Game(ActivityController<FirstSurface> controller) {
		this.controller = controller;
		activity = controller.get();
		view = (GameView) activity.findViewById(R.id.game);
	}

	static Game start() {
		Game game = new Game(Robolectric.buildActivity(FirstSurface.class).setup());
		idle();
		game.surface(true);
		return game;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void surface(boolean created) {
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			if (created)
				callback.surfaceCreated(view.getHolder());
			else
				callback.surfaceDestroyed(view.getHolder());
		}
	}

	BubbleWorld world() {
		return (BubbleWorld) activity.onRetainNonConfigurationInstance();
	}

	/** Taps the centre of cell (x, y) and waits until the fall animation has ended. */
	void tap(int x, int y) throws InterruptedException {
		int cell = view.getWidth() / 10;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				x * cell + cell / 2, y * cell + cell / 2, 0));
		while (view.isAnimatingNow())
			Thread.sleep(5);
		// The animation's thread hands a game over to the main looper just after it ends.
		if (world().isGameOver())
			Thread.sleep(200);
		idle();
	}

	/** Rows from top to bottom, one character a cell: '.' is empty, a digit is that colour. */
	static void board(BubbleWorld world, String... rows) {
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 10; x++) {
				char c = rows[y].charAt(x);
				world.worldTable[x][y] = c == '.' ? 0 : c - '0';
			}
		world.makeCopyWorld();
	}

	static String[] lowerFive(String... bottomRows) {
		String[] rows = new String[10];
		for (int y = 0; y < 10; y++)
			rows[y] = y < 10 - bottomRows.length ? ".........." : bottomRows[y - 10 + bottomRows.length];
		return rows;
	}

	/** The game's stored settings. */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
	}

	/** The drawable that the image view id inside parent shows. */
	static int shown(View parent, int id) {
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static ShadowSoundPool sounds(Class<?> owner) throws ReflectiveOperationException {
		java.lang.reflect.Field field = owner.getDeclaredField("sounds");
		field.setAccessible(true);
		return shadowOf((SoundPool) field.get(null));
	}
}
