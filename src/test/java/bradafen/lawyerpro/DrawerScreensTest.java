package bradafen.lawyerpro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

import bradafen.lawyerpro.api.AuthResponse;
import bradafen.lawyerpro.api.LawService;
import bradafen.lawyerpro.api.RemoteApi;
import bradafen.lawyerpro.attendance.geofencing.GeoFencingActivity;
import bradafen.lawyerpro.calendar.ui.CalendarActivity;
import bradafen.lawyerpro.dashboard.ui.DashboardActivity;
import bradafen.lawyerpro.leave.ui.LeaveLandingScreen;
import bradafen.lawyerpro.utilities.PracticeLeagueAPI;
import bradafen.lawyerpro.utilities.UserDetails;
import bradafen.lawyerpro.utilities.UtilsAndConstants;
import firmserver.FirmServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The drawer items that open the dashboard, leave and attendance screens. */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    @Test
    public void theCalendarDrawerOpensTheDashboard() throws Exception {
        signedInAtAcme();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();

        Intent intent = pick(calendar, R.id.nav_dashboard);
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();

        TextView contacts = dashboard.findViewById(R.id.total_contacts_view);
        waitFor(() -> contacts.getText().toString().endsWith("\nTotal Contacts") ? true : null);
    }

    @Test
    public void theActivitiesDrawerOpensTheLeaves() throws Exception {
        signedInAtAcme();
        AppController.getInstance().getPrefsManager().edit().putString("Y2VsZWFndWU", "DovLzE5Mi4xNjguMT3").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent intent = pick(main, R.id.nav_leave_approval);
        assertEquals(LeaveLandingScreen.class.getName(), intent.getComponent().getClassName());
        LeaveLandingScreen leaves = Robolectric.buildActivity(LeaveLandingScreen.class, intent).setup().get();

        assertEquals("Leaves", leaves.getSupportActionBar().getTitle().toString());
        waitFor(() -> shows(leaves.getWindow().getDecorView(), "Reason: Personal work") ? true : null);
    }

    @Test
    public void theActivitiesDrawerOpensAttendance() throws Exception {
        signedInAtAcme();
        AppController.getInstance().getPrefsManager().edit().putString("Y2VsZWFndWU", "DovLzE5Mi4xNjguMT3").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent intent = pick(main, R.id.nav_attendance);
        assertEquals(GeoFencingActivity.class.getName(), intent.getComponent().getClassName());
        GeoFencingActivity attendance = Robolectric.buildActivity(GeoFencingActivity.class, intent).setup().get();

        assertEquals("Attendance", attendance.getSupportActionBar().getTitle().toString());
        shadowOf(attendance).clickMenuItem(android.R.id.home);
        assertTrue(attendance.isFinishing());
    }

    /** Taps a visible drawer item and gives back the screen it started. */
    private static Intent pick(AppCompatActivity screen, int itemId) throws Exception {
        Menu menu = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(itemId).isVisible());
        menu.performIdentifierAction(itemId, 0);
        return waitFor(() -> shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Signs in as Asha at Acme the way the login and sync screens do: the SOAP session, then the
     * REST token, the firm-wise id and the access flags.
     */
    static FirmServer signedInAtAcme() throws Exception {
        FirmServer server = TestBackend.start();
        UserDetails acme = null;
        for (UserDetails user : new PracticeLeagueAPI().checkLogin("asha.rao@acme.example", "asha123", server.soapUrl(), "")) {
            if ("Acme Legal LLP".equals(user.getFirmName())) acme = user;
        }
        LawService api = RemoteApi.getClient().create(LawService.class);
        AuthResponse auth = api.getToken("password", "asha.rao@acme.example", "asha123").execute().body();
        LinkedHashMap<String, String> firm = new LinkedHashMap<>();
        firm.put("FirmToken", acme.getUserId());
        SharedPreferences prefs = AppController.getInstance().getPrefsManager();
        UtilsAndConstants.setUserAccessDetails(prefs, api.getUserAccessDetails(firm, "bearer " + auth.getAccessToken()).execute().body());
        prefs.edit()
                .putString("user_id_new", acme.getUserId())
                .putString("user_token", acme.getUserToken())
                .putString("user_firm_name", acme.getFirmName())
                .putString("sY2xvdWRz", auth.getAccessToken())
                .putString("6492sY2xvdWRz09", acme.getUserId())
                .commit();
        return server;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the background work has produced a value (at most 20 s). */
    static <T> T waitFor(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(20);
        }
        fail("timed out");
        return null;
    }
}
