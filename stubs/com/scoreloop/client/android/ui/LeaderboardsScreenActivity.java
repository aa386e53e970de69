/*
 * Stand-in for the Scoreloop score service's leaderboard screen, which can't be had here.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class LeaderboardsScreenActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Online leaderboard (stand-in for the score service)");
		setContentView(text);
	}
}
