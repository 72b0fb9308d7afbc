/*
 * Holds one stored mole analysis: its id, name and date, per-criterion risk percentages, the
 * average, darkest and lightest mole colour channels, and five processed images, each kept as an
 * int array with its width and height. A full item is built either through the long constructor or
 * from a Parcel, and writeToParcel and readFromParcel must list the fields in the same order.
 * getTotalRisk combines the border, colour and symmetry risks into one score and then shifts it
 * using the diameter and evolution risks. The Get...AsByteArray methods hand each image array to
 * ByteToIntArrayHelper for conversion to bytes.
 */
package com.priberia.doctormole;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Implements Parcelable so the whole item, images included, can be flattened into a Parcel and
 * rebuilt through CREATOR.
 */
public class ProcessingResultItem implements Parcelable {
    private int mId;
    private String mName;
    private String mDate;
    /**
     * getTotalRisk treats a negative risk percentage as unavailable and counts a non-negative one,
     * so negative values act as a missing marker rather than a score.
     */
    private int mBorderRiskPercentage;
    private int mColourRiskPercentage;
    private int mSymmetryRiskPercentage;
    /**
     * Kept apart from mSymmetryRiskPercentage; getTotalRisk reads only the risk value, while this
     * one is only stored, returned and parcelled.
     */
    private int mSymmetryPercentage;
    private int mBorderProcessingImageWidth;
    private int mBorderProcessingImageHeight;
    /**
     * Each processed image is an int array whose width and height are stored beside it; the
     * constructor keeps the caller's array reference and the getter returns that same reference,
     * so changes made through either are seen by both.
     */
    private int[] mBorderProcessedImage;
    private int mColourProcessingImageWidth;
    private int mColourProcessingImageHeight;
    private int[] mColourProcessedImage;
    private int mRegularProcessingImageWidth;
    private int mRegularProcessingImageHeight;
    private int[] mRegularProcessedImage;
    private int mSymmetryProcessingImageWidth;
    private int mSymmetryProcessingImageHeight;
    private int[] mSymmetryProcessedImage;
    private int mLargeOriginalProcessingImageWidth;
    private int mLargeOriginalProcessingImageHeight;
    private int[] mLargeOriginalProcessedImage;
    /**
     * The average, darkest and lightest colour channels can only be set through the constructor or
     * read from a Parcel; the class has no setters for them.
     */
    private int mAvgMoleRed;
    private int mAvgMoleGreen;
    private int mAvgMoleBlue;
    private int mDarkestMoleRed;
    private int mDarkestMoleGreen;
    private int mDarkestMoleBlue;
    private int mLightestMoleRed;
    private int mLightestMoleGreen;
    private int mLightestMoleBlue;
    /**
     * Evolution and diameter risks do not enter the average in getTotalRisk; they only shift it
     * afterwards, and unlike the other risks they can be changed through setters.
     */
    private int mEvolutionRiskPercentage;
    private int mDiameterRiskPercentage;
    /**
     * Reminder interval and last notification date are kept as raw strings; nothing in this class
     * parses them.
     */
    private String mReminderInterval;
    /**
     * Stored as an int flag; getIsArchived counts any non-zero value as archived.
     */
    private int mIsArchived;
    private String mLastReminderNotificationDate;
    private int mDiameterMillimeters;

    public int getBorderRiskPercentage() {
        return mBorderRiskPercentage;
    }

    public int[] getBorderProcessingImage() {
        return mBorderProcessedImage;
    }

    public int getBorderProcessingImageWidth() {
        return mBorderProcessingImageWidth;
    }

    public int getBorderProcessingImageHeight() {
        return mBorderProcessingImageHeight;
    }

    public int getAvgMoleRed() {
        return mAvgMoleRed;
    }

    public int getAvgMoleGreen() {
        return mAvgMoleGreen;
    }

    public int getAvgMoleBlue() {
        return mAvgMoleBlue;
    }

    public int getDarkestMoleRed() {
        return mDarkestMoleRed;
    }

