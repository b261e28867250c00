package bradafen.lawyerpro;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bradafen.lawyerpro.leave.ui.LeaveApprovalFragment;
import bradafen.lawyerpro.leave.ui.LeaveLandingScreen;

import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;

/** The approvals tab of the leave screen. */
@RunWith(RobolectricTestRunner.class)
public class LeaveApprovalFragmentTest {

    @Test
    public void pendingRowsShownAfterDecidedOnesOfferApproveAndDisapprove() throws Exception {
        signedIn();
        LeaveLandingScreen leaves = Robolectric.buildActivity(LeaveLandingScreen.class).setup().get();
        ((ViewPager) leaves.findViewById(R.id.container)).setCurrentItem(1);
        Fragment approvals = waitFor(() -> {
            for (Fragment fragment : leaves.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof LeaveApprovalFragment && fragment.getView() != null) return fragment;
            }
            return null;
        });
        RecyclerView list = approvals.getView().findViewById(R.id.main_recycler);
        // Animations off, as on a test device: a row taken off the list is free for the next at once.
        list.setItemAnimator(null);
        waitFor(() -> row(list, "Reason: Family function"));

        search(approvals, 2);
        View disapproved = waitFor(() -> row(list, "Reason: Bank work"));
        assertEquals(View.GONE, disapproved.findViewById(R.id.button_approve).getVisibility());
        assertEquals(View.GONE, disapproved.findViewById(R.id.button_disapprove).getVisibility());

        search(approvals, 0);
        View pending = waitFor(() -> row(list, "Reason: Family function"));
        assertEquals(View.VISIBLE, pending.findViewById(R.id.button_approve).getVisibility());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.button_disapprove).getVisibility());
    }

    /** Searches the requests of the status at that position (Pending, Approved, Disapproved). */
    private static void search(Fragment approvals, int status) {
        ((Spinner) approvals.getView().findViewById(R.id.status_spinner)).setSelection(status);
        approvals.getView().findViewById(R.id.button_search).performClick();
    }

    /** The shown row whose reason reads so, or null. */
    private static View row(RecyclerView list, String reason) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView reasonView = list.getChildAt(i).findViewById(R.id.leave_reason);
            if (reasonView != null && reason.equals(reasonView.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }
}
