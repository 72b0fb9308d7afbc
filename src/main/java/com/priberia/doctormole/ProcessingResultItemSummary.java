/*
 * Carries a lighter view of a stored mole analysis: id, name and date, the archive flag, the
 * regular image with its size, five risk percentages and reminder data. It also keeps two flags
 * with no constructor argument: a selection mark and a mark that the reminder interval was
 * changed. getTotalRisk repeats the risk combination used by ProcessingResultItem, so the two must
 * be changed together for their scores to match.
 */
package com.priberia.doctormole;

import java.util.Date;

public class ProcessingResultItemSummary {
    private int mId;
    private String mName;
    private String mDate;
    private int mIsArchived;
    /**
     * The image array is stored by reference exactly as passed to the constructor, and its getter
     * returns that same array.
     */
    private int[] mRegularProcessingImage;
    private int mRegularProcessingImageWidth;
    private int mRegularProcessingImageHeight;
    private int mSymmetryRiskPercentage;
    private int mEvolutionRiskPercentage;
    private int mDiameterRiskPercentage;
    private int mColourRiskPercentage;
    private int mBorderRiskPercentage;
    private String mReminderInterval;
    private String mLastReminderNotificationDate;
    /**
     * mIsSelected starts false by default, like the changed-interval flag, and both change only
     * through their setters.
     */
    private boolean mIsSelected;
    private boolean mIsReminderIntervalBeenChanged = false;

    /**
     * The argument order differs from ProcessingResultItem: width and height come before the image
     * array, and the risks follow in symmetry, evolution, diameter, colour, border order.
     */
    public ProcessingResultItemSummary(int id,
                                       String name,
                                       String date,
                                       int isArchived,
                                       int regularProcessingImageWidth,
                                       int regularProcessingImageHeight,
                                       int[] regularProcessingImage,
                                       int symmetryRiskPercentage,
                                       int evolutionRiskPercentage,
                                       int diameterRiskPercentage,
                                       int colourRiskPercentage,
                                       int borderRiskPercentage,
                                       String reminderInterval,
                                       String lastReminderNotificationDate) {
        mId = id;
        mName = name;
        mDate = date;
        mIsArchived = isArchived;
        mRegularProcessingImageWidth = regularProcessingImageWidth;
        mRegularProcessingImageHeight = regularProcessingImageHeight;
        mRegularProcessingImage = regularProcessingImage;
        mSymmetryRiskPercentage = symmetryRiskPercentage;
        mEvolutionRiskPercentage = evolutionRiskPercentage;
        mDiameterRiskPercentage = diameterRiskPercentage;
        mColourRiskPercentage = colourRiskPercentage;
        mBorderRiskPercentage = borderRiskPercentage;
        mReminderInterval = reminderInterval;
        mLastReminderNotificationDate = lastReminderNotificationDate;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /**
     * Same fallback as the full item: if the date text cannot be parsed, the current time at the
     * call is returned.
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

    /**
     * Only the exact value 1 counts as archived, whereas ProcessingResultItem counts any non-zero
     * value, so a stored 2 reads as archived there but not here.
     */
    public boolean getIsArchived() {
        return mIsArchived == 1;
    }

    public int getRegularProcessingImageWidth() {
        return mRegularProcessingImageWidth;
    }
    public int getRegularProcessingImageHeight() {
        return mRegularProcessingImageHeight;
    }
    public int[] getRegularProcessingImage() {
        return mRegularProcessingImage;
    }
    public int getSymmetryRiskPercentage() {
        return mSymmetryRiskPercentage;
    }
    public int getEvolutionRiskPercentage() {
        return mEvolutionRiskPercentage;
    }
    public int getDiameterRiskPercentage() {
        return mDiameterRiskPercentage;
    }
    public int getColourRiskPercentage() {
        return mColourRiskPercentage;
    }
    public int getBorderRiskPercentage() {
        return mBorderRiskPercentage;
    }
    public boolean getIsSelected() {
        return mIsSelected;
    }
    public boolean getIsReminderIntervalBeenChanged() {
        return mIsReminderIntervalBeenChanged;
    }
    public String getReminderInterval() {
        return mReminderInterval;
    }
    public String getLastReminderNotificationDate() {
        return mLastReminderNotificationDate;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }
    public void setReminderInterval(String reminderInterval) {
        mReminderInterval = reminderInterval;
    }
    public void setIsReminderIntervalBeenChanged(boolean isReminderIntervalBeenChanged) {
        mIsReminderIntervalBeenChanged = isReminderIntervalBeenChanged;
    }
    public void setLastReminderNotificationDate(String lastReminderNotificationDate) {
        mLastReminderNotificationDate = lastReminderNotificationDate;
    }

    // Averages the available (non-negative) risks, then lowers or raises the result by the diameter and evolution risks.
    public int getTotalRisk() {
        int totalRisk = 0;
        int riskCounter = 0;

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

        // Starts at 0 when all three risks are negative, because none is then available.
        int currentRisk = riskCounter == 0 ? 0 : totalRisk / riskCounter;

        // Same thresholds as ProcessingResultItem: 0 to 34 keeps about a third, above 67 closes
        // two thirds of the gap to 100, and any other value leaves the score alone. Example: 60
        // falls to 60 - 40 = 20.
        if(mDiameterRiskPercentage >= 0 && mDiameterRiskPercentage <= 34) {
            int twoThirds = currentRisk / 3 * 2;
            currentRisk -= twoThirds;
        }
        else if(mDiameterRiskPercentage > 67) {
            int remainingPercent = 100 - currentRisk;
            int twoThirds = remainingPercent / 3 * 2;
            currentRisk += twoThirds;
        }

        // Applied after diameter, so with a diameter above 67 and a start of 60 the score first
        // becomes 60 + 26 = 86; an evolution risk of 10 then cuts it to 86 - 56 = 30.
        if(mEvolutionRiskPercentage >= 0 && mEvolutionRiskPercentage <= 34) {
            int twoThirds = currentRisk / 3 * 2;
            currentRisk -= twoThirds;
        }
        else if(mEvolutionRiskPercentage > 67) {
            int remainingPercent = 100 - currentRisk;
            int twoThirds = remainingPercent / 3 * 2;
            currentRisk += twoThirds;
        }

        return currentRisk;
    }
}
