/*
 * Shows one mole analysis result and sells the premium upgrade through in-app billing. onCreate
 * reads a ProcessingResultItem from the launching Intent, draws its three processing images,
 * percentages and colour summary, and then starts the IabHelper setup. The buy and restore buttons
 * both launch the same purchase flow. The outcome comes back through onActivityResult to the
 * helper, which calls mPurchaseFinishedListener. On success, SuccesfullyPurchased records the
 * purchase in the database and reopens DetailedAnalysisActivity with the same item. Every help
 * dialog is kept in a field so that onPause can dismiss it. DrMolePurchaseObserver handles the
 * older BillingService callbacks and takes the same success path.
 */
package com.priberia.doctormole;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.revosft.doctormole.util.IabHelper;
import com.revosft.doctormole.util.IabResult;
import com.revosft.doctormole.util.Purchase;
import com.priberia.doctormole.Billing.BillingService;
import com.priberia.doctormole.Billing.Consts;
import com.priberia.doctormole.Billing.PurchaseObserver;

import java.util.Date;

import org.joda.time.DateTime;

public class BillingActivity extends Activity {
	
    /**
     * The result being shown, and the only data carried forward to DetailedAnalysisActivity after
     * a purchase.
     */
    private ProcessingResultItem mProcessingResultItem;
	private Handler mHandler;
	private DrMolePurchaseObserver mDrMolePurchaseObserver;
	/**
	 * Application context, used for the database so the data source does not hold the activity.
	 */
	private Context mThisContext;
	
    /**
     * Each dialog field holds the dialog currently on screen so its close button and onPause can
     * dismiss it; it is null when none is open.
     */
    private Dialog mSymmetryDialog;
    private Dialog mColourIrregDialog;
    private Dialog mBorderDialog;
    private Dialog mDisclaimerDialog;
    private Dialog mResultsHelpDialog;
    private Dialog mEvolutionDialog;
    private Dialog mDiameterDialog;
    private Dialog mArchiveResultsDialog;
    /**
     * Ids passed to showDialog by DrMolePurchaseObserver.onBillingSupported.
     */
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;

    private BillingService mBillingService;
	
    /**
     * Hides the loader view and shows the error panel with the given text.
     */
    private void showError(String errorMessage) {
        FrameLayout loader = (FrameLayout) findViewById(R.id.errorMarketPlace);
        RelativeLayout errorLayout = (RelativeLayout) findViewById(R.id.errorMarketPlace);
        TextView errorLayoutText = (TextView) findViewById(R.id.errorMessageDetails);
        loader.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorLayoutText.setText(errorMessage);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.billingview);
		mThisContext = getApplicationContext();
	    
		// The activity must be started with a "ProcessingResultItem" parcelable extra. Without it
		// the field stays null and the image setup below fails.
		Bundle b = getIntent().getExtras();
		
		if (b != null) {
			mProcessingResultItem = (ProcessingResultItem) b.getParcelable("ProcessingResultItem");
		}

        ImageView symmetryImageView = (ImageView)findViewById(R.id.symmetryImage);
        ImageView colourIrregImageView = (ImageView)findViewById(R.id.colourIrregImage);
        ImageView borderIrregImageView = (ImageView)findViewById(R.id.borderIrregImage);

		// createBitmap needs a pixel array of at least width times height entries; a 100 by 80
		// image, for example, needs 8000 ints.
		Bitmap symmetryBitmap = Bitmap.createBitmap(mProcessingResultItem.getSymmetryProcessingImage(), 
                mProcessingResultItem.getSymmetryProcessingImageWidth(),
                mProcessingResultItem.getSymmetryProcessingImageHeight(), Bitmap.Config.RGB_565);
		
		Bitmap colourIrregBitmap = Bitmap.createBitmap(mProcessingResultItem.getColourProcessingImage(), 
                mProcessingResultItem.getColourProcessingImageWidth(),
                mProcessingResultItem.getColourProcessingImageHeight(), Bitmap.Config.RGB_565);
		
		Bitmap borderIrregBitmap = Bitmap.createBitmap(mProcessingResultItem.getBorderProcessingImage(), 
                mProcessingResultItem.getBorderProcessingImageWidth(),
                mProcessingResultItem.getBorderProcessingImageHeight(), Bitmap.Config.RGB_565);
		
		symmetryImageView.setImageBitmap(symmetryBitmap);
		colourIrregImageView.setImageBitmap(colourIrregBitmap);
		borderIrregImageView.setImageBitmap(borderIrregBitmap);
		
		// Symmetry percentage count
		TextView symmetricPercentageTextView = (TextView)findViewById(R.id.symmetricalPercentageTextView);
		// The label shows the whole-number percentage followed by " %", so a value of 42 gives "42
		// %".
		symmetricPercentageTextView.setText(Integer.toString(mProcessingResultItem.getSymmetryPercentage()) +" %");
		
