/*
 * Exercises the detailed analysis screen for both an unsaved and a saved result. Each test opens
 * the screen with a result in the ProcessingResultItem extra. It then moves the diameter seek bar
 * or taps an evolution choice, and reads back the shown total risk and labels. For a result
 * already in the database, every change is written straight back, which stored() checks by
 * reloading the row. For an unsaved result, the archive button opens a save dialog instead. The
 * tests rely on the database starting empty.
 */
package com.priberia.doctormole;

import static com.priberia.doctormole.Helpers.click;
import static com.priberia.doctormole.Helpers.imageWidth;
import static com.priberia.doctormole.Helpers.shownRisk;
import static com.priberia.doctormole.Helpers.startedClass;
import static com.priberia.doctormole.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailedAnalysisActivityTest {

    /**
     * Builds and fully sets up the activity from the given item, as a caller would start it.
     */
    private static DetailedAnalysisActivity open(ProcessingResultItem item) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailedAnalysisActivity.class);
        intent.putExtra("ProcessingResultItem", item);
        return Robolectric.buildActivity(DetailedAnalysisActivity.class, intent).setup().get();
    }

    /** A new result as the camera screen builds it: no diameter, no evolution, not saved. */
    private static DetailedAnalysisActivity openNew() {
        return open(Helpers.item("Result : 1", "01 Dec 2026 10:00:00", -1, -1, "None", null));
    }

    private static int total(DetailedAnalysisActivity activity) {
        // The total is read from the summary canvas's private risk field, not from any text.
        return shownRisk(activity.findViewById(R.id.summaryPercentageDisplayCanvas));
    }

    private static void setDiameter(DetailedAnalysisActivity activity, int millimetres) {
        SeekBar bar = (SeekBar) activity.findViewById(R.id.diameterSeekBar);
        // The listener is then told the drag ended, as a finger lifting off the bar would report,
        // because setProgress by itself never ends a touch.
        bar.setProgress(millimetres);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static ProcessingResultItem stored(int id) {
        // Reloads the row by id so an assertion sees what is stored, not the activity's in-memory
        // copy.
        ProcessingResultDataSource data = Helpers.openData();
        ProcessingResultItem item = data.getProcessingItemById(id);
        data.close();
        return item;
    }

    @Test
    public void showsTheResultAndDiameterAndEvolutionMoveTheTotal() {
        DetailedAnalysisActivity detailed = openNew();
        assertEquals(3, imageWidth(detailed.findViewById(R.id.summaryImage)));
        assertEquals(3, imageWidth(detailed.findViewById(R.id.symmetryImage)));
        assertEquals("75 %", text(detailed, R.id.symmetricalPercentageTextView));
        assertEquals(60, shownRisk(detailed.findViewById(R.id.borderIrregPercentageDisplayCanvas)));
        assertEquals("Result : 1", text(detailed, R.id.resultsNameHeadingTextView));
        assertEquals("01 Dec 2026 10:00:00", text(detailed, R.id.resultsDateHeadingTextView));
        // With diameter and evolution unknown, the total is the plain average of border 60, colour
        // 45 and symmetry 30, which is 45.
        assertEquals("Unknown", text(detailed, R.id.diamterRiskTextview));
        assertEquals("Save", text(detailed, R.id.archiveMenuTextView));
        assertEquals(45, total(detailed));

        // Expected bands: 2 mm is Low and lowers the total from 45 to 15. 5 mm is Medium and
        // leaves 45. 10 mm is High, raises the total to 81 and shows the 'or larger' label. 0 mm
        // returns to Unknown and 45.
        setDiameter(detailed, 2);
        assertEquals("Low", text(detailed, R.id.diamterRiskTextview));
        assertEquals("'2' millimeter diameter", text(detailed, R.id.selectedDiameterTextView));
        assertEquals(15, total(detailed));
        setDiameter(detailed, 5);
        assertEquals("Medium", text(detailed, R.id.diamterRiskTextview));
        assertEquals(45, total(detailed));
        setDiameter(detailed, 10);
        assertEquals("High", text(detailed, R.id.diamterRiskTextview));
        assertEquals("10 millimeter diameter or larger", text(detailed, R.id.selectedDiameterTextView));
        assertEquals(81, total(detailed));
        setDiameter(detailed, 0);
        assertEquals("Unknown", text(detailed, R.id.diamterRiskTextview));
        assertEquals(45, total(detailed));

        // Evolution choices are found by their shown words. None, Slow and Fast give LOW, MED and
        // HIGH with the same 15, 45 and 81 totals, because diameter is back to unknown.
        click(detailed, "None");
        assertEquals("LOW", text(detailed, R.id.evolutionRiskTextview));
        assertEquals(15, total(detailed));
        click(detailed, "Slow");
        assertEquals("MED", text(detailed, R.id.evolutionRiskTextview));
        assertEquals(45, total(detailed));
        click(detailed, "Fast");
        assertEquals("HIGH", text(detailed, R.id.evolutionRiskTextview));
        assertEquals(81, total(detailed));
    }

    @Test
    public void changesToASavedResultAreWrittenBack() {
        ProcessingResultDataSource data = Helpers.openData();
        // Saving first gives the result a real row id, so the screen opened from it shows Archive
        // instead of Save.
        int id = data.createSaveResults(Helpers.item("Arm", "01 Dec 2026 10:00:00", -1, -1, "Weekly", null)).getId();
        data.close();
        DetailedAnalysisActivity detailed = open(stored(id));
        assertEquals("Archive", text(detailed, R.id.archiveMenuTextView));

        // A 7 mm diameter is stored as 70 percent risk and 7 mm, and Slow evolution as 50, with no
        // save step.
        setDiameter(detailed, 7);
        assertEquals(70, stored(id).getDiameterRiskPercentage());
        assertEquals(7, stored(id).getDiameterMillimeters());
        click(detailed, "Slow");
        assertEquals(50, stored(id).getEvolutionRiskPercentage());

        // Once the result is saved, the archive button opens the results archive instead of a
        // dialog.
        detailed.findViewById(R.id.archiveButton).performClick();
        assertEquals(ResultsArchiveActivity.class.getName(), startedClass(detailed));
    }

    @Test
    public void saveStoresTheNamedResultAndCancelStoresNothing() {
        DetailedAnalysisActivity detailed = openNew();
        // An unsaved result opens the save dialog, prefilled with the result's name and date and a
        // 3 Months reminder.
        detailed.findViewById(R.id.archiveButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner interval = (Spinner) dialog.findViewById(R.id.reminderIntervalSpinner);
        assertEquals("3 Months", interval.getSelectedItem().toString());
        assertEquals("Result : 1", ((EditText) dialog.findViewById(R.id.archiveNameEditText)).getText().toString());
        assertEquals("01 Dec 2026 10:00:00", ((android.widget.TextView) dialog.findViewById(R.id.archiveDateTextView)).getText().toString());
        // Cancel closes the dialog and writes nothing, so the database still has no rows.
        dialog.findViewById(R.id.cancelArchiveProcessingItemButton).performClick();
        assertFalse(dialog.isShowing());
        ProcessingResultDataSource data = Helpers.openData();
        assertEquals(0, data.getAllProcessingMoles().size());
        data.close();

        detailed.findViewById(R.id.archiveButton).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.archiveNameEditText)).setText("Left arm");
        ((Spinner) dialog.findViewById(R.id.reminderIntervalSpinner)).setSelection(1);
        // Saving with a new name and the second interval stores 'Left arm' with Weekly and
        // switches the screen to the saved state.
        dialog.findViewById(R.id.archiveProcessingItemButton).performClick();
        assertFalse(dialog.isShowing());
        data = Helpers.openData();
        ProcessingResultItemSummary saved = data.getAllProcessingMoles().get(0);
        data.close();
        assertEquals("Left arm", saved.getName());
        assertEquals("Weekly", saved.getReminderInterval());
        assertEquals("Archive", text(detailed, R.id.archiveMenuTextView));
        assertEquals("Left arm", text(detailed, R.id.resultsNameHeadingTextView));

        // Now archived: a change goes straight to the database, and the button opens the archive.
        click(detailed, "Fast");
        // Fast evolution is stored as 80 percent on the new row.
        assertEquals(80, stored(saved.getId()).getEvolutionRiskPercentage());
        detailed.findViewById(R.id.archiveButton).performClick();
        assertEquals(ResultsArchiveActivity.class.getName(), startedClass(detailed));
    }

    @Test
    public void detailDialogsDisclaimerHelpAndNavigation() {
        DetailedAnalysisActivity detailed = openNew();
        // Diameter and evolution have detail dialogs here, unlike on the billing screen.
        Helpers.openAndCloseDetail(detailed, "Symmetry (tap for details)", R.id.symmetryDialogueLayout);
        Helpers.openAndCloseDetail(detailed, "Colour (tap for details)", R.id.colourDialogueLayout);
        Helpers.openAndCloseDetail(detailed, "Border (tap for details)", R.id.borderDialogueLayout);
        Helpers.openAndCloseDetail(detailed, "Diameter (tap for details)", R.id.diameterDialogueLayout);
        Helpers.openAndCloseDetail(detailed, "Evolution (tap for details)", R.id.evolutionDialogueLayout);
        Helpers.checkDisclaimerHelpNewAndHome(detailed);
    }
}