    public int getDarkestMoleGreen() {
        return mDarkestMoleGreen;
    }

    public int getDarkestMoleBlue() {
        return mDarkestMoleBlue;
    }

    public int getLightestMoleRed() {
        return mLightestMoleRed;
    }

    public int getLightestMoleGreen() {
        return mLightestMoleGreen;
    }

    public int getLightestMoleBlue() {
        return mLightestMoleBlue;
    }

    public int getColourRiskPercentage() {
        return mColourRiskPercentage;
    }

    public int[] getColourProcessingImage() {
        return mColourProcessedImage;
    }

    public int getColourProcessingImageWidth() {
        return mColourProcessingImageWidth;
    }

    public int getColourProcessingImageHeight() {
        return mColourProcessingImageHeight;
    }

    public int getSymmetryRiskPercentage() {
        return mSymmetryRiskPercentage;
    }

    public int[] getSymmetryProcessingImage() {
        return mSymmetryProcessedImage;
    }

    public int getSymmetryProcessingImageWidth() {
        return mSymmetryProcessingImageWidth;
    }

    public int getSymmetryProcessingImageHeight() {
        return mSymmetryProcessingImageHeight;
    }

    public int getSymmetryPercentage() {
        return mSymmetryPercentage;
    }

    public int[] getRegularProcessingImage() {
        return mRegularProcessedImage;
    }

    public int getRegularProcessingImageWidth() {
        return mRegularProcessingImageWidth;
    }

    public int getRegularProcessingImageHeight() {
        return mRegularProcessingImageHeight;
    }

    public int[] getLargeOriginalProcessingImage() {
        return mLargeOriginalProcessedImage;
    }

    public int getLargeOriginalProcessingImageWidth() {
        return mLargeOriginalProcessingImageWidth;
    }

    public int getLargeOriginalProcessingImageHeight() {
        return mLargeOriginalProcessingImageHeight;
    }

    public int getEvolutionRiskPercentage() {
        return mEvolutionRiskPercentage;
    }

