/*
 * Hosts the game surface and turns touches into moves on the shared BubbleWorld. When the surface
 * is created it sizes the board, starts a GameManager render thread, and stops and joins that
 * thread when the surface goes away. After a move, animateNew fills per-cell fall distances in
 * pixels, and a Timer counts them down, which the render thread reads to slide bubbles. When the
 * countdown ends the timer commits the fall to the world and, on game over, hands control to the
 * activity on the UI thread.
 */
package com.dralavia.bubblecrasher;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Timer;
import java.util.TimerTask;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	
	// Main Thread
	private GameManager mThread = null;

	// ViewWidth
	private int width, height;
	boolean isPortrait = true;

	// Context
	private Context mContext;

	// SurfaceState Object
	private SurfaceHolder mSurfaceHolder;

	/**
	 * Remaining fall distance per cell in pixels, indexed [column][row] by the game code; only the
	 * first 10 by 10 entries are used.
	 */
	private int[][] animationPixels;
	/**
	 * Starting fall distance per cell, kept so the renderer can compute how far a bubble has
	 * already moved.
	 */
	private int[][] animationPixelsHold;

	private BubbleWorld world;
	private static int ANIMATION_INTERVAL=3;
	private Timer t;
	CountDownTimer animationTimer;
	int animationSteps;
	private boolean isAnimationOn;
	FirstSurface surfaceActivity;

	// Create Constructor
	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Get surface holder object
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		isAnimationOn = false;

	}

	public void setActivity(FirstSurface activity){
		surfaceActivity = activity;					
	}
	
	public void stopTimer(){
		if(t!=null)
			t.cancel();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public boolean isDangerPosition(){
		return world.isDangerPosition();
	}
	
	public void setWorld(BubbleWorld w) {
		world = w;
		if(mThread!=null)
			mThread.setWorld(world);
		isAnimationOn = false;
	}

	public void setOrientation(BubbleWorld w) {

	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		width = this.getWidth();
		height = this.getHeight();
		// Wider cells get a shorter tick: a 720 px side gives 72 > 50 and so 3 ms, while 480 px
		// gives 48 and so 5 ms.
		ANIMATION_INTERVAL = (Math.min(width, height)/10>50)?3:5;
		animationPixels = new int[height][width];
		animationPixelsHold= new int[height][width];
		// The renderer is created only here, once the real view size is known, and it receives the
		// current world.
		mThread = new GameManager(world, mSurfaceHolder, mContext, this, width, height);
		mThread.setRunning(true);
		mThread.start();
	}

	public boolean isAnimatingNow(){
		return isAnimationOn;
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stop thread on surface destroyed
		boolean retry = true;
		mThread.setRunning(false);
		// join is retried after interruption until the render thread has ended, so the surface is
		// not released while a frame is being drawn.
		while (retry) {
			try {
				mThread.join();
				retry = false;
			} catch (InterruptedException e) { }
		}
	}



	private void makeAnimationMatrix() {
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				// Fall distance in pixels is the world's cell count times the cell side; for 2
				// cells in a 720 px wide view that is 2 * 72 = 144.
				animationPixels[i][j] = world.getAnimationAmount(i, j) * (width / 10);
				animationPixelsHold[i][j] = animationPixels[i][j];
			}
		}
	}

	/**
	 * Returns the largest remaining distance, or 0 when nothing falls, and animateNew uses it as
	 * the number of ticks.
	 */
	public int getMaxAnimation(){
		int max=0;
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				if(animationPixels[i][j]>max)
					max=animationPixels[i][j];
			}
		}
		return max;
	}

	public int getAnimationMatrix(int x, int y){
		return animationPixels[x][y];
	}

	public int getAnimationHoldMatrix(int x, int y){
		return animationPixelsHold[x][y];
	}

	public int getScore(){
		return world.getScore();
	}

	public int getLevel(){
		return world.getCurrentLevel();
	}
	
	public int getMovesBeforeFalling(){
		return world.getMovesBeforeFalling();
	}

	public void animateNew() {

		makeAnimationMatrix();
		isAnimationOn = true;
		// One tick removes one pixel from every positive distance, so after max ticks all
		// distances are 0; for example, 144 ticks at 3 ms take about 432 ms.
		animationSteps = getMaxAnimation();
		final Timer timer = new Timer();
		// Only the latest timer is remembered, so stopTimer cancels the most recent animation.
		t = timer;
		final TimerTask task = new TimerTask() {

			int iterationsDone = 0;

			@Override
			public void run() {
				if (iterationsDone >= animationSteps) {
					// The fall is committed to the world only after the visual slide has finished.
					world.moveDown_00Degree();
					isAnimationOn = false;
					if(world.isGameOver()){
						// gameOver runs through runOnUiThread because this code executes on the
						// Timer's thread.
						surfaceActivity.runOnUiThread(new Runnable(){

							@Override
							public void run() {
								surfaceActivity.gameOver();
							}
							
						});
					}
					// Ending the timer ends its thread with the animation.
					timer.cancel();
				} else {
					iterationsDone++;
					for(int i=0;i<10;i++){
						for(int j=0;j<10;j++){
							if(animationPixels[i][j]>0)
								animationPixels[i][j]--;
						}
					}
				}
			}
		};

		timer.scheduleAtFixedRate(task, 0, ANIMATION_INTERVAL);

	}

	public void makeUndo(){
		world.makeUndo();
	}
	
	public int makeMove(float x, float y) {
		int bubblesRemoved = 0;
		// A width below 10 would make width / 10 zero and the division below would fail, so no
		// move is made.
		if (width < 10)
			return bubblesRemoved;
		// Both axes divide by width / 10 because cells are square; a touch at (300, 150) in a 720
		// px view hits column 4, row 2.
		int X = (int) x / (width / 10), Y = (int) (y / (width / 10));
		if (X >= 10 || Y >= 10)
			return bubblesRemoved;
		bubblesRemoved = world.removeBubbles_00Degree(X, Y);
		world.makeCopyWorld();
		// A move that removes nothing returns 0.
		if (bubblesRemoved <= 0)
			return 0;
		else if (bubblesRemoved != 1) {
			world.increaseMoveCounter();
			if (world.isItDropTime()) {
				world.addNewElements();
				world.makeCopyWorld();
				world.changeLevelIfNeeded();
			}
			
			if (world.isItNoMoreMovesSituation()
					&& (world.isItGoodForExtraAdding() || !world
							.isExtraElementsAvailable()))
				world.addExtraNewElements();
			animateNew();
		} else {
			if (world.isItNoMoreMovesSituation()
					&& (world.isItGoodForExtraAdding() || !world
							.isExtraElementsAvailable()))
				world.addExtraNewElements();
			animateNew();
		}
		return bubblesRemoved;
	}

	public int getColor(int x, int y) {
		return world.getBubbleColor(x, y);
	}
}
