/*
 * Runs LeaveLandingScreen in a 411 by 891 dp configuration against the server from signedIn. The
 * tests add a leave through AddEditLeaveScreen, approve a pending request on the approvals tab,
 * tap search twice on My Leaves, and retry a failed next page of My Leaves. The add test builds
 * the form itself and passes its result back to the landing screen by hand with receiveResult.
 * list finds a tab's RecyclerView once its fragment has a view, and row finds a laid-out row by
 * its reason. reasons reads the adapter instead, so it also counts rows scrolled out of view.
 */
package bradafen.lawyerpro;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import bradafen.lawyerpro.leave.adapter.LeavesAdapter;
import bradafen.lawyerpro.leave.ui.AddEditLeaveScreen;
import bradafen.lawyerpro.leave.ui.LeaveApprovalFragment;
import bradafen.lawyerpro.leave.ui.LeaveLandingScreen;
import bradafen.lawyerpro.leave.ui.MyLeavesFragment;
import firmserver.FirmServer;

import static bradafen.lawyerpro.TestHelpers.date;
import static bradafen.lawyerpro.TestHelpers.day;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A phone-sized screen, so that the few rows of each list are all laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LeaveLandingScreenTest {

    @Test
    public void aLeaveAddedHereIsListedInMyLeaves() throws Exception {
        signedIn();
        LeaveLandingScreen leaves = Robolectric.buildActivity(LeaveLandingScreen.class).setup().get();
        RecyclerView myLeaves = list(leaves, MyLeavesFragment.class);
        waitFor(() -> row(myLeaves, "Reason: Personal work"));

        shadowOf(leaves).clickMenuItem(R.id.action_add);
        // The recorded request keeps the intent the form is built from and that the result is
        // later delivered against.
        ShadowActivity.IntentForResult request = shadowOf(leaves).getNextStartedActivityForResult();
        assertEquals(AddEditLeaveScreen.class.getName(), request.intent.getComponent().getClassName());
        AddEditLeaveScreen form = Robolectric.buildActivity(AddEditLeaveScreen.class, request.intent).setup().get();
        Spinner offices = form.findViewById(R.id.office_spinner);
        // A count above one means the offices have loaded, so position 1, chosen below, is an
        // office from the server.
        waitFor(() -> offices.getCount() > 1 ? true : null);

        TextView date = form.findViewById(R.id.leave_date);
        date.performClick();
        DatePickerDialog picker = waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                ? (DatePickerDialog) ShadowDialog.getLatestDialog() : null);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        // The picker is set two days ahead and confirmed; the date view no longer reading "Select
        // Date" shows the choice took effect.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> date.getText().toString().equals("Select Date") ? null : true);
        ((EditText) form.findViewById(R.id.noOfDaysView)).setText("1");
        ((EditText) form.findViewById(R.id.reasonView)).setText("Bar council meeting");
        // Position 1 is the office the new row later shows as Mumbai Head Office.
        offices.setSelection(1);
        form.findViewById(R.id.saveButton).performClick();
        // Saving finishes the form once the leave is stored, so finishing marks the end of the
        // save.
        waitFor(() -> form.isFinishing() ? true : null);

        // The form's result code and intent are handed to the landing screen as if the form had
        // returned, after which the new row is waited for.
        shadowOf(leaves).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        View added = waitFor(() -> row(myLeaves, "Reason: Bar council meeting"));
        assertEquals("Office: Mumbai Head Office", ((TextView) added.findViewById(R.id.leave_office)).getText().toString());
    }

    @Test
    public void anApprovedLeaveShowsItsNewStatus() throws Exception {
        signedIn();
        LeaveLandingScreen leaves = Robolectric.buildActivity(LeaveLandingScreen.class).setup().get();
        ((ViewPager) leaves.findViewById(R.id.container)).setCurrentItem(1);
        RecyclerView approvals = list(leaves, LeaveApprovalFragment.class);

        View pending = waitFor(() -> row(approvals, "Reason: Family function"));
        // The approve button opens a confirm dialog whose positive button sends the approval.
        pending.findViewById(R.id.button_approve).performClick();
        AlertDialog confirm = waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends once the confirm dialog is no longer the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm ? true : null);
        // The approval reloads the list; a search is taken once that load is over.
        waitFor(() -> ((SwipeRefreshLayout) approvals.getParent()).isRefreshing() ? null : true);

        // The list sits in a SwipeRefreshLayout inside the tab's page, so two parents up reach the
        // status spinner and the search button.
        View page = (View) approvals.getParent().getParent();
        ((Spinner) page.findViewById(R.id.status_spinner)).setSelection(1);
        page.findViewById(R.id.button_search).performClick();
        // The row is matched by reason and must read Approved, since Family function is the
        // request just approved.
        waitFor(() -> {
            View approved = row(approvals, "Reason: Family function");
            return approved != null && "Status: Approved".equals(
                    ((TextView) approved.findViewById(R.id.status_view)).getText().toString()) ? true : null;
        });
    }

    @Test
    public void aSecondSearchWhileMyLeavesLoadListsThemOnce() throws Exception {
        signedIn();
        LeaveLandingScreen leaves = Robolectric.buildActivity(LeaveLandingScreen.class).setup().get();
        RecyclerView myLeaves = list(leaves, MyLeavesFragment.class);
        waitFor(() -> row(myLeaves, "Reason: Personal work"));

        View page = (View) myLeaves.getParent().getParent();
        page.findViewById(R.id.button_search).performClick();
        // The second tap comes while the first load runs and is turned away with a toast.
        page.findViewById(R.id.button_search).performClick();
        assertEquals("Loading..", ShadowToast.getTextOfLatestToast());
        waitFor(() -> row(myLeaves, "Reason: Personal work"));
        // My Leaves holds one own leave here, so a single row shows the second tap added nothing.
        assertEquals(1, myLeaves.getAdapter().getItemCount());
    }

    @Test
    public void aNextPageOfMyLeavesThatFailedIsAskedForAgain() throws Exception {
        FirmServer server = signedIn();
        List<JsonObject> stored = server.store().table("leaves");
        JsonObject own = stored.stream().filter(leave -> leave.get("LeaveId").getAsLong() == 4).findFirst().get();
        // Copies of leave 4 dated yesterday put the original after them, so the test reaches it
        // only by scrolling.
        for (int i = 1; i <= 15; i++) {
            JsonObject earlier = own.deepCopy();
            earlier.addProperty("LeaveId", 100 + i);
            earlier.addProperty("FromDate", date(day(-1)));
            earlier.addProperty("Reason", "Court work " + i);
            stored.add(earlier);
        }
        LeaveLandingScreen leaves = Robolectric.buildActivity(LeaveLandingScreen.class).setup().get();
        RecyclerView myLeaves = list(leaves, MyLeavesFragment.class);
        myLeaves.setItemAnimator(null);
        waitFor(() -> row(myLeaves, "Reason: Court work 1"));

        // Taken while only the first page is loaded, for the check at the end of the test.
        List<String> firstPage = reasons(myLeaves);

        // The second page is asked for with a token the server refuses, then the token is back.
        SharedPreferences prefs = AppController.getInstance().getPrefsManager();
        String token = prefs.getString("sY2xvdWRz", "");
        prefs.edit().putString("sY2xvdWRz", "expired").commit();
        // Only the page request this scroll triggers sees the refused value.
        scrollToEnd(myLeaves);
        prefs.edit().putString("sY2xvdWRz", token).commit();
        // The failed request shows a dialog, and dismissing it returns the list to normal use.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() ? true : null);
        ShadowDialog.getLatestDialog().dismiss();

        // Each pass scrolls again, so the next page keeps being asked for until the original leave
        // shows.
        waitFor(() -> {
            scrollToEnd(myLeaves);
            return row(myLeaves, "Reason: Personal work");
        });
        // The page that came after the failed one takes no row of the first page with it.
        assertTrue(reasons(myLeaves).containsAll(firstPage));
    }

    /** The reasons of the listed leaves, the loading footer left out. */
    private static List<String> reasons(RecyclerView list) {
        // The adapter holds every loaded item, not only the bound rows, so rows scrolled off
        // screen still count.
        LeavesAdapter adapter = (LeavesAdapter) list.getAdapter();
        List<String> reasons = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (!adapter.getItem(i).getReason().isEmpty()) reasons.add(adapter.getItem(i).getReason());
        }
        return reasons;
    }

    /** Scrolls the list back to its top and then down to its end, as a finger does. */
    private static void scrollToEnd(RecyclerView list) {
        // RecyclerView clamps each offset to its content, so this reaches the very top and then
        // the very end at any list length.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
    }

    private static RecyclerView list(LeaveLandingScreen screen, Class<? extends Fragment> tab) throws Exception {
        return waitFor(() -> {
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                // isInstance accepts the tab's class or a subclass of it, and a fragment with no
                // view yet is passed over.
                if (tab.isInstance(fragment) && fragment.getView() != null) {
                    return fragment.getView().findViewById(R.id.main_recycler);
                }
            }
            return null;
        });
    }

    /** The shown row whose reason reads so, or null. */
    private static View row(RecyclerView list, String reason) {
        // Only children the RecyclerView has laid out are searched; the phone-sized configuration
        // lets these short lists fit entirely.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView reasonView = list.getChildAt(i).findViewById(R.id.leave_reason);
            if (reasonView != null && reason.equals(reasonView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
