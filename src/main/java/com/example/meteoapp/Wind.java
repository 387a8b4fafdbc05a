/*
 * Shows 22 wind forecast images for the latest model run in a ViewFlipper and lets the user step
 * through them with two buttons or a horizontal drag. onCreate calls latestRun to pick the run
 * from the current GMT time. It passes that array to findingURLs, which formats it with
 * latestRunAsText to build the image URLs, and hands the URLs to AQuery for loading. Afterwards
 * the shared index j and the run array drive every step: each move calls validTimeFunction and
 * whatStep with j to refresh the valid-time and forecast-hour labels.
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

public class Wind extends Activity implements View.OnTouchListener {
	
	private AQuery aq;
	/**
	 * x holds the latest touch event's X coordinate, oldx the one before it, and newx the value
	 * compared against oldx in onTouch.
	 */
	float x;
	float oldx;
	float newx;
	/**
	 * Index of the shown forecast step; the button and touch handlers keep it between 0 and
	 * NrImgs-2 and pass it to validTimeFunction and whatStep.
	 */
	int j;
	ViewFlipper flippy;
	TextView validTime;
	String currentTimeStep;
	TextView step;
	TextView test;
	/**
	 * Passed to every AQuery image call: no memory cache, file cache on.
	 */
	boolean memCache;
	boolean fileCache;
	String[] imageURLs;
	int NrImgs;
	/**
	 * Run descriptor from latestRun: year, 1-based month, day, current hour, minute, run hour.
	 */
	int[] run;
	int stepNr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wind);
        aq = new AQuery(this);
		memCache = false;
		fileCache = true;
		currentTimeStep = "not set yet";
		imageURLs = new String[22];
		NrImgs = 22;
		j = 0;
		stepNr = -1;
        flippy = (ViewFlipper)findViewById(R.id.vfWind);
        Button forward = (Button) findViewById(R.id.bForward);
        Button backward = (Button) findViewById(R.id.bBackward);
        validTime = (TextView)findViewById(R.id.tvValidTime);
        step = (TextView)findViewById(R.id.tvStep);
        
        // run must be set before findingURLs and validTimeFunction, which both read it.
        run = latestRun();
        imageURLs = findingURLs(imageURLs, run);
        
        //Assigning the urls to the placeholder images
        
        aq.id(R.id.iWind1).progress(R.id.progress).image(imageURLs[0], memCache, fileCache);
        aq.id(R.id.iWind2).progress(R.id.progress).image(imageURLs[1], memCache, fileCache);
        aq.id(R.id.iWind3).progress(R.id.progress).image(imageURLs[2], memCache, fileCache);
        aq.id(R.id.iWind4).progress(R.id.progress).image(imageURLs[3], memCache, fileCache);
        aq.id(R.id.iWind5).progress(R.id.progress).image(imageURLs[4], memCache, fileCache);
        aq.id(R.id.iWind6).progress(R.id.progress).image(imageURLs[5], memCache, fileCache);
        aq.id(R.id.iWind7).progress(R.id.progress).image(imageURLs[6], memCache, fileCache);
        aq.id(R.id.iWind8).progress(R.id.progress).image(imageURLs[7], memCache, fileCache);
        aq.id(R.id.iWind9).progress(R.id.progress).image(imageURLs[8], memCache, fileCache);
        aq.id(R.id.iWind10).progress(R.id.progress).image(imageURLs[9], memCache, fileCache);
        aq.id(R.id.iWind11).progress(R.id.progress).image(imageURLs[10], memCache, fileCache);
        aq.id(R.id.iWind12).progress(R.id.progress).image(imageURLs[11], memCache, fileCache);
        aq.id(R.id.iWind13).progress(R.id.progress).image(imageURLs[12], memCache, fileCache);
        aq.id(R.id.iWind14).progress(R.id.progress).image(imageURLs[13], memCache, fileCache);
        aq.id(R.id.iWind15).progress(R.id.progress).image(imageURLs[14], memCache, fileCache);
        aq.id(R.id.iWind16).progress(R.id.progress).image(imageURLs[15], memCache, fileCache);
        aq.id(R.id.iWind17).progress(R.id.progress).image(imageURLs[16], memCache, fileCache);
        aq.id(R.id.iWind18).progress(R.id.progress).image(imageURLs[17], memCache, fileCache);
        aq.id(R.id.iWind19).progress(R.id.progress).image(imageURLs[18], memCache, fileCache);
        aq.id(R.id.iWind20).progress(R.id.progress).image(imageURLs[19], memCache, fileCache);
        aq.id(R.id.iWind21).progress(R.id.progress).image(imageURLs[20], memCache, fileCache);
        aq.id(R.id.iWind22).progress(R.id.progress).image(imageURLs[21], memCache, fileCache);
        
        aq.id(R.id.iWind23).image(imageURLs[0], memCache, fileCache);
        
        currentTimeStep = validTimeFunction(0, run);
        validTime.setText(currentTimeStep);
        // Step 0 is forecast hour 1, matching whatStep(0) and the _001 image.
        step.setText("1(60)");
        
        flippy.setOnTouchListener(this);
        
        forward.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Increment first and move only if still in range; a press past index 20 is undone
	        	// by the clamp below, so j stays on the last step.
	        	j++;
	        	if (j<=NrImgs-2){
	        		flippy.showNext();
	        		currentTimeStep = validTimeFunction(j, run);
	        		validTime.setText(currentTimeStep);
	        		stepNr = whatStep(j);
	        		step.setText(String.valueOf(stepNr)+"(60)");
	        	}
	        	if (j>NrImgs-2){
	        		j = NrImgs-2;
	        	}
	        }
        });
        backward.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// Same pattern backwards: a press at index 0 makes j -1, no flip happens, and the
	        	// clamp restores 0.
	        	j--;
	        	if (j>=0){
		        	flippy.showPrevious();
		        	currentTimeStep = validTimeFunction(j, run);
	        		validTime.setText(currentTimeStep);
	        		stepNr = whatStep(j);
	        		step.setText(String.valueOf(stepNr)+"(60)");
	        	}
	        	if (j<0){
	        		j = 0;
	        	}
	        }
        });     
    }
	
	 @Override
	public boolean onTouch(View v, MotionEvent event) {
		 try {
			// Blocks the calling thread for 50 ms on every touch event before it is processed.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	     oldx = x;
	     x = event.getX();
	     newx = x;
	     switch(event.getAction()){
	     // On a new press newx equals oldx, so the jump from the previous gesture's last X causes
	     // no step.
	     case MotionEvent.ACTION_DOWN: newx = oldx;
	     }
	     // Each event more than 5 pixels right of the previous one advances one step; e.g. X going
	     // from 100 to 108 steps forward, from 100 to 103 does not.
	     if (newx - oldx > 5){
	    	 j++;
	    	 if (j<=NrImgs-2){
	        		flippy.showNext();
	        		currentTimeStep = validTimeFunction(j, run);
	        		validTime.setText(currentTimeStep);
		        	stepNr = whatStep(j);
		        	step.setText(String.valueOf(stepNr)+"(60)");
	    	 }

	    	 if (j>NrImgs-2){
	    		 	j = NrImgs-2;
	    	 }
	     }
	     // Likewise a move more than 5 pixels left goes back one step, with the same clamping at
	     // 0.
	     if (newx - oldx < -5){
	    	 j--;
	    	 if (j>=0){
		        	flippy.showPrevious();
		        	currentTimeStep = validTimeFunction(j, run);
	        		validTime.setText(currentTimeStep);
	        		stepNr = whatStep(j);
	        		step.setText(String.valueOf(stepNr)+"(60)");
	    	 }
	    	 if (j<0){
	    		j = 0;
		     }
	     }
		// Returning true consumes the event, so later move events of the gesture keep arriving
		// here.
		return true;
	 }
	 
	 public static String[] findingURLs(String[] imURLs, int[] date){//main for finding the urls for the images
		 
		String DAR = latestRunAsText(date);
			
		// Index 0 uses forecast hour 001 rather than 000.
		imURLs[0] = "http://new.meteo.pl/um/pict/"+DAR+"/W__H_0000.0_0U_"+DAR+"_001-00.png";
		// Index i maps to forecast hour i*3 padded to three digits: i=3 gives _009, i=4 gives
		// _012, i=21 gives _063. Since i*3 is never 10, the two branches cover every index.
		for (int i = 1; i<imURLs.length; i++) {
			if (i*3<10){
		 		imURLs[i] = "http://new.meteo.pl/um/pict/"+DAR+"/W__H_0000.0_0U_"+DAR+"_00"+String.valueOf(i*3)+"-00.png"; 
			}
			if (i*3>10){
		 		imURLs[i] = "http://new.meteo.pl/um/pict/"+DAR+"/W__H_0000.0_0U_"+DAR+"_0"+String.valueOf(i*3)+"-00.png";
			}
		}
		return imURLs;
	 }//url-generator
	 
	 /**
	  * Reads the current GMT time and returns the date and hour of the run to use, with the date
	  * adjusted when that run fell on the previous day.
	  */
	 public static int[] latestRun() {
		 
		 int latestRuninZ = -1;
		 
		 Calendar c = Calendar.getInstance();
		 c.setTimeZone(TimeZone.getTimeZone("GMT"));
	     int years = c.get(Calendar.YEAR);
	     int months = c.get(Calendar.MONTH)+1;
		 int days = c.get(Calendar.DATE);
	     int hours = c.get(Calendar.HOUR_OF_DAY);
		 int minutes = c.get(Calendar.MINUTE);
		 // Each run is selected only from five hours after its nominal hour: 05–10 GMT gives 0,
		 // 11–16 gives 6, 17–22 gives 12, and 23–04 gives 18.
		 if (hours>=5 && hours<11) { latestRuninZ = 0;};
		 if (hours>=11 && hours<17) { latestRuninZ = 6;};
		 if (hours>=17 && hours<23) { latestRuninZ = 12;};
		 if (hours>=23 || hours<5) { 										
			 latestRuninZ = 18;
			 // Before 05 GMT the 18 run belongs to the previous day, so the date steps back one
			 // day.
			 if (hours<5) {
				 days = c.get(Calendar.DATE)-1;
				 // On day 1 the day becomes the length of the previous month. E.g. at 03 GMT on
				 // day 1 of month 3 the result is month 2 with day 28 or 29. In month 1 the year
				 // also drops by one and the month becomes 12.
				 if (days==0){
					 months = c.get(Calendar.MONTH)+1-1;
					 Calendar calendarPreviousMonth = Calendar.getInstance();
					 calendarPreviousMonth.setTimeZone(TimeZone.getTimeZone("GMT"));
					 calendarPreviousMonth.add(Calendar.MONTH, -1);
					 days = calendarPreviousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
					 if (months==0){
						 years = c.get(Calendar.YEAR)-1;
						 months = 12; 
					 }
				 }
			 }
		 };
		 
		 int[] date = new int[6];
		 date[0] = years;
		 date[1] = months;
		 date[2] = days;
     	 // This is the current hour, not the run hour, even when the date was moved back.
     	 date[3] = hours;
		 date[4] = minutes;
  		 date[5] = latestRuninZ;
		 return date;
	}//date and latest run-generator.
	 
	 /**
	  * Formats the run as year, two-digit month, two-digit day and two-digit run hour; e.g. month
	  * 3, day 7, run 6 gives the year followed by 030706.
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
		
		 if (months<10) { mo = "0"+mo;};
		 if (days<10) { da = "0"+da;};
		
		 String latestZ = String.valueOf(latestRuninZ);
		 if (latestRuninZ==0)  { latestZ = "00";};
		 if (latestRuninZ==6)  { latestZ = "06";};
		 
		 String dateAndRun = ""+years+mo+da+latestZ;
		 return dateAndRun;
	}//date and latest run as text
	 
	 /**
	  * Returns the label for the time step at index timestep of the run in date, as weekday,
	  * day/month and hour in GMT.
	  */
	 public static String validTimeFunction(int timestep, int[] date) {
		 
		 // date is the run the images were chosen for in onCreate.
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
		 // The start is the run hour, not the current hour in date[3]; minutes carry the current
		 // minute, but only the date and hour reach the text.
		 calValidTime.set(Calendar.HOUR_OF_DAY, latestRuninZ);
		 calValidTime.set(Calendar.MINUTE, minutes);
		 // Step 0 is one hour after the run and every other step adds 3 hours per index; add rolls
		 // over day, month and year, e.g. run 18 with step 3 gives 03Z on the next day.
		 if (timestep==0){calValidTime.add(Calendar.HOUR, timestep+1);}
		 else {calValidTime.add(Calendar.HOUR,timestep*3);}
		  
		 int monthValid = calValidTime.get(Calendar.MONTH)+1;
		 int dayValid = calValidTime.get(Calendar.DATE);
		 int hourValid = calValidTime.get(Calendar.HOUR_OF_DAY);
		 String hValid = String.valueOf(hourValid);
		 if (hourValid<10){
			 hValid = "0".concat(hValid); 
		 }
		 
		 String weekDay = "weekday not set yet";
		 int dayOfWeek = calValidTime.get(Calendar.DAY_OF_WEEK);
		 if (dayOfWeek==Calendar.MONDAY) {weekDay="Monday";}
		 if (dayOfWeek==Calendar.TUESDAY) {weekDay="Tuesday";}
		 if (dayOfWeek==Calendar.WEDNESDAY) {weekDay="Wednesday";}
		 if (dayOfWeek==Calendar.THURSDAY) {weekDay="Thursday";}
		 if (dayOfWeek==Calendar.FRIDAY) {weekDay="Friday";}
		 if (dayOfWeek==Calendar.SATURDAY) {weekDay="Saturday";}
		 if (dayOfWeek==Calendar.SUNDAY) {weekDay="Sunday";}
		 
		 // Day and month are unpadded while the hour is padded, e.g. "Tuesday 5/3 09Z".
		 String validDate = ""+weekDay+" "+dayValid+"/"+monthValid +" "+hValid+"Z";
		 return validDate;
	 }//valid time text
	 /**
	  * Forecast hour shown for index timestep, numbered the same way as the image URLs: 0 gives 1
	  * and 5 gives 15.
	  */
	 public static int whatStep(int timestep) {
		 
		 int s;
		 if (timestep==0){s=1;}
		 else {s=timestep*3;}
		 return s;
	 } //forecast hour of a step
}
