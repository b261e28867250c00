/*
 * Exercises LeaveApprovalActivity against the server returned by signedIn. The tests cover listing
 * leave requests by date range, status and resource, approving and disapproving with a remark,
 * showing a request's details, and refusing bad ranges. Helpers share the UI steps: open builds
 * the screen and waits out its first load, and searchFrom picks both dates then calls search.
 * search taps the button and waits until the latest dialog no longer shows, and decide answers a
 * confirm dialog. Cards are found among the leaves_container children by their resource_view text.
 * Results on the server side are read straight from the server's leaves table.
 */
package bradafen.lawyerpro;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import bradafen.lawyerpro.utilities.PLFirebaseMessagingService;
import bradafen.lawyerpro.utilities.Resource;
import firmserver.FirmServer;

import static bradafen.lawyerpro.TestHelpers.date;
import static bradafen.lawyerpro.TestHelpers.day;
import static bradafen.lawyerpro.TestHelpers.pickDate;
import static bradafen.lawyerpro.TestHelpers.shows;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LeaveApprovalActivityTest {

    @Test
    public void requestsAreListedForARangeStatusAndResource() throws Exception {
        signedIn();
        LeaveApprovalActivity screen = open();
        // day(n) is a calendar n days from today, so this range runs from fifteen days back to
        // fifteen days ahead.
        searchFrom(screen, day(-15), day(15));
        assertEquals(Arrays.asList("Neha Iyer", "Vikram Mehta"), shown(screen, 2));
        View card = card(screen, "Vikram Mehta");
        // A request over several days shows its first and last day on three lines; Vikram's runs
        // from day 5 to day 6 and reads as 2 days.
        assertEquals(date(day(5)) + "\nto\n" + date(day(6)), text(card, R.id.leave_date));
        assertEquals("2 days", text(card, R.id.days_view));
        assertEquals("Pending", text(card, R.id.status_view));

        Spinner status = screen.findViewById(R.id.status_spinner);
        // Status position 1 narrows the same range to Rahul's request, whose card names who
        // updated it.
        status.setSelection(1);
        search(screen);
        assertEquals(Arrays.asList("Rahul Das"), shown(screen, 1));
        assertEquals("Updated by Neha Iyer", text(card(screen, "Rahul Das"), R.id.approver_view));

        // The status goes back to position 0 first, so the resource filter is the only change from
        // the first search.
        status.setSelection(0);
        AutoCompleteTextView resource = screen.findViewById(R.id.resource_view);
        resource.setText("neha");
        // Typing filters the suggestion adapter; the wait ends once "neha" has narrowed it to Neha
        // Iyer alone, which gives position 0.
        int position = waitFor(() -> {
            ListAdapter adapter = resource.getAdapter();
            return adapter.getCount() == 1 && "Neha Iyer".equals(((Resource) adapter.getItem(0)).getResourceName()) ? 0 : null;
        });
        // The item listener is called directly with that position in place of a tap on the
        // drop-down.
        resource.getOnItemClickListener().onItemClick(null, null, position, position);
        search(screen);
        assertEquals(Arrays.asList("Neha Iyer"), shown(screen, 1));
    }

    @Test
    public void requestsAreApprovedAndDisapprovedWithARemark() throws Exception {
        FirmServer server = signedIn();
        // A push names Vikram's request, which starts after today: the screen opens on it alone.
        AppController.mIsLeaveApprovalActive = false;
        Bundle push = new Bundle();
        // The number after the bar matches LeaveId 1, which the server later shows as Vikram's
        // approved request.
        push.putString("alert", "Leave request from Vikram Mehta|1");
        // Robolectric creates the messaging service, and the RemoteMessage is built from the
        // bundle so the service handles it as a received push.
        Robolectric.buildService(PLFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        LeaveApprovalActivity screen = open();
        assertEquals(Arrays.asList("Vikram Mehta"), shown(screen, 1));

        // decide waits for the confirm dialog with this title, types the remark and presses the
        // positive button.
        decide(card(screen, "Vikram Mehta"), R.id.button_approve, "Approve this leave?", "Enjoy the function");
        assertEquals("Approved!", ShadowToast.getTextOfLatestToast());
        searchFrom(screen, day(-15), day(15));
        // With Vikram's request approved, the range that held two pending requests now lists only
        // Neha's.
        assertEquals(Arrays.asList("Neha Iyer"), shown(screen, 1));
        JsonObject approved = leave(server, 1);
        assertEquals("Approved", approved.get("Status").getAsString());
        assertEquals("Enjoy the function", approved.get("Remark").getAsString());
        // ApprovedBy holds 11, the id the server records for the user who made the decision.
        assertEquals(11, approved.get("ApprovedBy").getAsLong());

        decide(card(screen, "Neha Iyer"), R.id.button_disapprove, "Disapprove this leave?", "Filing deadline that day");
        assertEquals("Disapproved!", ShadowToast.getTextOfLatestToast());
        // Neha's was the last pending request in the range, so the empty view is shown in place of
        // any card.
        waitFor(() -> screen.findViewById(R.id.not_found).isShown() ? true : null);
        assertEquals("Disapproved", leave(server, 2).get("Status").getAsString());
        assertEquals("Filing deadline that day", leave(server, 2).get("Remark").getAsString());

        ((Spinner) screen.findViewById(R.id.status_spinner)).setSelection(2);
        search(screen);
        // card returns null while the list is still loading, so it is waited for.
        View card = waitFor(() -> card(screen, "Neha Iyer"));
        assertEquals("Disapproved", text(card, R.id.status_view));
        assertEquals("Updated by Asha Rao", text(card, R.id.approver_view));
        // A decided request keeps no disapprove button on its card.
        assertFalse(card.findViewById(R.id.button_disapprove).isShown());
    }

    @Test
    public void aRequestsDetailsAreShown() throws Exception {
        signedIn();
        LeaveApprovalActivity screen = open();
        searchFrom(screen, day(-15), day(15));
        View card = waitFor(() -> card(screen, "Vikram Mehta"));

        card.findViewById(R.id.details_view).performClick();
        // The instanceof check passes over the progress dialog left from the search, which is not
        // an androidx AlertDialog.
        Dialog details = waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null);
        View shown = details.getWindow().getDecorView();
        assertTrue(shows(shown, "Leave Type : Casual"));
        assertTrue(shows(shown, "Reason : Family function"));
        // A request with no remark shows dashes in its place.
        assertTrue(shows(shown, "Remark : ----"));
    }

    @Test
    public void aRangeBackwardsOrOver31DaysIsRefused() throws Exception {
        signedIn();
        LeaveApprovalActivity screen = open();
        // Only the from date moves, to tomorrow, and the search is refused as an invalid range, so
        // the default to date lies before it.
        screen.findViewById(R.id.from_date).performClick();
        pickDate(day(1));
        screen.findViewById(R.id.button_search).performClick();
        assertEquals("Select a valid date range!", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.from_date).performClick();
        // Forty days back makes the range too long for the screen.
        pickDate(day(-40));
        screen.findViewById(R.id.button_search).performClick();
        // showedToast looks at every toast shown during the test, not only the latest one.
        assertTrue(ShadowToast.showedToast("Date range is too big!"));
        // No dialog is left showing after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the screen and waits for its first load (resources, then the default range). */
    private static LeaveApprovalActivity open() throws Exception {
        LeaveApprovalActivity screen = Robolectric.buildActivity(LeaveApprovalActivity.class).setup().get();
        waitFor(() -> ((AutoCompleteTextView) screen.findViewById(R.id.resource_view)).getAdapter() != null
                && !ShadowDialog.getLatestDialog().isShowing() ? true : null);
        return screen;
    }

    private static void searchFrom(LeaveApprovalActivity screen, Calendar from, Calendar to) throws Exception {
        screen.findViewById(R.id.from_date).performClick();
        pickDate(from);
        screen.findViewById(R.id.to_date).performClick();
        pickDate(to);
        search(screen);
    }

    private static void search(LeaveApprovalActivity screen) throws Exception {
        screen.findViewById(R.id.button_search).performClick();
        // The lambda returns null while the latest dialog, the search's progress dialog, is still
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true);
    }

    /** Taps approve or disapprove on a card, writes the remark and confirms. */
    private static void decide(View card, int button, String title, String remark) throws Exception {
        card.findViewById(button).performClick();
        AlertDialog dialog = waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        assertTrue(shows(dialog.getWindow().getDecorView(), title));
        ((EditText) dialog.findViewById(R.id.leave_remark)).setText(remark);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A different latest dialog that is no longer showing means the request sent after the
        // confirmation has finished.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && !ShadowDialog.getLatestDialog().isShowing() ? true : null);
    }

    /** Waits until count cards are shown and gives their resource names. */
    private static List<String> shown(LeaveApprovalActivity screen, int count) throws Exception {
        // resources is read a second time, so the list returned is the one whose size matched.
        return waitFor(() -> resources(screen).size() == count ? resources(screen) : null);
    }

    private static List<String> resources(LeaveApprovalActivity screen) {
        ViewGroup cards = screen.findViewById(R.id.leaves_container);
        List<String> names = new ArrayList<>();
        // A hidden container yields no names, so a hidden list and an empty one read the same.
        for (int i = 0; cards.isShown() && i < cards.getChildCount(); i++) {
            names.add(text(cards.getChildAt(i), R.id.resource_view));
        }
        return names;
    }

    private static View card(LeaveApprovalActivity screen, String resource) {
        ViewGroup cards = screen.findViewById(R.id.leaves_container);
        for (int i = 0; cards.isShown() && i < cards.getChildCount(); i++) {
            // The first card whose resource text matches is returned, and null means none is shown
            // yet, which suits waitFor.
            if (resource.equals(text(cards.getChildAt(i), R.id.resource_view))) return cards.getChildAt(i);
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static JsonObject leave(FirmServer server, long id) {
        // The server's stored rows are read directly, so the check sees what the server saved and
        // not what the screen shows.
        for (JsonObject leave : server.store().table("leaves")) {
            if (leave.get("LeaveId").getAsLong() == id) return leave;
        }
        // An AssertionError makes a missing id fail the test like a failed assert.
        throw new AssertionError("no leave " + id);
    }
}
