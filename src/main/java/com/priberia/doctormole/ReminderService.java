/*
 * Checks stored mole records every hour and posts reminder notifications when a record's reminder
 * interval has passed. Each start command runs a check at once, and only the first start creates a
 * countdown timer that runs the check again and restarts itself every hour. A check loads all
 * processing moles and measures the time since the last reminder, or since creation if there has
 * been none. It collects the due items by id with their elapsed Period. Each due item's
 * last-reminder date is then set to now and saved, and one notification is shown: a named one if
 * exactly one item is due, or a single summary otherwise.
 */
package com.priberia.doctormole;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Months;
import org.joda.time.Period;
import org.joda.time.Weeks;
import org.joda.time.Years;

public class ReminderService extends Service {
    private NotificationManager mNM;
    /**
     * One hour in milliseconds: 1000 * 60 * 60 = 3,600,000.
     */
    private long mTimerInterval = 1000 * 60*60;
    private CountDownTimer mTimer = null;

    @Override
    public void onCreate() {
        mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LocalService", "Received start id " + startId + ": " + intent);

    	ProcessReminderNotifications();
    	
    	// This guard keeps repeated start commands from stacking extra timers, while the check
    	// above still runs on every start.
    	if(mTimer == null)
    	{
	        // The countdown length and the tick interval are both one hour, so onTick has nothing
	        // to do and onFinish is the only hook that matters.
	        mTimer = new CountDownTimer(mTimerInterval, mTimerInterval) 
	        {
		        public void onTick(long millisUntilFinished) {
		        }
		        public void onFinish() {
		        	ProcessReminderNotifications();
		        	
		        	// Restarting from onFinish turns the one-shot countdown into an hourly loop
		        	// that lasts until onDestroy cancels it.
		        	mTimer.start();
		        }
		    };
	    	mTimer.start();
	    }

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }
    
    //Check to see if any mole items need to trigger a reminder notification
    private void ProcessReminderNotifications()
    {
    	try
        {
	        //Check all relevant moles     	
        	ProcessingResultDataSource datasource = new ProcessingResultDataSource(getBaseContext());
			datasource.open();
		    List<ProcessingResultItemSummary> allMoles = datasource.getAllProcessingMoles();
		    datasource.close();
		    
		    Map<Integer, Period> notificationItems = new HashMap<Integer, Period>();
		    
		    for(int i = 0; i < allMoles.size(); i++)
		    {
		    	ProcessingResultItemSummary currentItem = allMoles.get(i);
		    	
		    	String lastNotificationString = currentItem.getLastReminderNotificationDate();
		    	
		    	Date currentItemCreationdate = currentItem.getDate();
		    	
		    	DateTime jodaCurrentItemCreationdate = new DateTime(currentItemCreationdate);
		    	
		    	DateTime jodaLastNotificationDate;
		    	
		    	DateTime jodaNowDate = DateTime.now();
		    	
		    	DateTime start;
		    	
		    	if(lastNotificationString != null)
		    	{
		    		Date lastNotificationDate;
		    		
		    		try
		    		{
		    			// The pattern matches the text that Date.toString() writes in
		    			// processNotification, so stored stamps parse back. If parsing fails, now
		    			// is used, so the period is zero and no reminder fires on this pass.
		    			lastNotificationDate = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(lastNotificationString);
		    		}
		    		catch(Exception ex)
		    		{
		    			lastNotificationDate = new Date();
		    		}
		    		jodaLastNotificationDate = new DateTime(lastNotificationDate);
		    		start = jodaLastNotificationDate;
		    	}
		    	else
		    	{
		    		start = jodaCurrentItemCreationdate;
		    	}
		    	
				// The Period is used only for the notification text; the interval tests below
				// compute their own whole-unit counts.
				Period period = new Period(start, jodaNowDate);
		    	
		    	// Interval strings must match exactly, so "None" and any unlisted value add
		    	// nothing. A null interval would throw here, and the outer catch would then drop
		    	// the whole pass.
		    	if(currentItem.getReminderInterval().equals("None"))
		    	{
		    		//Don't add
		    	}	    	
		    	else
		    	{		    		
		    		if(currentItem.getReminderInterval().equals("Weekly"))
		    		{
				    	Weeks weeksBetween = Weeks.weeksBetween(start, jodaNowDate);
				    	// weeksBetween counts whole weeks. For example, 13 days gives 1, so a
				    	// weekly reminder fires from day 7, while a fortnightly one waits for day
				    	// 14.
				    	if(weeksBetween.getWeeks() >= 1)
				    	{
				    		notificationItems.put(allMoles.get(i).getId(), period);
				    	}
		    		}
		    		else if(currentItem.getReminderInterval().equals("Fortnightly"))
		    		{
				    	Weeks weeksBetween = Weeks.weeksBetween(start, jodaNowDate);
				    	if(weeksBetween.getWeeks() >= 2)
				    	{
				    		notificationItems.put(allMoles.get(i).getId(), period);
				    	}
		    		}
		    		else if(currentItem.getReminderInterval().equals("Monthly"))
		    		{
				    	// monthsBetween counts whole months. For example, 15 January to 14
				    	// February gives 0, and to 15 February gives 1.
				    	Months monthsBetween = Months.monthsBetween(start, jodaNowDate);
				    	if(monthsBetween.getMonths() >= 1)
				    	{
				    		notificationItems.put(allMoles.get(i).getId(), period);
				    	}
		    		}
		    		else if(currentItem.getReminderInterval().equals("3 Months"))
		    		{
				    	Months monthsBetween = Months.monthsBetween(start, jodaNowDate);
				    	if(monthsBetween.getMonths() >= 3)
				    	{
				    		notificationItems.put(allMoles.get(i).getId(), period);
				    	}
		    		}
		    		else if(currentItem.getReminderInterval().equals("6 Months"))
		    		{
				    	Months monthsBetween = Months.monthsBetween(start, jodaNowDate);
				    	if(monthsBetween.getMonths() >= 6)
				    	{
				    		notificationItems.put(allMoles.get(i).getId(), period);
				    	}
		    		}
		    		else if(currentItem.getReminderInterval().equals("Yearly"))
		    		{
		    			Years yearsBetween = Years.yearsBetween(start, jodaNowDate);
		    			if(yearsBetween.getYears() >= 1)
		    			{
		    				notificationItems.put(allMoles.get(i).getId(), period);
		    			}
		    		}
		    	}
		    }
		    
		    // This call also runs when nothing is due; an empty map makes processNotification do
		    // nothing.
		    processNotification(notificationItems);
       }
       catch(Exception ex)
       {
    	   //Do nothing
       }
    }
    
