/*
 * Builds the app's two test activities directly, without the menu. The first must load its fixed
 * chart from the local chart server. The second must label its 18Z run's step 0 and write a
 * message that depends on the hour and on the day of the month.
 */
package com.example.meteoapp;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;

import chartserver.ChartServer;

/** The app's two test screens. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

	@BeforeClass
	public static void startChartServer() throws Exception {
		// Only one server runs per JVM, so this also works after other test classes have started
		// it.
		ChartServer.start();
	}

	@Test
	public void testLayoutLoadsItsFixedChart() throws Exception {
		Activity activity = Robolectric.buildActivity(TestLayout.class).setup().get();
		// Passing only needs the iT1 view to receive a non-empty bitmap.
		ForecastScreenTest.awaitBitmap((ImageView) activity.findViewById(R.id.iT1));
	}

	@Test
	public void dateTestLoadsTheLatest18ZRunAndWritesItsLastDateMessage() throws Exception {
		Activity activity = Robolectric.buildActivity(CldHDateTest.class).setup().get();
		// From 23Z the day stays; before it the day goes back one, to the previous month's last on the 1st.
		LocalDateTime now = ExpectedRun.now();
		LocalDateTime run = now.toLocalDate().minusDays(now.getHour() >= 23 ? 0 : 1).atTime(18, 0);
		// Step 0 is 1 h after the run, so the label must read 19Z on the run's day.
		assertEquals(ExpectedRun.validTime(run, 0), ((TextView) activity.findViewById(R.id.tvValidTime)).getText().toString());
		ForecastScreenTest.awaitBitmap((ImageView) activity.findViewById(R.id.iCldHigh1));
		// From 23Z the message names the hour. Otherwise, on the 1st it names the previous month's
		// length, and on other days the day before.
		String expected = now.getHour() >= 23 ? "hours is " + now.getHour()
				: now.getDayOfMonth() == 1 ? "days is changed again, now " + now.minusMonths(1).toLocalDate().lengthOfMonth()
				: "days is changed to " + (now.getDayOfMonth() - 1);
		assertEquals(expected, ((TextView) activity.findViewById(R.id.tvA)).getText().toString());
	}
}
