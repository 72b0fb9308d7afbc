/*
 * Drives the billing screen as a user who has not paid sees it. Each test opens the screen with a
 * fresh 3x2 result, then checks the free symmetry, colour and border results and the purchase
 * flow. Purchases fail unless IabHelper.grantNextPurchase() is called first. Premium state is read
 * back from the database through a short-lived data source. getNextStartedActivity removes the
 * intent it returns, so each check sees only what the last action started.
 */
package com.priberia.doctormole;

import static com.priberia.doctormole.Helpers.click;
import static com.priberia.doctormole.Helpers.imageWidth;
import static com.priberia.doctormole.Helpers.shownRisk;
import static com.priberia.doctormole.Helpers.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.revosft.doctormole.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    private BillingActivity mBilling;

    /** Opened with a result, as the camera screen opens it for a user who has not paid. */
    @Before
    public void openBilling() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingActivity.class);
        // A value of -1 marks diameter and evolution risk as unknown, and a null last reminder
        // matches an unsaved result.
        intent.putExtra("ProcessingResultItem", Helpers.item("Result : 7", "01 Dec 2026 10:00:00", -1, -1, "None", null));
        // setup() runs create, start and resume, so the views are filled before a test reads them.
        mBilling = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
    }

    /**
     * Opens and closes its own data source so the read sees what the activity stored. 0 means no
     * premium, and 3 is the code expected after a granted purchase.
     */
    private static int premium() {
        ProcessingResultDataSource data = Helpers.openData();
        int code = data.getPremiumVersionPurchased();
        data.close();
        return code;
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void showsTheFreeResultsAndOnlyATestGrantedPurchaseUnlocksPremium() {
        // Every image is 3 pixels wide because Helpers.item builds each one 3x2. The canvases show
        // the item's 30, 45 and 60 risk values, and the text view shows its 75.
        assertEquals(3, imageWidth(mBilling.findViewById(R.id.symmetryImage)));
        assertEquals(3, imageWidth(mBilling.findViewById(R.id.colourIrregImage)));
        assertEquals(3, imageWidth(mBilling.findViewById(R.id.borderIrregImage)));
        assertEquals("75 %", text(mBilling, R.id.symmetricalPercentageTextView));
        assertEquals(30, shownRisk(mBilling.findViewById(R.id.symmetryPercentageDisplayCanvas)));
        assertEquals(45, shownRisk(mBilling.findViewById(R.id.colourIrregPercentageDisplayCanvas)));
        assertEquals(60, shownRisk(mBilling.findViewById(R.id.borderIrregPercentageDisplayCanvas)));
        // Reads the colour canvas's private field by reflection, so renaming mDarkestMoleRed
        // breaks this line.
        assertEquals(40, (int) (Integer) ReflectionHelpers.getField(mBilling.findViewById(R.id.colouResultsDisplayCanvas), "mDarkestMoleRed"));
        assertEquals("Result : 7", text(mBilling, R.id.resultsNameHeadingTextView));
        assertEquals("01 Dec 2026 10:00:00", text(mBilling, R.id.resultsDateHeadingTextView));

        // Without a granted purchase, both buy and restore end in an error alert, premium stays 0
        // and no screen is started.
        click(mBilling, "Buy premium: diameter, evolution and total risk");
        assertTrue(alert().startsWith("Error: Error purchasing"));
        click(mBilling, "Restore purchase");
        assertTrue(alert().startsWith("Error: Error purchasing"));
        assertEquals(0, premium());
        assertNull(shadowOf(mBilling).getNextStartedActivity());

        // Only the next purchase succeeds. It stores premium code 3 and opens the detailed
        // analysis with the same result passed on in the ProcessingResultItem extra.
        IabHelper.grantNextPurchase();
        click(mBilling, "Buy premium: diameter, evolution and total risk");
        assertEquals(3, premium());
        Intent detailed = shadowOf(mBilling).getNextStartedActivity();
        assertEquals(DetailedAnalysisActivity.class.getName(), detailed.getComponent().getClassName());
        assertEquals("Result : 7", ((ProcessingResultItem) detailed.getParcelableExtra("ProcessingResultItem")).getName());
    }

    @Test
    public void detailDialogsDisclaimerHelpAndNavigation() {
        // Each heading opens its dialog, and a tap on that dialog's layout must close it again.
        Helpers.openAndCloseDetail(mBilling, "Symmetry (tap for details)", R.id.symmetryDialogueLayout);
        Helpers.openAndCloseDetail(mBilling, "Colour (tap for details)", R.id.colourDialogueLayout);
        Helpers.openAndCloseDetail(mBilling, "Border (tap for details)", R.id.borderDialogueLayout);
        Helpers.checkDisclaimerHelpNewAndHome(mBilling);
    }
}
