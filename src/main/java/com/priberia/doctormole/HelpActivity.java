/*
 * Help menu screen with three buttons, each opening a help dialog that has an icon, a layout and
 * an OK button. Each dialog is stored in its own field so the OK listener can dismiss it and
 * onPause can dismiss any still open, then clear the field. Leaving the screen closes every
 * tracked dialog.
 */
package com.priberia.doctormole;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class HelpActivity extends Activity {
	
	private Dialog mDetailedAnalysisHelpDialog;
	private Dialog mArchiveHelpDialog;
	private Dialog mPhotoHelpDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mainhelpmenu);
	}	
	
	/**
	 * Clearing each field after dismissing it means a later pause does not dismiss the same dialog
	 * again.
	 */
	@Override
	public void onPause(){
		
		super.onPause();
		
		if (mDetailedAnalysisHelpDialog != null){
			
			mDetailedAnalysisHelpDialog.dismiss();			
			mDetailedAnalysisHelpDialog = null;
		}
		
		if (mArchiveHelpDialog != null){
			
			mArchiveHelpDialog.dismiss();			
			mArchiveHelpDialog = null;
		}
		
		if (mPhotoHelpDialog != null){
			
			mPhotoHelpDialog.dismiss();			
			mPhotoHelpDialog = null;
		}		
		
		
	}	
		
	public void HomeButtonClicked(View v){
				
		Intent myIntent = new Intent(this, MainActivity.class);
	    startActivity(myIntent);
	}	
	
	public void HowToTakePhotoClicked(View v){
		
		Dialog dialog = new Dialog(this);
		dialog.setTitle("How to take a photo");
		// The window feature must be requested before setContentView adds content, or Android
		// throws; the icon itself is set only after show.
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.photohelpdialog);		
		dialog.show();
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, 
				android.R.drawable.ic_menu_help);
		Button button = (Button)dialog.findViewById(R.id.okButton);		
		// Stored before the listener is attached, because the listener reads this field when
		// clicked rather than capturing the local dialog.
		mPhotoHelpDialog = dialog;
		
		button.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				
				mPhotoHelpDialog.dismiss();
			}});
	}
	
	public void HowDetailedAnalyisisWorksClicked(View v){
		
		Dialog dialog = new Dialog(this);
		dialog.setTitle("Detailed Analysis help");
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.detailedanalysishelp);		
		dialog.show();
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, 
				android.R.drawable.ic_menu_help);
		// onPause uses this reference to dismiss the dialog if it is still open when the activity
		// is paused.
		mDetailedAnalysisHelpDialog = dialog;
		Button button = (Button)dialog.findViewById(R.id.okButton);
		
		button.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				
				mDetailedAnalysisHelpDialog.dismiss();
			}});			
	}
	
	public void HowArchivingWorksClicked(View v){
		
		Dialog dialog = new Dialog(this);
		dialog.setTitle("Managing your results");
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.archiveresultshelp);		
		dialog.show();
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, 
				android.R.drawable.ic_menu_help);
		Button button = (Button)dialog.findViewById(R.id.okButton);		
		// Both this field and the OK listener target the most recently opened archive help dialog.
		mArchiveHelpDialog = dialog;
		
		button.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				
				mArchiveHelpDialog.dismiss();
			}});			
				
	}
}
