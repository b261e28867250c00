/*
 * Checks the landing screen's navigation drawer and where an expired session leads, with each test
 * first signing in against the test firm server. pick asserts that a drawer item is visible, fires
 * it, and returns the next recorded Intent, which removes that Intent from the queue. The first
 * test goes through the items in order: two screens, the about dialog, feedback sent first empty
 * and then filled in, and finally logout, after which the saved prefs and the local matters are
 * checked. The second test replaces the saved REST token before launch and waits for the expiry
 * dialog to appear.
 */
package bradafen.lawyerpro;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.landing.ui.TabbedActivity;
import bradafen.lawyerpro.leave.ui.LeaveLandingScreen;
import bradafen.lawyerpro.outofoffice.ui.OutOfOfficeLandingScreen;

import static bradafen.lawyerpro.TestHelpers.shows;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer of the landing screen, and where an expired session leads. */
@RunWith(RobolectricTestRunner.class)
public class TabbedActivityDrawerTest {

    @Test
    public void theDrawerItemsOpenTheirScreensAndLogOut() throws Exception {
        signedIn();
        TabbedActivity landing = Robolectric.buildActivity(TabbedActivity.class).setup().get();

        // Each pick consumes one recorded Intent, so a later pick sees only what its own item
        // started.
        assertEquals(OutOfOfficeLandingScreen.class.getName(), pick(landing, R.id.nav_out_of_office).getComponent().getClassName());
        assertEquals(LeaveLandingScreen.class.getName(), pick(landing, R.id.nav_leave_approval).getComponent().getClassName());

        // About starts no screen; the returned Intent is ignored and the dialog it shows is
        // checked instead.
        pick(landing, R.id.nav_about);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Version 3.7"));

        pick(landing, R.id.nav_feedback);
        Dialog feedback = ShadowDialog.getLatestDialog();
        feedback.findViewById(R.id.send_button).performClick();
        // The error appears in a newer dialog, so getLatestDialog now returns it, while feedback
        // still refers to the form that is filled in next.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Suggestions can't be empty!"));
        // An empty message must not hand anything to a mail app.
        assertNull(shadowOf(landing).getNextStartedActivity());
        ((EditText) feedback.findViewById(R.id.content_view)).setText("Please add a dark theme");
        feedback.findViewById(R.id.send_button).performClick();
        Intent mail = started(landing);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:"));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body starts with the signed-in user's name line, carries the firm name and a number
        // joined by a pipe, and ends with a blank line followed by the typed text.
        assertTrue(text, text.startsWith("UserName: Asha Rao\n") && text.contains("Firm: Acme Legal LLP|11\n")
                && text.endsWith("\n\nPlease add a dark theme"));

        pick(landing, R.id.nav_logout);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shows(confirm.getWindow().getDecorView(), "Are you sure you want to logout?"));
        // Logout only asks at first; pressing the positive button is what goes through with it.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), started(landing).getComponent().getClassName());
        // The landing screen finishes, so going back after login does not return to it.
        assertTrue(landing.isFinishing());
        SharedPreferences prefs = AppController.getInstance().getPrefsManager();
        // After logout the user id key holds this fixed value instead of the signed-in user's id.
        assertEquals("MA==", prefs.getString("user_id_new", ""));
        // The REST token key is removed entirely, not merely blanked.
        assertFalse(prefs.contains("sY2xvdWRz"));
        PLDatabase db = AppController.getInstance().getPLDatabase();
        db.open();
        // The recent matters that signedIn copied into the database no longer come back for empty
        // criteria.
        assertTrue(db.getRecentMattersByCriteria("").isEmpty());
        db.close();
    }

    @Test
    public void aRefusedTokenShowsTheSessionExpiredDialogAndLeadsToLogin() throws Exception {
        signedIn();
        // Overwrites the token that signedIn saved, before the screen starts, so that the screen's
        // first REST call is refused.
        AppController.getInstance().getPrefsManager().edit().putString("sY2xvdWRz", "expired").commit();
        TabbedActivity landing = Robolectric.buildActivity(TabbedActivity.class).setup().get();

        // The refusal arrives from background work, so waitFor idles and polls for up to 20
        // seconds; any other dialog yields null and polling goes on.
        AlertDialog expired = waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && shows(latest.getWindow().getDecorView(), "Your session has expired, please login again.")
                    ? (AlertDialog) latest : null;
        });
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), started(landing).getComponent().getClassName());
        assertTrue(landing.isFinishing());
        // The same user id reset that logout performs.
        assertEquals("MA==", AppController.getInstance().getPrefsManager().getString("user_id_new", ""));
    }

    /** Taps a shown drawer item and gives back the screen it started, if any. */
    private static Intent pick(TabbedActivity landing, int itemId) {
        Menu menu = ((NavigationView) landing.findViewById(R.id.nav_view)).getMenu();
        // Programmatic invocation would also run a hidden item, so the assert makes sure a user
        // could actually reach this one.
        assertTrue(menu.findItem(itemId).isVisible());
        // Runs the item's selection handling without opening the drawer.
        menu.performIdentifierAction(itemId, 0);
        return started(landing);
    }

    private static Intent started(TabbedActivity landing) {
        // Lets posted work run before the recorded Intent is taken, as in the add-sheet test.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(landing).getNextStartedActivity();
    }
}
