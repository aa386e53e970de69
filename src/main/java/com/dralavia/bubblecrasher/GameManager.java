/*
 * Renders the game on its own thread. The constructor decodes each image once and scales it to the
 * board's cell size. After that, run() repeatedly locks the surface canvas, paints the background,
 * the score area, a danger strip, the 10 by 10 grid of bubbles and the floating message icons, and
 * then posts the frame. Grid contents come from the shared BubbleWorld, and while the owning
 * GameView reports an animation, each cell's falling offset comes from that view. The loop runs
 * only while mRunning is true, so setRunning(true) must come before start().
 */
package com.dralavia.bubblecrasher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.Iterator;

public class GameManager extends Thread {
	// Paint objects
	private Paint mPaint, transparentPaint;
	// SurfaceState Object
	private SurfaceHolder mSurfaceHolder;
	// BubbleWorld object
	private BubbleWorld world;
	// ViewWidth
	private int viewWidth = 0, viewHeight = 0;
	// Context
	private Context mContext;
	// BubbleIDs
	private int[] bubblesImagesID = { R.drawable.color1, R.drawable.color2,
			R.drawable.color3, R.drawable.color4, R.drawable.color5,
			R.drawable.color6 };

	/**
	 * Indexed by MessageAnimation.getImageIndex() when the floating message icons are drawn.
	 */
	private int[] messageimagesID = { R.drawable.vertical_plus,
			R.drawable.bomb_plus, R.drawable.timer1_plus, R.drawable.horizont_plus,
			R.drawable.timer2_plus, R.drawable.timer3_plus,
			R.drawable.atomic_plus };

	private int spec_horizontal = R.drawable.horizontal;
	private int spec_vertical = R.drawable.vertical;
	private int spec_bomb = R.drawable.bomb;
	private int spec_stopwatch1 = R.drawable.stopwatch1;
	private int spec_stopwatch2 = R.drawable.stopwatch2;
	private int spec_stopwatch3 = R.drawable.stopwatch3;
	private int spec_atomic = R.drawable.atomic;

	/**
	 * Parallel to bubblesImagesID and messageimagesID, holding the decoded images already scaled
	 * to one cell.
	 */
	private Bitmap[] bubbles, messageBitmaps;
	private Bitmap specHorizontal, specVertical, specBomb, specStopwatch1,
			specStopwatch2, specStopwatch3, specAtomic;

	/**
	 * Side of one grid cell in pixels, a tenth of the shorter view side; a 720 by 1280 view gives
	 * 72.
	 */
	private int cellSizeInt;
	private Bitmap black, background;
	private GameView game;
	/**
	 * Volatile because setRunning is called from another thread (GameView stops the loop from
	 * surfaceDestroyed) while run() reads the flag on each pass.
	 */
	private volatile boolean mRunning;
	private Bitmap lowerImage;
	private Bitmap danger_2cell, danger_3cell;
	/**
	 * Height of the area below the square board: for 720 by 1280 it is 1280 - 720 = 560.
	 */
	private int lowerPartHeight;
	private double bubbleSize;

	public GameManager(BubbleWorld table, SurfaceHolder surfaceHolder,
			Context context, GameView view, int wid, int hei) {
		mSurfaceHolder = surfaceHolder;
		mRunning = false;
		world = table;
		mPaint = new Paint();
		mPaint.setColor(Color.BLUE);
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Paint.Style.STROKE);
		transparentPaint = new Paint();
		transparentPaint.setColor(Color.RED);
		transparentPaint.setAlpha(90);
		transparentPaint.setStyle(Paint.Style.FILL);
		mContext = context;
		viewWidth = wid;
		viewHeight = hei;
		game = view;
		// The board is a square whose side is the shorter view dimension, so all cell sizes derive
		// from this value.
		bubbleSize = Math.min(viewWidth, viewHeight);
		cellSizeInt = (int) (bubbleSize / 10);
		lowerPartHeight = Math.max(viewWidth, viewHeight)
				- (int) (bubbleSize);

		// Arrays are sized from the id arrays, and each slot is filled by an explicit
		// decode-and-scale block below, so a new id needs its own block.
		bubbles = new Bitmap[bubblesImagesID.length];
		messageBitmaps = new Bitmap[messageimagesID.length];

		// Each image is decoded at full size and then replaced by a copy scaled to cellSizeInt by
		// cellSizeInt with filtering.
		bubbles[0] = BitmapFactory.decodeResource(mContext.getResources(),
				bubblesImagesID[0]);
		bubbles[0] = Bitmap.createScaledBitmap(bubbles[0], cellSizeInt,
				cellSizeInt, true);

		bubbles[1] = BitmapFactory.decodeResource(mContext.getResources(),
				bubblesImagesID[1]);
		bubbles[1] = Bitmap.createScaledBitmap(bubbles[1], cellSizeInt,
				cellSizeInt, true);

