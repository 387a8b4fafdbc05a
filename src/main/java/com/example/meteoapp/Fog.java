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

/**
 * Shows the fog forecast images of the latest model run in a ViewFlipper. The buttons and
 * horizontal swipes step through them, and the labels show the valid time and forecast hour of the
 * current image.
 */
public class Fog extends Activity implements View.OnTouchListener {

	private AQuery aq;
	String currentTimeStep;
	String[] imageURLs;
	float oldx;
	float newx;
	float x;
	int NrImgs;
	int[] run;
	int imageIndex;
	int stepNr;
	ViewFlipper flippy;
	TextView step;
	TextView validTime;
	TextView test;
	boolean memCache;
	boolean fileCache;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fog);
        aq = new AQuery(this);
		memCache = false;
		fileCache = true;
		this.currentTimeStep = "not set yet";
		// The array length and NrImgs must stay equal, because findingURLs fills every slot of the
		// array and the listeners check their bounds against NrImgs.
		imageURLs = new String[22];
		NrImgs = 22;
        imageIndex = 0;
        stepNr = -1;
        flippy = (ViewFlipper) findViewById(R.id.vfFog);
        Button forward = (Button) findViewById(R.id.bForward);
        Button backward = (Button) findViewById(R.id.bBackward);
        validTime = (TextView) findViewById(R.id.tvValidTime);
        step = (TextView) findViewById(R.id.tvStep);
        
        //Setting AQuery to automatically download the pictures
        run = latestRun();
        imageURLs = findingURLs(imageURLs, run);
        // Each ImageView gets one forecast hour, in flipper order. The last two arguments turn the
        // memory cache off and the file cache on.
        aq.id(R.id.iFog1).progress(R.id.progress).image(imageURLs[0], memCache, fileCache);
        aq.id(R.id.iFog2).progress(R.id.progress).image(imageURLs[1], memCache, fileCache);
        aq.id(R.id.iFog3).progress(R.id.progress).image(imageURLs[2], memCache, fileCache);
        aq.id(R.id.iFog4).progress(R.id.progress).image(imageURLs[3], memCache, fileCache);
        aq.id(R.id.iFog5).progress(R.id.progress).image(imageURLs[4], memCache, fileCache);
        aq.id(R.id.iFog6).progress(R.id.progress).image(imageURLs[5], memCache, fileCache);
        aq.id(R.id.iFog7).progress(R.id.progress).image(imageURLs[6], memCache, fileCache);
        aq.id(R.id.iFog8).progress(R.id.progress).image(imageURLs[7], memCache, fileCache);
        aq.id(R.id.iFog9).progress(R.id.progress).image(imageURLs[8], memCache, fileCache);
        aq.id(R.id.iFog10).progress(R.id.progress).image(imageURLs[9], memCache, fileCache);
        aq.id(R.id.iFog11).progress(R.id.progress).image(imageURLs[10], memCache, fileCache);
        aq.id(R.id.iFog12).progress(R.id.progress).image(imageURLs[11], memCache, fileCache);
        aq.id(R.id.iFog13).progress(R.id.progress).image(imageURLs[12], memCache, fileCache);
        aq.id(R.id.iFog14).progress(R.id.progress).image(imageURLs[13], memCache, fileCache);
        aq.id(R.id.iFog15).progress(R.id.progress).image(imageURLs[14], memCache, fileCache);
        aq.id(R.id.iFog16).progress(R.id.progress).image(imageURLs[15], memCache, fileCache);
        aq.id(R.id.iFog17).progress(R.id.progress).image(imageURLs[16], memCache, fileCache);
        aq.id(R.id.iFog18).progress(R.id.progress).image(imageURLs[17], memCache, fileCache);
        aq.id(R.id.iFog19).progress(R.id.progress).image(imageURLs[18], memCache, fileCache);
        aq.id(R.id.iFog20).progress(R.id.progress).image(imageURLs[19], memCache, fileCache);
        aq.id(R.id.iFog21).progress(R.id.progress).image(imageURLs[20], memCache, fileCache);
        aq.id(R.id.iFog22).progress(R.id.progress).image(imageURLs[21], memCache, fileCache);
        aq.id(R.id.iFog23).image(imageURLs[0], memCache, fileCache); // extra copy of the first image for the ViewFlipper
        currentTimeStep = validTimeFunction(0, run);
        validTime.setText(currentTimeStep);
        // This matches whatStep(0) and validTimeFunction(0), so the labels agree with the first
        // image before any navigation.
        step.setText("1(60)");
        flippy.setOnTouchListener(this);
        
        
        View.OnClickListener forwardListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The index is raised first and pulled back below, so a press at the last image
				// moves neither the flipper nor the index. The reachable range is 0 to NrImgs - 2
				// (0 to 20).
				imageIndex++;
				if (imageIndex <= NrImgs - 2) {
					flippy.showNext();
					currentTimeStep = validTimeFunction(imageIndex, run);
					validTime.setText(currentTimeStep);
					stepNr = whatStep(imageIndex);
					step.setText(String.valueOf(stepNr) + "(60)");
				}
				if (imageIndex > NrImgs - 2) {
					imageIndex = NrImgs - 2;
				}
			}
		};
		forward.setOnClickListener(forwardListener);
        
		View.OnClickListener backwardListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// This mirrors the forward rule: a press at index 0 does not move the flipper, and
				// the index is clamped back to 0.
				imageIndex--;
				if (imageIndex >= 0) {
					flippy.showPrevious();
					currentTimeStep = validTimeFunction(imageIndex, run);
					validTime.setText(currentTimeStep);
					stepNr = whatStep(imageIndex);
					step.setText(String.valueOf(stepNr) + "(60)");
				}
				if (imageIndex < 0) {
					imageIndex = 0;
				}
			}
		};
		backward.setOnClickListener(backwardListener);
	}
    

    	
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// x keeps the position from the previous touch event, so newx - oldx is the movement
			// since the last event, not since the finger went down.
			oldx = x;
			x = event.getX();
			newx = x;
			switch (event.getAction()) {
		
		    // On a new touch the old x still holds the end of the previous gesture. Zeroing the
		    // delta here keeps that stale position from flipping an image.
		    case (MotionEvent.ACTION_DOWN) :
		        newx = oldx;
		        break;
			}
			
			// The 5-pixel threshold is checked on every event, so one long swipe can step through
			// several images.
			if (newx - oldx > 5) { // if the user moves his finger to the right, then the ImageView is exchanged for the following one
			
				imageIndex++;
				if (imageIndex <= NrImgs - 2) {
					flippy.showNext();
					currentTimeStep = validTimeFunction(imageIndex, run);
					validTime.setText(currentTimeStep);
					stepNr = whatStep(imageIndex);
					step.setText(String.valueOf(stepNr) + "(60)");
				}
				if (imageIndex > NrImgs - 2) {
					imageIndex = NrImgs - 2;
				}
			}
		
			if (newx - oldx < -5) {// if the user moves his finger to the left, then the ImageView is exchanged for the previous one
		
				imageIndex--;
				if (imageIndex >= 0) {
					flippy.showPrevious();
					currentTimeStep = validTimeFunction(imageIndex, run);
					validTime.setText(currentTimeStep);
					stepNr = whatStep(imageIndex);
					step.setText(String.valueOf(stepNr) + "(60)");
				}
				if (imageIndex < 0) {
					imageIndex = 0;
				}
			}
			// Consuming every event, ACTION_DOWN included, keeps the later move events coming to
			// this listener.
			return true;
		}		
    
    /**
     * Fills the given array in place and returns it. Slot 0 is forecast hour 1 and slot i is hour
     * 3*i, padded to three digits: i=2 gives "006", i=5 gives "015" and i=21 gives "063". The
     * padding only holds while 3*i stays below 100, so the array must not exceed 34 slots.
     */
    public static String[] findingURLs(String[] imURLs, int[] date){
		 
		 //Builds the URLs of the images of the latest run
		 
		        	 // 0=year, 1=month, 2=day, 3=hour, 4=minutes, 5=runHour, 
		 		         
				         String DAR = latestRunAsText(date);
				         
				         imURLs[0] = "http://new.meteo.pl/um/pict/" + DAR + "/F__H_0000.0_0U_" + DAR + "_" + "001-00.png";
				         
				         //Following forloop is for all the pictures 
				         
				         for (int i = 1; i < imURLs.length; i++) {
				        	 // 3*i is never exactly 10, so these two checks together cover every
				        	 // slot.
				        	 if ((i * 3) < 10) { //if beneath 10 this 'if' will make the URL work
				        		 imURLs[i] = "http://new.meteo.pl/um/pict/" + DAR + "/F__H_0000.0_0U_" + DAR + "_" + "00" + String.valueOf(i*3) + "-00.png";
				        	 }
				        	 if ((i * 3) > 10) {
				        		 imURLs[i] = "http://new.meteo.pl/um/pict/" + DAR + "/F__H_0000.0_0U_" + DAR + "_" + "0" + String.valueOf(i*3) + "-00.png";
				        	 }
				         }
		 return imURLs;
	 }
	 
	 /**
	  * Returns {year, month 1-12, day, hour, minute, runHour} in GMT. A run is used once it is 5
	  * hours old: run R is picked from R+5Z for the next 6 hours, so 23Z and 0Z-4Z all map to the
	  * 18Z run. hour and minute are the current time, not the run time.
	  */
	 public static int[] latestRun() {
		 	int year;
		    int month;
		    int day;
		    int hour;
		    int min;
		    int runHour = -1;
		    Calendar c = Calendar.getInstance();
		    c.setTimeZone(TimeZone.getTimeZone("GMT"));
		    year = c.get(Calendar.YEAR);
		    month = c.get(Calendar.MONTH) + 1;
		    day = c.get(Calendar.DAY_OF_MONTH);
		    hour = c.get(Calendar.HOUR_OF_DAY);
		    min = c.get(Calendar.MINUTE);
		    
		    // This is to change date to the latest run (model starts at the following hours: 0, 6, 12, 18 UTC)
		    
		    if ((hour >= 5) && (hour < 11)) { // from 5Z to 11Z runHour is 00
		    	runHour = 0;
		    }
		    if ((hour >= 11) && (hour < 17)) { // from 11Z to 17Z runHour is 06
		    	runHour = 6;
		    }
		    if ((hour >= 17) && (hour < 23)) { // from 17Z to 23Z runHour is 12
		    	runHour = 12;
		    }
		    if ((hour >= 23) || (hour < 5)) { // from 23Z to 5Z runHour is 18
		    	runHour = 18;
		    	if (hour < 5) { // from 0Z to 5Z the day needs to be decreased by one
		    		// Before 5Z the 18Z run began the day before, so the date is moved back one
		    		// day.
		    		day = (c.get(Calendar.DAY_OF_MONTH) - 1);
		    		if (day == 0) { // from 0Z to 5Z and day is equal to 1 the month needed to be decreased by one
		    			month = (c.get(Calendar.MONTH) + 1 - 1);
		    			
		    			Calendar calendarPreviousMonth = Calendar.getInstance();
					    calendarPreviousMonth.setTimeZone(TimeZone.getTimeZone("GMT"));
					    
					    // A fresh calendar stepped back one month gives the length of the previous
					    // month. On the first of March in a non-leap year, for example, the day
					    // becomes 28.
					    calendarPreviousMonth.add(Calendar.MONTH, -1);
					    
					    day = (calendarPreviousMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
		    			
		    			if (month == 0) { // from 0Z to 5Z, day=1 and month=1 the month remains zero and year needs to be decreased by one
			    			month = 12;
			    			year = (c.get(Calendar.YEAR) - 1);
			    		}
		    		}
		    	}
		    }
		 
		 int[] date = {year, month, day, hour, min, runHour};
		 	
		 
		 return date;
     }
	 
	 /**
	  * Builds the date-and-run part of the image URLs: the year, then two-digit month, day and run
	  * hour. Month 3, day 7 and run 6 give the year followed by "030706".
	  */
	 public static String latestRunAsText(int[] date) {
		 	int year = date[0];
		 	int month = date[1];
		 	int day = date[2];
		 	int hour = date[3];
		 	int min = date[4];
		 	int runHour = date[5];
		 	
			String mo = String.valueOf(month);
	        String da = String.valueOf(day);
	        
	        //This is to add a zero in the beginning of the day and month in the URL for text formatting reasons
	        
	        if (month < 10) {
	        	mo = "0" + mo;
	        }
	        if (day < 10) {
	        	da = "0" + da;
	        }
	        
	        // 12 and 18 are already two digits. The four ranges in latestRun cover every hour, so
	        // the initial -1 never reaches this line.
	        String latestZ = String.valueOf(runHour);
	        
	        if (runHour == 0) { //this is to add a 0 to 00 to fit in the URL
	        	latestZ = "00";
	        }
	        if (runHour == 6) { //this is to add a 0 to 06 to fit in the URL
	        	latestZ = "06";
	        }
	        String dateAndRun = String.valueOf(year) + mo + da + latestZ;
	        
	        return dateAndRun;
	 }
	 
	 /**
	  * Returns the valid time of an image as "Weekday d/M HHZ", counted from the start of the
	  * latest run. Day and month are not padded. For example, run 06 with timestep 4 adds 12 hours
	  * and gives 18Z on the run's day.
	  */
	 public static String validTimeFunction(int timestep, int[] date) {
		 int year;
		 int month;
		 int day;
		 int hour;
		 int min;
		 int runHour;
		 
		 year = date[0];
		 month = date[1];
		 day = date[2];
		 hour = date[3];
		 min = date[4];
		 runHour = date[5];
		 Calendar calValidTime = Calendar.getInstance();
		 calValidTime.setTimeZone(TimeZone.getTimeZone("GMT"));
		 calValidTime.set(Calendar.YEAR, year);
		 calValidTime.set(Calendar.MONTH, month - 1);
		 calValidTime.set(Calendar.DAY_OF_MONTH, day);
		 calValidTime.set(Calendar.HOUR_OF_DAY, runHour);
		 calValidTime.set(Calendar.MINUTE, min);
		 // Step 0 is forecast hour 1, matching the "001" image. The later steps are 3 hours apart.
		 if (timestep == 0) {
			 calValidTime.add(Calendar.HOUR, timestep + 1);
		 }
		 else {
			 calValidTime.add(Calendar.HOUR, timestep * 3);
		 }
		 
		 int monthValid = (calValidTime.get(Calendar.MONTH) + 1);
		 int dayValid = (calValidTime.get(Calendar.DAY_OF_MONTH));
		 int hourValid = (calValidTime.get(Calendar.HOUR_OF_DAY));
		 
		 String hValid = String.valueOf(hourValid);
		 if (hourValid < 10) {
			 hValid = "0" + hValid; 
		 }
		 
		 String weekDay = "weekday not set yet";
		 
		 			
		 if (calValidTime.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
			 weekDay = "Monday";
		 }
		 if (calValidTime.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
			 weekDay = "Tuesday";
		 }
		 if (calValidTime.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
			 weekDay = "Wednesday";
		 }
		 if (calValidTime.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
			 weekDay = "Thursday";
		 }
		 if (calValidTime.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
			 weekDay = "Friday";
		 }
		 if (calValidTime.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			 weekDay = "Saturday";
		 }
		 if (calValidTime.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			 weekDay = "Sunday";
		 }
		 String validDate = weekDay + " " + dayValid + "/" + monthValid + " " + hValid + "Z";
	 return validDate;
	 }
	 
	 /**
	  * Gives the forecast hour shown for an image index, using the same mapping as the URLs: 0
	  * gives 1 and 4 gives 12.
	  */
	 public static int whatStep(int imageIndex) {
		 
		 int step;
		 
		 if (imageIndex == 0) {
			 step = 1;
		 }
		 else
		 step = imageIndex * 3;
		 
		 return step;
	 }
	
}
