/*
 * Shows a menu of image buttons, each opening one forecast screen, one web page or a help dialog,
 * and labels the screen with the latest forecast run. At the end of onCreate, latestRun reads the
 * current GMT clock and picks the run date and hour, and latestRunAsText turns that array into the
 * label text. Both helpers are static and keep no state, so they can be called from anywhere.
 */
package com.example.meteoapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

public class ImageMenu extends Activity {

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or those lookups return
        // null.
        setContentView(R.layout.imagemenu);
        
        
        // Each button below gets its own listener that starts one explicit Intent. The ids and
        // target activity classes pair up one to one, so adding a screen needs a new id in the
        // layout and a matching listener.
        final ImageButton toPrecip = (ImageButton) findViewById(R.id.ibPrecip);
        final ImageButton toSLP = (ImageButton) findViewById(R.id.ibSLP);
        final ImageButton toTwind = (ImageButton) findViewById(R.id.ibTwind);
        final ImageButton toWind = (ImageButton) findViewById(R.id.ibWind);
        final ImageButton toFog = (ImageButton) findViewById(R.id.ibFog);
        final ImageButton toVis = (ImageButton) findViewById(R.id.ibVis);
        final ImageButton toCLow = (ImageButton) findViewById(R.id.ibCLow);
        final ImageButton toCMed = (ImageButton) findViewById(R.id.ibCMed);
        final ImageButton toCHigh = (ImageButton) findViewById(R.id.ibCHigh);
        final ImageButton toCTot = (ImageButton) findViewById(R.id.ibCTot);
        final ImageButton toRHice = (ImageButton) findViewById(R.id.ibRHice);
        final ImageButton toRHwater = (ImageButton) findViewById(R.id.ibRHwater);
        final ImageButton toTsurf = (ImageButton) findViewById(R.id.ibTsurf);
        final ImageButton toWeb = (ImageButton) findViewById(R.id.ibInternet);
        