		bubbles[2] = BitmapFactory.decodeResource(mContext.getResources(),
				bubblesImagesID[2]);
		bubbles[2] = Bitmap.createScaledBitmap(bubbles[2], cellSizeInt,
				cellSizeInt, true);

		bubbles[3] = BitmapFactory.decodeResource(mContext.getResources(),
				bubblesImagesID[3]);
		bubbles[3] = Bitmap.createScaledBitmap(bubbles[3], cellSizeInt,
				cellSizeInt, true);

		bubbles[4] = BitmapFactory.decodeResource(mContext.getResources(),
				bubblesImagesID[4]);
		bubbles[4] = Bitmap.createScaledBitmap(bubbles[4], cellSizeInt,
				cellSizeInt, true);

		bubbles[5] = BitmapFactory.decodeResource(mContext.getResources(),
				bubblesImagesID[5]);
		bubbles[5] = Bitmap.createScaledBitmap(bubbles[5], cellSizeInt,
				cellSizeInt, true);

		messageBitmaps[0] = BitmapFactory.decodeResource(mContext.getResources(),
				messageimagesID[0]);
		messageBitmaps[0] = Bitmap.createScaledBitmap(messageBitmaps[0], cellSizeInt,
				cellSizeInt, true);

		messageBitmaps[1] = BitmapFactory.decodeResource(mContext.getResources(),
				messageimagesID[1]);
		messageBitmaps[1] = Bitmap.createScaledBitmap(messageBitmaps[1], cellSizeInt,
				cellSizeInt, true);
		
		messageBitmaps[2] = BitmapFactory.decodeResource(mContext.getResources(),
				messageimagesID[2]);
		messageBitmaps[2] = Bitmap.createScaledBitmap(messageBitmaps[2], cellSizeInt,
				cellSizeInt, true);
		

		messageBitmaps[3] = BitmapFactory.decodeResource(mContext.getResources(),
				messageimagesID[3]);
		messageBitmaps[3] = Bitmap.createScaledBitmap(messageBitmaps[3], cellSizeInt,
				cellSizeInt, true);

		messageBitmaps[4] = BitmapFactory.decodeResource(mContext.getResources(),
				messageimagesID[4]);
		messageBitmaps[4] = Bitmap.createScaledBitmap(messageBitmaps[4], cellSizeInt,
				cellSizeInt, true);
		
		messageBitmaps[5] = BitmapFactory.decodeResource(mContext.getResources(),
				messageimagesID[5]);
		messageBitmaps[5] = Bitmap.createScaledBitmap(messageBitmaps[5], cellSizeInt,
				cellSizeInt, true);
		
		messageBitmaps[6] = BitmapFactory.decodeResource(mContext.getResources(),
				messageimagesID[6]);
		messageBitmaps[6] = Bitmap.createScaledBitmap(messageBitmaps[6], cellSizeInt,
				cellSizeInt, true);
		

		specHorizontal = BitmapFactory.decodeResource(mContext.getResources(),
				spec_horizontal);
		specHorizontal = Bitmap.createScaledBitmap(specHorizontal, cellSizeInt,
				cellSizeInt, true);

		specVertical = BitmapFactory.decodeResource(mContext.getResources(),
				spec_vertical);
		specVertical = Bitmap.createScaledBitmap(specVertical, cellSizeInt,
				cellSizeInt, true);

		specBomb = BitmapFactory.decodeResource(mContext.getResources(),
				spec_bomb);
		specBomb = Bitmap.createScaledBitmap(specBomb, cellSizeInt,
				cellSizeInt, true);

		specStopwatch1 = BitmapFactory.decodeResource(mContext.getResources(),
				spec_stopwatch1);
		specStopwatch1 = Bitmap.createScaledBitmap(specStopwatch1, cellSizeInt,
				cellSizeInt, true);

		specStopwatch2 = BitmapFactory.decodeResource(mContext.getResources(),
				spec_stopwatch2);
		specStopwatch2 = Bitmap.createScaledBitmap(specStopwatch2, cellSizeInt,
				cellSizeInt, true);

		specStopwatch3 = BitmapFactory.decodeResource(mContext.getResources(),
				spec_stopwatch3);
		specStopwatch3 = Bitmap.createScaledBitmap(specStopwatch3, cellSizeInt,
				cellSizeInt, true);

		specAtomic = BitmapFactory.decodeResource(mContext.getResources(),
				spec_atomic);
		specAtomic = Bitmap.createScaledBitmap(specAtomic, cellSizeInt,
				cellSizeInt, true);

