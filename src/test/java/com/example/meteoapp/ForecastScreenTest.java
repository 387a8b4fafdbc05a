/*
 * Checks every forecast screen the menu can open, one parameterized Robolectric case per row of
 * the menu test's product table. Each case clicks the product's menu button and builds the screen
 * from the intent that click recorded. It then waits for the first chart bitmap from the local
 * chart server and steps the flipper by swipe and by the backward and forward buttons. At each
 * stop it compares the displayed child and both labels with ExpectedRun. Finally it overwrites the
 * screen's private run array by reflection to show the labels follow that array rather than the
 * clock.
 */
package com.example.meteoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collection;

import chartserver.ChartServer;

/** Each forecast screen, opened from the menu: its charts load, and the buttons and swipes step. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ForecastScreenTest {

	/**
	 * "{1}" names each case after the screen class, the second column of the row.
	 */
	@Parameters(name = "{1}")
	public static Collection<Object[]> screens() {
		// Sharing the menu test's table keeps the two tests on the same screens. Each row's order
		// must match the constructor: button id, screen class, flipper id.
		return Arrays.asList(ImageMenuTest.PRODUCTS);
	}

	private final int button;
	private final Class<?> screen;
	private final int flipperId;
	/**
	 * Set in the test method before any assertShows call, which reads these three views.
	 */
	private ViewFlipper flipper;
	private TextView step;
	private TextView validTime;

	public ForecastScreenTest(int button, Class<?> screen, int flipperId) {
		this.button = button;
		this.screen = screen;
		this.flipperId = flipperId;
	}

	@BeforeClass
	public static void startChartServer() throws Exception {
		// Called per class; start returns at once if the JVM already has a server, so other test
		// classes may call it too.
		ChartServer.start();
	}

	/** Waits, idling the main looper, until AQuery has put a bitmap into the view. */
	static void awaitBitmap(ImageView view) throws InterruptedException {
		// At most 1000 rounds of 20 ms, about 20 s, and idling the looper each round lets the
		// posted image delivery run.
		for (int i = 0; i < 1000 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		assertTrue(view.getDrawable() instanceof BitmapDrawable);
		// A positive width rules out an empty bitmap drawable.
		assertTrue(((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() > 0);
	}

	@Test
	public void loadsChartsAndStepsThroughThem() throws Exception {
		Activity menu = ImageMenuTest.launch();
		menu.findViewById(button).performClick();
		// The screen must get this intent, extras included, because it is what the menu sent.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
		flipper = activity.findViewById(flipperId);
		step = activity.findViewById(R.id.tvStep);
		validTime = activity.findViewById(R.id.tvValidTime);
		awaitBitmap((ImageView) flipper.getChildAt(0));

		// Precipitation's charts begin at the 3 h step; the others at 1 h.
		int offset = screen == Precipitation.class ? 1 : 0;
		// Both ends land on hour 60: for others child 20 is hour(20)=60; for precipitation child
		// 19 is hour(19+1)=60.
		int last = 20 - offset;
		assertShows(0, offset);

		// DOWN at x 100 then MOVE to x 120 at 60 ms: a 20 px drag to the right, which must advance
		// one child.
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_MOVE, 120, 50, 0));
		assertShows(1, offset);

		activity.findViewById(R.id.bBackward).performClick();
		assertShows(0, offset);
		// A second backward click at child 0 must leave the flipper at 0.
		activity.findViewById(R.id.bBackward).performClick();
		assertShows(0, offset);

		// One click more than needed, so the forward button must stop at the last child.
		for (int i = 0; i < last + 1; i++) {
			activity.findViewById(R.id.bForward).performClick();
		}
		assertShows(last, offset);
		assertEquals("60(60)", step.getText().toString());
		activity.findViewById(R.id.bBackward).performClick();
		assertShows(last - 1, offset);

		// Left open past a run boundary, the screen still labels its charts by the run they came from.
		Field run = screen.getDeclaredField("run");
		run.setAccessible(true);
		// Index 3 holds hour 20 and index 5 run hour 18; only the run hour and the date decide the
		// expected label.
		run.set(activity, new int[] {2024, 12, 31, 20, 40, 18});
		activity.findViewById(R.id.bBackward).performClick();
		// For non-precipitation screens the target is child 18, hour 54, and 18Z plus 54 h is 00Z
		// three days on.
		assertEquals(ExpectedRun.validTime(LocalDateTime.of(2024, 12, 31, 18, 0), last - 2 + offset), validTime.getText().toString());
	}

	private void assertShows(int child, int offset) {
		assertEquals(child, flipper.getDisplayedChild());
		// The step label is the forecast hour followed by "(60)", e.g. "3(60)" for child 1 without
		// offset.
		assertEquals(ExpectedRun.hour(child + offset) + "(60)", step.getText().toString());
		assertEquals(ExpectedRun.validTime(child + offset), validTime.getText().toString());
	}
}
