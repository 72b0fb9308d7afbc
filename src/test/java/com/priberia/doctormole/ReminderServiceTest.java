/*
 * Checks the reminder service against saved results whose dates lie a chosen number of days in the
 * past. The service is started with the intent the home screen sends. It posts one notification
 * per due result, or one summary when several are due. It stores the reminder time on each row, so
 * the next check counts from there. Notifications are read from the notification manager's shadow,
 * and each test begins with an empty database.
 */
package com.priberia.doctormole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderServiceTest {

    /**
     * DAY is a long, so daysAgo * DAY is computed in long: 400 days is about 34.6 billion
     * milliseconds, beyond int range.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final ShadowNotificationManager mNotifications = shadowOf((NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

    /** Saves a result as the save dialog does, dated the given number of days ago. */
    private static int save(String name, int daysAgo, String interval) {
        // Uses the same pattern as the fixed dates in the other tests, in the default zone and
        // locale.
        String date = new SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - daysAgo * DAY));
        ProcessingResultDataSource data = Helpers.openData();
        int id = data.createSaveResults(Helpers.item(name, date, -1, -1, interval, null)).getId();
        data.close();
        return id;
    }

    private static String lastReminder(int id) {
        ProcessingResultDataSource data = Helpers.openData();
        String last = data.getProcessingItemById(id).getlastReminderNotificationDate();
        data.close();
        return last;
    }

    /** Starts the service with the intent that the home screen sends. */
    private static ServiceController<ReminderService> startFromHome() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        Intent intent = shadowOf(home).getNextStartedService();
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with no flags and
        // start id 1.
        return Robolectric.buildService(ReminderService.class, intent).create().startCommand(0, 1);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void dueResultIsRemindedOnceAndOpensTheArchive() {
        // Arm is 8 days old on a weekly interval, so it is due. Back has no reminder. Leg is 20
        // days into a monthly interval and not yet due.
        int arm = save("Arm", 8, "Weekly");
        int back = save("Back", 400, "None");
        int leg = save("Leg", 20, "Monthly");

        ServiceController<ReminderService> service = startFromHome();
        // One due result gives one notification, posted under its row id, with the 8 days written
        // as 1 week, 1 day.
        assertEquals(1, mNotifications.size());
        Notification notification = mNotifications.getNotification(arm);
        assertEquals("1 Week, 1 Day since 'Arm' was checked", text(notification));
        assertEquals(ResultsArchiveActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(lastReminder(arm));
        assertNull(lastReminder(back));
        assertNull(lastReminder(leg));

        // The next check counts from the stored reminder, so nothing is due again.
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();
        // Clearing first means any new notification would show up in the count.
        service.startCommand(0, 2);
        assertEquals(0, mNotifications.size());
    }

    @Test
    public void storedReminderDateCountsInATimeZoneTheOldDateParserDoesNotKnow() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is set before saving so the stored reminder string carries that zone's
        // name. It is restored in finally so later tests keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        try {
            int arm = save("Arm", 30, "Weekly");
            ProcessingResultDataSource data = Helpers.openData();
            ProcessingResultItem item = data.getProcessingItemById(arm);
            // Date.toString() writes the reminder as 8 days back. The expected text below counts
            // from that reminder, not from the 30-day-old save.
            item.setLastReminderNotificationDate(new Date(System.currentTimeMillis() - 8 * DAY).toString());
            data.updateProcessingItem(item);
            data.close();

            startFromHome();
            assertEquals("1 Week, 1 Day since 'Arm' was checked", text(mNotifications.getNotification(arm)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void hourlyCheckSummarisesSeveralDueResults() {
        // With no saved results, the first check posts nothing.
        startFromHome();
        assertEquals(0, mNotifications.size());

        // Hand is 15 days into a fortnight and Foot 370 days into a year, so both are due at the
        // next check.
        int hand = save("Hand", 15, "Fortnightly");
        int foot = save("Foot", 370, "Yearly");
        // Moving the main looper clock just over an hour runs the check the service scheduled
        // after starting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        assertEquals(1, mNotifications.size());
        // Two due results give one summary notification under a fixed id, and both rows still get
        // a reminder date.
        assertEquals("'2' mole reminder notifications", text(mNotifications.getNotification(999999999)));
        assertNotNull(lastReminder(hand));
        assertNotNull(lastReminder(foot));
    }
}
