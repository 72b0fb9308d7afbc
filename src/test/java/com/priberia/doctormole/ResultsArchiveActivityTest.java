/*
 * Checks the results archive screen by seeding the app's database and then building the activity
 * afresh, so each check sees what that start-up read. save, reviewFlag and the direct reads each
 * open and close their own ProcessingResultDataSource, so whatever is written between two
 * openArchive calls is what the next archive loads. Rows are reached as list children in
 * newest-first order, dialogs through Robolectric's latest-dialog shadows, and navigation through
 * the intents the activity starts. The review tests depend on order: save, then open, then judge
 * the newest dialog.
 */
package com.priberia.doctormole;

import static com.priberia.doctormole.Helpers.click;
import static com.priberia.doctormole.Helpers.idle;
import static com.priberia.doctormole.Helpers.imageWidth;
import static com.priberia.doctormole.Helpers.shownRisk;
import static com.priberia.doctormole.Helpers.startedClass;
import static com.priberia.doctormole.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResultsArchiveActivityTest {

    /**
     * Milliseconds per day; being a long, it keeps products such as 15 * DAY in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Formats now minus the given days in the same pattern the other tests save. The cast
     * truncates to whole milliseconds, so daysAgo(0.5) is twelve hours back and daysAgo(0) is now
     * to the second.
     */
    private static String daysAgo(double days) {
        return new SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - (long) (days * DAY)));
    }

    /**
     * The fourth item argument is always -1 and the reminder is always Monthly, which the spinner
     * test expects to find selected. A diameterRisk of -1 is what the review tests call no
     * diameter set.
     */
    private static int save(String name, String date, int diameterRisk) {
        ProcessingResultDataSource data = Helpers.openData();
        int id = data.createSaveResults(Helpers.item(name, date, diameterRisk, -1, "Monthly", null)).getId();
        data.close();
        return id;
    }

    private static ResultsArchiveActivity openArchive() {
        // Each call runs create, start, resume and visible on a new archive, which reloads the
        // database and repeats its start-up checks.
        return Robolectric.setupActivity(ResultsArchiveActivity.class);
    }

    private static View row(ResultsArchiveActivity archive, int position) {
        ListView list = (ListView) archive.findViewById(R.id.archiveResultList);
        // Child indexes match adapter positions only while the list sits at the top; a row that
        // was not laid out gives null.
        return list.getChildAt(position);
    }

    private static boolean reviewPromptShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The OkSureButton tells the review prompt apart from other dialogs such as help; an
        // absent or dismissed dialog counts as not shown.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.OkSureButton) != null;
    }

    private static int reviewFlag() {
        ProcessingResultDataSource data = Helpers.openData();
        int flag = data.getReviewAppFlag();
        data.close();
        return flag;
    }

    @Test
    public void emptyArchiveShowsTheNoResultsFrameAndClearsNotifications() {
        // A notification is posted first so the test can show that opening the archive cancels it.
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        manager.notify(1, new Notification());
        ResultsArchiveActivity archive = openArchive();
        assertEquals(0, shadowOf(manager).size());
        assertEquals(View.VISIBLE, archive.findViewById(R.id.noResultsFrame).getVisibility());
        assertEquals(View.GONE, archive.findViewById(R.id.archiveResultList).getVisibility());
        assertEquals(View.GONE, archive.findViewById(R.id.newLayout).getVisibility());
        assertEquals(View.GONE, archive.findViewById(R.id.compareLayout).getVisibility());
    }

    @Test
    public void listsSavedResultsNewestFirstAndRowsSelectViewAndDelete() {
        // Leg is saved two days after Arm, so it is row 0. Arm has a diameter risk and Leg has -1,
        // which gives a green and a red bar.
        save("Arm", "01 Dec 2026 10:00:00", 40);
        int leg = save("Leg", "03 Dec 2026 10:00:00", -1);
        ResultsArchiveActivity archive = openArchive();
        assertEquals(View.GONE, archive.findViewById(R.id.noResultsFrame).getVisibility());

        View newest = row(archive, 0);
        assertEquals("Leg", ((TextView) newest.findViewById(R.id.archiveItemName)).getText().toString());
        assertEquals("03 Dec 2026", ((TextView) newest.findViewById(R.id.archiveItemDate)).getText().toString());
        assertEquals(3, imageWidth(newest.findViewById(R.id.regularImage)));
        assertEquals(45, shownRisk(newest.findViewById(R.id.totalRiskPercentageCanvas)));
        View older = row(archive, 1);
        assertEquals(Color.GREEN, ((ColorDrawable) older.findViewById(R.id.isDiameterSet).getBackground()).getColor());
        assertEquals(Color.RED, ((ColorDrawable) newest.findViewById(R.id.isDiameterSet).getBackground()).getColor());

        // Two clicks check that selection toggles off as well as on.
        newest.findViewById(R.id.archiveItemLayout).performClick();
        assertEquals(View.VISIBLE, newest.findViewById(R.id.itemSelectedImageView).getVisibility());
        newest.findViewById(R.id.archiveItemLayout).performClick();
        assertEquals(View.GONE, newest.findViewById(R.id.itemSelectedImageView).getVisibility());

        newest.findViewById(R.id.viewResultButton).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so this intent is gone
        // before the delete step checks what was started.
        Intent view = shadowOf(archive).getNextStartedActivity();
        assertEquals(DetailedAnalysisActivity.class.getName(), view.getComponent().getClassName());
        ProcessingResultItem item = view.getParcelableExtra("ProcessingResultItem");
        assertEquals(leg, item.getId());
        assertTrue(item.getIsArchived());

        newest.findViewById(R.id.deleteItemButton).performClick();
        assertEquals("Are you sure want to delete this?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming restarts the archive and removes only the chosen row, leaving Arm.
        Helpers.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(ResultsArchiveActivity.class.getName(), startedClass(archive));
        ProcessingResultDataSource data = Helpers.openData();
        assertEquals(1, data.getAllProcessingMoles().size());
        assertEquals("Arm", data.getAllProcessingMoles().get(0).getName());
        data.close();
    }

    @Test
    public void rowReminderSpinnerStoresOnlyTouchedChanges() {
        int arm = save("Arm", "01 Dec 2026 10:00:00", -1);
        ResultsArchiveActivity archive = openArchive();
        Spinner spinner = (Spinner) row(archive, 0).findViewById(R.id.reminderIntervalSpinner);
        assertEquals("Monthly", spinner.getSelectedItem().toString());

        // A selection made without a touch must not be stored. idle lets the spinner's deferred
        // selection callback run before the database is read.
        spinner.setSelection(1);
        idle();
        ProcessingResultDataSource data = Helpers.openData();
        assertEquals("Monthly", data.getProcessingItemById(arm).getReminderInterval());
        data.close();

        long now = SystemClock.uptimeMillis();
        // After a touch down, the next selection counts as the user's, so position 6 is stored and
        // read back as Yearly.
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.setSelection(6);
        idle();
        data = Helpers.openData();
        assertEquals("Yearly", data.getProcessingItemById(arm).getReminderInterval());
        data.close();
    }

    @Test
    public void helpNewAndHome() {
        save("Arm", "01 Dec 2026 10:00:00", -1);
        ResultsArchiveActivity archive = openArchive();
        click(archive, "Help");
        Dialog help = ShadowDialog.getLatestDialog();
        help.findViewById(R.id.okButton).performClick();
        assertFalse(help.isShowing());

        // The first New shows the disclaimer. Once it is accepted, the second New starts the
        // camera screen directly.
        click(archive, "New");
        assertEquals("I have read the disclaimer", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Helpers.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(SpotAnalysisActivity.class.getName(), startedClass(archive));
        click(archive, "New");
        assertEquals(SpotAnalysisActivity.class.getName(), startedClass(archive));
        click(archive, "Home");
        assertEquals(MainActivity.class.getName(), startedClass(archive));
    }

    @Test
    public void reviewPromptFollowsItsRules() {
        // Two results, one with diameter 40, are too few. A third, two days old, is refused
        // because none is under five minutes old. A fourth, saved now, brings the prompt and flag
        // 3.
        save("Arm", daysAgo(20), -1);
        save("Leg", daysAgo(10), 40);
        openArchive();
        assertFalse("two results", reviewPromptShown());
        save("Back", daysAgo(2), -1);
        openArchive();
        assertFalse("none saved in the last 5 minutes", reviewPromptShown());
        save("Hand", daysAgo(0), -1);
        openArchive();
        assertTrue(reviewPromptShown());
        assertEquals(3, reviewFlag());
        // Remind me later keeps flag 3, and the next open stays silent.
        ShadowDialog.getLatestDialog().findViewById(R.id.RemindMeLater).performClick();
        assertEquals(3, reviewFlag());

        // Flag 3 prompts again only after 14 days.
        ShadowDialog.reset();
        // The reset above clears the latest dialog, so only a dialog from this open is judged.
        openArchive();
        assertFalse("reminded today", reviewPromptShown());
        ProcessingResultDataSource data = Helpers.openData();
        // Fifteen days back passes the 14-day wait, so the prompt returns.
        data.setLastReviewPromptDate(new Date(System.currentTimeMillis() - 15 * DAY));
        data.close();
        ResultsArchiveActivity archive = openArchive();
        assertTrue(reviewPromptShown());
        // OK sure sets flag 1 and opens this package's store page; no later open prompts.
        ShadowDialog.getLatestDialog().findViewById(R.id.OkSureButton).performClick();
        assertEquals(1, reviewFlag());
        assertEquals("market://details?id=com.priberia.doctormole", shadowOf(archive).getNextStartedActivity().getDataString());

        ShadowDialog.reset();
        openArchive();
        assertFalse("rated", reviewPromptShown());
    }

    @Test
    public void noThanksEndsThePromptsAndUnsetDiameterAndEvolutionNeverPrompt() {
        // Three results saved now meet the count and recency rules, but all have diameter -1, so
        // none prompts.
        save("Arm", daysAgo(0), -1);
        save("Leg", daysAgo(0), -1);
        save("Back", daysAgo(0), -1);
        openArchive();
        assertFalse("no diameter or evolution set", reviewPromptShown());
        save("Hand", daysAgo(0), 40);
        openArchive();
        // The fourth result, with diameter 40, brings the prompt. Without it, getLatestDialog
        // would give null and this click would throw.
        ShadowDialog.getLatestDialog().findViewById(R.id.NoThanks).performClick();
        assertEquals(2, reviewFlag());
    }

    @Test
    public void compareNeedsExactlyTwoSelectedResults() {
        // Rows run newest first: 0 is Back, 1 is Leg, 2 is Arm. Arm alone gives the at-least-2
        // message. Adding Leg and Back makes three and gives the only-2 message. Clicking Back
        // again deselects it, leaving Arm and Leg.
        save("Arm", "01 Dec 2026 10:00:00", -1);
        save("Leg", "10 Dec 2026 12:00:00", -1);
        save("Back", "12 Dec 2026 12:00:00", -1);
        ResultsArchiveActivity archive = openArchive();
        row(archive, 2).findViewById(R.id.archiveItemLayout).performClick();
        click(archive, "Compare");
        assertEquals("Please select at least 2 results to compare.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        row(archive, 1).findViewById(R.id.archiveItemLayout).performClick();
        row(archive, 0).findViewById(R.id.archiveItemLayout).performClick();
        click(archive, "Compare");
        assertEquals("Please select only 2 results to compare.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        row(archive, 0).findViewById(R.id.archiveItemLayout).performClick();
        click(archive, "Compare");

        Intent intent = shadowOf(archive).getNextStartedActivity();
        // Built from the intent the archive started, so it receives the two selected results.
        CompareResultsActivity compare = Robolectric.buildActivity(CompareResultsActivity.class, intent).setup().get();
        for (int id : new int[] { R.id.firstCompareRegularImage, R.id.firstCompareSymmetryImage, R.id.firstCompareColourImage,
                R.id.firstCompareBorderImage, R.id.secondCompareRegularImage, R.id.secondCompareSymmetryImage,
                R.id.secondCompareColourImage, R.id.secondCompareBorderImage }) {
            assertEquals(3, imageWidth(compare.findViewById(id)));
        }
        assertEquals("01 Dec 2026", text(compare, R.id.firstCompareTextView));
        assertEquals("10 Dec 2026", text(compare, R.id.secondCompareTextView));
        // Arm and Leg are 9 days and 2 hours apart: one week plus two days, with the hours
        // dropped.
        assertEquals("1 Week(s), 2 Day(s)", text(compare, R.id.dateDifferenceCompareTextView));

        click(compare, "Archive");
        assertEquals(ResultsArchiveActivity.class.getName(), startedClass(compare));
        click(compare, "New");
        assertEquals(SpotAnalysisActivity.class.getName(), startedClass(compare));
        click(compare, "Home");
        assertEquals(MainActivity.class.getName(), startedClass(compare));
        click(compare, "Recommend");
        // Recommend starts a chooser; the share intent itself travels inside the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(compare).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("com.priberia.doctormole"));
    }
}