    public int getDiameterRiskPercentage() {
        return mDiameterRiskPercentage;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the raw stored text, unlike getDate, which parses it.
     */
    public String getDateString() {
        return mDate;
    }

    /**
     * Parses mDate with the text-parsing Date constructor; if that throws, the current time is
     * returned instead, so unreadable date text reads as now and two calls can return different
     * instants.
     */
    public Date getDate() {
        Date returnDate;
        try {
            returnDate = new Date(mDate);
        } catch (Exception e) {
            returnDate = new Date();
        }

        return returnDate;
    }

    public String getReminderInterval() {
        return mReminderInterval;
    }

    public String getlastReminderNotificationDate() {
        return mLastReminderNotificationDate;
    }

    /**
     * Any non-zero flag counts as archived, so 1, 2 or -1 all read as true.
     */
    public boolean getIsArchived() {
        return mIsArchived != 0;
    }

    public int getDiameterMillimeters() {
        return mDiameterMillimeters;
    }

    public void setDiameterRiskPercentage(int percentage) {
        mDiameterRiskPercentage = percentage;
    }

    public void setEvolutionRiskPercentage(int percentage) {
        mEvolutionRiskPercentage = percentage;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setIsArchived(int isArchived) {
        mIsArchived = isArchived;
    }

    public void setReminderInterval(String reminderInterval) {
        mReminderInterval = reminderInterval;
    }

    public void setLastReminderNotificationDate(String lastReminderNotificationDate) {
        mLastReminderNotificationDate = lastReminderNotificationDate;
    }

    public void setDiameterMillimeters(int diameterMillimeters) {
       mDiameterMillimeters = diameterMillimeters;
    }

    /**
     * Takes every field in one call and stores each value as given, with the image arrays kept by
     * reference and each width and height stored beside its array.
     */
    public ProcessingResultItem(int id,
                                String name,
                                String date,
                                int isArchived,
                                int borderRiskPercentage,
                                int[] borderProcessingImage,
                                int borderImageWidth,
                                int borderImageHeight,
                                int colourRiskPercentage,
                                int[] colourProcessingImage,
                                int colourImageWidth,
                                int colourImageHeight,
                                int avgMoleRed,
                                int avgMoleGreen,
                                int avgMoleBlue,
                                int darkestMoleRed,
                                int darkestMoleGreen,
                                int darkestMoleBlue,
                                int lightestMoleRed,
                                int lightestMoleGreen,
                                int lightestMoleBlue,
                                int symmetryRiskPercentage,
                                int[] symmetryProcessingImage,
                                int symmetryImageWidth,
                                int symmetryImageHeight,
                                int symmetryPercentage,
                                int[] regularProcessingImage,
                                int regularImageWidth,
                                int regularImageHeight,
                                int[] largeOriginalProcessingImage,
                                int largeOriginalImageWidth,
                                int largeOriginalImageHeight,
                                int evolutionRiskPercentage,
                                int diameterRiskPercentage,
                                String reminderInterval,
                                String lastReminderNotificationDate,
                                int diameterMillimeters)
    {
        mId = id;
        mDate = date;
        mName = name;
        mIsArchived = isArchived;

        mBorderRiskPercentage = borderRiskPercentage;
        mBorderProcessedImage = borderProcessingImage;
        mBorderProcessingImageWidth = borderImageWidth;
        mBorderProcessingImageHeight = borderImageHeight;

        mColourRiskPercentage = colourRiskPercentage;
        mColourProcessedImage = colourProcessingImage;
        mColourProcessingImageWidth = colourImageWidth;
        mColourProcessingImageHeight = colourImageHeight;
        mAvgMoleRed = avgMoleRed;
        mAvgMoleGreen = avgMoleGreen;
        mAvgMoleBlue = avgMoleBlue;
        mDarkestMoleRed = darkestMoleRed;
        mDarkestMoleGreen = darkestMoleGreen;
        mDarkestMoleBlue = darkestMoleBlue;
        mLightestMoleRed = lightestMoleRed;
        mLightestMoleGreen = lightestMoleGreen;
        mLightestMoleBlue = lightestMoleBlue;

        mSymmetryRiskPercentage = symmetryRiskPercentage;
        mSymmetryProcessedImage = symmetryProcessingImage;
        mSymmetryProcessingImageWidth = symmetryImageWidth;
        mSymmetryProcessingImageHeight = symmetryImageHeight;
        mSymmetryPercentage = symmetryPercentage;

        mRegularProcessedImage = regularProcessingImage;
        mRegularProcessingImageWidth = regularImageWidth;
        mRegularProcessingImageHeight = regularImageHeight;

        mLargeOriginalProcessedImage = largeOriginalProcessingImage;
        mLargeOriginalProcessingImageWidth = largeOriginalImageWidth;
        mLargeOriginalProcessingImageHeight = largeOriginalImageHeight;

        mEvolutionRiskPercentage = evolutionRiskPercentage;
        mDiameterRiskPercentage = diameterRiskPercentage;
        mReminderInterval = reminderInterval;
        mLastReminderNotificationDate = lastReminderNotificationDate;
        mDiameterMillimeters = diameterMillimeters;
    }

    /**
     * Rebuilds an item from a Parcel laid out by writeToParcel; CREATOR calls this.
     */
    public ProcessingResultItem(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that readFromParcel reads back one for one; adding, removing
     * or reordering a field here without the same change there shifts every later value.
     * writeIntArray records each array's length, or a null marker, so createIntArray can rebuild
     * it.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mDate);
        dest.writeInt(mIsArchived);

        dest.writeInt(mBorderRiskPercentage);
        dest.writeInt(mBorderProcessingImageWidth);
        dest.writeInt(mBorderProcessingImageHeight);
        dest.writeIntArray(mBorderProcessedImage);

        dest.writeInt(mColourRiskPercentage);
        dest.writeInt(mColourProcessingImageWidth);
        dest.writeInt(mColourProcessingImageHeight);
        dest.writeIntArray(mColourProcessedImage);
        dest.writeInt(mAvgMoleRed);
        dest.writeInt(mAvgMoleGreen);
        dest.writeInt(mAvgMoleBlue);
        dest.writeInt(mDarkestMoleRed);
        dest.writeInt(mDarkestMoleGreen);
        dest.writeInt(mDarkestMoleBlue);
        dest.writeInt(mLightestMoleRed);
        dest.writeInt(mLightestMoleGreen);
        dest.writeInt(mLightestMoleBlue);
        // Symmetry risk and symmetry percentage are written before the symmetry image's width and
        // height, and readFromParcel reads them in that same order.
        dest.writeInt(mSymmetryRiskPercentage);
        dest.writeInt(mSymmetryPercentage);

        dest.writeInt(mSymmetryProcessingImageWidth);
        dest.writeInt(mSymmetryProcessingImageHeight);
        dest.writeIntArray(mSymmetryProcessedImage);

        dest.writeInt(mRegularProcessingImageWidth);
        dest.writeInt(mRegularProcessingImageHeight);
        dest.writeIntArray(mRegularProcessedImage);

        dest.writeInt(mLargeOriginalProcessingImageWidth);
        dest.writeInt(mLargeOriginalProcessingImageHeight);
        dest.writeIntArray(mLargeOriginalProcessedImage);

        dest.writeInt(mEvolutionRiskPercentage);
        dest.writeInt(mDiameterRiskPercentage);

        dest.writeString(mReminderInterval);
        dest.writeString(mLastReminderNotificationDate);

        dest.writeInt(mDiameterMillimeters);
    }

    /**
     * Mirrors writeToParcel field for field; each createIntArray call allocates a new array from
     * the recorded length, so a rebuilt item shares no arrays with the one that was written.
     */
    private void readFromParcel(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mDate = in.readString();
        mIsArchived = in.readInt();

        mBorderRiskPercentage = in.readInt();
        mBorderProcessingImageWidth = in.readInt();
        mBorderProcessingImageHeight = in.readInt();
        mBorderProcessedImage = in.createIntArray();

        mColourRiskPercentage = in.readInt();
        mColourProcessingImageWidth = in.readInt();
        mColourProcessingImageHeight = in.readInt();
        mColourProcessedImage = in.createIntArray();
        mAvgMoleRed = in.readInt();
        mAvgMoleGreen = in.readInt();
        mAvgMoleBlue = in.readInt();
        mDarkestMoleRed = in.readInt();
        mDarkestMoleGreen = in.readInt();
        mDarkestMoleBlue = in.readInt();
        mLightestMoleRed = in.readInt();
        mLightestMoleGreen = in.readInt();
        mLightestMoleBlue = in.readInt();

        mSymmetryRiskPercentage = in.readInt();
        mSymmetryPercentage = in.readInt();
        mSymmetryProcessingImageWidth = in.readInt();
        mSymmetryProcessingImageHeight = in.readInt();
        mSymmetryProcessedImage = in.createIntArray();

        mRegularProcessingImageWidth = in.readInt();
        mRegularProcessingImageHeight = in.readInt();
        mRegularProcessedImage = in.createIntArray();

        mLargeOriginalProcessingImageWidth = in.readInt();
        mLargeOriginalProcessingImageHeight = in.readInt();
        mLargeOriginalProcessedImage = in.createIntArray();

        mEvolutionRiskPercentage = in.readInt();
        mDiameterRiskPercentage = in.readInt();

        mReminderInterval = in.readString();
        mLastReminderNotificationDate = in.readString();

        mDiameterMillimeters = in.readInt();
    }

        /**
         * Parcelable looks up this public static CREATOR field; createFromParcel delegates to the
         * Parcel constructor, and newArray returns an array whose slots are all null.
         */
        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public ProcessingResultItem createFromParcel(Parcel in) {
                return new ProcessingResultItem(in);
            }

            public ProcessingResultItem[] newArray(int size) {
                return new ProcessingResultItem[size];
            }
        };

