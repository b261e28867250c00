/*
 * Drives the landing screen's Activities tab under Robolectric against the FirmServer that
 * TestHelpers.signedIn sets up, checking how the tab's count, totals and rows respond to the kind
 * and date filters, the day paging buttons and swipe-to-delete. Each test opens the tab through
 * openActivitiesTab, then polls with waitFor until the count view or a row shows the expected
 * state, because loads finish asynchronously on the main looper. Deletes go through swipeToDelete,
 * which feeds touch events and canvas draws to the RecyclerView so its swipe helper can open a row
 * and reveal the button, and then through the confirmation dialog that shownDialog finds. Server
 * effects are checked in the FirmServer store's activities table, and device effects through
 * PLDatabase and the shadow AlarmManager.
 */
package bradafen.lawyerpro;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.landing.ui.TabbedActivity;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import bradafen.lawyerpro.utilities.UtilsAndConstants;
import firmserver.FirmServer;

import static bradafen.lawyerpro.TestHelpers.shows;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Activities tab of the landing screen, on a screen tall enough for a few rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class ActivitiesFragmentTest {

    /**
     * Titles of two matters as their rows show them; row and shows find list rows by these
     * strings, so they must match the rendered text exactly.
     */
    private static final String ORION_SUIT = "Orion v. State Bank - Recovery Suit";
    private static final String ZENITH_WRIT = "Zenith Realty v. Municipal Corporation";

    /**
     * Walks one filter path: today's two rows with their totals, narrowed to expenses, widened
     * back, then moved to a custom range whose single row opens the editor.
     */
    @Test
    public void theTabListsAWindowsEntriesByTypeAndARowOpensItsEditor() throws Exception {
        signedIn();
        TabbedActivity landing = openActivitiesTab();
        RecyclerView list = tab(landing).findViewById(R.id.main_recycler);

        // Today: Asha's time entry and expense on the Orion suit.
        waitFor(() -> text(landing, R.id.count_view).equals("2") ? true : null);
        // Lets pending layout run so the rows exist as list children before shows and row inspect
        // them.
        frames();
        // Totals read as hours and minutes; worked and billable differ here, 02:30 against 02:00,
        // so each total comes from its own field.
        assertEquals("Total Worked - 02:30", text(landing, R.id.total_worked_hours_view));
        assertEquals("Total Billable - 02:00", text(landing, R.id.total_billable_hours_view));
        assertTrue(shows(list, "Worked - 02:30"));

        select(landing, R.id.data_filter_spinner, "Expenses");
        waitFor(() -> text(landing, R.id.count_view).equals("1") ? true : null);
        assertFalse(shows(list, "Worked - 02:30"));
        assertTrue(shows(list, ORION_SUIT));

        // Back to all kinds, over the range from ten days ago to three days ago: the hearing.
        select(landing, R.id.data_filter_spinner, "All Activities");
        waitFor(() -> text(landing, R.id.count_view).equals("2") ? true : null);
        select(landing, R.id.date_filter_spinner, "Custom range");
        // Sets the range from ten days ago to three days ago; pickRange fills the dialog this
        // choice opened and confirms it.
        pickRange(landing, daysAgo(10), daysAgo(3));
        // Waits on the row itself, then checks the count and worked total of that range.
        waitFor(() -> shows(list, ZENITH_WRIT) ? true : null);
        assertEquals("1", text(landing, R.id.count_view));
        assertEquals("Total Worked - 07:00", text(landing, R.id.total_worked_hours_view));
        assertFalse(shows(list, ORION_SUIT));

        // A tap on an editable row starts AddEditTimeSheetActivity; the entry travels whole as the
        // serializable extra "time_case", so its id and flag can be read back from the intent.
        row(list, ZENITH_WRIT).performClick();
        Intent intent = shadowOf(landing).getNextStartedActivity();
        assertEquals(AddEditTimeSheetActivity.class.getName(), intent.getComponent().getClassName());
        TimeCaseEntry entry = (TimeCaseEntry) intent.getSerializableExtra("time_case");
        assertEquals(111, entry.getTimeCaseId());
        assertEquals("Time", entry.getActivityFlag());
    }

    /**
     * Confirming a swipe's dialog removes the entry both from the list and from the server's
     * activities table.
     */
    @Test
    public void aSwipeDeletesATimeEntryOnTheServer() throws Exception {
        FirmServer server = signedIn();
        TabbedActivity landing = openActivitiesTab();
        RecyclerView list = tab(landing).findViewById(R.id.main_recycler);
        waitFor(() -> text(landing, R.id.count_view).equals("2") ? true : null);
        frames();

        swipeToDelete(list, row(list, "Worked - 02:30"));
        // The swipe only opens a confirmation dialog; nothing is deleted until its positive button
        // is pressed.
        AlertDialog confirm = (AlertDialog) waitFor(ActivitiesFragmentTest::shownDialog);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> text(landing, R.id.count_view).equals("1") ? true : null);
        assertFalse(shows(list, "Worked - 02:30"));
        // Id 101 belongs to the row shown as "Worked - 02:30", the same id the billed-entry test
        // marks billed; no server row may keep it.
        for (JsonObject a : server.store().table("activities")) {
            assertTrue(a.get("ActivityId").getAsLong() != 101);
        }
    }

    /**
     * Reminders and stopped timers are kept in PLDatabase, so deleting them must clear the device
     * tables and the scheduled alarm while the server's row count stays as it was.
     */
    @Test
    public void remindersAndTimersAreListedAndDeletedOnTheDeviceOnly() throws Exception {
        FirmServer server = signedIn();
        // A billed hour dated today adds a third server entry for today.
        server.store().table("activities").add(billedHour(0));
        // Taken after the add, so the final comparison shows that no local delete reached the
        // server.
        int serverRows = server.store().table("activities").size();
        // daysAgo subtracts its argument, so -1 gives the same clock time tomorrow.
        Calendar tomorrow = daysAgo(-1);
        PLDatabase db = AppController.getInstance().getPLDatabase();
        // The database is opened around these writes and closed before the screen opens.
        db.open();
        // As the reminder editor saves one, and as a stopped timer is left.
        db.addReminderEntry("Orion Industries", 1, ORION_SUIT, 2, "Court Appearance",
                tomorrow.getTimeInMillis(), tomorrow.getTimeInMillis(), "Mention the matter", 4711);
        // The timer starts an hour ago; updateTimer then ends it 45 minutes later, 45 * 60000 =
        // 2700000 ms, with the text "00:45:00" that its row shows as "Worked Duration - 00:45".
        long start = System.currentTimeMillis() - 3600000L;
        long timerId = db.addNewTimer("Zenith Realty LLP", 5, ZENITH_WRIT, start, start, 1, start, 0);
        db.updateTimer(timerId, start + 45 * 60000L, 0, 0, 0, "00:45:00");
        db.close();
        // The alarm uses 4711, the id stored with the reminder above, so deleting the reminder can
        // find and cancel this alarm.
        UtilsAndConstants.setActivityReminder(RuntimeEnvironment.getApplication(), 4711, tomorrow.getTimeInMillis(), ORION_SUIT, "Court Appearance");
        TabbedActivity landing = openActivitiesTab();
        RecyclerView list = tab(landing).findViewById(R.id.main_recycler);

        // Today's three entries and the reminder, then only what is kept on the device.
        waitFor(() -> text(landing, R.id.count_view).equals("4") ? true : null);
        select(landing, R.id.data_filter_spinner, "Reminders");
        // The count and the reminder's row together mark the Reminders load as done.
        waitFor(() -> text(landing, R.id.count_view).equals("1") && shows(list, "Court Appearance") ? true : null);
        frames();
        assertTrue(shows(list, "Worked Duration - 00:45"));
        assertFalse(shows(list, "Worked - 02:30"));
        assertFalse(shows(list, "Worked - 01:15"));

        swipeToDelete(list, row(list, "Court Appearance"));
        ((AlertDialog) waitFor(ActivitiesFragmentTest::shownDialog)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(landing, R.id.count_view).equals("0") ? true : null);
        frames();
        AlarmManager alarms = (AlarmManager) landing.getSystemService(Context.ALARM_SERVICE);
        // Deleting the reminder also cancelled its alarm, leaving nothing scheduled.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        swipeToDelete(list, row(list, "Worked Duration - 00:45"));
        ((AlertDialog) waitFor(ActivitiesFragmentTest::shownDialog)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The tap empties the list at once; wait for the reload it starts, which reads the database.
        waitFor(() -> list.getAdapter().getItemCount() == 0
                && !((SwipeRefreshLayout) tab(landing).findViewById(R.id.swipeRefreshLayout)).isRefreshing() ? true : null);

        // Reopened to read the device tables directly: no local activity and no timer may remain.
        db.open();
        assertTrue(db.getAllLocalActivityEntries().isEmpty());
        assertTrue(db.getAllTimerEntries().isEmpty());
        db.close();
        // The server table has exactly as many rows as before the screen opened.
        assertEquals(serverRows, server.store().table("activities").size());
    }

    /**
     * Billed entries and case-status entries are refused on tap and swipe with a toast, and an
     * entry billed on the server after the list loaded passes the confirmation but is refused by
     * the server.
     */
    @Test
    public void billedAndCaseStatusEntriesAreKept() throws Exception {
        FirmServer server = signedIn();
        // Dated two days back, beside that day's case-status update.
        server.store().table("activities").add(billedHour(2));
        int serverRows = server.store().table("activities").size();
        TabbedActivity landing = openActivitiesTab();
        RecyclerView list = tab(landing).findViewById(R.id.main_recycler);
        waitFor(() -> text(landing, R.id.count_view).equals("2") ? true : null);

        // Two days back: the case-status update on the Orion suit and the billed hour.
        tab(landing).findViewById(R.id.action_prev).performClick();
        // Each action_prev tap moves the tab one day back; one day back holds one entry, two days
        // back two.
        waitFor(() -> text(landing, R.id.count_view).equals("1") ? true : null);
        tab(landing).findViewById(R.id.action_prev).performClick();
        waitFor(() -> text(landing, R.id.count_view).equals("2") ? true : null);
        frames();

        row(list, "Worked - 01:15").performClick();
        assertEquals("Billed, you can't edit this entry!", ShadowToast.getTextOfLatestToast());
        // The billed row starts no editor; the toast is its only effect.
        assertNull(shadowOf(landing).getNextStartedActivity());
        swipeToDelete(list, row(list, "Worked - 01:15"));
        assertEquals("Billed, you can't delete this entry!", ShadowToast.getTextOfLatestToast());
        swipeToDelete(list, row(list, "Court - Bombay High Court"));
        assertEquals("You can't delete this entry!", ShadowToast.getTextOfLatestToast());
        // Neither refused swipe opened a confirmation dialog.
        assertNull(shownDialog());

        // Billed on the server after the list was loaded: the server refuses and says why.
        tab(landing).findViewById(R.id.action_next).performClick();
        // Two action_next taps return to today.
        waitFor(() -> text(landing, R.id.count_view).equals("1") ? true : null);
        tab(landing).findViewById(R.id.action_next).performClick();
        waitFor(() -> text(landing, R.id.count_view).equals("2") && shows(list, "Worked - 02:30") ? true : null);
        frames();
        // Only the server copy changes, so the list still treats entry 101 as unbilled and asks
        // for confirmation.
        for (JsonObject a : server.store().table("activities")) {
            if (a.get("ActivityId").getAsLong() == 101) a.addProperty("BillStatus", "Billed");
        }
        swipeToDelete(list, row(list, "Worked - 02:30"));
        ((AlertDialog) waitFor(ActivitiesFragmentTest::shownDialog)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's refusal comes back as a dialog carrying its message, found by polling for a
        // showing dialog whose views show that text.
        AlertDialog refusal = (AlertDialog) waitFor(() -> {
            Dialog d = shownDialog();
            return d != null && shows(d.getWindow().getDecorView(), "Billed, you can't delete this entry!") ? d : null;
        });
        assertTrue(refusal.isShowing());
        // The refused delete left every server row in place.
        assertEquals(serverRows, server.store().table("activities").size());
    }

    /**
     * Two fast action_prev taps start overlapping loads; the list must end with only the second
     * day's row, and the RecyclerView must hold just two item decorations however many loads
     * finished.
     */
    @Test
    public void quickPagingListsOnlyTheDayReachedWithOneSwipeHelper() throws Exception {
        signedIn();
        TabbedActivity landing = openActivitiesTab();
        RecyclerView list = tab(landing).findViewById(R.id.main_recycler);
        waitFor(() -> text(landing, R.id.count_view).equals("2") ? true : null);

        // Two taps before the first day back has loaded: only the case-status update two days back.
        tab(landing).findViewById(R.id.action_prev).performClick();
        tab(landing).findViewById(R.id.action_prev).performClick();
        waitFor(() -> shows(list, "Court - Bombay High Court") ? true : null);
        frames();
        // One row only, the case-status update, with nothing kept from the day passed over.
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(shows(list, "Worked - 01:00"));
        // However many loads had rows, one swipe helper and its button painter.
        assertEquals(2, list.getItemDecorationCount());
    }

    /** A billed hour of Asha's on the Zenith writ, days ago. */
    private static JsonObject billedHour(int days) {
        // Shaped as a server activities row with id 901; hours are strings in the "01.15" form,
        // which the list shows as "Worked - 01:15".
        JsonObject billed = new JsonObject();
        billed.addProperty("ActivityId", 901);
        billed.addProperty("ActivityFlag", "Time");
        billed.addProperty("UserId", 11);
        billed.addProperty("MatterId", 5);
        // Formatted with the app's own date formatter, so the date uses the same format as the
        // dates the app produces.
        billed.addProperty("ActivityDate", AppController.getInstance().getDateFormatter().format(daysAgo(days).getTime()));
        billed.addProperty("WorkedHours", "01.15");
        billed.addProperty("BillableHours", "01.15");
        billed.addProperty("BillStatus", "Billed");
        return billed;
    }

    private static TabbedActivity openActivitiesTab() throws Exception {
        // setup takes the activity through create, start and resume before the tab is chosen.
        TabbedActivity landing = Robolectric.buildActivity(TabbedActivity.class).setup().get();
        ((BottomNavigationView) landing.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_activities);
        // Runs the fragment switch the selection posts, so the Activities fragment and its views
        // exist on return.
        shadowOf(Looper.getMainLooper()).idle();
        // The dashboard tab's startup loads hold up a progress dialog; let them land first.
        waitFor(() -> shownDialog() == null ? true : null);
        return landing;
    }

    /** The Activities tab's view (the Contacts tab has a list of the same id). */
    private static View tab(TabbedActivity landing) {
        // A missing fragment, or one without a view, ends in a NullPointerException here.
        return landing.getSupportFragmentManager().findFragmentByTag("3").getView();
    }

    /** Lets the main looper's clock run on, so that pending layout and animation frames run. */
    private static void frames() {
        // Advancing the clock by 100 ms also runs delayed posts that fall due within that time,
        // which idle alone leaves waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Calendar daysAgo(int days) {
        // Keeps the current time of day; daysAgo(3) is the same clock time three calendar days
        // back.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    /** Sets the range in the range picker the custom-range choice opened, from end first. */
    private static void pickRange(TabbedActivity landing, Calendar from, Calendar to) throws Exception {
        AlertDialog picker = (AlertDialog) waitFor(ActivitiesFragmentTest::shownDialog);
        // One DatePicker serves both ends; tapping from_date or to_date chooses which end the next
        // updateDate sets.
        DatePicker date = picker.findViewById(R.id.date_picker);
        picker.findViewById(R.id.from_date).performClick();
        date.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.to_date).performClick();
        date.updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
        // The positive button applies the range, and idling runs the reload it starts.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drags the row to the left past its delete button, lets it settle open and taps the button.
     */
    private static void swipeToDelete(RecyclerView list, View row) {
        // Touches land at the row's vertical middle, 10 px inside its right edge, in list
        // coordinates since a child's bounds are relative to the list.
        float y = row.getTop() + row.getHeight() / 2f;
        float startX = row.getRight() - 10;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, startX, y);
        // Six moves of 40 px take the finger 240 px left; a draw follows each one, because the
        // swipe helper moves the row and paints its button while the list draws.
        for (int i = 1; i <= 6; i++) {
            touch(list, down, MotionEvent.ACTION_MOVE, startX - 40 * i, y);
            draw(list);
        }
        // Lifts where the last move ended, 240 px left of the start.
        touch(list, down, MotionEvent.ACTION_UP, startX - 240, y);
        draw(list);
        // A second of clock time lets the settle animation finish before the button is hit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw(list);
        // The tap goes 20 px inside the row's right edge, where the opened row reveals its button;
        // both events share one down time, making a single tap.
        float buttonX = row.getRight() - 20;
        long tap = SystemClock.uptimeMillis();
        touch(list, tap, MotionEvent.ACTION_DOWN, buttonX, y);
        touch(list, tap, MotionEvent.ACTION_UP, buttonX, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(RecyclerView list, long downTime, int action, float x, float y) {
        // The gesture's down time is passed in and the event time is now, as in a real gesture;
        // metaState 0 means no modifier keys.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        // Recycled after dispatch because obtain takes events from a pool; idling then runs
        // whatever the touch posted.
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void draw(RecyclerView list) {
        // A Canvas with no bitmap draws nowhere but still runs the list's item decorations.
        list.draw(new Canvas());
    }

    private static Dialog shownDialog() {
        // A dismissed dialog counts as none, so a caller polling for a new dialog sees null until
        // one is actually showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String text(TabbedActivity landing, int id) {
        // Searches the whole activity rather than the Activities tab's view.
        return ((TextView) landing.findViewById(id)).getText().toString();
    }

    private static void select(TabbedActivity landing, int spinnerId, String item) {
        Spinner spinner = landing.findViewById(spinnerId);
        // Each item is compared by its toString, and setSelection runs without animation for a
        // match.
        for (int i = 0; i < spinner.getCount(); i++) {
            // As a pick does: the listener hears of it on the next layout.
            if (item.equals(spinner.getItemAtPosition(i).toString())) spinner.setSelection(i, false);
        }
        // If no item matched, the selection stays unchanged and this fails naming both the wanted
        // and the current item.
        assertEquals(item, spinner.getSelectedItem().toString());
        frames();
    }

    /** The list's row that shows text. */
    private static View row(RecyclerView list, String text) {
        // Only attached children are searched, that is rows laid out at the moment; children that
        // aren't ViewGroups are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof ViewGroup && shows(child, text)) return child;
        }
        // For any non-null text this fails with a message naming the missing row, so the return
        // after it isn't reached.
        assertNull("no row shows " + text, text);
        return null;
    }
}
