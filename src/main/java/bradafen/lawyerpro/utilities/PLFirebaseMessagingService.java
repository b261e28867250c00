/*
 * Receives Firebase Cloud Messaging events: a refreshed token is saved as fcm_id, and each data
 * message becomes a system notification. Messages with an alert key go through showNotification.
 * That method either opens the app's store page or, for a leave id, records it in preferences and
 * refreshes an open leave approval screen; it then routes to the leave screen or to login
 * depending on the stored user id. Messages with a message key go through generateNotification,
 * which opens TabbedActivity on the channel createNotificationChannel sets up.
 */
package bradafen.lawyerpro.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.LeaveApprovalActivity;
import bradafen.lawyerpro.LoginActivity;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.landing.ui.TabbedActivity;
import bradafen.lawyerpro.leave.ui.LeaveLandingScreen;

public class PLFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Only a non-null token overwrites the stored fcm_id; apply() writes it in the background.
        if(token != null) {
            SharedPreferences.Editor prefsEditor = AppController.getInstance().getPrefsManager().edit();
            prefsEditor.putString("fcm_id", token);
            prefsEditor.apply();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        if(message.getData() != null) {

            // The alert key is checked first, so a payload carrying both alert and message is
            // handled only as an alert.
            if(message.getData().containsKey("alert")) {
                String alert = message.getData().get("alert");
                if (alert != null) {

                    // Alert format is "text|leaveId". "Leave approved|42" shows "Leave approved"
                    // with leaveId 42. Parts after the second are ignored, and a non-numeric or
                    // empty id leaves leaveId at 0.
                    if(alert.contains("|")) {

                        // The contains check guarantees at least two parts, so params[1] always
                        // exists; the limit -1 keeps a trailing empty part, so "text|" yields an
                        // empty id.
                        String[] params = alert.split("\\|", -1);
                        long leaveId = 0;
                        try {
                            leaveId = Long.parseLong(params[1]);
                        } catch (NumberFormatException ignored) {
                        }

                        showNotification(params[0], leaveId);
                    } else {
                        showNotification(alert, 0);
                    }

                }
            } else if(message.getData().containsKey("message")) {

                // A missing title or message key gives null, which is passed on to the
                // notification unchanged.
                String title = message.getData().get("title");
                String msg = message.getData().get("message");
                generateNotification(title, msg);
            }
        }
    }

    private void showNotification(String notifyMessage, long leaveId) {

        Intent intent;

        if(leaveId < 1) {

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=bradafen.lawyerpro"));
        } else {

            SharedPreferences prefs = AppController.getInstance().getPrefsManager();
            SharedPreferences.Editor prefEditor = prefs.edit();
            // The leave id travels through the leave_id preference, not through the intent's
            // extras.
            prefEditor.putLong("leave_id", leaveId);
            prefEditor.apply();
            // An open leave approval screen reloads on the main thread to show the new request.
            if (AppController.mIsLeaveApprovalActive) {
                new Handler(Looper.getMainLooper()).post(LeaveApprovalActivity::reloadLeavesForRecentRequest);
            }

            // The stored user id is passed through UtilsAndConstants.getBirthdayGift and parsed as
            // a long; the fixed default applies when nothing is stored, and any parse failure
            // leaves userId at 0.
            String storedUserId = prefs.getString("user_id_new", "MA==");
            long userId = 0;
            try {
                userId = Long.parseLong(UtilsAndConstants.getBirthdayGift(storedUserId));
            } catch (NumberFormatException ignored) {
            }

            // A positive user id opens LeaveLandingScreen, otherwise LoginActivity; CLEAR_TOP
            // brings an existing instance forward by closing the activities above it.
            if (userId > 0) {
                intent = new Intent(this, LeaveLandingScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }

        final NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating a channel whose id already exists does not
        // add a second one, so calling this for every notification keeps a single CHANNEL_ID
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel("CHANNEL_ID", "CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means notifications with matching intents share
        // one PendingIntent; FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "CHANNEL_ID");
        //Setting the Icon
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder.setSmallIcon(R.drawable.img_notification_large);
            builder.setColor(Color.TRANSPARENT);
        } else {
            builder.setSmallIcon(R.drawable.img_notification_large);
        }
        Bitmap icon =BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        builder.setLargeIcon(icon);
        builder.setContentTitle("Notification Received");
        builder.setAutoCancel(true);
        builder.setSound(soundUri);
        // Priority and sound set on the builder apply before Android O; from O onward, the
        // channel's importance governs.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setDefaults(Notification.DEFAULT_ALL);

        builder.setContentIntent(pendingIntent);

        builder.setContentText(notifyMessage);
        builder.setStyle(new NotificationCompat.BigTextStyle()
                .bigText(notifyMessage));
        //Generating the notification
        manager.notify((int) System.currentTimeMillis(), builder.build());

    }

    private void generateNotification(String title, String message) {

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());

        // The id is the wall clock time in milliseconds, cast to int. Differing ids make
        // notifications stack rather than replace each other.
        int notificationId = (int) System.currentTimeMillis();
        // Returns null before Android O, where NotificationCompat ignores the channel id.
        String channelId = createNotificationChannel(this);
        Intent activityIntent = new Intent(this, TabbedActivity.class);

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle()
                .bigText(message)
                .setBigContentTitle(title)
                .setSummaryText("");

        // Using notificationId as the request code gives each notification its own PendingIntent.
        PendingIntent pendingActivityIntent = PendingIntent.getActivity(this, notificationId, activityIntent, PendingIntent.FLAG_IMMUTABLE);
        // The primary colour tints the small icon, and VISIBILITY_PUBLIC shows the full content on
        // the lock screen.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                getApplicationContext(), channelId)
                .setStyle(bigStyle)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.img_notification_large)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(pendingActivityIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary))
                .setCategory(Notification.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        Notification notification = notificationBuilder.build();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * On Android O and later, creates or refreshes the high-importance, vibrating channel
     * RL_CH_1112 with public lock-screen visibility and returns its id; earlier versions have no
     * channels, so it returns null.
     */
    private String createNotificationChannel(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = "RAZOR_LEX_PAYMENT_RECEIVED";
            String channelDescription = "This notifies the payment received.";
            int channelImportance = NotificationManager.IMPORTANCE_HIGH;
            boolean channelEnableVibrate = true;
            String channelId = "RL_CH_1112";

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, channelImportance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableVibration(channelEnableVibrate);
            notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            return channelId;
        }
        return null;
    }
}
