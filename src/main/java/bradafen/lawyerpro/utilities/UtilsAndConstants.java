package bradafen.lawyerpro.utilities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.AlarmManagerCompat;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;
import java.util.Locale;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.LoginActivity;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.receivers.LocalReminderReceiver;

/**
 * Helpers shared by the screens: dialogs and snackbars, login state, alarms, notifications, and
 * date, time and duration formatting.
 */
public class UtilsAndConstants {

    /**
     * The running-timer notification is posted under this id; TabbedActivity cancels it by the
     * same number.
     */
    public static final int TIMER_NOTIFICATION_ID = 77;
    private static final String TIMER_CHANNEL_ID = "timer";
    private static final String REMINDER_CHANNEL_ID = "reminders";
    private static final String FEEDBACK_EMAIL = "support@legalsuite.example";

    /**
     * Hands the stored value back unchanged: the values read through it are stored as plain text.
     */
    public static String getBirthdayGift(String value) {
        return value;
    }

    /**
     * Answers from the device's active network; the url is not contacted.
     */
    public static boolean isOnline(String url) {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppController.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Alert with an OK button. When closeScreen is true, OK also finishes the activity that showed
     * it.
     */
    public static void showAlertDialog(final Context context, String message, final boolean closeScreen) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", (dialog, which) -> {
            dialog.dismiss();
            if (closeScreen && context instanceof Activity) {
                ((Activity) context).finish();
            }
        });
        builder.show();
    }

    public static void showAlertSnack(View parentView, String message, int duration) {
        final Snackbar snackbar = Snackbar.make(parentView, message, duration);
        snackbar.setAction("OK", view -> snackbar.dismiss());
        snackbar.show();
    }

    /**
     * Shown when the server answers 401: the stored login is cleared and OK opens the login
     * screen.
     */
    public static void showSessionExpiredAlertDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Your session has expired, please login again.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", (dialog, which) -> {
            dialog.dismiss();
            clearStoredLogin();
            openLoginScreen(activity);
        });
        builder.show();
    }

    /**
     * Asks for confirmation, then clears the stored login, the local tables and every alarm, and
     * opens the login screen.
     */
    public static void showLogoutFromAppDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Are you sure you want to logout?");
        builder.setPositiveButton("Logout", (dialog, which) -> {
            dialog.dismiss();

            PLDatabase database = AppController.getInstance().getPLDatabase();
            database.open();
            Cursor cursor = database.getAllReminderEntries();
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        deactivateReminder(activity, cursor.getInt(cursor.getColumnIndex("reminderCode")));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.deleteAllActivities();
            database.deleteAllTaskCategories();
            database.deleteAllExpenseCategories();
            database.deleteAllRecentMatters();
            database.deleteAllStages();
            database.close();

            for (int masterCode = -1; masterCode >= -4; masterCode--) {
                deactivateReminder(activity, masterCode);
            }
            NotificationManager notificationManager =
                    (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(TIMER_NOTIFICATION_ID);

            clearStoredLogin();
            openLoginScreen(activity);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private static void clearStoredLogin() {
        SharedPreferences.Editor editor = AppController.getInstance().getPrefsManager().edit();
        editor.putString("user_id_new", "MA==");
        editor.remove("user_token");
        editor.remove("sY2xvdWRz");
        editor.remove("6492sY2xvdWRz09");
        editor.remove("user_first_name");
        editor.remove("user_last_name");
        editor.remove("user_email");
        editor.remove("user_firm_name");
        editor.remove("user_photo_bytes");
        // The next sign-in fetches every master list again, whatever a skipped sync left.
        editor.remove("attempt_for_task_types");
        editor.remove("attempt_for_expense_types");
        editor.remove("attempt_for_matters");
        editor.remove("attempt_for_stages");
        editor.apply();
    }

    private static void openLoginScreen(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Stores the access rights the screens read: calendar, contacts, matters, review, invoice and
     * own dashboard.
     */
    public static void setUserAccessDetails(SharedPreferences sharedPreferences, UserAccess userAccess) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("LzE5Mi4xNjgu1", userAccess.isCalendarPageAccess());
        editor.putBoolean("LzE5Mi4xNjgu2", userAccess.isContactAccess());
        editor.putBoolean("LzE5Mi4xNjgu3", userAccess.isMatterAccess());
        editor.putBoolean("LzE5Mi4xNjgu4", userAccess.isReviewAccess());
        editor.putBoolean("LzE5Mi4xNjgu5", userAccess.isInvoiceAccess());
        editor.putBoolean("LzE5Mi4xNjgu6", userAccess.isMyDashboard());
        editor.apply();
    }

    public static int getTotalPages(int totalRecords, int recordsPerPage) {
        return (int) Math.ceil((double) totalRecords / recordsPerPage);
    }

    /**
     * Today at 00:00:00.000, a new instance on every call.
     */
    public static Calendar getNormalizedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Now, to the minute (seconds and milliseconds are 0).
     */
    public static Calendar getNormalizedTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Minutes as "HH:MM", for example 75 gives "01:15".
     */
    public static String getFormattedMinutes(int minutes) {
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * The span between two times as "HH.mm", the form the server takes; "00.00" when the end is
     * not after the start.
     */
    public static String getFormattedDurationForServer(long fromMillis, long toMillis) {
        long minutes = Math.max(0, (toMillis - fromMillis) / 60000);
        return String.format(Locale.ENGLISH, "%02d.%02d", minutes / 60, minutes % 60);
    }

    /**
     * Alarm for a user reminder; LocalReminderReceiver shows it. The reminder code keys the alarm,
     * so deactivateReminder with the same code cancels it.
     */
    public static void setActivityReminder(Context context, int reminderCode, long triggerAtMillis,
                                           String message, String category) {
        Intent intent = new Intent(context, LocalReminderReceiver.class);
        intent.putExtra("reminder_code", reminderCode);
        intent.putExtra("matter_name", message);
        intent.putExtra("category", category);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminderCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            AlarmManagerCompat.setAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            AlarmManagerCompat.setExactAndAllowWhileIdle(alarmManager, AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    /**
     * Daily alarm from triggerAtMillis that makes LocalReminderReceiver flag a master list for
     * syncing: -1 task types, -2 expense types, -3 matters, -4 stages.
     */
    public static void setMasterSyncReminder(Context context, long triggerAtMillis, int masterCode) {
        Intent intent = new Intent(context, LocalReminderReceiver.class);
        intent.putExtra("reminder_code", masterCode);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, masterCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Cancels the alarm set under this code.
     */
    public static void deactivateReminder(Context context, int reminderCode) {
        Intent intent = new Intent(context, LocalReminderReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminderCode, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     * The ongoing running-timer notification (id 77); a tap opens the app.
     */
    public static void generateNotification(Context context, String title, String text) {
        NotificationCompat.Builder builder = notificationBuilder(context, TIMER_CHANNEL_ID,
                "Timer", NotificationManager.IMPORTANCE_LOW, title, text);
        builder.setOngoing(true);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(TIMER_NOTIFICATION_ID, builder.build());
    }

    /**
     * The notification of a fired reminder: the category as title, the matter as text.
     */
    public static void showLocalNotification(Context context, String message, String category) {
        NotificationCompat.Builder builder = notificationBuilder(context, REMINDER_CHANNEL_ID,
                "Reminders", NotificationManager.IMPORTANCE_HIGH, category, message);
        builder.setAutoCancel(true);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }

    private static NotificationCompat.Builder notificationBuilder(Context context, String channelId,
                                                                  String channelName, int importance,
                                                                  String title, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelName, importance));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.img_notification_large)
                .setContentTitle(title)
                .setContentText(text);
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder;
    }

    /**
     * Opens the user's e-mail app with the feedback text.
     */
    public static void sendFeedback(Context context, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + context.getString(R.string.app_name)
                + " " + getCurrentActiveVersion(context));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No e-mail app found", Toast.LENGTH_SHORT).show();
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The installed versionName, "" if it cannot be read.
     */
    public static String getCurrentActiveVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether Google Play services are usable on this device.
     */
    public static boolean checkPlayServices(Activity activity) {
        return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(activity)
                == ConnectionResult.SUCCESS;
    }

    /**
     * Prompts for the newer version; the button opens the app's page in the store.
     */
    public static void showTheUpgradeDialog(final Activity activity, String message, String positiveLabel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(positiveLabel, (dialog, which) -> {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "Google Play not found", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("Later", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Decodes a Base64 image; null when the text is empty or not an image.
     */
    public static Bitmap convertBytesToBitmap(String encodedBytes) {
        try {
            byte[] bytes = Base64.decode(encodedBytes, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Fills the drawer header that every drawer screen shows: the user's photo, firm and name. An
     * empty or undecodable photo keeps the layout's image; an empty name reads "Unknown User".
     */
    public static void showUserInDrawerHeader(NavigationView navigationView, SharedPreferences prefs) {
        String photoBytes = prefs.getString("user_photo_bytes", "");
        String firmName = prefs.getString("user_firm_name", "Unknown Firm");
        String userName = prefs.getString("user_first_name", "") + " " + prefs.getString("user_last_name", "");
        // The joined name always contains the separating space, so it is trimmed before the check.
        if (userName.trim().length() == 0) {
            userName = "Unknown User";
        }

        View view = navigationView.inflateHeaderView(R.layout.nav_header_main);
        CircleImageView userImage = view.findViewById(R.id.user_photo);
        if (photoBytes.length() > 0) {
            Bitmap bitmap = convertBytesToBitmap(photoBytes);
            if (bitmap != null) {
                userImage.setImageBitmap(bitmap);
            }
        }
        ((TextView) view.findViewById(R.id.firm_name)).setText(firmName);
        ((TextView) view.findViewById(R.id.user_name)).setText(userName);
    }
}
