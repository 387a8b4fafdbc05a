package com.example.meteoapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collection;

/** The public static rules that each forecast screen picks its run, charts and labels by. */
@RunWith(Parameterized.class)
public class ScreenRulesTest {

	@Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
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

	private Object call(String name, Class<?> type, Object argument) throws Exception {
		return type == null ? screen.getMethod(name).invoke(null) : screen.getMethod(name, type).invoke(null, argument);
	}

	@Test
	public void latestRunAsTextPadsMonthDayAndRun() throws Exception {
		assertEquals("2024030706", call("latestRunAsText", int[].class, new int[] {2024, 3, 7, 13, 0, 6}));
		assertEquals("2025010100", call("latestRunAsText", int[].class, new int[] {2025, 1, 1, 7, 59, 0}));
		assertEquals("2024111212", call("latestRunAsText", int[].class, new int[] {2024, 11, 12, 17, 5, 12}));
	}

	@Test
	public void whatStepIsOneThenThreeHoursAStep() throws Exception {
		for (int index = 0; index <= 21; index++) {
			assertEquals(ExpectedRun.hour(index), call("whatStep", int.class, index));
		}
	}

	@Test
	public void findingURLsFillsEverySlotWithItsForecastHour() throws Exception {
		String[] urls = (String[]) call("findingURLs", String[].class, new String[22]);
		String run = ExpectedRun.dateAndRun();
		// Precipitation's charts are 3 h sums, so its slot i is hour 3i+3.
		int shift = screen == Precipitation.class ? 1 : 0;
		for (int i = 0; i < urls.length; i++) {
			String hour = String.format("%03d", ExpectedRun.hour(i + shift));
			assertEquals("http://new.meteo.pl/um/pict/" + run + "/" + code + "_0000.0_0U_" + run + "_" + hour + "-00.png", urls[i]);
		}
	}

	@Test
	public void latestRunAndValidTimesFollowTheClock() throws Exception {
		LocalDateTime run = ExpectedRun.run();
		LocalDateTime now = ExpectedRun.now();
		int[] date = (int[]) call("latestRun", null, null);
		assertArrayEquals(new int[] {run.getYear(), run.getMonthValue(), run.getDayOfMonth(), now.getHour(), run.getHour()},
				new int[] {date[0], date[1], date[2], date[3], date[5]});
		for (int step = 0; step <= 21; step++) {
			assertEquals(ExpectedRun.validTime(step), call("validTimeFunction", int.class, step));
		}
	}
}
