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

public class Tsurface extends Activity implements View.OnTouchListener{
	
	private AQuery aq;
	
	boolean memCache;
	boolean fileCache;
	String currentTimeStep;
	
	//For image flipping:
	ViewFlipper flippy;
	float lastX;
	float currentX;
	float previousX;	
	
	//testing	
	TextView test;
	
	String[] imageURLs;
	int NrImgs;
	int[] run;
	int imageIndex;
	
	//TextView
	TextView validTime;
	TextView step;
	int stepNr; //number of 3 hourly time step
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.tsurface);
		aq=new AQuery(this);	 
		memCache = false; //false= no memory cache
		fileCache = true; //true= use file cache
		currentTimeStep = "not set yet"; 
		// The length drives the URL loop and must match NrImgs and the 22 image views.
		imageURLs = new String[22]; //one URL per time step: SEE NrImgs!
		NrImgs = 22; //number of time steps
		imageIndex=0;
		stepNr=-1; //nr of a step e.g. 1, 3, 6, etc.
		//flipper
		flippy = (ViewFlipper) findViewById(R.id.vfTsurf);	
		//buttons
		Button forward = (Button)findViewById(R.id.bForward);
	    final Button backward = (Button)findViewById(R.id.bBackward);
		//TextView		
		validTime = (TextView) findViewById(R.id.tvValidTime);
		step = (TextView) findViewById(R.id.tvStep);
		
		//ADD IMAGES ========================================//
		//Method that returns an array with adresses of 22 png pictures
		//from new.meteo.pl, ADD here the images:
		run = latestRun();
		imageURLs = findingURLs(imageURLs, run);	
		aq.id(R.id.iTsurf1).progress(R.id.progress).image(imageURLs[0], memCache, fileCache);
		aq.id(R.id.iTsurf2).progress(R.id.progress).image(imageURLs[1], memCache, fileCache);
		aq.id(R.id.iTsurf3).progress(R.id.progress).image(imageURLs[2], memCache, fileCache);
		aq.id(R.id.iTsurf4).progress(R.id.progress).image(imageURLs[3], memCache, fileCache);
		aq.id(R.id.iTsurf5).progress(R.id.progress).image(imageURLs[4], memCache, fileCache);
		aq.id(R.id.iTsurf6).progress(R.id.progress).image(imageURLs[5], memCache, fileCache);
		aq.id(R.id.iTsurf7).progress(R.id.progress).image(imageURLs[6], memCache, fileCache);
		aq.id(R.id.iTsurf8).progress(R.id.progress).image(imageURLs[7], memCache, fileCache);
		aq.id(R.id.iTsurf9).progress(R.id.progress).image(imageURLs[8], memCache, fileCache);
		aq.id(R.id.iTsurf10).progress(R.id.progress).image(imageURLs[9], memCache, fileCache);
		aq.id(R.id.iTsurf11).progress(R.id.progress).image(imageURLs[10], memCache, fileCache);		
		aq.id(R.id.iTsurf12).progress(R.id.progress).image(imageURLs[11], memCache, fileCache);
		aq.id(R.id.iTsurf13).progress(R.id.progress).image(imageURLs[12], memCache, fileCache);
		aq.id(R.id.iTsurf14).progress(R.id.progress).image(imageURLs[13], memCache, fileCache);
		aq.id(R.id.iTsurf15).progress(R.id.progress).image(imageURLs[14], memCache, fileCache);
		aq.id(R.id.iTsurf16).progress(R.id.progress).image(imageURLs[15], memCache, fileCache);
		aq.id(R.id.iTsurf17).progress(R.id.progress).image(imageURLs[16], memCache, fileCache);
		aq.id(R.id.iTsurf18).progress(R.id.progress).image(imageURLs[17], memCache, fileCache);
		aq.id(R.id.iTsurf19).progress(R.id.progress).image(imageURLs[18], memCache, fileCache);
		aq.id(R.id.iTsurf20).progress(R.id.progress).image(imageURLs[19], memCache, fileCache);		
		aq.id(R.id.iTsurf21).progress(R.id.progress).image(imageURLs[20], memCache, fileCache);
		aq.id(R.id.iTsurf22).progress(R.id.progress).image(imageURLs[21], memCache, fileCache);
    
		//set current image:
		aq.id(R.id.iTsurf23).image(imageURLs[0], memCache, fileCache);

		//print valid time for the first image:
		currentTimeStep=validTimeFunction(0, run);
		validTime.setText(currentTimeStep);
		
		// "1" matches whatStep(0).
		step.setText("1(60)");
		
		//flipping:	
		flippy.setOnTouchListener(this);		
		
		View.OnClickListener forwardListener= new View.OnClickListener() {
			public void onClick(View v) {
				imageIndex++;
				// The index stays within 0..NrImgs-2 (0..20), so the labels follow the flipper. At
				// the end the increment is taken back and nothing changes.
				if(imageIndex<=NrImgs-2){
				flippy.showNext();
				
				//print valid time for the next image:
				currentTimeStep=validTimeFunction(imageIndex, run);
				validTime.setText(currentTimeStep);
				
				//change value of TextView2:
				stepNr = whatStep(imageIndex);
				step.setText(String.valueOf(stepNr)+"(60)");
				}
				else{
					if (imageIndex> NrImgs-2){
						imageIndex=NrImgs-2;
					}
				}
			}  
		};	

		forward.setOnClickListener(forwardListener);
	    	    
		//backward button:
		  View.OnClickListener backwardListener= new View.OnClickListener() {
				public void onClick(View v) {
					imageIndex--;
					if(imageIndex>=0){
					flippy.showPrevious();

					//print valid time for the previous image:
					currentTimeStep=validTimeFunction(imageIndex, run);
					validTime.setText(currentTimeStep);
					
					//change value of TextView2:
					stepNr = whatStep(imageIndex);
					step.setText(String.valueOf(stepNr)+"(60)");
					}
				// Undoes the decrement at the first image, so the index never goes below 0.
				if(imageIndex<0){
					imageIndex=0;
					}
				}  
			};
			backward.setOnClickListener(backwardListener);
	}//end of onCreate    
	
	 @Override
	 public boolean onTouch(View v, MotionEvent event) {
		 //the class implements OnTouchListener because of method "onTouch"
		  
		 try { Thread.sleep(50);
		 } catch (InterruptedException e) {
			 e.printStackTrace();
		 }
		 previousX=lastX;
		 lastX=event.getX();
		 currentX=lastX;
		 
		 switch (event.getAction()) {
		 case MotionEvent.ACTION_DOWN:
		 	// Makes the difference zero on ACTION_DOWN, so the jump from the last gesture's end to
		 	// the new touch point never flips a frame.
		 	currentX = previousX; //see down below for explanation why this is necessary
		 	break;
		 //switch is run first. Then the events below check whether there was any movement in the screen by taking a difference between previous and current X.
		 //When the finger touches the screen to turn the pages for the first time, the point where it touches is used as 
		 //a current x and as a previous x. This is to reset the screen movement: this makes frame flipping possible 
		 //only when the ViewFlipper is touched for the first time and the finger is moved across the screen at least for 5 px.
		 }
				  
		 //GoForward:
		 if(currentX-previousX>5){
		 imageIndex++;
		 if(imageIndex<=NrImgs-2){
		 flippy.showNext();
		 //print valid time for the next image:
		 currentTimeStep=validTimeFunction(imageIndex, run);
		 validTime.setText(currentTimeStep);
		  
		 //change value of TextView2:
		 stepNr = whatStep(imageIndex);
		 step.setText(String.valueOf(stepNr)+"(60)");		  
		 }
		 if(imageIndex> NrImgs-2){
		  	imageIndex=NrImgs-2;
		  }
		 }
		  
		 //GoBackward:
				  
		 if(currentX-previousX<-5){
		 imageIndex--;
		 if(imageIndex>=0){
		 flippy.showPrevious();
		 //print valid time for the previous image:
		 currentTimeStep=validTimeFunction(imageIndex, run);
		 validTime.setText(currentTimeStep);
		  
		 //change value of TextView2:
		 stepNr = whatStep(imageIndex);
		 step.setText(String.valueOf(stepNr)+"(60)");
		 }
		 if(imageIndex<0){
		  	imageIndex=0;
		  }
		 }	
		// Returning true consumes ACTION_DOWN, which is needed to keep getting the move events.
		return true;		  
	 } // end of method onTouch

	public static String[] findingURLs(String[] imURLs, int[] date){
		 //---------------------------------------------//		 
		 //finding out latest run of the model:
		  
		 //get the date and time with Calendar, adjust time regarding the latest model run
		 
		  
		 //converting the date and time information to String
		 String DAR= latestRunAsText(date);
		  
		 //--------------------------------------------//
		 //creating the adresses of images- links:
		  
		imURLs[0] ="http://new.meteo.pl/um/pict/"+DAR+"/GT_H_0000.0_0U_"+DAR+"_001-00.png";
		       
		// i*3 is never 10, so the two branches cover every index. The hour is padded to three
		// digits: i=2 gives "006", i=21 gives "063".
		for(int i=1;i<imURLs.length;i++){ //every 3rd hour 3,6,9.etc:
		   if(i*3<10){
		        imURLs[i]="http://new.meteo.pl/um/pict/"+DAR
		        +"/GT_H_0000.0_0U_"+DAR+"_00"+String.valueOf(i*3)+"-00.png";
		   }
		   if(i*3>10){
			   imURLs[i]="http://new.meteo.pl/um/pict/"+DAR
			   +"/GT_H_0000.0_0U_"+DAR+"_0"+String.valueOf(i*3)+"-00.png";
		   }
		}
	
		return imURLs;
	}
	
	//method that gives me the time of the latest model run (DAR):
	public static int[] latestRun(){
		int latestRuninZ=-1; //number 0,6,12 or 18 only
		  
		Calendar c = Calendar.getInstance();
		// The run hour is picked in GMT, so local time must not leak in. Each run counts as
		// available 5 hours after its start: hour 14 gives run 6, hour 3 gives run 18 of the
		// previous day.
		c.setTimeZone(TimeZone.getTimeZone("GMT"));	//Mind to use GMT!  
		int years = c.get(Calendar.YEAR);
		// Calendar.MONTH starts at 0; the +1 is undone in validTimeFunction before set.
		int months = c.get(Calendar.MONTH)+1;
		  
		int days = c.get(Calendar.DAY_OF_MONTH);		  
		int hours = c.get(Calendar.HOUR_OF_DAY);  //the hour of the day
		int minutes = c.get(Calendar.MINUTE); 
		  
		 //if time from 5am to 11am
		 if((hours>=5)&&(hours<11)){latestRuninZ=0;}
		 //if time from 11am to 5pm
		 if((hours>=11)&&(hours<17)){latestRuninZ=6;}
		 //if time from 5pm to 11pm
		 if((hours>=17)&&(hours<23)){latestRuninZ=12;}
		 //if time from 11pm to 5:am
		 if((hours>=23)||(hours<5)){
		 latestRuninZ=18;
		 if(hours<5){
			days = c.get(Calendar.DAY_OF_MONTH)-1; //when the hour is e.g. 3, they take the previous day
			if(days==0){
				months = c.get(Calendar.MONTH)+1-1;
				//find out how many days in particular month, given a month 
				Calendar calendarPreviousMonth = Calendar.getInstance();
				calendarPreviousMonth.setTimeZone(TimeZone.getTimeZone("GMT"));
				calendarPreviousMonth.add(Calendar.MONTH, -1);
				days = calendarPreviousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);	
				if(months==0){
				years = c.get(Calendar.YEAR)-1;
				months = 12;
				}
			}
		 }	 
		}
		   
		// Order is fixed: year, month 1-12, day, current hour, current minute, run hour.
		// latestRunAsText and validTimeFunction read these positions.
		int[] date = {years, months, days, hours, minutes, latestRuninZ};
		return date; 
	}
	
	public static String latestRunAsText(int[] date){
		
		int years, months, days,hours,minutes,latestRuninZ;

		  years = date[0];
		  months = date[1];
		  days = date[2];
		  hours = date[3];
		  minutes = date[4];
		  latestRuninZ = date[5];   
		  
		  
		  // Month and day are padded to two digits, so month 3 and day 7 become "03" and "07".
		  String mo = String.valueOf(months);
		  
		  String da = String.valueOf(days);
		  if (months < 10) {
		   mo = "0" + mo;
		  } 
		  if(days<10){
		   da = "0"+da;
		  }
		  // Runs 12 and 18 already have two digits; 0 and 6 are padded to "00" and "06".
		  String latestZ = String.valueOf(latestRuninZ);
		  if(latestRuninZ==0) {
		   latestZ = "00";
		  }
		  if(latestRuninZ==6) {
		   latestZ = "06";
		  }

		  String dateAndRun = String.valueOf(years)+ mo +da + latestZ;
		  return dateAndRun;
	}
	
	
	//method that takes timestep and calculates the valid time: 
	public static String validTimeFunction(int timestep, int[] date){
		
		// The run is the one used to build the URLs.
		int years, months, days,hours,minutes,latestRuninZ;
		years = date[0];
		months = date[1];
		days = date[2];
		hours = date[3];
		minutes = date[4];
		latestRuninZ = date[5];
		
		Calendar calValidTime= Calendar.getInstance();
		calValidTime.setTimeZone(TimeZone.getTimeZone("GMT"));
		calValidTime.set(Calendar.YEAR, years);
		calValidTime.set(Calendar.MONTH, months-1);
		calValidTime.set(Calendar.DAY_OF_MONTH, days);
		calValidTime.set(Calendar.HOUR_OF_DAY, latestRuninZ);
		// The current minute is carried over, not reset to zero.
		calValidTime.set(Calendar.MINUTE, minutes);
		// Index 0 is the run hour plus 1; index 5 is the run hour plus 15, so run 6 gives 21Z.
		if(timestep==0){
		 calValidTime.add(Calendar.HOUR, timestep+1); //the first image is valid 1 hour after the run
		}else {
		 calValidTime.add(Calendar.HOUR, timestep*3);
		}
		  
		//months, days, hours, minutes + weekday:
		int monthValid = calValidTime.get(Calendar.MONTH)+1;
		int dayValid = calValidTime.get(Calendar.DAY_OF_MONTH);
		int hourValid = calValidTime.get(Calendar.HOUR_OF_DAY);
		String hValid=String.valueOf(hourValid);
		if(hourValid<10){
		    hValid="0"+hValid;
		}
		   
		  
		//calculating day of week based on Calendar days of week:
		String weekDay="weekday not set yet";
		int dayOfWeek = calValidTime.get(Calendar.DAY_OF_WEEK);
		if(dayOfWeek==Calendar.MONDAY){weekDay="Monday";}
		if(dayOfWeek==Calendar.TUESDAY){weekDay="Tuesday";}
		if(dayOfWeek==Calendar.WEDNESDAY){weekDay="Wednesday";}
		if(dayOfWeek==Calendar.THURSDAY){weekDay="Thursday";}
		if(dayOfWeek==Calendar.FRIDAY){weekDay="Friday";}
		if(dayOfWeek==Calendar.SATURDAY){weekDay="Saturday";}
		if(dayOfWeek==Calendar.SUNDAY){weekDay="Sunday";}
		   
		// Gives weekday, unpadded day/month, two-digit hour and Z.
		String validDate=weekDay+" "+dayValid+"/"+monthValid+" "+hValid+"Z";
		
		return validDate;
	}	
	
	// method that gives the value shown in TextView2:
	public static int whatStep(int timestep){
		int s;
		if(timestep==0){
		s=1;
		}else{
		// Index 4 gives 12; index 0 is 1, matching the first image's hour.
		s=timestep*3;
		}
		return s;
	}
}
