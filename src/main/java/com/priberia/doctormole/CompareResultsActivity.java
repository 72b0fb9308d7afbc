/*
 * Shows two mole analysis results side by side: it reads two parcelled ProcessingResultItem
 * objects from the launching intent, turns each item's regular, symmetry, colour and border pixel
 * arrays into bitmaps, and sets them on paired image views. It also prints both capture dates and
 * the time between them as a Joda-Time Period. The remaining handlers start other activities or an
 * email chooser without finishing this one.
 */
package com.priberia.doctormole;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CompareResultsActivity extends Activity {

	/**
	 * Filled from the extra keyed "SecondProcessingItemResult"; its date is the start of the
	 * displayed period.
	 */
	private ProcessingResultItem mFirstProcessingResultItem;
	/**
	 * Filled from the extra keyed "FirstProcessingItemResult"; its date is the end of the
	 * displayed period.
	 */
	private ProcessingResultItem mSecondProcessingResultItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compareresults);	
		  
		Bundle b = this.getIntent().getExtras();
		
		// Everything after this block reads both items, so the launching intent must supply both
		// extras.
		if (b != null){
			
			// create the processing result items for comparison
			mSecondProcessingResultItem = b.getParcelable("FirstProcessingItemResult");
			mFirstProcessingResultItem = b.getParcelable("SecondProcessingItemResult");				
		}	
		
        ImageView firstRegularImage = (ImageView) findViewById(R.id.firstCompareRegularImage);			
        ImageView secondRegularImage = (ImageView) findViewById(R.id.secondCompareRegularImage);	
        
        ImageView firstSymmetryImage = (ImageView) findViewById(R.id.firstCompareSymmetryImage);			
        ImageView secondSymmetryImage = (ImageView) findViewById(R.id.secondCompareSymmetryImage);
        
        ImageView firstColourImage = (ImageView) findViewById(R.id.firstCompareColourImage);			
        ImageView secondColourImage = (ImageView) findViewById(R.id.secondCompareColourImage);   
        
        ImageView firstBorderImage = (ImageView) findViewById(R.id.firstCompareBorderImage);			
        ImageView secondBorderImage = (ImageView) findViewById(R.id.secondCompareBorderImage);        
                
		// Each bitmap is built from an int colour array that must hold at least width × height
		// entries; RGB_565 keeps no alpha, so any transparency in the source pixels is lost.
		Bitmap firstRegularBitmap = Bitmap.createBitmap(mFirstProcessingResultItem.getRegularProcessingImage(), 
				mFirstProcessingResultItem.getRegularProcessingImageWidth(), 
				mFirstProcessingResultItem.getRegularProcessingImageHeight(), Bitmap.Config.RGB_565);		            	

		Bitmap secondRegularBitmap = Bitmap.createBitmap(mSecondProcessingResultItem.getRegularProcessingImage(), 
				mSecondProcessingResultItem.getRegularProcessingImageWidth(), 
				mSecondProcessingResultItem.getRegularProcessingImageHeight(), Bitmap.Config.RGB_565);		            	
												
		Bitmap firstSymmetryBitmap = Bitmap.createBitmap(mFirstProcessingResultItem.getSymmetryProcessingImage(), 
				mFirstProcessingResultItem.getSymmetryProcessingImageWidth(), 
				mFirstProcessingResultItem.getSymmetryProcessingImageHeight(), Bitmap.Config.RGB_565);		            	
								
		
		Bitmap secondSymmetryBitmap = Bitmap.createBitmap(mSecondProcessingResultItem.getSymmetryProcessingImage(), 
				mSecondProcessingResultItem.getSymmetryProcessingImageWidth(), 
				mSecondProcessingResultItem.getSymmetryProcessingImageHeight(), Bitmap.Config.RGB_565);		            	
				
		
		Bitmap firstColourBitmap = Bitmap.createBitmap(mFirstProcessingResultItem.getColourProcessingImage(), 
				mFirstProcessingResultItem.getColourProcessingImageWidth(), 
				mFirstProcessingResultItem.getColourProcessingImageHeight(), Bitmap.Config.RGB_565);		            	
				
		
		Bitmap secondColourBitmap = Bitmap.createBitmap(mSecondProcessingResultItem.getColourProcessingImage(), 
				mSecondProcessingResultItem.getColourProcessingImageWidth(), 
				mSecondProcessingResultItem.getColourProcessingImageHeight(), Bitmap.Config.RGB_565);		            				
		
		Bitmap firstBorderBitmap = Bitmap.createBitmap(mFirstProcessingResultItem.getBorderProcessingImage(), 
				mFirstProcessingResultItem.getBorderProcessingImageWidth(), 
				mFirstProcessingResultItem.getBorderProcessingImageHeight(), Bitmap.Config.RGB_565);		            									
				
				
		Bitmap secondBorderBitmap = Bitmap.createBitmap(mSecondProcessingResultItem.getBorderProcessingImage(), 
				mSecondProcessingResultItem.getBorderProcessingImageWidth(), 
				mSecondProcessingResultItem.getBorderProcessingImageHeight(), Bitmap.Config.RGB_565);		            				
		
		
        firstRegularImage.setImageBitmap(firstRegularBitmap);
        secondRegularImage.setImageBitmap(secondRegularBitmap);
        
        firstSymmetryImage.setImageBitmap(firstSymmetryBitmap);
        secondSymmetryImage.setImageBitmap(secondSymmetryBitmap);
        
        firstColourImage.setImageBitmap(firstColourBitmap);
        secondColourImage.setImageBitmap(secondColourBitmap);
        
        firstBorderImage.setImageBitmap(firstBorderBitmap);
        secondBorderImage.setImageBitmap(secondBorderBitmap);	
        
        TextView firstTextView = (TextView) findViewById(R.id.firstCompareTextView);      
        
        TextView secondTextView = (TextView) findViewById(R.id.secondCompareTextView);   
        
        TextView dateDifferenceCompareTextView = (TextView) findViewById(R.id.dateDifferenceCompareTextView);
        
        Date first = mFirstProcessingResultItem.getDate();
        Date second = mSecondProcessingResultItem.getDate();
        
        DateTime firstTime = new DateTime(first);
        DateTime secondTime = new DateTime(second);
        
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd MMM yyyy");        

        firstTextView.setText(firstTime.toString(fmt));
        secondTextView.setText(secondTime.toString(fmt));
        
        // Period splits the time from first to second into years, months, weeks, days and smaller
        // fields. For example, 1 Jan to 10 Feb gives 1 month, 1 week and 2 days, shown as "1
        // Month(s), 1 Week(s), 2 Day(s)".
        Period p = new Period(firstTime,secondTime);
        
        StringBuilder dateBuilder = new StringBuilder();
        
        // Any positive day-level field chooses the long form. Less than a day apart, or a second
        // date earlier than the first (which makes every field zero or negative), falls through to
        // the hours, minutes and seconds form.
        if (p.getYears() > 0 || p.getDays() > 0 || p.getMonths() > 0 || p.getWeeks() > 0){
        	
        	if (p.getYears() != 0){
        		dateBuilder.append(p.getYears() + " Year(s), ");
        	}
        	
        	if (p.getMonths() != 0 ){
        		dateBuilder.append(p.getMonths() + " Month(s), ");
        	}
        	
        	if (p.getWeeks() != 0){
        		dateBuilder.append(p.getWeeks() + " Week(s), ");
        	}
        	
        	if (p.getDays() != 0){
        		dateBuilder.append(p.getDays() + " Day(s)");
        	}
        	
        	dateDifferenceCompareTextView.setText(dateBuilder.toString());
        	
        } else {
        
        	// For example, 3 hours 5 minutes apart gives "3 Hour(s), 5 Min(s), 0 Second(s).".
        	dateDifferenceCompareTextView.setText(p.getHours() + " Hour(s), " + p.getMinutes() + " Min(s), " + p.getSeconds() + " Second(s).");      	
        }
	}
		
	/**
	 * Starts a new analysis screen; this activity stays on the back stack.
	 */
	public void NewButtonClicked(View view) {
			
		Intent myIntent = new Intent(this, SpotAnalysisActivity.class);
	    startActivity(myIntent);	  
	}
	  
	public void HomeButtonClicked(View view) {
			
		Intent myIntent = new Intent(this, MainActivity.class);
	    startActivity(myIntent);	   
	}
	  
	public void ArchiveResultsClicked(View view) {
			
		Intent myIntent = new Intent(this, ResultsArchiveActivity.class);
	    startActivity(myIntent);	   
	}	
	
	public void RecommendToFriendClicked(View v){

		String emailTo = "";
		String emailCC = "";
		String defaultSubject = EmailHelper.RecommendToFriendSubject();
		String body = EmailHelper.RecommendToFriendContent(v.getContext());
		
	    // ACTION_SEND with type text/plain lets any app that accepts shared text handle the
	    // message; the To and CC entries are single empty strings, so the user fills in the
	    // recipient.
	    Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailTo});
	    intent.putExtra(android.content.Intent.EXTRA_CC, new String[]{emailCC});        		
	    
	    intent.putExtra(Intent.EXTRA_SUBJECT, defaultSubject);
	    intent.setType("text/plain");  
	    intent.putExtra(android.content.Intent.EXTRA_TEXT,body);	    	    
	    	    
	    // The chooser makes the user pick a target app even if a default exists.
	    startActivity(Intent.createChooser(intent, EmailHelper.RecommendToFriendIntentText()));		                
	}	
}
