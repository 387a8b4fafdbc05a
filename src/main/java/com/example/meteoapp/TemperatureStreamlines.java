/*
 * Shows a sequence of forecast charts in a ViewFlipper and lets the user step through them with
 * buttons or horizontal drags. On creation it works out the newest model run from the current GMT
 * time, builds the chart addresses for that run and starts an AQuery load for each image view. The
 * two button handlers and onTouch share imageIndex, keep it between 0 and NrImgs-2, and after each
 * move refresh the valid-time and step labels from the same run array. The static helpers turn
 * that run array into address text, a valid time and a step number, so latestRun has to run before
 * any of them.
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

public class TemperatureStreamlines extends Activity implements View.OnTouchListener{

	private AQuery aq; 
	
	//VIEWFLIPER
	ViewFlipper flippy;
	
	//FLIPPING IMAGES
	boolean memCache;
	/**
	 * Passed with memCache to every AQuery image call: memory caching is off and downloaded charts
	 * go to the file cache.
	 */
	boolean fileCache;
	/**
	 * Position of the chart on screen; the click and touch handlers keep it in 0..NrImgs-2 so it
	 * moves in step with the flipper.
	 */
	int imageIndex;
	String[] imageURLs;
	int NrImgs;
	/**
	 * Output of latestRun: year, 1-based month, day, current hour, current minute and run hour,
	 * read by position in the helpers.
	 */
	int[] run;
	/**
	 * currentX carries the last event's x between onTouch calls, so oldX holds the previous
	 * event's x and newX the current one.
	 */
	float currentX;
	float oldX;
	float newX;
	TextView validTime;
	TextView step;
	/**
	 * Forecast hour shown in the step label, from whatStep; stays -1 until the first move.
	 */
	int stepNr;

	TextView test;
	String currentTimeStep;

	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temperaturestreamlines);
		aq = new AQuery(this);

		memCache = false;
		fileCache = true;
		currentTimeStep ="not set yet";
		// 22 slots, one per flipped image view filled below; NrImgs must stay equal to this length
		// because the handlers bound imageIndex with it.
		imageURLs = new String[22];
		NrImgs = 22;
		imageIndex = 0;
		stepNr = -1;
		
	
		flippy = (ViewFlipper) findViewById(R.id.vfTstream);
		Button forward = (Button) findViewById(R.id.bForward);
		Button backward = (Button) findViewById(R.id.bBackward);
		validTime = (TextView) findViewById(R.id.tvValidTime);
		step = (TextView) findViewById(R.id.tvStep);
		
		
		// Getting images
		run = latestRun();
		// run must be set first, since both the addresses and every valid-time label are derived
		// from it.
		imageURLs = findingURLs(imageURLs, run);
		
		// Each view starts its own asynchronous load with a shared progress indicator; view
		// iTstreamk gets imageURLs[k-1].
		aq.id(R.id.iTstream1).progress(R.id.progress).image(imageURLs[0], memCache, fileCache);
		aq.id(R.id.iTstream2).progress(R.id.progress).image(imageURLs[1], memCache, fileCache);
		aq.id(R.id.iTstream3).progress(R.id.progress).image(imageURLs[2], memCache, fileCache);
		aq.id(R.id.iTstream4).progress(R.id.progress).image(imageURLs[3], memCache, fileCache);
		aq.id(R.id.iTstream5).progress(R.id.progress).image(imageURLs[4], memCache, fileCache);
		aq.id(R.id.iTstream6).progress(R.id.progress).image(imageURLs[5], memCache, fileCache);
		aq.id(R.id.iTstream7).progress(R.id.progress).image(imageURLs[6], memCache, fileCache);
		aq.id(R.id.iTstream8).progress(R.id.progress).image(imageURLs[7], memCache, fileCache);
		aq.id(R.id.iTstream9).progress(R.id.progress).image(imageURLs[8], memCache, fileCache);
		aq.id(R.id.iTstream10).progress(R.id.progress).image(imageURLs[9], memCache, fileCache);
		aq.id(R.id.iTstream11).progress(R.id.progress).image(imageURLs[10], memCache, fileCache);
		aq.id(R.id.iTstream12).progress(R.id.progress).image(imageURLs[11], memCache, fileCache);
		aq.id(R.id.iTstream13).progress(R.id.progress).image(imageURLs[12], memCache, fileCache);
		aq.id(R.id.iTstream14).progress(R.id.progress).image(imageURLs[13], memCache, fileCache);
		aq.id(R.id.iTstream15).progress(R.id.progress).image(imageURLs[14], memCache, fileCache); 
		aq.id(R.id.iTstream16).progress(R.id.progress).image(imageURLs[15], memCache, fileCache); 
		aq.id(R.id.iTstream17).progress(R.id.progress).image(imageURLs[16], memCache, fileCache); 
		aq.id(R.id.iTstream18).progress(R.id.progress).image(imageURLs[17], memCache, fileCache); 
		aq.id(R.id.iTstream19).progress(R.id.progress).image(imageURLs[18], memCache, fileCache);
		aq.id(R.id.iTstream20).progress(R.id.progress).image(imageURLs[19], memCache, fileCache);
		aq.id(R.id.iTstream21).progress(R.id.progress).image(imageURLs[20], memCache, fileCache); 
		aq.id(R.id.iTstream22).progress(R.id.progress).image(imageURLs[21], memCache, fileCache);

		// The 23rd view gets the first chart again, without a progress indicator.
		aq.id(R.id.iTstream23).image(imageURLs[0], memCache, fileCache);
		
		
		// Writing out validTime
		currentTimeStep = validTimeFunction(0, run);
		validTime.setText(currentTimeStep);
		// Matches whatStep(0), which labels the first chart as hour 1.
		step.setText("1(60)");
		
	
		
		flippy.setOnTouchListener(this);
			
			
		// Change pictures by clicking on buttons	
		View.OnClickListener listenerForward = new View.OnClickListener(){
			@Override
		    public void onClick(View v) {
		    	imageIndex++;
		    	// With NrImgs 22 the flipper advances only while the new index is at most 20; the
		    	// clamp below undoes any overshoot so a later backward press moves straight away.
		    	if (imageIndex<=NrImgs-2)
		    	{
		    		flippy.showNext();
		    		currentTimeStep = validTimeFunction(imageIndex, run);
		    		validTime.setText(currentTimeStep);
		    		stepNr = whatStep(imageIndex);
		    		step.setText(String.valueOf(stepNr)+"(60)");
		    	}
		    	
		    	if (imageIndex>NrImgs-2)
		    	{
		    		imageIndex = NrImgs-2;
		    	}
		    }  		    
		};
		forward.setOnClickListener(listenerForward);
		
		View.OnClickListener listenerBackward = new View.OnClickListener(){
			@Override
		    public void onClick(View v) {
		    	// Mirror of the forward handler, clamped at 0 so a press on the first chart leaves
		    	// it shown.
		    	imageIndex--;
		    	if (imageIndex>=0)
		    	{	
			     	flippy.showPrevious();
			     	currentTimeStep = validTimeFunction(imageIndex, run);
		    		validTime.setText(currentTimeStep);
		    		stepNr = whatStep(imageIndex);
		    		step.setText(String.valueOf(stepNr)+"(60)");
		    	}
		    	if (imageIndex<0)
		    	{
		    		imageIndex = 0;
		    	}
		    }  		    
		};
		backward.setOnClickListener(listenerBackward);
		
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
        
		// Shifts the previous x into oldX before reading the new one, so a drag is measured
		// between two successive events.
		oldX = currentX;
		currentX = event.getX();
		newX = currentX;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_DOWN:
			// A press starts a new gesture, so its difference is forced to zero and an x left over
			// from the previous gesture cannot trigger a flip.
			newX = oldX;
			break;
		case MotionEvent.ACTION_MOVE:
			break;
	    }
		
		
		// Showing next/previous pictures with flip or by lookback
		if (newX-oldX > 5) 
		{
            imageIndex++;
            if (imageIndex<=NrImgs-2){
            	flippy.showNext();
            	currentTimeStep = validTimeFunction(imageIndex, run);
            	validTime.setText(currentTimeStep);
            	stepNr = whatStep(imageIndex);
    		    step.setText(String.valueOf(stepNr)+"(60)");

            } 
            if (imageIndex>NrImgs-2){
            	imageIndex = NrImgs-2;
            	}
		}
		   
		if (newX - oldX < -5) 
		{
			imageIndex--;
			if (imageIndex>=0){
	        	flippy.showPrevious();
	        	currentTimeStep = validTimeFunction(imageIndex, run);
	        	validTime.setText(currentTimeStep);
	        	stepNr = whatStep(imageIndex);
	       		step.setText(String.valueOf(stepNr)+"(60)");
			}
			if (imageIndex<0){
	        	imageIndex = 0;
	        	}
					
		}		
		   		
		
		// Returning true consumes the press, so the following move and up events keep arriving
		// here.
		return true;
	}
	
	
	
	
	
	
	// Function creates an array with all URL to the images
	public static String[] findingURLs(String[] imURLs, int[] date) {
		// Finding out the date and run of newest forecast
		String runDate = latestRunAsText(date);
	

		
		// Index 0 is the first-hour chart (001); index i is hour i*3 padded to three digits, e.g.
		// i=2 gives 006 and i=21 gives 063. Because i*3 is never 10, the two ifs together cover
		// every i. The array passed in is filled in place and also returned.
		imURLs[0]="http://new.meteo.pl/um/pict/"+runDate+"/T+WH_0000.0_0U_"+runDate+"_001-00.png";
		for(int i=1; i <imURLs.length; i++)
		{
			if (i*3<10)
			{
				imURLs[i]="http://new.meteo.pl/um/pict/"+runDate+"/T+WH_0000.0_0U_"+runDate+"_00"+String.valueOf(i*3)+"-00.png";
			}
			if (i*3>10)
			{
				imURLs[i]="http://new.meteo.pl/um/pict/"+runDate+"/T+WH_0000.0_0U_"+runDate+"_0"+String.valueOf(i*3)+"-00.png";
			}

		}
		return imURLs;
	}
	
	
	
	// Function finds out the newest possible run from the UM OPR
	public static int[] latestRun (){
		// Getting it in GMT
		int years = -1;
		int months = -1;
		int days = -1;
		int hours = -1;
		int minutes  = -1;
		int latestRuninZ = -1;

		// Reads the current date and time in GMT; the month is converted to 1-based.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		years = calendar.get(Calendar.YEAR);
		months = calendar.get(Calendar.MONTH)+1;
		days = calendar.get(Calendar.DATE);
		hours = calendar.get(Calendar.HOUR_OF_DAY);
		minutes = calendar.get(Calendar.MINUTE);
	
		
		
		// Picks the last run hour at least 5 hours before now: 05–10 GMT gives 00, 11–16 gives 06,
		// 17–22 gives 12, and 23 or 00–04 gives 18.
		if(hours >= 5 && hours < 11 )
		{
			latestRuninZ = 00;

		}
		
		if(hours >= 11 && hours < 17 )
		{
			latestRuninZ = 06;
		
		}
		if(hours >= 17 && hours < 23 )
		{
			latestRuninZ = 12;
		
		}
		if(hours >=23 || hours <5 )
		{
			latestRuninZ = 18;
			// Before 05 GMT the 18 run belongs to the previous day, while at 23 the date stays.
			// Example: 03:00 on the 1st gives day 0, so the month steps back and the day becomes
			// that month's last day; on 1 January the month becomes 0, so the year drops by one
			// and the month becomes 12.
			if (hours < 5)
			{
			// Setting date to previous day, if it is before 5 o'clock. 
			days = calendar.get(Calendar.DATE)-1;
				if (days == 0)
				{
					months = calendar.get(Calendar.MONTH)+1-1;
					// setting last day of previous month
					Calendar calendarPreviousMonth = Calendar.getInstance();
					calendarPreviousMonth.setTimeZone(TimeZone.getTimeZone("GMT"));
					calendarPreviousMonth.add(Calendar.MONTH, -1);
					 days = calendarPreviousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
	
					if (months ==0)
					{
						years = calendar.get(Calendar.YEAR)-1;
						months = 12 ;
					}
				}
			}

			
		}	
		
		// hours and minutes are the current time, not the run's; only validTimeFunction uses
		// minutes.
		int[] date = {years, months, days, hours, minutes, latestRuninZ};
		return date;
	}
	
		
		
	// Function converts date into String. If needed.	
	public static String latestRunAsText ( int[] date){
		
			
		int years = date[0];
		int months = date[1];
		int days = date[2];
		int hours = date[3];
		int minutes  = date[4];
		int latestRuninZ = date[5];

	
		
		// Builds year, two-digit month, two-digit day and two-digit run hour; e.g. month 3, day 7
		// and run 6 give the year followed by 030706.
		String mo = String.valueOf(months);
		String da = String.valueOf(days);

		if (months < 10)
		{
			mo = "0"+mo;
		}	
		if (days < 10)
		{
			da = "0"+da;		
		}
		
		
		String latestZ = String.valueOf( latestRuninZ );
		// Only runs 0 and 6 need padding, since 12 and 18 already have two digits.
		if(latestRuninZ == 0){latestZ = "00";}
		if(latestRuninZ == 6){latestZ = "06";}
		
		  String dateAndRun =    String.valueOf(years) + mo + da + latestZ;	
		return dateAndRun;
	}	
	
	
	// Function converts timestep to valid time of the chart
	public static String validTimeFunction(int timestep, int[] date)
	{

		int years = date[0];
		int months = date[1];
		int days = date[2];
		int hours = date[3];
		int minutes  = date[4];
		int latestRuninZ = date[5];
				
		
	
		// Starts from the run's date and run hour in GMT; the minute field does not appear in the
		// result.
		Calendar calValidTime = Calendar.getInstance();
		calValidTime.setTimeZone(TimeZone.getTimeZone("GMT"));
		calValidTime.set(Calendar.YEAR, years);
		calValidTime.set(Calendar.MONTH, months-1);
		calValidTime.set(Calendar.DATE, days);
		calValidTime.set(Calendar.HOUR_OF_DAY, latestRuninZ);
		calValidTime.set(Calendar.MINUTE, minutes );
		
		// Step 0 is one hour after the run and step n is 3n hours; Calendar rolls the date over,
		// e.g. run 18 plus step 3 (9 hours) gives 03Z the next day.
		if(timestep == 0) {
			calValidTime.add(Calendar.HOUR, timestep+1);
		}
		else {
			calValidTime.add(Calendar.HOUR, timestep*3);
		}
		
		
		int monthValid = calValidTime.get(Calendar.MONTH)+1;
		int dayValid = calValidTime.get(Calendar.DATE);
		int hourValid = calValidTime.get(Calendar.HOUR_OF_DAY);
		String hValid = String.valueOf(hourValid);
	
		if(hourValid<10) {
			hValid = "0"+hValid;
		}		
		
		String weekDay = "weekday not set yet";
		int dayOfWeek = calValidTime.get(Calendar.DAY_OF_WEEK);

		if(dayOfWeek == Calendar.MONDAY) {weekDay = "Monday";}
		if(dayOfWeek == Calendar.TUESDAY) {weekDay = "Tuesday";}
		if(dayOfWeek == Calendar.WEDNESDAY) {weekDay = "Wednesday";}
		if(dayOfWeek == Calendar.THURSDAY) {weekDay = "Thursday";}
		if(dayOfWeek == Calendar.FRIDAY) {weekDay = "Friday";}
		if(dayOfWeek == Calendar.SATURDAY) {weekDay = "Saturday";}
		if(dayOfWeek == Calendar.SUNDAY) {weekDay = "Sunday";}
	
		
		// Gives text like "Tuesday 7/3 09Z": day and month unpadded, hour padded to two digits.
		String validDate = weekDay+" "+dayValid+"/"+monthValid+" "+hValid+"Z";
		
		
		return validDate;
	}
	
	
	// Function converts number of image into step
	public static int whatStep(int timestep)
	{
		int stepValue;
		// Same hour offsets as validTimeFunction and the file names: 0 gives 1 and n gives 3n,
		// e.g. index 20 gives 60.
		if(timestep == 0) {
			stepValue = 1;
		}
		else{
			stepValue = timestep*3;
		}
		return stepValue;
	}

}
