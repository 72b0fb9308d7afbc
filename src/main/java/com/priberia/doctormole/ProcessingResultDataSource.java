/*
 * Stores and loads mole analysis results and a few app settings in a SQLite database obtained from
 * SQLiteHelper. Callers construct it, call open to obtain the writable database held in the
 * database field, use the other methods, then call close. Result rows in ProcessingResult are
 * written from a ProcessingResultItem field by field, with images stored as blobs. They are read
 * back through allColumns or processingItemSummaryColumns, whose positions the two cursor
 * converters read by index. Settings live in UserSettings as text key/value rows keyed by UKey,
 * and each getter decodes its own value.
 */
package com.priberia.doctormole;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ProcessingResultDataSource 
{
	// Database fields
	private SQLiteDatabase database;
	/**
	 * Provides the connection; the database field is only assigned once open has run, so every
	 * data method needs open to be called first.
	 */
	private SQLiteHelper dbHelper;
	/**
	 * Column order here is the contract with cursorToProcessingItem, which reads by position: _id
	 * is index 0 and DiameterMillimeters is index 35. Adding or reordering a name means changing
	 * the matching getInt, getString or getBlob index there.
	 */
	private String[] allColumns = { "_id", "Name", "Date", 
									"BorderRiskPercentage", "BorderProcessingImageWidth", "BorderProcessingImageHeight", "BorderProcessedImage",
									"ColourRiskPercentage", "ColourProcessingImageWidth", "ColourProcessingImageHeight", "ColourProcessedImage", 
									"AvgMoleRed", "AvgMoleGreen", "AvgMoleBlue",
									"DarkestMoleRed", "DarkestMoleGreen", "DarkestMoleBlue",
									"LightestMoleRed", "LightestMoleGreen", "LightestMoleBlue",
									"SymmetryRiskPercentage", "SymmetryPercentage", "SymmetryProcessingImageWidth",
									"SymmetryProcessingImageHeight", "SymmetryProcessedImage", "RegularProcessingImageWidth", "RegularProcessingImageHeight", "RegularProcessedImage",
									"LargeOriginalProcessingImageWidth", "LargeOriginalProcessingImageHeight", "LargeOriginalProcessedImage", "EvolutionRiskPercentage",
									"DiameterRiskPercentage", "ReminderInterval", "LastReminderNotificationDate", "DiameterMillimeters" };
		

	/**
	 * Narrower projection for lists that leaves out the border, colour, symmetry and large
	 * original images; its 13 positions, 0 to 12, are what cursorToProcessingItemSummary reads, so
	 * the two must change together.
	 */
	private String[] processingItemSummaryColumns = { "_id", "Name", "Date", 
									"BorderRiskPercentage", "ColourRiskPercentage", 
									"SymmetryRiskPercentage", "RegularProcessingImageWidth", 
									"RegularProcessingImageHeight", "RegularProcessedImage", 
									"EvolutionRiskPercentage", "DiameterRiskPercentage", 
									"ReminderInterval", "LastReminderNotificationDate" };

	public ProcessingResultDataSource(Context context) 
	{
		dbHelper = new SQLiteHelper(context);
	}

	/**
	 * Must run before any other data method, since all of them use the database field assigned
	 * here.
	 */
	public void open() throws SQLException 
	{
		database = dbHelper.getWritableDatabase();
	}
	
	public void close() 
	{
		// Closes through the helper, after which the data methods need open to be called again
		// before use.
		dbHelper.close();
	}
	
	/**
	 * Inserts every column except _id, so SQLite assigns the id, then reads the new row back with
	 * allColumns and converts it. The returned item therefore carries the assigned id and the
	 * values as stored, not the object that was passed in.
	 */
	public ProcessingResultItem createSaveResults(ProcessingResultItem processingItem)
	{
		ContentValues values = new ContentValues();
		values.put( "Name", processingItem.getName());
		values.put( "Date", processingItem.getDateString());
		values.put( "BorderRiskPercentage", processingItem.getBorderRiskPercentage());
		values.put( "BorderProcessingImageWidth", processingItem.getBorderProcessingImageWidth());
		values.put( "BorderProcessingImageHeight", processingItem.getBorderProcessingImageHeight());
		// Images go in as the byte form produced by the item and come back through
		// ByteToIntArrayHelper in cursorToProcessingItem, so the two conversions must stay inverse
		// of each other for a round trip.
		values.put( "BorderProcessedImage", processingItem.GetBorderImageAsByteArray());

		values.put( "ColourRiskPercentage", processingItem.getColourRiskPercentage());
		values.put( "ColourProcessingImageWidth", processingItem.getColourProcessingImageWidth());
		values.put( "ColourProcessingImageHeight", processingItem.getColourProcessingImageHeight());
		values.put( "ColourProcessedImage", processingItem.GetColourImageAsByteArray());

		values.put( "AvgMoleRed", processingItem.getAvgMoleRed());
		values.put( "AvgMoleGreen", processingItem.getAvgMoleGreen());
		values.put( "AvgMoleBlue", processingItem.getAvgMoleBlue());

		values.put( "DarkestMoleRed", processingItem.getDarkestMoleRed());
		values.put( "DarkestMoleGreen", processingItem.getDarkestMoleGreen());
		values.put( "DarkestMoleBlue", processingItem.getDarkestMoleBlue());

		values.put( "LightestMoleRed", processingItem.getLightestMoleRed());
		values.put( "LightestMoleGreen", processingItem.getLightestMoleGreen());
		values.put( "LightestMoleBlue", processingItem.getLightestMoleBlue());

		values.put( "SymmetryRiskPercentage", processingItem.getSymmetryRiskPercentage());
		values.put( "SymmetryPercentage", processingItem.getSymmetryPercentage());
		values.put( "SymmetryProcessingImageWidth", processingItem.getSymmetryProcessingImageWidth());
		values.put( "SymmetryProcessingImageHeight", processingItem.getSymmetryProcessingImageHeight());
		values.put( "SymmetryProcessedImage", processingItem.GetSymmetryImageAsByteArray());
		
		values.put( "RegularProcessingImageWidth", processingItem.getRegularProcessingImageWidth());
		values.put( "RegularProcessingImageHeight", processingItem.getRegularProcessingImageHeight());
		values.put( "RegularProcessedImage", processingItem.GetRegularImageAsByteArray());

		values.put( "LargeOriginalProcessingImageWidth", processingItem.getLargeOriginalProcessingImageWidth());
		values.put( "LargeOriginalProcessingImageHeight", processingItem.getLargeOriginalProcessingImageHeight());
		values.put( "LargeOriginalProcessedImage", processingItem.GetLargeOriginalImageAsByteArray());

		values.put( "EvolutionRiskPercentage", processingItem.getEvolutionRiskPercentage());
		values.put( "DiameterRiskPercentage", processingItem.getDiameterRiskPercentage());
		values.put( "ReminderInterval", processingItem.getReminderInterval());
		values.put( "LastReminderNotificationDate", processingItem.getlastReminderNotificationDate());
		values.put( "DiameterMillimeters", processingItem.getDiameterMillimeters());

		// insert returns the new row id, which is used directly in the selection of the read-back
		// query below.
		long insertId = database.insert("ProcessingResult", null,
				values);
		Cursor cursor = database.query("ProcessingResult",
				allColumns, "_id = " + insertId, null,
				null, null, null);
		cursor.moveToFirst();
		ProcessingResultItem newItem = cursorToProcessingItem(cursor);
		cursor.close();
		return newItem;
	}
	
	/**
	 * Reads the largest stored _id and adds one; for example, rows with ids 3, 5 and 7 give 8. Ids
	 * freed by deletes below the maximum are not reused by this calculation.
	 */
	public int getNextAvailableProcessingId()
	{		
		int nextId;
		Cursor cursor = database.query("ProcessingResult",
		        new String[] { "MAX(_id)" }, null,
		        null, null, null, null);
		// If the cursor has no row at all, numbering starts at 1.
		if (!cursor.moveToFirst()) 
		{
		      nextId = 1;
		}
		else
		{ 
			nextId = cursor.getInt(0) + 1;
			cursor.close(); 
		}
		
		return nextId;
	}	
	
	/**
	 * Rewrites every column of the row whose _id equals the item's id, using the same field
	 * mapping as createSaveResults; if no row has that id, nothing changes. Keep both column lists
	 * in step when adding a field.
	 */
	public void updateProcessingItem(ProcessingResultItem processingItem)
	{
		ContentValues values = new ContentValues();
		values.put( "Name", processingItem.getName());
		values.put( "Date", processingItem.getDateString());
		values.put( "BorderRiskPercentage", processingItem.getBorderRiskPercentage());
		values.put( "BorderProcessingImageWidth", processingItem.getBorderProcessingImageWidth());
		values.put( "BorderProcessingImageHeight", processingItem.getBorderProcessingImageHeight());
		values.put( "BorderProcessedImage", processingItem.GetBorderImageAsByteArray());

		values.put( "ColourRiskPercentage", processingItem.getColourRiskPercentage());
		values.put( "ColourProcessingImageWidth", processingItem.getColourProcessingImageWidth());
		values.put( "ColourProcessingImageHeight", processingItem.getColourProcessingImageHeight());
		values.put( "ColourProcessedImage", processingItem.GetColourImageAsByteArray());

		values.put( "AvgMoleRed", processingItem.getAvgMoleRed());
		values.put( "AvgMoleGreen", processingItem.getAvgMoleGreen());
		values.put( "AvgMoleBlue", processingItem.getAvgMoleBlue());

		values.put( "DarkestMoleRed", processingItem.getDarkestMoleRed());
		values.put( "DarkestMoleGreen", processingItem.getDarkestMoleGreen());
		values.put( "DarkestMoleBlue", processingItem.getDarkestMoleBlue());

		values.put( "LightestMoleRed", processingItem.getLightestMoleRed());
		values.put( "LightestMoleGreen", processingItem.getLightestMoleGreen());
		values.put( "LightestMoleBlue", processingItem.getLightestMoleBlue());

		values.put( "SymmetryRiskPercentage", processingItem.getSymmetryRiskPercentage());
		values.put( "SymmetryPercentage", processingItem.getSymmetryPercentage());
		values.put( "SymmetryProcessingImageWidth", processingItem.getSymmetryProcessingImageWidth());
		values.put( "SymmetryProcessingImageHeight", processingItem.getSymmetryProcessingImageHeight());
		values.put( "SymmetryProcessedImage", processingItem.GetSymmetryImageAsByteArray());
		
		values.put( "RegularProcessingImageWidth", processingItem.getRegularProcessingImageWidth());
		values.put( "RegularProcessingImageHeight", processingItem.getRegularProcessingImageHeight());
		values.put( "RegularProcessedImage", processingItem.GetRegularImageAsByteArray());

		values.put( "LargeOriginalProcessingImageWidth", processingItem.getLargeOriginalProcessingImageWidth());
		values.put( "LargeOriginalProcessingImageHeight", processingItem.getLargeOriginalProcessingImageHeight());
		values.put( "LargeOriginalProcessedImage", processingItem.GetLargeOriginalImageAsByteArray());

		values.put( "EvolutionRiskPercentage", processingItem.getEvolutionRiskPercentage());
		values.put( "DiameterRiskPercentage", processingItem.getDiameterRiskPercentage());
		
		values.put( "ReminderInterval", processingItem.getReminderInterval());
		values.put( "LastReminderNotificationDate", processingItem.getlastReminderNotificationDate());
		values.put( "DiameterMillimeters", processingItem.getDiameterMillimeters());

		database.update("ProcessingResult", values,
					"_id=" + processingItem.getId(), null);
	}	
	
	/**
	 * Removes the row by id; an id with no row deletes nothing and raises no error.
	 */
	public void deleteProcessingItem(int processingItemId)
	{
		database.delete("ProcessingResult", "_id = " + processingItemId, null);
	}
	
	/**
	 * Expects a UserSettings row keyed ReadDisclaimer to exist, since UValue, column 2 of the
	 * projection, is read straight from the first row. Any value not ending in "0" counts as read,
	 * so "1" from setHasReadDisclaimer gives true and "0" gives false.
	 */
	public boolean getHasReadDisclaimer()
	{
		String[] readDisclaimerColumns = { "_id", "UKey", "UValue" }; 
		Cursor cursor = database.query("UserSettings",
										readDisclaimerColumns, "UKey='ReadDisclaimer'", null,
										null, null, null);
		cursor.moveToFirst();
		String readDisclaimer = cursor.getString(2);
		cursor.close();

		return !readDisclaimer.endsWith("0");
	}	
	
	/**
	 * Parses the whole stored UValue as an int, so a value written by setReviewAppFlag
	 * round-trips, for example "2" gives 2; a non-numeric value makes Integer.parseInt throw
	 * NumberFormatException. Like the disclaimer getter, it relies on the ReviewApp row existing.
	 */
	public int getReviewAppFlag()
	{
		String[] readDisclaimerColumns = { "_id", "UKey", "UValue" }; 
		Cursor cursor = database.query("UserSettings",
										readDisclaimerColumns, "UKey='ReviewApp'", null,
										null, null, null);
		cursor.moveToFirst();
		String reviewAppFlag = cursor.getString(2);
		cursor.close();

		return Integer.parseInt(reviewAppFlag);
	}
	

	/**
	 * Unlike the other settings getters, this one handles a missing row and returns 0. Otherwise
	 * only the last character decides: a value ending in "1" gives 1, one ending in "2" gives 2,
	 * and anything else, such as "0" or "3", gives 3; "12" also gives 2.
	 */
	public int getPremiumVersionPurchased()
	{
		String[] readDisclaimerColumns = { "_id", "UKey", "UValue" }; 
		Cursor cursor = database.query("UserSettings",
										readDisclaimerColumns, "UKey='PaidPremiumVersion'", null,
										null, null, null);
		
		int premiumVersionPaid;
		if (!cursor.moveToFirst()) 
		{
			premiumVersionPaid = 0; // nothing in database, so they've not paid
		}
		else
		{ 
			String premiumVersionPurchased = cursor.getString(2);
			cursor.close();

			if (premiumVersionPurchased.endsWith("1"))
				premiumVersionPaid = 1;
			else if (premiumVersionPurchased.endsWith("2"))
				premiumVersionPaid = 2;
			else
				premiumVersionPaid = 3;
		}		
		
		return premiumVersionPaid;
	}	

	/**
	 * Tries an update first and inserts a new PaidPremiumVersion row only when no row matched. The
	 * first call therefore creates the row that getPremiumVersionPurchased reads, and later calls
	 * overwrite it instead of adding duplicates.
	 */
	public void setPremiumVersionPurchased(int premiumVersionPurchased)
	{
		String premiumVersionPurchasedString = Integer.toString(premiumVersionPurchased);
		
		ContentValues values = new ContentValues();
		values.put( "UKey", "PaidPremiumVersion");
		values.put( "UValue", premiumVersionPurchasedString);  
		int numRowsAffected = database.update("UserSettings", values, "UKey='PaidPremiumVersion'", null);
		if (numRowsAffected == 0)
		{
			// insert a new value
			database.insert("UserSettings", null,
					values);
		}

	}	
	
	/**
	 * Reads the stored prompt date text, which requires the LastReviewAppPromptDate row to exist,
	 * and parses it. If parsing throws, the current time is returned and also written back, so the
	 * next call reads that value instead of failing again.
	 */
	public Date getLastReviewPromptDate()
	{
		String[] readDisclaimerColumns = { "_id", "UKey", "UValue" }; 
		Cursor cursor = database.query("UserSettings",
										readDisclaimerColumns, "UKey='LastReviewAppPromptDate'", null,
										null, null, null);
		cursor.moveToFirst();
		String lastPromptDateRaw = cursor.getString(2);
		cursor.close();
	
		Date dateLastPrompted;
		try
		{
			// The stored text is written by setLastReviewPromptDate as "dd MMM yyyy HH:mm:ss" with
			// English month names and read back with the lenient Date(String) parser.
			dateLastPrompted = new Date(lastPromptDateRaw);		
		}
		catch (Exception e)
		{
			dateLastPrompted = new Date();
			setLastReviewPromptDate(dateLastPrompted);
		}
		
		return dateLastPrompted;
	}		

	/**
	 * Only updates an existing ReviewApp row; if that row is absent nothing is stored, unlike
	 * setPremiumVersionPurchased, which inserts.
	 */
	public void setReviewAppFlag(int reviewAppFlag)
	{
		String reviewAppFlagAsString = Integer.toString(reviewAppFlag);
		ContentValues values = new ContentValues();
		values.put( "UKey", "ReviewApp");
		values.put( "UValue", reviewAppFlagAsString);  
		database.update("UserSettings", values,
					"UKey='ReviewApp'", null);
	}	

	/**
	 * Formats with a fixed English locale so month abbreviations do not depend on the device
	 * language, which keeps the text parseable by getLastReviewPromptDate. Like the other
	 * update-only setters, it writes nothing if the row is missing.
	 */
	public void setLastReviewPromptDate(Date lastPrompt)
	{
		Format dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
		String lastPromptDateRaw = dateFormat.format(lastPrompt);
		
		ContentValues values = new ContentValues();
		values.put( "UKey", "LastReviewAppPromptDate");
		values.put( "UValue", lastPromptDateRaw);  
		database.update("UserSettings", values,
					"UKey='LastReviewAppPromptDate'", null);
	}	
	
	/**
	 * Stores "1" or "0", the two values getHasReadDisclaimer tells apart by their final character;
	 * nothing is written if the ReadDisclaimer row does not exist.
	 */
	public void setHasReadDisclaimer(boolean readDisclaimer)
	{
		String readDisclaimerAsString;
		if (readDisclaimer)
			readDisclaimerAsString = "1";
		else
			readDisclaimerAsString = "0";
		
		ContentValues values = new ContentValues();
		values.put( "UKey", "ReadDisclaimer");
		values.put( "UValue", readDisclaimerAsString);  
		database.update("UserSettings", values,
					"UKey='ReadDisclaimer'", null);
	}	
	
	/**
	 * Returns one summary per ProcessingResult row, newest id first because of the _id desc order.
	 * Only the regular image blob is loaded for each row. An empty table gives an empty list,
	 * because an empty cursor reports isAfterLast straight away.
	 */
	public List<ProcessingResultItemSummary> getAllProcessingMoles() 
	{
		List<ProcessingResultItemSummary> processingResults = new ArrayList<ProcessingResultItemSummary>();

		// we'll read name, id, date, risk percentages
		// and the regular processing image ..
		Cursor cursor = database.query("ProcessingResult",
				processingItemSummaryColumns, null, null, null, null, "_id desc");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) 
		{
			ProcessingResultItemSummary processingResultSummary = cursorToProcessingItemSummary(cursor);
			processingResults.add(processingResultSummary);
			cursor.moveToNext();
		}

		cursor.close();	
		
		return processingResults;
	}

	/**
	 * Loads the full row for one id, all images included. Callers are expected to pass an id that
	 * exists, because the converter reads from the first row of the cursor.
	 */
	public ProcessingResultItem getProcessingItemById(int id) 
	{
		// should only select one item here
		Cursor cursor = database.query("ProcessingResult",
				allColumns, "_id=" + id , null, null, null,
				"_id desc");

		cursor.moveToFirst();
		ProcessingResultItem processingResultItem = cursorToProcessingItem(cursor);
		cursor.close();
		
		return processingResultItem;
	}
	
	// we'll read name, id, date, risk percentages & processing images (all of them, border, colour, symmetry, large original and regular)
	private ProcessingResultItem cursorToProcessingItem(Cursor cursor) {

		// Indexes follow allColumns position by position, and the cursor must already be on a row.
		int id = cursor.getInt(0);
		String name = cursor.getString(1);
		String date = cursor.getString(2);
		int borderRiskPercentage = cursor.getInt(3);
		int borderImageWidth = cursor.getInt(4);
		int borderImageHeight = cursor.getInt(5);
		byte [] borderImageAsByteArray = cursor.getBlob(6);

		int colourRiskPercentage = cursor.getInt(7);
		int colourImageWidth = cursor.getInt(8);
		int colourImageHeight = cursor.getInt(9);
		byte [] colourImageAsByteArray = cursor.getBlob(10);

		int avgMoleRed = cursor.getInt(11);
		int avgMoleGreen = cursor.getInt(12);
		int avgMoleBlue = cursor.getInt(13);
		int darkestMoleRed = cursor.getInt(14);
		int darkestMoleGreen = cursor.getInt(15);
		int darkestMoleBlue = cursor.getInt(16);
		int lightestMoleRed = cursor.getInt(17);
		int lightestMoleGreen = cursor.getInt(18);
		int lightestMoleBlue = cursor.getInt(19);
		
		int symmetryRiskPercentage = cursor.getInt(20);
		int symmetryEquivalentPercentage = cursor.getInt(21);
		int symmetryImageWidth = cursor.getInt(22);
		int symmetryImageHeight = cursor.getInt(23);
		byte [] symmetryImageAsByteArray = cursor.getBlob(24);
		
		int regularIconImageWidth = cursor.getInt(25);
		int regularIconImageHeight = cursor.getInt(26);
		byte [] regularIconImageAsByteArray = cursor.getBlob(27);

		int largeOriginalImageWidth = cursor.getInt(28);
		int largeOriginalImageHeight = cursor.getInt(29);
		byte [] largeOriginalImageAsByteArray = cursor.getBlob(30);

		int evolutionRiskPercentage = cursor.getInt(31);
		int diameterRiskPercentage = cursor.getInt(32);
		
		// Reminder interval and last notification are read as text and passed to the constructor
		// unchanged.
		String reminderInterval = cursor.getString(33);
		String lastReminderNotification = cursor.getString(34);
		
		int diameterMillimeters = cursor.getInt(35);
		
		// Each image blob becomes an int array for the item; its width and height, read above, are
		// passed alongside it.
		int[] borderImage = ByteToIntArrayHelper.ByteArrayToIntArray( borderImageAsByteArray );
		int[] colourImage = ByteToIntArrayHelper.ByteArrayToIntArray( colourImageAsByteArray );
		int[] symmetryImage = ByteToIntArrayHelper.ByteArrayToIntArray( symmetryImageAsByteArray );
		int[] regularIconImage = ByteToIntArrayHelper.ByteArrayToIntArray( regularIconImageAsByteArray );
		int[] largeOriginalImage = ByteToIntArrayHelper.ByteArrayToIntArray( largeOriginalImageAsByteArray );
		
		// Constructor argument order differs from column order: SymmetryPercentage, read at index
		// 21, goes after the symmetry width and height, and a literal 1 follows the date. When
		// editing, match the constructor's parameter list, not allColumns.
		ProcessingResultItem processingResultItem = new ProcessingResultItem(
				id, name, date, 1, 
				borderRiskPercentage, borderImage, borderImageWidth, borderImageHeight,
				colourRiskPercentage, colourImage, colourImageWidth, colourImageHeight,
				avgMoleRed, avgMoleGreen, avgMoleBlue, darkestMoleRed, darkestMoleGreen, darkestMoleBlue, lightestMoleRed, lightestMoleGreen, lightestMoleBlue,
				symmetryRiskPercentage, symmetryImage, symmetryImageWidth, symmetryImageHeight, symmetryEquivalentPercentage, regularIconImage, regularIconImageWidth, regularIconImageHeight,
				largeOriginalImage, largeOriginalImageWidth, largeOriginalImageHeight,
				evolutionRiskPercentage, diameterRiskPercentage, reminderInterval, lastReminderNotification, diameterMillimeters );
		
		return processingResultItem;
	}	

	// we'll read name, id, date, risk percentages & the regular processing image
	private ProcessingResultItemSummary cursorToProcessingItemSummary(Cursor cursor) 
	{

		// Indexes follow processingItemSummaryColumns, not allColumns, so index 4 here is
		// ColourRiskPercentage, while in the full projection it is BorderProcessingImageWidth.
		int id = cursor.getInt(0);
		String name = cursor.getString(1);
		String date = cursor.getString(2);
		int borderRiskPercentage = cursor.getInt(3);

		int colourRiskPercentage = cursor.getInt(4);
		int symmetryRiskPercentage = cursor.getInt(5);

		int regularIconImageWidth = cursor.getInt(6);
		int regularIconImageHeight = cursor.getInt(7);
		byte [] regularIconImageAsByteArray = cursor.getBlob(8);

		int evolutionRiskPercentage = cursor.getInt(9);
		int diameterRiskPercentage = cursor.getInt(10);
		
		String reminderInterval = cursor.getString(11);
		String lastReminderNotification = cursor.getString(12);
		
		int[] regularIconImage = ByteToIntArrayHelper.ByteArrayToIntArray( regularIconImageAsByteArray );
		
		// The summary constructor takes the risk percentages in a different order from the reads
		// above: symmetry, evolution, diameter, colour, then border.
		ProcessingResultItemSummary processingResultItemSummary = new ProcessingResultItemSummary(
				id, name, date, 1, 
				regularIconImageWidth, regularIconImageHeight, regularIconImage,
				symmetryRiskPercentage, evolutionRiskPercentage, diameterRiskPercentage, colourRiskPercentage, borderRiskPercentage, 
				reminderInterval, lastReminderNotification );
		
		return processingResultItemSummary;
	}	
}
