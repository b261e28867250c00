/*
 * Exercises MainActivity under Robolectric after TestHelpers.signedIn has started a firm server
 * and signed a user in. It covers the activity list for a day, week, month, picked date and custom
 * range, the type filter, the add button's popup entries, the matter search, the running timers
 * and the upgrade prompt. Most steps go through fetch, which records how many dialogs were shown,
 * runs the action and then waits until a ProgressDialog shown after that point is no longer
 * showing, so rows are read only after the reload ends. Rows are read back from the views, and
 * timer rows carry their TimeCaseEntry as the view tag. Time moves through the main looper's
 * shadow rather than real waiting.
 */
package bradafen.lawyerpro;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import firmserver.FirmServer;

import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity, the older activities screen: its list, matter filter, add button and timers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The English locale fixes the month names whatever the default locale is. The same format
     * also parses the server's ActivityDate in stored, so both sides agree on day boundaries.
     */
    private static final SimpleDateFormat DATE = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

    @Test
    public void theActivitiesOfADayWeekAndMonthAreListedAndStepped() throws Exception {
        FirmServer server = signedIn();
        MainActivity main = open();
        // The screen opens on today: day(0) is today's midnight, formatted like the range label.
        assertEquals(DATE.format(day(0).getTime()), text(main, R.id.range));
        assertEquals(listOf("Court Fees", "Drafting"), categories(main));
        assertEquals("Total Worked - 02:30", text(main, R.id.total_worked_hours_view));
        assertEquals("Total Billable - 02:00", text(main, R.id.total_billable_hours_view));

        // The previous arrow steps the daily view back one day.
        fetch(() -> main.findViewById(R.id.action_prev).performClick());
        assertEquals(DATE.format(day(-1).getTime()), text(main, R.id.range));
        assertEquals(listOf("Client Meeting"), categories(main));
        assertEquals("Total Worked - 01:00", text(main, R.id.total_worked_hours_view));

        // Spinner position 1 switches to the week view, whose label runs from the Monday to the
        // Sunday of the current week.
        fetch(() -> select(main, R.id.date_filter_spinner, 1));
        Calendar monday = day(0);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DATE, -1);
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DATE, 6);
        assertEquals(DATE.format(monday.getTime()) + " - " + DATE.format(sunday.getTime()), text(main, R.id.range));
        // The expected row count is taken from the server for the same Monday-to-Sunday span, so
        // the test holds on any weekday.
        assertEquals(stored(server, monday, sunday), categories(main).size());

        // The next arrow moves a whole week, and the week after the current one holds no entries,
        // so the not-found view appears.
        fetch(() -> main.findViewById(R.id.action_next).performClick());
        monday.add(Calendar.DATE, 7);
        sunday.add(Calendar.DATE, 7);
        assertEquals(DATE.format(monday.getTime()) + " - " + DATE.format(sunday.getTime()), text(main, R.id.range));
        assertEquals(0, categories(main).size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.not_found).getVisibility());

        fetch(() -> select(main, R.id.date_filter_spinner, 2));
        Calendar first = day(0);
        first.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = day(0);
        // getActualMaximum gives the real last day of the month, for example 30 for April or 29
        // for a February in a leap year.
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        // The month view labels the range as month and year, not as two dates.
        assertEquals(new SimpleDateFormat("MMM - yyyy", Locale.ENGLISH).format(day(0).getTime()), text(main, R.id.range));
        assertEquals(stored(server, first, last), categories(main).size());
    }

    @Test
    public void aPickedDateOrCustomRangeIsListedAndFilteredByType() throws Exception {
        signedIn();
        MainActivity main = open();

        // Tapping the range label in the daily view opens the dialog fragment tagged date_picker;
        // dialog() idles the looper first so the fragment is attached.
        main.findViewById(R.id.range).performClick();
        AlertDialog datePicker = dialog(main, "date_picker");
        Calendar twoDaysAgo = day(-2);
        ((DatePicker) datePicker.findViewById(R.id.date_picker)).updateDate(twoDaysAgo.get(Calendar.YEAR),
                twoDaysAgo.get(Calendar.MONTH), twoDaysAgo.get(Calendar.DAY_OF_MONTH));
        fetch(() -> datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals(DATE.format(twoDaysAgo.getTime()), text(main, R.id.range));
        assertEquals(listOf("Bombay High Court"), categories(main));

        // Position 3 is the custom range, and its picker appears only after the selection is
        // handled, hence the waitFor.
        select(main, R.id.date_filter_spinner, 3);
        AlertDialog rangePicker = waitFor(() -> dialog(main, "range_picker"));
        // Only the start date is changed here, and the end stays at the date picked above, as the
        // label check that follows shows.
        Calendar from = day(-8);
        ((DatePicker) rangePicker.findViewById(R.id.date_picker)).updateDate(from.get(Calendar.YEAR),
                from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        fetch(() -> rangePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals(DATE.format(from.getTime()) + " - " + DATE.format(twoDaysAgo.getTime()), text(main, R.id.range));
        // A custom range has no previous step, so the arrow is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.action_prev).getVisibility());
        assertEquals(listOf("Bombay High Court", "Court Appearance"), categories(main));

        // Case Status is the third kind in the list but the server's type 3; Time Sheets are type 1.
        fetch(() -> select(main, R.id.data_filter_spinner, 2));
        assertEquals(listOf("Bombay High Court"), categories(main));
        // The type filter stays at position 1 for the rest of this test, so the narrower range
        // below is also filtered to that type.
        fetch(() -> select(main, R.id.data_filter_spinner, 1));
        assertEquals(listOf("Court Appearance"), categories(main));

        // While a custom range is active, tapping the label reopens the range picker rather than
        // the single-date picker.
        main.findViewById(R.id.range).performClick();
        AlertDialog narrower = waitFor(() -> dialog(main, "range_picker"));
        Calendar threeDaysAgo = day(-3);
        ((DatePicker) narrower.findViewById(R.id.date_picker)).updateDate(threeDaysAgo.get(Calendar.YEAR),
                threeDaysAgo.get(Calendar.MONTH), threeDaysAgo.get(Calendar.DAY_OF_MONTH));
        fetch(() -> narrower.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals(DATE.format(threeDaysAgo.getTime()) + " - " + DATE.format(twoDaysAgo.getTime()), text(main, R.id.range));
        assertEquals(0, categories(main).size());

        // The start keeps the time of day the date was picked at, yet the range may end on the day it starts.
        main.findViewById(R.id.range).performClick();
        AlertDialog oneDay = waitFor(() -> dialog(main, "range_picker"));
        // Tapping to_date switches the picker to the end date, which is then set to the same day
        // as the start.
        oneDay.findViewById(R.id.to_date).performClick();
        ((DatePicker) oneDay.findViewById(R.id.date_picker)).updateDate(threeDaysAgo.get(Calendar.YEAR),
                threeDaysAgo.get(Calendar.MONTH), threeDaysAgo.get(Calendar.DAY_OF_MONTH));
        fetch(() -> oneDay.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals(DATE.format(threeDaysAgo.getTime()) + " - " + DATE.format(threeDaysAgo.getTime()), text(main, R.id.range));
    }

    @Test
    public void theAddButtonsEntriesOpenTheirScreensWithOrWithoutAMatter() throws Exception {
        signedIn();
        MainActivity main = open();

        // With no matter picked, each entry opens the matter search with its own action code. A
        // request code of -1 is how Robolectric reports a plain startActivity, and only the
        // timer's search is started for a result, with code 100.
        assertSearch(add(main, "TimeSheet"), 1, -1);
        assertSearch(add(main, "Case Status"), 3, -1);
        assertSearch(add(main, "Expense"), 2, -1);
        assertSearch(add(main, "Reminder"), 7, -1);
        IntentForResult timerSearch = add(main, "Timer");
        assertSearch(timerSearch, 4, 100);

        // The matter search hands the chosen matter back, and the timer starts for it.
        SearchMattersActivity search = Robolectric.buildActivity(SearchMattersActivity.class, timerSearch.intent).setup().get();
        tap(search.findViewById(R.id.matters_recyclerView), "Meera Kapoor - Property Dispute");
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // receiveResult delivers the search's result intent to MainActivity as the system would,
        // and that starts the timer for the chosen matter.
        shadowOf(main).receiveResult(timerSearch.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("Timer Started!", ShadowToast.getTextOfLatestToast());
        assertEquals("Meera Kapoor - Property Dispute", timerText(main, 0, R.id.matter_view));
        assertEquals(1, activeTimers().size());

        // Once a local suggestion picks a matter, the list is filtered to it and each entry opens
        // its editor directly, with the matter id 1 in the serialized TimeCaseEntry.
        fetch(() -> pickSuggestion(main, "Orion v", "Orion v. State Bank - Recovery Suit"));
        assertEquals(listOf("Court Fees", "Drafting"), categories(main));
        assertEditor(add(main, "TimeSheet"), AddEditTimeSheetActivity.class);
        assertEditor(add(main, "Case Status"), UpdateCaseStatusActivity.class);
        assertEditor(add(main, "Expense"), AddEditExpenseActivity.class);
        assertEditor(add(main, "Reminder"), AddEditReminderActivity.class);
        // With a matter already picked, Timer starts a timer without opening any screen, so
        // nothing is started and add returns null.
        assertNull(add(main, "Timer"));
        // The new timer is added as the second row, after the one started from the search.
        assertEquals("Orion v. State Bank - Recovery Suit", timerText(main, 1, R.id.matter_view));
        assertEquals(2, activeTimers().size());
    }

    @Test
    public void aMatterPickedFromARemoteSearchFiltersTheList() throws Exception {
        signedIn();
        MainActivity main = open();
        PLDatabase db = AppController.getInstance().getPLDatabase();
        db.open();
        // Clearing the local recent matters leaves the suggestions empty, so the matter can only
        // come from the remote request dialog.
        db.deleteAllRecentMatters();
        db.close();

        shadowOf(main).clickMenuItem(R.id.action_search);
        TextView searchView = main.findViewById(R.id.search_view);
        searchView.setText("Meera");
        assertEquals(0, ((AutoCompleteTextView) searchView).getAdapter().getCount());
        shadowOf(main).clickMenuItem(R.id.action_request);
        Dialog picker = waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        // The picker's rows come from a remote search, so the tap runs inside fetch and waits for
        // the reload that follows.
        fetch(() -> tap(picker.getWindow().getDecorView(), "Meera Kapoor - Property Dispute"));
        // The search field shows the picked matter followed by its contact in brackets.
        assertEquals("Meera Kapoor - Property Dispute(Ms. Meera Kapoor)", searchView.getText().toString());
        // The picked matter has nothing today; its entry is one day back, which the previous arrow
        // shows.
        assertEquals(0, categories(main).size());
        fetch(() -> main.findViewById(R.id.action_prev).performClick());
        assertEquals(listOf("Client Meeting"), categories(main));

        // The picked matter is kept among the local suggestions.
        db.open();
        // The matter picked remotely is saved as a recent matter with id 3.
        assertEquals(3, db.getRecentMattersByCriteria("Meera").get(0).getMatterId());
        db.close();

        fetch(() -> main.findViewById(R.id.action_next).performClick());
        assertEquals(0, categories(main).size());
        // Cancelling the search hides its bar and reloads today's list without the matter filter.
        fetch(() -> shadowOf(main).clickMenuItem(R.id.action_cancel));
        assertEquals(View.GONE, main.findViewById(R.id.search_layout).getVisibility());
        assertEquals(listOf("Court Fees", "Drafting"), categories(main));
    }

    @Test
    public void timersRunPauseResumeStopAreDeletedAndBecomeATimesheet() throws Exception {
        signedIn();
        MainActivity main = open();
        fetch(() -> pickSuggestion(main, "Orion v", "Orion v. State Bank - Recovery Suit"));
        add(main, "Timer");
        // The tick comes back a second later, not at once: the main thread goes idle.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop is capped at 100 tasks, so a tick that reposted itself at once would leave the
        // looper busy and fail the idle check.
        for (int i = 0; i < 100 && !looper.isIdle(); i++) looper.runOneTask();
        assertTrue(looper.isIdle());
        add(main, "Timer");
        // Moving the first timer's start back 61 seconds makes its next tick show one minute.
        started(main, 0, 61);
        assertTrue(timerText(main, 0, R.id.timer_tick_view).startsWith("00:01:"));

        timer(main, 1).findViewById(R.id.delete_button).performClick();
        // A deleted timer's row is hidden rather than removed, so the running timer stays at index
        // 0.
        assertEquals(View.GONE, timer(main, 1).getVisibility());
        assertEquals(1, activeTimers().size());

        timer(main, 0).findViewById(R.id.pause_resume_button).performClick();
        assertEquals("Timer Paused!", ShadowToast.getTextOfLatestToast());
        // The stored timer state reads -1 while paused and 1 while running.
        assertEquals(-1, activeTimers().get(0).getTimerState());
        String paused = timerText(main, 0, R.id.timer_tick_view);
        // Thirty seconds pass on the looper clock while paused, and the shown time must not
        // change.
        looper.idleFor(Duration.ofSeconds(30));
        assertEquals(paused, timerText(main, 0, R.id.timer_tick_view));
        timer(main, 0).findViewById(R.id.pause_resume_button).performClick();
        assertEquals("Timer Resumed!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, activeTimers().get(0).getTimerState());
        started(main, 0, 60);
        assertTrue(timerText(main, 0, R.id.timer_tick_view).startsWith("00:02:"));

        // Stopping removes the timer from the active entries. The tick view then shows only hours
        // and minutes, and the time view shows the entry's start and stop times.
        timer(main, 0).findViewById(R.id.start_stop_button).performClick();
        assertTrue(activeTimers().isEmpty());
        assertEquals("00:02", timerText(main, 0, R.id.timer_tick_view));
        assertEquals("Start - " + entryOf(main, 0).getStartTime() + "\t\tStop - " + entryOf(main, 0).getEndTime(),
                timerText(main, 0, R.id.time));
        // Confirming the stop dialog opens the timesheet editor for a result with request code
        // 200, passing the stopped entry marked as a Timer with the Activity bill rate type.
        AlertDialog stopped = waitFor(() -> dialog(main, "stop_dialog"));
        stopped.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult timesheet = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AddEditTimeSheetActivity.class.getName(), timesheet.intent.getComponent().getClassName());
        assertEquals(200, timesheet.requestCode);
        TimeCaseEntry entry = (TimeCaseEntry) timesheet.intent.getSerializableExtra("time_case");
        assertEquals("Timer", entry.getActivityFlag());
        assertTrue(entry.getDuration().startsWith("00:02:"));
        assertEquals("Activity", entry.getBillRateType());

        AddEditTimeSheetActivity editor = saveTimesheet(timesheet);
        // The editor's result code is returned with no data, and that removes the timer row and
        // reloads the list with the new Research timesheet first.
        fetch(() -> shadowOf(main).receiveResult(timesheet.intent, shadowOf(editor).getResultCode(), null));
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.timer_container)).getChildCount());
        assertEquals(listOf("Research", "Court Fees", "Drafting"), categories(main));
    }

    @Test
    public void aRunningTimersTickEndsWhenTheRowsAreRebuiltAndWhenTheScreenCloses() throws Exception {
        signedIn();
        // The controller is kept so that the test can drive the screen's lifecycle itself.
        ActivityController<MainActivity> controller = openController();
        MainActivity main = controller.get();
        fetch(() -> pickSuggestion(main, "Orion v", "Orion v. State Bank - Recovery Suit"));
        add(main, "Timer");
        add(main, "Timer");
        // Here the second row is the one stopped, so the still-running first row is the one whose
        // tick outlives the rebuild.
        started(main, 1, 61);
        timer(main, 1).findViewById(R.id.start_stop_button).performClick();
        waitFor(() -> dialog(main, "stop_dialog")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult timesheet = shadowOf(main).getNextStartedActivityForResult();
        AddEditTimeSheetActivity editor = saveTimesheet(timesheet);
        // The stopped timer's row goes with its timesheet; the running one's tick must not look
        // for the row it had.
        fetch(() -> shadowOf(main).receiveResult(timesheet.intent, shadowOf(editor).getResultCode(), null));
        // Two seconds of ticks run after the rows are rebuilt. The test passes only if those ticks
        // do not fail while looking for the row that was removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, activeTimers().size());

        add(main, "Timer");
        TextView tick = timer(main, 0).findViewById(R.id.timer_tick_view);
        String shown = tick.getText().toString();
        // After the screen is destroyed, the start is moved back and a second is idled, and the
        // tick text must stay as it was.
        controller.pause().stop().destroy();
        started(main, 0, 61);
        assertEquals(shown, tick.getText().toString());
    }

    @Test
    public void aReminderSavedFromTheAddButtonReloadsTheList() throws Exception {
        signedIn();
        ActivityController<MainActivity> controller = openController();
        MainActivity main = controller.get();
        fetch(() -> pickSuggestion(main, "Orion v", "Orion v. State Bank - Recovery Suit"));
        IntentForResult started = add(main, "Reminder");
        // The main screen is paused while the reminder editor is open, so the later resume is what
        // reloads its list.
        controller.pause();

        AddEditReminderActivity reminder = Robolectric.buildActivity(AddEditReminderActivity.class, started.intent).setup().get();
        ((Spinner) reminder.findViewById(R.id.task_category_spinner)).setSelection(1);
        shadowOf(reminder).clickMenuItem(R.id.action_save);
        assertTrue(reminder.isFinishing());
        // Resuming runs inside fetch because it starts a reload, and the new reminder appears as
        // the first row with the matter's contact.
        fetch(controller::resume);
        assertEquals(listOf("Drafting", "Court Fees", "Drafting"), categories(main));
        ViewGroup first = (ViewGroup) ((ViewGroup) main.findViewById(R.id.activities_container)).getChildAt(0);
        assertEquals("Orion Textiles Pvt Ltd", ((TextView) first.findViewById(R.id.contact_view)).getText().toString());
    }

    @Test
    public void aNewerLiveVersionPromptsAnUpgradeAndAnEqualOneDoesNot() throws Exception {
        FirmServer server = signedIn();
        MainActivity main = open();
        String message = "You are using an older version of " + main.getString(R.string.app_name)
                + ".\nClick on 'OK' to install 3.8";
        // No prompt appears before the server's settings are changed.
        assertNull(upgradePrompt());

        // The change is made in the server's store, so the screen only sees it on its next fetch,
        // which the previous arrow starts.
        server.store().table("settings").get(0).addProperty("AppVersion", "3.8");
        fetch(() -> main.findViewById(R.id.action_prev).performClick());
        AlertDialog prompt = waitFor(MainActivityTest::upgradePrompt);
        assertEquals(message, ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store page for the app's package.
        assertEquals("market://details?id=bradafen.lawyerpro", shadowOf(main).getNextStartedActivity().getDataString());
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Opens the timesheet a stopped timer started, picks Research and saves it. */
    private static AddEditTimeSheetActivity saveTimesheet(IntentForResult timesheet) throws Exception {
        AddEditTimeSheetActivity editor = Robolectric.buildActivity(AddEditTimeSheetActivity.class, timesheet.intent).setup().get();
        // The resources layout becomes visible once the editor has loaded, and only then is the
        // category spinner ready to be set.
        waitFor(() -> editor.findViewById(R.id.resources_layout).getVisibility() == View.VISIBLE ? true : null);
        TestHelpers.select(editor.findViewById(R.id.task_category_spinner), "Research");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // Saving finishes the editor, which the caller waits for before handing its result code to
        // MainActivity.
        waitFor(() -> editor.isFinishing() ? true : null);
        return editor;
    }

    /** The shown upgrade prompt, or null. */
    private static AlertDialog upgradePrompt() {
        // Every shown dialog is scanned, not just the latest one, because a progress dialog from
        // the fetch may come after the prompt.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing()) {
                TextView message = shown.findViewById(android.R.id.message);
                if (message != null && message.getText().toString().startsWith("You are using an older version")) {
                    return (AlertDialog) shown;
                }
            }
        }
        return null;
    }

    /**
     * Moves a running timer's start back by that many seconds, as if it had run that long (its
     * row keeps the entry it counts from), and lets the next tick show it.
     */
    private static void started(MainActivity main, int row, int seconds) {
        TimeCaseEntry entry = entryOf(main, row);
        // The row's tag is the same entry the tick counts from, so moving its start back changes
        // the shown time. The long literal keeps the product in long arithmetic.
        entry.setTimerStartTime(entry.getTimerStartTime() - seconds * 1000L);
        // One second of looper time lets exactly the next scheduled tick redraw the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static TimeCaseEntry entryOf(MainActivity main, int row) {
        return (TimeCaseEntry) timer(main, row).getTag();
    }

    private static View timer(MainActivity main, int row) {
        return ((ViewGroup) main.findViewById(R.id.timer_container)).getChildAt(row);
    }

    /** Taps the add button and the entry with that title; gives back the screen it started. */
    private static IntentForResult add(MainActivity main, String title) {
        // The add button opens a popup whose content is a ListView. Each entry view is built from
        // the adapter and clicked directly, so the entry's own click listener does the work.
        main.findViewById(R.id.fab).performClick();
        ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            View entry = entries.getAdapter().getView(i, null, entries);
            if (title.equals(((TextView) entry.findViewById(R.id.title)).getText().toString())) {
                entry.performClick();
                // This returns null when the entry started no screen. If no entry has that title,
                // the helper throws an AssertionError.
                return shadowOf(main).getNextStartedActivityForResult();
            }
        }
        throw new AssertionError("no entry " + title);
    }

    private static void assertSearch(IntentForResult started, int action, int requestCode) {
        assertEquals(SearchMattersActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(action, started.intent.getIntExtra("action", 0));
        assertEquals(requestCode, started.requestCode);
    }

    private static void assertEditor(IntentForResult started, Class<?> editor) {
        assertEquals(editor.getName(), started.intent.getComponent().getClassName());
        // Matter id 1 is the matter the suggestion helper picked.
        assertEquals(1, ((TimeCaseEntry) started.intent.getSerializableExtra("time_case")).getMatterId());
    }

    /** Types into the matter search and taps the local suggestion for that matter. */
    private static void pickSuggestion(MainActivity main, String typed, String matter) {
        shadowOf(main).clickMenuItem(R.id.action_search);
        AutoCompleteTextView searchView = main.findViewById(R.id.search_view);
        searchView.setText(typed);
        ListAdapter suggestions = searchView.getAdapter();
        for (int i = 0; i < suggestions.getCount(); i++) {
            View row = suggestions.getView(i, null, (ViewGroup) main.findViewById(R.id.search_layout));
            if (matter.equals(((TextView) row.findViewById(R.id.main_label)).getText().toString())) {
                // The item listener is called directly with a null parent, with the row built from
                // the adapter and its position as the id.
                searchView.getOnItemClickListener().onItemClick(null, row, i, i);
                return;
            }
        }
        throw new AssertionError("no suggestion " + matter);
    }

    /** Taps the row under root that shows text. */
    private static void tap(View root, String text) {
        // A fixed 1080 by 1920 measure and layout lets lazily laid-out lists such as a
        // RecyclerView create their child rows before the text is searched.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        View shown = find(root, text);
        while (!shown.hasOnClickListeners()) shown = (View) shown.getParent();
        shown.performClick();
    }

    private static View find(View view, String text) {
        // The search is depth-first and returns the first view whose text matches exactly, or
        // null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String timerText(MainActivity main, int row, int id) {
        ViewGroup timers = main.findViewById(R.id.timer_container);
        return ((TextView) timers.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static List<TimeCaseEntry> activeTimers() {
        PLDatabase db = AppController.getInstance().getPLDatabase();
        db.open();
        // The database is opened and closed around each read, as elsewhere in these tests.
        List<TimeCaseEntry> timers = db.getActiveTimerEntry();
        db.close();
        return timers;
    }

    /** The shown dialog of the dialog fragment with that tag, or null. */
    private static AlertDialog dialog(MainActivity main, String tag) {
        // Idling first commits any pending fragment transaction, so a dialog fragment that was
        // just requested can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing()
                ? null : (AlertDialog) fragment.getDialog();
    }

    private static MainActivity open() throws Exception {
        return openController().get();
    }

    /** Starts the screen and waits for its first fetch. */
    private static ActivityController<MainActivity> openController() throws Exception {
        // The dialogs already shown are counted before setup, so only a progress dialog from this
        // screen's first load can end the wait.
        List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> fetched(before.size()));
        return controller;
    }

    /** Runs an action that starts a fetch and waits until its progress dialog is gone. */
    private static void fetch(Runnable action) throws Exception {
        int before = ShadowDialog.getShownDialogs().size();
        action.run();
        waitFor(() -> fetched(before));
    }

    /**
     * This returns null rather than false while nothing matches, like the other waitFor conditions
     * in this class.
     */
    private static Boolean fetched(int from) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Only dialogs shown after index from are checked, and a ProgressDialog among them that is
        // no longer showing marks the fetch as done.
        for (int i = from; i < shown.size(); i++) {
            if (shown.get(i) instanceof ProgressDialog && !shown.get(i).isShowing()) return true;
        }
        return null;
    }

    private static void select(MainActivity main, int spinnerId, int position) {
        ((Spinner) main.findViewById(spinnerId)).setSelection(position);
    }

    /** The category (or court) shown on each activity row, in order. */
    private static List<String> categories(MainActivity main) {
        ViewGroup rows = main.findViewById(R.id.activities_container);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.category_view)).getText().toString());
        }
        // Every read of the rows also checks that the count label matches how many rows are shown.
        assertEquals(String.valueOf(shown.size()), text(main, R.id.count_view));
        return shown;
    }

    /** How many of Asha's entries the firm server holds from one midnight to another. */
    private static int stored(FirmServer server, Calendar from, Calendar to) throws Exception {
        int count = 0;
        for (JsonObject a : server.store().table("activities")) {
            // Parsed dates fall at midnight, so comparing them with the midnight bounds counts
            // both the first and the last day.
            Date date = DATE.parse(a.get("ActivityDate").getAsString());
            // 11 is the user id that the login test finds saved after sign-in.
            if (a.get("UserId").getAsLong() == 11 && !date.before(from.getTime()) && !date.after(to.getTime())) count++;
        }
        return count;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Midnight of today plus offset days. */
    private static Calendar day(int offset) {
        // The calendar uses the default time zone, the same one the screen's labels use.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // The offset is added after the time is zeroed, so day(-1) is yesterday's midnight, and
        // Calendar rolls over month and year ends.
        day.add(Calendar.DATE, offset);
        return day;
    }

    private static List<String> listOf(String... items) {
        return Arrays.asList(items);
    }
}
