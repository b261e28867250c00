/*
 * Tests time sheets saved through AddEditTimeSheetActivity to a FirmServer fixture: a new entry,
 * an edit of a stored row, an empty-category refusal, a stopped timer turned into a time sheet,
 * and the toast of an offline save. Each test opens the screen with a TimeCaseEntry extra and
 * waits until its lists are loaded. Most then save through the options menu and wait for the
 * activity to finish before reading the server's activities table. The static activity and
 * todaysActivities helpers are also used by the expense test.
 */
package bradafen.lawyerpro;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.landing.dataprovider.ActivityEntriesProvider;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import firmserver.FirmServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static bradafen.lawyerpro.TestHelpers.shows;
import static bradafen.lawyerpro.TestHelpers.select;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;

@RunWith(RobolectricTestRunner.class)
public class AddEditTimeSheetActivityTest {

    @Test
    public void aNewTimeSheetIsSavedAndListed() throws Exception {
        FirmServer server = signedIn();
        AddEditTimeSheetActivity screen = open(matterEntry());

        // The project is chosen first, then the task category.
        select(screen.findViewById(R.id.project_spinner), "Pleadings");
        select(screen.findViewById(R.id.task_category_spinner), "Drafting");
        // An hour picked, not the default last hour: that starts at 00:00 just after midnight.
        pickTime(screen, R.id.from_time, 9, 0);
        pickTime(screen, R.id.to_time, 10, 0);
        ((EditText) screen.findViewById(R.id.note)).setText("Settled the written statement");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        waitFor(() -> screen.isFinishing() ? true : null);

        JsonObject saved = activity(server, "Settled the written statement");
        assertEquals("Time", saved.get("ActivityFlag").getAsString());
        // Matter, project and category go as ids; BillableHours is hours and minutes joined by a
        // dot, so 09:00 to 10:00 gives 01.00.
        assertEquals(1, saved.get("MatterId").getAsLong());
        assertEquals(1, saved.get("ProjectId").getAsLong());
        assertEquals(1, saved.get("CategoryId").getAsLong());
        assertEquals("11", saved.get("ResourceIds").getAsString());
        assertEquals("01.00", saved.get("BillableHours").getAsString());
        // A successful save leaves the static MainActivity.reloadActivities flag set.
        assertTrue(MainActivity.reloadActivities);

        boolean listed = false;
        for (TimeCaseEntry entry : todaysActivities()) {
            listed |= entry.getTimeCaseId() == saved.get("ActivityId").getAsLong() && entry.getActivityFlag().equals("Time");
        }
        assertTrue(listed);
    }

    @Test
    public void anExistingTimeSheetIsLoadedAndEdited() throws Exception {
        FirmServer server = signedIn();
        // Counted before the edit so the end can prove the save updated row 101 instead of adding
        // one.
        int rows = server.store().table("activities").size();
        TimeCaseEntry row = new TimeCaseEntry();
        row.setActivityFlag("Time");
        row.setTimeCaseId(101);
        row.setMatterId(1);
        // Only flag, id and matter are handed over, so the note and both spinners showing stored
        // values proves the screen loaded the rest of row 101 itself.
        AddEditTimeSheetActivity screen = open(row);

        EditText note = screen.findViewById(R.id.note);
        assertEquals("Drafted the plaint", note.getText().toString());
        assertEquals("Drafting", ((Spinner) screen.findViewById(R.id.task_category_spinner)).getSelectedItem());
        assertEquals("Pleadings", ((Spinner) screen.findViewById(R.id.project_spinner)).getSelectedItem());
        note.setText("Drafted and revised the plaint");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        waitFor(() -> screen.isFinishing() ? true : null);

        assertEquals(101, activity(server, "Drafted and revised the plaint").get("ActivityId").getAsLong());
        assertEquals(rows, server.store().table("activities").size());
    }

