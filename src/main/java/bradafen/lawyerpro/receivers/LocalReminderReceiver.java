/*
 * Handles a fired reminder alarm by reading its reminder_code extra. Codes -1 to -4, the
 * master-sync codes DeviceRebootReceiver schedules, only set the matching attempt_for_* flag in
 * default shared preferences. Any other code is an activity reminder: its row is deleted from
 * PLDatabase, and then a local notification shows the matter_name and category extras.
 */
package bradafen.lawyerpro.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class LocalReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(context != null && intent != null) {

            Bundle bundle = intent.getExtras();
            if(bundle != null) {
                // A missing reminder_code reads as 0, which falls through to the activity-reminder
                // branch.
                int reminderCode = bundle.getInt("reminder_code", 0);

                if(reminderCode == -1) {

                    // apply() updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    prefs.putBoolean("attempt_for_task_types", true);
                    prefs.apply();

                } else if(reminderCode == -2) {

                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    prefs.putBoolean("attempt_for_expense_types", true);
                    prefs.apply();

                } else if(reminderCode == -3) {

                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    prefs.putBoolean("attempt_for_matters", true);
                    prefs.apply();

                } else if(reminderCode == -4) {

                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    prefs.putBoolean("attempt_for_stages", true);
                    prefs.apply();

                } else {

                    // Uses the application-wide PLDatabase from AppController, opened and closed
                    // around the single delete by code.
                    PLDatabase plDatabase = AppController.getInstance().getPLDatabase();
                    plDatabase.open();
                    plDatabase.deleteReminderEntryByCode(reminderCode);
                    plDatabase.close();

                    // Missing extras become empty strings, so the notification gets empty text
                    // rather than null.
                    String message = bundle.getString("matter_name", "");
                    String category = bundle.getString("category", "");

                    UtilsAndConstants.showLocalNotification(context, message, category);
                }
            }
        }
    }
}