		black = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.black);
		black = Bitmap.createScaledBitmap(black, cellSizeInt, cellSizeInt, true);

		// The background is stretched to the whole view rather than to one cell.
		background = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.background);
		background = Bitmap.createScaledBitmap(background, viewWidth,
				viewHeight, true);

		// The same danger image is scaled twice, to two and to three cell rows high, so run() can
		// pick a strip height without rescaling each frame.
		danger_2cell = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.danger);
		danger_2cell = Bitmap.createScaledBitmap(danger_2cell, viewWidth,
				cellSizeInt * 2, true);

		danger_3cell = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.danger);
		danger_3cell = Bitmap.createScaledBitmap(danger_3cell, viewWidth,
				cellSizeInt * 3, true);

		// Stretched to the full width and to lowerPartHeight so it exactly fills the space under
		// the board.
		lowerImage = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.scoreback);
		lowerImage = Bitmap.createScaledBitmap(lowerImage, viewWidth,
				lowerPartHeight, true);

	}

	public void setRunning(boolean run) {
		mRunning = run;
	}

	/**
	 * Each pass draws one full frame in back-to-front order: background, lower panel, danger
	 * strip, grid and then messages, so later layers cover earlier ones.
	 */
	@Override
	public void run() {
		Canvas c;
		while (mRunning) {
			c = null;
			try {
				// lockCanvas can return null while the surface is unavailable; the first draw then
				// throws, the catch ends that frame, and the finally skips posting, so the loop
				// simply tries again.
				c = mSurfaceHolder.lockCanvas();
				// Drawing happens while holding the holder's monitor, so code that synchronizes on
				// the same holder cannot run in the middle of a frame.
				synchronized (mSurfaceHolder) {
					c.drawBitmap(background, 0, 0, mPaint);
					// The lower panel's top edge is at y = viewWidth, directly under the square
					// board when width is the shorter side; for example, 720 wide puts it at y
					// 720.
					c.drawBitmap(lowerImage, 0, viewWidth, mPaint);
					// The sum equals 2 only when exactly one upcoming bubble is reported, which
					// selects the two-row strip; any other count gets the three-row strip.
					if (world.getUpcomingBubblesCount() + 1 == 2)
						c.drawBitmap(danger_2cell, 0, 0, transparentPaint);
					else
						c.drawBitmap(danger_3cell, 0, 0, transparentPaint);
					// i is the column and gives x = i * cellSizeInt; j is the row and gives y = j
					// * cellSizeInt.
					for (int i = 0; i < 10; i++) {
						for (int j = 0; j < 10; j++) {
							// Values of 0 or less mean an empty cell, and nothing is drawn there.
							if (world.getBubbleColor(i, j) > 0) {
								// While animating, each cell is shifted down by |hold - current|.
								// The current distance counts down to 0, so the shift grows from 0
								// to the full fall distance; for example, hold 144 with current
								// 100 draws the bubble 44 px below its cell.
								if (game.isAnimatingNow()) {
									// Values below 9 are ordinary colours and pick bubbles[value -
									// 1]; higher values are matched against the BubbleWorld
									// special-item constants below.
									if (world.getBubbleColor(i, j) < 9) {
										c.drawBitmap(bubbles[world
														.getBubbleColor(i, j) - 1],
												i * cellSizeInt, j
														* cellSizeInt
														+ Math.abs(game
																.getAnimationHoldMatrix(i,
																		j)
																- game.getAnimationMatrix(
																		i, j)),
												mPaint);
									} else if (world.getBubbleColor(i, j) == BubbleWorld.HORIZONTAL_LIGHTNING) {
										// Special items use the same falling offset as ordinary
										// bubbles, so a whole column moves together.
										c.drawBitmap(
												specHorizontal,
												i * cellSizeInt,
												j * cellSizeInt
														+ Math.abs(game
																.getAnimationHoldMatrix(i,
																		j)
																- game.getAnimationMatrix(
																		i, j)),
												mPaint);

									} else if (world.getBubbleColor(i, j) == BubbleWorld.VERTICAL_LIGHTNING) {
										c.drawBitmap(
												specVertical,
												i * cellSizeInt,
												j * cellSizeInt
														+ Math.abs(game
																.getAnimationHoldMatrix(i,
																		j)
																- game.getAnimationMatrix(
																		i, j)),
												mPaint);

									} else if (world.getBubbleColor(i, j) == BubbleWorld.BOMB) {
										c.drawBitmap(
												specBomb,
												i * cellSizeInt,
												j * cellSizeInt
														+ Math.abs(game
																.getAnimationHoldMatrix(i,
																		j)
																- game.getAnimationMatrix(
																		i, j)),
												mPaint);

									} else if (world.getBubbleColor(i, j) == BubbleWorld.STOP_WATCH_1) {
										c.drawBitmap(
												specStopwatch1,
												i * cellSizeInt,
												j * cellSizeInt
														+ Math.abs(game
																.getAnimationHoldMatrix(i,
																		j)
																- game.getAnimationMatrix(
																		i, j)),
												mPaint);

									} else if (world.getBubbleColor(i, j) == BubbleWorld.STOP_WATCH_2) {
										c.drawBitmap(
												specStopwatch2,
												i * cellSizeInt,
												j * cellSizeInt
														+ Math.abs(game
																.getAnimationHoldMatrix(i,
																		j)
																- game.getAnimationMatrix(
																		i, j)),
												mPaint);

									} else if (world.getBubbleColor(i, j) == BubbleWorld.STOP_WATCH_3) {
										c.drawBitmap(
												specStopwatch3,
												i * cellSizeInt,
												j * cellSizeInt
														+ Math.abs(game
																.getAnimationHoldMatrix(i,
																		j)
																- game.getAnimationMatrix(
																		i, j)),
												mPaint);

									} else if (world.getBubbleColor(i, j) == BubbleWorld.ATOMIC_BOMB) {
										c.drawBitmap(
												specAtomic,
												i * cellSizeInt,
												j * cellSizeInt
														+ Math.abs(game
																.getAnimationHoldMatrix(i,
																		j)
																- game.getAnimationMatrix(
																		i, j)),
												mPaint);

									}
								} else {
									// Without animation, a bubble sits at its cell corner; cell
									// (2, 3) with 72 px cells is drawn at (144, 216).
									if (world.getBubbleColor(i, j) < 9) {
										c.drawBitmap(
												bubbles[world.getBubbleColor(i,
														j) - 1], i
														* cellSizeInt, j
														* cellSizeInt, mPaint);
									} else if (world.getBubbleColor(i, j) == BubbleWorld.HORIZONTAL_LIGHTNING) {
										c.drawBitmap(specHorizontal, i
												* cellSizeInt, j * cellSizeInt,
												mPaint);
									} else if (world.getBubbleColor(i, j) == BubbleWorld.VERTICAL_LIGHTNING) {
										c.drawBitmap(specVertical, i
												* cellSizeInt, j * cellSizeInt,
												mPaint);
									} else if (world.getBubbleColor(i, j) == BubbleWorld.BOMB) {
										c.drawBitmap(specBomb, i * cellSizeInt,
												j * cellSizeInt, mPaint);
									} else if (world.getBubbleColor(i, j) == BubbleWorld.STOP_WATCH_1) {
										c.drawBitmap(specStopwatch1, i
												* cellSizeInt, j * cellSizeInt,
												mPaint);
									} else if (world.getBubbleColor(i, j) == BubbleWorld.STOP_WATCH_2) {
										c.drawBitmap(specStopwatch2, i
												* cellSizeInt, j * cellSizeInt,
												mPaint);
									} else if (world.getBubbleColor(i, j) == BubbleWorld.STOP_WATCH_3) {
										c.drawBitmap(specStopwatch3, i
												* cellSizeInt, j * cellSizeInt,
												mPaint);
									} else if (world.getBubbleColor(i, j) == BubbleWorld.ATOMIC_BOMB) {
										c.drawBitmap(specAtomic, i
												* cellSizeInt, j * cellSizeInt,
												mPaint);
									}
								}
							}
						}
					}
					// Message icons are drawn last, so they float above the grid.
					ArrayList<MessageAnimation> animation = world.getMessageAnimationList();
					Iterator<MessageAnimation> iterator = animation.iterator();
					while (iterator.hasNext()) {
						MessageAnimation anim = iterator.next();
						// Finished animations are taken out of the world's list through the
						// iterator, which allows removal while this loop walks the list.
						if(anim.isAnimationFinished())
							iterator.remove();
						else{
							Paint p = anim.getPaint();
							// x is the message's column times cellSizeInt, and y rises by the
							// animation percent. For example, messageY 3, 72 px cells and percent
							// 50 give 216 - 50 = 166, clamped so the icon never goes above the top
							// edge.
							c.drawBitmap(messageBitmaps[anim.getImageIndex()],
									cellSizeInt*anim.messageX, nonNegative(cellSizeInt*anim.messageY-anim.getAnimationPercent()), p);
						}
					}
				}
			} catch (Exception e) {
				
			}finally {
				// Only a canvas that was actually locked is posted, and it is posted even when
				// drawing threw part way.
				if (c != null) {
					mSurfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
	}

	/**
	 * Replaces the board that the next frame reads; GameView calls this when it gets a new world.
	 */
	public void setWorld(BubbleWorld table){
		world = table;
	}
	
	/**
	 * Clamps to 0 any value that is zero or negative and returns positive values unchanged.
	 */
	private static int nonNegative(int x){
		if(x<=0)
			return 0;
		return x;
	}
}
