/*
 * Shows a sequence of forecast images in a ViewFlipper, one per forecast step of the latest model
 * run, with labels for each image's valid time and step number. onCreate asks latestRun for the
 * run date as an int array, builds the image URLs from it with findingURLs, and has AQuery load
 * each image into its slot. The Forward and Backward buttons and horizontal swipes share
 * imageIndex, which moves the flipper one child at a time. After each move, validTimeFunction and
 * whatStep turn that index back into the label texts, using the same run array.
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

public class RHice extends Activity implements View.OnTouchListener {
	private AQuery aq;
	/**
	 * Passed to every AQuery image call: no memory cache, file cache on, so images already
	 * downloaded are read back from disk.
	 */
	boolean memCache, fileCache; 
	ViewFlipper flippy; 
	String[] imageURLs; 
	TextView test; 	 
	TextView validTime, step; 
	String currentTimeStep; 
	/**
	 * imageIndex is the flipper position, kept between 0 and NrImgs-2 by the button and swipe
	 * handlers. NrImgs must match the length of imageURLs.
	 */
	int imageIndex,NrImgs,stepNr;
	/**
	 * Holds {year, month 1-12, day, current GMT hour, minute, run hour}, as built by latestRun.
	 * The later methods read it by position.
	 */
	int[] run;
	/**
	 * x keeps the previous touch event's X so onTouch can tell which way the finger moved since
	 * the last event.
	 */
	float x, oldx, newx; 
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rhice);
        
        aq = new AQuery(this);
        memCache = false; 
        fileCache = true; 
        currentTimeStep = "not set yet";
        // The array length sets how many URLs findingURLs fills, since its loop runs to
        // imURLs.length.
        imageURLs = new String[22];
        NrImgs = 22;
        imageIndex = 0;
        stepNr = -1; 
    	
        flippy = (ViewFlipper) findViewById (R.id.vfRHice); 
	 	Button forward = (Button) findViewById (R.id.bForward);
	 	Button backward = (Button) findViewById (R.id.bBackward);
	 	validTime = (TextView) findViewById (R.id.tvValidTime);
	 	step = (TextView) findViewById (R.id.tvStep); 
    	
	 	// The run must be fixed before the URLs and labels are built, and the same array is reused
	 	// by every handler so the labels always match the images that were loaded.
	 	run = latestRun();
	 	imageURLs = findingURLs(imageURLs, run);
	 	aq.id(R.id.iRHice1).progress(R.id.progress).image(imageURLs[0], memCache, fileCache);
	 	aq.id(R.id.iRHice2).progress(R.id.progress).image(imageURLs[1], memCache, fileCache);
	 	aq.id(R.id.iRHice3).progress(R.id.progress).image(imageURLs[2], memCache, fileCache);
	 	aq.id(R.id.iRHice4).progress(R.id.progress).image(imageURLs[3], memCache, fileCache);
	 	aq.id(R.id.iRHice5).progress(R.id.progress).image(imageURLs[4], memCache, fileCache);
	 	aq.id(R.id.iRHice6).progress(R.id.progress).image(imageURLs[5], memCache, fileCache);
	 	aq.id(R.id.iRHice7).progress(R.id.progress).image(imageURLs[6], memCache, fileCache);
	 	aq.id(R.id.iRHice8).progress(R.id.progress).image(imageURLs[7], memCache, fileCache);
	 	aq.id(R.id.iRHice9).progress(R.id.progress).image(imageURLs[8], memCache, fileCache);
	 	aq.id(R.id.iRHice10).progress(R.id.progress).image(imageURLs[9], memCache, fileCache);
	 	aq.id(R.id.iRHice11).progress(R.id.progress).image(imageURLs[10], memCache, fileCache);
	 	aq.id(R.id.iRHice12).progress(R.id.progress).image(imageURLs[11], memCache, fileCache);
	 	aq.id(R.id.iRHice13).progress(R.id.progress).image(imageURLs[12], memCache, fileCache);
	 	aq.id(R.id.iRHice14).progress(R.id.progress).image(imageURLs[13], memCache, fileCache);
	 	aq.id(R.id.iRHice15).progress(R.id.progress).image(imageURLs[14], memCache, fileCache);
	 	aq.id(R.id.iRHice16).progress(R.id.progress).image(imageURLs[15], memCache, fileCache);
	 	aq.id(R.id.iRHice17).progress(R.id.progress).image(imageURLs[16], memCache, fileCache);
	 	aq.id(R.id.iRHice18).progress(R.id.progress).image(imageURLs[17], memCache, fileCache);
	 	aq.id(R.id.iRHice19).progress(R.id.progress).image(imageURLs[18], memCache, fileCache);
	 	aq.id(R.id.iRHice20).progress(R.id.progress).image(imageURLs[19], memCache, fileCache);
	 	aq.id(R.id.iRHice21).progress(R.id.progress).image(imageURLs[20], memCache, fileCache);
	 	aq.id(R.id.iRHice22).progress(R.id.progress).image(imageURLs[21], memCache, fileCache);
	 	aq.id(R.id.iRHice23).image(imageURLs[0], memCache, fileCache); //extra copy of the first image for the flipper
	 	
	 	// Index 0 is the first image, so the label shows one hour after the run (see
	 	// validTimeFunction).
	 	currentTimeStep= validTimeFunction(0, run);
    	validTime.setText(currentTimeStep); //first set text to display
    	step.setText("1(60)"); // could be "whatStep" function here
        
	 	flippy.setOnTouchListener(this);
	 	
	 	forward.setOnClickListener(new View.OnClickListener() {
	 		@Override
    		public void onClick(View v) {
    			// The index is increased first and pulled back afterwards, so at the last position
    			// a tap changes neither the flipper nor the labels.
    			imageIndex++;
    			if (imageIndex <= NrImgs-2)
    			{
    				flippy.showNext();
    				currentTimeStep = validTimeFunction(imageIndex, run);
    				validTime.setText(currentTimeStep);
    				stepNr = whatStep(imageIndex);
    				step.setText(String.valueOf(stepNr)+"(60)"); // could be "whatStep" function here
    			}
    			if (imageIndex > NrImgs-2)
    			{imageIndex = NrImgs-2;}
    		}
	 	});
	 	
	 	backward.setOnClickListener(new View.OnClickListener() {
	 		@Override
    		public void onClick(View v) {
    			// Mirror of the forward handler. At index 0 the decrement goes to -1, nothing is
    			// shown, and the index is reset to 0.
    			imageIndex--;
    			if (imageIndex >= 0)
    			{	
    				flippy.showPrevious();
    				currentTimeStep = validTimeFunction(imageIndex, run); 
    				validTime.setText(currentTimeStep);
    				stepNr = whatStep(imageIndex);
    				step.setText(String.valueOf(stepNr)+"(60)"); // could be "whatStep" function here
    			}
    			if (imageIndex < 0)
    			{imageIndex = 0;}
    		}
	 	});
	 	    
 	
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	
		//short pause between touch events
    	try {
			Thread.sleep(50); 
		} catch (InterruptedException e) {
			e.printStackTrace(); 
		}
    	// Each call shifts the last X into oldx, so a swipe is judged from one event to the next,
    	// not from where the finger first landed.
    	oldx = x; //last x becomes old
    	x = event.getX(); 
    	newx = x; 
    	
    		switch (event.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    			// On touch-down the old X comes from an earlier gesture, so the difference is
    			// forced to zero and a press alone never flips an image.
    			newx = oldx; 
    		}
    		
    		//a difference of more than 5 pixels is needed to move forward or backward
    		if (newx - oldx > 5)
    			{	
    			// A move of more than 5 px to the right advances one image. Each further move
    			// event past the threshold advances again, up to the NrImgs-2 limit.
    			imageIndex++;
    			if (imageIndex <= NrImgs-2)
    			{
    				flippy.showNext();
    				currentTimeStep = validTimeFunction(imageIndex, run);
    				validTime.setText(currentTimeStep);
    				stepNr = whatStep(imageIndex);
    				step.setText(String.valueOf(stepNr)+"(60)"); // could be "whatStep" function here
    			}
    			if (imageIndex > NrImgs-2)
    			{imageIndex = NrImgs-2;}
    			}
			
    		if (newx - oldx < -5)
    			{	
    			imageIndex--;
    			if (imageIndex >= 0)
    			{	
    				flippy.showPrevious();
    				currentTimeStep = validTimeFunction(imageIndex, run); 
    				validTime.setText(currentTimeStep);
    				stepNr = whatStep(imageIndex);
    				step.setText(String.valueOf(stepNr)+"(60)"); // could be "whatStep" function here
    			}
    			if (imageIndex < 0)
    			{imageIndex = 0;}
    			}
			
		// Returning true consumes the event; without that the view would not receive the later
		// move events this method depends on.
		return true; 
	}

