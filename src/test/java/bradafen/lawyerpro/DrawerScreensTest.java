/*
 * Drives the navigation drawer of three screens, each signed in to the test server. Each test
 * finds the drawer menu, checks the item is visible, triggers it and takes the started intent. It
 * then builds the target activity from that intent and checks what it shows. The lambdas given to
 * waitFor return null while their condition is unmet and a value once it holds. That value is what
 * waitFor gives back, as pick shows by returning the started Intent.
 */
package bradafen.lawyerpro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bradafen.lawyerpro.attendance.geofencing.GeoFencingActivity;
import bradafen.lawyerpro.calendar.ui.CalendarActivity;
import bradafen.lawyerpro.dashboard.ui.DashboardActivity;
import bradafen.lawyerpro.landing.ui.TabbedActivity;
import bradafen.lawyerpro.leave.ui.LeaveLandingScreen;

import static bradafen.lawyerpro.TestHelpers.shows;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer items that open the dashboard, leave and attendance screens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    @Test
    public void theCalendarDrawerOpensTheDashboard() throws Exception {
        signedIn();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();

        Intent intent = pick(calendar, R.id.nav_dashboard);
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();

        TextView contacts = dashboard.findViewById(R.id.total_contacts_view);
        // The dashboard fills its counts after setup, so the test waits for the label; only the
        // suffix is checked, so any total passes.
        waitFor(() -> contacts.getText().toString().endsWith("\nTotal Contacts") ? true : null);
    }

    @Test
    public void theLandingDrawerOpensTheLeaves() throws Exception {
        signedIn();
        TabbedActivity landing = Robolectric.buildActivity(TabbedActivity.class).setup().get();

        Intent intent = pick(landing, R.id.nav_leave_approval);
        assertEquals(LeaveLandingScreen.class.getName(), intent.getComponent().getClassName());
        LeaveLandingScreen leaves = Robolectric.buildActivity(LeaveLandingScreen.class, intent).setup().get();

        assertEquals("Leaves", leaves.getSupportActionBar().getTitle().toString());
        // The list loads after setup, so the test waits until that text appears anywhere under the
        // decor view.
        waitFor(() -> shows(leaves.getWindow().getDecorView(), "Reason: Personal work") ? true : null);
    }

    @Test
    public void theActivitiesDrawerOpensAttendance() throws Exception {
        signedIn();
        // The preference is written before MainActivity is built, so it is already stored when the
        // activity is created.
        AppController.getInstance().getPrefsManager().edit().putString("Y2VsZWFndWU", "DovLzE5Mi4xNjguMT3").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Its activities are fetched first, so that their answer does not come after the test.
        waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> dialog instanceof ProgressDialog && !dialog.isShowing()) ? true : null);

        Intent intent = pick(main, R.id.nav_attendance);
        assertEquals(GeoFencingActivity.class.getName(), intent.getComponent().getClassName());
        GeoFencingActivity attendance = Robolectric.buildActivity(GeoFencingActivity.class, intent).setup().get();

        assertEquals("Attendance", attendance.getSupportActionBar().getTitle().toString());
        // Tapping the action bar's home item must finish the attendance screen.
        shadowOf(attendance).clickMenuItem(android.R.id.home);
        assertTrue(attendance.isFinishing());
    }

    /** Taps a visible drawer item and gives back the screen it started. */
    private static Intent pick(AppCompatActivity screen, int itemId) throws Exception {
        Menu menu = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(itemId).isVisible());
        // performIdentifierAction runs the item's action as a tap on it would, with 0 asking for
        // no extra flags.
        menu.performIdentifierAction(itemId, 0);
        // getNextStartedActivity takes the recorded intent off Robolectric's queue, so each call
        // to pick sees only the activity its own tap started.
        return waitFor(() -> shadowOf(screen).getNextStartedActivity());
    }
}
