/*
 * Robolectric tests drive the matter screens as a user would: each test signs in against an
 * in-process FirmServer, opens a screen, fills its fields with pickClient and the shared select
 * helper, presses save, and then checks both the dialogs shown and the rows in the server's store.
 * waitFor polls a condition that returns null until it is ready, so each asynchronous load or
 * answer is awaited before the next step. The tests cover a full add, a stored matter opened
 * filled and disabled, refusals that add no row, and the resource picker activity surviving a
 * recreate.
 */
package bradafen.lawyerpro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

import bradafen.lawyerpro.matter.ui.AddMatterScreen;
import bradafen.lawyerpro.matter.ui.AddResourcesForMatterDialog;
import firmserver.FirmServer;

import static bradafen.lawyerpro.TestHelpers.select;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opening a matter from the add-new sheet, and viewing a stored one. */
@RunWith(RobolectricTestRunner.class)
public class AddMatterScreenTest {

    /**
     * A full add: a client is picked from the suggestions, the default title is replaced, every
     * spinner is set and the date is moved back, and then the saved row is checked field by field.
     */
    @Test
    public void aNewMatterIsSaved() throws Exception {
        FirmServer server = signedIn();
        // With "0" no matter_id extra is sent, so the screen opens empty for a new matter, and the
        // office spinner already holds its first entry before any choice.
        AddMatterScreen screen = open("0");
        assertEquals("Mumbai Head Office", ((Spinner) screen.findViewById(R.id.offices_view)).getSelectedItem());

        // Picking a client fills the title with the client name, an underscore and the text the
        // open-date view shows, which the next assertion checks.
        pickClient(screen, "Zeni", "Zenith Realty LLP");
        EditText title = screen.findViewById(R.id.matter_title_view);
        assertEquals("Zenith Realty LLP_" + ((TextView) screen.findViewById(R.id.open_date_view)).getText(),
                title.getText().toString());
        title.setText("Zenith Realty - Mall Lease");
        select(screen.findViewById(R.id.type_view), "Non-Contentious");
        select(screen.findViewById(R.id.practice_area_view), "Real Estate");
        select(screen.findViewById(R.id.offices_view), "Pune Branch");
        select(screen.findViewById(R.id.leader_view), "Neha Iyer");
        // The team names view fills only after a leader is chosen, so the lambda returns null
        // while the view is hidden and waitFor keeps polling.
        waitFor(() -> screen.findViewById(R.id.team_names_view).isShown() ? true : null);
        assertEquals("Corporate", ((TextView) screen.findViewById(R.id.team_names_view)).getText().toString());
        // The date is three days before today, so picking it is a real change from the date the
        // screen shows by default.
        Calendar opened = Calendar.getInstance();
        opened.add(Calendar.DATE, -3);
        screen.findViewById(R.id.open_date_view).performClick();
        DatePickerDialog picker = waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                ? (DatePickerDialog) ShadowDialog.getLatestDialog() : null);
        picker.updateDate(opened.get(Calendar.YEAR), opened.get(Calendar.MONTH), opened.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The expected text comes from the app's own date formatter, so the screen's text and the
        // stored OpenDate are both compared in whatever format the app uses.
        String openDate = AppController.getInstance().getDateFormatter().format(opened.getTime());
        TextView dateView = screen.findViewById(R.id.open_date_view);
        waitFor(() -> dateView.getText().toString().equals(openDate) ? true : null);
        ((EditText) screen.findViewById(R.id.remark_view)).setText("Anchor tenant lease");
        screen.findViewById(R.id.saveButton).performClick();

        // Save answers with an AlertDialog; its positive button finishes the screen, so the store
        // is read only once isFinishing is true.
        AlertDialog saved = waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertEquals("Matter saved successfully.", ((TextView) saved.findViewById(android.R.id.message)).getText().toString());
        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.isFinishing() ? true : null);

