package bradafen.lawyerpro;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import bradafen.lawyerpro.contacts.ui.AddContactScreen;
import bradafen.lawyerpro.landing.ui.TabbedActivity;
import firmserver.FirmServer;

import static bradafen.lawyerpro.TestHelpers.shows;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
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
        for (int i = 1; i <= 14; i++) {
            JsonObject contact = new JsonObject();
            contact.addProperty("ContactId", 100 + i);
            contact.addProperty("FirmId", 1);
            contact.addProperty("ContactType", "3");
            contact.addProperty("FirstName", "Xavier");
            contact.addProperty("LastName", String.format("%02d", i));
            contact.add("PhoneList", new JsonArray());
            server.store().table("contacts").add(contact);
        }
        TabbedActivity landing = Robolectric.buildActivity(TabbedActivity.class).setup().get();
        ((BottomNavigationView) landing.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_contacts);
        View tab = landing.getSupportFragmentManager().findFragmentByTag("4").getView();
        RecyclerView list = tab.findViewById(R.id.main_recycler);

        // The firm's 5 contacts and 14 more, by name: a page of 15 and a loading row, then the last
        // 4 once the list is scrolled to its end.
        waitFor(() -> list.getAdapter().getItemCount() == 16 ? true : null);
        list.scrollToPosition(15);
        waitFor(() -> list.getAdapter().getItemCount() == 19 ? true : null);
        list.scrollToPosition(18);
        waitFor(() -> shows(list, "Zenith Realty LLP") ? true : null);

        list.scrollToPosition(0);
        waitFor(() -> shows(list, "Mr. Karan Shah") ? true : null);
        View karan = row(list, "Mr. Karan Shah");
        karan.performClick();
        Intent edit = shadowOf(landing).getNextStartedActivity();
        assertEquals(AddContactScreen.class.getName(), edit.getComponent().getClassName());
        assertEquals("2", edit.getStringExtra("contact_type"));
        assertEquals("2", edit.getStringExtra("contact_id"));
        AddContactScreen screen = Robolectric.buildActivity(AddContactScreen.class, edit).setup().get();
        assertTrue(shows(screen.getWindow().getDecorView(), "Edit Contact"));
        waitFor(() -> {
            EditText firstName = screen.findViewById(R.id.first_name_view);
            return firstName != null && firstName.getText().toString().equals("Karan") ? true : null;
        });

        karan.findViewById(R.id.make_call).performClick();
        Intent dial = shadowOf(landing).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+91 98200 11111", dial.getDataString());
        row(list, "Dr. Arjun Nair").findViewById(R.id.make_call).performClick();
        assertEquals("No phone number found!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    /** The row of the list that shows text. */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }
}
