/*
 * Checks result storage, parcelling and the total risk rule without any screen. Stored and
 * parcelled copies are compared with the item they were built from. Total risk is checked on both
 * the full item and the list summary, so both must give the same number. The last test covers the
 * years, months, weeks and days sentence.
 */
package com.priberia.doctormole;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.List;

import org.joda.time.Period;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProcessingResultTest {

    @Test
    public void savedResultKeepsItsImages() {
        ProcessingResultItem item = Helpers.item("Arm", "01 Dec 2026 10:00:00", 40, 80, "Weekly", null);
        ProcessingResultDataSource data = Helpers.openData();
        // Writes and reads back in the same open data source. The database starts empty, so the
        // list holds only this row.
        int id = data.createSaveResults(item).getId();
        ProcessingResultItem stored = data.getProcessingItemById(id);
        List<ProcessingResultItemSummary> all = data.getAllProcessingMoles();
        data.close();

        // Each image has a different seed, so a swapped column would fail here.
        assertArrayEquals(item.getBorderProcessingImage(), stored.getBorderProcessingImage());
        assertArrayEquals(item.getColourProcessingImage(), stored.getColourProcessingImage());
        assertArrayEquals(item.getSymmetryProcessingImage(), stored.getSymmetryProcessingImage());
        assertArrayEquals(item.getRegularProcessingImage(), stored.getRegularProcessingImage());
        assertArrayEquals(item.getLargeOriginalProcessingImage(), stored.getLargeOriginalProcessingImage());
        assertEquals(3, stored.getRegularProcessingImageWidth());
        assertEquals(2, stored.getRegularProcessingImageHeight());
        assertEquals(1, all.size());
        // The list summary carries only the regular image, with its 3x2 size.
        assertArrayEquals(item.getRegularProcessingImage(), all.get(0).getRegularProcessingImage());
        assertEquals(3, all.get(0).getRegularProcessingImageWidth());
        assertEquals(2, all.get(0).getRegularProcessingImageHeight());
    }

    @Test
    public void parcelKeepsEveryStoredField() {
        ProcessingResultItem item = Helpers.item("Arm", "01 Dec 2026 10:00:00", 40, 80, "Weekly", "Tue Dec 08 10:00:00 UTC 2026");
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinding to the start is needed before reading, because writing leaves the position at
        // the end.
        parcel.setDataPosition(0);
        ProcessingResultItem copy = (ProcessingResultItem) ProcessingResultItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("Tue Dec 08 10:00:00 UTC 2026", copy.getlastReminderNotificationDate());
        assertEquals("Weekly", copy.getReminderInterval());
        // Diameter risk 40 gives 4 mm through Helpers.item, and the parcel keeps that value.
        assertEquals(4, copy.getDiameterMillimeters());
        assertEquals(item.getName(), copy.getName());
        assertEquals(item.getDateString(), copy.getDateString());
        assertEquals(item.getTotalRisk(), copy.getTotalRisk());
        assertEquals(item.getSymmetryPercentage(), copy.getSymmetryPercentage());
        assertEquals(item.getLightestMoleBlue(), copy.getLightestMoleBlue());
        assertArrayEquals(item.getLargeOriginalProcessingImage(), copy.getLargeOriginalProcessingImage());
        assertEquals(item.getLargeOriginalProcessingImageHeight(), copy.getLargeOriginalProcessingImageHeight());
    }

    /** Border 60, colour 45 and symmetry 30 average to 45 before diameter and evolution. */
    private static int total(int diameterRisk, int evolutionRisk) {
        ProcessingResultItem item = Helpers.item("Arm", "01 Dec 2026 10:00:00", diameterRisk, evolutionRisk, "None", null);
        // The summary gets the same factors, so the assertion below holds the item and the summary
        // to one total rule.
        ProcessingResultItemSummary summary = new ProcessingResultItemSummary(1, "Arm", "01 Dec 2026 10:00:00", 1, 3, 2,
                item.getRegularProcessingImage(), 30, evolutionRisk, diameterRisk, 45, 60, "None", null);
        assertEquals(item.getTotalRisk(), summary.getTotalRisk());
        return item.getTotalRisk();
    }

    @Test
    public void totalRiskLowersForLowAndRaisesForHighDiameterAndEvolution() {
        // Worked values: unknown factors, or medium factors at 50, keep the 45 average. A low
        // diameter of 30 lowers it to 15, and a high evolution of 70 raises it to 81.
        assertEquals(45, total(-1, -1));
        assertEquals(45, total(50, 50));
        assertEquals(15, total(30, -1));
        assertEquals(81, total(-1, 70));
        // The two factors compound: low diameter 45 -> 15, then high evolution 15 -> 71.
        assertEquals(71, total(10, 80));
    }

    @Test
    public void totalRiskWithNoAvailableRiskStartsAtZero() {
        // Border, colour and symmetry are all -1 here, as are diameter and evolution, so no factor
        // is available.
        ProcessingResultItem item = new ProcessingResultItem(0, "Arm", "01 Dec 2026 10:00:00", 0,
                -1, Helpers.pixels(0x10), 3, 2, -1, Helpers.pixels(0x20), 3, 2,
                120, 80, 60, 40, 20, 10, 200, 150, 120,
                -1, Helpers.pixels(0x30), 3, 2, 75, Helpers.pixels(0x40), 3, 2,
                Helpers.pixels(0x50), 3, 2, -1, -1, "None", null, 0);
        ProcessingResultItemSummary summary = new ProcessingResultItemSummary(1, "Arm", "01 Dec 2026 10:00:00", 1, 3, 2,
                item.getRegularProcessingImage(), -1, -1, -1, -1, -1, "None", null);
        // With no available factor, both the item and the summary report 0.
        assertEquals(0, item.getTotalRisk());
        assertEquals(0, summary.getTotalRisk());
    }

    @Test
    public void durationSentenceNamesOnlyTheNonZeroParts() {
        // Joda's Period arguments are years, months, weeks and days, then hours down to millis.
        // Zero parts are left out, and a count of one drops the plural s.
        assertEquals("1 Year, 2 Months, 1 Day", DateTimeHelper.GetDurationAsYMDSentence(new Period(1, 2, 0, 1, 0, 0, 0, 0)));
        assertEquals("2 Weeks, 3 Days", DateTimeHelper.GetDurationAsYMDSentence(new Period(0, 0, 2, 3, 0, 0, 0, 0)));
        // Hours alone are not named, so five hours give an empty sentence.
        assertTrue(DateTimeHelper.GetDurationAsYMDSentence(new Period(0, 0, 0, 0, 5, 0, 0, 0)).isEmpty());
    }
}