        // The new row is found by its title because the server assigns its id; if no row matches,
        // matter stays null and the first assertion below throws.
        JsonObject matter = null;
        for (JsonObject m : server.store().table("matters")) {
            if (m.get("MatterTitle").getAsString().equals("Zenith Realty - Mall Lease")) matter = m;
        }
        // Each id must be the one the store holds for the name chosen above, so the screen has to
        // send ids rather than the shown names.
        assertEquals(4, matter.get("ClientId").getAsLong());
        assertEquals(1, matter.get("MatterTypeId").getAsLong());
        assertEquals(3, matter.get("PracticeAreaId").getAsLong());
        assertEquals(2, matter.get("OfficeId").getAsLong());
        assertEquals(13, matter.get("TransactionLeaderId").getAsLong());
        assertEquals(openDate, matter.get("OpenDate").getAsString());
        assertEquals("Anchor tenant lease", matter.get("Remark").getAsString());
    }

    /**
     * Opening matter "4" loads that stored matter; the remark is waited for, and the remaining
     * fields are then expected to be filled as well.
     */
    @Test
    public void aStoredMatterOpensFilledAndLocked() throws Exception {
        FirmServer server = signedIn();
        AddMatterScreen screen = open("4");
        EditText remark = screen.findViewById(R.id.remark_view);
        waitFor(() -> remark.getText().toString().equals("Completed") ? true : null);

        assertEquals("View Matter", ((TextView) screen.findViewById(R.id.title_label)).getText().toString());
        assertFalse(screen.findViewById(R.id.saveButton).isShown());
        // The open date is read from the store rather than written out here.
        JsonObject matter = server.store().table("matters").get(3);
        assertField(screen, R.id.client_view, "Zenith Realty LLP");
        assertField(screen, R.id.type_view, "Non-Contentious");
        assertField(screen, R.id.matter_title_view, "Zenith Realty - Lease Review");
        assertField(screen, R.id.open_date_view, matter.get("OpenDate").getAsString());
        assertField(screen, R.id.practice_area_view, "Real Estate");
        assertField(screen, R.id.offices_view, "Pune Branch");
        assertField(screen, R.id.leader_view, "Neha Iyer");
        assertField(screen, R.id.remark_view, "Completed");
        assertEquals("Corporate", ((TextView) screen.findViewById(R.id.team_names_view)).getText().toString());
    }

    /**
     * The leader is left unset, so save must show a message naming that field, keep the screen
     * open and add no row.
     */
    @Test
    public void aMissingChoiceIsRefused() throws Exception {
        FirmServer server = signedIn();
        // The row count is taken before the screen opens, so any row added by a refused save would
        // show up as a difference.
        int matters = server.store().table("matters").size();
        AddMatterScreen screen = open("0");
        pickClient(screen, "Meer", "Ms. Meera Kapoor");
        select(screen.findViewById(R.id.type_view), "Contentious");
        select(screen.findViewById(R.id.practice_area_view), "Civil Litigation");
        screen.findViewById(R.id.saveButton).performClick();

        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused instanceof AlertDialog && refused.isShowing());
        assertEquals("Select transaction leader", ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) refused).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dismiss run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refused.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(matters, server.store().table("matters").size());

        // A client name typed over the picked one, without picking it, is no client.
        select(screen.findViewById(R.id.leader_view), "Neha Iyer");
        ((EditText) screen.findViewById(R.id.client_view)).setText("Zenith Realty LLP");
        // The leader is now set, so the only thing missing is the client, because setText replaced
        // the picked client's text without picking it.
        screen.findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select client", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(matters, server.store().table("matters").size());
    }

    /**
     * The resource activity is built directly for matter 1 and then recreated, so a picker
     * fragment added again on the second create would show as a second fragment.
     */
    @Test
    public void theResourcePickerShowsOnceAndSaveWithoutAResourceStaysOpen() throws Exception {
        signedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddResourcesForMatterDialog.class)
                .putExtra("matter_id", "1").putExtra("matter_name", "Orion v. State Bank - Recovery Suit");
        ActivityController<AddResourcesForMatterDialog> controller = Robolectric.buildActivity(AddResourcesForMatterDialog.class, intent).setup();
        controller.recreate();
        AddResourcesForMatterDialog host = controller.get();
        // The progress dialog being the latest dialog but no longer showing is taken as the end of
        // the activity's load.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing() ? true : null);
        assertEquals(1, host.getSupportFragmentManager().getFragments().size());

        // Save in the picker with no resource chosen must show "Add resource" and leave the host
        // activity open.
        DialogFragment picker = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("add_resource");
        picker.getDialog().findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Add resource", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(host.isFinishing());
    }

    /** Opens the screen as the add-new sheet (id "0") or a search result does, once its lists load. */
    private static AddMatterScreen open(String matterId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMatterScreen.class);
        // Only an id other than "0" is sent as the extra, which matches how the add-new sheet
        // opens the screen.
        if (!matterId.equals("0")) intent.putExtra("matter_id", matterId);
        AddMatterScreen screen = Robolectric.buildActivity(AddMatterScreen.class, intent).setup().get();
        Spinner leaders = screen.findViewById(R.id.leader_view);
        // The leader spinner holding more than one entry is taken as the sign that the screen's
        // lists have loaded.
        waitFor(() -> leaders.getCount() > 1 ? true : null);
        return screen;
    }

    /** Types into the client box, lets the search run after the typing pause and taps the suggestion. */
    private static void pickClient(AddMatterScreen screen, String typed, String name) throws Exception {
        AutoCompleteTextView client = screen.findViewById(R.id.client_view);
        client.setText(typed);
        // Advancing the main looper clock by 300 ms passes the typing pause so the delayed search
        // starts; then the test waits until the first suggestion is the expected name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> client.getAdapter().getCount() > 0 && name.equals(client.getAdapter().getItem(0)) ? true : null);
        client.showDropDown();
        // The popup is read from the private mPopup field so that its list's item click can be
        // performed, which runs the same listener a user's tap would.
        ListPopupWindow popup = ReflectionHelpers.getField(client, "mPopup");
        ListView list = popup.getListView();
        // Clicking row 0 is what makes the screen treat the client as picked, unlike setText on
        // the box.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    private static void assertField(AddMatterScreen screen, int id, String text) {
        View view = screen.findViewById(id);
        // A spinner is compared by its selected item and any other field by its text; in both
        // cases the view must also be disabled.
        Object shown = view instanceof Spinner ? ((Spinner) view).getSelectedItem() : ((TextView) view).getText().toString();
        assertEquals(text, shown);
        assertFalse(view.isEnabled());
    }
}
