/*
 * Drives the landing screen's add button through Robolectric and checks which screen each entry of
 * the resulting sheet dialog starts, read from the next Intent the activity recorded. The tap
 * helper opens a fresh sheet, clicks one button, lets the main looper run, and checks that the
 * sheet has closed. The contact entry works differently: it pops up a list whose three rows all
 * open the contact screen, each with its own type string. started idles the looper before reading
 * the recorded Intent, so work posted by a click has run.
 */
package bradafen.lawyerpro;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bradafen.lawyerpro.contacts.ui.AddContactScreen;
import bradafen.lawyerpro.landing.ui.TabbedActivity;
import bradafen.lawyerpro.matter.ui.AddMatterScreen;

import static bradafen.lawyerpro.TestHelpers.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The add button of the landing screen and its sheet. */
@RunWith(RobolectricTestRunner.class)
public class TabbedActivityAddSheetTest {

    @Test
    public void eachEntryOfTheSheetOpensItsScreen() throws Exception {
        signedIn();
        TabbedActivity landing = Robolectric.buildActivity(TabbedActivity.class).setup().get();

        // Each row pairs a sheet button id with the "action" extra that SearchMattersActivity must
        // receive; for example, the case button must start it with 3.
        int[][] matterSearches = {{R.id.timesheet_button, 1}, {R.id.case_button, 3}, {R.id.expense_button, 2}, {R.id.reminder_button, 7}};
        for (int[] entry : matterSearches) {
            Intent next = tap(landing, entry[0]);
            assertEquals(SearchMattersActivity.class.getName(), next.getComponent().getClassName());
            // A missing extra reads as the default 0, which matches no expected value, so its
            // absence fails the check.
            assertEquals(entry[1], next.getIntExtra("action", 0));
        }

        for (int item = 0; item < 3; item++) {
            landing.findViewById(R.id.fab).performClick();
            // The sheet is reopened on every pass, so getLatestDialog returns that pass's dialog
            // and not an earlier one.
            ShadowDialog.getLatestDialog().findViewById(R.id.contact_button).performClick();
            ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // performItemClick is given the row view, its position and its id, as a real tap on
            // the list would supply them.
            choices.performItemClick(choices.getChildAt(item), item, choices.getItemIdAtPosition(item));
            Intent next = started(landing);
            assertEquals(AddContactScreen.class.getName(), next.getComponent().getClassName());
            // The type is a string extra, numbered one above the row position: row 2 expects "3".
            assertEquals(String.valueOf(item + 1), next.getStringExtra("contact_type"));
        }

        Intent next = tap(landing, R.id.matter_button);
        assertEquals(AddMatterScreen.class.getName(), next.getComponent().getClassName());
        // Adding a matter carries no extras at all, unlike the matter-search entries.
        assertNull(next.getExtras());
    }

    /** Opens the sheet, taps one of its buttons and gives back the screen that was started. */
    private static Intent tap(TabbedActivity landing, int buttonId) {
        landing.findViewById(R.id.fab).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(buttonId).performClick();
        Intent next = started(landing);
        // This is checked only after started has idled the looper, so a dismissal that was posted
        // has had its turn.
        assertFalse(sheet.isShowing());
        return next;
    }

    private static Intent started(TabbedActivity landing) {
        // Runs queued main-thread work first, so anything a click posted has happened before the
        // recorded Intent is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(landing).getNextStartedActivity();
    }
}