    /**
     * Converts the symmetry image through ByteToIntArrayHelper; the other four Get...AsByteArray
     * methods do the same for their own image arrays.
     */
    public byte [] GetSymmetryImageAsByteArray() {
        return ByteToIntArrayHelper.IntArrayToByteArray(mSymmetryProcessedImage);
    }

    public byte [] GetBorderImageAsByteArray() {
        return ByteToIntArrayHelper.IntArrayToByteArray(mBorderProcessedImage);
    }

    public byte [] GetColourImageAsByteArray() {
        return ByteToIntArrayHelper.IntArrayToByteArray(mColourProcessedImage);
    }

    public byte [] GetRegularImageAsByteArray() {
        return ByteToIntArrayHelper.IntArrayToByteArray(mRegularProcessedImage);
    }

    public byte [] GetLargeOriginalImageAsByteArray() {
        return ByteToIntArrayHelper.IntArrayToByteArray(mLargeOriginalProcessedImage);
    }

    // Averages the available (non-negative) risks, then lowers or raises the result by the diameter and evolution risks.
    public int getTotalRisk() {
        int totalRisk = 0;
        int riskCounter = 0;

        // Each of the three risks joins the average only when non-negative, so a missing value is
        // skipped instead of pulling the mean down.
        if(mBorderRiskPercentage >= 0) {
            totalRisk += mBorderRiskPercentage;
            riskCounter++;
        }

        if(mColourRiskPercentage >= 0) {
            totalRisk += mColourRiskPercentage;
            riskCounter++;
        }

        if(mSymmetryRiskPercentage >= 0) {
            totalRisk += mSymmetryRiskPercentage;
            riskCounter++;
        }

        // Integer division. If all three risks are negative, none is available and the risk
        // starts at 0. Example: border 60, colour 45 and symmetry -1 give 105 / 2 = 52.
        int currentRisk = riskCounter == 0 ? 0 : totalRisk / riskCounter;

        // A diameter risk from 0 to 34 cuts the score to about a third, a value above 67 moves it
        // two thirds of the way toward 100, and a value from 35 to 67 or a negative one leaves it
        // unchanged.
        if(mDiameterRiskPercentage >= 0 && mDiameterRiskPercentage <= 34) {
            // Two thirds, with the division done first: 52 / 3 = 17, times 2 = 34, leaving 18.
            int twoThirds = currentRisk / 3 * 2;
            currentRisk -= twoThirds;
        }
        else if(mDiameterRiskPercentage > 67) {
            // Example: a current risk of 52 leaves 48; 48 / 3 * 2 = 32, so the risk becomes 84.
            // While the current risk is at most 100 the remaining part is not negative, and the
            // raised result stays at most 100.
            int remainingPercent = 100 - currentRisk;
            int twoThirds = remainingPercent / 3 * 2;
            currentRisk += twoThirds;
        }

        // Evolution is applied after diameter to the already shifted score, so order matters: from
        // 84 with evolution 20, 84 / 3 * 2 = 56 and the result is 28, whereas lowering 52 first
        // and raising afterwards would give 72.
        if(mEvolutionRiskPercentage >= 0 && mEvolutionRiskPercentage <= 34) {
            int twoThirds = currentRisk / 3 * 2;
            currentRisk -= twoThirds;
        }
        else if(mEvolutionRiskPercentage > 67) {
            // From 84 with evolution above 67, the remainder is 16, and 16 / 3 * 2 = 10 lifts the
            // result to 94.
            int remainingPercent = 100 - currentRisk;
            int twoThirds = remainingPercent / 3 * 2;
            currentRisk += twoThirds;
        }

        // Returned without clamping; when all inputs lie between 0 and 100 the result also stays
        // in that range, since a cut never goes below zero and a raise never passes 100.
        return currentRisk;
    }
}
