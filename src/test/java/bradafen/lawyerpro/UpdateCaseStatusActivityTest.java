/*
 * Robolectric tests run UpdateCaseStatusActivity against the FirmServer that signedIn() returns.
 * One fills the case-status form and checks the activity row the save leaves in the server's
 * store. One checks the history tab's totals and its filtering by project, and one adds entries so
 * the history list recycles its rows while scrolling. Each test calls open(), which builds the
 * screen for matter 1 and waits for the form's stage list, and then page() to reach a tab's
 * fragment view. Every wait goes through waitFor, with lambdas that return null until their
 * condition holds and a value once it does.
 */
package bradafen.lawyerpro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import bradafen.lawyerpro.utilities.TimeCaseEntry;
import firmserver.FirmServer;

import static bradafen.lawyerpro.TestHelpers.select;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording a hearing on a contentious matter, and the matter's history tab. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCaseStatusActivityTest {

    @Test
    public void aCaseStatusIsRecorded() throws Exception {
        // The server is kept so the test can read the saved row from its store after the screen
        // finishes.
        FirmServer server = signedIn();
        // open() returns only once the stage spinner has loaded, so the selects below can find
        // their choices.
        UpdateCaseStatusActivity screen = open();
        View form = page(screen, UpdateCaseStatusActivity.AddEditTimeSheetFragment.class);
        select(form.findViewById(R.id.project_spinner), "Execution Petition");
        select(form.findViewById(R.id.task_category_spinner), "Court Appearance");
        // The hearing date is yesterday; it is also the base for the next date below.
        Calendar heard = Calendar.getInstance();
        heard.add(Calendar.DATE, -1);
        pickDate(form, R.id.activity_date, heard);
        pickTime(form, R.id.to_time, 11, 30);
        pickTime(form, R.id.from_time, 10, 0);
        select(form.findViewById(R.id.stages_spinner), "Arguments");
        ((EditText) form.findViewById(R.id.note)).setText("Arguments heard in part");
        // The Calendar is cloned because add() changes the object it is called on; without the
        // clone, heard would also move 14 days and the ActivityDate check would fail.
        Calendar next = (Calendar) heard.clone();
        next.add(Calendar.DATE, 14);
        pickDate(form, R.id.next_activity_date, next);
        select(form.findViewById(R.id.next_stages_spinner), "Judgment");
        ((EditText) form.findViewById(R.id.next_note)).setText("Orders reserved");
        // Saving is asynchronous, so the test waits for the activity to finish before it reads the
        // toast and the store.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        waitFor(() -> screen.isFinishing() ? true : null);
        assertEquals("Update Successful!", ShadowToast.getTextOfLatestToast());

        // The whole table is scanned for the note and the last match wins; if nothing matches,
        // saved stays null and the first assert throws a NullPointerException.
        JsonObject saved = null;
        for (JsonObject a : server.store().table("activities")) {
            if (a.has("Note") && a.get("Note").getAsString().equals("Arguments heard in part")) saved = a;
        }
        // Expected dates are built with the app's own formatter from the same Calendars that were
        // picked, so they match whatever pattern the app uses.
        SimpleDateFormat dates = AppController.getInstance().getDateFormatter();
        assertEquals("CaseStatus", saved.get("ActivityFlag").getAsString());
        // MatterId 1 comes from the entry that open() passes in; ProjectId and CategoryId are the
        // ids behind the spinner choices made above.
        assertEquals(1, saved.get("MatterId").getAsLong());
        assertEquals(2, saved.get("ProjectId").getAsLong());
        assertEquals(2, saved.get("CategoryId").getAsLong());
        // The rate is 6000 even though open() passes rate "0", so the saved rate does not come
        // from the intent's entry.
        assertEquals("6000", saved.get("Rate").getAsString());
        assertEquals(dates.format(heard.getTime()), saved.get("ActivityDate").getAsString());
        assertEquals("10:00", saved.get("FromTime").getAsString());
        assertEquals("11:30", saved.get("ToTime").getAsString());
        // 11:30 minus 10:00 is 1 h 30 min, which is stored as "01.30" with a dot, unlike the colon
        // form of FromTime and ToTime.
        assertEquals("01.30", saved.get("WorkedHours").getAsString());
        // StageId 4 and NextStageId 5 are the ids behind "Arguments" and "Judgment".
        assertEquals(4, saved.get("StageId").getAsLong());
        assertEquals(5, saved.get("NextStageId").getAsLong());
        assertEquals(dates.format(next.getTime()), saved.get("NextActivityDate").getAsString());
        assertEquals("Orders reserved", saved.get("NextNote").getAsString());
        assertTrue(MainActivity.reloadActivities);
    }

    @Test
    public void theHistoryTabTotalsTheMatterAndFiltersByProject() throws Exception {
        signedIn();
        UpdateCaseStatusActivity screen = open();
        ((ViewPager) screen.findViewById(R.id.container)).setCurrentItem(1);
        View history = page(screen, UpdateCaseStatusActivity.MatterHistoryFragment.class);
        TextView count = history.findViewById(R.id.count_view);
        // The spinner's first selection may set off a second load; a choice made before it lands is dropped.
        waitFor(() -> count.getText().toString().equals("4") && history.findViewById(R.id.project_spinner).isEnabled() ? true : null);
        // The title is the matter name carried by the intent's entry.
        assertEquals("Orion v. State Bank - Recovery Suit", screen.getTitle().toString());
        // The totals cover all four entries of the matter: 10:30 worked, of which 9:30 is
        // billable.
        assertEquals("Total Worked - 10:30", text(history, R.id.total_worked_hours_view));
        assertEquals("Total Billable - 09:30", text(history, R.id.total_billable_hours_view));
        RecyclerView rows = history.findViewById(R.id.history_recycler_view);
        assertEquals(4, rows.getAdapter().getItemCount());

        // The matter has no entries under "Execution Petition", so the empty message shows and the
        // count drops to 0.
        select(history.findViewById(R.id.project_spinner), "Execution Petition");
        TextView none = history.findViewById(R.id.not_found);
        waitFor(() -> none.isShown() ? true : null);
        assertEquals("No history found for this project.\nSelect another project or tap here to try again !", none.getText().toString());
        assertEquals("0", count.getText().toString());

        // Filtering to "Pleadings" leaves three rows, but Total Worked stays 10:30, so the totals
        // are for the whole matter, not the chosen project.
        select(history.findViewById(R.id.project_spinner), "Pleadings");
        waitFor(() -> count.getText().toString().equals("3") && rows.isShown() ? true : null);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("Total Worked - 10:30", text(history, R.id.total_worked_hours_view));
    }

    @Test
    public void aHistoryRowReusedWhileScrollingShowsOnlyItsOwnEntry() throws Exception {
        FirmServer server = signedIn();
        // research stays null if no row has ActivityId 106, and deepCopy below would then throw.
        JsonObject research = null;
        for (JsonObject a : server.store().table("activities")) {
            if (a.get("ActivityId").getAsLong() == 106) research = a;
        }
        // Four more research entries, enough that the list recycles its rows while scrolling.
        for (int i = 1; i <= 4; i++) {
            // Each copy is a separate deep copy with its own id (961 to 964), so the store holds
            // four new rows rather than one row shared four times.
            JsonObject more = research.deepCopy();
            more.addProperty("ActivityId", 960 + i);
            server.store().table("activities").add(more);
        }
        // The copies are added before open(), so the first history load already sees 8 entries:
        // the 4 in the seed plus the 4 added.
        UpdateCaseStatusActivity screen = open();
        ((ViewPager) screen.findViewById(R.id.container)).setCurrentItem(1);
        View history = page(screen, UpdateCaseStatusActivity.MatterHistoryFragment.class);
        RecyclerView rows = history.findViewById(R.id.history_recycler_view);
        waitFor(() -> text(history, R.id.count_view).equals("8") && history.findViewById(R.id.project_spinner).isEnabled() ? true : null);
        // Advancing the main looper by 100 ms lets queued layout work run before the list is
        // scrolled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Down to the oldest entry and back up: today's expense, on top, is bound to a row that showed time entries.
        rows.scrollBy(0, 10000);
        rows.scrollBy(0, -10000);
        View expense = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Court Fees", text(expense, R.id.category_view));
        // Each of these views must be hidden again when the row is bound to an expense; a holder
        // reused from a time entry would otherwise keep them visible.
        assertEquals(View.GONE, expense.findViewById(R.id.project_view).getVisibility());
        assertEquals(View.GONE, expense.findViewById(R.id.time).getVisibility());
        assertEquals(View.GONE, expense.findViewById(R.id.worked_hours_view).getVisibility());
        assertEquals(View.GONE, expense.findViewById(R.id.billable_hours_view).getVisibility());
    }

    /** Opens the screen as SearchMattersActivity does for matter 1, once its lists are loaded. */
    private static UpdateCaseStatusActivity open() throws Exception {
        // The entry's fields fill the form's header; its rate "0" is not what ends up saved, as
        // the first test shows.
        TimeCaseEntry entry = new TimeCaseEntry();
        entry.setMatterId(1);
        entry.setMatterName("Orion v. State Bank - Recovery Suit");
        entry.setContactName("Orion Textiles Pvt Ltd");
        entry.setBillRateType("Activity");
        entry.setRate("0");
        entry.setCurrencyName("INR");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateCaseStatusActivity.class)
                .putExtra("time_case", entry);
        // setup() takes the activity through create, start, resume and visible before the waits
        // below.
        UpdateCaseStatusActivity screen = Robolectric.buildActivity(UpdateCaseStatusActivity.class, intent).setup().get();
        View form = page(screen, UpdateCaseStatusActivity.AddEditTimeSheetFragment.class);
        Spinner stages = form.findViewById(R.id.stages_spinner);
        // The check is for more than one item, so a spinner holding only its first entry still
        // counts as not loaded.
        waitFor(() -> stages.getCount() > 1 ? true : null);
        return screen;
    }

    /**
     * Returns the view of the first attached fragment of the given class; getView() is null until
     * that fragment has created its view, and the poll keeps waiting until then.
     */
    private static View page(UpdateCaseStatusActivity screen, Class<? extends Fragment> tab) throws Exception {
        return waitFor(() -> {
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(fragment) && fragment.getView() != null) return fragment.getView();
            }
            return null;
        });
    }

    /**
     * Clicking the field opens a DatePickerDialog; the picker takes Calendar's zero-based month as
     * it is.
     */
    private static void pickDate(View page, int buttonId, Calendar day) throws Exception {
        page.findViewById(buttonId).performClick();
        DatePickerDialog picker = (DatePickerDialog) shownDialog(DatePickerDialog.class);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for the dialog to close, so the next pick cannot find this dialog as the
        // latest one still showing.
        waitFor(() -> picker.isShowing() ? null : true);
    }

    private static void pickTime(View page, int buttonId, int hour, int minute) throws Exception {
        page.findViewById(buttonId).performClick();
        TimePickerDialog picker = (TimePickerDialog) shownDialog(TimePickerDialog.class);
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> picker.isShowing() ? null : true);
    }

    /**
     * Accepts the latest dialog only if it is of the given class and is showing, so a dialog from
     * an earlier pick that has closed is never returned.
     */
    private static Dialog shownDialog(Class<? extends Dialog> kind) throws Exception {
        return waitFor(() -> kind.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
