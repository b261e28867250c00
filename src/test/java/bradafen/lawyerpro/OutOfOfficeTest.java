/*
 * Drives the out-of-office landing and add/edit screens under Robolectric against the fake firm
 * server that signedIn() starts, and checks both what the list shows and what lands in the
 * server's "outOfOffice" table. Loading, saving and suggestions finish after the click or setText
 * that starts them, so every check polls with waitFor until its lambda returns something other
 * than null. Form tests fill widgets through select and pick, press save, wait for the form to
 * finish, and then find the stored request by its remarks through request(). Dialogs are reached
 * through alert(), which waits for the latest dialog to be showing.
 */
package bradafen.lawyerpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.ChipGroup;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bradafen.lawyerpro.outofoffice.ui.AddEditOutOfOfficeScreen;
import bradafen.lawyerpro.outofoffice.ui.OutOfOfficeLandingScreen;
import firmserver.FirmServer;

import static bradafen.lawyerpro.TestHelpers.date;
import static bradafen.lawyerpro.TestHelpers.day;
import static bradafen.lawyerpro.TestHelpers.pickDate;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A phone-sized screen, so that every row of the list is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class OutOfOfficeTest {

    @Test
    public void theRequestsOfARangeAreListed() throws Exception {
        signedIn();
        // setup() runs create, start and resume, so the first load of the list begins here without
        // any click.
        OutOfOfficeLandingScreen screen = Robolectric.buildActivity(OutOfOfficeLandingScreen.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.main_recycler);
        // The lambda answers null until both seeded rows are laid out, and the list it then
        // returns must show the audit above the hearing.
        assertEquals(Arrays.asList("Remarks: Office audit at the Pune branch", "Remarks: Hearing at Bombay High Court"),
                waitFor(() -> remarks(list).size() == 2 ? remarks(list) : null));
        // Child 1 is the hearing, the second row in the order asserted above.
        View hearing = list.getChildAt(1);
        assertEquals("Time: 10:00 AM - 01:00 PM", text(hearing, R.id.ooo_time));
        assertEquals("Client-Matter: Orion Textiles Pvt Ltd - Orion v. State Bank - Recovery Suit", text(hearing, R.id.ooo_client_matter));
        // Unlike the other fields, the resources are shown with no label prefix, and both names
        // share one text view separated by ", ".
        assertEquals("Asha Rao, Vikram Mehta", text(hearing, R.id.ooo_resources));

        // Moving the from date to day(1) and searching again drops the audit row and leaves the
        // hearing on its own.
        screen.findViewById(R.id.from_date).performClick();
        pickDate(day(1));
        screen.findViewById(R.id.button_search).performClick();
        assertEquals(Arrays.asList("Remarks: Hearing at Bombay High Court"),
                waitFor(() -> remarks(list).size() == 1 ? remarks(list) : null));
    }

    @Test
    public void aSecondSearchWhileRequestsLoadListsThemOnce() throws Exception {
        signedIn();
        OutOfOfficeLandingScreen screen = Robolectric.buildActivity(OutOfOfficeLandingScreen.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.main_recycler);
        waitFor(() -> remarks(list).size() == 2 ? true : null);

        // The second click comes while the first search is still loading, so it must not start a
        // second load.
        screen.findViewById(R.id.button_search).performClick();
        screen.findViewById(R.id.button_search).performClick();
        // The refused click is reported by this toast.
        assertEquals("Loading..", ShadowToast.getTextOfLatestToast());
        waitFor(() -> remarks(list).size() == 2 ? true : null);
        // Two items rather than four proves that the rows of the two searches were not appended
        // one after the other.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aNextPageThatFailedIsAskedForAgain() throws Exception {
        FirmServer server = signedIn();
        List<JsonObject> stored = server.store().table("outOfOffice");
        for (int i = 1; i <= 14; i++) {
            // deepCopy keeps the seeded audit row as it is; without it, all 14 edits would land on
            // that one object, and the table would hold the same object 14 more times.
            JsonObject earlier = request(server, "Office audit at the Pune branch").deepCopy();
            // Ids 101 to 114 and remarks "Court visit 1" to "Court visit 14" keep each added row
            // distinct, and the day(-1) dates place them before the seeded requests.
            earlier.addProperty("RequestId", 100 + i);
            earlier.addProperty("ActivityFromDate", date(day(-1)));
            earlier.addProperty("ToDate", date(day(-1)));
            earlier.addProperty("Remarks", "Court visit " + i);
            stored.add(earlier);
        }
        OutOfOfficeLandingScreen screen = Robolectric.buildActivity(OutOfOfficeLandingScreen.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.main_recycler);
        // With no item animator, rows that are leaving do not stay behind as children while they
        // animate, so remarks() reads only rows that are laid out.
        list.setItemAnimator(null);
        // Seeing "Court visit 1" means the first page has arrived and the screen is settled before
        // the token is changed.
        waitFor(() -> remarks(list).contains("Remarks: Court visit 1") ? true : null);

        // The second page is asked for with a token the server refuses, then the token is back.
        SharedPreferences prefs = AppController.getInstance().getPrefsManager();
        // The value stored under this key is kept so that it can be put back once the refused
        // request has been sent.
        String token = prefs.getString("sY2xvdWRz", "");
        prefs.edit().putString("sY2xvdWRz", "expired").commit();
        // Scrolling to the end asks for the next page, and that request goes out while "expired"
        // is stored.
        scrollToEnd(list);
        // The good token has to be back before the alert is dismissed, so that the request that
        // follows is accepted.
        prefs.edit().putString("sY2xvdWRz", token).commit();
        alert().dismiss();

        waitFor(() -> {
            // The scroll is repeated on every poll, because a single scroll might come before the
            // screen is ready to ask for the page again.
            scrollToEnd(list);
            return remarks(list).contains("Remarks: Hearing at Bombay High Court") ? true : null;
        });
    }

    @Test
    public void aRequestAddedHereIsStoredAndListed() throws Exception {
        FirmServer server = signedIn();
        OutOfOfficeLandingScreen landing = Robolectric.buildActivity(OutOfOfficeLandingScreen.class).setup().get();
        RecyclerView list = landing.findViewById(R.id.main_recycler);
        waitFor(() -> remarks(list).size() == 2 ? true : null);

        // The add menu item starts the form for a result, and the intent captured here is used
        // twice: to build the form and, later, to hand the result back.
        shadowOf(landing).clickMenuItem(R.id.action_add);
        ShadowActivity.IntentForResult request = shadowOf(landing).getNextStartedActivityForResult();
        AddEditOutOfOfficeScreen form = Robolectric.buildActivity(AddEditOutOfOfficeScreen.class, request.intent).setup().get();
        form.findViewById(R.id.activity_date_button).performClick();
        pickDate(day(4));
        form.findViewById(R.id.to_date_button).performClick();
        pickDate(day(5));
        select(form, R.id.from_time_spinner, "11:00 AM");
        select(form, R.id.to_time_spinner, "02:00 PM");
        // Each pick adds one resource, and they are stored in the order they were picked: Neha
        // Iyer as 13 and Rahul Das as 14.
        pick(form, R.id.resource_view, "Neha", "Neha Iyer");
        pick(form, R.id.resource_view, "Rahul", "Rahul Das");
        pick(form, R.id.client_matter_view, "Municipal", "Zenith Realty LLP - Zenith Realty v. Municipal Corporation");
        ((EditText) form.findViewById(R.id.remark_view)).setText("Site inspection with the client");
        form.findViewById(R.id.save_button).performClick();
        // Saving is asynchronous, so the form finishing is the sign that the server has answered.
        waitFor(() -> form.isFinishing() ? true : null);

        JsonObject saved = request(server, "Site inspection with the client");
        assertEquals("[13,14]", saved.get("ResourceIds").toString());
        assertEquals("1", saved.get("IsClientOrOffice").getAsString());
        assertEquals(5, saved.get("MatterId").getAsLong());
        assertEquals(date(day(4)), saved.get("ActivityFromDate").getAsString());
        assertEquals(date(day(5)), saved.get("ToDate").getAsString());
        // Times are stored as 24-hour hour strings, so "11:00 AM" becomes "11" and "02:00 PM"
        // becomes "14".
        assertEquals("11", saved.get("FromTime").getAsString());
        assertEquals("14", saved.get("ToTime").getAsString());

        // The form's result code and intent are passed to the landing screen by hand, and the
        // landing then shows "Saved!" and reloads its list.
        shadowOf(landing).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        waitFor(() -> remarks(list).contains("Remarks: Site inspection with the client") ? true : null);
    }

    @Test
    public void aRequestOpenedForEditShowsItsValuesAndKeepsThemOnSave() throws Exception {
        FirmServer server = signedIn();
        // The request id travels as the string "1", not as a number.
        AddEditOutOfOfficeScreen form = Robolectric.buildActivity(AddEditOutOfOfficeScreen.class,
                new Intent(RuntimeEnvironment.getApplication(), AddEditOutOfOfficeScreen.class).putExtra("request_id", "1"))
                .setup().get();
        EditText remark = form.findViewById(R.id.remark_view);
        // The remark filling in shows that the request has loaded, and idle() then lets the posted
        // updates to the spinners and chips run.
        waitFor(() -> remark.getText().length() > 0 ? true : null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Edit Request", text(form.getWindow().getDecorView(), R.id.title_label));
        assertEquals("Hearing at Bombay High Court", remark.getText().toString());
        assertEquals(date(day(2)), ((Button) form.findViewById(R.id.activity_date_button)).getText().toString());
        assertEquals(date(day(2)), ((Button) form.findViewById(R.id.to_date_button)).getText().toString());
        // The times come back in the same 12-hour labels the list shows, 10:00 AM to 01:00 PM, and
        // are saved again as "10" and "13".
        assertEquals("10:00 AM", ((Spinner) form.findViewById(R.id.from_time_spinner)).getSelectedItem());
        assertEquals("01:00 PM", ((Spinner) form.findViewById(R.id.to_time_spinner)).getSelectedItem());
        assertEquals(Arrays.asList("Asha Rao", "Vikram Mehta"), chips(form));
        assertEquals(R.id.client_check, ((RadioGroup) form.findViewById(R.id.client_office_group)).getCheckedRadioButtonId());
        assertEquals("Orion Textiles Pvt Ltd - Orion v. State Bank - Recovery Suit",
                ((AutoCompleteTextView) form.findViewById(R.id.client_matter_view)).getText().toString());

        remark.setText("Hearing at Bombay High Court, final arguments");
        form.findViewById(R.id.save_button).performClick();
        waitFor(() -> form.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JsonObject saved = request(server, "Hearing at Bombay High Court, final arguments");
        assertEquals(1, saved.get("RequestId").getAsLong());
        assertEquals("10", saved.get("FromTime").getAsString());
        assertEquals("13", saved.get("ToTime").getAsString());
        // Saving with only the remark changed keeps the resource ids of Asha Rao and Vikram Mehta,
        // and keeps MatterId 1.
        assertEquals("[11,12]", saved.get("ResourceIds").toString());
        assertEquals(1, saved.get("MatterId").getAsLong());
        // The table holds three rows here, the same count the refused save in the next test
        // leaves, so the edit replaced request 1 instead of adding a row.
        assertEquals(3, server.store().table("outOfOffice").size());
    }

    @Test
    public void aRequestMissingADateOrClientMatterIsRefused() throws Exception {
        FirmServer server = signedIn();
        AddEditOutOfOfficeScreen form = Robolectric.buildActivity(AddEditOutOfOfficeScreen.class).setup().get();
        // With nothing filled in, the first message is about the activity date, so the date is
        // checked before the client-matter.
        form.findViewById(R.id.save_button).performClick();
        assertTrue(shows(alert(), "Select activity date"));
        // Dismissing this dialog keeps the next alert() from matching it again if the second save
        // showed no dialog of its own.
        ShadowDialog.getLatestDialog().dismiss();

        form.findViewById(R.id.activity_date_button).performClick();
        pickDate(day(3));
        form.findViewById(R.id.to_date_button).performClick();
        pickDate(day(3));
        select(form, R.id.from_time_spinner, "09:00 AM");
        pick(form, R.id.resource_view, "Vikram", "Vikram Mehta");
        ((EditText) form.findViewById(R.id.remark_view)).setText("Meeting");
        form.findViewById(R.id.save_button).performClick();
        // Everything is filled in except the client-matter, so this is the only check left to
        // fail.
        assertTrue(shows(alert(), "Select a client-matter"));
        // The looper is run before the checks, so a finish or a save posted by the click would
        // already have taken effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        assertEquals(3, server.store().table("outOfOffice").size());
    }

    /**
     * Scans every item and selects the one that equals the text; if no item matches, the selection
     * stays where it was and the closing assertion fails.
     */
    private static void select(Activity screen, int spinnerId, String item) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        // idle() lets the selection callbacks posted by setSelection run before the selection is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(item, spinner.getSelectedItem());
    }

    /** Types into a server-backed suggestion box and picks the suggestion that reads so. */
    private static void pick(Activity screen, int boxId, String typed, String suggestion) throws Exception {
        AutoCompleteTextView box = screen.findViewById(boxId);
        box.setText(typed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // waitFor polls until the adapter holds a suggestion whose text equals the wanted one, and
        // returns its position.
        int position = waitFor(() -> {
            ListAdapter adapter = box.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (suggestion.equals(adapter.getItem(i).toString())) return i;
            }
            return null;
        });
        // The row view is built from the adapter so that the click listener receives the view it
        // would get from a real tap.
        View row = box.getAdapter().getView(position, null, (android.view.ViewGroup) box.getParent());
        // The listener is called directly, with no parent AdapterView and with the position also
        // passed as the id.
        box.getOnItemClickListener().onItemClick(null, row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the list back to its top and then down to its end, as a finger does. */
    private static void scrollToEnd(RecyclerView list) {
        // The upward pass gives the downward pass room to move even when the list already sits at
        // its end, so each call really scrolls.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
    }

    private static Dialog alert() throws Exception {
        // Returns the latest dialog only while it is showing, so a dialog that was already
        // dismissed is not returned.
        return waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
    }

    private static View alertView(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    private static boolean shows(Dialog dialog, String text) {
        return TestHelpers.shows(alertView(dialog), text);
    }

    private static List<String> chips(Activity screen) {
        ChipGroup group = screen.findViewById(R.id.resourcesChipGroup);
        List<String> names = new ArrayList<>();
        // Chip texts are collected in their on-screen order, which is the order the edit test
        // compares against.
        for (int i = 0; i < group.getChildCount(); i++) {
            names.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private static List<String> remarks(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView remarks = list.getChildAt(i).findViewById(R.id.ooo_remarks);
            // Children without a remarks view are skipped, so only request rows are counted.
            if (remarks != null) shown.add(remarks.getText().toString());
        }
        return shown;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static JsonObject request(FirmServer server, String remarks) {
        // Walks the whole table and returns the first row whose Remarks match; each row needs a
        // Remarks property for this lookup.
        for (JsonObject r : server.store().table("outOfOffice")) {
            if (remarks.equals(r.get("Remarks").getAsString())) return r;
        }
        // An AssertionError that names the missing remark makes the test fail with that text.
        throw new AssertionError("no request " + remarks);
    }
}
