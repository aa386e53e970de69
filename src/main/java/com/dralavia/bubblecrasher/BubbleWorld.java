/*
 * Keeps the state of a tile-matching board: a grid of colored bubbles (values 1 to colorsCount),
 * empty cells (0) and special elements (values 10 and up), plus score, level, move countdown and a
 * one-step undo snapshot. A tap goes through removeBubbles_00Degree or removeBubbles_90Degree,
 * which call removeBubblesCheck to clear a same-color group or fire a special element, then fill
 * animationTable with how far each remaining cell will slide. moveDown_00Degree and
 * moveDown_90Degree then compact the grid in that direction. worldTableCopy is a scratch board
 * that makeCopyWorld fills and compacts, so isItNoMoreMovesSituation, isDangerPosition and
 * isItGoodForExtraAdding can judge the settled board without touching worldTable. Each move counts
 * movesBeforeFalling down, and once isItDropTime reports zero, addNewElements fills the low-index
 * columns and places the specials earned by large groups.
 */
package com.dralavia.bubblecrasher;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Random;

public class BubbleWorld {

	/**
	 * One row per level, indexed by level minus one, holding {dropStep, dropHeight, colorsCount};
	 * for example, level 4 is {3,1,5}: new bubbles drop every 3 moves, one column deep, in 5
	 * colors.
	 */
	private int[][] levels = {
			{3,1,4},
			{2,1,4},
			{3,2,4},
			{3,1,5},
			{2,1,5},
			{3,2,5},
			{3,1,6},
			{2,1,6},
			{3,2,6},
			{2,2,6}
	};

	/**
	 * Lowered by each removal's count, and priced per bubble in finalizeScore.
	 */
	int remainingBubbles;
	final int COLUMN_LIMIT = 4;
	private int width;
	private int height;
	/**
	 * Indexed [row][column] with height rows and width columns; 0 is empty, 1 to 9 are bubble
	 * colors and 10 or more is a special element.
	 */
	int[][] worldTable;
	int[][] worldTableCopy;
	/**
	 * For each cell, the number of empty cells it will pass when the grid is compacted, filled by
	 * the createAnimationMatrix methods.
	 */
	int[][] animationTable;
	/**
	 * Counted down by increaseMoveCounter, raised by stopwatches and reset to dropStep by
	 * resetMoveCounter and isItDropTime.
	 */
	private int movesBeforeFalling;
	private int dropStep;	//specific to level
	private int dropHeight;	//specific to level
	private int currentLevel;
	private int colorsCount;
	private int score;
	private int remainingShakes;
	/**
	 * Only the four-argument constructor sets this; removeBubblesCheck reads preferences through
	 * it and stopWatch casts it to Activity.
	 */
	private Context firstSrf;
	/**
	 * undoWorld is the snapshot makeUndo restores; tempWorld holds the snapshot before it so a tap
	 * that removes nothing can put it back.
	 */
	UndoClass undoWorld;
	UndoClass tempWorld;
	private boolean defaultSound = true;
	private boolean isSoundOn;
	private int mode;  
	/**
	 * Preferences file name and the key of its boolean sound flag, read on each tap; a missing key
	 * falls back to defaultSound.
	 */
	private static   String MY_PREFS = "SETTINGS";
	private static   String SOUND_PREF = "SOUND";
	private   SharedPreferences pref;

	/**
	 * Static, so every instance shares one pool and one set of sound ids, replaced by each
	 * loadSound call.
	 */
	private static SoundPool sounds;
	private static int bomb, timer1, timer2, timer3, lighting, elementGained, atomic;
	/**
	 * Messages queued when a special element is earned, handed out by getMessageAnimationList.
	 */
	private ArrayList<MessageAnimation> messages;


	/**
	 * Moves to the next level once the score passes the current level's threshold and
	 * applies that level's drop properties (moves-before-falling, number of lines to drop)
	 * and color count.
	 */
	public void changeLevelIfNeeded(){
		// The threshold grows with the level: at level 2 the score must pass 600 to reach level 3.
		// Only one level is gained per call, and the maxLevels cap keeps levels[currentLevel-1]
		// within the table's 10 rows.
		if(currentLevel < maxLevels && score > currentLevel*levelChangeRange){
			currentLevel++;
			dropStep = levels[currentLevel-1][0];
			dropHeight = levels[currentLevel-1][1];
			colorsCount = levels[currentLevel-1][2];
		}
	}

	/**
	 * Special codes are multiples of 10, so every one of them is at or above
	 * SPECIAL_ELEMENTS_START_INDEX while colors stay below it.
	 */
	private static final int REMOVED_BUBBLE = 0;
	public static final int PAINT = 80;
	public static final int ATOMIC_BOMB = 70;
	public static final int STOP_WATCH_3 = 60;
	public static final int STOP_WATCH_2 = 50;
	public static final int STOP_WATCH_1 = 40;
	public static final int BOMB = 30;
	public static final int VERTICAL_LIGHTNING = 20;
	public static final int HORIZONTAL_LIGHTNING = 10;
	private final int SPECIAL_ELEMENTS_START_INDEX = 10;


