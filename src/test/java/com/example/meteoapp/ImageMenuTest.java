/*
 * Tests the menu activity that the app's launcher intent opens. A shared helper resolves that
 * activity from the package manager and builds it. One test checks the run header against the
 * clock and checks where every button leads. Another checks the header formatter with fixed
 * arrays, and a third checks how the help dialog can be closed. The product table here also feeds
 * ForecastScreenTest.
 */
package com.example.meteoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start: the launcher intent opens the menu, whose buttons open the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class ImageMenuTest {

	/** Each product button, the screen that it opens and that screen's chart flipper. */
	static final Object[][] PRODUCTS = {
		{R.id.ibPrecip, Precipitation.class, R.id.vfPrecip},
		{R.id.ibSLP, SeaLevelPressure.class, R.id.vfSLP},
		{R.id.ibTwind, TemperatureStreamlines.class, R.id.vfTstream},
		{R.id.ibWind, Wind.class, R.id.vfWind},
		{R.id.ibFog, Fog.class, R.id.vfFog},
		{R.id.ibVis, Visibility.class, R.id.vfVIS},
		{R.id.ibCLow, CloudLow.class, R.id.vfCldLow},
		{R.id.ibCMed, CloudMed.class, R.id.vfCldMed},
		{R.id.ibCHigh, CloudHigh.class, R.id.vfCldHigh},
		{R.id.ibCTot, CloudTotal.class, R.id.vfCldTot},
		{R.id.ibRHice, RHice.class, R.id.vfRHice},
		{R.id.ibRHwater, RHwater.class, R.id.vfRHwater},
		{R.id.ibTsurf, Tsurface.class, R.id.vfTsurf},
	};

	/** Starts the manifest's MAIN/LAUNCHER activity, as a launcher does. */
	static Activity launch() throws ClassNotFoundException {
		// The activity class comes from the manifest through the package manager, not from a
		// hard-coded class, so the test follows whichever activity is declared as launcher.
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> start = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start and resume, leaving the menu visible and clickable.
		return Robolectric.buildActivity(start, intent).setup().get();
	}

	@Test
	public void launcherOpensMenuWhoseButtonsOpenTheirScreens() throws Exception {
		Activity menu = launch();
		assertTrue(menu instanceof ImageMenu);
		String header = ((TextView) menu.findViewById(R.id.tVRunTop)).getText().toString();
		// The header must show only the current run hour, zero-padded, e.g. "Latest run: 06Z" from
		// 11Z up to 17Z.
		assertEquals(String.format("Latest run: %02dZ", ExpectedRun.run().getHour()), header);

		for (Object[] product : PRODUCTS) {
			menu.findViewById((Integer) product[0]).performClick();
			// getNextStartedActivity takes the recorded intent off the queue, so the next loop
			// pass sees only its own click.
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(((Class<?>) product[1]).getName(), started.getComponent().getClassName());
		}

		menu.findViewById(R.id.ibInternet).performClick();
		Intent browser = shadowOf(menu).getNextStartedActivity();
		// The internet button must start a plain VIEW intent for the fixed page address, not one
		// of the app's own screens.
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.meteo.pl/um/php/small_maps_en.php?all=1", browser.getDataString());
	}

	@Test
	public void headerTextIsTheRunHourAlone() {
		// Index 5, the run hour, becomes two digits plus "Z", e.g. 6 gives "06Z". Index 3 differs
		// across the three cases without changing the text.
		assertEquals("00Z", ImageMenu.latestRunAsText(new int[] {2025, 1, 1, 7, 0, 0}));
		assertEquals("06Z", ImageMenu.latestRunAsText(new int[] {2024, 3, 7, 13, 0, 6}));
		assertEquals("12Z", ImageMenu.latestRunAsText(new int[] {2024, 11, 12, 17, 0, 12}));
	}

	@Test
	public void helpDialogClosesOnOkAndOnBackOnly() throws Exception {
		Activity menu = launch();
		menu.findViewById(R.id.ibHelp).performClick();
		// The help button must have shown a dialog, which is the latest one Robolectric recorded.
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Help", shadowOf(help).getTitle().toString());
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dismiss posted by the OK click run before isShowing is read.
		ShadowLooper.idleMainLooper();
		assertFalse(help.isShowing());

		menu.findViewById(R.id.ibHelp).performClick();
		help = ShadowAlertDialog.getLatestAlertDialog();
		// MENU must leave the dialog up; only BACK then closes it.
		help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(help.isShowing());
		help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(help.isShowing());
	}
}
