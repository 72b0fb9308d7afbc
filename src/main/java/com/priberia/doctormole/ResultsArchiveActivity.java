/*
 * Lists saved mole results from the local database and handles the actions offered from that list:
 * start a new analysis, compare two chosen results, open help or go home. onCreate loads every
 * summary once into mProcessingSummaryItems, which the review check and the compare handler both
 * read later. It then shows either the list or an empty-results frame. A rate-the-app prompt may
 * be shown from onCreate, depending on a stored flag and the results. Dialogs are kept in fields
 * so the lifecycle methods can close them, and every database access opens its own data source and
 * closes it right after.
 */
package com.priberia.doctormole;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ResultsArchiveActivity extends Activity
{

	/**
	 * Closes the disclaimer, help and compare-error dialogs when the activity leaves the
	 * foreground. Each field is reset to null so the null checks skip it until a button press
	 * stores a new dialog.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		
		if (mDisclaimerDialog != null)
		{
			mDisclaimerDialog.dismiss();
			mDisclaimerDialog = null;
		}
		if (mHelpDialog != null)
		{
			mHelpDialog.dismiss();
			mHelpDialog = null;
		}
		if (mErrorAlertDialog != null)
		{
			mErrorAlertDialog.dismiss();
			mErrorAlertDialog = null;
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The review prompt stays over a pause and is dismissed only when the activity goes.
		if (mReviewAppDialog != null)
		{
			mReviewAppDialog.dismiss();
			mReviewAppDialog = null;
		}
	}
	
	/**
	 * Click listeners dismiss through these fields rather than a local. Each field is assigned in
	 * the same handler that shows its dialog, before any click can reach the listener.
	 */
	private Dialog mDisclaimerDialog;
	private Dialog mHelpDialog;
	private Dialog mReviewAppDialog;
	private Dialog mErrorAlertDialog;
	
	/**
	 * Read once in onCreate and not reloaded. The adapter gets an array of these same item
	 * objects, and the compare handler reads their selection state from this list.
	 */
	private List<ProcessingResultItemSummary> mProcessingSummaryItems;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.archive);

		ListView lv = (ListView) findViewById(R.id.archiveResultList);
		FrameLayout archiveNoResultsMessage = (FrameLayout) findViewById(R.id.noResultsFrame);
		
		ProcessingResultDataSource dbHelper = new ProcessingResultDataSource(this);
		dbHelper.open();
		mProcessingSummaryItems = dbHelper.getAllProcessingMoles();
		dbHelper.close();
		
		//Any results?
		if(mProcessingSummaryItems != null && mProcessingSummaryItems.size() != 0){
			lv.setVisibility(View.VISIBLE);
			archiveNoResultsMessage.setVisibility(View.GONE);
		}//Otherwise, change the display a little to help the user.
		else{
			lv.setVisibility(View.GONE);
			archiveNoResultsMessage.setVisibility(View.VISIBLE);
			
			LinearLayout llnew = (LinearLayout)findViewById(R.id.newLayout);
			LinearLayout llcompare = (LinearLayout)findViewById(R.id.compareLayout);
			// With nothing stored, the new and compare layouts are hidden too, so the no-results
			// frame is all that remains.
			llnew.setVisibility(View.GONE);
			llcompare.setVisibility(View.GONE);
		}
		
        // Creating our ArchiveItemArrayAdapter
		ArchiveItemArrayAdapter adapter = new ArchiveItemArrayAdapter(this, mProcessingSummaryItems.toArray(new ProcessingResultItemSummary[mProcessingSummaryItems.size()]));
		
		// Removes every notification this app has posted once the archive opens.
		NotificationManager notMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notMgr.cancelAll();
		
		lv.setAdapter(adapter);
		
		//Does this user need to be reminded about rating the app?
		ProcessingResultDataSource drs = new ProcessingResultDataSource(this);
		drs.open();
		// Flag 0 allows a prompt now if the results qualify. Flag 3 allows one again after the
		// wait below. Any other value skips the prompt.
		int reviewAppFlag = drs.getReviewAppFlag();
		drs.close();
		
		Date dtNow = new Date();
		
		if(reviewAppFlag == 0)
		{
			ProcessForReviewPrompt(dtNow);
		}
		else if(reviewAppFlag == 3){
			
			ProcessingResultDataSource drsDate = new ProcessingResultDataSource(this);
			drsDate.open();
			Date dtPrompt = drsDate.getLastReviewPromptDate();
			drsDate.close();
			
			// Counts whole days by dividing the millisecond gap by 86,400,000 and truncating.
			// Fourteen days and 23 hours gives 14 and keeps waiting, while 15 days gives 15 and
			// runs the check again.
			int days = (int) ((dtNow.getTime() - dtPrompt.getTime())/(1000*60*60*24));
			if(days > 14)
			{
				ProcessForReviewPrompt(dtNow);
			}
		}

	}
	
	/**
	 * The loop only sets the two booleans, and the count of at least three is tested after it. For
	 * example, with four results where the newest is 120 s old and one has a diameter risk of 20,
	 * both flags end true and the dialog appears.
	 */
	private void ProcessForReviewPrompt(Date dtNow){
		
		boolean atLeast1Within5Mins = false;
    	boolean setDiameterOrEvolutionOnOne = false;
    	//if 3 results or more.
    	//For each
    		//at least 1 within last 5 minutes.
    		//Diameter or Evolution has not been set to -1.
		for(int i = 0; i < mProcessingSummaryItems.size(); i++){
			ProcessingResultItemSummary prisTemp = mProcessingSummaryItems.get(i);
			Date dtActual = prisTemp.getDate();
			
			// A result dated after dtNow gives a negative gap, which also counts as recent.
			long milliseconds = dtNow.getTime() - dtActual.getTime();
			long secondsActual = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
				
			if(secondsActual < 300){
				atLeast1Within5Mins = true;
			}
			if(prisTemp.getDiameterRiskPercentage() >= 0){
				setDiameterOrEvolutionOnOne = true;
			}
			if(prisTemp.getEvolutionRiskPercentage() >= 0){
				setDiameterOrEvolutionOnOne = true;
			}
		}
		
		if(mProcessingSummaryItems.size() >= 3
				&& atLeast1Within5Mins && setDiameterOrEvolutionOnOne)
		{
			ProcessingResultDataSource drssave = new ProcessingResultDataSource(this);
			drssave.open();
			// Saved before the dialog appears, so dismissing it by "remind me later" or Back
			// leaves flag 3 and this date. onCreate then offers the prompt again once more than 14
			// whole days have passed.
			drssave.setReviewAppFlag(3);
			drssave.setLastReviewPromptDate(dtNow);
			drssave.close();
			
			final Dialog dialog = new Dialog(this);
			dialog.setTitle("Write a review");
			// Window features must be requested before setContentView adds content.
			dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
			dialog.setContentView(R.layout.appreview);
			dialog.show();
			dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.star);
			
			Button btnOkSure = (Button) dialog.findViewById(R.id.OkSureButton);
			Button btnNoThanks = (Button) dialog.findViewById(R.id.NoThanks);
			Button btnReminder = (Button) dialog.findViewById(R.id.RemindMeLater);
		
			mReviewAppDialog = dialog;
			
			btnOkSure.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					
					mReviewAppDialog.dismiss();
					ProcessingResultDataSource drscurr = new ProcessingResultDataSource(ResultsArchiveActivity.this);
					drscurr.open();
					drscurr.setReviewAppFlag(1); //0=Not Set, 1=Rated, 2=Disagreed, 3=Reminder
					drscurr.close();
					
					// Flag 1 fails both the 0 and 3 checks in onCreate, so the prompt stops. The
					// intent then opens the store page for this app's package.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				}
			});

			btnNoThanks.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				
					mReviewAppDialog.dismiss();
					// Flag 2 likewise falls outside the checks in onCreate, so the prompt does not
					// return.
					ProcessingResultDataSource drscurr = new ProcessingResultDataSource(ResultsArchiveActivity.this);
					drscurr.open();
					drscurr.setReviewAppFlag(2); //0=Not Set, 1=Rated, 2=Disagreed, 3=Reminder
					drscurr.close();
					
				}
			});
			
			btnReminder.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				
					// Only dismisses, so flag 3 written before the dialog was shown stays in
					// place.
					mReviewAppDialog.dismiss();
				
				}
			});
			
			mReviewAppDialog.show();
			
		}
	}
	
	/**
	 * Opens SpotAnalysisActivity directly once the disclaimer has been accepted. Otherwise it
	 * shows the disclaimer with showCamera true, so accepting it opens the same activity.
	 */
	public void NewButtonClicked(View view) {
		        
			ProcessingResultDataSource dbHelper = new ProcessingResultDataSource(view.getContext());
	        dbHelper.open();
	        
	        boolean hasReadDisclaimer = dbHelper.getHasReadDisclaimer();
	        		
	        dbHelper.close();
	        
	        if(hasReadDisclaimer){
	        	startActivity(new Intent(this, SpotAnalysisActivity.class));
	        }
	        else{
				ShowDisclaimer(view, "I have read the disclaimer", true);	
	        }
	}
	
	public void HelpButtonClicked(View view){
		final Dialog dialog = new Dialog(this);
		dialog.setTitle("Managing your results");
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.archiveresultshelp);
		dialog.show();
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_menu_help);
		Button okButton = (Button) dialog.findViewById(R.id.okButton);
		
		mHelpDialog = dialog;
		
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			
				mHelpDialog.dismiss();
			
			}
		});
		
	}
	
	/**
	 * v only supplies the context. Accepting stores the read flag so NewButtonClicked skips this
	 * dialog next time, and SpotAnalysisActivity opens only when showCamera is true.
	 */
	private void ShowDisclaimer(final View v, String disclaimerButtonText, final boolean showCamera)
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		builder.setMessage("DoctorMole has been created for educational purposes only. The results given by this application are not a substitute for a professional opinion and as such we take no responsibility or liability for any course or treatment that you decide to take, or not take, based on this applications results.\n\n" +
				"We always recommend that you consult a qualified health care professional regardless of any outcome that this application produces if you have have any type of concern.\n\n" +
				"All data is self contained within the DoctorMole Application and as such we have no access to any of the data that you have stored inside this application.")
			.setTitle("Disclaimer")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(disclaimerButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Only a positive button is set, so BUTTON_POSITIVE is the one case handled.
					switch(which){
					case DialogInterface.BUTTON_POSITIVE:
						
						ProcessingResultDataSource drs = new ProcessingResultDataSource(getBaseContext());
				        drs.open();
				        drs.setHasReadDisclaimer(true);
				        drs.close();
				        
				        if(showCamera){
				    		startActivity(new Intent(getBaseContext(), SpotAnalysisActivity.class));
				        }
			        
				        break;	            
					}
				}
			});
		
		mDisclaimerDialog = builder.create();
		
		mDisclaimerDialog.show();
	}
	
	public void HomeButtonClicked(View view) {
		startActivity(new Intent(this, MainActivity.class));
	}
	
	/**
	 * Counts every selected summary but loads only the first two by id. Fewer than two loaded
	 * shows the "at least 2" error, exactly two selected opens CompareResultsActivity, and more
	 * than two shows the "only 2" error. For example, with three selected, items one and two load,
	 * counter ends at 3, and the "only 2" message appears.
	 */
	public void CompareButtonClicked(View view) {
		
		ProcessingResultItem firstProcessingItem = null;
		ProcessingResultItem secondProcessingItem = null;
		Intent intent;
		
		int counter = 0;
		
		for(int i = 0; i < mProcessingSummaryItems.size(); i++)
		{
			if(mProcessingSummaryItems.get(i).getIsSelected()){
				
				ProcessingResultDataSource dbHelper = new ProcessingResultDataSource(this);
		        dbHelper.open();
		        
		        if(counter == 0){
		        	 firstProcessingItem = dbHelper.getProcessingItemById(mProcessingSummaryItems.get(i).getId());
		        }
		        else if(counter == 1){
		        	 secondProcessingItem = dbHelper.getProcessingItemById(mProcessingSummaryItems.get(i).getId());
		        }
		        //further selections are not loaded, only counted.
		       
		        dbHelper.close();
		        counter++;
			}
		}
		
		// Covers zero or one selection, and also a lookup by id that returns null.
		if(firstProcessingItem == null || secondProcessingItem == null){
			AlertDialog.Builder builder;
			AlertDialog alertDialog;

			Context context = view.getContext();
			
			builder = new AlertDialog.Builder(context);
			alertDialog = builder.create();
			alertDialog.setTitle("Unable to compare");
			alertDialog.setMessage("Please select at least 2 results to compare.");
			mErrorAlertDialog = alertDialog;
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mErrorAlertDialog.dismiss();
				}
			});
			
			alertDialog.setIcon(android.R.drawable.stat_notify_error);
	        
	        alertDialog.show();
		}
		else{
			
			// Both items loaded here, so the count alone separates exactly two from three or more.
			if(counter == 2){
				intent = new Intent(view.getContext(), CompareResultsActivity.class);
		        // Passes the items to compare to the compare activity
		        intent.putExtra("FirstProcessingItemResult", firstProcessingItem);
		        intent.putExtra("SecondProcessingItemResult", secondProcessingItem);
		            	
		        startActivity(intent);
			}
			else{
				AlertDialog.Builder builder;
				AlertDialog alertDialog;
	
				Context context = view.getContext();
				
				builder = new AlertDialog.Builder(context);
				alertDialog = builder.create();
				alertDialog.setTitle("Unable to compare");
				alertDialog.setMessage("Please select only 2 results to compare.");
				mErrorAlertDialog = alertDialog;
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mErrorAlertDialog.dismiss();
					}
				});
				
				alertDialog.setIcon(android.R.drawable.stat_notify_error);
		        
		        alertDialog.show();
			}
		}
	}
}
