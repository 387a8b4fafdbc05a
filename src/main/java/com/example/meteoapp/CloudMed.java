/*
 * Shows a sequence of forecast cloud images for the most recent model run and lets the user step
 * through them. onCreate first computes the run with latestRun, builds the image URLs from it, has
 * AQuery load each image into its own child of a ViewFlipper, and labels the first frame. After
 * that, the forward and backward buttons and horizontal drags in onTouch all move the same frame
 * index j and refresh both labels from j and run. The static helpers share one int array layout:
 * year, 1-based month, day, hour, minute, run hour.
 */
package com.example.meteoapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.androidquery.AQuery;

import java.util.Calendar;
import java.util.TimeZone;

public class CloudMed extends Activity implements View.OnTouchListener {
	/**
	 * Loads each remote image into its view; memCache and fileCache are passed to every image
	 * call.
	 */
	private AQuery aq;

	boolean memCache;
	boolean fileCache;
	ViewFlipper flippy;
	String currentTimeStep;
	TextView validTime;
	TextView step;
	TextView test;

	/**
	 * One URL per forecast frame; index i maps to a lead time of 1 hour at i = 0 and 3·i hours
	 * otherwise.
	 */
	String[] imageURLs;
	int NrImgs;
	/**
	 * Run date array from latestRun, read again on every step so the labels match the images that
	 * were loaded.
	 */
	int[] run;
	/**
	 * Index of the frame on screen; every step path keeps it between 0 and NrImgs - 2.
	 */
	int j;
	int stepNr;
	/**
	 * x holds the previous touch event's X position between calls, so oldx is always the last
	 * event's position.
	 */
	float newx, oldx, x;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudmed);
		aq = new AQuery(this);

		memCache = false;
		fileCache = true;

		currentTimeStep = "not set yet";

		// 22 frames, giving lead times of 1, 3, 6 … 63 hours.
		imageURLs = new String[22];
		NrImgs = imageURLs.length;
		j = 0;
		stepNr = -1;

		flippy = (ViewFlipper) findViewById(R.id.vfCldMed);
		Button forward = (Button) findViewById(R.id.bForward);
		Button backward = (Button) findViewById(R.id.bBackward);
		validTime = (TextView) findViewById(R.id.tvValidTime);
		step = (TextView) findViewById(R.id.tvStep);

		// The run must be known before the URLs and the first label can be built.
		run = latestRun();
		imageURLs = findingURLs(imageURLs, run);

		aq.id(R.id.iCldMed1).progress(R.id.progress)
				.image(imageURLs[0], memCache, fileCache);
		aq.id(R.id.iCldMed2).progress(R.id.progress)
				.image(imageURLs[1], memCache, fileCache);
		aq.id(R.id.iCldMed3).progress(R.id.progress)
				.image(imageURLs[2], memCache, fileCache);
		aq.id(R.id.iCldMed4).progress(R.id.progress)
				.image(imageURLs[3], memCache, fileCache);
		aq.id(R.id.iCldMed5).progress(R.id.progress)
				.image(imageURLs[4], memCache, fileCache);
		aq.id(R.id.iCldMed6).progress(R.id.progress)
				.image(imageURLs[5], memCache, fileCache);
		aq.id(R.id.iCldMed7).progress(R.id.progress)
				.image(imageURLs[6], memCache, fileCache);
		aq.id(R.id.iCldMed8).progress(R.id.progress)
				.image(imageURLs[7], memCache, fileCache);
		aq.id(R.id.iCldMed9).progress(R.id.progress)
				.image(imageURLs[8], memCache, fileCache);
		aq.id(R.id.iCldMed10).progress(R.id.progress)
				.image(imageURLs[9], memCache, fileCache);
		aq.id(R.id.iCldMed11).progress(R.id.progress)
				.image(imageURLs[10], memCache, fileCache);
		aq.id(R.id.iCldMed12).progress(R.id.progress)
				.image(imageURLs[11], memCache, fileCache);

		aq.id(R.id.iCldMed13).progress(R.id.progress)
				.image(imageURLs[12], memCache, fileCache);
		aq.id(R.id.iCldMed14).progress(R.id.progress)
				.image(imageURLs[13], memCache, fileCache);
		aq.id(R.id.iCldMed15).progress(R.id.progress)
				.image(imageURLs[14], memCache, fileCache);

		aq.id(R.id.iCldMed16).progress(R.id.progress)
				.image(imageURLs[15], memCache, fileCache);
		aq.id(R.id.iCldMed17).progress(R.id.progress)
				.image(imageURLs[16], memCache, fileCache);
		aq.id(R.id.iCldMed18).progress(R.id.progress)
				.image(imageURLs[17], memCache, fileCache);

		aq.id(R.id.iCldMed19).progress(R.id.progress)
				.image(imageURLs[18], memCache, fileCache);
		aq.id(R.id.iCldMed20).progress(R.id.progress)
				.image(imageURLs[19], memCache, fileCache);
		aq.id(R.id.iCldMed21).progress(R.id.progress)
				.image(imageURLs[20], memCache, fileCache);

		aq.id(R.id.iCldMed22).progress(R.id.progress)
				.image(imageURLs[21], memCache, fileCache);

		// The last image view is loaded with the first frame's URL again and shows no progress
		// indicator.
		aq.id(R.id.iCldMed23).image(imageURLs[0], memCache, fileCache);

		currentTimeStep = validTimeFunction(0, run);
		validTime.setText(currentTimeStep);
		// Frame 0 is the 1-hour step, so its label is fixed here rather than taken from whatStep.
		step.setText("1(60)");

		flippy.setOnTouchListener(this);

		forward.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				j++;
				// Only flips while j is still in range; an extra press pushes j past the end and
				// the clamp below pulls it back without flipping.
				if (j <= NrImgs - 2) {
					flippy.showNext();
					currentTimeStep = validTimeFunction(j, run);
					validTime.setText(currentTimeStep);
					stepNr = whatStep(j);
					step.setText(stepNr + "(60)");
				}
				if (j > NrImgs - 2) {
					j = NrImgs - 2;
				}
			}
		});

		backward.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				j--;
				if (j >= 0) {
					flippy.showPrevious();
					currentTimeStep = validTimeFunction(j, run);
					validTime.setText(currentTimeStep);
					stepNr = whatStep(j);
					step.setText(stepNr + "(60)");
				}
				if (j < 0) {
					j = 0;
				}
			}
		});

	} // end of onCreate

	/**
	 * Every event is compared with the one before it: a change of more than 5 pixels in X steps
	 * one frame forward (rightward) or back (leftward), with the same clamping as the buttons.
	 * Returning true consumes all touches on the flipper.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		oldx = x;
		x = event.getX();
		newx = x;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch starts with a zero difference, so the jump from the last gesture's final
			// position never counts as a drag.
			newx = oldx;
			break;
		case MotionEvent.ACTION_MOVE:

		}
		if (newx - oldx > 5) {
			j++;
			if (j <= NrImgs - 2) {
				flippy.showNext();
				currentTimeStep = validTimeFunction(j, run);
				validTime.setText(currentTimeStep);
				stepNr = whatStep(j);
				step.setText(stepNr + "(60)");
			}
			if (j > NrImgs - 2) {
				j = NrImgs - 2;
			}
		}

		if (newx - oldx < -5) {
			j--;
			if (j >= 0) {
				flippy.showPrevious();
				currentTimeStep = validTimeFunction(j, run);
				validTime.setText(currentTimeStep);
				stepNr = whatStep(j);
				step.setText(stepNr + "(60)");
			}
			if (j < 0) {
				j = 0;
			}
		}

		return true;
	}

	/**
	 * Fills the given array in place and returns it. Index 0 uses lead code "001"; for i = 1..3
	 * the lead is 3, 6, 9 with "00" in front, and from i = 4 it is 12…63 with "0" in front. Since
	 * i·3 is never 10, each index gets exactly one of the two cases.
	 */
	public static String[] findingURLs(String[] imURLs, int[] date) {

		String DAR = latestRunAsText(date);

		imURLs[0] = "http://new.meteo.pl/um/pict/" + DAR + "/CM_H_0000.0_0U_"
				+ DAR + "_001-00.png";

		for (int i = 1; i < imURLs.length; i++) {
			if (i * 3 < 10) {
				imURLs[i] = "http://new.meteo.pl/um/pict/" + DAR
						+ "/CM_H_0000.0_0U_" + DAR + "_00" + String.valueOf(i*3)
						+ "-00.png";
			}
			if (i * 3 > 10) {
				imURLs[i] = "http://new.meteo.pl/um/pict/" + DAR
						+ "/CM_H_0000.0_0U_" + DAR + "_0" + String.valueOf(i*3)
						+ "-00.png";
			}
		}

		return imURLs;
	}

	/**
	 * Maps the current GMT hour to the newest run: 05–10 gives run 0, 11–16 gives 6, 17–22 gives
	 * 12, and 23 or 00–04 gives 18. Before 05 the run belongs to the previous day, which may roll
	 * back the month and year.
	 */
	public static int[] latestRun() {

		int latestRuninZ = -1;
		int days, hours, minutes, months, years;

		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT"));

		years = c.get(Calendar.YEAR);

		months = c.get(Calendar.MONTH) + 1;

		days = c.get(Calendar.DAY_OF_MONTH);

		hours = c.get(Calendar.HOUR_OF_DAY);

		minutes = c.get(Calendar.MINUTE);

		if (hours >= 5 && hours < 11) {
			latestRuninZ = 0;
		}
		if (hours >= 11 && hours < 17) {
			latestRuninZ = 6;
		}
		if (hours >= 17 && hours < 23) {
			latestRuninZ = 12;
		}
		if (hours >= 23 || hours < 5) {
			latestRuninZ = 18;
			if (hours < 5) {
				// Example: on the 1st at 03 GMT, days becomes 0, so the date falls back to the
				// last day of the previous month.
				days = c.get(Calendar.DAY_OF_MONTH) - 1;
				if (days == 0) {
					months = c.get(Calendar.MONTH) + 1 - 1;
					Calendar calendarPreviousMonth = Calendar.getInstance();
					calendarPreviousMonth.setTimeZone(TimeZone
							.getTimeZone("GMT"));
					calendarPreviousMonth.add(Calendar.MONTH, -1);
					days = calendarPreviousMonth
							.getActualMaximum(Calendar.DATE);
					// In January the month becomes 0, so the date moves to December of the
					// previous year.
					if (months == 0) {
						years = c.get(Calendar.YEAR) - 1;
						months = 12;
					}
				}
			}
		}
		int[] date = { years, months, days, hours, minutes, latestRuninZ };
		return date;
	}

	/**
	 * Builds year + two-digit month + two-digit day + two-digit run, e.g. month 3, day 7, run 6
	 * give "…030706". Runs 12 and 18 already have two digits.
	 */
	public static String latestRunAsText(int[] date) {
		int years = date[0];
		int months = date[1];
		int days = date[2];
		int hours = date[3];
		int minutes = date[4];
		int latestRuninZ = date[5];

		String mo = String.valueOf(months);
		String da = String.valueOf(days);
		if (months < 10) {
			mo = "0" + mo;
		}
		if (days < 10) {
			da = "0" + da;
		}
		String latestZ = String.valueOf(latestRuninZ);
		if (latestRuninZ == 0) {
			latestZ = "00";
		}
		if (latestRuninZ == 6) {
			latestZ = "06";
		}
		String dateAndRun = String.valueOf(years) + mo + da + latestZ;
		return dateAndRun;
	}

	/**
	 * Starts at the run's date and run hour, adds the frame's lead time, and formats it as
	 * "Weekday day/month HHZ" with only the hour zero-padded. Example: run 12, timestep 5 adds 15
	 * hours, giving 03Z on the next day.
	 */
	public static String validTimeFunction(int timestep, int[] date) {
		// date is the run the images were loaded for, so the label matches the image.

		int years = date[0];
		int months = date[1];
		int days = date[2];
		int hours = date[3];
		int minutes = date[4];
		int latestRuninZ = date[5];

		String validDate;

		Calendar calValidTime = Calendar.getInstance();
		calValidTime.setTimeZone(TimeZone.getTimeZone("GMT"));

		calValidTime.set(Calendar.YEAR, years);
		calValidTime.set(Calendar.MONTH, months - 1);
		calValidTime.set(Calendar.DAY_OF_MONTH, days);
		calValidTime.set(Calendar.HOUR_OF_DAY, latestRuninZ);
		calValidTime.set(Calendar.MINUTE, minutes);

		if (timestep == 0) {
			// Frame 0 is the 1-hour image, matching the "001" lead in its URL, not 0 hours.
			calValidTime.add(Calendar.HOUR, (timestep+1));
		} else {
			calValidTime.add(Calendar.HOUR, timestep * 3);
		}

		months = calValidTime.get(Calendar.MONTH) + 1;
		days = calValidTime.get(Calendar.DAY_OF_MONTH);
		hours = calValidTime.get(Calendar.HOUR_OF_DAY);
		String hValid = String.valueOf(hours);
		if (hours < 10) {
			hValid = "0" + hValid;
		}

		String weekDay = "weekday not set yet";

		int dayOfWeek = calValidTime.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek == Calendar.MONDAY) {
			weekDay = "Monday";
		}
		if (dayOfWeek == Calendar.TUESDAY) {
			weekDay = "Tuesday";
		}
		if (dayOfWeek == Calendar.WEDNESDAY) {
			weekDay = "Wednesday";
		}

		if (dayOfWeek == Calendar.THURSDAY) {
			weekDay = "Thursday";
		}
		if (dayOfWeek == Calendar.FRIDAY) {
			weekDay = "Friday";
		}
		if (dayOfWeek == Calendar.SATURDAY) {
			weekDay = "Saturday";
		}
		if (dayOfWeek == Calendar.SUNDAY) {
			weekDay = "Sunday";
		}

		validDate = weekDay + " " + days + "/" + months + " " + hValid + "Z";

		return validDate;
	}

	/**
	 * Gives the lead time in hours shown in the step label: 0 gives 1, any other index gives three
	 * times its value, e.g. 4 gives 12.
	 */
	public static int whatStep(int timestep) {

		int s;
		if (timestep == 0) {
			s = 1;
		} else
			s = timestep * 3;

		return s;
	}

} // end of class cloudmed
