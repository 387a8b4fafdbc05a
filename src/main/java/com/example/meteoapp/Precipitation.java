/*
 * Shows a series of forecast precipitation maps, one per 3-hour step, in a ViewFlipper, and lets
 * the user step through them with buttons or horizontal drags. At creation, latestRun picks the
 * newest model run from the current GMT clock, latestRunAsText turns it into a run code, and
 * findingURLs builds the 21 image URLs that AQuery loads into the image views. Both button
 * listeners and onTouch share the index j, which tracks the image shown. Each move recomputes the
 * valid-time label through validTimeFunction and the step label through whatStep, both given j+1.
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

public class Precipitation extends Activity implements View.OnTouchListener{
	
	private AQuery aq;
	ViewFlipper flippy;
	/**
	 * Passed to every AQuery image call, so images skip the memory cache and use the file cache.
	 */
	boolean memCache, fileCache;
	TextView test,validTime,step;
	/**
	 * Index of the shown forecast step, which every navigation path keeps between 0 and NrImgs-2,
	 * that is 19.
	 */
	int j;
	/**
	 * The previous and current touch x positions; onTouch compares newx with oldx to detect a
	 * drag.
	 */
	float x,oldx,newx;
	String currentTimeStep;
	String[] imageURLs;
	int NrImgs,stepNr;
	/**
	 * Run date from latestRun, reused for every label so the labels refer to the same run as the
	 * loaded URLs.
	 */
	int[] run;
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.precipitation);
		
		aq = new AQuery(this);
		memCache = false;
		fileCache = true;
		currentTimeStep = "not set yet";
		imageURLs = new String[21];
		NrImgs = imageURLs.length;
		j=0;stepNr=-1;
		flippy = (ViewFlipper) findViewById(R.id.vfPrecip);
		Button forward = (Button) findViewById(R.id.bForward);
		Button backward = (Button) findViewById(R.id.bBackward);
		validTime = (TextView) findViewById(R.id.tvValidTime);
		step = (TextView) findViewById(R.id.tvStep);
		
				
		// The run must be computed first, because both the URLs and the labels are derived from
		// this one array.
		run = latestRun();
		imageURLs = findingURLs(imageURLs, run);
		
		// Each image view gets the URL at its own index and shows the shared progress view while
		// loading.
		aq.id(R.id.iPrecip1).progress(R.id.progress).image(imageURLs[0],memCache,fileCache);  
		aq.id(R.id.iPrecip2).progress(R.id.progress).image(imageURLs[1],memCache,fileCache);  
		aq.id(R.id.iPrecip3).progress(R.id.progress).image(imageURLs[2],memCache,fileCache);  
		aq.id(R.id.iPrecip4).progress(R.id.progress).image(imageURLs[3],memCache,fileCache);  
		aq.id(R.id.iPrecip5).progress(R.id.progress).image(imageURLs[4],memCache,fileCache);  
		aq.id(R.id.iPrecip6).progress(R.id.progress).image(imageURLs[5],memCache,fileCache);  
		aq.id(R.id.iPrecip7).progress(R.id.progress).image(imageURLs[6],memCache,fileCache);  
		aq.id(R.id.iPrecip8).progress(R.id.progress).image(imageURLs[7],memCache,fileCache);  
		aq.id(R.id.iPrecip9).progress(R.id.progress).image(imageURLs[8],memCache,fileCache);  
		aq.id(R.id.iPrecip10).progress(R.id.progress).image(imageURLs[9],memCache,fileCache);
		aq.id(R.id.iPrecip11).progress(R.id.progress).image(imageURLs[10],memCache,fileCache); 
		aq.id(R.id.iPrecip12).progress(R.id.progress).image(imageURLs[11],memCache,fileCache); 
		aq.id(R.id.iPrecip13).progress(R.id.progress).image(imageURLs[12],memCache,fileCache); 
		aq.id(R.id.iPrecip14).progress(R.id.progress).image(imageURLs[13],memCache,fileCache); 
		aq.id(R.id.iPrecip15).progress(R.id.progress).image(imageURLs[14],memCache,fileCache); 
		aq.id(R.id.iPrecip16).progress(R.id.progress).image(imageURLs[15],memCache,fileCache); 
		aq.id(R.id.iPrecip17).progress(R.id.progress).image(imageURLs[16],memCache,fileCache); 
		aq.id(R.id.iPrecip18).progress(R.id.progress).image(imageURLs[17],memCache,fileCache); 
		aq.id(R.id.iPrecip19).progress(R.id.progress).image(imageURLs[18],memCache,fileCache); 
		aq.id(R.id.iPrecip20).progress(R.id.progress).image(imageURLs[19],memCache,fileCache); 
		aq.id(R.id.iPrecip21).progress(R.id.progress).image(imageURLs[20],memCache,fileCache); 
		// The 22nd view reuses the first URL and has no progress indicator.
		aq.id(R.id.iPrecip22).image(imageURLs[0],memCache,fileCache);
		
		
		// Timestep 1 matches j=0, because navigation always passes j+1. With run 12 the label
		// reads 15Z of the run day.
		currentTimeStep = validTimeFunction(1, run);
		validTime.setText(currentTimeStep);
		
		// Equals whatStep(1). 60 is the forecast hour of the last reachable step, since j=19 gives
		// 3*20.
		step.setText("3(60)");

		flippy.setOnTouchListener(this);
		
		forward.setOnClickListener(new View.OnClickListener(){
			

			public void onClick(View v) {
				j++; // step=3h
				
				
				// Increment first, then flip only while still in range. At j=20 nothing flips and
				// the next check puts j back to 19, so extra presses at the end do nothing.
				if(j<=NrImgs-2){
				flippy.showNext();
				currentTimeStep = validTimeFunction(j+1, run);
				validTime.setText(currentTimeStep);
				stepNr = whatStep(j+1);
				step.setText(""+stepNr+"(60)");}
				if(j>NrImgs-2){
					j=NrImgs-2; // because startid, flippy is already on 1st pos
				}//end if
			
			
			}});
		
		backward.setOnClickListener(new View.OnClickListener(){
			
			
			public void onClick(View v) {
				j--; // step=3h
				
				
				
				
				// Mirrors forward: from j=0 a press makes j=-1, skips the flip and is reset to 0.
				if(j>=0){
					flippy.showPrevious();
				currentTimeStep = validTimeFunction(j+1, run);
				validTime.setText(currentTimeStep);
				stepNr = whatStep(j+1);
				step.setText(""+stepNr+"(60)");}
				if(j<0){
					j=0; // because startid, flippy is already on 1st pos
				}//end if

			}});
	}
	

	
	
	/**
	 * A move of more than 5 pixels to the right since the previous event steps forward, and more
	 * than 5 to the left steps back, with the same clamping as the buttons. Every qualifying move
	 * event steps once, so one long drag can advance several images. Returning true consumes the
	 * event, so the flipper keeps receiving the rest of the gesture.
	 */
	public boolean onTouch(View v, MotionEvent event) {

		try {
			// Blocks the UI thread for 50 ms on every touch event before handling it.
			Thread.sleep(50);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		oldx=x;
		x = event.getX();
		newx=x;
		switch (event.getAction()) {
		// On a new press oldx still holds the last x of the previous gesture. Making newx equal to
		// it gives a zero delta, so the jump between gestures never counts as a drag.
		case MotionEvent.ACTION_DOWN: newx = oldx; break;
		
		}

	// Example: x moving from 100 to 107 gives +7 and steps forward, while exactly +5 does nothing.
	if((newx-oldx)>5){
		j++; // step=3h
		if(j<=NrImgs-2){
			flippy.showNext();
		currentTimeStep = validTimeFunction(j+1, run);
		validTime.setText(currentTimeStep);
		stepNr = whatStep(j+1);
		step.setText(""+stepNr+"(60)");
		
		
		}//end if

		if(j>NrImgs-2){
			j=NrImgs-2; // because startid, flippy is already on 1st pos
		}//end if
	
	}//end if
	
	if((newx-oldx)<-5){
		j--; // step=3h
		
		
		if(j>=0){
			flippy.showPrevious();
		currentTimeStep = validTimeFunction(j+1, run);
		validTime.setText(currentTimeStep);
		stepNr = whatStep(j+1);
		step.setText(""+stepNr+"(60)");
		
		
		}//end if

		if(j<0){
			j=0; // because startid, flippy is already on 1st pos
		}//end if
	
	}//end if
			
	
		return true;
	}
	
	/**
	 * Fills imURLs in place and returns the same array. Entry i is the image for forecast hour
	 * 3i+3, under a directory and file name both keyed by the run code.
	 */
	public static String[] findingURLs(String[] imURLs, int[] date){
		
		String DAR = latestRunAsText(date);
		

		imURLs[0] = "http://new.meteo.pl/um/pict/"+DAR+"/RS_H_0000.0_0U_"+DAR+"_003-00.png"; // 3h step
		
		for(int i=1; i<imURLs.length;i++){

			// Pads the hour to three digits: i=1 gives 6 as 006, and i=3 gives 12 as 012. 3i+3 is
			// a multiple of 3, so it is never 10 and one branch always applies. For the 21-entry
			// array the largest hour is 63.
			if(3*i+3<10){
				// only one 00
				imURLs[i] = "http://new.meteo.pl/um/pict/"+DAR+"/RS_H_0000.0_0U_"+DAR+"_00"+String.valueOf(3*i+3)+"-00.png"; // 3h step
				}//endif
			
			if((3*i+3)>10){
				// only 0
				imURLs[i] = "http://new.meteo.pl/um/pict/"+DAR+"/RS_H_0000.0_0U_"+DAR+"_0"+String.valueOf(3*i+3)+"-00.png"; // 3h step
				}//endif

		}//end for
		
	return imURLs;	
	}//end findingURL method
	
	/**
	 * Returns {year, month 1-12, day, hour, minute, run hour}. The date is that of the chosen GMT
	 * run, while hour and minute stay the current GMT clock. A run is used from 5 hours after its
	 * start: at 10:xx the run is 0, and at 11:xx it becomes 6.
	 */
	public static int[] latestRun(){
		int latestRuninZ=-1;
		Calendar c = Calendar.getInstance(); 
		//convert to GMT
		c.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		int years = c.get(Calendar.YEAR);
		int months = c.get(Calendar.MONTH)+1; // jan=0, feb=1 etc
		int days = c.get(Calendar.DAY_OF_MONTH);
		int hours = c.get(Calendar.HOUR_OF_DAY);
		int minutes = c.get(Calendar.MINUTE);
		
		//delay for 5h
	    if (hours>=5 && hours<11){
	    	latestRuninZ=0;	    	
	    }
	    if (hours>=11 && hours<17){
	    	latestRuninZ=6;
	    
	    }
	    if (hours>=17 && hours<23){
	    	latestRuninZ=12;	    	
	    }
	    if (hours>=23 || hours<5){
	    	latestRuninZ=18;
	    	// Before 05:00 the 18Z run belongs to the previous day. On the first of a month the
	    	// day becomes the last day of the previous month. In January the month drops to 0, so
	    	// the year steps back and the month becomes 12.
	    	if(hours<5){
	    		days = c.get(Calendar.DAY_OF_MONTH)-1; //previous day  	
	    		if(days==0){
	    			months=(c.get(Calendar.MONTH)+1)-1;
	    			Calendar calendarPreviousMonth = Calendar.getInstance();
	    			calendarPreviousMonth.setTimeZone(TimeZone.getTimeZone("GMT"));
	    			calendarPreviousMonth.add(Calendar.MONTH, -1);
	    			int lastDayOfPreviousMonth= calendarPreviousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
	    			days=lastDayOfPreviousMonth;
	    			if(months==0){
	        			years= c.get(Calendar.YEAR)-1;
	        			months=12;
	    				}//endif
	    			}//endif
	    		}//endif
	    	}//endif
		
		int[] date = {years,months,days,hours,minutes,latestRuninZ};
		return date;

	}//end date method
	
	
	/**
	 * Builds the run code as the year followed by a two-digit month, a two-digit day and a
	 * two-digit run hour. Month 7, day 5 and run 6 give the year then 070506. Runs 12 and 18
	 * already have two digits.
	 */
	public static String latestRunAsText(int[] date){
		int years = date[0];
		int months = date[1];
		int days = date[2];
		int hours = date[3];
		int minutes = date[4];
		int latestRuninZ = date[5];
		
	String dateAndRun="";
	
	String mo = String.valueOf(months);
	String da = String.valueOf(days);
	if(months<10){
	mo="0"+mo;
	}//endif
	if(days<10){
		da="0"+da;
	}//endif
	
	
	String latestZ = String.valueOf(latestRuninZ);
	
	if(latestRuninZ==0){
		latestZ="00";	}//endif0
	
	if(latestRuninZ==6){
		latestZ="06";	}//endif0
		
	
	dateAndRun= years+mo+da+latestZ;
	return dateAndRun;
	}//end text run method
	
	/**
	 * Run start plus timestep*3 hours, or 1 hour for timestep 0, formatted like "Monday 8/3 00Z"
	 * for run 18 with timestep 2. The run is the one in date, which the images were loaded for.
	 */
	public static String validTimeFunction(int timestep, int[] date){
		
		
		int years = date[0];
		int months = date[1];
		int days = date[2];
		int hours = date[3];
		int minutes = date[4];
		int latestRuninZ = date[5];
		
		
		// Seconds and milliseconds keep the current time's values. Only the fields below are
		// replaced, and the hour is set to the run hour, not the current hour.
		Calendar calValidTime = Calendar.getInstance();
		
		//convert to GMT
		
		calValidTime.setTimeZone(TimeZone.getTimeZone("GMT"));
		calValidTime.set(Calendar.YEAR, years);
		calValidTime.set(Calendar.MONTH, months-1);
		calValidTime.set(Calendar.DAY_OF_MONTH, days);
		calValidTime.set(Calendar.HOUR_OF_DAY, latestRuninZ);
		calValidTime.set(Calendar.MINUTE, minutes);
		
		
		// Calendar.add carries over into days, months and years: run 18 plus timestep 4 (12 hours)
		// lands on 06Z of the next day.
		if(timestep==0){
		calValidTime.add(Calendar.HOUR,timestep+1);}
		else{
		calValidTime.add(Calendar.HOUR,timestep*3);}
		int monthValid = calValidTime.get(Calendar.MONTH)+1;
		int dayValid = calValidTime.get(Calendar.DAY_OF_MONTH);
		int hourValid = calValidTime.get(Calendar.HOUR_OF_DAY);

		String hValid = String.valueOf(hourValid);
		if (hourValid<10){
			hValid = "0"+hValid;
		}
		String weekDay = "weekday not set yet";
		int dayOfWeek = calValidTime.get(Calendar.DAY_OF_WEEK);
		
		switch(dayOfWeek){
		case Calendar.MONDAY: weekDay = "Monday";
		break;
		case Calendar.TUESDAY: weekDay = "Tuesday";
		break;
		case Calendar.WEDNESDAY: weekDay = "Wednesday";
		break;
		case Calendar.THURSDAY: weekDay = "Thursday";
		break;
		case Calendar.FRIDAY: weekDay = "Friday";
		break;
		case Calendar.SATURDAY: weekDay = "Saturday";
		break;
		case Calendar.SUNDAY: weekDay = "Sunday";
		break;
		
		}//end switch
		
		String validDate = weekDay+" "+dayValid+"/"+monthValid+" "+hValid+"Z";
		
 		   return validDate;
	}//end timeStep method
	
	/**
	 * Converts a timestep to forecast hours for the step label, using the same rule as
	 * validTimeFunction: timestep 5 gives 15, and timestep 0 gives 1.
	 */
	public static int whatStep(int timestep){
		
		int s;
		if(timestep==0){
			s=1;
			}
		else{
			s=timestep*3;

	 	   	 } //endif
	 		return s;
	}
}//end class
