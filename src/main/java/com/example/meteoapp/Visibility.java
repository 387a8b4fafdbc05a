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

public class Visibility extends Activity implements View.OnTouchListener{
	
	ViewFlipper flippy;
	String currentTimeStep;
	TextView validTime;
	TextView step;
	String[] imageURLs;
	int NrImgs;
	int[] run;
	int j;
	float x, oldx, newx;
	int stepNr;
	
	private AQuery aq;
	boolean memCache;
	boolean fileCache;
	
	TextView test;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visibility);
	        
        
        aq = new AQuery(this);
        memCache = false;
        fileCache = true;
        
        currentTimeStep = "not set yet";
        
        imageURLs = new String [22];
		NrImgs = 22; // number of images in ViewFlipper
		j = 0; // for displaying images
		stepNr = -1;
        
        flippy = (ViewFlipper) findViewById(R.id.vfVIS);
        
        Button forward = (Button) findViewById(R.id.bForward);
		Button backward = (Button) findViewById(R.id.bBackward);
		
		validTime = (TextView) findViewById(R.id.tvValidTime);
		step = (TextView) findViewById(R.id.tvStep);
		
      	
        run = latestRun();
        imageURLs = findingURLs(imageURLs, run);
        
        
		aq.id(R.id.iVIS1).progress(R.id.progress).image(imageURLs[0], memCache, fileCache);
        aq.id(R.id.iVIS2).progress(R.id.progress).image(imageURLs[1], memCache, fileCache);
        aq.id(R.id.iVIS3).progress(R.id.progress).image(imageURLs[2], memCache, fileCache);
        aq.id(R.id.iVIS4).progress(R.id.progress).image(imageURLs[3], memCache, fileCache);
        aq.id(R.id.iVIS5).progress(R.id.progress).image(imageURLs[4], memCache, fileCache);
        aq.id(R.id.iVIS6).progress(R.id.progress).image(imageURLs[5], memCache, fileCache);
        aq.id(R.id.iVIS7).progress(R.id.progress).image(imageURLs[6], memCache, fileCache);
        aq.id(R.id.iVIS8).progress(R.id.progress).image(imageURLs[7], memCache, fileCache);
        aq.id(R.id.iVIS9).progress(R.id.progress).image(imageURLs[8], memCache, fileCache);
        aq.id(R.id.iVIS10).progress(R.id.progress).image(imageURLs[9], memCache, fileCache);
        aq.id(R.id.iVIS11).progress(R.id.progress).image(imageURLs[10], memCache, fileCache);
        aq.id(R.id.iVIS12).progress(R.id.progress).image(imageURLs[11], memCache, fileCache);
        aq.id(R.id.iVIS13).progress(R.id.progress).image(imageURLs[12], memCache, fileCache);
        aq.id(R.id.iVIS14).progress(R.id.progress).image(imageURLs[13], memCache, fileCache);
        aq.id(R.id.iVIS15).progress(R.id.progress).image(imageURLs[14], memCache, fileCache);
        aq.id(R.id.iVIS16).progress(R.id.progress).image(imageURLs[15], memCache, fileCache);
        aq.id(R.id.iVIS17).progress(R.id.progress).image(imageURLs[16], memCache, fileCache);
        aq.id(R.id.iVIS18).progress(R.id.progress).image(imageURLs[17], memCache, fileCache);
        aq.id(R.id.iVIS19).progress(R.id.progress).image(imageURLs[18], memCache, fileCache);
        aq.id(R.id.iVIS20).progress(R.id.progress).image(imageURLs[19], memCache, fileCache);
        aq.id(R.id.iVIS21).progress(R.id.progress).image(imageURLs[20], memCache, fileCache);
        aq.id(R.id.iVIS22).progress(R.id.progress).image(imageURLs[21], memCache, fileCache);

        aq.id(R.id.iVIS23).image(imageURLs[0], memCache, fileCache);
		
        currentTimeStep = validTimeFunction(0, run);
        validTime.setText(currentTimeStep);
        
        step.setText("1(60)");
       
		flippy.setOnTouchListener(this); // Touch switching enabled
		
		
		
		// Forward button 
		forward.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
			
				// j is raised before the bounds test, so it must be clamped back afterwards. This
				// keeps j equal to the shown child, within 0..NrImgs-2.
				j++;
				if(j<=NrImgs-2){
				flippy.showNext();
				
				currentTimeStep = validTimeFunction(j, run);
				validTime.setText(currentTimeStep);
				
				stepNr = whatStep(j);
				step.setText(String.valueOf(stepNr)+"(60)");
				}
				if(j>NrImgs-2){ //Making sure there is no error if user presses too many times
					j=NrImgs-2;
				}
			
				
			}

		});
		
		
		// Backward button
		backward.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){	
				
				// j is lowered before the bounds test and is reset to 0 below when it goes
				// negative, so the flipper never moves past the first image.
				j--;
				if(j>=0){ // too many clicks errors (flipping out of bounds) avoided
				flippy.showPrevious(); // To get the "correct" flipper
				
				currentTimeStep = validTimeFunction(j, run);
				validTime.setText(currentTimeStep);
				
				stepNr = whatStep(j);
				step.setText(String.valueOf(stepNr)+"(60)");
				}
				
				if(j<0){ // Similar errors may occur when flipping backwards
					j=0;
				}
				
			
			}
		});
		
	}
	
	/**
	 * Returning true consumes every event, so the flipper keeps receiving the move events of a
	 * gesture.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// switch to next/prev images (code for buttons/touch events)
		
		try {
			// Blocks the calling thread for 50 ms on every touch event.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			
			e.printStackTrace();
		}
		
		
		
		oldx = x;
		x = event.getX();
		newx = x;
		
		
		// Sets current position x to old position
		switch (event.getAction()) { 
	    // A new press has no previous point of its own, so the delta is forced to zero. The last x
	    // of the earlier gesture then cannot trigger a flip.
	    case MotionEvent.ACTION_DOWN:
	          newx = oldx;
			
			break;
	    
	    }
			
		// Forward flip with touch
		if (newx - oldx> 5) { 
		 
			j++;
			
			if(j<=NrImgs-2){ // whatever number of images are used -1 is last (or -2 for avoiding clicking out of bounds errors!)
			flippy.showNext();
			
			
			
			
			currentTimeStep = validTimeFunction(j, run);
			validTime.setText(currentTimeStep);
			
			stepNr = whatStep(j);
			step.setText(String.valueOf(stepNr)+"(60)");
			}
			
			if(j>NrImgs-2){ // Making sure there is no error if user presses/touches too many times
				j=NrImgs-2;
			}
		}
		// Backward flip with touch
		if (newx - oldx < -5) {
			
			
			j--;
			
			
			if(j>=0){ // too many clicks avoidances here again!
				flippy.showPrevious();
				
				currentTimeStep = validTimeFunction(j, run);
				validTime.setText(currentTimeStep);
				
				stepNr = whatStep(j);
				step.setText(String.valueOf(stepNr)+"(60)");
				}
				
				if(j<0){ // Never go backward farther than the first image
					j=0;
				}
		}
		
		return true;
	}
	
	
	// function for finding correct URLs for current "Latest" -run of VIS forecasts
	public static String[] findingURLs(String[] imURLs, int[] date){
		
		
		String DAR = latestRunAsText(date); // DAR = Date And Run
		
		imURLs[0] = "http://new.meteo.pl/um/pict/"+DAR+"/VISH_0000.0_0U_"+DAR+"_001-00.png";
		
				
		// Entry i is forecast hour i*3, padded to three digits: i=2 gives "006", i=4 gives "012"
		// and i=21 gives "063". i*3 is a multiple of 3 and never equals 10, so one of the two
		// branches always applies.
		for(int i=1; i<imURLs.length; i++){
			
			if(i*3<10){
			imURLs[i] = "http://new.meteo.pl/um/pict/"+DAR+"/VISH_0000.0_0U_"+DAR+"_00"+(String.valueOf(i*3)) +"-00.png";
			}	
			if(i*3>10){
			imURLs[i] = "http://new.meteo.pl/um/pict/"+DAR+"/VISH_0000.0_0U_"+DAR+"_0"+(String.valueOf(i*3)) +"-00.png";
			}
			
		}
		return imURLs;
		
        }
	

	// function to get information on year, month, day, hour, mintes (for setting time of calendar manually) and run (0,6,12,18) (integers)
	public static int[] latestRun(){
	
	
	 Calendar c = Calendar.getInstance();
	 c.setTimeZone(TimeZone.getTimeZone("GMT"));
	 
	
	 
	 int years = c.get(Calendar.YEAR);
 	 int months = c.get(Calendar.MONTH)+1;
 	 int days = c.get(Calendar.DAY_OF_MONTH);
 	 int hours = c.get(Calendar.HOUR_OF_DAY);
 	 int minutes = c.get(Calendar.MINUTE);
 	 
 	 int latestRuninZ = -1;
 	 
 	 // Selects the latest run
 	 if(hours>=5 && hours<11){
 		 latestRuninZ = 0;
 	 }
 	 if(hours>=11 && hours<17){
 		 latestRuninZ = 6;  
 	 }
 	 if(hours>=17 && hours<23){
 		 latestRuninZ = 12;
 	 }
 	 if(hours>=23 || hours<5){
 		 latestRuninZ = 18;
 		 
 		 // Between 00:00 and 04:59 GMT the 18Z run belongs to the previous day, so the day steps
 		 // back one. On the first of the month it becomes the last day of the previous month, and
 		 // in January the year also steps back and the month becomes 12.
 		 if(hours<5){ // For taking care of special case when it is 00:00 - 04:59 (new date)
 			days = c.get(Calendar.DAY_OF_MONTH);
 			days = days-1;
 			
 			if(days==0){ // If it is first day of the month
 			 
 				
 				 months = c.get(Calendar.MONTH) + 1;
 				 months = months-1;
 				
 				Calendar calendarPreviousMonth = Calendar.getInstance();
 				calendarPreviousMonth.setTimeZone(TimeZone.getTimeZone("GMT"));
 			   
 				calendarPreviousMonth.add(Calendar.MONTH, -1);
 			    days = calendarPreviousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
 				
 				 if(months==0){
 					 years = c.get(Calendar.YEAR);
 					 years = years-1;
 					 months = 12;
 				 }
 			 }
 		 }
 	 }
 	// Order is year, month 1-12, day, current hour, current minute, run hour. The day, month and
 	// year belong to the run, not necessarily to now.
 	int[] date = {years, months, days, hours, minutes, latestRuninZ};
	return date;
	}
	
/**
 * Builds year, month, day and run as yyyyMMddHH. For example month 3, day 7, run 6 give
 * "...030706".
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
	if(months<10){
		mo = "0"+mo;
	}
	
	if(days<10){
		da = "0"+da;
	}
	String latestZ = String.valueOf(latestRuninZ);
	if(latestRuninZ==0){
		latestZ = "00";
	}
    if(latestRuninZ==6){
    	latestZ = "06";
    }
    
    String dateAndRun = String.valueOf(years)+mo+da+latestZ;
    
   return dateAndRun;
	}


/**
 * Counts from the run in date, the one the URLs were built for. Only the hour
 * is printed, so the current minutes set below do not change the text.
 */
