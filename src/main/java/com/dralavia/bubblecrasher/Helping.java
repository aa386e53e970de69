package com.dralavia.bubblecrasher;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows a two-page help screen. isFirstPageDisplayed tracks the current page: the next button acts
 * only on page 1, the previous button only on page 2, and each swap also changes the arrow images
 * to show which direction is still available. The play-again button closes the activity.
 */
public class Helping extends Activity {

	private int HELP_PAGE_1_ID = R.drawable.help_page1;
	private int HELP_PAGE_2_ID = R.drawable.help_page2;
	private int NEXT_PAGE_ID = R.drawable.next_page;
	private int PREV_PAGE_ID = R.drawable.prev_page;
	private int NEXT_PAGE_DIS_ID = R.drawable.next_pagexam;
	private int PREV_PAGE_DIS_ID = R.drawable.prev_pagexam;

	private ImageView nextPageButton, prevPageButton, playAgainButton,
			helpImage;
	private boolean isFirstPageDisplayed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The views looked up below must exist in this layout, and the first help page is assumed
		// to be shown at start.
		setContentView(R.layout.helping);

		nextPageButton = (ImageView) findViewById(R.id.nextPageButton);
		prevPageButton = (ImageView) findViewById(R.id.prevPageButton);
		playAgainButton = (ImageView) findViewById(R.id.playAgainButton);
		helpImage = (ImageView) findViewById(R.id.helpImage);
		isFirstPageDisplayed = true;

		playAgainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing this activity returns to whatever screen started it.
				Helping.this.finish();
			}
		});

		prevPageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On page 1 this click does nothing, so repeated presses cannot change the state.
				if (!isFirstPageDisplayed) {
					isFirstPageDisplayed = true;
					helpImage.setImageResource(HELP_PAGE_1_ID);
					// The previous arrow gets its dimmed image and the next arrow its active
					// image, because only forward navigation is possible from page 1.
					prevPageButton.setImageResource(PREV_PAGE_DIS_ID);
					nextPageButton.setImageResource(NEXT_PAGE_ID);
				}
			}
		});

		nextPageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFirstPageDisplayed) {
					isFirstPageDisplayed = false;
					helpImage.setImageResource(HELP_PAGE_2_ID);
					prevPageButton.setImageResource(PREV_PAGE_ID);
					nextPageButton.setImageResource(NEXT_PAGE_DIS_ID);
				}
			}
		});
	}

}