	public static final int TIMER_CRASHED = 1;
	public static final int BOMB_CRASHED = 1;

	/**
	 * generateWorld is called with this plus one because it fills one column fewer than its
	 * argument.
	 */
	private int defaultStartLines = 5;
	private int levelChangeRange = 300;



	public boolean isDangerPosition(){
		if(movesBeforeFalling==1){
			// Looks one column further than the next drop will fill, using the compacted copy, so
			// makeCopyWorld must have run after the last change to the board.
			int heightTolook = getUpcomingBubblesCount()+1;
			for(int i = 0; i < height; i++){
				for(int j = 0; j < heightTolook; j ++){
					if(worldTableCopy[i][j] != REMOVED_BUBBLE)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Get remaining shaking operations.
	 * @return remaning shaking numbers
	 */
	public int getRemainingShakes(){
		return remainingShakes;
	}

	/**
	 * Return if it is possible to do so more shake.
	 * @return true if it is possible to shake more
	 */
	public boolean canShake(){
		return remainingShakes > 0 ? true : false;
	}

	/**
	 * Generate random numbers.
	 * @param numberOfColumns
	 */
	private void generateWorld(int numberOfColumns){
		// Fills each row's rightmost columns with random colors and clears every animation value.
		Random rg = new Random();

		for(int i = 0; i < height; i++){
			for(int j = 0; j < width; j++){
				// The strict comparison fills numberOfColumns minus one columns; with width 10 and
				// an argument of 6, columns 5 to 9 are filled.
				if(j > width - numberOfColumns){
					worldTable[i][j] = rg.nextInt(colorsCount) + 1;
				}else{
					worldTable[i][j] = REMOVED_BUBBLE;
				} 
				animationTable[i][j] = 0;
			}

		}
	}


	/**
	 * One drawable per level, in level order.
	 */
	private Integer[] Lev_imgs ={
			R.drawable.level1,
			R.drawable.level2,
			R.drawable.level3,
			R.drawable.level4,
			R.drawable.level5,
			R.drawable.level6,
			R.drawable.level7,
			R.drawable.level8,
			R.drawable.level9,
			R.drawable.level10,};

	private int maxLevels = 10;

	/**
	 * Adds new random elements into the playing area. depending on the dropstep and dropheight different number
	 * of elements will be added.
	 *
	 * @returns true if new row is added and false if game is over
	 */
	public boolean addNewElements(){
		int specialRand;
		Random rg = rand;
		// Columns 0 to dropHeight-1 are filled row by row; the first occupied cell ends the method
		// with false and leaves the cells already filled in place.
		for(int i = 0; i < dropHeight; i++){
			for(int k = 0; k < height; k++){
				if(worldTable[k][i] == REMOVED_BUBBLE){
					worldTable[k][i] = rg.nextInt(colorsCount)+1;
				}else{
					return false;
				}
			}
		}
		// Built before the specials are placed, since those only overwrite cells that are already
		// occupied.
		createAnimationMatrix_00Degree();

		// Each queued special replaces the new bubble in column 0 of a random row that does not
		// already hold a special, and the queue is emptied.
		while(waitingElementsList.size() > 0){
			do{
				specialRand = rg.nextInt(height);
			}while(worldTable[specialRand][0] >= SPECIAL_ELEMENTS_START_INDEX);

			worldTable[specialRand][0] = waitingElementsList.get(0).intValue();
			waitingElementsList.remove(0);
		}

		return true;
	}

	/**
	 * True only for values 1 to 9; empty cells and specials are excluded.
	 */
	private boolean isBubble(int i, int j){
		if(worldTable[i][j] > 0 && worldTable[i][j] < SPECIAL_ELEMENTS_START_INDEX){
			return true;
		}
		return false;
	}


	public int getExtraElementsCount(){
		int count = 0;

		for(int i = 0; i < height; i++){
			for(int k = 0; k < width; k++){
				if(worldTable[k][i] >= SPECIAL_ELEMENTS_START_INDEX)
					count++;
			}
		}
		return count;
	}

	public boolean reArrange(){
		Random rg = rand;
		int firstRow, firstColumn, secondRow, secondColumn, t;
		int size = 500;

		// 500 random attempts, with a swap only when both picked cells are ordinary bubbles, so
		// specials and empty cells stay put and the count of each color is unchanged.
		for(int k = 0; k < size; k++){
			firstRow = rg.nextInt(height);
			firstColumn = rg.nextInt(width);
			if(isBubble(firstRow, firstColumn)){
				secondRow = rg.nextInt(height);
				secondColumn = rg.nextInt(width);
				if(isBubble(secondRow, secondColumn)){

					t = worldTable[firstRow][firstColumn];
					worldTable[firstRow][firstColumn] = worldTable[secondRow][secondColumn];
					worldTable[secondRow][secondColumn] = t;

				}
			}
		}
		// Refreshes the compacted copy so the shuffled board can be tested for a remaining move.
		makeCopyWorld();
		if(isItNoMoreMovesSituation())
			return false;
		return true;
	}

	public boolean addExtraNewElements(){
		Random rg = rand;
		// The countdown restarts before the fill, so it is reset even when the method returns
		// false.
		resetMoveCounter();

		// Always two columns, whatever the level's dropHeight, with the same stop-on-occupied rule
		// as addNewElements.
		for(int i = 0; i < 2; i++){
			for(int k = 0; k < height; k++){
				if(worldTable[k][i] == REMOVED_BUBBLE){
					worldTable[k][i] = rg.nextInt(colorsCount)+1;
				}else{
					return false;
				}
			}
		}
		createAnimationMatrix_00Degree();

		int row = rg.nextInt(height);
		// Copies the color of column 1 into column 0 of one random row, giving that row a
		// same-color pair that removeBubblesCheck accepts as a group.
		worldTable[row][0] = worldTable[row][1];

		return true;
	}


	/**
	 * Special codes earned by removeBubbles_00Degree and waiting for addNewElements to place them.
	 */
	private ArrayList<Integer> waitingElementsList = new ArrayList<Integer>();
	private Random rand = new Random();

	public boolean isItGoodForExtraAdding(){
		for(int i = 0; i < height; i++){
			for(int j = 0; j < width; j++){
				// Returns false as soon as the copy holds an ordinary bubble whose second index is
				// below 4; specials and empty cells do not count.
				if(worldTableCopy[j][i] > 0 && worldTableCopy[j][i] < SPECIAL_ELEMENTS_START_INDEX && i < 4)
					return false;
			}
		}
		return true;
	}

	public void resetMoveCounter(){
		movesBeforeFalling = dropStep;
	}

	public void increaseMoveCounter(){
		// Counts one move toward the next drop by lowering the counter.
		movesBeforeFalling --;
	}

	public boolean isExtraElementsAvailable(){
		for(int i = 0; i < height; i++){
			for(int j = 0; j < width; j++){
				if(worldTable[j][i] >= SPECIAL_ELEMENTS_START_INDEX){
					return true;
				}
			}
		}
		return false;
	}


	public boolean isItDropTime(){
		boolean result = false;

		// Zero or below means a drop is due; resetting here makes each true result consume that
		// drop, so a second call right after returns false.
		if(movesBeforeFalling <= 0){

			movesBeforeFalling = dropStep;
			result = true;
		}
		return result;
	}


	public int getUpcomingBubblesCount(){
		// Reads the level table rather than the dropHeight field.
		return levels[currentLevel-1][1];
	}

	public int getRemainingBubblesCount(){
		return remainingBubbles;
	}

	/**
	 * Returns the raw cell value, so callers see 0 for empty cells and special codes as they are.
	 */
	public int getBubbleColor(int i , int j){
		return worldTable[i][j];
	}

	public int getCopyWorldBubble(int i , int j){
		return worldTableCopy[i][j];
	}

	public int getAnimationAmount(int i , int j){
		return animationTable[i][j];
	}

	private void addPoints(int eliminatedBubbles){
		// Points are n*n - 3n + 4: 2 bubbles give 2, 5 give 14 and 10 give 74; a special, which
		// reports 1, gives 2.
		int points = eliminatedBubbles*eliminatedBubbles - 3*eliminatedBubbles+ 4;
		score += points;
	}

	public int getScore(){
		return score;
	}

	public int getLevel(){
		return currentLevel;
	}

	public int getMovesBeforeFalling(){
		return movesBeforeFalling;
	}
	/**
	 * Groups of 5 or more earn a special element.
	 */
	private int extraElementsAdditionBubbles = COLUMN_LIMIT + 1;


	/**
	 * Stores the undo state, removes the element at (i, j) through removeBubblesCheck,
	 * queues special elements for large groups and updates the score if anything was removed.
	 * @param i row of the selected element
	 * @param j column of the selected element
	 * @return count of removed elements
	 */

	public int removeBubbles_00Degree(int i, int j){
		// The snapshot is taken before anything is removed, so makeUndo returns the board, score,
		// remaining count and move counter to their state before this tap. tempWorld first keeps
		// the previous snapshot, and undoWorld is reset from it when the tap removes nothing.
		tempWorld.setUndo(undoWorld.undoWorld, width, height, undoWorld.undoPoints, undoWorld.undoRemainingBubbles, undoWorld.undoMovesBeforeFalling);
		undoWorld.setUndo(worldTable, width, height, score, remainingBubbles, movesBeforeFalling);

		// The group is counted before the subtraction, so remainingBubbles drops by the number of
		// cells removed.
		int rem  = removeBubblesCheck(i, j);
		remainingBubbles -= rem;
		if(rem >= extraElementsAdditionBubbles){
			if(isSoundOn)
				sounds.play(elementGained, 1, 1, 1, 0, 1);

			// Message kinds are paired with elements: 0 vertical lightning, 1 bomb, 2 one-step
			// stopwatch, 3 horizontal lightning, 4 two-step stopwatch, 5 three-step stopwatch and
			// 6 atomic bomb.
			if(rem == 5){
				if(rand.nextBoolean()){
					waitingElementsList.add(new Integer(VERTICAL_LIGHTNING));
					messages.add(new MessageAnimation(0, i, j));
				}else{
					waitingElementsList.add(new Integer(STOP_WATCH_1));
					messages.add(new MessageAnimation(2, i, j));
				}
			}else if(rem == 6){		
				int choice = rand.nextInt(3);
				if(choice==0){
					waitingElementsList.add(new Integer(STOP_WATCH_2));
					messages.add(new MessageAnimation(4, i, j));

				}else if(choice==1){
					waitingElementsList.add(new Integer(HORIZONTAL_LIGHTNING));
					messages.add(new MessageAnimation(3, i, j));

				}else{
					waitingElementsList.add(new Integer(BOMB));
					messages.add(new MessageAnimation(1, i, j));

				}
				
			}else if( rem == 7){
				waitingElementsList.add(new Integer(STOP_WATCH_3));
				messages.add(new MessageAnimation(5, i, j));

			} else if( rem == 8){
				waitingElementsList.add(new Integer(STOP_WATCH_3));
				waitingElementsList.add(new Integer(VERTICAL_LIGHTNING));
				messages.add(new MessageAnimation(5, i, j));
				// The second message is placed one column to the left so the two do not overlap.
				messages.add(new MessageAnimation(0, i, j-1));


			}else if( rem == 9){
				waitingElementsList.add(new Integer(STOP_WATCH_3));
				waitingElementsList.add(new Integer(HORIZONTAL_LIGHTNING));
				messages.add(new MessageAnimation(5, i, j));
				messages.add(new MessageAnimation(3, i, j-1));


			}

			else{
				waitingElementsList.add(new Integer(ATOMIC_BOMB));
				messages.add(new MessageAnimation(6, i, j));

			}

		}
		// Rebuilt even when nothing was removed, so the animation values always match the current
		// grid.
		createAnimationMatrix_00Degree(); 
		if(rem > 0)
			addPoints(rem);
		else{
			undoWorld.setUndo(tempWorld.undoWorld, width, height, tempWorld.undoPoints, tempWorld.undoRemainingBubbles, tempWorld.undoMovesBeforeFalling);
		}
		return rem;
	}


	public ArrayList<MessageAnimation> getMessageAnimationList(){
		return messages;
	}
	private class UndoClass{
		int [][] undoWorld;
		int undoPoints;
		int undoRemainingBubbles;
		int undoMovesBeforeFalling;
		public UndoClass(int width, int height){
			// Allocated once in the same [height][width] shape as worldTable; setUndo copies into
			// it cell by cell, so later edits to the board leave the snapshot unchanged.
			undoWorld = new int[height][width];
		}
		public void setUndo(int prev[][], int width, int height,  int points, int remainingBubbles, int movesBeforeFalling){

			for(int i = 0; i < height; i++){
				for(int k = 0; k < width; k++){
					undoWorld[k][i] = prev[k][i];
				}
			}

			undoPoints = points;
			undoRemainingBubbles = remainingBubbles;
			undoMovesBeforeFalling = movesBeforeFalling;

		}

	}
	public void makeUndo(){
		// Restores the score, countdown, grid and remaining count only; the waiting specials,
		// messages, shakes, level and animation values keep their current state. The snapshot is
		// not cleared, so a second call restores the same state again.
		score = undoWorld.undoPoints;
		movesBeforeFalling = undoWorld.undoMovesBeforeFalling;
		for(int i = 0; i < height; i++){
			for(int k = 0; k < width; k++){
				worldTable[i][k] = undoWorld.undoWorld[i][k];

			}
		}
		remainingBubbles = undoWorld.undoRemainingBubbles;


	}

	/**
	 * Removes the element at (i, j) through removeBubblesCheck and rebuilds the
	 * animation matrix for the 90 degree orientation.
	 * 
	 * @param i row of the selected element
	 * @param j column of the selected element
	 * @return count of removed elements
	 */
	public int removeBubbles_90Degree(int i, int j){
		// Unlike the 0 degree variant, takes no undo snapshot, adds no points and queues no
		// special elements.
		int rem = removeBubblesCheck(i,j);
		remainingBubbles -= rem;
		createAnimationMatrix_90Degree();
		return rem;
	}

	/**
	 * The pool and sound ids are static and shared by all instances, and each call releases and
	 * replaces them. Up to 7 sounds play at once.
	 */
	public static void loadSound(Context context){
		// Releases the old pool before replacing it; the ids from load belong to one pool, so
		// every sound is loaded again.
		if(sounds != null)
			sounds.release();
		sounds = new SoundPool(7 , AudioManager.STREAM_MUSIC, 0);

		bomb = sounds.load(context, R.raw.bomb, 1);
		lighting = sounds.load(context, R.raw.lighting, 1);
		atomic = sounds.load(context, R.raw.atomic, 1);
		timer1 = sounds.load(context, R.raw.timer1, 1);
		timer2 = sounds.load(context, R.raw.timer2, 1);
		timer3 = sounds.load(context, R.raw.timer3, 1);

		elementGained = sounds.load(context, R.raw.special_element, 1);

	}

	/**
	 * Clears every cell of row i except specials; the triggering cell is cleared first because its
	 * own special value would otherwise be skipped.
	 */
	private int verticalRemoval(int i, int j, boolean sound){
		if(sound){
			sounds.play(lighting, 1, 1, 1, 0,  1);

		}

		worldTable[i][j] = REMOVED_BUBBLE;
		for(int k = 0; k < width; k++){
			if(worldTable[i][k] < SPECIAL_ELEMENTS_START_INDEX){
				worldTable[i][k] = REMOVED_BUBBLE;

			}
		}
		// Reports 1 however many cells were cleared, so score and remaining count see a single
		// removal.
		return 1;

	}

	/**
	 * Clears every cell of column j except specials, and like verticalRemoval reports 1.
	 */
	private int horizontalRemoval(int i, int j, boolean sound){
		if(sound){
			sounds.play(lighting, 1, 1, 1, 0,  1);

		}

		worldTable[i][j] = REMOVED_BUBBLE;
		for(int k = 0; k < height; k++){
			if(worldTable[k][j] < SPECIAL_ELEMENTS_START_INDEX){
				worldTable[k][j] = REMOVED_BUBBLE;

			}
		}
		return 1;

	}

	/**
	 * Clears the triggering cell, then the cells of the 3x3 square around it that pass the bounds
	 * check, sparing specials.
	 */
	private int bombRemoval(int x , int y, boolean sound){
		if(sound)
			sounds.play(bomb, 1, 1, 1, 0,  1);
		worldTable[x][y] = REMOVED_BUBBLE;
		for(int i = x-1; i <= x+1; i++){
			for(int j = y-1; j <= y+1; j++){
				if(i >= 0 && i < width && j >=0 && j < height){
					if(worldTable[i][j] < SPECIAL_ELEMENTS_START_INDEX){
						worldTable[i][j] = REMOVED_BUBBLE;


					}
				}
			}
		}
		return 1;

	}


	/**
	 * Clears the whole board except other atomic bombs, other specials included; the triggering
	 * cell is cleared first, since its ATOMIC_BOMB value would otherwise keep it.
	 */
	private int atomicBombRemoval(int x , int y, boolean sound){
		if(sound)
			sounds.play(atomic, 1, 1, 1, 0,  1);
		worldTable[x][y] = REMOVED_BUBBLE;
		for(int i = 0; i < height; i++){
			for(int j = 0; j < width; j++){

				if(worldTable[i][j] != ATOMIC_BOMB){
					worldTable[i][j] = REMOVED_BUBBLE;
				}
			}
		}
		return 1;

	}

	private int stopWatch(int x, int y, int stopStepsCount, boolean sound){	
		// Needs the context to be an Activity whose layout holds the nextdig1 and nextdig2 views;
		// the step-added animation plays on both views.
		Activity act = (Activity) firstSrf;
		ImageView   firstdg=(ImageView)act.findViewById(R.id.nextdig1);
		ImageView secnd=(ImageView) act.findViewById(R.id.nextdig2);
		Animation stepAdded = AnimationUtils.loadAnimation(act, R.anim.stepadded);
		firstdg.startAnimation(stepAdded);
		secnd.startAnimation(stepAdded);
		// The condition covers the whole switch; counts outside 1 to 3 play no sound.
		if(sound)
			switch(stopStepsCount){
			case 1:
				sounds.play(timer1, 1, 1, 1, 0,  1);
				break;
			case 2:
				sounds.play(timer2, 1, 1, 1, 0,  1);
				break;
			case 3:
				sounds.play(timer3, 1, 1, 1, 0,  1);
				break;
			default:
				break;

			}
		// Adds the stopwatch's step count to the countdown, delaying the next drop by that many
		// moves.
		movesBeforeFalling += stopStepsCount;
		worldTable[x][y] = REMOVED_BUBBLE;
		return 1;
	}

	public int getCurrentLevel(){
		return currentLevel;
	}

	public int removeBubblesCheck(int i, int j){

		// Read on every tap, so a change to the sound setting applies on the next tap.
		pref = firstSrf.getSharedPreferences(MY_PREFS, mode);
		isSoundOn  = pref.getBoolean(SOUND_PREF, defaultSound);
		int currentElement = worldTable[i][j];
		int rem = 0;

		// Specials are matched by exact value, and each one fires alone without needing a
		// neighbour.
		if(currentElement == HORIZONTAL_LIGHTNING){
			rem = horizontalRemoval(i, j, isSoundOn);	
		}
		else if( currentElement == VERTICAL_LIGHTNING){
			rem = verticalRemoval(i, j, isSoundOn);
		}
		else if(currentElement == BOMB){
			rem = bombRemoval(i, j, isSoundOn);
		}
		else if(currentElement == STOP_WATCH_1){
			rem = stopWatch(i, j, 1,isSoundOn);
		}
		else if(currentElement == STOP_WATCH_2 ){
			rem = stopWatch(i, j, 2, isSoundOn);
		}
		else if(currentElement == STOP_WATCH_3){
			rem = stopWatch(i, j, 3, isSoundOn);
		}
		else if(currentElement == ATOMIC_BOMB){
			rem = atomicBombRemoval(i, j, isSoundOn);
		}

		else if( currentElement != REMOVED_BUBBLE){
			// An ordinary bubble needs at least one orthogonal neighbour of the same value; a lone
			// bubble or an empty cell leaves rem at 0.
			int count = 0;
			if(i > 0 && worldTable[i-1][j] == currentElement)
				count++;
			if(j > 0 && worldTable[i][j-1] == currentElement)
				count++;
			if(i < height-1 && worldTable[i+1][j] == currentElement)
				count++;
			if(j < width - 1 && worldTable[i][j+1] == currentElement)
				count++;
			if( count != 0  ){
				rem = removeBubblesRecursivly(i, j); 

			}
		}
		return rem;
	}

	public boolean haveSameColor(int i , int j){
		boolean result = false;
		int currentElement = worldTable[i][j];

		// True when any orthogonal neighbour holds the same value; specials are not filtered out,
		// and an empty cell always gives false.
		if(currentElement != REMOVED_BUBBLE){

			if( i > 0 && worldTable[i - 1][j] == currentElement){
				result = true;
			}
			else if(j > 0 && worldTable[i][j - 1] == currentElement){
				result = true;
			} else if(i < width - 1 && worldTable[i + 1][j] == currentElement) { 
				result = true;
			}
			else if( j  < height - 1 && worldTable[i][j+1] == currentElement){
				result = true;
			}
		}
		return result; 

	}


	/**
	 * The same neighbour test run on the compacted copy, used by isItNoMoreMovesSituation.
	 */
	public boolean haveCopyWorldSameColor(int i , int j){
		boolean result = false;
		int currentElement = worldTableCopy[i][j];

		if(currentElement != REMOVED_BUBBLE){

			if( i > 0 && worldTableCopy[i - 1][j] == currentElement){
				result = true;
			}
			else if(j > 0 && worldTableCopy[i][j - 1] == currentElement){
				result = true;
			} else if(i < width - 1 && worldTableCopy[i + 1][j] == currentElement) { 
				result = true;
			}
			else if( j  < height - 1 && worldTableCopy[i][j+1] == currentElement){
				result = true;
			}
		}
		return result; 

	}
	int removeBubblesRecursivly(int i, int j){
		int counter = 1;

		int currentElement = worldTable[i][j];
		// Clearing the cell before recursing marks it visited, so neighbours never recurse back
		// into it; an L of three same-color cells returns 3.
		worldTable[i][j] = REMOVED_BUBBLE;

		if( i > 0 && worldTable[i - 1][j] == currentElement){
			counter += removeBubblesRecursivly(i - 1, j);
		}
		if(j > 0 && worldTable[i][j - 1] == currentElement){
			counter += removeBubblesRecursivly(i, j - 1);
		}
		if(i < height - 1 && worldTable[i + 1][j] == currentElement) { 
			counter += removeBubblesRecursivly(i + 1, j);
		}
		if( j  < width - 1 && worldTable[i][j+1] == currentElement){
			counter += removeBubblesRecursivly(i, j + 1);
		}
		return counter;
	}

	/**
	 * Counts the empty cells to the right of each occupied cell in its row, the distance
	 * moveDown_00Degree will move it; row [1,0,2,0] gives 2 for the 1 and 1 for the 2.
	 */
	private void createAnimationMatrix_00Degree(){
		for(int i = 0; i < height; i++){
			for(int j = 0; j < width; j++){
				animationTable[i][j] = 0;
				if(worldTable[i][j] != REMOVED_BUBBLE){
					for(int k = j + 1; k < width; k++){
						if( worldTable[i][k] == REMOVED_BUBBLE){
							animationTable[i][j]++;
						}
					}
				}
			}
		}
	}

	/**
	 * Counts the empty cells below each occupied cell in its column, matching the direction of
	 * moveDown_90Degree.
	 */
	private void createAnimationMatrix_90Degree(){
		for(int j = 0; j < width; j++){
			for(int i = 0; i < height; i++){
				animationTable[i][j] = 0;
				if(worldTable[i][j] != REMOVED_BUBBLE){
					for(int k = i + 1; k < height; k++){
						if( worldTable[k][j] == REMOVED_BUBBLE){
							animationTable[i][j]++;
						}
					}
				}
			}
		}
	}

	/**
	 * Takes the level settings directly and does not touch the level table, context or sounds, so
	 * currentLevel and movesBeforeFalling start at 0; compFlag is the column count passed to
	 * generateWorld.
	 */
	BubbleWorld  (int h, int w, int colors, int compFlag, int dstep, int dheight){
		height = h;
		width = w;
		messages = new ArrayList<MessageAnimation>();
		dropStep = dstep;
		dropHeight = dheight;
		colorsCount = colors;
		remainingBubbles = h*w;
		worldTable = new int[height][width];
		worldTableCopy = new int[height][width];
		animationTable = new int[height][width];
		remainingShakes = 3;
		score = 0;
		undoWorld = new UndoClass( width,   height);
		tempWorld = new UndoClass( width,   height);

		generateWorld(compFlag);
	}

	BubbleWorld(int h, int w, int colors, Context s){
		firstSrf = s;
		height = h;
		width = w;
		messages = new ArrayList<MessageAnimation>();

		currentLevel = 1;

		// Replaces the sound pool shared by all instances.
		loadSound(s);

		mode = Activity.MODE_PRIVATE;

		dropStep = levels[currentLevel-1][0];
		dropHeight = levels[currentLevel-1][1];
		colorsCount = levels[currentLevel][2];
		movesBeforeFalling = dropStep;
		remainingBubbles = defaultStartLines * w;
		worldTable = new int[height][width];
		worldTableCopy = new int[height][width];
		animationTable = new int[height][width];
		remainingShakes = 3;
		score = 0;
		undoWorld = new UndoClass( width,   height);
		tempWorld = new UndoClass( width,   height);
		generateWorld(defaultStartLines+1);
	}




	public void moveDown_90Degree(){
		for(int j = 0; j < width; j++){
			boolean resort = true;
			while (resort){
				resort = false;
				for(int i = 0 ; i < height - 1; i++){
					// Swaps an occupied cell with an empty one after it until a full pass makes no
					// swap; only occupied and empty cells are exchanged, so bubble order is kept.
					// Column [a,0,b,0] becomes [0,0,a,b].
					if (worldTable[i][j] != REMOVED_BUBBLE &&
							worldTable[i + 1][j] == REMOVED_BUBBLE){
						int t = worldTable[i][j];
						worldTable[i][j] = worldTable[i + 1][j];
						worldTable[i + 1][j] = t;
						resort = true;
					}

				}
			} 
		}
	}

	public void moveDown_00Degree(){
		// Packs each row toward its last column, then moves empty rows toward index 0; rows [A,
		// empty, B] become [empty, A, B].
		for(int i = 0; i < height; i++){
			boolean resort = true;
			while (resort){
				resort = false;
				for(int j = 0 ; j < width - 1; j++){
					if (worldTable[i][j] != REMOVED_BUBBLE &&
							worldTable[i][j + 1] == REMOVED_BUBBLE){
						int t = worldTable[i][j];
						worldTable[i][j] = worldTable[i][j + 1];
						worldTable[i][j + 1] = t;
						resort = true;
					}

				}
			} 
		}
		boolean resort = true;
		while (resort){
			resort = false;
			for(int f = 0 ; f < height -1; f++){
				if(needSwapHorizontaly(f, f+1)){
					swapHorizontaly(f, f+1);
					resort = true;
				}
			}
		}
	}


	public void moveCopyWorldDown_00Degree(){

		for(int i = 0; i < height; i++){
			boolean resort = true;
			while (resort){
				resort = false;
				for(int j = 0 ; j < width - 1; j++){
					if (worldTableCopy[i][j] != REMOVED_BUBBLE &&
							(worldTableCopy[i][j + 1] == REMOVED_BUBBLE)){


						int t = worldTableCopy[i][j];
						worldTableCopy[i][j] = worldTableCopy[i][j + 1];
						worldTableCopy[i][j + 1] = t;



						resort = true;
					}

				}
			} 
		}

		// Reused as a flag: the row compaction runs only when the copy holds something other than
		// empty cells and atomic bombs.
		boolean resort = false;
		for(int i = 0; i < height; i++){
			for(int j = 0; j < width; j++){
				if(worldTableCopy[i][j] != REMOVED_BUBBLE && worldTableCopy[i][j] != ATOMIC_BOMB){
					resort = true;
				}
			}
		}

		if(resort){
			resort = true;
			while (resort){
				resort = false;
				for(int f = 0 ; f < height -1; f++){
					if(needCopyWorldSwapHorizontaly(f, f+1)){
						swapCopyWorldHorizontaly(f, f+1);
						resort = true;
					}
				}
			}
		}
	}

	private boolean needSwapHorizontaly(int f, int g){
		// True only when row g is fully empty and row f is not, which pushes empty rows toward the
		// lower indexes.
		boolean found = false;
		for(int k = 0; k < width; k++){
			if(worldTable[g][k] != REMOVED_BUBBLE){
				found = true;
				break;
			}
		}
		if(found){
			return false;
		}else{
			for(int k = 0; k < width; k++){
				if(worldTable[f][k] != REMOVED_BUBBLE){
					found = true;
					break;
				}
			}
			if(found){
				return true;
			}else{
				return false;
			}
		}
	}

	/**
	 * Exchanges two whole rows cell by cell.
	 */
	private void swapHorizontaly(int f, int g){
		for(int k = 0; k < width; k++){
			int t = worldTable[f][k];
			worldTable[f][k] = worldTable[g][k];
			worldTable[g][k] = t;
		}
	}

	private boolean needCopyWorldSwapHorizontaly(int f, int g){
		boolean found = false;
		for(int k = 0; k < width; k++){
			if(worldTableCopy[g][k] != REMOVED_BUBBLE){
				found = true;
				break;
			}
		}
		if(found){
			return false;
		}else{
			for(int k = 0; k < width; k++){
				if(worldTableCopy[f][k] != REMOVED_BUBBLE){
					found = true;
					break;
				}
			}
			if(found){
				return true;
			}else{
				return false;
			}
		}
	}

	private void swapCopyWorldHorizontaly(int f, int g){
		for(int k = 0; k < width; k++){
			int t = worldTableCopy[f][k];
			worldTableCopy[f][k] = worldTableCopy[g][k];
			worldTableCopy[g][k] = t;
		}
	}

	/**
	 * Copies the board, then compacts the copy, so the checks on the copy see the board as it will
	 * be after moveDown_00Degree.
	 */
	public void makeCopyWorld(){
		copyWorld();
		moveCopyWorldDown_00Degree();
	}

	/***
	 * Check whether game is over or not. 
	 * @return
	 */
	public boolean isGameOver(){
		boolean result = false;
		for(int i = 0; i < height; i++){
			// Any occupied cell in column 0, the column drops fill first, ends the game.
			if(worldTable[i][0] != REMOVED_BUBBLE){
				result = true;
				break;
			}
		}
		return result;
	}


	public boolean isItNoMoreMovesSituation(){
		for(int k = 0; k < height; k++){
			for(int j = 0; j < width; j++){
				// Returns false at the first ordinary bubble with a same-valued neighbour;
				// specials are not counted, so a board holding only specials and lone bubbles
				// reports no moves.
				if( isOrdinaryBubble(j,k) && haveCopyWorldSameColor(j,k))
					return false;
			}
		}
		return true;
	}




	public void finalizeScore(){
		// Charges each remaining bubble more when there are fewer colors: 40 each with 3 colors,
		// 15 with 4, 2 with 5 and 1 with 6; 6 bubbles left with 5 colors cost 12. Other color
		// counts cost nothing, and the score may go negative.
		switch(colorsCount){
		case 3:
			score -= remainingBubbles*40;
			break;

		case 4:
			score -= remainingBubbles*15;
			break;

		case 5:
			score -= remainingBubbles*2;
			break;

		case 6:
			score -= remainingBubbles;
			break;

		}
	}

	public void print(){
		// Debug output: one printed line per column, with two spaces for each empty cell.
		for(int j = 0; j < width; j++){
			for(int i = 0; i < height; i++){
				if(worldTable[i][j]!= REMOVED_BUBBLE){
					System.out.print(worldTable[i][j] + " ");
				}
				else{
					System.out.print("  ");
				}
			}
			System.out.println();
		}
	}

	public void shake_00Degree(){
		if(remainingShakes > 0){   
			int [] columnHeight = new int[width];
			for(int i = 0; i < width; i++){
				columnHeight[i] = 0;
			}
			for(int i = 0; i < height; i++){
				for(int j = 0; j < width; j++){
					if(worldTable[i][j]!= REMOVED_BUBBLE){
						columnHeight[i] = j;
					}

				}
			}
		}
	}
	public void shake_90Degree(){
		if(remainingShakes > 0){ 
		}
	}

	public void printAnimationTable(){
		// Debug output laid out like print, after a dashed separator.
		System.out.println("--------------------------");
		for(int j = 0; j < width; j++){
			for(int i = 0; i < height; i++){
				System.out.print(animationTable[i][j] +  " ");
			}
			System.out.println();
		}
	}

	public void copyWorld(){
		// Copies value by value, so later edits to the copy leave worldTable unchanged; compaction
		// happens separately in makeCopyWorld.
		for(int j = 0; j < width; j++){
			for(int i = 0; i < height; i++){
				worldTableCopy[i][j] = worldTable[i][j];
			}
		}
	}

	private boolean isOrdinaryBubble(int x , int y){
		// True only for copy values 1 to 9.
		if(worldTableCopy[x][y] < SPECIAL_ELEMENTS_START_INDEX && worldTableCopy[x][y] > 0)
			return true;
		else
			return false;
	}
}
