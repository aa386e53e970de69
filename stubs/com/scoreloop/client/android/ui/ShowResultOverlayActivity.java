/*
 * Stand-in for the Scoreloop score service's result screen, which can't be had here.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ShowResultOverlayActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Score submitted (stand-in for the score service's result screen)");
		setContentView(text);
	}
}
