/*
 * Shows the detailed mole analysis for one ProcessingResultItem passed in the launching intent. It
 * also lets the user supply the two inputs the image processing cannot: diameter through a seek
 * bar and evolution through three buttons. onCreate fills the screen from the item: four processed
 * bitmaps, per-criterion risk canvases, the mole colour samples, the header date and name, and
 * coloured status blocks for diameter, evolution and archive state. Each user edit writes the new
 * risk into the shared item, then refreshes the total-risk canvas and summary text. Once the item
 * is archived, each edit also pushes the item to the database through ProcessingResultDataSource
 * with an open, update, close sequence. Every dialog is kept in a field so its close handler and
 * onPause can reach it.
 */
package com.priberia.doctormole;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;

import org.joda.time.DateTime;

public class DetailedAnalysisActivity extends Activity {
	/**
	 * The item this screen displays and edits. Every handler reads and mutates this one instance,
	 * and the save dialog replaces it with the instance the data source returns.
	 */
	private ProcessingResultItem mProcessingResultItem;
	/**
	 * Each dialog field holds the most recently shown dialog of its kind. A field is null when
	 * nothing of that kind has been opened since the last pause.
	 */
	private Dialog mBorderDialog;
	private Dialog mSymmetryDialog;
	private Dialog mColourIrregDialog;
	private Dialog mEvolutionDialog;
	private Dialog mDiameterDialog;
	private Dialog mArchiveResultsDialog;
	private Dialog mDisclaimerDialog;
	private Dialog mResultsHelpDialog;
	
    /**
     * Dismisses and clears each open dialog so none stays attached to the window while the
     * activity is paused. Clearing the field means a later pause does not touch an already
     * dismissed dialog. The checks are independent, and any subset of the fields may be null.
     */
    @Override
    public void onPause()
    {
    	super.onPause();
        if (mSymmetryDialog != null)
        {
            mSymmetryDialog.dismiss();
            mSymmetryDialog = null;
        }

        if (mColourIrregDialog != null)
        {
        	mColourIrregDialog.dismiss();
        	mColourIrregDialog = null;
        }
        
        if (mBorderDialog != null)
        {
        	mBorderDialog.dismiss();
        	mBorderDialog = null;
        }
        
        if (mEvolutionDialog != null)
        {
        	mEvolutionDialog.dismiss();
        	mEvolutionDialog = null;
        }
        
        if (mDiameterDialog != null)
        {
        	mDiameterDialog.dismiss();
        	mDiameterDialog = null;
        }
        
        if (mArchiveResultsDialog !=null)
        {
        	mArchiveResultsDialog.dismiss();
        	mArchiveResultsDialog = null;
        }
        
        if (mDisclaimerDialog != null)
        {
        	mDisclaimerDialog.dismiss();
        	mDisclaimerDialog = null;
        }
        
        if (mResultsHelpDialog != null)
        {
        	mResultsHelpDialog.dismiss();
        	mResultsHelpDialog = null;
        }
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailedanalysis);
        
        // Extras may be absent, and the item is only read when they exist. Everything below
        // dereferences the item, so the launching intent must carry a ProcessingResultItem parcel
        // under this key.
        Bundle b = getIntent().getExtras();
        
        if(b != null)
        {
        	mProcessingResultItem = (ProcessingResultItem) b.getParcelable("ProcessingResultItem");
        }
        
        Resources resources = getResources();

    	SeekBar diameterSeekBar = (SeekBar) findViewById(R.id.diameterSeekBar);
    	    	
    	RulerCanvas ruler = (RulerCanvas)findViewById(R.id.rulerCanvas1);
		// The ruler draws the stored diameter at once, before the seek bar is synced further down.
		ruler.setDiameter(mProcessingResultItem.getDiameterMillimeters());
		ruler.invalidate();

		TextView diameterRiskTextview = (TextView) findViewById(R.id.diamterRiskTextview);

