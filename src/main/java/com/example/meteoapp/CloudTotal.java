/*
 * Shows a flip-through sequence of total-cloud forecast images for the most recent model run.
 * latestRun picks the run from the current UTC time, findingURLs builds one image URL per forecast
 * step from it, and onCreate loads those URLs into the flipper's image views. The shared index j
 * tracks the visible frame; the two buttons and horizontal drags on the flipper each move it one
 * step, show the matching view and relabel the valid time and forecast hour. run must be set
 * before any handler calls validTimeFunction.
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

public class CloudTotal extends Activity implements View.OnTouchListener{
	
	private AQuery aq;
	/**
	 * Passed straight to AQuery's image call, so downloads skip the memory cache and use the file
	 * cache.
	 */
	boolean memCache, fileCache;
	String currentTimeStep;
	String[] imageURLs;
	int NrImgs;
	/**
	 * Date array from latestRun: year, month (1-12), day, hour, minute, run hour.
	 */
	int[] run;
	/**
	 * Index of the visible frame, kept between 0 and NrImgs-2 by every handler that moves it.
	 */
	int j;
	ViewFlipper flippy;
	int stepNr;
	/**
	 * Touch x positions: x is the latest, oldx the one before it, newx the value compared against
	 * oldx.
	 */
	float x,oldx,newx;
	TextView validTime;
	TextView step;
	TextView test;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudtotal);
		
		aq = new AQuery(this);
		memCache = false;
		fileCache = true;
		currentTimeStep = "not set yet";
		imageURLs = new String[22];
		NrImgs = imageURLs.length;
		j = 0;
		// Stays -1 until the first step is taken.
		stepNr = -1;
		
		flippy = (ViewFlipper) findViewById(R.id.vfCldTot);
		Button forward = (Button) findViewById(R.id.bForward);
		Button backward = (Button) findViewById(R.id.bBackward);
		validTime = (TextView) findViewById(R.id.tvValidTime);
		step = (TextView) findViewById(R.id.tvStep);
		
		// The run must be computed before the URLs, which embed its date and hour.
		run = latestRun();
		imageURLs = findingURLs(imageURLs, run);
		
		aq.id(R.id.iCldTot1).progress(R.id.progress).image(imageURLs[0], memCache, fileCache);
		aq.id(R.id.iCldTot2).progress(R.id.progress).image(imageURLs[1], memCache, fileCache);
		aq.id(R.id.iCldTot3).progress(R.id.progress).image(imageURLs[2], memCache, fileCache);
		aq.id(R.id.iCldTot4).progress(R.id.progress).image(imageURLs[3], memCache, fileCache);
		aq.id(R.id.iCldTot5).progress(R.id.progress).image(imageURLs[4], memCache, fileCache);
		aq.id(R.id.iCldTot6).progress(R.id.progress).image(imageURLs[5], memCache, fileCache);
		aq.id(R.id.iCldTot7).progress(R.id.progress).image(imageURLs[6], memCache, fileCache);
		aq.id(R.id.iCldTot8).progress(R.id.progress).image(imageURLs[7], memCache, fileCache);
		aq.id(R.id.iCldTot9).progress(R.id.progress).image(imageURLs[8], memCache, fileCache);
		aq.id(R.id.iCldTot10).progress(R.id.progress).image(imageURLs[9], memCache, fileCache);
		aq.id(R.id.iCldTot11).progress(R.id.progress).image(imageURLs[10], memCache, fileCache);
		aq.id(R.id.iCldTot12).progress(R.id.progress).image(imageURLs[11], memCache, fileCache);
		aq.id(R.id.iCldTot13).progress(R.id.progress).image(imageURLs[12], memCache, fileCache);
		aq.id(R.id.iCldTot14).progress(R.id.progress).image(imageURLs[13], memCache, fileCache);
		aq.id(R.id.iCldTot15).progress(R.id.progress).image(imageURLs[14], memCache, fileCache);
		aq.id(R.id.iCldTot16).progress(R.id.progress).image(imageURLs[15], memCache, fileCache);
		aq.id(R.id.iCldTot17).progress(R.id.progress).image(imageURLs[16], memCache, fileCache);
		aq.id(R.id.iCldTot18).progress(R.id.progress).image(imageURLs[17], memCache, fileCache);
		aq.id(R.id.iCldTot19).progress(R.id.progress).image(imageURLs[18], memCache, fileCache);
		aq.id(R.id.iCldTot20).progress(R.id.progress).image(imageURLs[19], memCache, fileCache);
		aq.id(R.id.iCldTot21).progress(R.id.progress).image(imageURLs[20], memCache, fileCache);
		aq.id(R.id.iCldTot22).progress(R.id.progress).image(imageURLs[21], memCache, fileCache);
		
		// The 23rd view gets the first frame's image again.
		aq.id(R.id.iCldTot23).image(imageURLs[0], memCache, fileCache);
		currentTimeStep=validTimeFunction(0, run);
		validTime.setText(currentTimeStep);
		// Matches whatStep(0), the label for frame 0.
		step.setText("1(60)");
		
		flippy.setOnTouchListener(this);
		
		
		forward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				j++;
				// With 22 images the last reachable index is 20; pressing forward at 20 raises j
				// to 21, skips the flip, then clamps back to 20.
				if (j<=(NrImgs-2)){
				flippy.showNext();
				currentTimeStep=validTimeFunction(j, run);
				validTime.setText(currentTimeStep);
				stepNr=whatStep(j);
				step.setText(String.valueOf(stepNr)+"(60)");
				}
				if (j>(NrImgs-2)){
					j=(NrImgs-2);
					}
			}});

		backward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				j--;
				// At index 0 pressing back makes j -1, skips the flip, and is reset to 0.
				if (j>=0){
				flippy.showPrevious();
				currentTimeStep=validTimeFunction(j, run);
				validTime.setText(currentTimeStep);
				stepNr=whatStep(j);
				step.setText(String.valueOf(stepNr)+"(60)");
				}
				if (j<0){
					j=0;
					}
			}});

	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    try {
	        // Blocks the calling thread for 50 ms on every touch event.
	        Thread.sleep(50);
	    } catch (InterruptedException e)
	    {
	        e.printStackTrace();
	    }
	

	    // oldx keeps the previous event's x, so each event is compared with the one before it.
	    oldx = x;
	    x=event.getX();
	    newx = x;
	    switch (event.getAction()){
	    case MotionEvent.ACTION_DOWN:
	    {
	        // a new touch starts without any movement
	        newx = oldx;
	        break;
	    }

	    default:
	        break;
	    }
	    // More than 5 pixels to the right since the last event moves forward; a long drag produces
	    // many such events and can step several frames.
	    if ((newx-oldx)>5)
	    {
	    	j++;
			if (j<=(NrImgs-2)){
			flippy.showNext();
			currentTimeStep=validTimeFunction(j, run);
			validTime.setText(currentTimeStep);
			stepNr=whatStep(j);
			step.setText(String.valueOf(stepNr)+"(60)");
			}
			if (j>(NrImgs-2)){
				j=(NrImgs-2);
				}
	    } 
	    if ((newx-oldx)<-5)
	    {
	        j--;
			if (j>=0){
			flippy.showPrevious();
			currentTimeStep=validTimeFunction(j, run);
			validTime.setText(currentTimeStep);
			stepNr=whatStep(j);
			step.setText(String.valueOf(stepNr)+"(60)");
			}
			if (j<0){
				j=0;
				}
	    }
	    // Consuming every event keeps the move events coming to this listener.
	    return true;
	}
	
	
	public static String[] findingURLs(String[] imURLs, int[] date){
		String DAR = latestRunAsText(date);
		// Frame 0 uses forecast hour 001; DAR is the run string from latestRunAsText.
		imURLs[0] = "http://new.meteo.pl/um/pict/"+DAR+"/CT_H_0000.0_0U_"+DAR+"_001-00.png";
		
		for (int i=1; i<imURLs.length; i++){
			// i*3 is never 10, so exactly one branch runs: i=1..3 gives 003, 006, 009, and i=4..21
			// gives 012 up to 063.
			if ((i*3)<10){
				imURLs[i] = "http://new.meteo.pl/um/pict/"+DAR+"/CT_H_0000.0_0U_"+DAR+"_00"+String.valueOf(i*3)+"-00.png";
			}
			if ((i*3)>10){
				imURLs[i] = "http://new.meteo.pl/um/pict/"+DAR+"/CT_H_0000.0_0U_"+DAR+"_0"+String.valueOf(i*3)+"-00.png";
			}
		}
		return imURLs;
	}
	
	public static  int[] latestRun(){
		
		int years, months, days, hours, minutes, latestRuninZ;
		latestRuninZ = -1;
		
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		years = c.get(Calendar.YEAR);	
		months = c.get(Calendar.MONTH)+1;
		days = c.get(Calendar.DAY_OF_MONTH);
		hours = c.get(Calendar.HOUR_OF_DAY);
		minutes = c.get(Calendar.MINUTE);
		
		// UTC hours map to the run whose images are taken as available: 5-10 to run 0, 11-16 to 6,
		// 17-22 to 12, and 23 or 0-4 to 18.
		if ((hours>=5) && (hours<11)){latestRuninZ = 0;}
		if ((hours>=11) && (hours<17)){latestRuninZ = 6;}
		if ((hours>=17) && (hours<23)){latestRuninZ = 12;}
		if     ((hours>=23) || (hours<5)) {
			latestRuninZ = 18;
			// Before 05 UTC the 18 run belongs to the previous day, so the date is stepped back
			// one day.
			if (hours<5){
				days = c.get(Calendar.DAY_OF_MONTH)-1;
				// Day 0 means the first of the month: the month is decremented and the day becomes
				// the last day of the previous month, taken from a second calendar shifted back
				// one month.
				if (days==0){
					months = c.get(Calendar.MONTH)+1-1;
					Calendar  calendarPreviousMonth = Calendar.getInstance();
					calendarPreviousMonth.setTimeZone(TimeZone.getTimeZone("GMT"));
					calendarPreviousMonth.add(Calendar.MONTH, -1);
					days = calendarPreviousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
					// Month 0 means January was stepped back, so it becomes December of the
					// previous year.
					if (months==0){
						years = c.get(Calendar.YEAR)-1;
						months = 12;
					}
				}
			}
		}	
		
		int[] date={years,months,days,hours,minutes,latestRuninZ};
		return date;
	}
	
	public static String latestRunAsText(int[] date){
		int years = date[0];
		int months = date[1];
		int days = date[2];
		int hours = date[3];
		int minutes = date[4];
		int latestRuninZ = date[5];
		String mo, da;
		mo = String.valueOf(months);
		da = String.valueOf(days);
		// Month 3, day 5 and run 6 give the year followed by 0305 and then 06; runs 12 and 18
		// already have two digits.
		if (months<10){mo = "0"+mo;}
		if (days<10){da = "0"+da;}	
		
		String latestZ;	
		latestZ = String.valueOf(latestRuninZ);
		if (latestRuninZ==0){latestZ = "00";}
		if (latestRuninZ==6){latestZ = "06";}			
		
		String dateAndRun = String.valueOf(years)+mo+da+latestZ;
		return dateAndRun;
	}

	
	public static String validTimeFunction(int timestep, int[] date) {
		int years = date[0];
		int months = date[1];
		int days = date[2];
		int hours = date[3];
		int minutes = date[4];
		int latestRuninZ = date[5];
		
		Calendar calValidTime = Calendar.getInstance();
        calValidTime.setTimeZone(TimeZone.getTimeZone("GMT"));
		
        // Only the run's date and hour are used; date[3], the hour at call time, is ignored.
        calValidTime.set(Calendar.YEAR, years);	
        calValidTime.set(Calendar.MONTH, months-1);
        calValidTime.set(Calendar.DAY_OF_MONTH, days);
        calValidTime.set(Calendar.HOUR_OF_DAY, latestRuninZ);
        calValidTime.set(Calendar.MINUTE, minutes);
		
        // Frame 0 is one hour after the run and every other frame is 3*timestep hours after it.
        // For run 18 and timestep 2, adding 6 hours rolls over to 00Z on the next day.
        if (timestep==0){calValidTime.add(Calendar.HOUR, timestep+1);} 	
        else{calValidTime.add(Calendar.HOUR, timestep*3);} 	
        
		int monthValid = calValidTime.get(Calendar.MONTH) +1;
		int dayValid = calValidTime.get(Calendar.DAY_OF_MONTH);
		int hourValid = calValidTime.get(Calendar.HOUR_OF_DAY);
		
		String hValid;
		hValid = String.valueOf(hourValid);
		if (hourValid<10){hValid = "0"+hValid;}		
		String weekDay = "weekday not set yet";
		int dayOfWeek = calValidTime.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek==Calendar.MONDAY){weekDay="Monday";}
		if (dayOfWeek==Calendar.TUESDAY){weekDay="Tuesday";}
		if (dayOfWeek==Calendar.WEDNESDAY){weekDay="Wednesday";}
		if (dayOfWeek==Calendar.THURSDAY){weekDay="Thursday";}
		if (dayOfWeek==Calendar.FRIDAY){weekDay="Friday";}
		if (dayOfWeek==Calendar.SATURDAY){weekDay="Saturday";}
		if (dayOfWeek==Calendar.SUNDAY){weekDay="Sunday";}
		
		// Formatted as weekday, day/month and two-digit hour with a Z, such as a weekday followed
		// by 5/3 00Z.
		String validDate = weekDay+" "
						+dayValid+"/"+monthValid+" "
						+hValid+"Z";
		return validDate;
	}
	
	public static int whatStep(int timestep){
		int s;
		// Gives the forecast hour shown in the label, matching the hour in that frame's URL: 0
		// gives 1, and 4 gives 12.
		if (timestep==0){s=1;} else {s=timestep*3;}
		return s;
	}
}
