/*
 * Stand-in for the Scoreloop score service's manager, which can't be had here: no server is
 * reached. It asks the terms in a plain dialog and tells the observer of each submitted score.
 */
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.scoreloop.client.android.core.model.Continuation;

public final class ScoreloopManagerSingleton {

	private static final ScoreloopManagerSingleton INSTANCE = new ScoreloopManagerSingleton();

	private OnScoreSubmitObserver observer;

	private ScoreloopManagerSingleton() {
	}

	public static ScoreloopManagerSingleton get() {
		return INSTANCE;
	}

	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		this.observer = observer;
	}

	public void askUserToAcceptTermsOfService(Activity activity, final Continuation<Boolean> continuation) {
		new AlertDialog.Builder(activity)
				.setTitle("Terms of Service")
				.setMessage("Submit your scores to the online score service?")
				.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						continuation.withValue(true, null);
					}
				})
				.setNegativeButton("Decline", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						continuation.withValue(false, null);
					}
				})
				.show();
	}

	public void onGamePlayEnded(Double score, Integer mode) {
		// The score is taken as submitted: status 1, no error.
		if (observer != null) {
			observer.onScoreSubmit(1, null);
		}
	}
}
