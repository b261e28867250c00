/*
 * Exercises PLFirebaseMessagingService by building it with Robolectric, calling its callbacks
 * directly with RemoteMessage objects made from bundles, and reading what the shadow
 * NotificationManager then holds. An "alert" value has the form "text|leaveId", and the tests
 * check which screen each notification's PendingIntent opens depending on the stored sign-in and
 * on whether an id follows the separator. The seen list links one latest() call to the next, so
 * each call returns only the notification the push just posted.
 */
package bradafen.lawyerpro;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import bradafen.lawyerpro.landing.ui.TabbedActivity;
import bradafen.lawyerpro.leave.ui.LeaveLandingScreen;
import bradafen.lawyerpro.utilities.PLFirebaseMessagingService;
import firmserver.FirmServer;

import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push service: the device token, leave alerts and payment messages from the push server. */
@RunWith(RobolectricTestRunner.class)
public class PLFirebaseMessagingServiceTest {

    @Test
    public void aNewTokenIsStoredAsTheFcmId() {
        service().onNewToken("d7Yx2-new-device-token");
        // A default of "0" makes the check fail if the token was never written.
        assertEquals("d7Yx2-new-device-token", AppController.getInstance().getPrefsManager().getString("fcm_id", "0"));
    }

    @Test
    public void aLeaveAlertOpensTheLeavesWhenSignedInAndTheLoginOtherwise() throws Exception {
        signedIn();
        // No leave approval screen is open (an earlier test's screen may have left the flag set).
        AppController.mIsLeaveApprovalActive = false;
        // The text before "|" becomes the notification body, and the number after it, 1 here, is
        // stored as a long under "leave_id".
        service().onMessageReceived(push("alert", "Leave request from Vikram Mehta|1"));
        Notification alert = latest();
        assertEquals("Notification Received", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Leave request from Vikram Mehta", alert.extras.getString(Notification.EXTRA_TEXT));
        // Android 12 and later refuse a PendingIntent that does not say whether it is mutable.
        assertTrue(shadowOf(alert.contentIntent).isImmutable());
        Intent opens = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals(LeaveLandingScreen.class.getName(), opens.getComponent().getClassName());
        // Masking with the flag lets the intent carry other flags as well, while still requiring
        // CLEAR_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, opens.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(1, AppController.getInstance().getPrefsManager().getLong("leave_id", 0));

        // With this value stored as the user id, the next leave alert opens LoginActivity instead
        // of the leaves.
        AppController.getInstance().getPrefsManager().edit().putString("user_id_new", "MA==").commit();
        service().onMessageReceived(push("alert", "Leave request from Neha Iyer|2"));
        assertEquals(LoginActivity.class.getName(), shadowOf(latest().contentIntent).getSavedIntent().getComponent().getClassName());

        // An alert that names no leave after the separator opens the store listing.
        service().onMessageReceived(push("alert", "A new version of LawyerPro is out|"));
        Notification update = latest();
        assertEquals("A new version of LawyerPro is out", update.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Intent.ACTION_VIEW, shadowOf(update.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void aPaymentMessageOpensTheLandingScreen() {
        Bundle data = new Bundle();
        data.putString("title", "Payment received");
        data.putString("message", "INR 25,000 received against ACME/INV/002");
        // A payment push carries "title" and "message" keys instead of "alert".
        service().onMessageReceived(new RemoteMessage(data));

        Notification payment = latest();
        assertEquals("RL_CH_1112", payment.getChannelId());
        assertEquals("Payment received", payment.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("INR 25,000 received against ACME/INV/002", payment.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NotificationCompat.CATEGORY_MESSAGE, payment.category);
        assertEquals(TabbedActivity.class.getName(), shadowOf(payment.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second payment is shown beside the first, not in its place.
        data.putString("message", "INR 10,000 received against ACME/INV/003");
        service().onMessageReceived(new RemoteMessage(data));
        // Counting every posted notification shows that the second payment did not replace the
        // first, which means it was posted under a different id.
        assertEquals(2, posted().size());
    }

    @Test
    public void aLeaveAlertReloadsAnOpenLeaveApprovalScreenWithThatRequest() throws Exception {
        FirmServer server = signedIn();
        ActivityController<LeaveApprovalActivity> open = Robolectric.buildActivity(LeaveApprovalActivity.class).setup();
        LeaveApprovalActivity screen = open.get();
        // The resource box getting its adapter, with no dialog showing, marks the end of the
        // screen's first load.
        waitFor(() -> ((AutoCompleteTextView) screen.findViewById(R.id.resource_view)).getAdapter() != null
                && !ShadowDialog.getLatestDialog().isShowing() ? true : null);

        JsonObject leave = new JsonObject();
        leave.addProperty("LeaveId", 7);
        leave.addProperty("UserId", 14);
        leave.addProperty("FromDate", "01 Jan 2031");
        leave.addProperty("NoOfDays", "3");
        leave.addProperty("LeaveType", "Earned");
        leave.addProperty("Reason", "Sister's wedding");
        leave.addProperty("Status", "Pending");
        // The leave is added to the server only after the screen has loaded, so it can appear only
        // through the reload that the push causes.
        server.store().table("leaves").add(leave);
        service().onMessageReceived(push("alert", "Leave request from Rahul Das|7"));

        ViewGroup cards = screen.findViewById(R.id.leaves_container);
        // A FromDate of 01 Jan 2031 with NoOfDays "3" is shown as ending on 03 Jan 2031, which
        // counts the first day as one of the three.
        waitFor(() -> cards.getChildCount() == 1
                && "01 Jan 2031\nto\n03 Jan 2031".equals(text(cards, R.id.leave_date)) ? true : null);
        assertEquals("Rahul Das", text(cards, R.id.resource_view));
        assertEquals("Pending", text(cards, R.id.status_view));
        // Destroying the screen runs its closing callbacks before the next test starts.
        open.pause().stop().destroy();
    }

    private static PLFirebaseMessagingService service() {
        // Each call builds and creates a new service instance, so no state carries over between
        // pushes.
        return Robolectric.buildService(PLFirebaseMessagingService.class).create().get();
    }

    private static RemoteMessage push(String key, String value) {
        Bundle data = new Bundle();
        data.putString(key, value);
        return new RemoteMessage(data);
    }

    /** The notifications already looked at. */
    private final List<Notification> seen = new ArrayList<>();

    /** The notification that the last push showed (the shown ones come in no set order). */
    private Notification latest() {
        List<Notification> shown = posted();
        // Removing the notifications already seen leaves only those from the latest push, which
        // works because the shadow returns them in no fixed order.
        shown.removeAll(seen);
        seen.addAll(shown);
        // If the push posted nothing, the list is empty here and the index lookup throws.
        return shown.get(shown.size() - 1);
    }

    /** The notifications shown. */
    private static List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static String text(ViewGroup cards, int id) {
        // Reads from the first card, since the reload test expects exactly one card.
        return ((TextView) cards.getChildAt(0).findViewById(id)).getText().toString();
    }
}