    @Test
    public void aSaveMadeOfflineSaysSoThoughAnotherScreenSavesBeforeItsAnswer() throws Exception {
        signedIn();
        // Two screens, for rows 101 and 102 of different matters, are open at once.
        AddEditTimeSheetActivity offline = open(timeSheet(101, 1));
        AddEditTimeSheetActivity online = open(timeSheet(102, 3));
        // Each save's background work runs at once; its answer waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The network is missing only around the offline screen's save and restored before the
        // online one, so the offline screen must detect it at the moment of its own save.
        ConnectivityManager connectivity = (ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(offline).clickMenuItem(R.id.action_save);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        shadowOf(online).clickMenuItem(R.id.action_save);
        // Idling delivers both answers: the online screen finishes, while the offline one stays
        // open and shows the no-internet toast even though a successful save answered in between.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(online.isFinishing());
        assertFalse(offline.isFinishing());
        assertTrue(ShadowToast.showedToast(offline.getString(R.string.error_internet)));
    }

    @Test
    public void aTimeSheetWithoutTaskCategoryIsRefused() throws Exception {
        FirmServer server = signedIn();
        int rows = server.store().table("activities").size();
        AddEditTimeSheetActivity screen = open(matterEntry());

        // A refusal gives no signal to wait on, so the test sleeps half a second and then drains
        // the main looper before looking for the message in the window.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shows(screen.getWindow().getDecorView(), "Select task category!"));
        assertFalse(screen.isFinishing());
        assertEquals(rows, server.store().table("activities").size());
    }

    @Test
    public void aStoppedTimerSavedAsTimeSheetLeavesTheTimers() throws Exception {
        FirmServer server = signedIn();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Midnight today plus nine hours gives a start of 09:00.
        long start = day.getTimeInMillis() + 9 * 3600000L;
        PLDatabase db = AppController.getInstance().getPLDatabase();
        db.open();
        // addNewTimer returns the new timer's id, which updateTimer uses to record a stop 45
        // minutes later with 00:45:00 elapsed.
        long timerId = db.addNewTimer("Orion Industries", 1, "Orion v. State Bank - Recovery Suit", day.getTimeInMillis(), start, 1, start, 0);
        db.updateTimer(timerId, start + 45 * 60000L, 0, 0, 0, "00:45:00");
        TimeCaseEntry timer = db.getAllTimerEntries().get(0);
        db.close();

        // The stored timer entry itself opens the screen, so the form starts from the timer's
        // times.
        AddEditTimeSheetActivity screen = open(timer);
        select(screen.findViewById(R.id.task_category_spinner), "Research");
        shadowOf(screen).clickMenuItem(R.id.action_save);
        waitFor(() -> screen.isFinishing() ? true : null);

        // RESULT_OK goes back to the caller, and the timer table being empty shows the screen
        // removed the timer it saved.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        db.open();
        assertTrue(db.getAllTimerEntries().isEmpty());
        db.close();
        JsonObject saved = null;
        // The saved row has no note to look up, so it is found by Research's CategoryId 4 and
        // UserId 11; the last match wins.
        for (JsonObject a : server.store().table("activities")) {
            if (a.get("CategoryId").getAsLong() == 4 && a.get("UserId").getAsLong() == 11) saved = a;
        }
        assertNotNull(saved);
        assertEquals("09:00", saved.get("FromTime").getAsString());
        assertEquals("09:45", saved.get("ToTime").getAsString());
        assertEquals("00.45", saved.get("BillableHours").getAsString());
    }

    /** A saved time sheet of Asha's, as a list row hands it over for editing. */
    private static TimeCaseEntry timeSheet(long id, long matterId) {
        TimeCaseEntry row = new TimeCaseEntry();
        row.setActivityFlag("Time");
        row.setTimeCaseId(id);
        row.setMatterId(matterId);
        return row;
    }

    /** The entry SearchMattersActivity hands over for matter 1. */
    private static TimeCaseEntry matterEntry() {
        TimeCaseEntry entry = new TimeCaseEntry();
        entry.setMatterId(1);
        entry.setMatterName("Orion v. State Bank - Recovery Suit");
        entry.setContactName("Orion Industries");
        entry.setBillRateType("Activity");
        entry.setRate("0");
        entry.setCurrencyName("INR");
        return entry;
    }

    /** Opens the screen and waits until its lists are loaded. */
    private static AddEditTimeSheetActivity open(TimeCaseEntry entry) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEditTimeSheetActivity.class)
                .putExtra("time_case", entry);
        AddEditTimeSheetActivity screen = Robolectric.buildActivity(AddEditTimeSheetActivity.class, intent).setup().get();
        // The resources layout turning visible is the signal used, since the screen shows it only
        // after its lists load.
        waitFor(() -> screen.findViewById(R.id.resources_layout).getVisibility() == View.VISIBLE ? true : null);
        return screen;
    }

    /**
     * Same dialog drive as the reminder test, but for either time button, chosen by its view id.
     */
    private static void pickTime(Activity screen, int buttonId, int hour, int minute) throws Exception {
        screen.findViewById(buttonId).performClick();
        TimePickerDialog picker = waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (TimePickerDialog) ShadowDialog.getLatestDialog() : null);
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> picker.isShowing() ? null : true);
    }

    /**
     * Finds the first activity whose Note equals the text exactly; unlike the contact lookup it
     * returns null when nothing matches, so a caller fails on its first field read.
     */
    static JsonObject activity(FirmServer server, String note) {
        for (JsonObject a : server.store().table("activities")) {
            if (a.has("Note") && note.equals(a.get("Note").getAsString())) return a;
        }
        return null;
    }

    /** Today's entries as the Activities tab loads them. */
    static List<TimeCaseEntry> todaysActivities() throws Exception {
        // Today's date in the app's formatter is both ends of the range.
        String today = AppController.getInstance().getDateFormatter().format(Calendar.getInstance().getTime());
        List<List<TimeCaseEntry>> result = new ArrayList<>();
        // The callback adds the loaded list and ignores the version and exception it is given;
        // waitFor then returns the first list once the provider has answered.
        new ActivityEntriesProvider(RuntimeEnvironment.getApplication(), 0, today, today, 0,
                (activities, version, exception) -> result.add(activities)).execute();
        return waitFor(() -> result.isEmpty() ? null : result.get(0));
    }
}
