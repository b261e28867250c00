/*
 * Tests SyncDataActivity, which fetches four master lists from the firm's SOAP service into the
 * local database: task categories, expense categories, matters and stages. Each run sets
 * "service_url" to a SoapLink, a local HTTP relay to the FirmServer that can refuse one named
 * operation with 503, so a single list fails while the others go through. controller() empties the
 * four tables before opening the screen, and counts() reads them back in that same order, so each
 * asserted array gives per-list counts. The Retry and Proceed buttons, the daily alarms with
 * negative reminder codes, re-arming after a reboot, sign-out, and a screen rotation are checked
 * through Robolectric's shadows.
 */
package bradafen.lawyerpro;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.landing.ui.TabbedActivity;
import bradafen.lawyerpro.utilities.UtilsAndConstants;
import firmserver.FirmServer;

import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SyncDataActivity, the master-list sync after sign-in: a failed list, Retry and Proceed, and the
 * daily alarms that bring skipped lists back.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDataActivityTest {

    @Test
    public void aFailedListShowsItsMarkAndRetryFetchesItKeepingTheOthers() throws Exception {
        FirmServer server = signedIn();
        SoapLink link = new SoapLink(server.soapUrl());
        try {
            // Only the stages request is refused; the other three lists go through.
            link.failing = "GetStages";
            SyncDataActivity sync = open(link);
            // The retry layout becoming visible is the sign that the sync has finished with a
            // failure.
            Dialog dialog = waitFor(() -> syncDialog(sync).findViewById(R.id.retry_layout).isShown() ? syncDialog(sync) : null);

            assertEquals("Sync Incomplete", ((TextView) dialog.findViewById(R.id.title_label)).getText().toString());
            assertEquals(R.drawable.ic_problem, mark(dialog, R.id.stages_check));
            assertEquals(R.drawable.ic_confrm, mark(dialog, R.id.task_type_check));
            assertEquals(R.drawable.ic_confrm, mark(dialog, R.id.expense_type_check));
            assertEquals(R.drawable.ic_confrm, mark(dialog, R.id.matters_check));
            // Index 0 is task categories, 1 is expense categories and 3 is stages; stages stays at
            // 0 because its fetch failed.
            int[] stored = counts();
            assertEquals(4, stored[0]);
            assertEquals(3, stored[1]);
            assertEquals(0, stored[3]);

            // failing is cleared before Retry, so the second stages request gets through.
            link.failing = null;
            dialog.findViewById(R.id.retry_button).performClick();
            Intent landing = waitFor(() -> shadowOf(sync).getNextStartedActivity());
            assertEquals(TabbedActivity.class.getName(), landing.getComponent().getClassName());
            // The same dialog object now shows the confirm mark for stages.
            assertEquals(R.drawable.ic_confrm, mark(dialog, R.id.stages_check));
            stored = counts();
            assertEquals(4, stored[0]);
            assertEquals(3, stored[1]);
            // After Retry all four lists are filled, including the four matters that the first
            // check did not look at.
            assertEquals(4, stored[2]);
            assertEquals(5, stored[3]);
        } finally {
            // Stopping the relay frees its port even when an assertion fails.
            link.close();
        }
    }

    @Test
    public void proceedAfterAFailedListOpensTheActivitiesScreenAndItsDailyAlarmsBringTheListsBack() throws Exception {
        FirmServer server = signedIn();
        SoapLink link = new SoapLink(server.soapUrl());
        try {
            // The time is taken before the sync, giving a lower bound for the sync times stored
            // for the next day.
            long before = System.currentTimeMillis();
            proceedAfterAFailedList(link);
            SharedPreferences prefs = AppController.getInstance().getPrefsManager();
            // A default of true makes each check fail unless the flag was written as false;
            // matters has no such flag here.
            assertFalse(prefs.getBoolean("attempt_for_task_types", true));
            assertFalse(prefs.getBoolean("attempt_for_expense_types", true));
            assertFalse(prefs.getBoolean("attempt_for_stages", true));

            Map<Integer, ScheduledAlarm> alarms = masterSyncAlarms();
            String[] lists = {"task_types", "expense_types", "matters", "stages"};
            // Codes -1 to -4 map to lists by the index -1 - code: -1 is task_types, -2
            // expense_types, -3 matters and -4 stages.
            for (int code = -1; code >= -4; code--) {
                long at = prefs.getLong("datetime_to_sync_" + lists[-1 - code], 0);
                // Each stored sync time is at least one day after the test started, equals its
                // alarm's trigger time, and repeats every day.
                assertTrue(at >= before + AlarmManager.INTERVAL_DAY);
                assertEquals(at, alarms.get(code).getTriggerAtMs());
                assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(code).getIntervalMs());
            }

            // The device restarts: the alarms are gone until BOOT_COMPLETED sets them again.
            Application app = RuntimeEnvironment.getApplication();
            AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            // Cancelling every alarm stands for the alarms being cleared when the device restarts.
            for (ScheduledAlarm alarm : alarms.values()) alarmManager.cancel(alarm.operation);
            assertTrue(masterSyncAlarms().isEmpty());
            // The boot broadcast sets the alarms again from the stored times, so the trigger times
            // must match the ones read before the restart.
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            Map<Integer, ScheduledAlarm> again = masterSyncAlarms();
            for (int code = -1; code >= -4; code--) {
                assertEquals(alarms.get(code).getTriggerAtMs(), again.get(code).getTriggerAtMs());
            }

            // The expense types' alarm fires: the next sync fetches them again, with the matters.
            again.get(-2).operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(prefs.getBoolean("attempt_for_expense_types", false));
            SyncDataActivity next = open(link);
            assertEquals(TabbedActivity.class.getName(), waitFor(() -> shadowOf(next).getNextStartedActivity()).getComponent().getClassName());
            // All four tables were emptied by controller(); only expense types (3) and matters (4)
            // come back, and task types and stages stay at 0 because their attempt flags are still
            // false.
            assertArrayEquals(new int[]{0, 3, 4, 0}, counts());
        } finally {
            link.close();
        }
    }

    @Test
    public void afterProceedASignOutAndANewSignInFetchEveryList() throws Exception {
        FirmServer server = signedIn();
        SoapLink link = new SoapLink(server.soapUrl());
        try {
            SyncDataActivity proceeded = proceedAfterAFailedList(link);
            // Confirming sign-out empties all four tables and opens LoginActivity.
            UtilsAndConstants.showLogoutFromAppDialog(proceeded);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertArrayEquals(new int[]{0, 0, 0, 0}, counts());
            Intent login = shadowOf(proceeded).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

            // Signing in again fetches every list, including those whose attempt flags Proceed had
            // set to false.
            Intent landing = LoginActivityTest.signInAtAcme(Robolectric.buildActivity(LoginActivity.class, login).setup().get());
            assertEquals(TabbedActivity.class.getName(), landing.getComponent().getClassName());
            assertArrayEquals(new int[]{4, 3, 4, 5}, counts());
        } finally {
            link.close();
        }
    }

    @Test
    public void aScreenTurnedDuringTheSyncKeepsOneDialogAndSignsIn() throws Exception {
        FirmServer server = signedIn();
        SoapLink link = new SoapLink(server.soapUrl());
        try {
            // recreate() stands for a screen rotation; the restored dialog fragment must not be
            // joined by a second one.
            SyncDataActivity turned = controller(link).recreate().get();
            long dialogs = turned.getSupportFragmentManager().getFragments().stream()
                    .filter(fragment -> "sync_dialog".equals(fragment.getTag())).count();
            assertEquals(1, dialogs);
            Intent landing = waitFor(() -> shadowOf(turned).getNextStartedActivity());
            assertEquals(TabbedActivity.class.getName(), landing.getComponent().getClassName());
        } finally {
            link.close();
        }
    }

    /** The sync fails for expense types and Proceed is tapped: it opens MainActivity in a new task. */
    private static SyncDataActivity proceedAfterAFailedList(SoapLink link) throws Exception {
        // Expense categories are made to fail, so Retry and Proceed are shown.
        link.failing = "GetExpenseCategories";
        SyncDataActivity sync = open(link);
        Dialog dialog = waitFor(() -> syncDialog(sync).findViewById(R.id.retry_layout).isShown() ? syncDialog(sync) : null);
        assertEquals(R.drawable.ic_problem, mark(dialog, R.id.expense_type_check));
        link.failing = null;

        dialog.findViewById(R.id.proceed_button).performClick();
        Intent started = shadowOf(sync).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Masking with both flags requires each of them to be set on the started intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                started.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        return sync;
    }

    /** The master-sync alarms set now, by their code (-1 to -4). */
    private static Map<Integer, ScheduledAlarm> masterSyncAlarms() {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        Map<Integer, ScheduledAlarm> alarms = new HashMap<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Alarms whose intent has no reminder_code read as 0 and are skipped together with
            // every non-negative code, so only master-sync alarms are kept; if two alarms share a
            // code, the later one wins.
            int code = shadowOf(alarm.operation).getSavedIntent().getIntExtra("reminder_code", 0);
            if (code < 0) alarms.put(code, alarm);
        }
        return alarms;
    }

    private static SyncDataActivity open(SoapLink link) {
        return controller(link).get();
    }

    /** Opens the sync as the login screen does, with no master list stored yet. */
    private static ActivityController<SyncDataActivity> controller(SoapLink link) {
        PLDatabase db = AppController.getInstance().getPLDatabase();
        db.open();
        db.deleteAllTaskCategories();
        db.deleteAllExpenseCategories();
        // Emptying every table first means each count afterwards comes only from this sync.
        db.deleteAllRecentMatters();
        db.deleteAllStages();
        db.close();
        // Pointing service_url at the relay routes the sync's SOAP requests through SoapLink.
        AppController.getInstance().getPrefsManager().edit().putString("service_url", link.url()).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncDataActivity.class)
                .putExtra("is_from_home_screen", false)
                .putExtra("CRED_1", "asha.rao@acme.example")
                .putExtra("CRED_2", "asha123")
                .putExtra("CRED_3", "Acme Legal LLP");
        // setup() starts the sync; the controller itself is returned so that a caller can recreate
        // the screen.
        return Robolectric.buildActivity(SyncDataActivity.class, intent).setup();
    }

    private static Dialog syncDialog(SyncDataActivity sync) {
        // The dialog fragment is found by its "sync_dialog" tag.
        return ((DialogFragment) sync.getSupportFragmentManager().findFragmentByTag("sync_dialog")).getDialog();
    }

    private static int mark(Dialog dialog, int id) {
        ImageView mark = dialog.findViewById(id);
        // The mark must be visible before its drawable's source resource id is read.
        assertEquals(View.VISIBLE, mark.getVisibility());
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    /** Task categories, expense categories, matters and stages in the local database. */
    private static int[] counts() {
        PLDatabase db = AppController.getInstance().getPLDatabase();
        db.open();
        // Matters are counted as the size of the list that getRecentMattersByCriteria returns, and
        // the other three by their cursor row counts.
        int[] counts = {count(db.getAllTaskCategories()), count(db.getAllExpenseCategories()),
                db.getRecentMattersByCriteria("").size(), count(db.getAllStages())};
        db.close();
        return counts;
    }

    private static int count(Cursor rows) {
        int count = rows.getCount();
        // Each cursor is closed as soon as it has been counted, before the database is closed.
        rows.close();
        return count;
    }

    /**
     * The phone's link to the firm's SOAP service: passes each request on, except that the
     * operation named in {@code failing} does not get through (HTTP 503), as on a dropped line.
     */
    private static final class SoapLink {
        private final HttpServer http;
        /**
         * volatile, because the test thread writes this field while the server's handler thread
         * reads it.
         */
        volatile String failing;

        SoapLink(String target) throws Exception {
            // Port 0 lets the system pick a free port, and binding to the loopback address keeps
            // the relay local.
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", exchange -> {
                byte[] request = readAll(exchange.getRequestBody());
                // failing is read once, so both the check and the refusal use the same value even
                // if the test changes it meanwhile.
                String operation = failing;
                if (operation != null && new String(request, StandardCharsets.UTF_8).contains(operation)) {
                    // A length of -1 sends the 503 with no body.
                    exchange.sendResponseHeaders(503, -1);
                    exchange.close();
                    return;
                }
                // Any other request is sent on to the server as a POST that copies only the
                // Content-Type and SOAPAction headers.
                HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                for (String header : new String[]{"Content-Type", "SOAPAction"}) {
                    String value = exchange.getRequestHeaders().getFirst(header);
                    if (value != null) connection.setRequestProperty(header, value);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request);
                }
                int status = connection.getResponseCode();
                // For statuses of 400 and above, the body is read from the error stream, because
                // getInputStream throws for those.
                byte[] reply = readAll(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                exchange.getResponseHeaders().set("Content-Type", connection.getContentType());
                // An empty reply is sent with length -1, because HttpServer treats 0 as a chunked
                // body of unknown length.
                exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            });
            http.start();
        }

        String url() {
            // The context registered for "/" matches every path, so the "/soap" path is accepted.
            return "http://127.0.0.1:" + http.getAddress().getPort() + "/soap";
        }

        void close() {
            // A delay of 0 stops the server without waiting for exchanges that are still open.
            http.stop(0);
        }

        private static byte[] readAll(InputStream in) throws java.io.IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
