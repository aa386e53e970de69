/*
 * Stand-in for the AppBrain ad service, which can't be had here. It has only the members that
 * FirstSurface calls, and it shows no ad.
 */
package com.appbrain;

import android.app.Activity;
import android.content.Context;

public final class AppBrain {

	private static final Ads ADS = new Ads();

	private AppBrain() {
	}

	public static void initApp(Context context) {
	}

	public static Ads getAds() {
		return ADS;
	}

	public static final class Ads {

		/** Offered an interstitial, the stand-in shows none. */
		public void maybeShowInterstitial(Activity activity) {
		}
	}
}
