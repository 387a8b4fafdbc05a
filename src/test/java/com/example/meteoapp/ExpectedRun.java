package com.example.meteoapp;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.Locale;

/** The run rule worked out independently, with java.time, from the current GMT time. */
final class ExpectedRun {

	private ExpectedRun() {
	}

	static LocalDateTime now() {
		return LocalDateTime.now(ZoneOffset.UTC);
	}

	/** Run 00 from 05Z, 06 from 11Z, 12 from 17Z, 18 from 23Z, and before 05Z yesterday's 18. */
	static LocalDateTime run() {
		LocalDateTime now = now();
		int hour = now.getHour();
		int runHour = hour >= 23 || hour < 5 ? 18 : hour >= 17 ? 12 : hour >= 11 ? 6 : 0;
		return now.toLocalDate().minusDays(hour < 5 ? 1 : 0).atTime(runHour, 0);
	}

	/** Forecast hour of a step: 1 for step 0, else 3 per step. */
	static int hour(int step) {
		return step == 0 ? 1 : 3 * step;
	}

	static String validTime(int step) {
		return validTime(run(), step);
	}

	static String validTime(LocalDateTime run, int step) {
		LocalDateTime valid = run.plusHours(hour(step));
		return valid.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " "
				+ valid.getDayOfMonth() + "/" + valid.getMonthValue() + " "
				+ String.format("%02dZ", valid.getHour());
	}
}