    private void processNotification(Map<Integer, Period> notificationItems)
    {
    	// A single due item gets its own message with the elapsed time. Two or more get one
    	// summary notification instead.
    	if(notificationItems.size() == 1)
    	{
    	    for (Integer key : notificationItems.keySet())
    	    {
    			 ProcessingResultDataSource datasource = new ProcessingResultDataSource(getBaseContext());
   				 datasource.open();
     			 ProcessingResultItem item = datasource.getProcessingItemById(key);
    			 
    			 //Set the last notification date
    			 item.setLastReminderNotificationDate(new Date().toString());
    			 
    			  // Saving the new stamp makes the next pass measure from now, so this mole waits
    			  // a full interval before another reminder.
    			  datasource.updateProcessingItem(item);
    			  
    			  datasource.close();
    			  
    			  // Using the item id as the notification id means a later reminder for the same
    			  // mole replaces the earlier one.
    			  showNotification(item.getId(), DateTimeHelper.GetDurationAsYMDSentence(notificationItems.get(key)) + " since '" + item.getName() + "' was checked");
    	    }
    	}
    	else if (notificationItems.size() > 1)
    	{
    	    ProcessingResultDataSource datasource = new ProcessingResultDataSource(getBaseContext());
			datasource.open();
			 
			// The finally block closes the datasource even when a lookup or update throws. The
			// exception still reaches the caller's catch, so no summary is shown.
			try
			{
	    	    for (Integer key : notificationItems.keySet())
	    	    {
	      			 ProcessingResultItem item = datasource.getProcessingItemById(key);
	     			 
	     			 //Set the last notification date
	     			 item.setLastReminderNotificationDate(new Date().toString());
	     			 
	    			  datasource.updateProcessingItem(item);
	    	    }
			}
			finally
			{
	   		  	datasource.close();
			}
    			  
    		// The fixed id makes each summary replace the previous one. For example, 3 due items
    		// give "'3' mole reminder notifications".
    		showNotification(999999999, "'" + notificationItems.size() + "' mole reminder notifications");
    	}
    }

    @Override
    public void onDestroy() {
    	if(mTimer != null)
    	{
    		mTimer.cancel();
    	}
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // This is the object that receives interactions from clients. 
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        /**
         * Lets clients bound in the same process call the service object directly.
         */
        ReminderService getService() {
            return ReminderService.this;
        }
    }

    private void showNotification(int notificationId, String bodyMessage) {
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_menu_disclaimer;
        notification.tickerText = "Dr Spot Reminder";
        // Auto-cancel clears the notification when it is tapped, and the tap opens
        // ResultsArchiveActivity.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, ResultsArchiveActivity.class), 0);

        notification.setLatestEventInfo(getBaseContext(), "Dr Spot Reminder", bodyMessage, contentIntent);

        // Send the notification.
        mNM.notify(notificationId, notification);
    }
}