		// Sets the initial diameter label and status block. A negative risk means no diameter was
		// chosen, so the block turns red; any non-negative risk turns it green. The bands are
		// below 34 Low, 34 to 66 Medium, and 67 and up High. For example, a stored risk of 40
		// shows Medium in orange, rgb(255, 128, 0).
		if(mProcessingResultItem.getDiameterRiskPercentage() < 0)
		{
			diameterRiskTextview.setText("Unknown");
			diameterRiskTextview.setTextColor(Color.WHITE);
			View isDiameterSetView = findViewById(R.id.isDiameterSet);
			isDiameterSetView.setBackgroundColor(Color.RED);
		}
		else if(mProcessingResultItem.getDiameterRiskPercentage() >= 0 && mProcessingResultItem.getDiameterRiskPercentage() < 34)
		{			
			diameterRiskTextview.setText("Low");
			diameterRiskTextview.setTextColor(Color.GREEN);
			View isDiameterSetView = findViewById(R.id.isDiameterSet);
			isDiameterSetView.setBackgroundColor(Color.GREEN);		
		}
		else if(mProcessingResultItem.getDiameterRiskPercentage() >= 34 && mProcessingResultItem.getDiameterRiskPercentage() < 67)
		{
			diameterRiskTextview.setText("Medium");
			diameterRiskTextview.setTextColor(Color.rgb(255, 128, 0));
			View isDiameterSetView = findViewById(R.id.isDiameterSet);
			isDiameterSetView.setBackgroundColor(Color.GREEN);
		}
		else
		{
			diameterRiskTextview.setText("High");
			diameterRiskTextview.setTextColor(Color.RED);
			View isDiameterSetView = findViewById(R.id.isDiameterSet);
			isDiameterSetView.setBackgroundColor(Color.GREEN);
		}
		   
		
		// The listener is attached before setProgress further down, so syncing the bar to the
		// stored diameter can itself run onProgressChanged.
		diameterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
					{
						TextView selectedDiameterTextView = (TextView) findViewById(R.id.selectedDiameterTextView);
						RulerCanvas ruler = (RulerCanvas)findViewById(R.id.rulerCanvas1);

						// Progress 0 is treated as unset. Progress 10 is worded as 10 mm or
						// larger, so the top step is open-ended.
						if(progress==0)
							selectedDiameterTextView.setText("Unknown, Press bar above to set");
						else if(progress == 10)
							selectedDiameterTextView.setText("10 millimeter diameter or larger");
						else
							selectedDiameterTextView.setText("'"+progress+"' millimeter diameter");

						ruler.setDiameter(progress);
						ruler.invalidate();
						
						//update the diameter risk
						mProcessingResultItem.setDiameterMillimeters(progress);
						
						// Diameter risk is derived linearly: 0 gives -1 (unknown), and any other
						// value gives progress times ten. Under the bands below, 3 mm is 30 (Low),
						// 4 mm is 40 (Medium) and 7 mm is 70 (High).
						if(progress == 0)
						{
							mProcessingResultItem.setDiameterRiskPercentage(-1);
						}
						else
						{
							mProcessingResultItem.setDiameterRiskPercentage(progress*10);		
						}
						
						//update total risk indicator
						PercentageDisplayCanvas summaryDisplayCanvas = (PercentageDisplayCanvas)findViewById(R.id.summaryPercentageDisplayCanvas);
						// The item computes the total from its current per-criterion values, so
						// the new diameter risk must be written before this call or the canvas
						// would show the old total.
						summaryDisplayCanvas.SetRiskPercentage(mProcessingResultItem.getTotalRisk());
						summaryDisplayCanvas.invalidate();
						
						TextView diamterRisk = (TextView) findViewById(R.id.diamterRiskTextview);

						//update the risk display
						if(mProcessingResultItem.getDiameterRiskPercentage() < 0)
						{
							diamterRisk.setText("Unknown");
							diamterRisk.setTextColor(Color.WHITE);
						}
						else if(mProcessingResultItem.getDiameterRiskPercentage() >= 0 && mProcessingResultItem.getDiameterRiskPercentage() < 34)
						{			
							diamterRisk.setText("Low");
							diamterRisk.setTextColor(Color.GREEN);
						}
						else if(mProcessingResultItem.getDiameterRiskPercentage() >= 34 && mProcessingResultItem.getDiameterRiskPercentage() < 67)
						{
							diamterRisk.setText("Medium");
							diamterRisk.setTextColor(Color.rgb(255, 128, 0));
						}
						else
						{
							diamterRisk.setText("High");
							diamterRisk.setTextColor(Color.RED);
						}
						
						// The summary text depends on the total risk, so it is refreshed after the
						// total changes.
						SetSummaryResultText();
						
					}

					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					// The item is persisted here rather than in onProgressChanged, so one drag
					// writes the database once instead of once per step. An unarchived item keeps
					// its new diameter only in memory until it is saved.
					public void onStopTrackingTouch(SeekBar seekBar) {
						//update the results item if we already saved it
						if(mProcessingResultItem.getIsArchived())
						{
							ProcessingResultDataSource datasource = new ProcessingResultDataSource(getBaseContext());
							//open connection to the database
							datasource.open();

							//update the database entry
							datasource.updateProcessingItem(mProcessingResultItem);
	
							//close connection to database
							datasource.close();
						}
						
						// The status block is recoloured only when a touch ends. It tests the
						// diameter rather than its risk, which gives the same answer in this
						// listener because diameter 0 is the only value mapped to risk -1.
						View isDiameterSetView = findViewById(R.id.isDiameterSet);
						if(mProcessingResultItem.getDiameterMillimeters() > 0)
							isDiameterSetView.setBackgroundColor(Color.GREEN);
						else
							isDiameterSetView.setBackgroundColor(Color.RED);
					}
					
				}
		);
		
		
		diameterSeekBar.setProgressDrawable(resources.getDrawable(R.drawable.greybackground));
		// The listener is already attached, so if the stored diameter differs from the bar's
		// current progress, onProgressChanged runs. That rewrites the diameter risk as diameter
		// times ten and refreshes the total and summary.
		diameterSeekBar.setProgress(mProcessingResultItem.getDiameterMillimeters());

		ImageView symmetryImageView = (ImageView) findViewById(R.id.symmetryImage);
		ImageView colourIrregImageView = (ImageView) findViewById(R.id.colourIrregImage);
		ImageView borderIrregImageView = (ImageView) findViewById(R.id.borderIrregImage);
		ImageView summaryImageView = (ImageView) findViewById(R.id.summaryImage);

		// Each processed image is stored as a packed colour array with its own width and height,
		// and createBitmap needs at least width times height entries. RGB_565 drops alpha and uses
		// two bytes per pixel.
		Bitmap symmetryBitmap = Bitmap.createBitmap(mProcessingResultItem.getSymmetryProcessingImage(), mProcessingResultItem.getSymmetryProcessingImageWidth(), mProcessingResultItem.getSymmetryProcessingImageHeight(), Bitmap.Config.RGB_565);
		Bitmap colourIrregBitmap = Bitmap.createBitmap(mProcessingResultItem.getColourProcessingImage(), mProcessingResultItem.getColourProcessingImageWidth(), mProcessingResultItem.getColourProcessingImageHeight(), Bitmap.Config.RGB_565);
		Bitmap borderIrregBitmap = Bitmap.createBitmap(mProcessingResultItem.getBorderProcessingImage(), mProcessingResultItem.getBorderProcessingImageWidth(), mProcessingResultItem.getBorderProcessingImageHeight(), Bitmap.Config.RGB_565);
		Bitmap summaryBitmap = Bitmap.createBitmap(mProcessingResultItem.getRegularProcessingImage(), mProcessingResultItem.getRegularProcessingImageWidth(), mProcessingResultItem.getRegularProcessingImageHeight(), Bitmap.Config.RGB_565);
		
		symmetryImageView.setImageBitmap(symmetryBitmap);
		colourIrregImageView.setImageBitmap(colourIrregBitmap);
		borderIrregImageView.setImageBitmap(borderIrregBitmap);
		summaryImageView.setImageBitmap(summaryBitmap);
		
		TextView symmetricPercentageTextView = (TextView) findViewById(R.id.symmetricalPercentageTextView);
		
		// The raw symmetry percentage is shown as text, for example 72 becomes "72 %".
		symmetricPercentageTextView.setText(Integer.toString(mProcessingResultItem.getSymmetryPercentage()) + " %");
		
		PercentageDisplayCanvas symmetryDisplayCanvas = (PercentageDisplayCanvas)findViewById(R.id.symmetryPercentageDisplayCanvas);
		PercentageDisplayCanvas colourIrregDisplayCanvas = (PercentageDisplayCanvas)findViewById(R.id.colourIrregPercentageDisplayCanvas);
		PercentageDisplayCanvas borderIrregDisplayCanvas = (PercentageDisplayCanvas)findViewById(R.id.borderIrregPercentageDisplayCanvas);
		PercentageDisplayCanvas summaryDisplayCanvas = (PercentageDisplayCanvas)findViewById(R.id.summaryPercentageDisplayCanvas);
		
		// Each criterion canvas gets its own risk, while the summary canvas gets the item's
		// combined total below.
		symmetryDisplayCanvas.SetRiskPercentage(mProcessingResultItem.getSymmetryRiskPercentage());
		colourIrregDisplayCanvas.SetRiskPercentage(mProcessingResultItem.getColourRiskPercentage());
		borderIrregDisplayCanvas.SetRiskPercentage(mProcessingResultItem.getBorderRiskPercentage());
		
		ColouResultsDisplayCanvas colourResults = (ColouResultsDisplayCanvas)findViewById(R.id.colouResultsDisplayCanvas);
		
		// Argument order is the average RGB, then the darkest RGB, then the lightest RGB.
		colourResults.SetColours(mProcessingResultItem.getAvgMoleRed(), 
							mProcessingResultItem.getAvgMoleGreen(), 
							mProcessingResultItem.getAvgMoleBlue(), 
							mProcessingResultItem.getDarkestMoleRed(), 
							mProcessingResultItem.getDarkestMoleGreen(), 
							mProcessingResultItem.getDarkestMoleBlue(), 
							mProcessingResultItem.getLightestMoleRed(), 
							mProcessingResultItem.getLightestMoleGreen(), 
							mProcessingResultItem.getLightestMoleBlue());
		
		symmetryDisplayCanvas.invalidate();
		colourIrregDisplayCanvas.invalidate();		
		summaryDisplayCanvas.SetRiskPercentage(mProcessingResultItem.getTotalRisk());		

		SetSummaryResultText();
				
		TextView dateHeadingTextview = (TextView) findViewById(R.id.resultsDateHeadingTextView);
		TextView nameHeadingTextView = (TextView) findViewById(R.id.resultsNameHeadingTextView);
		
		Date date = mProcessingResultItem.getDate();
		// Joda formats the date with a two-digit day, short month name, four-digit year and
		// 24-hour time with seconds.
		DateTime jodaDate = new DateTime(date);		
        dateHeadingTextview.setText(jodaDate.toString("dd MMM yyyy HH:mm:ss"));
        nameHeadingTextView.setText(mProcessingResultItem.getName());
        
        TextView archiveButtonTextview = (TextView)findViewById(R.id.archiveMenuTextView);
        ImageButton goToArchiveImageButton = (ImageButton)findViewById(R.id.archiveButton);
        
        // An archived item gets the Archive label and icon, because the same button then opens the
        // archive list (see ArchiveResultsClicked). An unarchived item is labelled Save.
        if(mProcessingResultItem.getIsArchived())
        {
        	View isArchivedView = findViewById(R.id.isArchivedSet);
        	isArchivedView.setBackgroundColor(Color.GREEN);
        	
        	archiveButtonTextview.setText("Archive");
            goToArchiveImageButton.setImageResource(R.drawable.ic_menu_archive);
        }
        else
        {
        	archiveButtonTextview.setText("Save");
        }
        
        // A negative evolution risk means no rate has been chosen, so the buttons and status block
        // keep their layout appearance. The bands are up to 34 LOW, 35 to 67 MED and above 67
        // HIGH. These match the values the three buttons store: none 15, slow 50, fast 80.
        if (mProcessingResultItem.getEvolutionRiskPercentage() >= 0)
        {
        	Button none = (Button) findViewById(R.id.evolutionNoneButton);
        	Button slow = (Button) findViewById(R.id.evolutionSlowButton);
        	Button fast = (Button) findViewById(R.id.evolutionFastButton);
        	
        	TextView evolutionRiskTextView = (TextView) findViewById(R.id.evolutionRiskTextview);
        	
        	View isEvolutionSetView = findViewById(R.id.isEvolutionSet);
        	isEvolutionSetView.setBackgroundColor(Color.GREEN);
        	
        	if(mProcessingResultItem.getEvolutionRiskPercentage() <= 34)
        	{
	        	none.setTextColor(Color.GREEN);
	        	slow.setTextColor(Color.BLACK);
	        	fast.setTextColor(Color.BLACK);
	        	
	        	evolutionRiskTextView.setText("LOW");
	        	evolutionRiskTextView.setTextColor(Color.GREEN);
        	}
        	else if(mProcessingResultItem.getEvolutionRiskPercentage() > 34 && mProcessingResultItem.getEvolutionRiskPercentage() <= 67)
        	{
        		none.setTextColor(Color.BLACK);
	        	slow.setTextColor(Color.rgb(255, 128, 0));
	        	fast.setTextColor(Color.BLACK);
	        	
	        	evolutionRiskTextView.setText("MED");
	        	evolutionRiskTextView.setTextColor(Color.rgb(255, 128, 0));
        	}
        	else
        	{
        		none.setTextColor(Color.BLACK);
	        	slow.setTextColor(Color.BLACK);
	        	fast.setTextColor(Color.RED);
	        	
	        	evolutionRiskTextView.setText("HIGH");
	        	evolutionRiskTextView.setTextColor(Color.RED);
        	}
        }
    }

	/**
	 * Picks the explanatory text by total risk band: up to 33, then 34 to 67 (33 is already taken
	 * by the first test), then above 67. Call this after any change that can move the total.
	 */
	private void SetSummaryResultText()
	{
    	int totalRisk = mProcessingResultItem.getTotalRisk();
    	
    	TextView summaryTextResult = (TextView) findViewById(R.id.summaryTextResult);
		
    	if(totalRisk <= 33)
    		summaryTextResult.setText("In general a normal mole is symmetrical, smooth and single shaded. A melanoma can be very small, but most are larger than 6mm. Any rapid change in evolution of a mole should be alarming in particular if other suspicious features are present such as bleeding or itching.");
    	else if(totalRisk >= 33 && totalRisk <= 67)
    		summaryTextResult.setText("In general a normal mole is symmetrical, smooth and single shaded. A melanoma can be very small, but most are larger than 6mm. Any rapid change in evolution of a mole should be alarming in particular if other suspicious features are present such as bleeding or itching.");
    	else
    		summaryTextResult.setText("In general a normal mole is symmetrical, smooth and single shaded. A melanoma can be very small, but most are larger than 6mm. Any rapid change in evolution of a mole should be alarming in particular if other suspicious features are present such as bleeding or itching.");
	}
	
	/**
	 * Records a slow change as evolution risk 50, which the start-up bands read as MED. It then
	 * highlights only the slow button, refreshes the total and summary, marks evolution as set,
	 * and writes the item to the database only if it is already archived. The none and fast
	 * handlers follow the same steps with their own value and colours.
	 */
	public void evolutionSlowButtonClicked(View v)
	{
		TextView evolutionRiskTextView = (TextView) findViewById(R.id.evolutionRiskTextview);
    	evolutionRiskTextView.setText("MED");
    	evolutionRiskTextView.setTextColor(Color.rgb(255, 128, 0));
		
		Button none = (Button) findViewById(R.id.evolutionNoneButton);
    	Button slow = (Button) findViewById(R.id.evolutionSlowButton);
    	Button fast = (Button) findViewById(R.id.evolutionFastButton);
    	    	
    	none.setTextColor(Color.BLACK);
    	slow.setTextColor(Color.rgb(255, 128, 0));
    	fast.setTextColor(Color.BLACK);
    	
    	PercentageDisplayCanvas summaryDisplayCanvas = (PercentageDisplayCanvas)findViewById(R.id.summaryPercentageDisplayCanvas);   	
    	// The risk must be stored before getTotalRisk is read, or the canvas would show the
    	// previous total.
    	mProcessingResultItem.setEvolutionRiskPercentage(50);
    	summaryDisplayCanvas.SetRiskPercentage(mProcessingResultItem.getTotalRisk());
    	summaryDisplayCanvas.invalidate();
    	
    	SetSummaryResultText();
    	
    	View isEvolutionSetView = findViewById(R.id.isEvolutionSet);
    	isEvolutionSetView.setBackgroundColor(Color.GREEN);
    	
    	// For an unarchived item the value stays only on the in-memory item until the save dialog
    	// stores it.
    	if(mProcessingResultItem.getIsArchived())
    	{
	    	ProcessingResultDataSource datasource = new ProcessingResultDataSource(v.getContext());
			//open connection to the database
			datasource.open();
	
			//update the database entry
			datasource.updateProcessingItem(mProcessingResultItem);
	
			//close connection to database
			datasource.close();
    	}
	}
	
	/**
	 * Records no change as evolution risk 15, which falls in the LOW band (up to 34). Here the
	 * total is refreshed before the button colours are set, an order that does not affect the
	 * result.
	 */
	public void evolutionNoneButtonClicked(View v)
	{
		TextView evolutionRiskTextView = (TextView) findViewById(R.id.evolutionRiskTextview);
    	evolutionRiskTextView.setText("LOW");
    	evolutionRiskTextView.setTextColor(Color.GREEN);
		
		Button none = (Button) findViewById(R.id.evolutionNoneButton);
    	Button slow = (Button) findViewById(R.id.evolutionSlowButton);
    	Button fast = (Button) findViewById(R.id.evolutionFastButton);
    	
    	PercentageDisplayCanvas summaryDisplayCanvas = (PercentageDisplayCanvas)findViewById(R.id.summaryPercentageDisplayCanvas);   	
    	mProcessingResultItem.setEvolutionRiskPercentage(15);
    	summaryDisplayCanvas.SetRiskPercentage(mProcessingResultItem.getTotalRisk());
    	summaryDisplayCanvas.invalidate();
    	
    	none.setTextColor(Color.GREEN);
    	slow.setTextColor(Color.BLACK);
    	fast.setTextColor(Color.BLACK);
    	
    	SetSummaryResultText();
    	
    	View isEvolutionSetView = findViewById(R.id.isEvolutionSet);
    	isEvolutionSetView.setBackgroundColor(Color.GREEN);
    	
    	if(mProcessingResultItem.getIsArchived())
    	{
	    	ProcessingResultDataSource datasource = new ProcessingResultDataSource(v.getContext());
			//open connection to the database
			datasource.open();
	
			//update the database entry
			datasource.updateProcessingItem(mProcessingResultItem);
	
			//close connection to database
			datasource.close();
    	}
	}
	
	
	/**
	 * Records a fast change as evolution risk 80, which is above 67 and so reads as HIGH on the
	 * next start-up.
	 */
	public void evolutionFastButtonClicked(View v)
	{
		TextView evolutionRiskTextView = (TextView) findViewById(R.id.evolutionRiskTextview);
    	evolutionRiskTextView.setText("HIGH");
    	evolutionRiskTextView.setTextColor(Color.RED);
		
		Button none = (Button) findViewById(R.id.evolutionNoneButton);
    	Button slow = (Button) findViewById(R.id.evolutionSlowButton);
    	Button fast = (Button) findViewById(R.id.evolutionFastButton);
    	
    	none.setTextColor(Color.BLACK);
    	slow.setTextColor(Color.BLACK);
    	fast.setTextColor(Color.RED);
    	
    	PercentageDisplayCanvas summaryDisplayCanvas = (PercentageDisplayCanvas)findViewById(R.id.summaryPercentageDisplayCanvas);   	
    	mProcessingResultItem.setEvolutionRiskPercentage(80);
    	summaryDisplayCanvas.SetRiskPercentage(mProcessingResultItem.getTotalRisk());
    	summaryDisplayCanvas.invalidate();
    	
    	SetSummaryResultText();
    	
    	View isEvolutionSetView = findViewById(R.id.isEvolutionSet);
    	isEvolutionSetView.setBackgroundColor(Color.GREEN);
    	
    	if(mProcessingResultItem.getIsArchived())
    	{
	    	ProcessingResultDataSource datasource = new ProcessingResultDataSource(v.getContext());
			//open connection to the database
			datasource.open();
	
			//update the database entry
			datasource.updateProcessingItem(mProcessingResultItem);
	
			//close connection to database
			datasource.close();
    	}
	}
	
	/**
	 * Opens the border explanation, and tapping anywhere on the dialog's root layout closes it.
	 * The dialog is stored in its field before the listener is set, because both the click handler
	 * and onPause dismiss it through that field. The symmetry, colour, evolution and diameter
	 * handlers below follow the same pattern with their own layout and title.
	 */
	public void BorderDetailClick(View view)
	{
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.borderdialogue);
		LinearLayout closeDialogButton = (LinearLayout)dialog.findViewById(R.id.borderDialogueLayout);
		dialog.setTitle("What is border irregularity?");
		mBorderDialog = dialog;

		closeDialogButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				mBorderDialog.dismiss();				
			}
		});
		dialog.show();
	}
	
	/**
	 * Same pattern as BorderDetailClick, for the symmetry explanation.
	 */
	public void SymmetryDetailClick(View view)
	{
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.symmetrydialogue);
		LinearLayout closeDialogButton = (LinearLayout)dialog.findViewById(R.id.symmetryDialogueLayout);
		dialog.setTitle("What is symmetry?");
		mSymmetryDialog = dialog;

		closeDialogButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				mSymmetryDialog.dismiss();				
			}
		});
		dialog.show();
	}
	
	/**
	 * Same pattern as BorderDetailClick, for the colour irregularity explanation.
	 */
	public void ColourDetailClick(View view)
	{
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.colourdialog);
		LinearLayout closeDialogButton = (LinearLayout)dialog.findViewById(R.id.colourDialogueLayout);
		dialog.setTitle("What is colour irregularity?");
		mColourIrregDialog = dialog;

		closeDialogButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				mColourIrregDialog.dismiss();				
			}
		});
		dialog.show();
	}
	
	/**
	 * Same pattern as BorderDetailClick, for the evolution explanation.
	 */
	public void EvolutionDetailClick(View view)
	{
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.evolutiondialogue);
		LinearLayout closeDialogButton = (LinearLayout)dialog.findViewById(R.id.evolutionDialogueLayout);
		dialog.setTitle("What is evolution?");
		mEvolutionDialog = dialog;

		closeDialogButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				mEvolutionDialog.dismiss();				
			}
		});
		dialog.show();
	}
	
	/**
	 * Same pattern as BorderDetailClick, for the diameter explanation.
	 */
	public void DiameterDetailClick(View view)
	{
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.diameterdialogue);
		LinearLayout closeDialogButton = (LinearLayout)dialog.findViewById(R.id.diameterDialogueLayout);
		dialog.setTitle("What is diameter?");
		mDiameterDialog = dialog;

		closeDialogButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				mDiameterDialog.dismiss();				
			}
		});
		dialog.show();
	}
	
	/**
	 * Starts a new analysis on top of this screen. This activity is not finished, so Back returns
	 * here.
	 */
	public void NewButtonClicked(View view)
	{
		Intent intent = new Intent(this, SpotAnalysisActivity.class);    			
		startActivity(intent);
	}
	
	/**
	 * Opens the main screen on top of this one, without finishing this activity.
	 */
	public void HomeButtonClicked(View view)
	{
		Intent intent = new Intent(this, MainActivity.class);    			
		startActivity(intent);
	}
	
	/**
	 * Builds the disclaimer on the clicked view's context and keeps the created dialog in its
	 * field so onPause can dismiss it.
	 */
	public void DisclaimerClicked(View view)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
		builder.setMessage("DoctorMole has been created for educational purposes only. The results given by this application are not a substitute for a professional opinion and as such we take no responsibility or liability for any course or treatment that you decide to take, or not take, based on this applications results.\n\nWe always recommend that you consult a qualified health care professional regardless of any outcome that this application produces if you have have any type of concern.\n\nAll data is self contained within the DoctorMole Application and as such we have no access to any of the data that you have stored inside this application.")
			
			.setTitle("Disclaimer")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Nothing else is needed because AlertDialog closes itself when a button is
					// pressed.
					switch(which){
					case DialogInterface.BUTTON_POSITIVE:
						break;
					}						
				}
			});
		mDisclaimerDialog = builder.create();
		mDisclaimerDialog.show();
	}
	
	/**
	 * The button has two roles. Before the item is archived it opens a save dialog; afterwards it
	 * goes to the archive list.
	 */
	public void ArchiveResultsClicked(View view)
	{
		if(!mProcessingResultItem.getIsArchived())
		{
			final Dialog dialog = new Dialog(this);
			// Window features must be requested before setContentView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.archiveresultdialogue);
			Button saveDialogue = (Button)dialog.findViewById(R.id.archiveProcessingItemButton);
			Button cancelDialogue = (Button)dialog.findViewById(R.id.cancelArchiveProcessingItemButton);
			Spinner spinner = (Spinner)dialog.findViewById(R.id.reminderIntervalSpinner);
			
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.reminders_array, android.R.layout.simple_spinner_item);
			// Specify the layout to use when the list of choices appears
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Apply the adapter to the spinner
			spinner.setAdapter(adapter);
	
			// Preselects the fifth reminder option, so reminders_array must hold at least five
			// entries. That choice is copied into the item at once, so a reminder interval is set
			// even if the dialog is cancelled. Save rereads whatever the spinner holds at that
			// moment.
			spinner.setSelection(4);
			
			mProcessingResultItem.setReminderInterval(spinner.getItemAtPosition(4).toString());
			ImageView archiveResultImageView = (ImageView)dialog.findViewById(R.id.archiveResultImageView);
			// The dialog thumbnail is built from the same packed colour array and dimensions as
			// the summary image in onCreate.
			Bitmap regularProcessingBitmap = Bitmap.createBitmap(mProcessingResultItem.getRegularProcessingImage(), mProcessingResultItem.getRegularProcessingImageWidth(), mProcessingResultItem.getRegularProcessingImageHeight(), Bitmap.Config.RGB_565);
			archiveResultImageView.setImageBitmap(regularProcessingBitmap);
			TextView archiveDateTextView = (TextView)dialog.findViewById(R.id.archiveDateTextView);
			archiveDateTextView.setText(mProcessingResultItem.getDateString());
			EditText archiveNameEditText = (EditText)dialog.findViewById(R.id.archiveNameEditText);
			// The name field is prefilled with the item's current name, so saving unedited keeps
			// it.
			archiveNameEditText.setText(mProcessingResultItem.getName());
			
			mArchiveResultsDialog = dialog;
	
			saveDialogue.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					// Looks the views up through the dialog field. While this dialog is the
					// current one, the field refers to the same dialog the views were taken from.
					EditText archiveNameEditText = (EditText) mArchiveResultsDialog.findViewById(R.id.archiveNameEditText);
					Spinner spinner = (Spinner)mArchiveResultsDialog.findViewById(R.id.reminderIntervalSpinner);
					
					mProcessingResultItem.setName(archiveNameEditText.getText().toString());
					mProcessingResultItem.setReminderInterval(spinner.getSelectedItem().toString());
					
					ProcessingResultDataSource datasource = new ProcessingResultDataSource(getBaseContext());
	
					//open connection to the database
					datasource.open();
	
					//create the database entry
					ProcessingResultItem item = datasource.createSaveResults(mProcessingResultItem);
					
					mProcessingResultItem = item;
	
					//close connection to database
					datasource.close();      
					
					// Switches the on-screen labels to the archived state directly, mirroring what
					// onCreate shows for an archived item, without recreating the activity.
					TextView archiveButtonTextview = (TextView)findViewById(R.id.archiveMenuTextView);
			        archiveButtonTextview.setText("Archive");

			        ImageButton goToArchiveImageButton = (ImageButton)findViewById(R.id.archiveButton);
			        goToArchiveImageButton.setImageResource(R.drawable.ic_menu_archive);
			        
			        View isArchivedView = findViewById(R.id.isArchivedSet);
			    	isArchivedView.setBackgroundColor(Color.GREEN);
			    	
			    	TextView nameHeadingTextView = (TextView) findViewById(R.id.resultsNameHeadingTextView);
					nameHeadingTextView.setText(mProcessingResultItem.getName());
					
					mArchiveResultsDialog.dismiss();				
				}
			});
			cancelDialogue.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{					
					mArchiveResultsDialog.dismiss();				
				}
			});
			dialog.show();
		}
		else
		{
			// An item that is already archived sends this button to the archive list instead of
			// reopening the save dialog.
			Intent intent = new Intent(this, ResultsArchiveActivity.class);    			
			startActivity(intent);
		}
	}
	
	/**
	 * Shows the help layout with a left help icon, and the icon drawable is applied after show.
	 * The OK button closes the dialog through its field, which onPause also clears.
	 */
	public void HelpButtonClicked(View view)
	{
		Dialog dialog = new Dialog(this);
		
		dialog.setTitle("Detailed Analysis help");
		// The left-icon feature must be requested before setContentView, as with any window
		// feature.
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.detailedanalysishelp);
		dialog.show();
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_menu_help);
		
		Button okButton = (Button)dialog.findViewById(R.id.okButton);
		
		mResultsHelpDialog = dialog;
		okButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				mResultsHelpDialog.dismiss();
			}
		});
	}
}
