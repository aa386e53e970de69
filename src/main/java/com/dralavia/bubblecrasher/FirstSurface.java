/*
 * Runs the main game screen: it links a GameView to a BubbleWorld, turns taps into moves, and
 * after each move redraws the score, the "next" counter and the level badge from digit and level
 * images. Sounds come from one static SoundPool that all instances share. The sound setting, the
 * Scoreloop choice, the first-run flag and the player name live in shared preferences. At game
 * over the score goes either to Scoreloop or to a local top table kept by DataBaseHelper; the
 * first game asks the user to accept terms and stores the answer. The world is kept across
 * configuration changes through onRetainNonConfigurationInstance, and loadBubbleWorld restores it
 * once the views have been found.
 */
package com.dralavia.bubblecrasher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.scoreloop.client.android.core.model.Continuation;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

public class FirstSurface extends Activity implements
		OnScoreSubmitObserver {

	/**
	 * Sound ids returned by SoundPool.load; they are static and loadSound replaces them together
	 * with the pool.
	 */
	private static int gameBubbleBreak,gameDanger,gameOverSound, level_changed;
	private static SoundPool sounds;
	
	/**
	 * Name of the preference file; the next four fields are the keys read and written in it.
	 */
	private static String MY_PREFS = "SETTINGS";
	private static String SOUND_PREF = "SOUND";
	private static String SCORELOOP_ENABLED = "SCORELOOP_ENABLED";
	private static String IS_FIRST_TIME = "IS_FIRST_TIME";
	private static String PLAYER_NAME = "PLAYER";

	public DataBaseHelper dbHelper;
	private BubbleWorld world;
	private boolean isGameOver = false;
	private GameView gameView;
	private ImageView firstdg, seconddg, thirddg, fourdg, firstdg_next,
			seconddg_next,levelView;
	private Button undoButton;
	private SharedPreferences pref;
	private int mode = MODE_PRIVATE;
	private Activity thisActivity;
	private boolean isSoundOn;
	private int currentLevel;
	private int shownLevel;
	/**
	 * Sound setting used when nothing is stored under SOUND_PREF.
	 */
	private  boolean defaultSound = true;
	private  boolean isScoreloopEnabled = true;
	private boolean isFirstTime = true;
	private final String defaultPlayerName = "Player";
	private String playerName;
	/**
	 * Size of the local score table; it is shown in the dialog text and decides whether a new
	 * entry adds a row or overwrites the lowest one.
	 */
	public int PLAYERS_COUNT = 10;
	
	/**
	 * Indexed by a single digit, so the index must be 0 to 9.
	 */
	private final int[] imagesDigits = new int[]{R.drawable.scm0,R.drawable.scm1,R.drawable.scm2,R.drawable.scm3,
			R.drawable.scm4,R.drawable.scm5,R.drawable.scm6,R.drawable.scm7,R.drawable.scm8,R.drawable.scm9};

	/**
	 * Ten level badges, read at index level - 1.
	 */
	private Integer[] Lev_imgs = new Integer[]{R.drawable.level1,R.drawable.level2,R.drawable.level3,R.drawable.level4,R.drawable.level5,R.drawable.level6,R.drawable.level7,
			R.drawable.level8,R.drawable.level9,R.drawable.level10};
	
	
	/**
	 * shownLevel starts at 1 so the SetLevel(1) call in onCreate neither animates nor plays a sound.
	 */
	public FirstSurface() {
		currentLevel = 0;
		shownLevel = 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Loaded first so the pool exists before any move or level change tries to play.
		loadSound(this);
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
		
		AppBrain.initApp(this);

		gameView = (GameView) findViewById(R.id.game);
		gameView.setOnTouchListener(new ColorTouchListener());
		levelView = (ImageView) findViewById(R.id.level);
		undoButton = (Button) findViewById(R.id.undoButton);

		firstdg = (ImageView) findViewById(R.id.sc0);
		seconddg = (ImageView) findViewById(R.id.sc1);
		thirddg = (ImageView) findViewById(R.id.sc2);
		fourdg = (ImageView) findViewById(R.id.sc3);

		firstdg_next = (ImageView) findViewById(R.id.nextdig1);
		seconddg_next = (ImageView) findViewById(R.id.nextdig2);
		
		ImageView score = (ImageView)findViewById(R.id.sc);
		
		score.setImageResource(R.drawable.scr2);
		
		ImageView next = (ImageView)findViewById(R.id.next);
		next.setImageResource(R.drawable.next);

		firstdg_next.setImageResource(R.drawable.scm3);
		
		// Needs levelView, found above; because shownLevel starts at 1, this only sets the image.
		SetLevel(1);
		
		dbHelper = new DataBaseHelper(this,"Plus");
		
        pref = getSharedPreferences(MY_PREFS, mode);
		// If nothing is stored yet, Scoreloop counts as off here, whatever the field initializer
		// says.
		isScoreloopEnabled = pref.getBoolean(SCORELOOP_ENABLED, false);
		isFirstTime = pref.getBoolean(IS_FIRST_TIME, true);
		playerName = pref.getString(PLAYER_NAME, defaultPlayerName);

		
		undoButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Undo runs only while no animation is playing, the score is nonzero and the game
				// is not over, so it does nothing before the first scoring move.
				if(!gameView.isAnimatingNow() && gameView.getScore()!=0 && !isGameOver){
					gameView.makeUndo();
					clearAllDigits();
					setScore();
					setDigitsForNext(gameView.getMovesBeforeFalling());
				}
			}
		});

		// Must follow the view lookups, because both of its branches draw into the digit views and
		// levelView.
		loadBubbleWorld();

		// Kept for the dialog listeners, which inflate layouts and finish this activity through
		// it.
		thisActivity = this;
		
		gameView.setWorld(world);
		gameView.setActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * The pool and sound ids are static, so every instance shares them and each call releases and
	 * replaces them. At most three sounds play at once.
	 */
	static public void loadSound(Context context) {
		
		// The old pool is released before it is replaced, which frees the sounds it loaded.
		if (sounds != null)
			sounds.release();
		sounds = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		gameBubbleBreak = sounds.load(context, R.raw.bubble_break, 1);
		gameOverSound = sounds.load(context, R.raw.gameover, 1);
		level_changed = sounds.load(context, R.raw.level_changed, 1);
		gameDanger = sounds.load(context, R.raw.danger_zone, 1);
	}

	@Override
	public void onResume() {
		super.onResume();
		pref = getSharedPreferences(MY_PREFS, mode);
		// Reread on every resume, so a value written while the activity was paused takes effect.
		isSoundOn = pref.getBoolean(SOUND_PREF, defaultSound);
	}

	private void clearAllDigits() {
		firstdg.setImageResource(R.drawable.empty);
		seconddg.setImageResource(R.drawable.empty);
		thirddg.setImageResource(R.drawable.empty);
		fourdg.setImageResource(R.drawable.empty);
	}
	
	private void clearNextDigits(){
		firstdg_next.setImageResource(R.drawable.empty);
		seconddg_next.setImageResource(R.drawable.empty);
	}

	/**
	 * Splits the number into digits, least significant first, in five slots. For example, 472
	 * gives [2,7,4,0,0], and 0 gives all zeros because the loop never runs.
	 */
	private int[] separateDigits(int number){
		int[] result = new int[5];
		int st = number;
		int i = 0;
		while (st != 0) {
			result[i] = st % 10;
			st = st / 10;
			i++;
		}
		return result;
	}
	
	/**
	 * Counts decimal digits by repeated division: 472 gives 3, and 0 gives 0.
	 */
	private int getDigCount(int number){
		int st = number;
		int count = 0;
		while (st != 0) {
			st = st / 10;
			count++;
		}
		return count;
	}
	
	/**
	 * Shows up to two digits with the most significant one first. For example, 12 splits into
	 * [2,1], so firstdg_next shows 1 and seconddg_next shows 2. 0 shows a single 0, and three or
	 * more digits leave both views empty after clearNextDigits.
	 */
	public void setDigitsForNext(int number) {
		
		int nextDigits[] = separateDigits(number);		
		int digCount = getDigCount(number);
		
		clearNextDigits();
		
		switch (digCount) {

		case 0:
			setDigitImages(firstdg_next,  0);
			break;
		case 1:
			setDigitImages(firstdg_next, nextDigits[0]);
			break;
		case 2:
			setDigitImages(firstdg_next, nextDigits[1]);
			setDigitImages(seconddg_next, nextDigits[0]);
			break;

		}
	}
	
	/**
	 * Draws the score left to right in up to four views. For example, 305 splits into [5,0,3] with
	 * count 3, giving firstdg 3, seconddg 0 and thirddg 5. A score of 0 shows a single 0, and a
	 * count above 4 matches no case, so the views stay empty.
	 */
	public void setScore() {
		
		int[] digits = separateDigits(gameView.getScore());		
		int digCount = getDigCount(gameView.getScore());
		
		clearAllDigits();
		
		switch (digCount) {

		case 0:
			setDigitImages(firstdg,  0);
			break;
		case 1:
			setDigitImages(firstdg, digits[0]);
			break;
		case 2:
			setDigitImages(firstdg, digits[1]);
			setDigitImages(seconddg, digits[0]);
			break;
		case 3:
			setDigitImages(firstdg, digits[2]);
			setDigitImages(seconddg, digits[1]);
			setDigitImages(thirddg, digits[0]);
			break;
		case 4:
			setDigitImages(firstdg, digits[3]);
			setDigitImages(seconddg, digits[2]);
			setDigitImages(thirddg, digits[1]);
			setDigitImages(fourdg, digits[0]);
			break;
		}
	}

	private void setDigitImages(ImageView digitsView, int digToSet){	
		digitsView.setImageResource(imagesDigits[digToSet]);
	}
	
	/**
	 * getLastNonConfigurationInstance returns the world that onRetainNonConfigurationInstance
	 * handed over before a configuration change, and null on a fresh start. The sound setting is
	 * read first so that SetLevel in the restore branch knows whether to play.
	 */
	private void loadBubbleWorld() {

		pref = getSharedPreferences(MY_PREFS, mode);
		isSoundOn = pref.getBoolean(SOUND_PREF, defaultSound);
		Object data = getLastNonConfigurationInstance();

		if (data == null) {
			newGame();
		} else {
			world = (BubbleWorld) data;
			
			gameView.setWorld(world);
			setScore();
			setDigitsForNext(gameView.getMovesBeforeFalling());
			// A new instance starts with shownLevel 1, so restoring a level above 1 runs the zoom
			// and the level sound again.
			SetLevel(gameView.getLevel());
		}
	}
	
	/**
	 * level must be 1 to 10, since it indexes Lev_imgs at level - 1. shownLevel holds the last level
	 * shown, so the zoom and sound run only when the level actually changes.
	 */
	public void SetLevel(int level){
				
		levelView.setImageResource(Lev_imgs[level-1]);
		
			if(shownLevel !=level){
				
				Animation zoom = AnimationUtils.loadAnimation(this, R.anim.zoom);
				levelView.startAnimation(zoom); 
				
				shownLevel = level;
				
				// Level 1 stays silent, so resetting to it for a new game makes no sound.
				if (sounds != null && isSoundOn && level != 1) {
					sounds.play(level_changed, 1, 1, 1, 0, 1);
				}
			}
		
	}
	
	/**
	 * Kept as a field so the dialog listeners read the score when their buttons are pressed.
	 */
	int score;
	public void showlocalScorings(){

		score = world.getScore();

			// The lowest score and its row id are taken before the dialog opens; the OK handler
			// overwrites row minid when the table is full.
			int minScore = (int) dbHelper.getMinScore();
			final int minid = dbHelper.getMinId();
			// The refusal appears only when the table is full and the score is strictly below its
			// lowest entry. For example, with ten rows, a minimum of 50 and a score of 50, the
			// name prompt appears and row minid is replaced.
			if( minScore > score && dbHelper.getPlayersCount() >= PLAYERS_COUNT){
				
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.custom_dialog,
				                               (ViewGroup) thisActivity.findViewById(R.id.layout_root));

				TextView text = (TextView) layout.findViewById(R.id.text);
				text.setText("Sorry your are not in the Top 10. Your score is " + score + " In order to get in the top " + PLAYERS_COUNT + "  you need at least " + minScore);

				ImageView image = (ImageView) layout.findViewById(R.id.image);
				image.setImageResource(R.drawable.ic_launcher);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setPositiveButton("View Scores", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
				        	// The activity finishes before the scores list opens, so leaving the
				        	// list does not return to this game.
				        	thisActivity.finish();
				    		Intent i = new Intent(FirstSurface.this,ListAct.class);
				    	
				    		startActivity(i);
		            }
		        });
				
				builder.setNegativeButton("Play again", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	FirstSurface.this.newGame();
		            }
		        });
				
				builder.setView(layout);
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			
			}else{
				
				 AlertDialog.Builder alert = new AlertDialog.Builder(this);
			 
				 alert.setTitle("Best Score");
				 alert.setMessage("Good Job you are in the top " + PLAYERS_COUNT + " Enter your name please");
			  
				 final EditText input = new EditText(this);
				 input.setText(playerName);
				 alert.setView(input);
			  
				 alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton) {
				  String value = input.getText().toString();
				  // The typed name is stored as the default for the next prompt.
				  playerName =  input.getText().toString();
				  
					SharedPreferences.Editor editor = pref.edit();
					editor.putString(PLAYER_NAME, playerName);
					editor.commit();
				  
				  // The count is read again when OK is pressed. Below PLAYERS_COUNT a new row is
				  // added; otherwise the row with the lowest score is overwritten.
				  if( dbHelper.getPlayersCount() < PLAYERS_COUNT){
						Players player = new Players(value,score); 
						dbHelper.addPlayer(player);
				  }else{
					  Players player = new Players(minid, value,score);
					  dbHelper.update(player);
				  }
			  
				  Intent intent = new Intent(FirstSurface.this,ListAct.class);
				  startActivity(intent);
				  }
				 });
			 
				 alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				  public void onClick(DialogInterface dialog, int whichButton) {
				   // Canceled.
				  }
				 });
			 
				 alert.show();
			}
	}
	
	public void gameOver() {
		
		// Blocks undo and makes the next tap start a new game.
		isGameOver = true;
		setScore();
		
		if (sounds != null && isSoundOn) { 
			   sounds.play(gameOverSound, 1, 1, 1, 0, 1); 
		}
		
		// Read once here for the Scoreloop branch at the end.
		final int gameScore = gameView.getScore();
		
		
		// On the first game over the help screen opens and the terms are asked. The callback
		// stores the answer and clears the first-run flag, so later games take one of the other
		// two branches.
		if (isFirstTime) {
			Intent intent = new Intent(this, Helping.class);
			startActivity(intent);
			ScoreloopManagerSingleton.get().askUserToAcceptTermsOfService(this,new Continuation<Boolean>() {

					public void withValue(Boolean value, Exception error) {
		
						// A null answer counts as refusal, the same as false.
						if (value != null && value == true) {
	
							int gameScore = gameView.getScore();
							ScoreloopManagerSingleton.get().onGamePlayEnded( Double.valueOf(gameScore), null);
							isScoreloopEnabled = true;
							isFirstTime = false;
						} else {
							showlocalScorings();
							isScoreloopEnabled = false;
							isFirstTime = false;
						}
	
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean(IS_FIRST_TIME, isFirstTime);
						editor.putBoolean(SCORELOOP_ENABLED, isScoreloopEnabled);
						editor.commit();
					}
				});
		} else if( !isScoreloopEnabled){
			showlocalScorings();
		} else{
			ScoreloopManagerSingleton.get().onGamePlayEnded( Double.valueOf(gameScore), null);
		} 
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Handing the world over here lets loadBubbleWorld resume the same game after a
		// configuration change.
		return world;
	}

	/**
	 * Resets to level 1 and builds a fresh world from 10, 10 and currentLevel. It then draws score
	 * 0 and next 3 directly, the same values onCreate shows.
	 */
	private void newGame() {
				
		isGameOver = false;
    	SetLevel(1);

		pref = getSharedPreferences(MY_PREFS, mode);
		world = new BubbleWorld(10, 10,currentLevel ,this);
		
		firstdg.setImageResource(R.drawable.scm0);
		seconddg.setImageResource(R.drawable.empty);
		thirddg.setImageResource(R.drawable.empty);
		fourdg.setImageResource(R.drawable.empty);
		
		firstdg_next.setImageResource(R.drawable.scm3);
		seconddg_next.setImageResource(R.drawable.empty);
		
		gameView.setWorld(world);
	}

	private void goToMoreApps() {
		Intent intent = new Intent(this, About.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.game_options_menu, menu);
		
		// The title and icon follow the stored setting, which is read again here rather than taken
		// from the field.
		MenuItem soundItem = menu.findItem(R.id.mn_options);
		pref = getSharedPreferences(MY_PREFS, mode);
		isSoundOn = pref.getBoolean(SOUND_PREF, defaultSound);
		
		if( isSoundOn){
			soundItem.setTitle("Mute Sound");
			soundItem.setIcon(R.drawable.sound_on);
		}else{
			soundItem.setTitle("Sounds On");
			soundItem.setIcon(R.drawable.sound_off);
		}
		
		return true;
	}

	@Override
	public void onBackPressed(){
		
		AppBrain.getAds().maybeShowInterstitial(this);
		this.finish();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem i) {
		int itemId = i.getItemId();

		switch (itemId) {

		case R.id.mn_new_game:
			newGame();
			return true;

		// Flips the stored sound setting and writes it back at once; the new title describes what
		// the next press will do.
		case R.id.mn_options:
			pref = getSharedPreferences(MY_PREFS, mode);
			isSoundOn = pref.getBoolean(SOUND_PREF, defaultSound);
			
			if( isSoundOn){
				i.setTitle("Sounds ON");
				isSoundOn = false;
				i.setIcon(R.drawable.sound_off);
			}else{
				i.setTitle("Mute Sounds");
				i.setIcon(R.drawable.sound_on);
				isSoundOn = true;
			}
			
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean(SOUND_PREF, isSoundOn);
			editor.commit();

			return true;

	     case R.id.mn_help:
	            Intent optionsIntent = new Intent(this, Helping.class);
	            startActivity(optionsIntent);
	            return true;

		
		
		case R.id.mn_rate:
			Intent intent3 = new Intent(Intent.ACTION_VIEW);
			intent3.setData(Uri.parse("market://details?id=com.dralavia.bubblecrasher"));
			startActivity(intent3);
			return true;

		case R.id.mn_more:
			goToMoreApps();
			return true;

		case R.id.mn_ranking:
			
			// The ranking screen follows the stored Scoreloop choice: the local list when it is
			// off, the Scoreloop leaderboards when it is on.
			if(!isScoreloopEnabled){
				Intent intent = new Intent(this, ListAct.class);
				startActivity(intent);
			}else{	
				startActivity(new Intent(this, LeaderboardsScreenActivity.class));
			}
				return true;

		default:
			return super.onOptionsItemSelected(i);
		}
	}
	
	@Override
	public void onScoreSubmit(int status, Exception error) {
			 // The result overlay opens whatever status or error the submission reports.
			 startActivity(new Intent(FirstSurface.this, ShowResultOverlayActivity.class));
	}
	

	private class ColorTouchListener implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
		
			int crached;
				
			// Taps that arrive during an animation are ignored completely.
			if(!gameView.isAnimatingNow()){
				
			// Once the game is over, any tap starts a new game instead of making a move.
			if(isGameOver){
	    		newGame();
	    	}else{	
				// A result above 0 means the move broke bubbles. The break sound plays then, and
				// the danger sound also plays if the board is then in danger.
				crached = gameView.makeMove(event.getX(), event.getY());
	    	
				if (crached > 0) {
					
					if (sounds != null && isSoundOn) { 
					           sounds.play(gameBubbleBreak, 1, 1, 1, 0, 1); 
					}  
				}
				
				if (crached > 0 && gameView.isDangerPosition()) {
					        if (sounds != null && isSoundOn) { 
						           sounds.play(gameDanger, 1, 1, 1, 0, 1); 
						    }
				}
				
				// Level, next counter and score are redrawn after every move, including moves that
				// broke nothing.
				SetLevel(gameView.getLevel());
				setDigitsForNext(gameView.getMovesBeforeFalling());
				setScore();
			}
			}
			// The event is not consumed, so other handlers on the view still receive it.
			return false;
		}
	}
}
