/*
 * Tests reminders kept in the local PLDatabase: the form saves a row and schedules an AlarmManager
 * alarm for its due time, and when the alarm fires a notification is posted and the row removed.
 * Each test opens AddEditReminderActivity with a TimeCaseEntry extra, sets date and time by
 * driving the real picker dialogs, and saves through the options menu. Due times are built from
 * the current clock so they fall tomorrow, while the refusal test picks today or yesterday to
 * reach the past-date and past-time checks.
 */
package bradafen.lawyerpro;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

import static bradafen.lawyerpro.TestHelpers.select;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static bradafen.lawyerpro.TestHelpers.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A local reminder on a matter: saved, alarmed, and shown when the alarm goes off. */
@RunWith(RobolectricTestRunner.class)
public class AddEditReminderActivityTest {

    /**
     * The matter line as the form shows it: contact name, a colon, then the matter name.
     */
    private static final String MATTER = "Orion Textiles Pvt Ltd : Orion v. State Bank - Recovery Suit";

    @Test
    public void aReminderIsSavedAlarmedAndNotified() throws Exception {
        signedIn();
        AddEditReminderActivity screen = open(matterEntry());
        assertEquals(MATTER, ((TextView) screen.findViewById(R.id.matter_name)).getText().toString());
        select(screen.findViewById(R.id.task_category_spinner), "Court Appearance");
        // Tomorrow at 10:30 with seconds and milliseconds zeroed, so the alarm's trigger must
        // match it to the millisecond.
        Calendar due = tomorrowAt(10, 30);
        pickDate(screen, due);
        pickTime(screen, 10, 30);
        ((EditText) screen.findViewById(R.id.note)).setText("Hearing on interim relief");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // Saving is synchronous here: the screen has finished before the test waits on anything.
        assertTrue(screen.isFinishing());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        TimeCaseEntry reminder = reminders().get(0);
        assertEquals("Court Appearance", reminder.getCategory());
        assertEquals(1, reminder.getMatterId());
        // The first scheduled alarm must trigger at exactly the picked due time.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(due.getTimeInMillis(), alarm.getTriggerAtMs());

        // Firing the alarm runs its pending intent; the notification is posted asynchronously,
        // hence the wait, with the category as title and the matter line as text.
        alarms.fireAlarm(alarm);
        Notification shown = waitFor(() -> {
            List<Notification> posted = shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
            return posted.isEmpty() ? null : posted.get(0);
        });
        assertEquals("Court Appearance", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MATTER, shown.extras.getString(Notification.EXTRA_TEXT));
        // The fired reminder has been removed from the local table.
        assertTrue(reminders().isEmpty());
    }

    @Test
    public void aReminderIsEditedAndItsAlarmMoved() throws Exception {
        signedIn();
        Calendar due = tomorrowAt(9, 0);
        Calendar moved = tomorrowAt(11, 15);
        // Seeds a reminder straight into the database and schedules its alarm, passing 4242 to
        // both calls, so editing has an existing alarm to replace.
        PLDatabase db = AppController.getInstance().getPLDatabase();
        db.open();
        db.addReminderEntry("Orion Textiles Pvt Ltd", 1, "Orion v. State Bank - Recovery Suit", 3, "Client Meeting",
                0, due.getTimeInMillis(), "Brief the client", 4242);
        db.close();
        UtilsAndConstants.setActivityReminder(RuntimeEnvironment.getApplication(), 4242, due.getTimeInMillis(), MATTER, "Client Meeting");

        // Handing over the stored row opens the form in edit mode, with its category and note
        // filled in.
        AddEditReminderActivity screen = open(reminders().get(0));
        assertEquals("Edit Reminder", screen.getTitle().toString());
        assertEquals("Client Meeting", ((Spinner) screen.findViewById(R.id.task_category_spinner)).getSelectedItem());
        assertEquals("Brief the client", ((EditText) screen.findViewById(R.id.note)).getText().toString());
        // Only the time changes; the date stays tomorrow.
        pickTime(screen, 11, 15);
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertTrue(screen.isFinishing());

        // Still one row and one alarm, so the edit replaced both instead of adding; the stored
        // start time is compared as text in the app's time format.
        List<TimeCaseEntry> stored = reminders();
        assertEquals(1, stored.size());
        assertEquals(AppController.getInstance().getTimeFormatter().format(moved.getTime()), stored.get(0).getStartTime());
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(moved.getTimeInMillis(), alarms.get(0).getTriggerAtMs());
    }

