/*
 * Builds each row of the results archive list from an array of result summaries. Each row shows
 * the name, date, risk markers, a thumbnail made from raw pixel data and a spinner for the
 * reminder interval. Selection and reminder flags live on the summary objects themselves, so they
 * persist when rows are rebuilt. The view, delete and spinner handlers each open a
 * ProcessingResultDataSource, read or change one record by the summary's id, then close it.
 */
package com.priberia.doctormole;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;

import org.joda.time.DateTime;

public class ArchiveItemArrayAdapter extends ArrayAdapter<ProcessingResultItemSummary>{
	/**
	 * Same array handed to the superclass, so flag changes made by the listeners below show up the
	 * next time a row is built.
	 */
	private ProcessingResultItemSummary[] values;

	public ArchiveItemArrayAdapter(Context context, ProcessingResultItemSummary[] values) {
		super(context, R.layout.archiveresultlistitem, values);
		this.values = values;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored, so each row gets its own
		// freshly bound listeners.
		View rowView = inflater.inflate(R.layout.archiveresultlistitem, parent, false);

		TextView nameTextView = (TextView) rowView.findViewById(R.id.archiveItemName);
		TextView dateTextView = (TextView) rowView.findViewById(R.id.archiveItemDate);
		LinearLayout itemLayout = (LinearLayout) rowView.findViewById(R.id.archiveItemLayout);
		ImageView isSelectedImageView = (ImageView) rowView.findViewById(R.id.itemSelectedImageView);
		FrameLayout imageBorderLayout = (FrameLayout) rowView.findViewById(R.id.regularImageFrameLayout);
		ImageButton deleteItemButton = (ImageButton) rowView.findViewById(R.id.deleteItemButton);
		
		// A negative percentage means the value was never set; zero or more turns the marker
		// green, so -1 leaves it unmarked while 0 marks it.
		if(values[position].getDiameterRiskPercentage() >= 0){
			View isDiameterSetView = rowView.findViewById(R.id.isDiameterSet);
			isDiameterSetView.setBackgroundColor(Color.GREEN);
		}
		if(values[position].getEvolutionRiskPercentage() >= 0){
			View isEvolutionSetView = rowView.findViewById(R.id.isEvolutionSet);
			isEvolutionSetView.setBackgroundColor(Color.GREEN);
		}
		PercentageDisplayCanvas totalRiskCanvas = (PercentageDisplayCanvas) rowView.findViewById(R.id.totalRiskPercentageCanvas);
		totalRiskCanvas.SetRiskPercentage(values[position].getTotalRisk());
		
		Date date = values[position].getDate();
		DateTime jodaDate = new DateTime(date);
	
		nameTextView.setText(values[position].getName());
		// Prints a two-digit day, abbreviated month and four-digit year.
		dateTextView.setText(jodaDate.toString("dd MMM yyyy"));
		
		if(values[ position].getIsSelected())
		{
			isSelectedImageView.setVisibility(View.VISIBLE);
			imageBorderLayout.setBackgroundColor(Color.rgb(0, 255, 0));
		}
		else
		{
			isSelectedImageView.setVisibility(View.GONE);
			imageBorderLayout.setBackgroundColor(Color.rgb(255, 255, 255));
		}
		
		//Full size image
		ImageView regularImageView = (ImageView) rowView.findViewById(R.id.regularImage);
		// The pixel array needs at least width times height entries, or createBitmap throws; a 4
		// by 3 image needs 12 ints. RGB_565 keeps no alpha channel.
		Bitmap regularProcessingBitmap = Bitmap.createBitmap(values[position].getRegularProcessingImage(),values[position].getRegularProcessingImageWidth(),values[position].getRegularProcessingImageHeight(),Bitmap.Config.RGB_565);
		regularImageView.setImageBitmap(regularProcessingBitmap);
		
		Button viewResultButton = (Button) rowView.findViewById(R.id.viewResultButton);
		viewResultButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Button clicked()
				Intent intent = new Intent(getContext(), DetailedAnalysisActivity.class);
				ProcessingResultDataSource resultDataSource = new ProcessingResultDataSource(getContext());
				resultDataSource.open();
				// The summary holds too little for the detail screen, so the full item is loaded
				// by id and sent as an intent extra.
				ProcessingResultItem detailedResult = resultDataSource.getProcessingItemById(values[position].getId());
				resultDataSource.close();
				intent.putExtra("ProcessingResultItem",detailedResult);
				getContext().startActivity(intent);
			}
		});
		itemLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Layout clicked()
				ImageView isSelectedImageView = (ImageView) v.findViewById(R.id.itemSelectedImageView);
				FrameLayout imageBorderLayout = (FrameLayout) v.findViewById(R.id.regularImageFrameLayout);
				if(values[position].getIsSelected())
				{
					values[position].setIsSelected(false);
					isSelectedImageView.setVisibility(View.GONE);
					imageBorderLayout.setBackgroundColor(Color.rgb(255, 255, 255));
				}
				else
				{
					values[position].setIsSelected(true);
					isSelectedImageView.setVisibility(View.VISIBLE);
					imageBorderLayout.setBackgroundColor(Color.rgb(0, 255, 0));
				}
			}
		});
		deleteItemButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(getContext())
				.setMessage("Are you sure want to delete this?")
				.setTitle("Warning")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// This listener is attached only to the positive button, so the default
						// branch does nothing.
						switch (which){
						case DialogInterface.BUTTON_POSITIVE:
							//YES was clicked
							ProcessingResultDataSource resultDataSource = new ProcessingResultDataSource(getContext());
							resultDataSource.open();
							// The restart that follows casts the context to Activity to finish it,
							// so this adapter must be created with an Activity context.
							resultDataSource.deleteProcessingItem(values[position].getId());
							resultDataSource.close();				
							// values still holds the deleted item, so the archive screen is
							// started again to show the list without it, in place of this one.
							getContext().startActivity(new Intent(getContext(), ResultsArchiveActivity.class));
							((Activity) getContext()).finish();
							break;
						default:
							break;
						}
					} 
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
						case DialogInterface.BUTTON_NEGATIVE:
							//NO was clicked
							break;
						default:
							break;
						}
					} 
				})
				.show();
			}
		});
		Spinner spinner = (Spinner) rowView.findViewById(R.id.reminderIntervalSpinner);
        // Create an ArrayAdapter using a simple spinner layout and reminders array
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.reminders_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// getPosition returns -1 when the stored interval string matches no entry in the resource
		// array.
		int currentSelectedItemPosition = adapter.getPosition(values[position].getReminderInterval());
		spinner.setSelection(currentSelectedItemPosition);
		
		spinner.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View arg0, MotionEvent arg1) {
		    	// Marks that the user touched this row's spinner, and returns false so the spinner
		    	// still handles the touch and opens its dropdown.
		    	values[position].setIsReminderIntervalBeenChanged(true);
		    	return false;
		    }
		});
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Only a touch sets the flag, so the selection made while binding the row does not
				// write to the database. The full record is read, changed and updated. The summary
				// is then brought in line with it and the flag is cleared, so later selections
				// that do not come from a touch are not saved.
				if(values[position].getIsReminderIntervalBeenChanged())
				{
					ProcessingResultDataSource notificationItemDataSource = new ProcessingResultDataSource(getContext());
					notificationItemDataSource.open();
					ProcessingResultItem resultItem = notificationItemDataSource.getProcessingItemById(values[position].getId());	
					resultItem.setReminderInterval(parent.getItemAtPosition(pos).toString());
					notificationItemDataSource.updateProcessingItem(resultItem);					
					notificationItemDataSource.close();
					
					values[position].setReminderInterval(parent.getItemAtPosition(pos).toString());
					values[position].setIsReminderIntervalBeenChanged(false);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		return rowView;
	}
}
