/*
 * Checks local notifications from scheduling to tapping: the engine sets an RTC_WAKEUP alarm whose
 * intent action is the id plus "INTENT", and AlarmReceiver posts the stored title and text when
 * the alarm fires. It also checks that a reboot sets a stored alarm again, that a deleted one is
 * gone for good, and that a declined notification ends its alarm. ShadowAlarmManager and the
 * notification shadow stand for the system services, and the main looper is idled after each
 * broadcast.
 */
package jp.selvevik.globalClass;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import melriria.app.hitofude.AlarmReceiver;
import melriria.app.hitofude.AppActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppNotificationTest {
    final Application app = RuntimeEnvironment.getApplication();

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    // The engine sets a local notification; the RTC alarm for "<id>INTENT" fires AlarmReceiver, which posts the
    // stored title and text on channel notification1 with the notification icon; tapping it starts the app.
    @Test
    public void localNotificationIsScheduledAndPosted() throws Exception {
        Global g = StartedApp.global(StartedApp.start().get());
        // The engine's month 3 becomes March below, so months pass in 1-based and are converted.
        g.mNative.localNotificationSet("daily", "Puzzle ready", "A new stage waits", 2031, 3, 4, 5, 6, 7);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        Calendar at = Calendar.getInstance();
        at.set(2031, Calendar.MARCH, 4, 5, 6, 7);
        // Compared in whole seconds because Calendar.getInstance keeps the current milliseconds.
        assertEquals(at.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("dailyINTENT", fire.getAction());
        assertEquals(AlarmReceiver.class.getName(), fire.getComponent().getClassName());

        // Sending the pending intent delivers the alarm to AlarmReceiver; idling lets it post.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Puzzle ready / A new stage waits / notification1",
                shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText() + " / " + n.getChannelId());
        assertEquals(melriria.app.hitofude.R.drawable.notification_icon, n.getSmallIcon().getResId());

        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping starts AppActivity.
        assertEquals(AppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** BOOT_COMPLETED as Android hands it to the manifest's receiver. */
    Intent boot() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        // Confirms that the manifest routes BOOT_COMPLETED to AlarmReceiver before the intent is
        // aimed at it explicitly.
        assertEquals(AlarmReceiver.class.getName(), receivers.get(0).activityInfo.name);
        return boot.setClassName(app, receivers.get(0).activityInfo.name);
    }

    // A reboot reschedules a set notification at its stored time; a deleted one is cancelled and stays so.
    @Test
    public void bootReschedulesAndDeleteCancels() {
        Global g = StartedApp.global(StartedApp.start().get());
        g.mNative.localNotificationSet("weekly", "t", "m", 2031, 12, 31, 23, 59, 0);
        ShadowAlarmManager.ScheduledAlarm set = alarms().peekNextScheduledAlarm();
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(set.operation);
        assertNull(alarms().peekNextScheduledAlarm());

        app.sendBroadcast(boot());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm again = alarms().peekNextScheduledAlarm();
        // Rescheduled from storage at the same second and with the same action.
        assertEquals(set.triggerAtTime / 1000, again.triggerAtTime / 1000);
        assertEquals("weeklyINTENT", shadowOf(again.operation).getSavedIntent().getAction());

        // Deleting cancels the alarm and removes the entry, so the next boot sets nothing.
        g.mNative.localNotificationDelete("weekly");
        assertEquals(0, alarms().getScheduledAlarms().size());
        app.sendBroadcast(boot());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    // A handler that declines the notification (the default one) ends the alarm instead of setting it
    // again at the time that has just passed.
    @Test
    public void aDeclinedNotificationStopsItsAlarm() {
        // A null handler selects the default one, which declines.
        AlarmUtility alarm = new AlarmUtility(app, AlarmReceiver.class, null);
        alarm.setAlarm("quiet", 2020, 1, 2, 3, 4, 5);
        // getNextScheduledAlarm removes the alarm from the shadow's list, as firing does, so the
        // count below shows it was not set again.
        alarms().getNextScheduledAlarm();
        alarm.onReceive(AppActivity.class, "quiet", new Intent("quietINTENT"), "quietINTENT");
        assertEquals(0, alarms().getScheduledAlarms().size());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