		PercentageDisplayCanvas symmetryDisplayCanvas = (PercentageDisplayCanvas) findViewById(R.id.symmetryPercentageDisplayCanvas);
		PercentageDisplayCanvas colourIrregDisplayCanvas = (PercentageDisplayCanvas) findViewById(R.id.colourIrregPercentageDisplayCanvas);
		PercentageDisplayCanvas borderIrregDisplayCanvas = (PercentageDisplayCanvas) findViewById(R.id.borderIrregPercentageDisplayCanvas);
		
		symmetryDisplayCanvas.SetRiskPercentage(mProcessingResultItem.getSymmetryRiskPercentage());
		colourIrregDisplayCanvas.SetRiskPercentage(mProcessingResultItem.getColourRiskPercentage());
		borderIrregDisplayCanvas.SetRiskPercentage(mProcessingResultItem.getBorderRiskPercentage());

		ColouResultsDisplayCanvas colourResults = (ColouResultsDisplayCanvas) findViewById(R.id.colouResultsDisplayCanvas);
		// Average, darkest and lightest mole colours are passed as separate red, green and blue
		// values, in that order.
		colourResults.SetColours(
                mProcessingResultItem.getAvgMoleRed(),
                mProcessingResultItem.getAvgMoleGreen(),
                mProcessingResultItem.getAvgMoleBlue(),
                mProcessingResultItem.getDarkestMoleRed(),
                mProcessingResultItem.getDarkestMoleGreen(),
                mProcessingResultItem.getDarkestMoleBlue(),
                mProcessingResultItem.getLightestMoleRed(),
                mProcessingResultItem.getLightestMoleGreen(),
                mProcessingResultItem.getLightestMoleBlue());		

		
		// invalidate forces the canvases to redraw with the risk values set above.
		symmetryDisplayCanvas.invalidate();
		colourIrregDisplayCanvas.invalidate();
		
		
		TextView dateHeadingTextview = (TextView) findViewById(R.id.resultsDateHeadingTextView);
		TextView nameHeadingTextView = (TextView) findViewById(R.id.resultsNameHeadingTextView);
		
		Date date = mProcessingResultItem.getDate();
		DateTime jodaDate = new DateTime(date);
		// Formats as two-digit day, short month name, four-digit year and 24-hour time with
		// seconds.
		dateHeadingTextview.setText(jodaDate.toString("dd MMM yyyy HH:mm:ss"));
		nameHeadingTextView.setText(mProcessingResultItem.getName());
		
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		Log.d(TAG, "Creating IAB helper.");
		// The helper must exist before any purchase button is used, because Restore and
		// BuyPremiumVersion call it directly.
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		mHelper.enableDebugLogging(true);

		Log.d(TAG, "Starting setup.");
		// Setup finishes asynchronously; on failure the user gets an error alert and nothing else
		// happens.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// Stops if the helper field has been cleared before the callback arrived.
				if (mHelper == null) return;

