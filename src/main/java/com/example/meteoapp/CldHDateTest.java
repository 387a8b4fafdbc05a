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
 * Shows 22 forecast images in a ViewFlipper, stepped by buttons or a horizontal drag. Field j is
 * the index of the visible image and stays within 0..NrImgs-2.
 */
public class CldHDateTest extends Activity implements View.OnTouchListener {
	
	float x;
	float oldx;
	float newx;
	
	int NrImgs;
	int[] run;
	int j;
	
	ViewFlipper flippy; 
	String[] imageURLs;
	static TextView msg;
	TextView step;
	TextView validTime;
	TextView test;
	
	 String currentTimeStep;
	 int    stepNr;
	 
	 private AQuery aq;
	 
	 boolean memCache;
	 boolean fileCache;


	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudhigh);
		
		// New AQuery
			aq = new AQuery(this);
		
		// Cache options
		memCache = false;
		fileCache = true;
      
		// Initialising the stupid time stuff
		currentTimeStep = "not set yet";
		imageURLs = new String[22];
		NrImgs = 22;
		j = 0;
		stepNr = -1;		
		
		flippy = (ViewFlipper) findViewById(R.id.vfCldHigh);        
		
		Button forward = (Button) findViewById(R.id.bForward);
		Button backward = (Button) findViewById(R.id.bBackward);
	
		validTime = (TextView)findViewById(R.id.tvValidTime);
		step = (TextView)findViewById(R.id.tvStep);
		
		msg = (TextView)findViewById(R.id.tvA);
		msg.setText("startup");

		// Find the URLs for the images we want to download and cache; latestRun writes to msg, set above
		run = latestRun();
		imageURLs = findingURLs(imageURLs, run);
		
		// Load the images into the ImageView
	    aq.id(R.id.iCldHigh1).progress(R.id.progress).image(imageURLs[0],memCache,fileCache);
	    aq.id(R.id.iCldHigh2).progress(R.id.progress).image(imageURLs[1],memCache,fileCache);
	    aq.id(R.id.iCldHigh3).progress(R.id.progress).image(imageURLs[2],memCache,fileCache);
	    aq.id(R.id.iCldHigh4).progress(R.id.progress).image(imageURLs[3],memCache,fileCache);	    
	    aq.id(R.id.iCldHigh5).progress(R.id.progress).image(imageURLs[4],memCache,fileCache);
	    aq.id(R.id.iCldHigh6).progress(R.id.progress).image(imageURLs[5],memCache,fileCache);
	    aq.id(R.id.iCldHigh7).progress(R.id.progress).image(imageURLs[6],memCache,fileCache);
	    aq.id(R.id.iCldHigh8).progress(R.id.progress).image(imageURLs[7],memCache,fileCache);   
	    aq.id(R.id.iCldHigh9).progress(R.id.progress).image(imageURLs[8],memCache,fileCache);
	    aq.id(R.id.iCldHigh10).progress(R.id.progress).image(imageURLs[9],memCache,fileCache);
	    aq.id(R.id.iCldHigh11).progress(R.id.progress).image(imageURLs[10],memCache,fileCache);
	    aq.id(R.id.iCldHigh12).progress(R.id.progress).image(imageURLs[11],memCache,fileCache);   
	    aq.id(R.id.iCldHigh13).progress(R.id.progress).image(imageURLs[12],memCache,fileCache);
	    aq.id(R.id.iCldHigh14).progress(R.id.progress).image(imageURLs[13],memCache,fileCache);
	    aq.id(R.id.iCldHigh15).progress(R.id.progress).image(imageURLs[14],memCache,fileCache);
	    aq.id(R.id.iCldHigh16).progress(R.id.progress).image(imageURLs[15],memCache,fileCache);
	    aq.id(R.id.iCldHigh17).progress(R.id.progress).image(imageURLs[16],memCache,fileCache);
	    aq.id(R.id.iCldHigh18).progress(R.id.progress).image(imageURLs[17],memCache,fileCache);
	    aq.id(R.id.iCldHigh19).progress(R.id.progress).image(imageURLs[18],memCache,fileCache);
	    aq.id(R.id.iCldHigh20).progress(R.id.progress).image(imageURLs[19],memCache,fileCache);
	    aq.id(R.id.iCldHigh21).progress(R.id.progress).image(imageURLs[20],memCache,fileCache);
	    aq.id(R.id.iCldHigh22).progress(R.id.progress).image(imageURLs[21],memCache,fileCache);
	    
	    // The last view shows the first image again, without a progress indicator
	    aq.id(R.id.iCldHigh23).image(imageURLs[0],memCache,fileCache);
	    
	    // Set the valid time on the initial view
	    currentTimeStep = validTimeFunction(0, run);
	    validTime.setText(currentTimeStep);	
		step.setText("1(60)");
		flippy.setOnTouchListener(this);
		
		forward.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Incrementing first and clamping afterwards means presses at the last image never
				// leave j past NrImgs-2, so the index stays in step with the flipper.
				j++;
				int firstImg = 0;
				if(j <= (NrImgs-firstImg)-2) {
				flippy.showNext();
				currentTimeStep = validTimeFunction(j, run);
				validTime.setText(currentTimeStep);
				stepNr = whatStep(j);
				step.setText(stepNr+"(60)");
			} 
			
			if (j > (NrImgs-firstImg)-2) { j = (NrImgs-firstImg)-2;
			}
	   }
	  });
			
		backward.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {				
				// Clamping at 0 keeps repeated presses on the first image from driving j negative.
				j--;
				if(j >= 0) {
					flippy.showPrevious();
					currentTimeStep = validTimeFunction(j, run);
					validTime.setText(currentTimeStep);
					stepNr = whatStep(j);
					step.setText(stepNr+"(60)");
				}
				
				if (j < 0) { j = 0; }
			}

	   });
	}
	
	
	// Drag to the left and right to animation through the stupid images
	public boolean onTouch(View v,MotionEvent e){
	    	
       // Short pause before handling the event
 	   try {
			// This runs on the UI thread for every touch event. It slows how fast a drag can step
			// through images.
			Thread.sleep(50);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}      	    	
       	
 	   //member float variables x,newx,oldx;
 	   //x = horizontal position
 	   oldx = x;
 	   x = e.getX();
 	   newx = x;
 	
 	   switch(e.getAction()){
 	   case MotionEvent.ACTION_DOWN:
 	       // A new touch starts with zero movement, so the x left over from the previous gesture
 	       // cannot count as a swipe.
 	       newx = oldx;
 	       break;	    
 	   }
	       
 	   
 	   // Every move event that travels more than 5 pixels steps one image, so one long drag can
 	   // advance several images.
 	   if(newx - oldx > 5){ // swipe left to right   
    	  // Go to the next picture
 		  j++;
 		  int firstImg = 0;
 		  if(j <= (NrImgs-firstImg)-2){
 		    flippy.showNext();
 		    currentTimeStep = validTimeFunction(j, run);
 		    validTime.setText(currentTimeStep);
 		    stepNr = whatStep(j);
 			step.setText(stepNr+"(60)");
 		  } 
 		   
 	   if(j > (NrImgs-firstImg)-2){ j = (NrImgs-firstImg)-2;
 	   }
 		   
 		   
 	   } 	   
 	   if(newx - oldx < -5){ // swipe right to left
 		  // Go back to the previous picture 
 		  j--;
 		  if(j >= 0){
 		    	 flippy.showPrevious();
 		 		 currentTimeStep = validTimeFunction(j, run);
 		 		 validTime.setText(currentTimeStep);
 		 		 stepNr = whatStep(j);
 		 		step.setText(stepNr+"(60)");
    	 		    	 		 
 		  }
 		  if(j < 0){ j = 0; }  	 
 	   }
 	    // Returning true consumes ACTION_DOWN, which is needed to receive the following move
 	    // events.
 	    return true;
}		
	
	
	
    /**
     * Fills the given array in place and returns it. Index i maps to forecast hour i*3, except
     * index 0, which maps to hour 1. For example, i=4 gives "_012-00". The hour stays three digits
     * only while i*3 is at most 99, so the array can hold up to 34 entries.
     */
    public static String[] findingURLs(String[] imURLs, int[] date) {
		
	    String DAR = latestRunAsText(date);
	    
	    imURLs[0] = "http://new.meteo.pl/um/pict/"+DAR+"/CH_H_0000.0_0U_"+DAR+"_001-00"+".png";
	   
	    // The remaining images are three hours apart
	    for (int i = 1; i < imURLs.length ; i++) {
		    
	    	// i*3 is a multiple of 3 and never equals 10, so exactly one of these two branches
	    	// runs for every i.
	    	if(i*3 < 10) {  		
	    	imURLs[i] = "http://new.meteo.pl/um/pict/"+DAR+"/CH_H_0000.0_0U_"+DAR+"_00"+String.valueOf(i*3)+"-00"+".png";
	    	}
	    	if(i*3 > 10) {
	    	imURLs[i] = "http://new.meteo.pl/um/pict/"+DAR+"/CH_H_0000.0_0U_"+DAR+"_0"+String.valueOf(i*3)+"-00"+".png";
	    	}
	    	
	   }  // end of for loop
		 
		return imURLs;
	}	
    
    
	// To find out current coordinated universal time
	public static int[] latestRun() {
		
		// The date below is the day of the latest 18Z run, which is out from 23Z
		int latestRuninZ = 18;
		
	    Calendar c = Calendar.getInstance();
	    c.setTimeZone(TimeZone.getTimeZone("GMT"));
	    int years = c.get(Calendar.YEAR);
	    int months = c.get(Calendar.MONTH)+1;
	    int days = c.get(Calendar.DAY_OF_MONTH);
	    int hours = c.get(Calendar.HOUR_OF_DAY);
	    int minutes = c.get(Calendar.MINUTE);
	    
	    
	    msg.setText("in latest run method");
	    // Current date and time in GMT
	    msg.setText("hours is "+String.valueOf(hours));
	    
	    
	    // Before 23Z, use the previous day
	    if(hours < 23) {
	    	// On day 1 this gives 0, which is replaced by the last day of the previous month. For
	    	// example, the 1st of March becomes the 28th or 29th of February.
	    	days = c.get(Calendar.DAY_OF_MONTH)-1;
	    	msg.setText("days is changed to "+String.valueOf(days));
	    	if(days == 0) { 
	    	months = c.get(Calendar.MONTH)+1-1;
	    	msg.setText("months is changed to "+String.valueOf(months));	    		
		    Calendar calendarPreviousMonth = Calendar.getInstance();
		    calendarPreviousMonth.setTimeZone(TimeZone.getTimeZone("GMT"));
		    calendarPreviousMonth.add(Calendar.MONTH, -1);
		    int lastDayOfPreviousMonth = calendarPreviousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		    days = lastDayOfPreviousMonth; 
		    msg.setText("days is changed again, now "+String.valueOf(days));    		
	    	    		
	    	// january, months is going to be zero
		    if(months == 0) {
		    	years = c.get(Calendar.YEAR)-1;
		    	months = 12; } }      
	       } 	    
	    
	    int [] date =  {years,months,days,hours,minutes,latestRuninZ};
	    
	    return date;
	}
    
	// Create latest current date and run in a good format for the URL
		public static String latestRunAsText(int date[]) {
		    int years = date[0];
			int months = date[1];
			int days = date[2];
			int hours = date[3];
			int minutes = date[4];
			int latestRuninZ = date[5];
					
			String mo = String.valueOf(months);
		    String da = String.valueOf(days);
		    // Month and day are zero-padded, so month 3 and day 5 give "03" and "05".
		    if(months < 10) { mo = "0"+mo; }
		    if(days < 10)   { da = "0"+da; }
		    // Most recent run/forecast date in text format
		    String latestZ = String.valueOf(latestRuninZ);
		    if(latestRuninZ == 0) { latestZ = "00"; }
		    if(latestRuninZ == 6) { latestZ = "06"; }
		    String dateAndRun = String.valueOf(years)+mo+da+latestZ;
   
		return dateAndRun;
	}
	
	public static String validTimeFunction(int timestep, int[] date) {
	// Could be made a mighty loop and return String[] but dont feel like it
		
	// Pick apart the latest current date and time
    int years   = date[0];
	int months  = date[1];
	int days    = date[2];
	int hours   = date[3];
	int minutes = date[4];
    int latestRuninZ = date[5];

    // Set the current date
    Calendar calValidTime = Calendar.getInstance();
	// ALWAYS USE GMT
    calValidTime.setTimeZone(TimeZone.getTimeZone("GMT"));
    calValidTime.set(Calendar.YEAR,years);
    // Calendar months run 0-11, while the date array holds 1-12.
    calValidTime.set(Calendar.MONTH,months-1);
    calValidTime.set(Calendar.DAY_OF_MONTH,days);
    // End Of Setting the current date
    // Set this forecast next run's hour 
    calValidTime.set(Calendar.HOUR_OF_DAY,latestRuninZ);
	calValidTime.set(Calendar.MINUTE, minutes);
	
    // Step 0 is one hour after the run and step n is 3n hours after it. This matches the file
    // hours built in findingURLs and the labels from whatStep. Calendar.add carries the shift
    // across day, month and year boundaries.
    if(timestep == 0) { calValidTime.add(Calendar.HOUR,timestep+1); } 
    else              { calValidTime.add(Calendar.HOUR,timestep*3); }
    
    // Set the month, in calValidTime it goes from 0-11 so +1
    int monthValid = calValidTime.get(Calendar.MONTH)+1;
    int dayValid = calValidTime.get(Calendar.DAY_OF_MONTH);
    
	// Set the valid time stamps hour i.e. 6/09 0Z/3Z/6Z etc
	int hourValid = calValidTime.get(Calendar.HOUR_OF_DAY);
	String hValid = String.valueOf(hourValid);
	if (hourValid < 10) { hValid = "0"+hValid; }
	
	String weekDay = "weekday not set yet";
    int dayOfWeek = calValidTime.get(Calendar.DAY_OF_WEEK);
	if(dayOfWeek == Calendar.MONDAY) { weekDay = "Monday"; }
	if(dayOfWeek == Calendar.TUESDAY) { weekDay = "Tuesday"; }
	if(dayOfWeek == Calendar.WEDNESDAY) { weekDay = "Wednesday"; }
	if(dayOfWeek == Calendar.THURSDAY) { weekDay = "Thursday"; }
	if(dayOfWeek == Calendar.FRIDAY) { weekDay = "Friday"; }
	if(dayOfWeek == Calendar.SATURDAY) { weekDay = "Saturday"; }
	if(dayOfWeek == Calendar.SUNDAY) { weekDay = "Sunday"; }
	
	// The month is not padded and the hour is, giving text like "Monday 6/9 03Z".
	String validDate = weekDay+" "+dayValid+"/"+monthValid+" "+hValid+"Z";
	
    return validDate;
	} 
	   
	/**
	 * Maps an image index to its forecast hour: 0 gives 1 and 5 gives 15.
	 */
	public static int whatStep(int timestep) {
	
		if(timestep == 0) { timestep = 1; } 
		else              {  timestep = timestep*3; } 
		
	return timestep;
	}	

	
}
