/*
 * Shows a sequence of forecast map images for the latest model run and lets the user step through
 * them with two buttons or horizontal swipes. onCreate works out the newest run from the current
 * GMT clock with latestRun, builds 22 image URLs from it with findingURLs, and hands each URL to
 * AQuery to load into a child of a ViewFlipper. The step index j is shared by both button
 * listeners and onTouch. Each move shifts the flipper by one child and refreshes the valid-time
 * text from validTimeFunction and the step label from whatStep.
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

public class RHwater extends Activity implements View.OnTouchListener {
	/**
	 * Index i holds the image for forecast hour 3i, except index 0, which holds hour 1.
	 */
	String[] imageURLs;
	String currentTimeStep;
	TextView validTime, step;
	/**
	 * j is the current step index; every navigation path keeps it between 0 and NrImgs-2. stepNr
	 * is the forecast hour shown for that step.
	 */
	int j,NrImgs,stepNr;
	/**
	 * Holds {year, month 1-12, day, current hour, current minute, run hour} as built by latestRun.
	 */
	int[] run;
	/**
	 * oldx and x carry the finger's x position from one touch event to the next, so onTouch can
	 * tell which way it moved.
	 */
	float oldx, newx, x;
	ViewFlipper flippy;
		private AQuery aq;
		boolean memCache, fileCache;

		    @Override
		    public void onCreate(final Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        setContentView(R.layout.rhwater);

		        aq = new AQuery(this);
		        /* These flags set whether we cache
		         * the image in memory and/or device file.
		         */
		    	memCache = false;
		        fileCache = true;
		        currentTimeStep = "not set yet";
		        imageURLs = new String[22];
			    NrImgs = 22;
		        j=0;
		        stepNr = -1;
		        
		        flippy=(ViewFlipper)findViewById(R.id.vfRHwater);
		        Button forward = (Button)findViewById(R.id.bForward);
		        Button backward = (Button)findViewById(R.id.bBackward);
		        validTime = (TextView)findViewById(R.id.tvValidTime);
		        step = (TextView)findViewById(R.id.tvStep);
		        
		        // run must be filled before findingURLs and validTimeFunction are called, since
		        // both read it.
		        run = latestRun();
		        imageURLs = findingURLs(imageURLs, run);
		
		        // assign each image on the view and download last file
		        aq.id(R.id.iRHwater1).progress(R.id.progress).image(imageURLs[0], memCache, fileCache);
		        aq.id(R.id.iRHwater2).progress(R.id.progress).image(imageURLs[1], memCache, fileCache);
		        aq.id(R.id.iRHwater3).progress(R.id.progress).image(imageURLs[2], memCache, fileCache);
		        aq.id(R.id.iRHwater4).progress(R.id.progress).image(imageURLs[3], memCache, fileCache);
		        aq.id(R.id.iRHwater5).progress(R.id.progress).image(imageURLs[4], memCache, fileCache);
		        aq.id(R.id.iRHwater6).progress(R.id.progress).image(imageURLs[5], memCache, fileCache);
		        aq.id(R.id.iRHwater7).progress(R.id.progress).image(imageURLs[6], memCache, fileCache);
		        aq.id(R.id.iRHwater8).progress(R.id.progress).image(imageURLs[7], memCache, fileCache);
		        aq.id(R.id.iRHwater9).progress(R.id.progress).image(imageURLs[8], memCache, fileCache);
		        aq.id(R.id.iRHwater10).progress(R.id.progress).image(imageURLs[9], memCache, fileCache);
		        aq.id(R.id.iRHwater11).progress(R.id.progress).image(imageURLs[10], memCache, fileCache);
		        aq.id(R.id.iRHwater12).progress(R.id.progress).image(imageURLs[11], memCache, fileCache);
		        aq.id(R.id.iRHwater13).progress(R.id.progress).image(imageURLs[12], memCache, fileCache);
		        aq.id(R.id.iRHwater14).progress(R.id.progress).image(imageURLs[13], memCache, fileCache);
		        aq.id(R.id.iRHwater15).progress(R.id.progress).image(imageURLs[14], memCache, fileCache);
		        aq.id(R.id.iRHwater16).progress(R.id.progress).image(imageURLs[15], memCache, fileCache);
		        aq.id(R.id.iRHwater17).progress(R.id.progress).image(imageURLs[16], memCache, fileCache);
		        aq.id(R.id.iRHwater18).progress(R.id.progress).image(imageURLs[17], memCache, fileCache);
		        aq.id(R.id.iRHwater19).progress(R.id.progress).image(imageURLs[18], memCache, fileCache);
		        aq.id(R.id.iRHwater20).progress(R.id.progress).image(imageURLs[19], memCache, fileCache);
		        aq.id(R.id.iRHwater21).progress(R.id.progress).image(imageURLs[20], memCache, fileCache);
		        aq.id(R.id.iRHwater22).progress(R.id.progress).image(imageURLs[21], memCache, fileCache);
		        
		        //no progress bar
		        aq.id(R.id.iRHwater23).image(imageURLs[0], memCache, fileCache);
		        
		        
		        currentTimeStep = validTimeFunction(j, run);
		        validTime.setText(currentTimeStep);
		        // Step 0 is labelled 1 because its image is one hour after the run. The last
		        // reachable step, 20, is labelled 60.
		        step.setText("1(60)");
		        

		        flippy.setOnTouchListener(this);
		        
		        // forward button action
		        forward.setOnClickListener(new View.OnClickListener() {

		            public void onClick(final View v) {
		        		// j is advanced before the check and pulled back afterwards, so a press on
		        		// the last step changes nothing on screen.
		        		j++;
		            	if (j <= NrImgs-2) {
		            		flippy.showNext();
		            		currentTimeStep = validTimeFunction(j, run);
		            		validTime.setText(currentTimeStep);
		            		stepNr = whatStep(j);
		            		step.setText(String.valueOf(stepNr)+"(60)");
		            	}
		            	if (j > NrImgs-2) j = NrImgs-2;
		            }
		        });

		        // backward button action
		        backward.setOnClickListener(new View.OnClickListener() {

		            public void onClick(final View v) {
		        		// At step 0, j briefly becomes -1 and is then reset to 0, and the flipper
		        		// does not move.
		        		j--;
		        		if (j >= 0) {
		            		flippy.showPrevious();
		            		currentTimeStep = validTimeFunction(j, run);
		            		validTime.setText(currentTimeStep);	
		            		stepNr = whatStep(j);
		            		step.setText(String.valueOf(stepNr)+"(60)");
		        		}
		        		if (j < 0) j = 0;
		            }
		        });

		    }


			@Override
			public boolean onTouch(View view, MotionEvent event) {
				
		        try {Thread.sleep(50);} catch (InterruptedException e1) {e1.printStackTrace();}	
						
		        	// Each event is compared with the previous event, not with where the gesture
		        	// started. A long drag that moves more than 5 pixels between events can
		        	// therefore flip several times.
		        	oldx = x;
		        	x = event.getX();
		        	newx = x;

		        	switch(event.getAction()){
		        	case MotionEvent.ACTION_DOWN:
		        		// On ACTION_DOWN the difference is forced to zero. At that point oldx
		        		// still holds the last position of the previous gesture and would
		        		// otherwise trigger a flip.
		        		newx = oldx;
		        		break;
		        	}
		        	
		            // A move of more than 5 pixels to the right goes forward. The block below
		            // mirrors it for a move to the left.
		            if (newx-oldx > 5){ 
		        		j++;
		            	if (j <= NrImgs-2) {
		            		flippy.showNext();
		            		currentTimeStep = validTimeFunction(j, run);
		            		validTime.setText(currentTimeStep);
		            		stepNr = whatStep(j);
		            		step.setText(String.valueOf(stepNr)+"(60)");
		            	}
		            	if (j > NrImgs-2) j = NrImgs-2;
		        	}
		            if (newx-oldx < -5){ 
		        		j--;
		        		if (j >= 0) {
		            		flippy.showPrevious();
		            		currentTimeStep = validTimeFunction(j, run);
		            		validTime.setText(currentTimeStep);	
		            		stepNr = whatStep(j);
		            		step.setText(String.valueOf(stepNr)+"(60)");
		        		}
		        		if (j < 0) j = 0;
		        	}
		        		        	
				// Returning true consumes the event, so the flipper keeps receiving the move
				// events of the gesture.
				return true;
			}
			
			/**
			 * Fills and returns the same array that was passed in; date must be an array built by
			 * latestRun. Index 0 uses hour 001, and index i uses hour 3i padded to three digits:
			 * i=2 gives 006, i=4 gives 012, and i=21 gives 063. A multiple of 3 never equals 10,
			 * so each index from 1 up takes exactly one of the two branches.
			 */
			public static String[] findingURLs(String imURLs[], int[] date) {
				String DAR = latestRunAsText(date);
		        
		        imURLs[0]="http://new.meteo.pl/um/pict/"+DAR+"/RHwH_0000.0_0U_"+DAR+"_001-00.png";

		        for (int i=1;i<imURLs.length;i++){
					if (i*3 < 10) {
			            imURLs[i]="http://new.meteo.pl/um/pict/"+DAR+"/RHwH_0000.0_0U_"+DAR+"_00"+String.valueOf(i*3)+"-00.png";
					}
					if (i*3 > 10) {
			            imURLs[i]="http://new.meteo.pl/um/pict/"+DAR+"/RHwH_0000.0_0U_"+DAR+"_0"+String.valueOf(i*3)+"-00.png";
					}
		        }
		        
		        return imURLs;
				
			}

			/**
			 * Picks the newest run from the current GMT hour and waits about five hours after each
			 * of 00, 06, 12 and 18 before using it. Hours 05-10 give run 0, 11-16 give run 6,
			 * 17-22 give run 12, and 23 or 00-04 give run 18. Before 05 that 18 run belongs to the
			 * previous day, so the date moves back one day.
			 */
			public static int[] latestRun() {
				int latestRuninZ = -1;

				Calendar c = Calendar.getInstance();
				c.setTimeZone(TimeZone.getTimeZone("GMT"));
				int years = c.get(Calendar.YEAR);
				int months = c.get(Calendar.MONTH)+1;
				int days = c.get(Calendar.DAY_OF_MONTH);
				int hours = c.get(Calendar.HOUR_OF_DAY);
				int minutes = c.get(Calendar.MINUTE);
				
				if (hours >= 5 && hours < 11) latestRuninZ = 0;
				if (hours >= 11 && hours < 17) latestRuninZ = 6;
				if (hours >= 17 && hours < 23) latestRuninZ = 12;
				if (hours >= 23 || hours < 5) {
					latestRuninZ = 18;
					if (hours < 5) {
						days = c.get(Calendar.DAY_OF_MONTH)-1;
						// A day of 0 means today is the first of the month, so the day becomes the
						// length of the previous month. A month of 0 means January, so the year
						// drops by one and the month becomes 12. For example, 03 GMT on the first
						// of March gives month 2 and February's day count.
						if (days == 0) {
							months = c.get(Calendar.MONTH)+1-1;
							Calendar calendarPreviousMonth = Calendar.getInstance();
							calendarPreviousMonth.setTimeZone(TimeZone.getTimeZone("GMT"));
							calendarPreviousMonth.add(Calendar.MONTH,-1);
							days = calendarPreviousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
							if (months == 0) {
								years = c.get(Calendar.YEAR)-1;
								months = 12;
							}
						}
					}
				}
				
				// Index 3 and index 4 are the current clock hour and minute, not the run's.
				// Callers that need the run hour read index 5.
				int date[] = {years, months, days, hours, minutes, latestRuninZ};
				
				return date;
			}
			
			/**
			 * Joins the year, two-digit month, two-digit day and two-digit run hour. For example,
			 * year Y, month 3, day 7 and run 6 give Y030706. Runs 12 and 18 already have two
			 * digits.
			 */
			public static String latestRunAsText(int date[]) {
				int years = date[0];
				int months = date[1];
				int days = date[2];
				int hours = date[3];
				int minutes = date[4];
				int latestRuninZ = date[5];
				
				String mo = String.valueOf(months);
				String da = String.valueOf(days);
				
				if (months < 10) mo = "0"+mo;
				if (days < 10) da = "0"+da;
				
				String latestZ = String.valueOf(latestRuninZ);
				if (latestRuninZ == 0) latestZ = "00";
				if (latestRuninZ == 6) latestZ = "06";
				
				String dateAndRun = String.valueOf(years) + mo + da + latestZ;
				return dateAndRun;
			}
			
			/**
			 * Returns text such as "Tuesday 7/3 15Z": the hour is padded to two digits, while the
			 * day and month are not.
			 */
			public static String validTimeFunction(int timestep, int[] date){
				// The run is the one the loaded images came from.
				int years = date[0];
				int months = date[1];
				int days = date[2];
				int hours = date[3];
				int minutes = date[4];
				int latestRuninZ = date[5];
				
				Calendar calValidTime = Calendar.getInstance();
				calValidTime.setTimeZone(TimeZone.getTimeZone("GMT"));
				
				calValidTime.set(Calendar.YEAR, years);
				calValidTime.set(Calendar.MONTH, months-1);
				calValidTime.set(Calendar.DAY_OF_MONTH, days);
				calValidTime.set(Calendar.HOUR_OF_DAY, latestRuninZ);
				// The minutes come from the current time rather than zero. Only the hour is shown,
				// so they never change the text.
				calValidTime.set(Calendar.MINUTE, minutes);
					
				
				// Step 0 is one hour after the run; later steps are three hours each, so j=20 on
				// the 12 run shows 00Z three days after the run day.
				if (timestep == 0)  calValidTime.add(Calendar.HOUR, timestep+1);
				else calValidTime.add(Calendar.HOUR, timestep*3);
				
				// add rolls over days, months and years. For example, run 18 with step 2 gives 00Z
				// on the next day.
				final int monthValid = calValidTime.get(Calendar.MONTH)+1;
				final int dayValid = calValidTime.get(Calendar.DAY_OF_MONTH);
				
				final int hourValid = calValidTime.get(Calendar.HOUR_OF_DAY); 
				String hValid = String.valueOf(hourValid);
				if (hourValid < 10) hValid = "0"+hValid;
				
				String weekDay = "weekday not set yet";
				int dayOfWeek = calValidTime.get(Calendar.DAY_OF_WEEK);
				if (dayOfWeek == Calendar.MONDAY) weekDay = "Monday";
				if (dayOfWeek == Calendar.TUESDAY) weekDay = "Tuesday";
				if (dayOfWeek == Calendar.WEDNESDAY) weekDay = "Wednesday";
				if (dayOfWeek == Calendar.THURSDAY) weekDay = "Thursday";
				if (dayOfWeek == Calendar.FRIDAY) weekDay = "Friday";
				if (dayOfWeek == Calendar.SATURDAY) weekDay = "Saturday";
				if (dayOfWeek == Calendar.SUNDAY) weekDay = "Sunday";
				
				String validDate = weekDay+" "+dayValid+"/"+monthValid+" "+hValid+"Z";
				
		        return validDate;
			}
			
			/**
			 * Gives the forecast hour shown for a step: 1 for step 0, otherwise 3 times the step.
			 * This matches the hour in that step's image URL.
			 */
			public static int whatStep(int timestep){
				int s;
				if (timestep == 0)  s = 1;
				else s = timestep*3; 
				
		        return s;
			}
}
