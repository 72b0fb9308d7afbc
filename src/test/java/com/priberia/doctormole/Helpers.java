/*
 * Shared test helpers that find views by their visible words, press them, and then run the main
 * looper so posted work finishes before assertions. Other helpers build a standard 3x2 result,
 * open the database, and read values the screens keep only in private fields or bitmaps. Callers
 * of openData must close what it returns.
 */
package com.priberia.doctormole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Finds and presses views the way a person does: by the words they show. */
class Helpers {

    /**
     * Searches depth first and returns the first TextView, buttons included, whose whole text
     * equals the given words ignoring case. Returns null when nothing matches.
     */
    static View findByText(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    /**
     * Fails with the missing text, rather than a null pointer, when no view matches.
     */
    static void click(View root, String text) {
        View view = findByText(root, text);
        if (view == null) {
            throw new AssertionError("no view shows '" + text + "'");
        }
        view.performClick();
        // Runs the main looper after the click so dialogs, started activities and posted updates
        // exist before the caller checks them.
        idle();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static void idle() {
        // Runs every task on the main looper that is due now, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ProcessingResultDataSource openData() {
        ProcessingResultDataSource data = new ProcessingResultDataSource(RuntimeEnvironment.getApplication());
        data.open();
        return data;
    }

    /** A result as the camera screen builds it: 3x2 images whose pixels differ per image. */
    static ProcessingResultItem item(String name, String date, int diameterRisk, int evolutionRisk, String interval, String lastReminder) {
        // Each image gets a different seed so a test can tell images apart after a round trip.
        // Diameter millimetres are derived as risk / 10, so 40 gives 4, and any negative risk
        // gives 0.
        return new ProcessingResultItem(0, name, date, 0,
                60, pixels(0x10), 3, 2,
                45, pixels(0x20), 3, 2,
                120, 80, 60, 40, 20, 10, 200, 150, 120,
                30, pixels(0x30), 3, 2, 75, pixels(0x40), 3, 2,
                pixels(0x50), 3, 2,
                evolutionRisk, diameterRisk, interval, lastReminder, diameterRisk < 0 ? 0 : diameterRisk / 10);
    }

    static int[] pixels(int seed) {
        // Six values give one per pixel of a 3x2 image. -seed and 0xFFFFFFFF are negative ints, so
        // the sign bit is part of every round trip.
        return new int[] { 0xFF102030 + seed, 0x80FF7F01 + seed, -seed, 0x7FFFFFFF - seed, 0xFFFFFFFF, 0x01020304 + seed };
    }

    /** Opens a detail dialog by its heading and closes it with a tap on its text. */
    static void openAndCloseDetail(Activity activity, String heading, int layoutId) {
        click(activity, heading);
        // Fails if the heading opened no dialog, or if the tap on the layout leaves the dialog
        // open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!dialog.isShowing()) {
            throw new AssertionError(heading + " shows no dialog");
        }
        dialog.findViewById(layoutId).performClick();
        if (dialog.isShowing()) {
            throw new AssertionError(heading + " dialog stays open");
        }
    }

    static int shownRisk(View percentageCanvas) {
        // Reads a private field by reflection, so renaming mRiskPercentage in the canvas breaks
        // every caller.
        return (Integer) ReflectionHelpers.getField(percentageCanvas, "mRiskPercentage");
    }

    static int imageWidth(View imageView) {
        // Assumes the image view holds a BitmapDrawable. For results built by item() the width is
        // 3.
        return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap().getWidth();
    }

    static String text(Activity activity, int textViewId) {
        return ((TextView) activity.findViewById(textViewId)).getText().toString();
    }

    static String startedClass(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next
        // activity started after the previous call.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The result screens' Disclaimer, Help, New and Home buttons. */
    static void checkDisclaimerHelpNewAndHome(Activity activity) {
        // Order matters: New and Home each start an activity, and startedClass reads those one at
        // a time.
        click(activity, "Disclaimer");
        assertEquals("Disclaimer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        click(activity, "Help");
        Dialog help = ShadowDialog.getLatestDialog();
        help.findViewById(R.id.okButton).performClick();
        assertFalse(help.isShowing());
        click(activity, "New");
        assertEquals(SpotAnalysisActivity.class.getName(), startedClass(activity));
        click(activity, "Home");
        assertEquals(MainActivity.class.getName(), startedClass(activity));
    }
}
