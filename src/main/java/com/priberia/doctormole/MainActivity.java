/*
 * Serves as the launcher screen: on creation it starts the reminder service, and its public
 * handlers, which each take a View as layout click targets do, open the spot analysis, archive and
 * help screens, two web pages, an email chooser and two dialogs. Spot analysis is gated on a
 * disclaimer flag read through ProcessingResultDataSource. When the flag is unset, the disclaimer
 * dialog is shown first, and accepting it stores the flag and then opens the camera. The dialog
 * fields are kept so that onPause and onResume can dismiss whatever is still on screen.
 */
package com.priberia.doctormole;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends Activity
{
    /**
     * Progress dialog shown while SpotAnalysisActivity starts up; it stays null until showCamera
     * runs for the first time.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Kept so onPause can dismiss the disclaimer and drop the reference; it is reassigned on every
     * ShowDisclaimer call.
     */
    private AlertDialog mDisclaimerDialog;
    private AlertDialog mInfoDialog;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        //hook up the reminder notification service
        Intent myIntent = new Intent(this, ReminderService.class);
        // startService runs on every onCreate, such as after each rotation; starting a service
        // that is already running delivers another start command rather than creating a second
        // instance.
        startService(myIntent);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Dismissing here stops a showing dialog from outliving the window when the activity is
        // paused; setting the field to null prevents a second dismiss.
        if(mDisclaimerDialog!=null)  {
            mDisclaimerDialog.dismiss();
            mDisclaimerDialog = null;
        }

        if(mInfoDialog!=null) {
            mInfoDialog.dismiss();
            mInfoDialog = null;
        }

        //dismiss the progressbar (if it's still displayed)
        if (mProgressDialog!= null)
            mProgressDialog.dismiss();
    }
  
    /**
     * The data source is opened and closed around a single read, so no database handle stays open
     * while the dialog or camera is shown.
     */
    public void ProcessSpotsClicked(View v)
    {
        ProcessingResultDataSource dataSource = new ProcessingResultDataSource(v.getContext());
        dataSource.open();
        boolean b = dataSource.getHasReadDisclaimer();
        dataSource.close();

        // If the disclaimer was already accepted, the camera opens at once; otherwise the
        // disclaimer's accept button stores the flag and then opens the camera, because showCamera
        // is passed as true.
        if (b)
            showCamera();
        else
            ShowDisclaimer(v, "I have read the disclaimer", true);
    }

    private void showCamera()
    {
        // The dialog is shown before startActivity so it covers the engine start-up delay; onPause
        // dismisses it when the new activity takes over, and onResume does so again on return.
        mProgressDialog = ProgressDialog.show(this, "Please Wait", "Spot-Finder-1.2 Engine is initializing...", true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        Intent myIntent = new Intent(this, SpotAnalysisActivity.class);
        startActivity(myIntent);
    }
    
    public void ViewArchivedResultsClicked(View v)
    {
        Intent myIntent = new Intent(this, ResultsArchiveActivity.class);
        startActivity(myIntent);
    }

    /**
     * Builds a new dialog on each call. showCamera decides whether accepting continues on to the
     * spot analysis screen, and the view only supplies the context.
     */
    private void ShowDisclaimer(View v, String disclaimerButtonText, final boolean showCamera)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setMessage("DoctorMole has been created for educational purposes only. The results given by this application are not a substitute for a professional opinion and as such we take no responsibility or liability for any course or treatment that you decide to take, or not take, based on this applications results.\n\nWe always recommend that you consult a qualified health care professional regardless of any outcome that this application produces if you have have any type of concern.\n\nAll data is self contained within the DoctorMole Application and as such we have no access to any of the data that you have stored inside this application.")
                .setTitle("Disclaimer")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(disclaimerButtonText, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The listener is attached only to the positive button, so BUTTON_POSITIVE
                        // is the only id it receives here.
                        switch (id)
                        {
                        case DialogInterface.BUTTON_POSITIVE:
                            // MainActivity.this is needed because inside the anonymous listener,
                            // this refers to the listener itself.
                            ProcessingResultDataSource dataSource = new ProcessingResultDataSource(MainActivity.this.getBaseContext());
                            dataSource.open();
                            // The flag is written on every accept, including when it was already
                            // set.
                            dataSource.setHasReadDisclaimer(true);
                            dataSource.close();

                            if (showCamera) //only show the camera if the parameter says that we should show the camera
                                showCamera();
                            break;
                        }
                    }
                });

        mDisclaimerDialog = builder.create();
        mDisclaimerDialog.show();
    }

    /**
     * Opens the disclaimer without the camera step; only the button label differs, "Ok" once it
     * has been accepted and the acceptance text before that.
     */
    public void DisclaimerButtonClicked(View v)
    {
        ProcessingResultDataSource dataSource = new ProcessingResultDataSource(v.getContext());
        dataSource.open();
        boolean b = dataSource.getHasReadDisclaimer();
        dataSource.close();

        if (b)
            ShowDisclaimer(v, "Ok", false);
        else
            ShowDisclaimer(v, "I have read the disclaimer", false);
    }
    
    public void FacebookButtonClicked(View v)
    {
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/sample.page"));
        startActivity(browser);
    }
    
    public void TwitterButtonClicked(View v)
    {
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/sample_account"));
        startActivity(browser);
    }
  
    /**
     * Builds a plain-text ACTION_SEND intent with its subject and body from EmailHelper and wraps
     * it in a chooser, so the user picks the mail app.
     */
    public void RecommendToFriendClicked(View v)
    {
        String emailTo = "";
        String emailCC = "";
        
        String defaultSubject = EmailHelper.RecommendToFriendSubject();
        String body = EmailHelper.RecommendToFriendContent(v.getContext());

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // EXTRA_EMAIL and EXTRA_CC expect String arrays, hence the one-element arrays.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailTo});
        emailIntent.putExtra(Intent.EXTRA_CC, new String[] { emailCC});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, defaultSubject);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        this.startActivity(Intent.createChooser(emailIntent, EmailHelper.RecommendToFriendIntentText()));
    }
    
    public void HelpButtonClicked(View v)
    {
        Intent myIntent = new Intent(this, HelpActivity.class);
        startActivity(myIntent);
    }
    
    /**
     * Shows the about dialog; its only button closes it and takes no other action.
     */
    public void InfoButtonClicked(View v)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setMessage("At 24 i was diagnosed with my first Basal cell carcinoma (BCC) which is a very common skin cancer. I had a second one removed off my face now at 27. This is very rare for someone so young as 96% of this type of case, are for people over the age of 40 according to the 'Australian Institute of Health and Welfare (2010)'.\n\nGrowing up in South Africa for 25 years and now moving to Australia for the past 2, I have been exposed to 2 of the harshest environments for your skin on the planet. I have seen first hand what kinds of damage the sun can do to your skin and as such have to be very careful about the decisions I make when enjoying the outdoors.I have decided to write this application to help educate people what to look for in diagnosing dangerous moles using the widely accepted ABCDE criteria.\n\nIf you have any suggestions on how to improve this application or just want a little more information, then give us a shout and we will be happy to reply.\n\nKind Regards,\nAlex\nsupport@mail.example")
                .setTitle("About me")
                .setIcon(android.R.drawable.ic_menu_info_details)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        switch (id)
                        {
                        // No work is needed; AlertDialog dismisses itself after a button click.
                        case DialogInterface.BUTTON_POSITIVE:
                            break;
                        }
                    }
                });
        
        mInfoDialog = builder.create();
        mInfoDialog.show();
    }

    /**
     * Returning from SpotAnalysisActivity lands here, so the initializing dialog is cleared once
     * the user comes back.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        //dismiss the progressbar
        if (mProgressDialog!= null)
            mProgressDialog.dismiss();
    }
}
