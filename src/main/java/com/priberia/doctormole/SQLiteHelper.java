/*
 * Defines the local SQLite schema: a table of mole processing results and a key/value settings
 * table, with their names exposed as public constants. When the database is first created,
 * onCreate builds both tables and inserts three settings rows: the disclaimer, the review flag and
 * the last review prompt date. The file name and version passed to SQLiteOpenHelper decide when
 * onCreate or onUpgrade runs.
 */
package com.priberia.doctormole;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

public class SQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Public so queries can use the same strings as the create statements.
	 */
	public static final String TABLE_ProcessingResult = "ProcessingResult";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_Name = "Name";
	public static final String COLUMN_Date = "Date";

	//Border Risk / Processing Result
	public static final String COLUMN_BorderRiskPercentage = "BorderRiskPercentage";
	public static final String COLUMN_BorderProcessingImageWidth = "BorderProcessingImageWidth";
	public static final String COLUMN_BorderProcessingImageHeight = "BorderProcessingImageHeight";
	public static final String COLUMN_BorderProcessedImage = "BorderProcessedImage";
	
	//Colour Risk / Processing Result
	public static final String COLUMN_ColourRiskPercentage = "ColourRiskPercentage";
	public static final String COLUMN_ColourProcessingImageWidth = "ColourProcessingImageWidth";
	public static final String COLUMN_ColourProcessingImageHeight = "ColourProcessingImageHeight";
	public static final String COLUMN_ColourProcessedImage = "ColourProcessedImage";

	/**
	 * Red, green and blue integer columns for the average, darkest and lightest values of a
	 * result.
	 */
	public static final String COLUMN_AvgMoleRed = "AvgMoleRed";
	public static final String COLUMN_AvgMoleGreen = "AvgMoleGreen";
	public static final String COLUMN_AvgMoleBlue = "AvgMoleBlue";
	
	public static final String COLUMN_DarkestMoleRed = "DarkestMoleRed";
	public static final String COLUMN_DarkestMoleGreen = "DarkestMoleGreen";
	public static final String COLUMN_DarkestMoleBlue = "DarkestMoleBlue";
	
	public static final String COLUMN_LightestMoleRed = "LightestMoleRed";
	public static final String COLUMN_LightestMoleGreen = "LightestMoleGreen";
	public static final String COLUMN_LightestMoleBlue = "LightestMoleBlue";
	
	//Symmetry Risk / Processing Result
	public static final String COLUMN_SymmetryRiskPercentage = "SymmetryRiskPercentage";
	public static final String COLUMN_SymmetryPercentage = "SymmetryPercentage";
	public static final String COLUMN_SymmetryProcessingImageWidth = "SymmetryProcessingImageWidth";
	public static final String COLUMN_SymmetryProcessingImageHeight = "SymmetryProcessingImageHeight";
	public static final String COLUMN_SymmetryProcessedImage = "SymmetryProcessedImage";

	public static final String COLUMN_RegularProcessingImageWidth = "RegularProcessingImageWidth";
	public static final String COLUMN_RegularProcessingImageHeight = "RegularProcessingImageHeight";
	public static final String COLUMN_RegularProcessedImage = "RegularProcessedImage";
	
	public static final String COLUMN_LargeOriginalProcessingImageWidth = "LargeOriginalProcessingImageWidth";
	public static final String COLUMN_LargeOriginalProcessingImageHeight = "LargeOriginalProcessingImageHeight";
	public static final String COLUMN_LargeOriginalProcessedImage = "LargeOriginalProcessedImage";
	
	public static final String COLUMN_EvolutionRiskPercentage = "EvolutionRiskPercentage";
	public static final String COLUMN_DiameterRiskPercentage = "DiameterRiskPercentage";
	
	public static final String COLUMN_ReminderInterval = "ReminderInterval";
	public static final String COLUMN_LastReminderNotificationDate = "LastReminderNotificationDate";

	public static final String COLUMN_DiameterMillimeters = "DiameterMillimeters";
	
	public static final String TABLE_UserSettings = "UserSettings";
	/**
	 * Settings keys and values are both text, so flags and numbers are stored as strings such as
	 * '0'.
	 */
	public static final String COLUMN_Key = "UKey";
	public static final String COLUMN_Value = "UValue";
	
	/**
	 * PaidPremiumVersion is not among the rows onCreate inserts.
	 */
	public static final String UserSettings_ReadDisclaimerKey = "ReadDisclaimer";
	public static final String UserSettings_PaidPremiumVersion = "PaidPremiumVersion";
	public static final String UserSettings_LastReviewAppPromptDate = "LastReviewAppPromptDate";
	public static final String UserSettings_ReviewApp = "ReviewApp";

	private static final String DATABASE_NAME = "DrSpot.db";
	/**
	 * Passed to SQLiteOpenHelper, so raising it makes onUpgrade run on devices whose stored
	 * version is lower.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_ProcessingResult + "( " 
			+ COLUMN_ID + " integer primary key autoincrement, " 
			+ COLUMN_Name + " text not null, " 
			+ COLUMN_Date + " text not null, " 
			
			+ COLUMN_BorderRiskPercentage + " integer not null, "
			+ COLUMN_BorderProcessingImageWidth + " integer not null, " 
			+ COLUMN_BorderProcessingImageHeight + " integer not null, "
			+ COLUMN_BorderProcessedImage + " blob not null, "
			
			+ COLUMN_ColourRiskPercentage + " integer not null, "
			+ COLUMN_ColourProcessingImageWidth + " integer not null, " 
			+ COLUMN_ColourProcessingImageHeight + " integer not null, "
			+ COLUMN_ColourProcessedImage + " blob not null, "
			
			+ COLUMN_AvgMoleRed + " integer not null, " 
			+ COLUMN_AvgMoleGreen + " integer not null, " 
			+ COLUMN_AvgMoleBlue + " integer not null, " 
			
			+ COLUMN_DarkestMoleRed + " integer not null, " 
			+ COLUMN_DarkestMoleGreen + " integer not null, " 
			+ COLUMN_DarkestMoleBlue + " integer not null, " 
			
			+ COLUMN_LightestMoleRed + " integer not null, " 
			+ COLUMN_LightestMoleGreen + " integer not null, " 
			+ COLUMN_LightestMoleBlue + " integer not null, " 
			
			+ COLUMN_SymmetryRiskPercentage + " integer not null, " 
			+ COLUMN_SymmetryPercentage + " integer not null, " 
			+ COLUMN_SymmetryProcessingImageWidth + " integer not null, " 
			+ COLUMN_SymmetryProcessingImageHeight + " integer not null, " 
			+ COLUMN_SymmetryProcessedImage + " blob not null, " 
			
			+ COLUMN_RegularProcessingImageWidth + " integer not null, " 
			+ COLUMN_RegularProcessingImageHeight + " integer not null, " 
			+ COLUMN_RegularProcessedImage + " blob not null, "
			
			+ COLUMN_LargeOriginalProcessingImageWidth + " integer not null, " 
			+ COLUMN_LargeOriginalProcessingImageHeight + " integer not null, " 
			+ COLUMN_LargeOriginalProcessedImage + " blob not null, " 
			
			+ COLUMN_EvolutionRiskPercentage + " integer not null, " 
			+ COLUMN_DiameterRiskPercentage + " integer not null, " 
			
			+ COLUMN_ReminderInterval + " text not null, " 
			+ COLUMN_LastReminderNotificationDate + " text null,"  
			
			+ COLUMN_DiameterMillimeters + " integer not null"
					+ ");";
	
	/**
	 * Every ProcessingResult column except LastReminderNotificationDate is not null, so an insert
	 * there must supply all of them, with dates and the reminder interval as text. The settings
	 * table has only an autoincrement id, a key and a value, and no constraint stops duplicate
	 * keys.
	 */
	private static final String DATABASE_CREATE_USERSETTINGS = "create table "
			+ TABLE_UserSettings + "(" 
			+ COLUMN_ID + " integer primary key autoincrement, " 
			+ COLUMN_Key + " text not null, " 
			+ COLUMN_Value + " text not null" 
					+ ");";
	
	private static final String DATABASE_POPULATE_Disclaimer = "Insert Into "
			+ TABLE_UserSettings
			+ "("
			+ COLUMN_Key + ","
			+ COLUMN_Value
			+ ")"
			+ " Values "
			+ "('"
			+ UserSettings_ReadDisclaimerKey
			+ "','0');";
	
	/**
	 * Static, so new Date() is evaluated once when the class is initialised, and the value is
	 * stored in Date.toString() text form.
	 */
	private static final String DATABASE_POPULATE_LastReviewAppPromptDate = "Insert Into "
			+ TABLE_UserSettings
			+ "("
			+ COLUMN_Key + ","
			+ COLUMN_Value
			+ ")"
			+ " Values "
			+ "('"
			+ UserSettings_LastReviewAppPromptDate
			+ "','"
			+ new Date()
			+ "');";
	
	/**
	 * The review flag starts at '0', the same start value as the disclaimer row.
	 */
	private static final String DATABASE_POPULATE_ReviewApp = "Insert Into "
			+ TABLE_UserSettings
			+ "("
			+ COLUMN_Key + ","
			+ COLUMN_Value
			+ ")"
			+ " Values "
			+ "('"
			+ UserSettings_ReviewApp
			+ "','0');";

	/**
	 * The null cursor factory makes the database use its default cursors.
	 */
	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file does not exist yet. The settings
	 * table must exist before the three inserts that fill it.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE_USERSETTINGS);
		database.execSQL(DATABASE_POPULATE_Disclaimer);
		database.execSQL(DATABASE_POPULATE_ReviewApp);
		database.execSQL(DATABASE_POPULATE_LastReviewAppPromptDate);
		
	}

	/**
	 * Has no statements, so a higher DATABASE_VERSION would leave existing tables and rows as they
	 * are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
