/*
 * Drives the login screen under Robolectric against a test firm server started by TestBackend. One
 * test signs in, picks a firm from the picker dialog and follows the sync screen to the landing
 * screen, then checks the saved preferences, the downloaded lookup tables and the landing screen's
 * permission request. The other test checks that a wrong password leaves the screen open with the
 * failure message. The login answers asynchronously, so the helpers type into the two fields and
 * press the button, and the tests poll with waitFor and shownAlert for each dialog or started
 * screen instead of reading it at once.
 */
package bradafen.lawyerpro;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.landing.ui.TabbedActivity;
import firmserver.FirmServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static bradafen.lawyerpro.TestHelpers.waitFor;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signingInWithGoodCredentialsReachesTheLandingScreen() throws Exception {
        // The server is kept so the expected table sizes come from its own store rather than fixed
        // numbers.
        FirmServer server = TestBackend.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The helper returns the intent that the sync screen starts when it finishes.
        Intent landingIntent = signInAtAcme(login);
        assertEquals(TabbedActivity.class.getName(), landingIntent.getComponent().getClassName());

        SharedPreferences prefs = AppController.getInstance().getPrefsManager();
        // Each default passed to getString differs from the expected value, so a key that was
        // never written fails instead of matching by chance.
        assertEquals("11", prefs.getString("user_id_new", "MA=="));
        assertEquals("Acme Legal LLP", prefs.getString("user_firm_name", ""));
        assertEquals("Asha", prefs.getString("user_first_name", ""));
        assertEquals("Rao", prefs.getString("user_last_name", ""));
        assertEquals("asha.rao@acme.example", prefs.getString("user_email", ""));
        assertFalse(prefs.getString("user_token", "").isEmpty());
        assertEquals("11", prefs.getString("6492sY2xvdWRz09", ""));

        PLDatabase db = AppController.getInstance().getPLDatabase();
        db.open();
        // Each lookup table is compared with the server rows whose FirmId is 1.
        assertEquals(firmRows(server, "taskCategories", 1), count(db.getAllTaskCategories()));
        assertEquals(firmRows(server, "expenseCategories", 1), count(db.getAllExpenseCategories()));
        assertEquals(firmRows(server, "stages", 1), count(db.getAllStages()));
        // Empty criteria match every stored recent matter, so this only needs the sync to have
        // saved at least one.
        assertTrue(db.getRecentMattersByCriteria("").size() > 0);
        db.close();

        // Signed in now, the landing screen stays open instead of sending the user back here. It asks
        // the new user for call tracking's and notifications' permissions, and no more once granted.
        TabbedActivity landing = Robolectric.buildActivity(TabbedActivity.class, landingIntent).setup().get();
        assertFalse(landing.isFinishing());
        String[] asked = shadowOf(landing).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(asked));
        // Granting exactly the requested set means a second landing screen built from the same
        // intent should ask for nothing, so its last request is null.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        TabbedActivity again = Robolectric.buildActivity(TabbedActivity.class, landingIntent).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void aWrongPasswordShowsItsMessageAndStays() throws Exception {
        TestBackend.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        signIn(login, "tom.fenn@bradfenn.example", "not-his-password");
        AlertDialog alert = waitFor(LoginActivityTest::shownAlert);

        assertEquals(login.getString(R.string.login_failed),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    /** Asha signs in and picks Acme: the sync runs and gives the screen it opens next. */
    static Intent signInAtAcme(LoginActivity login) throws Exception {
        // This e-mail has an account at two firms: the user picks Acme.
        signIn(login, "asha.rao@acme.example", "asha123");
        // A plain message alert has no list view, so this waits for the firm picker and skips any
        // other alert shown first.
        AlertDialog picker = waitFor(() -> shownAlert() != null && shownAlert().getListView() != null ? shownAlert() : null);
        ListView firms = picker.getListView();
        // The loop keeps the index of the last row whose text matches, and stays at -1 if none
        // does.
        int acme = -1;
        for (int i = 0; i < firms.getAdapter().getCount(); i++) {
            if ("Acme Legal LLP".equals(String.valueOf(firms.getAdapter().getItem(i)))) {
                acme = i;
            }
        }
        // performItemClick runs the dialog's item listener as a tap on that row would.
        firms.performItemClick(firms.getAdapter().getView(acme, null, firms), acme, acme);

        Intent syncIntent = waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(SyncDataActivity.class.getName(), syncIntent.getComponent().getClassName());
        // The sync screen is built from the intent the login started, and its own next started
        // activity is what the test returns.
        SyncDataActivity sync = Robolectric.buildActivity(SyncDataActivity.class, syncIntent).setup().get();
        return waitFor(() -> shadowOf(sync).getNextStartedActivity());
    }

    private static void signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
    }

    private static AlertDialog shownAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the most recent dialog is checked, and only while it is still showing.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static int firmRows(FirmServer server, String table, long firmId) {
        int n = 0;
        for (JsonObject row : server.store().table(table)) {
            // Every row in the table must carry a FirmId, because getAsLong is called on it
            // directly.
            if (row.get("FirmId").getAsLong() == firmId) {
                n++;
            }
        }
        return n;
    }

    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        // The cursor is closed as soon as it has been counted.
        cursor.close();
        return n;
    }
}
