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

public class CloudHigh extends Activity implements View.OnTouchListener{

	ViewFlipper flippy;
	float x, oldx, newx;
	TextView test, validTime, step;
	private AQuery aq;
	boolean memCache, fileCache;
	String currentTimeStep;
	String[] imageURLs;
	int NrImgs, j, stepNr;
	int[] run;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloudhigh);

		aq = new AQuery(this);

		memCache = false;
		fileCache = true;
		currentTimeStep = "not set yet";

		// NrImgs must equal the array length and the number of image views filled below.
		imageURLs = new String[22];
		NrImgs = 22;
		j = 0;
		stepNr = -1;

		// flipper
		flippy = (ViewFlipper)findViewById(R.id.vfCldHigh);

		// buttons
		Button forward = (Button) findViewById(R.id.bForward);
		Button backward = (Button) findViewById(R.id.bBackward);

		validTime = (TextView) findViewById(R.id.tvValidTime);
		step = (TextView) findViewById(R.id.tvStep);

		//render images - using URLs from imageURLs[]
		run = latestRun();
		imageURLs = CloudHigh.findingURLs(imageURLs, run);

		aq.id(R.id.iCldHigh1).progress(R.id.progress).image(imageURLs[0], memCache, fileCache);
		aq.id(R.id.iCldHigh2).progress(R.id.progress).image(imageURLs[1], memCache, fileCache);
		aq.id(R.id.iCldHigh3).progress(R.id.progress).image(imageURLs[2], memCache, fileCache);
		aq.id(R.id.iCldHigh4).progress(R.id.progress).image(imageURLs[3], memCache, fileCache);
		aq.id(R.id.iCldHigh5).progress(R.id.progress).image(imageURLs[4], memCache, fileCache);
		aq.id(R.id.iCldHigh6).progress(R.id.progress).image(imageURLs[5], memCache, fileCache);
		aq.id(R.id.iCldHigh7).progress(R.id.progress).image(imageURLs[6], memCache, fileCache);
		aq.id(R.id.iCldHigh8).progress(R.id.progress).image(imageURLs[7], memCache, fileCache);
		aq.id(R.id.iCldHigh9).progress(R.id.progress).image(imageURLs[8], memCache, fileCache);
		aq.id(R.id.iCldHigh10).progress(R.id.progress).image(imageURLs[9], memCache, fileCache);
		aq.id(R.id.iCldHigh11).progress(R.id.progress).image(imageURLs[10], memCache, fileCache);
		aq.id(R.id.iCldHigh12).progress(R.id.progress).image(imageURLs[11], memCache, fileCache);
		aq.id(R.id.iCldHigh13).progress(R.id.progress).image(imageURLs[12], memCache, fileCache);
		aq.id(R.id.iCldHigh14).progress(R.id.progress).image(imageURLs[13], memCache, fileCache);
		aq.id(R.id.iCldHigh15).progress(R.id.progress).image(imageURLs[14], memCache, fileCache);
		aq.id(R.id.iCldHigh16).progress(R.id.progress).image(imageURLs[15], memCache, fileCache);
		aq.id(R.id.iCldHigh17).progress(R.id.progress).image(imageURLs[16], memCache, fileCache);
		aq.id(R.id.iCldHigh18).progress(R.id.progress).image(imageURLs[17], memCache, fileCache);
		aq.id(R.id.iCldHigh19).progress(R.id.progress).image(imageURLs[18], memCache, fileCache);
		aq.id(R.id.iCldHigh20).progress(R.id.progress).image(imageURLs[19], memCache, fileCache);
		aq.id(R.id.iCldHigh21).progress(R.id.progress).image(imageURLs[20], memCache, fileCache);
		aq.id(R.id.iCldHigh22).progress(R.id.progress).image(imageURLs[21], memCache, fileCache);

		//the 23rd view shows the first image again, without progress indicator
		aq.id(R.id.iCldHigh23).image(imageURLs[0], memCache, fileCache);


		currentTimeStep = validTimeFunction(0, run);
		validTime.setText(currentTimeStep);
		// The bracketed 60 is the last lead hour reachable, whatStep(NrImgs-2).
		step.setText("1" + "(" + "60" + ")");

		//define a listener
		flippy.setOnTouchListener(this);


		// forecast advance
		forward.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				j++; //only if j is still <= NrImgs-2 it will advance...
				// j ranges from 0 to NrImgs-2 (20). At the cap the increment is undone without
				// flipping, so the flipper and j stay in step.
				if(j <= NrImgs - 2)//... advance this way; else set j back to the highest index ...
				{
					flippy.showNext();
					currentTimeStep = validTimeFunction(j, run);
					validTime.setText(currentTimeStep);
					stepNr = whatStep(j);
					step.setText(String.valueOf(stepNr) + "(" + "60" + ")");
				}

				if(j > NrImgs - 2) //... and do not advance further
				{
					j = NrImgs - 2;
				}
			}

		});


		// forecast back
		backward.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				j--; //only if j was >= 1, it will fall back
				// At index 0 the decrement is undone without flipping.
				if(j >= 0)
				{
					flippy.showPrevious();
					currentTimeStep = validTimeFunction(j, run);
					validTime.setText(currentTimeStep);
					stepNr = whatStep(j);
					step.setText(String.valueOf(stepNr) + "(" + "60" + ")");
				}
				if(j < 0) //keep the lower threshold at 0
				{
					j = 0;
				}
			}

		});

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// This runs on the UI thread, so handling each touch event is held up by 50 ms.
		try {
			Thread.sleep(50);
		}catch(InterruptedException e){
			e.printStackTrace();
		}

		//used for checking if gesture was in right direction
		oldx = x;

		//get the current x position
		x = event.getX();
		newx = x;

		switch(event.getAction()) {
		// On press the previous x belongs to an earlier gesture, so the difference is zeroed.
		case MotionEvent.ACTION_DOWN:

			//a new touch does not count as movement
			newx = oldx;
		}

		//finger moving to the right: advance
		if ((newx - oldx) > 5){ // on movement to the right newx will increase so newx-oldx>0
			j++;
			if(j <= NrImgs - 2)
			{
				flippy.showNext();
				currentTimeStep = validTimeFunction(j, run);
				validTime.setText(currentTimeStep);
				stepNr = whatStep(j);
				step.setText(String.valueOf(stepNr) + "(" + "60" + ")");

			}
			if(j > NrImgs - 2)
			{
				j = NrImgs - 2;
			}
		}

		//finger moving to the left: go back
		if ((newx - oldx) < -5){
			j--;
			if(j >= 0)
			{
				flippy.showPrevious();
				currentTimeStep = validTimeFunction(j, run);
				validTime.setText(currentTimeStep);
				stepNr = whatStep(j);
				step.setText(String.valueOf(stepNr) + "(" + "60" + ")");

			}
			if(j < 0)
			{
				j = 0;
			}
		}

		// Returning true consumes ACTION_DOWN, which is needed for the view to receive the
		// following move events.
		return true;
	}


	public static String[] findingURLs(String[] imURLs, int[] date) {

		String DAR = latestRunAsText(date);

		// Lead hours follow the index: 0 gives 001, i gives i*3 (i=2 gives 006, i=21 gives 063).
		// i*3 is never 10, so the two branches cover every index, and the padding gives three
		// digits only while i*3 stays below 100.
		imURLs[0] = "http://new.meteo.pl/um/pict/" + DAR + "/CH_H_0000.0_0U_" + DAR + "_" + "001" + "-00.png"; // first image is +1h

		for (int i = 1; i < imURLs.length ; i++) {
			if((i*3) < 10) {
				imURLs[i] = "http://new.meteo.pl/um/pict/" + DAR + "/CH_H_0000.0_0U_" + DAR + "_" + "00" + String.valueOf(i*3) + "-00.png"; //single-digit hours
			}
			if((i*3) > 10) {
				imURLs[i] = "http://new.meteo.pl/um/pict/" + DAR + "/CH_H_0000.0_0U_" + DAR + "_" + "0" + String.valueOf(i*3) + "-00.png"; //two-digit hours
			}
		}

		return imURLs;

	}

	public static int[] latestRun() {

		int latestRuninZ = -1, years, months, days, hours, minutes;

		//initializing time and date with current GMT
		Calendar c = Calendar.getInstance(); 
		c.setTimeZone(TimeZone.getTimeZone("GMT"));
		years = c.get(Calendar.YEAR);
		months = c.get(Calendar.MONTH)+1;
		days = c.get(Calendar.DAY_OF_MONTH);
		hours = c.get(Calendar.HOUR_OF_DAY);
		minutes = c.get(Calendar.MINUTE);

		//choosing the latest model run (0/6/12/18Z) for the current hour
		if (hours>=5 && hours<11) {latestRuninZ = 0;}
		if (hours>=11 && hours<17) {latestRuninZ = 6;}
		if (hours>=17 && hours<23) {latestRuninZ = 12;}
		if (hours>=23 || hours<5) {latestRuninZ = 18;

		if (hours<5) { //before 5GMT the 18Z run is from the previous day...
			days = c.get(Calendar.DAY_OF_MONTH)-1; //...so we just make it one day earlier (-1)
			if(days==0) { //if it would go to 0 we have to make it equal to the number of days in the previous month
				// This is the previous month's 1-based number; for January it becomes 0 and is
				// turned into December of the year before.
				months = c.get(Calendar.MONTH)+1-1; //and also... month is less by 1
				Calendar calendarPreviousMonth = Calendar.getInstance();
				calendarPreviousMonth.setTimeZone(TimeZone.getTimeZone("GMT"));
				calendarPreviousMonth.add(Calendar.MONTH, -1); //calendar one month back
				days = calendarPreviousMonth.getActualMaximum(Calendar.DAY_OF_MONTH); //and it is the day so previous month's maximum possible days number
				if(months==0) { //if it happen to go to 0 we have to take the previous year
					years = c.get(Calendar.YEAR)-1;
					months = 12;
				}
			}
		} 
		} 

		// hours and minutes are the current GMT time, not the run time; callers read the run hour
		// from index 5.
		int[] date = { years, months, days, hours, minutes, latestRuninZ}; 
		return date;

	}

	public static String latestRunAsText(int[] date) {

		int years = date[0];
		int months = date[1];
		int days = date[2];
		int hours = date[3];
		int minutes= date[4];
		int latestRuninZ = date[5];

		String mo = String.valueOf(months), da = String.valueOf(days); //make them text for output concatenation

		//adding zero in front of days/months in order to be consistent with meteo.pl file naming convention
		if (months < 10) {mo = "0" + mo;} 
		if (days < 10) {da = "0" + da;}

		String latestZ = String.valueOf(latestRuninZ); //as above, needed for consistent naming
		if (latestRuninZ == 0) {latestZ = "00";} 
		if (latestRuninZ == 6) {latestZ = "06";}

		// Builds year, two-digit month, two-digit day and two-digit run hour; 12 and 18 already
		// have two digits.
		String dateAndRun = String.valueOf(years) + mo + da + latestZ;
		return dateAndRun;
	}

	public static String validTimeFunction(int timestep, int[] date) {
		String validDate;

		//taking latest run's date and time
		int years = date[0], months = date[1], days = date[2], hours = date[3], minutes = date[4], latestRuninZ = date[5];

		//mind that the above values are integers but at the end all need to be strings

		//always taking latest run and starting from its GMT hour and day/month accordingly
		Calendar calValidTime = Calendar.getInstance();
		calValidTime.setTimeZone(TimeZone.getTimeZone("GMT"));
		calValidTime.set(Calendar.YEAR, years);
		calValidTime.set(Calendar.MONTH, months-1);
		calValidTime.set(Calendar.DAY_OF_MONTH, days);
		calValidTime.set(Calendar.HOUR_OF_DAY,latestRuninZ); //HOUR_OF_DAY means 0-23
		calValidTime.set(Calendar.MINUTE, minutes);

		// Offsets match the lead hours in findingURLs: index 0 is +1h, index j is +3j h.
		// Calendar.add carries past midnight and month ends.
		if(timestep==0) //for 0 timestep the forecast (picture) is 1h after the run (not 0!)
		{
			calValidTime.add(Calendar.HOUR, timestep+1); //shifting (adding hours)
		}
		else
		{
			calValidTime.add(Calendar.HOUR, timestep*3); //shifting (adding hours)
		}


		int monthValid = calValidTime.get(Calendar.MONTH)+1;
		int dayValid = calValidTime.get(Calendar.DAY_OF_MONTH);
		int hourValid = calValidTime.get(Calendar.HOUR_OF_DAY);

		String hValid = String.valueOf(hourValid);
		if(hourValid<10)
		{
			hValid = "0" + hValid; //needs to start with 0X...XZ (e.g. 05Z not 5Z)
		}

		String weekDay = "weekday not set yet";
		int dayOfWeek = calValidTime.get(Calendar.DAY_OF_WEEK);

		if(dayOfWeek==Calendar.MONDAY)
		{
			weekDay = "Monday";
		}
		if(dayOfWeek==Calendar.TUESDAY)
		{
			weekDay = "Tuesday";
		}
		if(dayOfWeek==Calendar.WEDNESDAY)
		{
			weekDay = "Wednesday";
		}
		if(dayOfWeek==Calendar.THURSDAY)
		{
			weekDay = "Thursday";
		}
		if(dayOfWeek==Calendar.FRIDAY)
		{
			weekDay = "Friday";
		}
		if(dayOfWeek==Calendar.SATURDAY)
		{
			weekDay = "Saturday";
		}
		if(dayOfWeek==Calendar.SUNDAY)
		{
			weekDay = "Sunday";
		}

		validDate = weekDay + " " + dayValid + "/" + monthValid +  " " + hValid + "Z";

		return validDate;

	}

	/**
	 * Gives the same lead hours as the image URLs: 1 for index 0, otherwise 3*timestep (20 gives
	 * 60).
	 */
	public static int whatStep(int timestep) { //just to output correctly numbers for user

		int s;
		if(timestep==0)
		{
			s=1;
		}
		else
		{
			s=3*timestep;
		}
		return s;

	}

}
