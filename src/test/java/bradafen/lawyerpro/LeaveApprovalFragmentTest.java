/*
 * Tests the approvals tab of LeaveLandingScreen. It covers which decision buttons a row shows by
 * status, a second search tapped while a load runs, and a next page whose request fails being
 * fetched again. open moves the ViewPager to tab 1 and waits until a LeaveApprovalFragment has a
 * view. row searches only the RecyclerView children currently laid out, matching the text of their
 * leave_reason view. The paging test adds fourteen copies of leave 2, dated tomorrow, to the
 * server's leaves table, so the list holds more than one page.
 */
package bradafen.lawyerpro;

import android.content.SharedPreferences;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import bradafen.lawyerpro.leave.ui.LeaveApprovalFragment;
import bradafen.lawyerpro.leave.ui.LeaveLandingScreen;
import firmserver.FirmServer;

import static bradafen.lawyerpro.TestHelpers.date;
import static bradafen.lawyerpro.TestHelpers.day;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;

/** The approvals tab of the leave screen. */
@RunWith(RobolectricTestRunner.class)
public class LeaveApprovalFragmentTest {

    @Test
    public void pendingRowsShownAfterDecidedOnesOfferApproveAndDisapprove() throws Exception {
        signedIn();
        Fragment approvals = open();
        RecyclerView list = approvals.getView().findViewById(R.id.main_recycler);
        // Animations off, as on a test device: a row taken off the list is free for the next at once.
        list.setItemAnimator(null);
        waitFor(() -> row(list, "Reason: Family function"));

        // A decided request's row has both decision buttons gone.
        search(approvals, 2);
        View disapproved = waitFor(() -> row(list, "Reason: Bank work"));
        assertEquals(View.GONE, disapproved.findViewById(R.id.button_approve).getVisibility());
        assertEquals(View.GONE, disapproved.findViewById(R.id.button_disapprove).getVisibility());

        search(approvals, 0);
        View pending = waitFor(() -> row(list, "Reason: Family function"));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.button_approve).getVisibility());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.button_disapprove).getVisibility());
    }

    @Test
    public void aSecondSearchWhileRequestsLoadListsThemOnce() throws Exception {
        signedIn();
        Fragment approvals = open();
        RecyclerView list = approvals.getView().findViewById(R.id.main_recycler);
        waitFor(() -> row(list, "Reason: Family function"));

        // The second tap comes while the first load runs and is turned away with a toast, so the
        // list ends with its two rows and not four.
        approvals.getView().findViewById(R.id.button_search).performClick();
        approvals.getView().findViewById(R.id.button_search).performClick();
        assertEquals("Loading..", ShadowToast.getTextOfLatestToast());
        waitFor(() -> row(list, "Reason: Family function"));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aNextPageThatFailedIsAskedForAgain() throws Exception {
        FirmServer server = signedIn();
        List<JsonObject> stored = server.store().table("leaves");
        JsonObject neha = stored.stream().filter(leave -> leave.get("LeaveId").getAsLong() == 2).findFirst().get();
        for (int i = 1; i <= 14; i++) {
            // deepCopy keeps leave 2 unchanged while each copy gets its own id, date and reason.
            JsonObject earlier = neha.deepCopy();
            earlier.addProperty("LeaveId", 100 + i);
            earlier.addProperty("FromDate", date(day(1)));
            earlier.addProperty("Reason", "Court work " + i);
            stored.add(earlier);
        }
        Fragment approvals = open();
        RecyclerView list = approvals.getView().findViewById(R.id.main_recycler);
        list.setItemAnimator(null);
        // Waiting for the first copy shows the first page has loaded before the failure is staged.
        waitFor(() -> row(list, "Reason: Court work 1"));

        // The second page is asked for with a token the server refuses, then the token is back.
        SharedPreferences prefs = AppController.getInstance().getPrefsManager();
        String token = prefs.getString("sY2xvdWRz", "");
        // The refused value is stored only while scrollToEnd triggers the next page, so that one
        // request fails; the real token is back before the retry.
        prefs.edit().putString("sY2xvdWRz", "expired").commit();
        scrollToEnd(list);
        prefs.edit().putString("sY2xvdWRz", token).commit();
        // The failed request shows a dialog, and dismissing it returns the list to normal use.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? true : null);
        ShadowDialog.getLatestDialog().dismiss();

        // Scrolling again inside the wait keeps asking for the next page until the row appears,
        // which is only found after scrolling past the copies.
        waitFor(() -> {
            scrollToEnd(list);
            return row(list, "Reason: Medical appointment");
        });
    }

    /** The leave screen opened on its approvals tab. */
    private static Fragment open() throws Exception {
        LeaveLandingScreen leaves = Robolectric.buildActivity(LeaveLandingScreen.class).setup().get();
        ((ViewPager) leaves.findViewById(R.id.container)).setCurrentItem(1);
        return waitFor(() -> {
            for (Fragment fragment : leaves.getSupportFragmentManager().getFragments()) {
                // A fragment can be attached before its view exists, so both conditions are
                // checked.
                if (fragment instanceof LeaveApprovalFragment && fragment.getView() != null) return fragment;
            }
            return null;
        });
    }

    /** Scrolls the list back to its top and then down to its end, as a finger does. */
    private static void scrollToEnd(RecyclerView list) {
        // RecyclerView clamps the offsets to its content, so these two moves reach the very top
        // and then the very end at any list length.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
    }

    /** Searches the requests of the status at that position (Pending, Approved, Disapproved). */
    private static void search(Fragment approvals, int status) {
        ((Spinner) approvals.getView().findViewById(R.id.status_spinner)).setSelection(status);
        approvals.getView().findViewById(R.id.button_search).performClick();
    }

    /** The shown row whose reason reads so, or null. */
    private static View row(RecyclerView list, String reason) {
        // Only attached children are searched, so a row scrolled off screen reads as null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView reasonView = list.getChildAt(i).findViewById(R.id.leave_reason);
            if (reasonView != null && reason.equals(reasonView.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }
}
