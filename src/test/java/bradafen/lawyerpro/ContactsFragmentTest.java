/*
 * Tests the landing screen's Contacts tab: its paged list, row taps, and reloads that overlap a
 * load already in progress. addFourteenContacts adds rows to the server's "contacts" table after
 * signedIn. contactsList then selects the tab and returns its RecyclerView, which the tests scroll
 * while waiting on the adapter's item count. Scrolling to the loading row asks for the next page.
 * Breaking the stored token, or holding the server store's lock, makes a request fail or stay
 * unanswered.
 */
package bradafen.lawyerpro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import bradafen.lawyerpro.contacts.ui.AddContactScreen;
import bradafen.lawyerpro.landing.fragments.ContactsFragment;
import bradafen.lawyerpro.landing.ui.TabbedActivity;
import firmserver.FirmServer;

import static bradafen.lawyerpro.TestHelpers.shows;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static bradafen.lawyerpro.TestHelpers.waitForQuietCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Contacts tab of the landing screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    @Test
    public void theContactsArePagedAndARowOpensForEditOrDials() throws Exception {
        FirmServer server = signedIn();
        // Five firm contacts plus fourteen added ones make 19 rows. At 15 per page that is one
        // full page and a second page of 4.
        addFourteenContacts(server);
        TabbedActivity landing = Robolectric.buildActivity(TabbedActivity.class).setup().get();
        // Selecting the tab starts the first page request.
        RecyclerView list = contactsList(landing);

        // The firm's 5 contacts and 14 more, by name: a page of 15 and a loading row, then the last
        // 4 once the list is scrolled to its end.
        waitFor(() -> list.getAdapter().getItemCount() == 16 ? true : null);
        // Scrolling to position 15, the loading row, is what asks for page 2.
        list.scrollToPosition(15);
        // 15 + 4 = 19, and no loading row stays, because a short page ends the list.
        waitFor(() -> list.getAdapter().getItemCount() == 19 ? true : null);
        list.scrollToPosition(18);
        waitFor(() -> shows(list, "Zenith Realty LLP") ? true : null);

        // Back at the top, the row must be laid out again before row can find it among the
        // attached children.
        list.scrollToPosition(0);
        waitFor(() -> shows(list, "Mr. Karan Shah") ? true : null);
        View karan = row(list, "Mr. Karan Shah");
        karan.performClick();
        // getNextStartedActivity removes the intent it returns, so each later call sees only what
        // was started after it.
        Intent edit = shadowOf(landing).getNextStartedActivity();
        assertEquals(AddContactScreen.class.getName(), edit.getComponent().getClassName());
        // The extras are strings, not numbers. This row is type "2" with id "2".
        assertEquals("2", edit.getStringExtra("contact_type"));
        assertEquals("2", edit.getStringExtra("contact_id"));
        // The edit screen is built from the same intent, so the extras drive its title and which
        // contact it loads.
        AddContactScreen screen = Robolectric.buildActivity(AddContactScreen.class, edit).setup().get();
        assertTrue(shows(screen.getWindow().getDecorView(), "Edit Contact"));
        waitFor(() -> {
            EditText firstName = screen.findViewById(R.id.first_name_view);
            return firstName != null && firstName.getText().toString().equals("Karan") ? true : null;
        });

        // The same row view is reused after the edit screen was built. The landing screen still
        // owns it.
        karan.findViewById(R.id.make_call).performClick();
        Intent dial = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the number as a tel: URI with its spaces kept.
        assertEquals("tel:+91 98200 11111", dial.getDataString());
        row(list, "Dr. Arjun Nair").findViewById(R.id.make_call).performClick();
        assertEquals("No phone number found!", ShadowToast.getTextOfLatestToast());
        // Null proves no dial intent was started for a contact without a number; only the toast
        // appears.
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    @Test
    public void aPageTheServerRefusesIsAskedForAgainOnTheNextScroll() throws Exception {
        FirmServer server = signedIn();
        addFourteenContacts(server);
        TabbedActivity landing = Robolectric.buildActivity(TabbedActivity.class).setup().get();
        RecyclerView list = contactsList(landing);
        // Wait for the first page before breaking the token, so only page 2 is refused.
        waitFor(() -> list.getAdapter().getItemCount() == 16 ? true : null);

        // Page 2 is refused (the token has run out) and its loading row goes; then the token is good again.
        SharedPreferences prefs = AppController.getInstance().getPrefsManager();
        // The token is saved so it can be put back once the refusal has been seen.
        String token = prefs.getString("sY2xvdWRz", "");
        prefs.edit().putString("sY2xvdWRz", "expired").commit();
        list.scrollToPosition(15);
        // After the refusal, the count drops from 16 to 15: the loading row is removed and no
        // contacts are added.
        waitFor(() -> list.getAdapter().getItemCount() == 15 ? true : null);
        prefs.edit().putString("sY2xvdWRz", token).commit();

        // Scrolled back down, once a refused request still on its way has answered, the list asks
        // for page 2 again: all 19 show, none lost.
        waitFor(() -> {
            list.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idle();
            list.scrollToPosition(14);
            return list.getAdapter().getItemCount() == 19 ? true : null;
        });
        list.scrollToPosition(18);
        waitFor(() -> shows(list, "Zenith Realty LLP") ? true : null);
    }

    @Test
    public void aReloadAskedForWhileTheFirstPageLoadsShowsEachContactOnce() throws Exception {
        FirmServer server = signedIn();
        ActivityController<TabbedActivity> landing;
        // The server answers nothing while the test holds its data.
        synchronized (server.store()) {
            // setup inside the lock sends the first page request, which the server cannot answer
            // yet.
            landing = Robolectric.buildActivity(TabbedActivity.class).setup();
            // A contact saved in the meantime asks for a reload as the landing screen comes back.
            landing.pause();
            // reloadData is a static flag on the fragment class. It is set between pause and
            // resume so that resume sees it.
            ContactsFragment.reloadData = true;
            landing.resume();
        }
        // Both the first load and the reload answer once the lock is released. waitForQuietCalls
        // waits for them, and the idle delivers their results to the list.
        waitForQuietCalls();
        shadowOf(Looper.getMainLooper()).idle();
        // 5 items means each of the firm's five contacts shows once. A duplicated answer would
        // give 10. Fewer than 15 rows means no loading row either.
        assertEquals(5, contactsList(landing.get()).getAdapter().getItemCount());
    }

    /** Xavier 01 to Xavier 14, after the firm's 5 contacts by name. */
    private static void addFourteenContacts(FirmServer server) {
        // Ids 101 to 114 avoid the seeded contacts' ids.
        for (int i = 1; i <= 14; i++) {
            JsonObject contact = new JsonObject();
            contact.addProperty("ContactId", 100 + i);
            contact.addProperty("FirmId", 1);
            contact.addProperty("ContactType", "3");
            contact.addProperty("FirstName", "Xavier");
            // Zero-padded last names ("01" to "14") keep name order the same as numeric order.
            contact.addProperty("LastName", String.format("%02d", i));
            // An empty PhoneList gives each added contact no number.
            contact.add("PhoneList", new JsonArray());
            server.store().table("contacts").add(contact);
        }
    }

    /** Opens the Contacts tab; its list. */
    private static RecyclerView contactsList(TabbedActivity landing) {
        ((BottomNavigationView) landing.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_contacts);
        // The fragment tag "4" is the one the landing screen uses for this tab. getView is null if
        // the fragment has not been created, and the chained call then throws.
        View tab = landing.getSupportFragmentManager().findFragmentByTag("4").getView();
        return tab.findViewById(R.id.main_recycler);
    }

    /** The row of the list that shows text. */
    private static View row(RecyclerView list, String text) {
        // Only children currently attached to the RecyclerView are searched, so the wanted row
        // must be scrolled into view first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        // Throwing fails the test at once rather than returning null as the drill-down test's
        // helper does.
        throw new AssertionError("no row " + text);
    }
}
