/*
 * Tests the landing screen's Calendar tab under Robolectric. Each test gets a signed-in FirmServer
 * from signedIn, adds time entries to its "activities" table, then opens the tab through
 * openCalendarTab. It changes the date either through the picker that pickDate drives or by
 * tapping a day cell that day finds. It then compares the shown hour figures and cell colours. The
 * server store and the preferences from AppController are the state shared between the test, the
 * server and the app. Waits poll until a reply has reached the screen, because replies arrive
 * asynchronously.
 */
package bradafen.lawyerpro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import bradafen.lawyerpro.landing.ui.TabbedActivity;
import firmserver.FirmServer;

import static bradafen.lawyerpro.TestHelpers.shows;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static bradafen.lawyerpro.TestHelpers.waitForQuietCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Calendar tab of the landing screen. */
@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    @Test
    public void aMonthShowsItsWorkedHoursAndADayTapShowsThatDaysFigures() throws Exception {
        // signedIn returns the server that the app was signed in against, so rows added here are
        // what the tab later asks for.
        FirmServer server = signedIn();
        // Asha in March 2021: Wednesday the 10th 4:00 worked (3:00 billable), Friday the 12th
        // 6:30 (all billable), the 25th one unbilled hour.
        server.store().table("activities").add(time(901, "10 Mar 2021", "04.00", "03.00"));
        // Hours are "HH.MM" strings, so "06.30" is six and a half hours. The label below shows it
        // as 6.5.
        server.store().table("activities").add(time(902, "12 Mar 2021", "06.30", "06.30"));
        // A zero billable value makes the whole hour non-billable. This entry only affects the
        // month figures, never the week of the 10th.
        server.store().table("activities").add(time(903, "25 Mar 2021", "01.00", "00.00"));
        // The entries must be in the store before the screen opens, because the tab queries on
        // start.
        TabbedActivity landing = openCalendarTab();

        // Today: the time entry on the Orion suit.
        waitFor(() -> text(landing, R.id.total_today).equals("02:30") ? true : null);
        // The label shows decimal hours: 02:30 on the clock is 2.5.
        assertEquals("Worked Hrs: 2.5", text(landing, R.id.worked_hours_label));
        assertEquals("02:00", text(landing, R.id.billable_today));

        // A day to come is refused.
        String today = text(landing, R.id.selected_date_button);
        // Tomorrow is built from the real clock, so the refusal holds on any run date.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDate(landing, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        Dialog refusal = ShadowDialog.getLatestDialog();
        // getLatestDialog is the refusal alert, because the picker's own dialog was shown earlier.
        assertTrue(shows(refusal.getWindow().getDecorView(), "Date should not be greater than current date."));
        ((AlertDialog) refusal).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After dismissing the alert, the button still reads the date it showed before, so the
        // refused date was never applied.
        assertEquals(today, text(landing, R.id.selected_date_button));

        // The month is zero-based, as DatePickerDialog.updateDate expects, so 2 is March.
        pickDate(landing, 2021, 2, 10);

        // Month total: 4:00 + 6:30 + 1:00 = 11:30.
        waitFor(() -> text(landing, R.id.total_this_month).equals("11:30") ? true : null);
        // 4:00 worked on the 10th gives 4, shown without a decimal part.
        assertEquals("Worked Hrs: 4", text(landing, R.id.worked_hours_label));
        assertEquals("Wed, 10 Mar 2021", text(landing, R.id.selected_date_button));
        // On the 10th, 3:00 of the 4:00 is billable, leaving 01:00 non-billable.
        assertEquals("03:00", text(landing, R.id.billable_today));
        assertEquals("01:00", text(landing, R.id.non_billable_today));
        // The 10th and 12th fall in one week: billable 3:00 + 6:30 = 09:30 and worked 4:00 + 6:30
        // = 10:30. The 25th is outside that week.
        assertEquals("09:30", text(landing, R.id.billable_this_week));
        assertEquals("10:30", text(landing, R.id.total_this_week));
        // Non-billable hours in March: 1:00 on the 10th plus 1:00 on the 25th.
        assertEquals("02:00", text(landing, R.id.non_billable_this_month));
        View calendar = landing.findViewById(R.id.calendar_view);
        // A 4-hour day gets the low colour and a 6.5-hour day gets the high colour. Only these two
        // values are checked, not where the boundary lies.
        assertEquals(color(landing, R.color.colorWorkedHoursLow), dayColor(calendar, "10"));
        assertEquals(color(landing, R.color.colorWorkedHoursHigh), dayColor(calendar, "12"));

        // Tapping a cell must refresh the day figures without going through the picker.
        day(calendar, "12").performClick();
        // The whole 6:30 on the 12th is billable, so non-billable reads 00:00.
        waitFor(() -> text(landing, R.id.billable_today).equals("06:30") ? true : null);
        assertEquals("Worked Hrs: 6.5", text(landing, R.id.worked_hours_label));
        assertEquals("00:00", text(landing, R.id.non_billable_today));
        assertEquals("Fri, 12 Mar 2021", text(landing, R.id.selected_date_button));
    }

    @Test
    public void aDayTappedAfterPagingToAnotherMonthShowsThatDaysFigures() throws Exception {
        // The entry's date string comes from the app's own date formatter, so it matches whatever
        // format the server rows use.
        FirmServer server = signedIn();
        // The 5th of last month: no seed entry of Asha's (today, today-1, -2, -8, -20) falls on it or the 1st.
        Calendar fifth = Calendar.getInstance();
        // Moving back a month before setting day 5 keeps the date valid in every month.
        fifth.add(Calendar.MONTH, -1);
        fifth.set(Calendar.DAY_OF_MONTH, 5);
        server.store().table("activities").add(time(901,
                AppController.getInstance().getDateFormatter().format(fifth.getTime()), "05.45", "05.45"));
        TabbedActivity landing = openCalendarTab();
        // Waiting for today's figures first means the initial load is done before paging, so a
        // late reply cannot overwrite the paged month.
        waitFor(() -> text(landing, R.id.total_today).equals("02:30") ? true : null);

        View calendar = landing.findViewById(R.id.calendar_view);
        // The arrow is found by its exact text. Clicking it pages back one month, the month
        // holding the added entry.
        arrow(calendar, "\u2039").performClick();
        // The paged month shows its 1st; its figures land before a day is tapped.
        waitFor(() -> text(landing, R.id.total_today).equals("00:00") ? true : null);
        // A 5:45 day gets the high colour.
        assertEquals(color(landing, R.color.colorWorkedHoursHigh), dayColor(calendar, "5"));
        day(calendar, "5").performClick();
        waitFor(() -> text(landing, R.id.billable_today).equals("05:45") ? true : null);
        // 5 hours 45 minutes is 5.75 decimal hours.
        assertEquals("Worked Hrs: 5.75", text(landing, R.id.worked_hours_label));
    }

    @Test
    public void withoutCalendarAccessTheAccessMessageShows() throws Exception {
        // signedIn is called only to set up the session; no rows are added.
        signedIn();
        // Setting this preference flag to false is what this test treats as losing calendar
        // access.
        AppController.getInstance().getPrefsManager().edit().putBoolean("LzE5Mi4xNjgu1", false).commit();
        TabbedActivity landing = openCalendarTab();

        waitFor(() -> shows(landing.findViewById(R.id.main_container), "You don't have access to the calendar.") ? true : null);
        // With access refused, no figures are loaded, so the label stays empty and the totals keep
        // their zero text.
        assertEquals("", text(landing, R.id.worked_hours_label));
        assertEquals("00:00", text(landing, R.id.total_today));
    }

    @Test
    public void leavingTheLandingScreenAsTheSessionRunsOutIsQuiet() throws Exception {
        // The server is kept so the test can lock its store below.
        FirmServer server = signedIn();
        // Asha's session has run out, and Back is pressed before the calendar's reply comes (the
        // server answers nothing while the test holds its data).
        AppController.getInstance().getPrefsManager().edit().putString("sY2xvdWRz", "expired").commit();
        // While this lock is held, the screen is created and destroyed with its requests still
        // unanswered. The answers only come after destroy.
        synchronized (server.store()) {
            // setup runs create, start and resume. The chained pause, stop and destroy then close
            // the screen the way Back would.
            Robolectric.buildActivity(TabbedActivity.class).setup().pause().stop().destroy();
        }
        // The refusals come to a closed screen; none of them may bring the app down.
        waitForQuietCalls();
    }

    /** Picks a date in the picker the date button opens. */
    private static void pickDate(TabbedActivity landing, int year, int month, int day) {
        // Tapping the date button shows a DialogFragment tagged "date_picker". Idling the main
        // looper lets that transaction run so the fragment and its dialog exist.
        landing.findViewById(R.id.selected_date_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment lookup returns null if the button did not show the picker, and the test
        // then fails here.
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment)
                landing.getSupportFragmentManager().findFragmentByTag("date_picker")).getDialog();
        picker.updateDate(year, month, day);
        // The positive button applies the date. The final idle runs the date change and any
        // refusal alert it posts before the caller inspects the screen.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TabbedActivity openCalendarTab() {
        // setup takes the activity through to resumed, so the tab bar is usable at once.
        TabbedActivity landing = Robolectric.buildActivity(TabbedActivity.class).setup().get();
        ((BottomNavigationView) landing.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_calendar);
        // Idling for 100 ms of looper time runs the tab switch and the work it posts, such as the
        // first calendar request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return landing;
    }

    /**
     * Builds one "Time" activity for user 11 on matter 1, with a fixed rate and Unbilled status.
     * Only the date and the two hour strings vary between calls.
     */
    private static JsonObject time(long id, String date, String worked, String billable) {
        JsonObject a = new JsonObject();
        a.addProperty("ActivityId", id);
        a.addProperty("ActivityFlag", "Time");
        a.addProperty("UserId", 11);
        a.addProperty("MatterId", 1);
        a.addProperty("ActivityDate", date);
        a.addProperty("WorkedHours", worked);
        a.addProperty("BillableHours", billable);
        a.addProperty("Rate", "1000");
        a.addProperty("BillStatus", "Unbilled");
        return a;
    }

    private static String text(AppCompatActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int color(AppCompatActivity screen, int id) {
        return ContextCompat.getColor(screen, id);
    }

    private static int dayColor(View calendar, String day) {
        // The cell's background must be a GradientDrawable, otherwise the cast throws. The colour
        // read is the default-state fill.
        return ((GradientDrawable) day(calendar, day).getBackground()).getColor().getDefaultColor();
    }

    /** The calendar's month arrow that reads text. */
    private static View arrow(View view, String text) {
        // The search is depth-first and returns the first exact text match. It returns null when
        // nothing in the tree matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = arrow(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The calendar's cell of that day of the shown month. */
    private static View day(View view, String day) {
        // Only clickable TextViews count, so a non-clickable view showing the same number is
        // passed over. The first match in depth-first order wins.
        if (view instanceof TextView && view.hasOnClickListeners() && day.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = day(((ViewGroup) view).getChildAt(i), day);
                if (found != null) return found;
            }
        }
        return null;
    }
}
