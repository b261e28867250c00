/*
 * Checks that a boot-completed broadcast re-arms alarms from stored state. Two reminders are
 * written to the local database, one a day ahead and one a week past, and two sync times go into
 * the app preferences. After the broadcast runs on the main looper, every scheduled alarm must
 * target LocalReminderReceiver. The alarms are keyed by the reminder_code extra of their saved
 * intents, so the future reminder and the two sync alarms, read back as -1 and -4, can each be
 * checked by code.
 */
package bradafen.lawyerpro;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.receivers.LocalReminderReceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** After the device restarts, reminders and the master-list sync get their alarms again. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRebootReceiverTest {

    @Test
    public void storedFutureRemindersAndSyncTimesGetTheirAlarmsAgain() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Times are in milliseconds: 24 * 3600000 is one day, so tomorrow is a day after now and
        // lastWeek seven days before it.
        long tomorrow = now + 24 * 3600000L;
        long lastWeek = now - 7 * 24 * 3600000L;
        PLDatabase db = new PLDatabase(app);
        db.open();
        db.addReminderEntry("Orion Textiles Pvt Ltd", 1, "Orion v. State Bank - Recovery Suit", 2, "Court Appearance",
                tomorrow, tomorrow, "Admission hearing", 4711);
        db.addReminderEntry("Ms. Meera Kapoor", 3, "Meera Kapoor - Property Dispute", 3, "Client Meeting",
                lastWeek, lastWeek, "Call the client", 4712);
        db.close();
        long taskTypesSync = now + 3600000L;
        long stagesSync = now + 7200000L;
        AppController.getInstance().getPrefsManager().edit()
                .putLong("datetime_to_sync_task_types", taskTypesSync)
                .putLong("datetime_to_sync_stages", stagesSync)
                .commit();

        // The receiver is reached through the broadcast, and idling the main looper makes it run
        // before the alarms are read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Map<Integer, ScheduledAlarm> alarms = new HashMap<>();
        Map<Integer, Intent> intents = new HashMap<>();
        List<ScheduledAlarm> scheduled = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        for (ScheduledAlarm alarm : scheduled) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(LocalReminderReceiver.class.getName(), intent.getComponent().getClassName());
            // A missing extra would read as 0, so the keys 4711, -1 and -4 can only come from the
            // intents themselves.
            alarms.put(intent.getIntExtra("reminder_code", 0), alarm);
            intents.put(intent.getIntExtra("reminder_code", 0), intent);
        }
        // Three alarms with keys 4711, -1 and -4 leave no room for 4712, so the past reminder gets
        // no alarm.
        assertEquals(3, scheduled.size());

        assertEquals(tomorrow, alarms.get(4711).getTriggerAtMs());
        // The matter_name extra joins the client and the matter as "client : matter".
        assertEquals("Orion Textiles Pvt Ltd : Orion v. State Bank - Recovery Suit", intents.get(4711).getStringExtra("matter_name"));
        assertEquals("Court Appearance", intents.get(4711).getStringExtra("category"));
        assertEquals(taskTypesSync, alarms.get(-1).getTriggerAtMs());
        // Only the task-types sync is checked for a daily repeat interval.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(-1).getIntervalMs());
        assertEquals(stagesSync, alarms.get(-4).getTriggerAtMs());
    }
}
