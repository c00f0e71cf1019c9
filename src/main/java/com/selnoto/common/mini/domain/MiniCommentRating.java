/*
 * Rates a comment on five levels, each pairing a label with a score from 1 to 5. A static block
 * fills two maps, one keyed by score and one by label, which the lookup methods read. Any key with
 * no match returns null.
 */
package com.selnoto.common.mini.domain;

import java.util.TreeMap;

public enum MiniCommentRating {
	veryGood("棒极了", 5), good("非常棒", 4), medium("还不错", 3), bad("挺一般", 2), veryBad("很糟糕", 1);

	private static TreeMap<Integer, MiniCommentRating> rateMap = new TreeMap<>();
	private static TreeMap<String, MiniCommentRating> descMap = new TreeMap<>();

	static {
		MiniCommentRating[] ratings = MiniCommentRating.values();
		for (MiniCommentRating rating : ratings) {
			rateMap.put(rating.getRate(), rating);
			descMap.put(rating.getDescription(), rating);
		}
	}

	private String description;
	private int rate;

	MiniCommentRating(String description, int rate) {
		this.description = description;
		this.rate = rate;
	}

	/**
	 * With a TreeMap using natural ordering, a null description makes get throw
	 * NullPointerException instead of returning null.
	 */
	public static MiniCommentRating lookupByDescription(String description) {
		return descMap.get(description);
	}

	/**
	 * Scores outside 1 to 5 have no entry, so lookupByRate(0) or lookupByRate(6) returns null.
	 */
	public static MiniCommentRating lookupByRate(int rate) {
		return rateMap.get(rate);
	}

	public int getRate() {
		return rate;
	}

	public String getDescription() {
		return description;
	}
}
