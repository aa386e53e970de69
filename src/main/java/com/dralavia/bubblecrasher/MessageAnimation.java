/*
 * Runs a two-second fade for one on-screen message, which is either a text or an image index at a
 * fixed point. The timer starts in the constructor, and the drawing code reads getPaint,
 * getAnimationPercent and isAnimationFinished while it runs.
 */
package com.dralavia.bubblecrasher;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.CountDownTimer;

public class MessageAnimation extends CountDownTimer {

	private int alpha = 200;
	Paint messagePaint = new Paint();
	String messageText;
	int messageX;
	int messageY;
	int imageIndex;
	int animationPercent = 0;
	private boolean isAnimationGoingOn;
	Thread t;

	public MessageAnimation(int iIndex, int x, int y) {
		super(2000, 10);
		messagePaint.setColor(Color.RED);
		messagePaint.setAlpha(alpha);
		messagePaint.setStyle(Paint.Style.FILL);
		imageIndex = iIndex;
		messageX = x;
		messageY = y;
		isAnimationGoingOn = true;
		this.start();
	}

	public MessageAnimation(String messageText, int x, int y) {
		super(2000, 10);
		messagePaint.setColor(Color.RED);
		messagePaint.setAlpha(alpha);
		messagePaint.setTextSize(22);
		messagePaint.setStyle(Paint.Style.FILL);
		this.messageText = messageText;
		messageX = x;
		messageY = y;
		isAnimationGoingOn = true;
		this.start();
	}

	public void onFinish() {

		isAnimationGoingOn = false;
	}

	/**
	 * This runs about every 10 ms, so over 2000 ms alpha falls from 200 toward 0 and
	 * animationPercent climbs toward 200, not 100.
	 */
	public void onTick(long millisUntilFinished) {
		alpha--;
		animationPercent++;
	}

	/**
	 * The current alpha is applied on each call, so the returned paint reflects the latest tick.
	 */
	public Paint getPaint() {
		messagePaint.setAlpha(alpha);
		return messagePaint;
	}

	public int getAnimationPercent() {
		return animationPercent;
	}

	public String getText() {
		return messageText;
	}

	public int getImageIndex() {
		return imageIndex;
	}

	public int getX() {
		return messageX;
	}

	public int getY() {
		return messageY;
	}

	public boolean isAnimationFinished() {
		return !isAnimationGoingOn;
	}
}
