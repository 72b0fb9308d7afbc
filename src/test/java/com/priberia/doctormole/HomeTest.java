/*
 * Checks the home screen, the help screen and the mole plotter through their visible buttons. The
 * home tests cover launch, the one-time disclaimer that guards the camera, the share and social
 * links, and About and Help. The disclaimer state is read back from the database. Each test starts
 * from a fresh application and database, so the disclaimer begins unread.
 */
package com.priberia.doctormole;

import static com.priberia.doctormole.Helpers.click;
import static com.priberia.doctormole.Helpers.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static String positiveLabel() {
        // The positive button's label tells the two disclaimer forms apart: an unread disclaimer
        // asks for confirmation, while a read one only offers Ok.
        return ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString();
    }

    private static boolean hasReadDisclaimer() {
        ProcessingResultDataSource data = Helpers.openData();
        boolean read = data.getHasReadDisclaimer();
        data.close();
        return read;
    }

    @Test
    public void launcherOpensHomeAndStartsTheReminderService() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolving the package's launch intent checks that the manifest, not just the class,
        // sends the launcher to MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertNotNull(Helpers.findByText(home.getWindow().getDecorView(), "Check a mole"));
        // Opening home also starts ReminderService, which the application shadow reports as its
        // next started service.
        assertEquals(ReminderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void checkAMoleAsksForTheDisclaimerOnceThenOpensTheCamera() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        click(home, "Check a mole");
        // Before the disclaimer is accepted, Check a mole shows it and starts nothing.
        assertEquals("I have read the disclaimer", positiveLabel());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Accepting stores the read flag and goes on to the camera screen in one step.
        Helpers.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(hasReadDisclaimer());
        assertEquals(SpotAnalysisActivity.class.getName(), startedClass(home));

        // Counting the dialogs shown so far lets the loop look only at those the second click
        // opened.
        int shown = ShadowDialog.getShownDialogs().size();
        click(home, "Check a mole");
        // Only the camera's "Please Wait" shows now, no second disclaimer.
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            assertTrue(dialog instanceof ProgressDialog);
        }
        assertEquals(SpotAnalysisActivity.class.getName(), startedClass(home));
    }

    @Test
    public void disclaimerButtonOnlyShowsAndStoresTheDisclaimer() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        click(home, "Disclaimer");
        assertEquals("I have read the disclaimer", positiveLabel());
        Helpers.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(hasReadDisclaimer());
        // When the disclaimer is opened from its own button, accepting it stores the flag but does
        // not start the camera.
        assertNull(shadowOf(home).getNextStartedActivity());

        click(home, "Disclaimer");
        assertEquals("Ok", positiveLabel());
    }

    @Test
    public void linksAboutAndHelp() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        click(home, "Facebook");
        // Each social button starts a view intent whose data is its page address.
        Intent facebook = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("http://www.facebook.com/sample.page", facebook.getDataString());
        click(home, "Twitter");
        assertEquals("https://twitter.com/sample_account", shadowOf(home).getNextStartedActivity().getDataString());

        click(home, "Recommend to a friend");
        // Recommend wraps a plain text send intent in a chooser, and the text must carry the app's
        // package id.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.priberia.doctormole"));

        click(home, "About");
        // About shows an alert titled About me, while Help opens a separate screen rather than a
        // dialog.
        assertEquals("About me", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        click(home, "Help");
        assertEquals(HelpActivity.class.getName(), startedClass(home));
    }

    @Test
    public void helpDialogsOpenAndCloseWithOk() {
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        for (String topic : new String[] { "How to take a photo", "How the detailed analysis works", "Managing your results" }) {
            click(help, topic);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.okButton).performClick();
            // The topic is the failure message, so a dialog that stays open is named.
            assertFalse(topic, dialog.isShowing());
        }
        click(help, "Home");
        assertEquals(MainActivity.class.getName(), startedClass(help));
    }

    @Test
    public void molePlotterShowsItsLayout() {
        TouchImageViewActivity plotter = Robolectric.setupActivity(TouchImageViewActivity.class);
        ViewGroup content = (ViewGroup) plotter.findViewById(android.R.id.content);
        // The first child of the content frame is the root of the plotter layout, a FrameLayout.
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
    }
}
