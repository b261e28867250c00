/*
 * Tests of the advanced search screen: a search shows a header for each section with matches, a
 * tapped header loads that section's rows a page at a time, and a tapped row starts the screen for
 * that record with its ids as extras. Copies of a stored matter are added to the server's store to
 * make more than one page, and the stored value the requests send is swapped to make the server
 * refuse a request. settle lets late answers arrive and tap clicks a row by its text.
 */
package bradafen.lawyerpro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import bradafen.lawyerpro.advsearch.ui.AdvancedSearchActivity;
import bradafen.lawyerpro.contacts.ui.AddContactScreen;
import bradafen.lawyerpro.landing.ui.TabbedActivity;
import bradafen.lawyerpro.matter.ui.AddMatterScreen;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import firmserver.FirmServer;

import static bradafen.lawyerpro.TestHelpers.shows;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The advanced search, opened from the landing screen's toolbar. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSearchActivityTest {

    @Test
    public void aSearchCountsPerSectionPagesRowsAndOpensThem() throws Exception {
        FirmServer server = signedIn();
        // Copies of the first matter get new ids from 51 to 54 and titles containing the search
        // text, which pushes the matters section past one page.
        for (int i = 1; i <= 4; i++) {
            JsonObject matter = server.store().table("matters").get(0).deepCopy();
            matter.addProperty("MatterId", 50 + i);
            matter.addProperty("MatterTitle", "Orion - Appeal " + i);
            server.store().table("matters").add(matter);
        }
        TabbedActivity landing = Robolectric.buildActivity(TabbedActivity.class).setup().get();
        // The toolbar item only records the started intent under Robolectric, so the search
        // activity is then built from that intent.
        shadowOf(landing).clickMenuItem(R.id.action_search);
        Intent open = shadowOf(landing).getNextStartedActivity();
        assertEquals(AdvancedSearchActivity.class.getName(), open.getComponent().getClassName());
        AdvancedSearchActivity search = Robolectric.buildActivity(AdvancedSearchActivity.class, open).setup().get();
        View screen = search.getWindow().getDecorView();

        ((EditText) search.findViewById(R.id.search_view)).setText("orion");
        search.findViewById(R.id.search_button).performClick();
        waitFor(() -> shows(screen, "Clients / Matters") ? true : null);
        assertTrue(shows(screen, "Contacts") && shows(screen, "Time Entries"));
        // For this text the fourth section shows no header at all.
        assertEquals(View.GONE, search.findViewById(R.id.search_header_4).getVisibility());

        // Six matters: five rows, then the sixth by "load more".
        RecyclerView matters = search.findViewById(R.id.search_recycler_1);
        search.findViewById(R.id.search_header_1).performClick();
        // The first page holds five rows and leaves load more visible; the second page brings the
        // sixth row and hides it.
        waitFor(() -> matters.getAdapter().getItemCount() == 5 ? true : null);
        assertEquals(View.VISIBLE, search.findViewById(R.id.load_more1).getVisibility());
        search.findViewById(R.id.load_more1).performClick();
        waitFor(() -> matters.getAdapter().getItemCount() == 6 && search.findViewById(R.id.load_more1).getVisibility() == View.GONE ? true : null);
        // Tapping the seeded matter starts the matter screen with its id passed as the string "1".
        Intent matter = tap(search, matters, "Orion v. State Bank - Recovery Suit");
        assertEquals(AddMatterScreen.class.getName(), matter.getComponent().getClassName());
        assertEquals("1", matter.getStringExtra("matter_id"));

        RecyclerView contacts = search.findViewById(R.id.search_recycler_2);
        search.findViewById(R.id.search_header_2).performClick();
        waitFor(() -> shows(contacts, "Mr. Karan Shah") ? true : null);
        Intent contact = tap(search, contacts, "Mr. Karan Shah");
        assertEquals(AddContactScreen.class.getName(), contact.getComponent().getClassName());
        assertEquals("2", contact.getStringExtra("contact_type"));
        assertEquals("2", contact.getStringExtra("contact_id"));

        RecyclerView times = search.findViewById(R.id.search_recycler_3);
        search.findViewById(R.id.search_header_3).performClick();
        waitFor(() -> shows(times, "Narration: Drafted the plaint") ? true : null);
        Intent time = tap(search, times, "Narration: Drafted the plaint");
        assertEquals(AddEditTimeSheetActivity.class.getName(), time.getComponent().getClassName());
        // The time row passes the whole entry as a Serializable, so its ids are checked on the
        // object read back from the intent.
        TimeCaseEntry entry = (TimeCaseEntry) time.getSerializableExtra("time_case");
        assertEquals(101, entry.getTimeCaseId());
        assertEquals(1, entry.getMatterId());
    }

    @Test
    public void aShortTextIsRefusedAndANoMatchSaysSo() throws Exception {
        signedIn();
        AdvancedSearchActivity search = Robolectric.buildActivity(AdvancedSearchActivity.class).setup().get();
        EditText text = search.findViewById(R.id.search_view);

        // " or " is four characters but is still refused, so the length is counted without the
        // surrounding spaces, leaving two.
        text.setText(" or ");
        search.findViewById(R.id.search_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Minimum 3 characters are required!"));

        // "quasar" matches nothing, so instead of headers the screen shows its no-data text.
        text.setText("quasar");
        search.findViewById(R.id.search_button).performClick();
        waitFor(() -> shows(search.getWindow().getDecorView(), "No data to display") ? true : null);
    }

    @Test
    public void pagesAreLoadedOnceNotSkippedAndNotKeptFromAnOldText() throws Exception {
        FirmServer server = signedIn();
        // The copies keep the original title, so all of them still match "orion".
        for (int i = 1; i <= 4; i++) {
            JsonObject matter = server.store().table("matters").get(0).deepCopy();
            matter.addProperty("MatterId", 50 + i);
            server.store().table("matters").add(matter);
        }
        AdvancedSearchActivity search = Robolectric.buildActivity(AdvancedSearchActivity.class).setup().get();
        EditText text = search.findViewById(R.id.search_view);
        text.setText("orion");
        search.findViewById(R.id.search_button).performClick();
        waitFor(() -> shows(search.getWindow().getDecorView(), "Clients / Matters") ? true : null);

        // A second tap on the header before the first page answers does not load it twice.
        RecyclerView matters = search.findViewById(R.id.search_recycler_1);
        View header = search.findViewById(R.id.search_header_1);
        View loadMore = search.findViewById(R.id.load_more1);
        // Two taps land before the first page answers; after settle the section must still hold
        // five rows, not ten.
        header.performClick();
        header.performClick();
        waitFor(() -> loadMore.getVisibility() == View.VISIBLE ? true : null);
        settle();
        assertEquals(5, matters.getAdapter().getItemCount());

        // A page the server refuses is asked for again, not skipped.
        SharedPreferences prefs = AppController.getInstance().getPrefsManager();
        // The value under this key is swapped only for one load-more request, which the server
        // refuses with an AlertDialog, and is then restored.
        String token = prefs.getString("sY2xvdWRz", "");
        prefs.edit().putString("sY2xvdWRz", "expired").commit();
        loadMore.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing() ? true : null);
        prefs.edit().putString("sY2xvdWRz", token).commit();
        // Collapsing and reopening the section must leave load more visible, so the refused page
        // was not counted as loaded and is requested again.
        header.performClick();
        header.performClick();
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        waitFor(() -> matters.getAdapter().getItemCount() == 6 ? true : null);

        // A page still on its way when the text is edited is dropped.
        RecyclerView contacts = search.findViewById(R.id.search_recycler_2);
        // The contacts page is requested and the text is edited before it answers; after settling,
        // the section must hold no rows and stay hidden.
        search.findViewById(R.id.search_header_2).performClick();
        text.setText("orio");
        settle();
        assertEquals(0, contacts.getAdapter().getItemCount());
        assertEquals(View.GONE, contacts.getVisibility());
    }

    /** Runs the main looper for a second, so that answers still on their way arrive. */
    private static void settle() throws Exception {
        // Fifty rounds of idling with a 20 ms sleep give about a second of real time, so answers
        // from server threads can be posted and run.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Taps the row of a section that shows text and gives back the screen it started. */
    private static Intent tap(AdvancedSearchActivity search, RecyclerView list, String text) {
        // Only the rows currently laid out as children are searched; a row not among them ends in
        // the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                list.getChildAt(i).performClick();
                return shadowOf(search).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + text);
    }
}
