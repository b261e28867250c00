/*
 * Re-arms alarms on any broadcast it receives, with no check of the intent's action. It reads
 * every reminder row from PLDatabase and re-registers, through
 * UtilsAndConstants.setActivityReminder, those starting at or after the current minute. It then
 * re-registers up to four master-data sync alarms whose times are kept in default shared
 * preferences. Reminder codes come from the table, while the sync alarms use the fixed codes -1 to
 * -4, the same values LocalReminderReceiver treats as sync codes.
 */
package bradafen.lawyerpro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.util.Calendar;

import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class DeviceRebootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(context != null) {

            // A new PLDatabase instance is opened before the query and closed only after the
            // cursor has been read and closed, since the cursor reads from the open database.
            PLDatabase database = new PLDatabase(context);
            database.open();
            Cursor cursor = database.getAllReminderEntries();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Seconds and milliseconds are zeroed, so curMillis is the start of the
                    // current minute: at 10:15:42.300 it becomes 10:15:00.000, and a reminder set
                    // for 10:15:00 still counts as upcoming.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    long curMillis = calendar.getTimeInMillis();

                    do {
                        long startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
                        // Rows whose start time is before the current minute are skipped and stay
                        // unscheduled.
                        if(startTime >= curMillis) {
                            // The notification text joins contact and matter names, so contact A
                            // with matter B gives "A : B".
                            String msg = cursor.getString(cursor.getColumnIndex("contactName")) + " : "
                                    + cursor.getString(cursor.getColumnIndex("matterName"));

                            String category = cursor.getString(cursor.getColumnIndex("categoryName"));
                            int reminderCode = cursor.getInt(cursor.getColumnIndex("reminderCode"));

                            UtilsAndConstants.setActivityReminder(context, reminderCode, startTime, msg, category);
                        }
                    } while (cursor.moveToNext());
                }

                if (!cursor.isClosed())
                    cursor.close();
            }
            database.close();


            // Repeat Alarm for Querying Master Details
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // A stored 0, which is also the default for a missing key, means no sync time is set
            // and that alarm is skipped; positive values are passed on as stored, with no
            // comparison to the current time.
            long taskTypeSyncDateTime = sharedPreferences.getLong("datetime_to_sync_task_types", 0);
            if(taskTypeSyncDateTime > 0) {
                UtilsAndConstants.setMasterSyncReminder(context, taskTypeSyncDateTime, -1);
            }
            long expenseTypeSyncDateTime = sharedPreferences.getLong("datetime_to_sync_expense_types", 0);
            if(expenseTypeSyncDateTime > 0) {
                UtilsAndConstants.setMasterSyncReminder(context, expenseTypeSyncDateTime, -2);
            }
            long mattersSyncDateTime = sharedPreferences.getLong("datetime_to_sync_matters", 0);
            if(mattersSyncDateTime > 0) {
                UtilsAndConstants.setMasterSyncReminder(context, mattersSyncDateTime, -3);
            }
            long stagesSyncDateTime = sharedPreferences.getLong("datetime_to_sync_stages", 0);
            if(stagesSyncDateTime > 0) {
                UtilsAndConstants.setMasterSyncReminder(context, stagesSyncDateTime, -4);
            }
        }
    }
}