    @Test
    public void aPastDateOrTimeIsRefused() throws Exception {
        signedIn();
        AddEditReminderActivity screen = open(matterEntry());
        Button date = screen.findViewById(R.id.reminder_date);
        Button time = screen.findViewById(R.id.reminder_time);
        // The button texts are kept so the test can show that a refused pick leaves them
        // unchanged.
        String shownDate = date.getText().toString();
        String shownTime = time.getText().toString();

        // A past date is rejected on OK with a toast, and the date button keeps its earlier text.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        pickDate(screen, yesterday);
        assertEquals("Date has been past!", ShadowToast.getTextOfLatestToast());
        assertEquals(shownDate, date.getText().toString());

        // 00:00 today has already passed by the time the test runs, so this pick is refused too.
        pickDate(screen, Calendar.getInstance());
        pickTime(screen, 0, 0);
        assertEquals("Time has been past!", ShadowToast.getTextOfLatestToast());
        assertEquals(shownTime, time.getText().toString());

        // Today is taken while the time chosen on another day has already passed today: saving is refused.
        select(screen.findViewById(R.id.task_category_spinner), "Court Appearance");
        pickDate(screen, tomorrowAt(0, 0));
        pickTime(screen, 0, 0);
        pickDate(screen, Calendar.getInstance());
        shadowOf(screen).clickMenuItem(R.id.action_save);
        // Idling the main looper lets the refusal appear, and its text is then looked for in the
        // screen's own views rather than as a toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(screen.getWindow().getDecorView(), "Time has been past!"));
        assertFalse(screen.isFinishing());
        assertTrue(reminders().isEmpty());
    }

    /** The entry SearchMattersActivity hands over for a reminder on matter 1. */
    private static TimeCaseEntry matterEntry() {
        TimeCaseEntry entry = new TimeCaseEntry();
        entry.setMatterId(1);
        entry.setMatterName("Orion v. State Bank - Recovery Suit");
        entry.setContactName("Orion Textiles Pvt Ltd");
        return entry;
    }

    private static AddEditReminderActivity open(TimeCaseEntry entry) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEditReminderActivity.class)
                .putExtra("time_case", entry);
        return Robolectric.buildActivity(AddEditReminderActivity.class, intent).setup().get();
    }

    /**
     * Tomorrow at the given hour and minute, with seconds and milliseconds zeroed so it matches
     * the time the pickers produce.
     */
    private static Calendar tomorrowAt(int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    private static void pickDate(AddEditReminderActivity screen, Calendar day) throws Exception {
        screen.findViewById(R.id.reminder_date).performClick();
        // The dialog opens asynchronously, so the wait ends only when the latest recorded dialog
        // is a showing DatePickerDialog.
        DatePickerDialog picker = waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (DatePickerDialog) ShadowDialog.getLatestDialog() : null);
        // Calendar months are zero-based, as updateDate expects; the positive button fires the
        // screen's listener, and the final wait makes sure the dialog has closed before the next
        // step.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> picker.isShowing() ? null : true);
    }

    private static void pickTime(AddEditReminderActivity screen, int hour, int minute) throws Exception {
        screen.findViewById(R.id.reminder_time).performClick();
        TimePickerDialog picker = waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (TimePickerDialog) ShadowDialog.getLatestDialog() : null);
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> picker.isShowing() ? null : true);
    }

    /** The local reminders as the activities list reads them. */
    private static List<TimeCaseEntry> reminders() {
        // Opening and closing around the single read keeps the database from staying open between
        // screens.
        PLDatabase db = AppController.getInstance().getPLDatabase();
        db.open();
        List<TimeCaseEntry> list = db.getAllLocalActivityEntries();
        db.close();
        return list;
    }
}