				Log.d(TAG, "Setup successful. Querying inventory.");
			}
		});
	}

	/**
	 * Created with the activity and passed to every launchPurchaseFlow call; it is invoked from
	 * mHelper.handleActivityResult.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener 
	= new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			if (mHelper == null) return;

			if (result.isFailure()) {
				String AlreadyPurchased="Already Owned";
				
				// A failure whose message contains "Already Owned" counts as a completed purchase.
				// It takes the same path as a new purchase, which is how the Restore button gets
				// its effect.
				if (result.getMessage().contains(AlreadyPurchased)) {
					alert("Already Purchased the Premium Upgrade. Thank You");
					SuccesfullyPurchased();
				}
				else {
					complain("Error purchasing: " + result);
				}
				return;
			}
			
			// The purchase goes through only if the payload check passes; otherwise the user sees
			// an error and nothing is stored.
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(TAG, "Purchase successful.");
			
			Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
			alert("Thank you for upgrading to premium!");
			SuccesfullyPurchased();

		}
	};

	
	
    /**
     * Logs at error level and also shows the message to the user in an alert.
     */
    void complain(String message) {
        Log.e(TAG, "**** Doctor Mole Error: " + message);
        alert("Error: " + message);
    }
    
    /**
     * The OK button has no listener, so pressing it only closes the alert.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }
	
	/**
	 * BorderDetailClick, SymmetryDetailClick and ColourDetailClick all follow the same pattern.
	 * Each one inflates its layout, makes the whole content layout the close target, stores the
	 * dialog for onPause and then shows it.
	 */
	public void BorderDetailClick(View v) {
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.borderdialogue);
        LinearLayout closeDialogButton = (LinearLayout)dialog.findViewById(R.id.borderDialogueLayout);
		dialog.setTitle("What is border irregularity?");
		mBorderDialog = dialog;		

		closeDialogButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Dismisses through the field, which holds the dialog just opened until onPause
				// replaces it with null.
				mBorderDialog.dismiss();				
			}
		});
		
		dialog.show();
	}
	
	public void SymmetryDetailClick(View v) {
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.symmetrydialogue);
        LinearLayout closeDialogButton = (LinearLayout)dialog.findViewById(R.id.symmetryDialogueLayout);
        dialog.setTitle("What is symmetry?");
		mSymmetryDialog = dialog;		

		closeDialogButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mSymmetryDialog.dismiss();				
			}
		});
		
		dialog.show();        			
	}
	
	public void ColourDetailClick(View v) {
		Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.colourdialog);
        LinearLayout closeDialogButton = (LinearLayout)dialog.findViewById(R.id.colourDialogueLayout);
		dialog.setTitle("What is colour irregularity?");
		mColourIrregDialog = dialog;		

		closeDialogButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mColourIrregDialog.dismiss();				
			}
		});
		
		dialog.show();
	}
	
	
	public void DisclaimerClicked(View v) {
		// Builds the dialog from the clicked view's context; the Ok handler does nothing, so the
		// button only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		builder.setMessage("DoctorMole has been created for educational purposes only. The results given by this application are not a substitute for a professional opinion and as such we take no responsibility or liability for any course or treatment that you decide to take, or not take, based on this applications results.\n\nWe always recommend that you consult a qualified health care professional regardless of any outcome that this application produces if you have have any type of concern.\n\nAll data is self contained within the DoctorMole Application and as such we have no access to any of the data that you have stored inside this application.")
		.setTitle("Disclaimer")
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which)
				{
				default:
					break;
				}
			}
		});
		mDisclaimerDialog = builder.create();
		mDisclaimerDialog.show();
	}
	
	@Override
	public void onPause() {
		// Closes every open dialog and clears its field so that no dialog outlives the paused
		// window. The null checks skip dialogs that were never opened here.
		super.onPause();
		
		if (mSymmetryDialog != null) {
			mSymmetryDialog.dismiss();
			mSymmetryDialog = null;
		}
		
		if (mColourIrregDialog != null) {
			mColourIrregDialog.dismiss();
			mColourIrregDialog = null;			
		}
		
		if (mBorderDialog != null) {
			mBorderDialog.dismiss();
			mBorderDialog = null;	
		}
		
		if (mEvolutionDialog != null) {
			mEvolutionDialog.dismiss();
			mEvolutionDialog = null;
		}

		if (mDiameterDialog != null) {
			mDiameterDialog.dismiss();
			mDiameterDialog = null;
		}
		
		if (mArchiveResultsDialog != null) {
			mArchiveResultsDialog.dismiss();
			mArchiveResultsDialog = null;
		}
		
		if (mDisclaimerDialog != null) {
			mDisclaimerDialog.dismiss();
			mDisclaimerDialog = null;
		}
		
		if (mResultsHelpDialog != null) {
			mResultsHelpDialog.dismiss();
			mResultsHelpDialog = null;
		}
		
	}
	
	public void HelpButtonClicked(View v) {
		Dialog dialog = new Dialog(this);
		dialog.setTitle("Detailed Analysis help");
		// requestWindowFeature must come before setContentView, or Android throws. The icon can
		// only be set once the feature has been requested.
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.detailedanalysishelp);
		dialog.show();
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_menu_help);
		
		Button okButton = (Button)dialog.findViewById(R.id.okButton);
		// Stored before the listener is attached, so the OK click and onPause both reach this
		// dialog.
		mResultsHelpDialog = dialog;
		okButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mResultsHelpDialog.dismiss();
				
			}
		});
	}


	/**
	 * Launches the same purchase as BuyPremiumVersion. An item the user already owns comes back as
	 * an "Already Owned" failure, which the listener treats as success.
	 */
	public void Restore(View v) {
		Log.d("DoctorMole", "Restore button clicked; launching purchase flow for upgrade.");
		String payload = "";

		// RC_REQUEST tags the request so the result returning in onActivityResult can be matched
		// to the helper.
		mHelper.launchPurchaseFlow(this, SKU_PREMIUM_UPGRADE, RC_REQUEST,
				mPurchaseFinishedListener, payload);
	}
	
	public void BuyPremiumVersion(View v) {
		Log.d("DoctorMole", "Upgrade button clicked; launching purchase flow for upgrade.");
		String payload = "";

		mHelper.launchPurchaseFlow(this, SKU_PREMIUM_UPGRADE, RC_REQUEST,
				mPurchaseFinishedListener, payload);
	}
	
	
	IabHelper mHelper;
	
	static final String TAG = "DoctorMole";
	
	static final String SKU_PREMIUM_UPGRADE = "doctormole_upgrade_premium";
	
	/**
	 * Request code shared by launchPurchaseFlow and the helper's result handling.
	 */
	static final int RC_REQUEST = 10001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);


	    // Pass on the activity result to the helper for handling
	    if (mHelper == null) return;
	    // The helper returns true when it consumed the result, for example one carrying
	    // RC_REQUEST. Any other result goes to the default Activity handling.
	    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
	        // not handled, so handle it ourselves (here's where you'd
	        // perform any handling of activity results not related to in-app
	        // billing...
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	    else {
	        Log.d(TAG, "onActivityResult handled by IABUtil.");
	    }
	}


	/**
	 * Shared success path for both billing callbacks: it stores the purchase flag, then opens the
	 * detailed analysis.
	 */
	void SuccesfullyPurchased() {
		// Change the state in the database
		ProcessingResultDataSource datasource;
		datasource = new ProcessingResultDataSource(mThisContext);
		// The data source must be opened before writing and is closed right after, so no
		// connection stays open across the navigation.
		datasource.open();
		datasource.setPremiumVersionPurchased(3);
		datasource.close();
		
		// Now take the user back to the detailed analysis activity
		Intent i = new Intent(getBaseContext(), DetailedAnalysisActivity.class);
		// Passes the same result item on, so the analysis screen shows the mole this activity was
		// opened for.
		i.putExtra("ProcessingResultItem", mProcessingResultItem);
		startActivity(i);
	}

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();

		/*
		 * TODO: verify that the developer payload of the purchase is correct. 
		 * It will be the same one that you sent 
		 * when initiating the purchase.
		 */

		return true;
	}	
    public void NewButtonClicked(View v) {
    	Intent i = new Intent(this, SpotAnalysisActivity.class);
    	startActivity(i);
	}
	
    public void HomeButtonClicked(View v) {
    	Intent i = new Intent(this, MainActivity.class);
    	startActivity(i);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
	/**
	 * Callback receiver for BillingService, bound to this activity and delivering on the given
	 * handler.
	 */
	private class DrMolePurchaseObserver extends PurchaseObserver {
        public DrMolePurchaseObserver(Handler handler) {
            super(BillingActivity.this, handler);
        }
        @Override
        public void onBillingSupported(boolean supported, String type) {
            // Every callback here catches any exception and shows it in the error panel instead of
            // letting it reach the billing service.
            try {
            // A null type is handled like "inapp". An unsupported in-app billing shows the
            // not-supported dialog. Any type other than "inapp" or "subs" shows the subscriptions
            // dialog, whatever the supported flag says.
            if (type == null || type.equals("inapp")) {
                if (!supported) {
                    showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
                }
            } else if (!type.equals("subs")) {
                showDialog(DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID);
            }
            }
            catch (Exception ex) {
            	showError("Exception Occured error: " + ex.getMessage() +" " + ex.getStackTrace().toString());
            }
        }
        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
        try {
            // Purchase state changes are not acted upon
            Consts.PurchaseState state = Consts.PurchaseState.PURCHASED;
            }
            catch (Exception ex) {
            	showError("Exception Occured error: " + ex.getMessage() +" " + ex.getStackTrace().toString());
            }
        }
        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
        	try {
            // An OK response stores the purchase and navigates exactly as SuccesfullyPurchased
            // does. A user cancel is ignored silently, and any other code is shown in the error
            // panel.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
        	   	ProcessingResultDataSource datasource;
                datasource = new ProcessingResultDataSource(mThisContext);
                datasource.open();
                datasource.setPremiumVersionPurchased(3);
                datasource.close();
                
                // Now take the user back to the detailed analysis activity
                Intent i = new Intent(getBaseContext(), DetailedAnalysisActivity.class);
                i.putExtra("ProcessingResultItem", mProcessingResultItem);
                startActivity(i);
            } else if ( responseCode != Consts.ResponseCode.RESULT_USER_CANCELED) {
                showError("RestoreTransactions error: " + responseCode);
            } 
        	}
        	catch (Exception ex) {
            	showError("Exception Occured error: " + ex.getMessage() +" " + ex.getStackTrace().toString());
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
        	try {
            // Only a non-OK code produces visible output; success is silent here.
            if (responseCode != Consts.ResponseCode.RESULT_OK) {
            	 showError("RestoreTransactions error: " + responseCode);
            }
        	}
        	catch (Exception ex) {
        		showError("Exception Occured error: " + ex.getMessage() +" " + ex.getStackTrace().toString());
            }
        }

    }	
}
