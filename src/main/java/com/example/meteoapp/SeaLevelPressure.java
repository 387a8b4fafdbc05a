/*
 * Displays a sequence of forecast map images for the most recent model run and lets the user page
 * through them. onCreate computes the run with latestRun, builds 22 image addresses with
 * findingURLs (which encodes the run through latestRunAsText), and loads each one into its own
 * child of a ViewFlipper through AQuery. The buttons and horizontal drags all move the shared
 * index j together with the flipper, then refresh both labels from validTimeFunction and whatStep.
 * Every move clamps j to 0..NrImgs-2 so that it stays aligned with the flipper's displayed child.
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

public class SeaLevelPressure extends Activity implements View.OnTouchListener{

	private AQuery aq;
	
	/**
	 * Passed to every image call: images are cached on disk but not in memory.
	 */
	boolean memCache;
	boolean fileCache;
	
	ViewFlipper flippy;

	/**
	 * Sets the navigation upper bound NrImgs-2, so j never exceeds 20.
	 */
	int NrImgs;
	/**
	 * Layout is {year, month 1-12, day, hour, minute, run hour}, as built by latestRun.
	 */
	int[] run;
	String currentTimeStep;	
	
	/**
	 * Holds the previous and current touch x positions; their difference decides whether a touch
	 * counts as a swipe.
	 */
	float oldx, newx, x;
	/**
	 * Index of the shown image, shared by both buttons and the touch handler.
	 */
	int j;
	
	TextView validTime, step, test;
	int stepNr;
	
	String[] imageURLs;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sealevelpressure);
		aq = new AQuery(this);	
		
		memCache = false;
		fileCache = true;
		currentTimeStep = "not set yet";
		// Sized to match NrImgs; the two values are set separately, so they must be changed
		// together.
		imageURLs = new String[22];
		NrImgs = 22;
		j=0;
		stepNr = -1 ;
		
		flippy = (ViewFlipper) findViewById(R.id.vfSLP);
		Button forward = (Button)findViewById(R.id.bForward);
		Button backward = (Button)findViewById(R.id.bBackward);
		validTime = (TextView)findViewById(R.id.tvValidTime);
		step = (TextView)findViewById(R.id.tvStep);
		
		// Must run before the address list and the labels are built, because both read this array.
		run = latestRun();
		imageURLs = findingURLs(imageURLs, run);
		
		aq.id(R.id.iSLP1).progress(R.id.progress).image(imageURLs[0], memCache, fileCache);
		aq.id(R.id.iSLP2).progress(R.id.progress).image(imageURLs[1], memCache, fileCache);
		aq.id(R.id.iSLP3).progress(R.id.progress).image(imageURLs[2], memCache, fileCache);
		aq.id(R.id.iSLP4).progress(R.id.progress).image(imageURLs[3], memCache, fileCache);
		aq.id(R.id.iSLP5).progress(R.id.progress).image(imageURLs[4], memCache, fileCache);
		aq.id(R.id.iSLP6).progress(R.id.progress).image(imageURLs[5], memCache, fileCache);
		aq.id(R.id.iSLP7).progress(R.id.progress).image(imageURLs[6], memCache, fileCache);
		aq.id(R.id.iSLP8).progress(R.id.progress).image(imageURLs[7], memCache, fileCache);
		aq.id(R.id.iSLP9).progress(R.id.progress).image(imageURLs[8], memCache, fileCache);
		aq.id(R.id.iSLP10).progress(R.id.progress).image(imageURLs[9], memCache, fileCache);
		aq.id(R.id.iSLP11).progress(R.id.progress).image(imageURLs[10], memCache, fileCache);
		aq.id(R.id.iSLP12).progress(R.id.progress).image(imageURLs[11], memCache, fileCache);
		aq.id(R.id.iSLP13).progress(R.id.progress).image(imageURLs[12], memCache, fileCache);
		aq.id(R.id.iSLP14).progress(R.id.progress).image(imageURLs[13], memCache, fileCache);
		aq.id(R.id.iSLP15).progress(R.id.progress).image(imageURLs[14], memCache, fileCache);
		aq.id(R.id.iSLP16).progress(R.id.progress).image(imageURLs[15], memCache, fileCache);
		aq.id(R.id.iSLP17).progress(R.id.progress).image(imageURLs[16], memCache, fileCache);
		aq.id(R.id.iSLP18).progress(R.id.progress).image(imageURLs[17], memCache, fileCache);
		aq.id(R.id.iSLP19).progress(R.id.progress).image(imageURLs[18], memCache, fileCache);
		aq.id(R.id.iSLP20).progress(R.id.progress).image(imageURLs[19], memCache, fileCache);
		aq.id(R.id.iSLP21).progress(R.id.progress).image(imageURLs[20], memCache, fileCache);
		// The 23rd child gets the first image again, without a progress indicator.
		aq.id(R.id.iSLP22).progress(R.id.progress).image(imageURLs[21], memCache, fileCache);aq.id(R.id.iSLP23).image(imageURLs[0], memCache, fileCache);
		
		currentTimeStep = validTimeFunction(0, run);
		validTime.setText(currentTimeStep);
		// Matches whatStep(0), which is 1.
		step.setText("1(60)");
		
		flippy.setOnTouchListener(this);	
		
		forward.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
			// Increments first and flips only while the index is in range; at the end j overshoots
			// by one and is pulled back, so the flipper and j stay aligned.
			j++;
				
			if (j<=(NrImgs-2))
			{flippy.showNext();
			currentTimeStep = validTimeFunction(j, run);
			validTime.setText(currentTimeStep);
			stepNr = whatStep(j);
			step.setText(String.valueOf(stepNr)+"(60)");}
			
			if (j>(NrImgs-2))
			{j=(NrImgs-2);}
			}
			
		});
		
		backward.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Mirrors forward: decrement, flip only if j is still at least 0, then clamp back
				// to 0.
				j--;
				
				if(j>=0)
				{flippy.showPrevious();
				currentTimeStep = validTimeFunction(j, run);
				validTime.setText(currentTimeStep);
				stepNr = whatStep(j);
				step.setText(String.valueOf(stepNr)+"(60)");}
				
				if (j<0)
				{j=0;}
				
			}
			
		});
		
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		try {
	        // Blocks the calling UI thread for 50 ms on every touch event before the position is
	        // read.
	        Thread.sleep(50);
	    } catch (InterruptedException e) {
	        e.printStackTrace();
	    }
			
			oldx=x;
			x=event.getX();
			newx = x;
			
			switch (event.getAction()) {
			
			// On touch down the difference is forced to zero, so a jump from the last gesture's
			// final x does not count as a swipe.
			case MotionEvent.ACTION_DOWN: {newx=oldx;break;}
			default: break;
			}
			
			// Each event that moves more than 5 px to the right advances one image, so one long
			// drag can advance several. For example, x going from 100 to 108 between events gives
			// +8, which shows the next image.
			if ((newx-oldx)>5) 
			{
				j++;
				
				if (j<=(NrImgs-2))
				{flippy.showNext();
				currentTimeStep = validTimeFunction(j, run);
				validTime.setText(currentTimeStep);
				stepNr = whatStep(j);
				step.setText(String.valueOf(stepNr)+"(60)");}
				
				if (j>(NrImgs-2))
				{j=(NrImgs-2);}
		    }
			
			if ((newx-oldx)<-5) 
			{
				j--;
				
				
				if(j>=0)
				{
				flippy.showPrevious();
				currentTimeStep = validTimeFunction(j, run);
				validTime.setText(currentTimeStep);
				stepNr = whatStep(j);
				step.setText(String.valueOf(stepNr)+"(60)");}
				
				if (j<0)
				{j=0;}
				
								
		    }
			
			// Consumes the event so that later move events keep arriving at this listener.
			return true;
			
			}
	
	
	//zmienna DAR ma posta? roku, miesi?ca, dnia i nr epoki ji? badania
	public static String[] findingURLs(String[] imURLs, int[] date){
		
		
		// Holds the year, two-digit month, two-digit day and two-digit run hour joined without
		// separators.
		String DAR = latestRunAsText(date);
		imURLs[0] = "http://new.meteo.pl/um/pict/"+DAR+"/SLPH_0000.0_0U_"+DAR+"_001-00.png";
		
		// Index i maps to forecast hour i*3, padded to three digits: i=2 gives 006 and i=5 gives
		// 015, while index 0 uses 001. Because i*3 is never 10, one of the two branches covers
		// every i of 1 or more.
		for (int i=1;i<imURLs.length;i++){
		if(i*3<10){ imURLs[i] = "http://new.meteo.pl/um/pict/"+DAR+"/SLPH_0000.0_0U_"+DAR+"_00"+String.valueOf(i*3)+"-00.png"; }
		if(i*3>10){ imURLs[i] = "http://new.meteo.pl/um/pict/"+DAR+"/SLPH_0000.0_0U_"+DAR+"_0"+String.valueOf(i*3)+"-00.png"; }
		}
		return imURLs;
	}
		
	public static int[] latestRun()
	{
		// Stays -1 only if no branch matches; the four ranges cover every hour from 0 to 23.
		int latestRuninZ = -1;
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		int years, months, days, hours, minutes;
		years = c.get(Calendar.YEAR);
		months = c.get(Calendar.MONTH)+1;
		days = c.get(Calendar.DAY_OF_MONTH);
		hours =c.get(Calendar.HOUR_OF_DAY);
		minutes = c.get(Calendar.MINUTE);
        
		// Picks the run from the current GMT hour with a five-hour lag: hour 12 gives run 6, and
		// hour 3 gives run 18 of the previous day.
		if(hours>=5 & hours<11)
		{latestRuninZ = 0;}
		if(hours>=11 & hours<17)
		{latestRuninZ = 6;}
		if(hours>=17 & hours<23)
		{latestRuninZ = 12;}
		if(hours>= 23 || hours<5)
		{latestRuninZ = 18;
		// Before 05 the 18 run belongs to yesterday. Day 0 rolls back to the last day of the
		// previous month, and month 0 rolls back to December of the previous year. Hour and minute
		// stay those of the current time.
		if(hours<5)
		{	days = c.get(Calendar.DAY_OF_MONTH)-1;
			if(days==0){months = c.get(Calendar.MONTH)+1-1;
			Calendar calendarPreviousMonth = Calendar.getInstance();
			calendarPreviousMonth.setTimeZone(TimeZone.getTimeZone("GMT"));
			calendarPreviousMonth.add(Calendar.MONTH, -1);
			days = calendarPreviousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
			if(months==0){years = c.get(Calendar.YEAR)-1;
			months = 12;
			}}}
		}
		
		int[] date = {years,months,days,hours,minutes,latestRuninZ};
		return date;
	}
	
	public static String latestRunAsText(int[] date)
	{	
		int years,months,days,hours,minutes,latestRuninZ;
		years = date[0];
		months = date[1];
		days = date[2];
		hours = date[3];
		minutes = date[4];
		latestRuninZ = date[5];
		
		String mo = String.valueOf(months), da = String.valueOf(days);
		if(months<10){mo = "0"+mo;}
		if(days<10){da = "0"+da;}
		
		String latestZ = String.valueOf(latestRuninZ);
		
		// Pads 0 and 6 to two digits; 12 and 18 already have two.
		if(latestRuninZ==0)latestZ = "00";
		if(latestRuninZ==6)latestZ = "06";
		
		String dateAndRun = String.valueOf(years)+mo+da+latestZ;
		
		return dateAndRun;
	}
	
	public static String validTimeFunction(int timestep, int[] date){
		
		
		int years,months,days,hours,minutes,latestRuninZ;
		years = date[0];
		months = date[1];
		days = date[2];
		hours = date[3];
		minutes = date[4];
		latestRuninZ = date[5];
		
		// Builds the run start time in GMT from the array; minutes are copied and seconds keep
		// their current value.
		Calendar calValidTime = Calendar.getInstance();
		calValidTime.setTimeZone(TimeZone.getTimeZone("GMT"));
		calValidTime.set(Calendar.YEAR,years);
		calValidTime.set(Calendar.MONTH,months-1);
		calValidTime.set(Calendar.DAY_OF_MONTH,days);
		calValidTime.set(Calendar.HOUR_OF_DAY,latestRuninZ);
		calValidTime.set(Calendar.MINUTE,minutes);
		
		// Step 0 adds 1 hour and any other step adds step*3 hours, matching the file hours in
		// findingURLs. For example, run 12 with j=4 gives 24, which is 00 of the next day.
		if(timestep==0)
		{calValidTime.add(Calendar.HOUR, timestep+1); }//ten if tylko dlatego, ze dla pierwszego czasu dajemy krok 1 a nie 0
		else
		{calValidTime.add(Calendar.HOUR, timestep*3);}
		
		
		int monthValid = calValidTime.get(Calendar.MONTH)+1;
		int dayValid =calValidTime.get(Calendar.DAY_OF_MONTH);
		int hourValid = calValidTime.get(Calendar.HOUR_OF_DAY);
		
		String hValid = String.valueOf(hourValid);
		if(hourValid<10){hValid = "0"+hValid;}
		
		
		
		String weekDay = "weekday not set yet";
		
		int dayOfWeek = calValidTime.get(Calendar.DAY_OF_WEEK);
		
		if(dayOfWeek==Calendar.MONDAY){weekDay = "Monday";}
		if(dayOfWeek==Calendar.TUESDAY){weekDay = "Tuesday";}
		if(dayOfWeek==Calendar.WEDNESDAY){weekDay = "Wednesday";}
		if(dayOfWeek==Calendar.THURSDAY){weekDay = "Thursday";}
		if(dayOfWeek==Calendar.FRIDAY){weekDay = "Friday";}
		if(dayOfWeek==Calendar.SATURDAY){weekDay = "Saturday";}
		if(dayOfWeek==Calendar.SUNDAY){weekDay = "Sunday";}
		
		// Formats as weekday, then unpadded day/month, then the two-digit hour followed by Z.
		String validDate = weekDay+" "+dayValid+"/"+monthValid+" "+hValid+"Z";
		
		return validDate;
	}
	
	/**
	 * Uses the same hour rule as validTimeFunction and findingURLs; callers append "(60)" to the
	 * result.
	 */
	public static int whatStep(int timestep)
	{ int s;
	
		if(timestep==0)
		{s = 1;}
		else
		{s = timestep*3;}
	
	
		return s;
	
	}

}
