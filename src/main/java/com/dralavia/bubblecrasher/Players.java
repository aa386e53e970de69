package com.dralavia.bubblecrasher;

/**
 * One stored player of the local high-score table. The natural order puts the highest score
 * first.
 */
public class Players implements Comparable<Players> {

	private int id;
	private String name;
	private int score;

	public Players(String name, int score) {
		this.name = name;
		this.score = score;
	}

	public Players(int id, String name, int score) {
		this.id = id;
		this.name = name;
		this.score = score;
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getScore() {
		return score;
	}

	@Override
	public int compareTo(Players other) {
		return Integer.compare(other.score, score);
	}
}
