/*
 * Shows one fixed forecast chart, loaded through AQuery into a single image view with memory
 * caching off and file caching on.
 */
package com.example.meteoapp;

import android.app.Activity;
import android.os.Bundle;

import com.androidquery.AQuery;

public class TestLayout extends Activity {

	private AQuery aq;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.testlayout);	
	aq = new AQuery(this);
	
	boolean memCache = false;
	boolean fileCache = true;
	
	aq.id(R.id.iT1).image("http://new.meteo.pl/um/pict/2014102718/W__H_0000.0_0U_2014102718_001-00.png", memCache, fileCache);

		
	}
}
