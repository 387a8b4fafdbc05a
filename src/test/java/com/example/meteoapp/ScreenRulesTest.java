/*
 * Calls the public static helpers of each forecast screen by reflection with fixed inputs and
 * compares their results with ExpectedRun. It is plain JUnit with no activity, so only these
 * static rules are checked: run text, step hours, chart URLs, the clock's run and valid-time
 * labels.
 */
package com.example.meteoapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collection;

/** The public static rules that each forecast screen picks its run, charts and labels by. */
@RunWith(Parameterized.class)
public class ScreenRulesTest {

	@Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		// Each row pairs a screen with the four-character chart code that must appear twice in its
		// URLs.
		return Arrays.asList(new Object[][] {
			{Precipitation.class, "RS_H"}, {SeaLevelPressure.class, "SLPH"},
			{TemperatureStreamlines.class, "T+WH"}, {Wind.class, "W__H"}, {Fog.class, "F__H"},
			{Visibility.class, "VISH"}, {CloudLow.class, "CL_H"}, {CloudMed.class, "CM_H"},
			{CloudHigh.class, "CH_H"}, {CloudTotal.class, "CT_H"}, {RHice.class, "RHiH"},
			{RHwater.class, "RHwH"}, {Tsurface.class, "GT_H"},
		});
	}

	private final Class<?> screen;
	private final String code;

	public ScreenRulesTest(Class<?> screen, String code) {
		this.screen = screen;
		this.code = code;
	}

	/**
	 * Invokes the first public method found with that name on a null receiver, so it must be
	 * static; an int array passes as one argument.
	 */
	private Object call(String name, Object... arguments) throws Exception {
		for (Method method : screen.getMethods()) {
			if (method.getName().equals(name)) {
				return method.invoke(null, arguments);
			}
		}
		throw new NoSuchMethodException(name);
	}

	@Test
	public void latestRunAsTextPadsMonthDayAndRun() throws Exception {
		// The text is year, then month, day and index 5's run hour each padded to two digits, e.g.
		// month 3 becomes "03"; indexes 3 and 4 don't appear.
		assertEquals("2024030706", call("latestRunAsText", new int[] {2024, 3, 7, 13, 0, 6}));
		assertEquals("2025010100", call("latestRunAsText", new int[] {2025, 1, 1, 7, 59, 0}));
		assertEquals("2024111212", call("latestRunAsText", new int[] {2024, 11, 12, 17, 5, 12}));
	}

	@Test
	public void whatStepIsOneThenThreeHoursAStep() throws Exception {
		for (int index = 0; index <= 21; index++) {
			// Step 0 must give 1, and from then on 3 per step, up to 63 at step 21.
			assertEquals(ExpectedRun.hour(index), call("whatStep", index));
		}
	}

	@Test
	public void findingURLsFillsEverySlotWithItsForecastHour() throws Exception {
		// A 22-slot array goes in and every slot must be filled with a URL.
		String[] urls = (String[]) call("findingURLs", new String[22], new int[] {2024, 3, 7, 13, 0, 6});
		String run = "2024030706";
		// Precipitation's charts are 3 h sums, so its slot i is hour 3i+3.
		int shift = screen == Precipitation.class ? 1 : 0;
		for (int i = 0; i < urls.length; i++) {
			// Hours are padded to three digits, e.g. slot 0 gives "001", or "003" for
			// precipitation.
			String hour = String.format("%03d", ExpectedRun.hour(i + shift));
			assertEquals("http://new.meteo.pl/um/pict/" + run + "/" + code + "_0000.0_0U_" + run + "_" + hour + "-00.png", urls[i]);
		}
	}

	@Test
	public void latestRunFollowsTheClock() throws Exception {
		LocalDateTime run = ExpectedRun.run();
		LocalDateTime now = ExpectedRun.now();
		int[] date = (int[]) call("latestRun");
		// Index 3 must be the current hour, not the run hour. Index 4 is not compared, and before
		// 05Z the date fields must be yesterday's.
		assertArrayEquals(new int[] {run.getYear(), run.getMonthValue(), run.getDayOfMonth(), now.getHour(), run.getHour()},
				new int[] {date[0], date[1], date[2], date[3], date[5]});
	}

	/** The labels count from the run that the charts were loaded for, not from the clock. */
	@Test
	public void validTimesCountFromTheGivenRunAcrossTheYearEnd() throws Exception {
		LocalDateTime run = LocalDateTime.of(2024, 12, 31, 18, 0);
		for (int step = 0; step <= 21; step++) {
			// From the 18Z run, step 2 is 6 h on, 00Z of the next day, so the labels cross into
			// the next year.
			assertEquals(ExpectedRun.validTime(run, step), call("validTimeFunction", step, new int[] {2024, 12, 31, 20, 40, 18}));
		}
	}
}
