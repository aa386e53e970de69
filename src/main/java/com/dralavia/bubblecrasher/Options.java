/*
 * Shows a sound toggle and a level spinner, both seeded from the private SETTINGS preferences. On
 * save it writes both values back, shows a toast and closes. Sound defaults to on and the level to
 * 4 when nothing has been stored.
 */
package com.dralavia.bubblecrasher;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

public class Options extends Activity {
	private ToggleButton sound = null;
	private Button save = null;
	private Spinner spinner = null;
	private SharedPreferences pref;
	private boolean isSoundOn;
	private int gameLevel = 0;

	private int mode = Activity.MODE_PRIVATE;
	private static String MY_PREFS = "SETTINGS";
	private static String SOUND_PREF = "SOUND";
	private static String GAME_LEVEL = "GAME LEVEL";
	private final static boolean default_value = true;
	private final static int default_level = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);
		spinner = (Spinner) findViewById(R.id.spinner);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.colors_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		sound = (ToggleButton) findViewById(R.id.sound);
		save = (Button) findViewById(R.id.save);
		// MODE_PRIVATE limits the file to this app; any code that reads these settings must use
		// the same file name and keys.
		pref = this.getSharedPreferences(MY_PREFS, mode);
		isSoundOn = pref.getBoolean(SOUND_PREF, default_value);
		gameLevel = pref.getInt(GAME_LEVEL, default_level);
		sound.setChecked(isSoundOn);
		// Spinner positions are levels minus three, so the default level 4 selects position 1; the
		// save handler adds the three back.
		spinner.setSelection(gameLevel - 3);

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = null;
				editor = pref.edit();
				int newlevel = spinner.getSelectedItemPosition() + 3;
				boolean newSoundStatus = sound.isChecked();
				editor.putBoolean(SOUND_PREF, newSoundStatus);
				editor.putInt(GAME_LEVEL, newlevel);
				// commit writes the values synchronously before finish closes the activity.
				editor.commit();
				Context context = getApplicationContext();
				CharSequence text = "Changes will take effect\n with the next game";
				int duration = Toast.LENGTH_SHORT;

				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
				finish();
			}

		});
	}

	/**
	 * Shows a long toast with the text of the chosen spinner entry each time a selection is made.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			Toast.makeText(parent.getContext(),
					"The planet is " + parent.getItemAtPosition(pos).toString(),
					Toast.LENGTH_LONG).show();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}
}
