/*
 * Tests the lists that dashboard tiles open in DashboardDrillDownScreen. open builds the screen
 * with a "dashboard_type" extra naming the list. The tests read its RecyclerView rows through row
 * and check what a row tap starts. The contacts case also breaks and restores the stored token, to
 * show that a refused page is asked for again on a later scroll.
 */
package bradafen.lawyerpro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import bradafen.lawyerpro.contacts.ui.AddContactScreen;
import bradafen.lawyerpro.dashboard.ui.DashboardDrillDownScreen;
import bradafen.lawyerpro.matter.ui.AddMatterScreen;
import firmserver.FirmServer;

import static bradafen.lawyerpro.TestHelpers.shows;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The lists the dashboard tiles open. */
@RunWith(RobolectricTestRunner.class)
public class DashboardDrillDownScreenTest {

    @Test
    public void contactsArePagedOnScrollAndARowOpensItsContact() throws Exception {
        FirmServer server = signedIn();
        // Fourteen more contacts at Acme make nineteen: a second page of four.
        for (int i = 1; i <= 14; i++) {
            JsonObject contact = new JsonObject();
            contact.addProperty("ContactId", 500 + i);
            contact.addProperty("FirmId", 1);
            contact.addProperty("ContactType", "3");
            contact.addProperty("FirstName", "Added");
            // The names read "Added Contact 01" to "Added Contact 14". The padded number keeps
            // them in order.
            contact.addProperty("LastName", String.format("Contact %02d", i));
            server.store().table("contacts").add(contact);
        }
        DashboardDrillDownScreen screen = open("Contacts");
        RecyclerView list = screen.findViewById(R.id.main_recycler);
        waitFor(() -> shows(list, "Added Contact 01") ? true : null);
        // Fifteen rows and the loading footer, until the end of the list is scrolled to.
        assertEquals(16, list.getAdapter().getItemCount());

        // The second page is refused (a stale sign-in), then asked for again: none skipped, no row lost.
        SharedPreferences prefs = AppController.getInstance().getPrefsManager();
        String token = prefs.getString("sY2xvdWRz", "");
        prefs.edit().putString("sY2xvdWRz", "expired").commit();
        // Scrolling by a large amount reaches the loading footer from any position, which asks for
        // page 2.
        list.scrollBy(0, 100000);
        // The refusal shows an AlertDialog. Waiting for it confirms the request failed before the
        // token is restored.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing() ? true : null);
        prefs.edit().putString("sY2xvdWRz", token).commit();
        // Each pass scrolls up a little and then to the end again, making a new scroll that asks
        // for page 2 again. The lambda returns null until the row is attached, and then returns
        // the row itself.
        View zenith = waitFor(() -> {
            list.scrollBy(0, -100);
            list.scrollBy(0, 100000);
            return row(list, "Zenith Realty LLP");
        });
        // 19 items means all rows arrived with no footer left.
        assertEquals(19, list.getAdapter().getItemCount());
        zenith.performClick();

        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddContactScreen.class.getName(), intent.getComponent().getClassName());
        // The last row by name is a contact of type "1" with id "4". Both are passed as strings.
        assertEquals("1", intent.getStringExtra("contact_type"));
        assertEquals("4", intent.getStringExtra("contact_id"));
    }

    @Test
    public void aClosedMatterOpensInViewMode() throws Exception {
        signedIn();
        DashboardDrillDownScreen screen = open("Closed Matters");
        RecyclerView list = screen.findViewById(R.id.main_recycler);
        // row returns null until the list has loaded, so waiting on it also waits for the reply.
        View lease = waitFor(() -> row(list, "Zenith Realty - Lease Review"));
        // The other matter is checked only after the list has loaded, so null here means it was
        // left out, not that it was still loading.
        assertNull(row(list, "Orion v. State Bank - Recovery Suit"));
        lease.performClick();

        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddMatterScreen.class.getName(), intent.getComponent().getClassName());
        // The matter screen is built from the same intent. The intent's contents alone decide view
        // mode.
        AddMatterScreen matter = Robolectric.buildActivity(AddMatterScreen.class, intent).setup().get();
        TextView title = matter.findViewById(R.id.matter_title_view);
        waitFor(() -> title.getText().toString().equals("Zenith Realty - Lease Review") ? true : null);
        // In view mode the title field is shown but disabled, the heading reads "View Matter" and
        // the save button is GONE.
        assertFalse(title.isEnabled());
        assertEquals("View Matter", ((TextView) matter.findViewById(R.id.title_label)).getText().toString());
        assertEquals(View.GONE, matter.findViewById(R.id.saveButton).getVisibility());
    }

    @Test
    public void outstandingInvoicesLeaveOutThePaidOnes() throws Exception {
        signedIn();
        DashboardDrillDownScreen screen = open("Outstanding Invoices");
        RecyclerView list = screen.findViewById(R.id.main_recycler);
        waitFor(() -> shows(list, "Inv No: ACME/INV/003") ? true : null);
        // Two items means one of the seeded invoices is left out: the paid one named below.
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(shows(list, "Inv No: ACME/INV/001"));
        assertEquals("Outstanding Invoices", ((TextView) screen.findViewById(R.id.title_view)).getText().toString());
    }

    private static DashboardDrillDownScreen open(String type) {
        // The extra is the exact tile label; the same string also becomes the screen's title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardDrillDownScreen.class)
                .putExtra("dashboard_type", type);
        return Robolectric.buildActivity(DashboardDrillDownScreen.class, intent).setup().get();
    }

    /** The list's row that shows text, or null. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Children that are not ViewGroups are skipped. A missing row gives null instead of
            // throwing, so callers can wait on it.
            if (child instanceof ViewGroup && shows(child, text)) return child;
        }
        return null;
    }
}
