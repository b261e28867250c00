/*
 * Tests SearchMattersActivity, which is opened with an "action" extra and an optional "time_case"
 * entry. The tests cover local filtering of the stored matters, a remote search when nothing local
 * matches, the three-character limit on that search, the redirect to login when no one is signed
 * in, and the screen each action number passes the chosen matter to. Rows are identified by their
 * main_label text, and list changes are awaited with waitFor because loading and filtering are not
 * finished when setText returns.
 */
package bradafen.lawyerpro;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.utilities.TimeCaseEntry;

import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A phone-sized screen, so that every matter row is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SearchMattersActivityTest {

    @Test
    public void theLocalListFiltersAsYouType() throws Exception {
        signedIn();
        SearchMattersActivity screen = open(1, null);
        RecyclerView list = screen.findViewById(R.id.matters_recyclerView);
        // The signed-in user starts with four matters stored locally.
        waitFor(() -> matters(list).size() == 4 ? true : null);

        shadowOf(screen).clickMenuItem(R.id.action_search);
        EditText search = screen.findViewById(R.id.search_view);
        // The lowercase "zenith" matches "Zenith Realty …", so the filter ignores case.
        search.setText("zenith");
        assertEquals(Arrays.asList("Zenith Realty v. Municipal Corporation"), waitFor(() -> one(matters(list))));
        search.setText("orion industries x");
        // When nothing matches, no_result appears together with get_matter_view, which offers the
        // remote search.
        waitFor(() -> screen.findViewById(R.id.no_result).isShown() ? true : null);
        assertTrue(screen.findViewById(R.id.get_matter_view).isShown());
    }

    @Test
    public void aRemoteSearchFindsMattersNotHeldLocally() throws Exception {
        signedIn();
        PLDatabase db = AppController.getInstance().getPLDatabase();
        db.open();
        // With the local matters cleared, anything the list shows afterwards can only have come
        // from the server.
        db.deleteAllRecentMatters();
        db.close();
        SearchMattersActivity screen = open(1, null);
        RecyclerView list = screen.findViewById(R.id.matters_recyclerView);

        shadowOf(screen).clickMenuItem(R.id.action_search);
        ((EditText) screen.findViewById(R.id.search_view)).setText("Orion");
        // No wait is needed here, because the empty result is shown as soon as the text is set.
        assertTrue(screen.findViewById(R.id.no_result).isShown());
        screen.findViewById(R.id.get_matter_view).performClick();

        // Both conditions are required: the list becomes visible again and it holds the two remote
        // matches.
        List<String> found = waitFor(() -> list.isShown() && matters(list).size() == 2 ? matters(list) : null);
        assertTrue(found.contains("Orion v. State Bank - Recovery Suit"));
        assertTrue(found.contains("Orion - Trademark Licensing"));
        assertFalse(screen.findViewById(R.id.no_result).isShown());
    }

    @Test
    public void theChosenMatterGoesToTheScreenItsActionNames() throws Exception {
        signedIn();
        // Each pair is an action number and the screen it must open; actions 6 and 8 also carry a
        // timer entry.
        Object[][] routes = {
                {1, AddEditTimeSheetActivity.class}, {2, AddEditExpenseActivity.class},
                {3, UpdateCaseStatusActivity.class}, {6, AddEditTimeSheetActivity.class},
                {7, AddEditReminderActivity.class}, {8, AddEditTimeSheetActivity.class}};
        for (Object[] route : routes) {
            int action = (Integer) route[0];
            TimeCaseEntry passed = null;
            if (action == 6 || action == 8) {
                passed = new TimeCaseEntry();
                passed.setActivityDate("12 Mar 2024");
                passed.setStartTime("10:15");
                passed.setEndTime("10:18");
                passed.setDuration("00:03:00");
            }
            // Every action gets a freshly opened screen, so the started intents from one action
            // cannot mix with those of another.
            SearchMattersActivity screen = open(action, passed);
            RecyclerView list = screen.findViewById(R.id.matters_recyclerView);
            // row() returns null until the Orion row is laid out, so waitFor returns that row once
            // it can be clicked.
            waitFor(() -> row(list, "Orion v. State Bank - Recovery Suit")).performClick();

            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals("action " + action, ((Class<?>) route[1]).getName(), next.getComponent().getClassName());
            // The search screen finishes once it has handed the matter on.
            assertTrue(screen.isFinishing());
            TimeCaseEntry entry = (TimeCaseEntry) next.getSerializableExtra("time_case");
            assertEquals(1, entry.getMatterId());
            assertEquals("Orion v. State Bank - Recovery Suit", entry.getMatterName());
            assertEquals("Orion Textiles Pvt Ltd", entry.getContactName());
            assertEquals("Activity", entry.getBillRateType());
            // A passed entry keeps its date, times and duration, and is flagged "Timer"; without
            // one, the flag must not be "Timer".
            if (passed != null) {
                assertEquals("Timer", entry.getActivityFlag());
                assertEquals("12 Mar 2024", entry.getActivityDate());
                assertEquals("10:15", entry.getStartTime());
                assertEquals("10:18", entry.getEndTime());
                assertEquals("00:03:00", entry.getDuration());
            } else {
                assertNotEquals("Timer", entry.getActivityFlag());
            }
        }
    }

    @Test
    public void aRemoteSearchNeedsThreeCharacters() throws Exception {
        signedIn();
        SearchMattersActivity screen = open(1, null);
        shadowOf(screen).clickMenuItem(R.id.action_search);
        ((EditText) screen.findViewById(R.id.search_view)).setText(" or ");
        screen.findViewById(R.id.get_matter_view).performClick();

        assertEquals("Enter minimum 3 characters!", ShadowToast.getTextOfLatestToast());
        // After the looper runs, the empty-result view is still there, so the refusal started no
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.findViewById(R.id.no_result).isShown());
    }

    @Test
    public void aSignedOutUserIsSentToLogin() throws Exception {
        // Only the backend is started and no one signs in, so the screen sends the user to login
        // and finishes.
        TestBackend.start();
        SearchMattersActivity screen = Robolectric.buildActivity(SearchMattersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchMattersActivity.class).putExtra("action", 1)).setup().get();

        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static SearchMattersActivity open(int action, TimeCaseEntry entry) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchMattersActivity.class).putExtra("action", action);
        // The entry is added only when one is given, which leaves the "time_case" extra absent for
        // the plain actions.
        if (entry != null) intent.putExtra("time_case", entry);
        return Robolectric.buildActivity(SearchMattersActivity.class, intent).setup().get();
    }

    /** The matter names of the shown rows. */
    private static List<String> matters(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.main_label)).getText().toString());
        }
        return names;
    }

    private static List<String> one(List<String> names) {
        // Returns null unless exactly one row is shown, so waitFor keeps polling while the filter
        // is still narrowing the list.
        return names.size() == 1 ? names : null;
    }

    private static View row(RecyclerView list, String matter) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (matter.equals(((TextView) row.findViewById(R.id.main_label)).getText().toString())) return row;
        }
        // null tells waitFor that the row is not laid out yet.
        return null;
    }
}
