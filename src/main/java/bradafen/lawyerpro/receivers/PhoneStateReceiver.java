/*
 * Opens the call-log entry screen after a phone call. This happens when call tracking is on (the
 * default when the preference is unset) and a PHONE_STATE broadcast reports the idle state. Both
 * the call-log and contacts read permissions must also be granted. AddCallLogActivity then starts
 * three seconds later.
 */
package bradafen.lawyerpro.receivers;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import bradafen.lawyerpro.AddCallLogActivity;
import bradafen.lawyerpro.AppController;

public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final SharedPreferences prefs = AppController.getInstance().getPrefsManager();
        boolean isCallTrackingActive = prefs.getBoolean("is_call_tracking_active", true);

        if (isCallTrackingActive && intent.getAction().equalsIgnoreCase("android.intent.action.PHONE_STATE")) {
            String state = intent.getStringExtra("state");
            if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                //state after call starts
            }
            if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                // Adding the log after call ends
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context,
                                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {


                    // Handler() binds to the calling thread's Looper, and onReceive runs on the
                    // main thread, so the launch is posted there to run 3000 ms later; if either
                    // permission is missing, nothing is scheduled.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            Intent intent = new Intent(context, AddCallLogActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
                            // non-activity context such as a receiver; CLEAR_TOP brings an
                            // existing AddCallLogActivity forward by closing the activities above
                            // it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }, 3000);

                }
            }
        }
    }
}