public static String validTimeFunction(int timestep, int[] date){
	// Using Calendar class for date/time manipulation
	
	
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
	calValidTime.set(Calendar.MINUTE, minutes);
	
	 // Timestep 0 is run+1h and step n is run+3n h. For example, run 18 with timestep 2 gives 00Z
	 // on the next day.
	 if(timestep==0){ // first timestep is +1h
		 calValidTime.add(Calendar.HOUR, timestep+1); 
	 }else{
		 calValidTime.add(Calendar.HOUR, timestep*3); // later timesteps are 3h apart
	 }
	
	int monthValid = calValidTime.get(Calendar.MONTH)+1;
	int dayValid = calValidTime.get(Calendar.DAY_OF_MONTH);
	int hourValid = calValidTime.get(Calendar.HOUR_OF_DAY);
	String hValid = String.valueOf(hourValid);
	
	if(hourValid<10){
		hValid = "0"+hValid;
	}
	
    String weekDay = "weekday not set yet";
    
    int dayOfWeek = calValidTime.get(Calendar.DAY_OF_WEEK);
    
    if(dayOfWeek==Calendar.MONDAY){ // or 2
    	weekDay = "Monday";
    }
    if(dayOfWeek==Calendar.TUESDAY){ // or 3
    	weekDay = "Tuesday";
    }
    if(dayOfWeek==Calendar.WEDNESDAY){ // or 4
    	weekDay = "Wednesday";
    }
    if(dayOfWeek==Calendar.THURSDAY){ // or 5
    	weekDay = "Thursday";
    }
    if(dayOfWeek==Calendar.FRIDAY){ // or 6
    	weekDay = "Friday";
    }
    if(dayOfWeek==Calendar.SATURDAY){ // or 7
    	weekDay = "Saturday";
    }
    if(dayOfWeek==Calendar.SUNDAY){ // or 1
    	weekDay = "Sunday";
    }
 
	String validDate = weekDay+" "+dayValid+"/"+monthValid+" "+hValid+"Z";
	return validDate;
	
}

/**
 * Returns the same forecast hour that findingURLs uses in the file name for this index: 0 gives 1
 * and 5 gives 15.
 */
public static int whatStep(int timestep){
	int s;
	if(timestep==0){
		s = 1;
	}else{
		s = timestep*3;
	}
	return s;
}
	
}