        toPrecip.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ImageMenu.this, Precipitation.class);
				startActivity(intent);
				
			}
		});
        
        toSLP.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ImageMenu.this, SeaLevelPressure.class);
				startActivity(intent);
				
			}
		});
        
        toTwind.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ImageMenu.this, TemperatureStreamlines.class);
				startActivity(intent);
				
			}
		});
        
        toWind.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ImageMenu.this, Wind.class);
				startActivity(intent);
				
			}
		});
        
        toFog.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ImageMenu.this, Fog.class);
				startActivity(intent);
				
			}
		});
        
        toVis.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ImageMenu.this, Visibility.class);
				startActivity(intent);
				
			}
		});
        
        toCLow.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ImageMenu.this, CloudLow.class);
				startActivity(intent);
				
			}
		});
        
        toCMed.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ImageMenu.this, CloudMed.class);
				startActivity(intent);
				
			}
		});
        
        toCHigh.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ImageMenu.this, CloudHigh.class);
				startActivity(intent);
				
			}
		});
        
        toCTot.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ImageMenu.this, CloudTotal.class);
				startActivity(intent);
				
			}
		});
        
        toRHice.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ImageMenu.this, RHice.class);
				startActivity(intent);
				
			}
        });
        
        toRHwater.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ImageMenu.this, RHwater.class);
				startActivity(intent);
				
			}
        });
        
        toTsurf.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(ImageMenu.this, Tsurface.class);
				startActivity(intent);
				
			}
        });
        
        toWeb.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// ACTION_VIEW with an http Uri leaves it to the system to pick a browser to show
				// the page.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.meteo.pl/um/php/small_maps_en.php?all=1"));
				startActivity(browserIntent);
				
			}
		});

        
        final ImageButton help = (ImageButton) findViewById(R.id.ibHelp);
		
		// One builder is shared by every click. Each click sets the title, message and button
		// again and then calls create, so each click shows a new dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		help.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Because the dialog is not cancelable, touching outside it does not close it. The
				// empty OK handler still closes it, because clicking a positive button dismisses
				// the dialog by itself.
				builder.setTitle("Help")
				.setMessage("Forecast images are collected from meteo.pl (UM4). Swipe right/left or use the forward/backward buttons to change forecast image.\n\nGrid: 4km\nForecast length: 60h\nForecast update times: 5Z, 11Z, 17Z and 23Z\n\nApplication developed by Jordan Blake in 2015.")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int id) {}
				});
				final AlertDialog alert = builder.create();
				alert.show();
				// The key listener is attached to the dialog just created. It returns true for
				// every key, so all keys are consumed, and the back key has to call dismiss
				// itself.
				alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							alert.dismiss();
						}
						return true;
					}
				});
			}
		});
		 TextView run = (TextView) findViewById(R.id.tVRunTop);
		 
		 // The label shows only the run hour. For example, at 13:20 GMT latestRun picks run 6 and
		 // the text is "Latest run: 06Z".
		 String DAR = latestRunAsText(latestRun());
		 run.setText("Latest run: " + DAR);
    }
    
    /**
     * Returns {year, month (1-12), day, hour, minute, runHour} for the current GMT time. Each run
     * hour is chosen inside a six-hour window that starts five hours after that run begins.
     */
    public static int[] latestRun() {
	 	int year;
	    int month;
	    int day;
	    int hour;
	    int min;
	    int runHour = -1;
	    Calendar c = Calendar.getInstance();
	    // Calendar.getInstance uses the device's default zone. Setting GMT before the get calls
	    // makes every field read below a GMT value.
	    c.setTimeZone(TimeZone.getTimeZone("GMT"));
	    year = c.get(Calendar.YEAR);
	    month = c.get(Calendar.MONTH) + 1;
	    day = c.get(Calendar.DAY_OF_MONTH);
	    hour = c.get(Calendar.HOUR_OF_DAY);
	    min = c.get(Calendar.MINUTE);
	    
	    // This is to change date to the latest run (model starts at the following hours: 0, 6, 12, 18 UTC)
	    
	    if ((hour >= 5) && (hour < 11)) { // from 5Z to 11Z runHour is 00
	    	runHour = 0;
	    }
	    if ((hour >= 11) && (hour < 17)) { // from 11Z to 17Z runHour is 06
	    	runHour = 6;
	    }
	    if ((hour >= 17) && (hour < 23)) { // from 17Z to 23Z runHour is 12
	    	runHour = 12;
	    }
	    // This window crosses midnight, so it needs OR, not AND. For example, hour 23 and hour 2
	    // both give run 18.
	    if ((hour >= 23) || (hour < 5)) { // from 23Z to 5Z runHour is 18
	    	runHour = 18;
	    	if (hour < 4) { // from 0Z to 4Z the day is decreased by one
	    		// For example, 02:00 GMT on the 15th gives day 14.
	    		day = (c.get(Calendar.DAY_OF_MONTH) - 1);
	    		if (day == 0) { // and if the day was the first, the month is decreased by one
	    			month = (c.get(Calendar.MONTH) + 1 - 1);
				    // The clone keeps the GMT zone and the current instant. Adding -1 month steps
				    // into the previous month, whose real length gives its last day. For example,
				    // the 1st of March in a leap year gives 29.
				    Calendar previousMonth = (Calendar) c.clone();
				    previousMonth.add(Calendar.MONTH, -1);
				    day = previousMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
	    			// In January, month becomes 0 here, so it wraps to 12 and the year drops by
	    			// one. The clone is then in December, so the day is 31.
	    			if (month == 0) { // day=1 and month=1: the month becomes zero and year needs to be decreased by one
		    			month = 12;
		    			year = (c.get(Calendar.YEAR) - 1);
		    		}
	    		}
	    	}
	    }
	 
	 // hour and min hold the current clock time, not the time of the run.
	 int[] date = {year, month, day, hour, min, runHour};
	 	
	 
	 return date;
 }
	
	 /**
	  * The result is the two-digit run hour followed by "Z": 0 gives "00Z", 6 gives "06Z", 12
	  * gives "12Z" and 18 gives "18Z". The four windows in latestRun cover all 24 hours, so
	  * runHour is never left at -1.
	  */
	 public static String latestRunAsText(int[] date) {
		 	int year = date[0];
		 	int month = date[1];
		 	int day = date[2];
		 	int hour = date[3];
		 	int min = date[4];
		 	int runHour = date[5];
		 	
			String mo = String.valueOf(month);
	        String da = String.valueOf(day);
	        
	        //This is to add a zero in the beginning of the day and month for text formatting reasons
	        
	        if (month < 10) {
	        	mo = "0" + mo;
	        }
	        if (day < 10) {
	        	da = "0" + da;
	        }
	        
	        // Only runs 0 and 6 need padding, because the other runs, 12 and 18, already have two
	        // digits.
	        String latestZ = String.valueOf(runHour);
	        
	        if (runHour == 0) { //this is to add a 0 to 00
	        	latestZ = "00";
	        }
	        if (runHour == 6) { //this is to add a 0 to 06
	        	latestZ = "06";
	        }
	        String dateAndRun = latestZ + "Z";
	        
	        return dateAndRun;
	 }
    
}
