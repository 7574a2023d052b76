/*
 * Stateless static helpers. getProgressPercentage and progressToTimer map between a position and a
 * 0 to 100 share, so a seek-bar value can be turned into a position and back.
 */
package com.fenrobex.podbay.util;

/**
 * Time and progress conversions for the player drawer.
 */
public class Helpers {

	/**
	 * Formats milliseconds as h:mm:ss, so 3723000 becomes "1:02:03".
	 */
	public static String milliSecondsToTimer(long milliseconds) {
		// Integer division drops leftover milliseconds. Hours are not capped, so 100 hours prints
		// as "100:00:00".
		long seconds = milliseconds / 1000;
		return String.format("%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}

	/**
	 * Share of the total reached at current, from 0 to 100. A total not yet known gives 0.
	 */
	public static int getProgressPercentage(long current, long total) {
		if (total <= 0) {
			return 0;
		}
		// Rounds down: 931000 of 3723000 gives 93100000 / 3723000 = 25.
		return (int) (current * 100 / total);
	}

	/**
	 * Position in milliseconds at the given percentage of the total.
	 */
	public static int progressToTimer(int percent, int totalMs) {
		// Widening to long before multiplying keeps totalMs * percent from overflowing int on long
		// episodes. For example, 60 percent of 3723000 gives 2233800.
		return (int) ((long) totalMs * percent / 100);
	}
}
