/*
 * Tests of the calendar home screen against the in-process server: today's totals, the colour each
 * day cell gets for its worked hours, a month reached by paging, a request answered after the
 * screen is destroyed, and two drawer entries. Extra time entries built by timeEntry are added to
 * the store before the screen starts. dayCell, previousMonth and mark search the calendar view's
 * tree for cells by their text and read the background colour they are marked with.
 */
package bradafen.lawyerpro;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import bradafen.lawyerpro.attendance.geofencing.GeoFencingActivity;
import bradafen.lawyerpro.calendar.ui.CalendarActivity;
import bradafen.lawyerpro.outofoffice.ui.OutOfOfficeLandingScreen;
import firmserver.FirmServer;

import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static bradafen.lawyerpro.TestHelpers.waitForQuietCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CalendarActivity, the calendar home screen: the month's hours, a day's figures, its drawer. */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    /**
     * Today's seeded entries total 02:30, 02:00 billable and 00:30 not, and the worked-hours label
     * shows the same figure in decimal as 2.5.
     */
    @Test
    public void theMonthsHoursAndATappedDaysFiguresAreShown() throws Exception {
        FirmServer server = signedIn();
        // Another day of this month on which Asha worked six hours, five of them billable; no seed
        // entry of hers (today, today-1, -2, -8, -20) falls on it.
        Calendar other = Calendar.getInstance();
        // Going three days back, or forward when the date is the 3rd or earlier, keeps the day in
        // this month: on the 10th it gives the 7th, on the 2nd it gives the 5th.
        other.add(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) > 3 ? -3 : 3);
        // Six worked and five billable hours on that day give 06:00, 05:00 and 01:00 non-billable
        // once it is tapped.
        server.store().table("activities").add(timeEntry(301, other, "06.00", "05.00"));

        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        waitFor(() -> text(calendar, R.id.total_today).equals("02:30") ? true : null);
        assertEquals("Worked Hrs: 2.5", text(calendar, R.id.worked_hours_label));
        assertEquals("02:00", text(calendar, R.id.billable_today));
        assertEquals("00:30", text(calendar, R.id.non_billable_today));

        // The month's hours mark each day: over five hours, or some but under five.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Today's 2.5 hours get the low colour, and the other day's six hours get the high one.
        assertEquals(ContextCompat.getColor(calendar, R.color.colorWorkedHoursLow), mark(calendar, today));
        assertEquals(ContextCompat.getColor(calendar, R.color.colorWorkedHoursHigh), mark(calendar, other.get(Calendar.DAY_OF_MONTH)));

        // The selected-date text and the label change at once, while the three totals come from a
        // request and are waited for.
        dayCell(calendar.findViewById(R.id.calendar_view), other.get(Calendar.DAY_OF_MONTH)).performClick();
        assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault()).format(other.getTime()),
                text(calendar, R.id.selected_date_button));
        assertEquals("Worked Hrs: 6", text(calendar, R.id.worked_hours_label));
        waitFor(() -> text(calendar, R.id.total_today).equals("06:00") ? true : null);
        assertEquals("05:00", text(calendar, R.id.billable_today));
        assertEquals("01:00", text(calendar, R.id.non_billable_today));
    }

    @Test
    public void aMonthPagedToIsLoaded() throws Exception {
        FirmServer server = signedIn();
        // The 5th of last month, which no seed entry of Asha's can reach.
        Calendar fifth = Calendar.getInstance();
        // The month is moved back before the day is set to 5, which gives the 5th of the previous
        // month.
        fifth.add(Calendar.MONTH, -1);
        fifth.set(Calendar.DAY_OF_MONTH, 5);
        server.store().table("activities").add(timeEntry(302, fifth, "06.00", "06.00"));

        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        waitFor(() -> text(calendar, R.id.total_today).equals("02:30") ? true : null);
        previousMonth(calendar.findViewById(R.id.calendar_view)).performClick();
        int high = ContextCompat.getColor(calendar, R.color.colorWorkedHoursHigh);
        // The background is checked to be a GradientDrawable before mark casts it, since the cell
        // is marked only once the paged-to month has loaded.
        waitFor(() -> dayCell(calendar.findViewById(R.id.calendar_view), 5).getBackground() instanceof GradientDrawable
                && mark(calendar, 5) == high ? true : null);
        dayCell(calendar.findViewById(R.id.calendar_view), 5).performClick();
        assertEquals("Worked Hrs: 6", text(calendar, R.id.worked_hours_label));
    }

    @Test
    public void aRequestAnsweredAfterTheScreenIsGoneShowsNothing() throws Exception {
        signedIn();
        // The sign-in has expired, so the month's request is answered 401.
        SharedPreferences prefs = AppController.getInstance().getPrefsManager();
        String token = prefs.getString("sY2xvdWRz", "");
        // The value is swapped only while create sends the month's request, which shows a progress
        // dialog, and it is restored right after so later calls work.
        prefs.edit().putString("sY2xvdWRz", "expired").commit();
        ActivityController<CalendarActivity> controller = Robolectric.buildActivity(CalendarActivity.class).create();
        prefs.edit().putString("sY2xvdWRz", token).commit();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The count of shown dialogs is noted so that any dialog opened by the late refusal would
        // show up as an increase.
        int shown = ShadowDialog.getShownDialogs().size();

        // Destroying the screen closes the progress dialog; once the calls are quiet and the
        // looper is idle, the late refusal must have opened no new dialog.
        controller.destroy();
        assertFalse(progress.isShowing());
        waitForQuietCalls();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theDrawerOpensOutOfOfficeAndAttendance() throws Exception {
        signedIn();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();

        // Each drawer item must be visible and must start the named screen.
        assertEquals(OutOfOfficeLandingScreen.class.getName(), pick(calendar, R.id.nav_out_of_office).getComponent().getClassName());
        assertEquals(GeoFencingActivity.class.getName(), pick(calendar, R.id.nav_attendance).getComponent().getClassName());
    }

    /** A time entry of Asha's on matter 3, as the server stores it. */
    private static JsonObject timeEntry(long id, Calendar day, String worked, String billable) {
        JsonObject entry = new JsonObject();
        entry.addProperty("ActivityId", id);
        entry.addProperty("ActivityFlag", "Time");
        entry.addProperty("UserId", 11);
        entry.addProperty("MatterId", 3);
        entry.addProperty("CategoryId", 1);
        // The date is written with an English locale as "dd MMM yyyy" whatever the device locale,
        // and the hours are text with a dot, e.g. "06.00".
        entry.addProperty("ActivityDate", new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(day.getTime()));
        entry.addProperty("WorkedHours", worked);
        entry.addProperty("BillableHours", billable);
        entry.addProperty("BillStatus", "Unbilled");
        return entry;
    }

    /** Taps a visible drawer item and gives back the screen it started. */
    private static Intent pick(CalendarActivity calendar, int itemId) throws Exception {
        Menu menu = ((NavigationView) calendar.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(itemId).isVisible());
        // performIdentifierAction runs the drawer's item handler; waitFor then polls because
        // getNextStartedActivity gives null until a screen has been started.
        menu.performIdentifierAction(itemId, 0);
        return waitFor(() -> shadowOf(calendar).getNextStartedActivity());
    }

    /** The cell of that day of the shown month. */
    private static TextView dayCell(View view, int day) {
        // A day cell is a clickable TextView whose text is exactly the day number; the search is
        // depth-first, returns the first match and gives null when none is found.
        if (view instanceof TextView && view.hasOnClickListeners()
                && String.valueOf(day).equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView cell = dayCell(((ViewGroup) view).getChildAt(i), day);
                if (cell != null) return cell;
            }
        }
        return null;
    }

    /** The calendar's arrow to the month before. */
    private static View previousMonth(View view) {
        // The arrow is found by the exact single character its text holds.
        if (view instanceof TextView && "\u2039".equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = previousMonth(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The colour a day's cell is marked with for its worked hours. */
    private static int mark(CalendarActivity calendar, int day) {
        // An unmarked cell makes the cast throw, and a missing cell throws before the cast is
        // reached.
        return ((GradientDrawable) dayCell(calendar.findViewById(R.id.calendar_view), day).getBackground())
                .getColor().getDefaultColor();
    }

    private static String text(CalendarActivity calendar, int id) {
        return ((TextView) calendar.findViewById(id)).getText().toString();
    }
}