public static String[] findingURLs(String[] imURLs, int[] d)
{
	
	//Get year, month, etc, and latest ICM run in Integer
	String DAR = latestRunAsText(d);
		
	// Index 0 is hour 001, while index j is hour 3j, padded to three digits. For example, j=3
	// gives "_009" and j=7 gives "_021". j*3 is a multiple of 3, so it is never exactly 10 and one
	// of the two branches always applies.
	imURLs[0] = "http://new.meteo.pl/um/pict/" + DAR + "/RHiH_0000.0_0U_" + DAR + "_001-00.png"; 
	for (int j=1; j<imURLs.length; j++)
	{
		if(j*3<10){			
		imURLs[j] = "http://new.meteo.pl/um/pict/" + DAR + "/RHiH_0000.0_0U_"+ DAR + "_00" + String.valueOf(j*3) + "-00.png";
		}
		if(j*3>10){			
		imURLs[j] = "http://new.meteo.pl/um/pict/" + DAR + "/RHiH_0000.0_0U_" + DAR +  "_0" + String.valueOf(j*3) + "-00.png";
		}
	} //end of for loop   
	     
    // The same array that was passed in is filled and returned.
    return imURLs; //array is String[]
} //end of findingURL


public static int[] latestRun() {
	
	// Each hour from 0 to 23 falls into exactly one of the ranges below, so this -1 is always
	// replaced.
	int latestRuninZ=-1; 

	//get GMT date and time
	Calendar c = Calendar.getInstance(); 
	c.setTimeZone(TimeZone.getTimeZone("GMT"));
	
	//from now
	int years = c.get(Calendar.YEAR);
	int months = c.get(Calendar.MONTH)+1; //from 0 to 11 so add 1 for Jan=1 to Dec=12 print
	int days = c.get(Calendar.DAY_OF_MONTH);
	int hours = c.get(Calendar.HOUR_OF_DAY);
	int minutes = c.get(Calendar.MINUTE);
	
	//find closest hour ICM run
	if (hours>=5 && hours <11 ){latestRuninZ=0;}
	if (hours>=11 && hours <17){latestRuninZ=6;}
	if (hours>=17 && hours <23){latestRuninZ=12;}
	// Before 05 GMT the run is the previous day's 18. The day is stepped back by hand, and the
	// month and year roll back when day 1 becomes day 0. On the 1st of January the month becomes
	// 12 and the year goes back by one.
	if (hours>=23 || hours <5){
		latestRuninZ=18;
		if (hours <5 ){
			days = c.get(Calendar.DAY_OF_MONTH) - 1;
			if (days==0){
				months = c.get(Calendar.MONTH) + 1 -1;
				//number of days in the previous month
				Calendar calendarPreviousMonth = Calendar.getInstance();
				calendarPreviousMonth.setTimeZone(TimeZone.getTimeZone("GMT"));
                calendarPreviousMonth.add(Calendar.MONTH, -1);
                // The previous month's length is the new day, so day 0 becomes the last day of
                // that month.
                days = calendarPreviousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
				if(months==0){
					years = c.get(Calendar.YEAR) - 1;
					months = 12;
				}
			}
				
		}
	}
	
	int[] date = {years, months, days, hours, minutes, latestRuninZ};
		
	return date; 
} 

