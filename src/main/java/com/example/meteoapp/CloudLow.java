/*
 * Android screen that works out the latest forecast run from the current GMT time and builds 22
 * image URLs for that run. It loads the images into a ViewFlipper through AQuery, and the user
 * steps through them with two buttons or with horizontal swipes. The button listeners and onTouch
 * share imageIndex and keep it within 0 to NrImgs-2. Each step updates the valid-time and step
 * labels through validTimeFunction and whatStep. latestRun must fill run before findingURLs or
 * validTimeFunction is called, since both read from that array.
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

public class CloudLow extends Activity implements View.OnTouchListener {
	private AQuery aq;
	boolean memCache;
	boolean fileCache;
	ViewFlipper flippy;
	float x,oldx,newx;
	String currentTimeStep;
	TextView test,step,validTime;
	String[] imageURLs;
	/**
	 * imageIndex is the flipper position shared by both buttons and onTouch; it is kept between 0
	 * and NrImgs-2.
	 */
	int imageIndex,NrImgs,stepNr;
	/**
	 * Holds year, 1-based month, day, hour, minute and run hour, in that order, as returned by
	 * latestRun.
	 */
	int[] run;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloudlow);
        
        aq = new AQuery(this);
        memCache = false; //no in-memory caching
        fileCache = true; //cache on disk
        currentTimeStep = "not set yet";
        // Sized to match NrImgs; findingURLs fills every slot because it loops over the array's
        // length.
        imageURLs = new String[22];
        NrImgs = 22;
        imageIndex = 0;
        stepNr = -1;
        flippy = (ViewFlipper) findViewById(R.id.vfCldLow);
        Button forward = (Button) findViewById(R.id.bForward);
        Button backward = (Button) findViewById(R.id.bBackward);
        validTime = (TextView) findViewById(R.id.tvValidTime);
        step = (TextView) findViewById(R.id.tvStep);
        
        run = latestRun();
        imageURLs = findingURLs(imageURLs, run);
        
        //fetching the images
        aq.id(R.id.iCldLow1).progress(R.id.progress).image(imageURLs[0],memCache,fileCache);
        aq.id(R.id.iCldLow2).progress(R.id.progress).image(imageURLs[1],memCache,fileCache);
        aq.id(R.id.iCldLow3).progress(R.id.progress).image(imageURLs[2],memCache,fileCache);
        aq.id(R.id.iCldLow4).progress(R.id.progress).image(imageURLs[3],memCache,fileCache);
        aq.id(R.id.iCldLow5).progress(R.id.progress).image(imageURLs[4],memCache,fileCache);
        aq.id(R.id.iCldLow6).progress(R.id.progress).image(imageURLs[5],memCache,fileCache);
        aq.id(R.id.iCldLow7).progress(R.id.progress).image(imageURLs[6],memCache,fileCache);
        aq.id(R.id.iCldLow8).progress(R.id.progress).image(imageURLs[7],memCache,fileCache);
        aq.id(R.id.iCldLow9).progress(R.id.progress).image(imageURLs[8],memCache,fileCache);
        aq.id(R.id.iCldLow10).progress(R.id.progress).image(imageURLs[9],memCache,fileCache);
        aq.id(R.id.iCldLow11).progress(R.id.progress).image(imageURLs[10],memCache,fileCache);
        aq.id(R.id.iCldLow12).progress(R.id.progress).image(imageURLs[11],memCache,fileCache);
        aq.id(R.id.iCldLow13).progress(R.id.progress).image(imageURLs[12],memCache,fileCache);
        aq.id(R.id.iCldLow14).progress(R.id.progress).image(imageURLs[13],memCache,fileCache);
        aq.id(R.id.iCldLow15).progress(R.id.progress).image(imageURLs[14],memCache,fileCache);
        aq.id(R.id.iCldLow16).progress(R.id.progress).image(imageURLs[15],memCache,fileCache);
        aq.id(R.id.iCldLow17).progress(R.id.progress).image(imageURLs[16],memCache,fileCache);
        aq.id(R.id.iCldLow18).progress(R.id.progress).image(imageURLs[17],memCache,fileCache);
        aq.id(R.id.iCldLow19).progress(R.id.progress).image(imageURLs[18],memCache,fileCache);
        aq.id(R.id.iCldLow20).progress(R.id.progress).image(imageURLs[19],memCache,fileCache);
        aq.id(R.id.iCldLow21).progress(R.id.progress).image(imageURLs[20],memCache,fileCache);
        aq.id(R.id.iCldLow22).progress(R.id.progress).image(imageURLs[21],memCache,fileCache);
        // The 23rd view shows the first image again and has no progress indicator.
        aq.id(R.id.iCldLow23).image(imageURLs[0],memCache,fileCache);
        
        currentTimeStep = validTimeFunction(0, run);
        validTime.setText(currentTimeStep);
        // "1" matches whatStep(0), so the labels agree with the first image before any step is
        // taken.
        step.setText("1"+"(60)");
        
        flippy.setOnTouchListener(this);
       
        forward.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is incremented before the check, so a press on the last image does not
				// flip and the clamp below undoes the increment.
				imageIndex++;
				if(imageIndex <= NrImgs-2){
				flippy.showNext();
				currentTimeStep = validTimeFunction(imageIndex, run);
				validTime.setText(currentTimeStep);
				stepNr = whatStep(imageIndex);
				step.setText(String.valueOf(stepNr)+"(60)");
				}
				if(imageIndex > NrImgs-2)
					imageIndex = NrImgs-2;
			}
		});

        backward.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern as forward: at index 0 the decrement is undone below and no flip
				// happens.
				imageIndex--;
				if(imageIndex >= 0){
                 flippy.showPrevious();
                 currentTimeStep = validTimeFunction(imageIndex, run);
                 validTime.setText(currentTimeStep);
                 stepNr = whatStep(imageIndex);
                 step.setText(String.valueOf(stepNr)+"(60)");
			}
                 if(imageIndex < 0)
                    imageIndex = 0;
			}
		});
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// x keeps the previous event's position, so each touch event is compared with the one
		// before it rather than with where the gesture began.
		oldx = x;
		x = event.getX();
		newx = x;
			 switch(event.getAction()) {
			 // On a press, newx is set to oldx so the difference is zero and no step is taken.
			 case MotionEvent.ACTION_DOWN: newx = oldx; break;
			 case MotionEvent.ACTION_UP: break;
			 case MotionEvent.ACTION_MOVE: break;
			 case MotionEvent.ACTION_CANCEL: break;
			 }
		
			 // Moving more than 5 px right between two events steps forward. A long drag can step
			 // several times, once per qualifying move event.
			 if((newx-oldx)>5){
				imageIndex++;
				if(imageIndex <= NrImgs-2){
				flippy.showNext();
				currentTimeStep = validTimeFunction(imageIndex, run);
				validTime.setText(currentTimeStep);
				stepNr = whatStep(imageIndex);
				step.setText(String.valueOf(stepNr)+"(60)");
				}
				if(imageIndex > NrImgs-2)
					imageIndex = NrImgs-2;
				
			 }
			
			if((newx-oldx)<-5){		
				imageIndex--;
				if(imageIndex >= 0){
				flippy.showPrevious();
				currentTimeStep = validTimeFunction(imageIndex, run);
				validTime.setText(currentTimeStep);
				stepNr = whatStep(imageIndex);
				step.setText(String.valueOf(stepNr)+"(60)");
			}
				if(imageIndex < 0)
					imageIndex = 0;
		     }
      // Returning true consumes every touch event on the flipper.
      return true;
		}
	/**
	 * Index 0 uses forecast hour 001; index i uses hour i*3 padded to three digits. For example,
	 * i=3 gives 9, so "_009-00"; i=4 gives 12, so "_012-00". Because i*3 is never 10, the two
	 * branches between them cover every i.
	 */
	public static String[] findingURLs(String[] imURLs, int[] date){
        String DAR = latestRunAsText(date);
        
        imURLs[0]= "http://new.meteo.pl/um/pict/" + DAR + "/CL_H_0000.0_0U_" + DAR + "_001-00.png";
        for(int i=1; i<imURLs.length; i++){
        	if((i*3)<10)
        		imURLs[i]= "http://new.meteo.pl/um/pict/" + DAR + "/CL_H_0000.0_0U_" + DAR + "_00" + String.valueOf(i*3) + "-00.png";
        	if((i*3)>10)
        		imURLs[i]= "http://new.meteo.pl/um/pict/" + DAR + "/CL_H_0000.0_0U_" + DAR + "_0" + String.valueOf(i*3) + "-00.png";
        }
        return imURLs;
    }
	
	/**
	 * Maps the GMT hour to the newest run with a five-hour lag. For example, 13Z falls in 11 to 17
	 * and gives run 6. Hours 23 and later give run 18 of the same day, and hours before 05Z give
	 * run 18 of the previous day.
	 */
	public static int[] latestRun(){
		int years = -1;
		int months = -1;
		int days = -1;
		int hours = -1;
		int minutes = -1;
		int latestRuninZ = -1;
        
        //fetching current GMT time
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        
        years = c.get(Calendar.YEAR);
        months = c.get(Calendar.MONTH) + 1;
        days = c.get(Calendar.DAY_OF_MONTH);
        hours = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
        
        if(hours >=5 && hours < 11) latestRuninZ = 0;
        if(hours >= 11 && hours < 17) latestRuninZ = 6;
        if(hours >= 17 && hours < 23) latestRuninZ = 12;
        if(hours >= 23 || hours < 5) {
        	latestRuninZ = 18;
        	if(hours < 5) {
        		// Rolls back one day. On the 1st this gives 0, and the month length is then taken
        		// from a calendar moved back one month. For example, at 03Z on the 1st of March,
        		// days becomes the last day of February and months becomes 2.
        		days = c.get(Calendar.DAY_OF_MONTH) - 1;
        		if(days == 0) {
        			months = c.get(Calendar.MONTH) + 1 - 1;
        			    Calendar calendarPreviousMonth = Calendar.getInstance();
        			    calendarPreviousMonth.setTimeZone(TimeZone.getTimeZone("GMT"));
        			    calendarPreviousMonth.add(Calendar.MONTH, -1);
        			    days = calendarPreviousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        			// Only January reaches 0 here, so it wraps to December of the previous year.
        			if(months == 0){
        				years = c.get(Calendar.YEAR) - 1;
        				months = 12;
        			}
        		}
        	}
        }
        
        int[] date = new int[]{years,months,days,hours,minutes,latestRuninZ};
        return date;
	}
	
	
	/**
	 * Builds the year, then a two-digit month, a two-digit day and a two-digit run hour. For
	 * example, month 3, day 7 and run 6 give year followed by "030706". Runs 12 and 18 are already
	 * two digits.
	 */
	public static String latestRunAsText(int[] date){
		int years = date[0];
		int months = date[1];
		int days = date[2];
		int hours = date[3];
		int minutes = date[4];
		int latestRuninZ = date[5];
		
        String mo = String.valueOf(months);
        String da = String.valueOf(days);
        if(months < 10) mo = "0" + mo;
        if(days < 10) da = "0" + da;
        String latestZ = String.valueOf(latestRuninZ);
        if(latestRuninZ == 0) latestZ = "00";
        if(latestRuninZ == 6) latestZ = "06";

        String dateAndRun = String.valueOf(years)+mo+da+latestZ;
		return dateAndRun;
	}
	
	/**
	 * Counts from the run in date, the one the screen loaded its images for, so the shown time
	 * matches the image.
	 */
	public static String validTimeFunction(int timestep, int[] date) {
        int years = date[0];
		int months = date[1];
		int days = date[2];
		int hours = date[3];
		int minutes = date[4];
		int latestRuninZ = date[5];
		
		// Starts from the run's day at the run hour, with the current minute taken from date[4].
		// Calendar.add then carries any overflow into later days or months.
		Calendar calValidTime = Calendar.getInstance();
		calValidTime.setTimeZone(TimeZone.getTimeZone("GMT"));
		calValidTime.set(Calendar.YEAR, years);
		calValidTime.set(Calendar.MONTH,months-1); //because months start from zero in Calendar
		calValidTime.set(Calendar.DAY_OF_MONTH,days);
		calValidTime.set(Calendar.HOUR_OF_DAY,latestRuninZ);
		calValidTime.set(Calendar.MINUTE,minutes);
		
		// Step 0 is one hour after the run and step n is 3n hours, matching the hours in
		// findingURLs. For example, run 18 with timestep 3 gives 27 hours, which is 03Z the next
		// day.
		if(timestep == 0)
			calValidTime.add(Calendar.HOUR,timestep+1);
		else
			calValidTime.add(Calendar.HOUR,timestep*3);

		int monthValid = calValidTime.get(Calendar.MONTH) + 1; //because months start from zero in Calendar.get()
		int dayValid = calValidTime.get(Calendar.DAY_OF_MONTH);
		int hourValid = calValidTime.get(Calendar.HOUR_OF_DAY);
	    
        String hValid = String.valueOf(hourValid);
        if(hourValid < 10) hValid = "0" + hValid;
        String weekDay = "weekday not set yet";
        int dayOfWeek = calValidTime.get(Calendar.DAY_OF_WEEK);
        if(dayOfWeek == Calendar.MONDAY) weekDay = "Monday";
        if(dayOfWeek == Calendar.TUESDAY) weekDay = "Tuesday";
        if(dayOfWeek == Calendar.WEDNESDAY) weekDay = "Wednesday";
        if(dayOfWeek == Calendar.THURSDAY) weekDay = "Thursday";
        if(dayOfWeek == Calendar.FRIDAY) weekDay = "Friday";
        if(dayOfWeek == Calendar.SATURDAY) weekDay = "Saturday";
        if(dayOfWeek == Calendar.SUNDAY) weekDay = "Sunday";
        
        // The result has the form "Weekday d/m HHZ". The day and month are not padded; only the
        // hour is.
        String validDate = weekDay + " " + dayValid + "/" + monthValid + " " + hValid + "Z"; 
		return validDate;
	}
	
	/**
	 * Returns the forecast hour shown in the step label, using the same mapping as findingURLs: 0
	 * maps to 1, and any other n maps to 3n.
	 */
	public static int whatStep(int timestep) {
		int s;
		if(timestep == 0)
			s = 1;
		else
			s = timestep*3;
		return s;
	}

	
}