public static String latestRunAsText(int[] d){
	
	int years = d[0];
	int months = d[1];
	int days = d[2];
	int hours = d[3];
	int minutes = d[4];
	int latestRuninZ = d[5]; 
		 
	//formatting correct display of digits
	String mo = String.valueOf(months);
	String da = String.valueOf(days);
	// Month and day are padded to two digits. For example, month 3 gives "03" and day 12 stays
	// "12".
	if (months < 10){
		mo = "0"+mo;
	}
	if (days < 10){
		da = "0"+da;
	}
			
	//Concatenating all parts
	String latestZ = String.valueOf(latestRuninZ);
	// Run hours 12 and 18 are already two digits; only 0 and 6 need padding. This gives year +
	// month + day + run, the folder and file token used in the URLs.
	if (latestRuninZ == 0)
		{latestZ = "00";}
	if (latestRuninZ == 6)
		{latestZ = "06";}
	
	String dateAndRun = String.valueOf(years)+mo+da+latestZ;
	
	return dateAndRun; 
	
}

public static String validTimeFunction(int timestep, int[] d)
{
	// The run is the one the URLs were built for in onCreate.
	int years = d[0];
	int months = d[1];
	int days = d[2];
	int hours = d[3];
	int minutes = d[4];
	int latestRuninZ = d[5]; 
	
	//add timestep to ICM run time 
	Calendar calValidTime = Calendar.getInstance(); 
	calValidTime.setTimeZone(TimeZone.getTimeZone("GMT"));
	
	calValidTime.set(Calendar.YEAR, years); //set year comes first
	calValidTime.set(Calendar.MONTH, months-1); //set 0 (Jan) to 11 (Dec) 
	calValidTime.set(Calendar.DAY_OF_MONTH, days); //set day comes second
	// The hour is set from the run hour d[5], not from the current hour d[3], so the time is
	// counted from the run.
	calValidTime.set(Calendar.HOUR_OF_DAY, latestRuninZ); //set hour comes third
	calValidTime.set(Calendar.MINUTE, minutes);
	
	// The offset matches the hour in the URLs: index 0 is +1 h, and index j is +3j h. For example,
	// run 18 at index 4 adds 12 h, which is 06Z the next day. Calendar.add carries the change into
	// day and month.
	if (timestep == 0) {calValidTime.add(Calendar.HOUR,timestep+1);} //first image is always 1h after run
	else {calValidTime.add(Calendar.HOUR,timestep*3);}
	
	int monthValid = calValidTime.get(Calendar.MONTH) + 1; //from 0 to 11 so add 1 for Jan=1 to Dec=12 print
	int dayValid = calValidTime.get(Calendar.DAY_OF_MONTH);
	int hourValid = calValidTime.get(Calendar.HOUR_OF_DAY);
	
	String hValid = String.valueOf(hourValid);
	if (hourValid < 10){hValid = "0"+hValid;}
	
	String weekDay = "weekday not set yet";
		int dayOfWeek = calValidTime.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek==Calendar.MONDAY){weekDay = "Monday";}
		if (dayOfWeek==Calendar.TUESDAY){weekDay = "Tuesday";}
		if (dayOfWeek==Calendar.WEDNESDAY){weekDay = "Wednesday";}
		if (dayOfWeek==Calendar.THURSDAY){weekDay = "Thursday";}
		if (dayOfWeek==Calendar.FRIDAY){weekDay = "Friday";}
		if (dayOfWeek==Calendar.SATURDAY){weekDay = "Saturday";}
		if (dayOfWeek==Calendar.SUNDAY){weekDay = "Sunday";}
	
	// This builds a label such as "Tuesday 5/3 06Z": day and month are not padded, but the hour
	// is.
	String validDate = weekDay +" "+ dayValid + "/" + monthValid+" "+hValid+"Z"; 

return validDate; 
} //end of validTimeFunction

/**
 * Turns a flipper index into the forecast hour shown in the step label, in the same way as the URL
 * hours: 0 gives 1, and 5 gives 15.
 */
public static int whatStep(int timestep)
{
	int s=0;
	s = timestep*3; 
	if (timestep == 0)
	{s = 1;}
	return s;	
}


}
