/*
 * Checks that ActivityEntriesProvider hands its callback the server's error text, not an empty
 * day, once the stored session token is no longer accepted. The token is overwritten after
 * signedIn, and the callback collects each error for waitFor to poll.
 */
package bradafen.lawyerpro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import bradafen.lawyerpro.landing.dataprovider.ActivityEntriesProvider;

import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertTrue;

/** The Activities tab's loader. */
@RunWith(RobolectricTestRunner.class)
public class ActivityEntriesProviderTest {

    @Test
    public void aFailedFetchReportsTheServersErrorInsteadOfAnEmptyDay() throws Exception {
        signedIn();
        // The SOAP session has ended since sign-in.
        AppController.getInstance().getPrefsManager().edit().putString("user_token", "ended-session").commit();
        // Today's date in the app's format, passed in both date arguments.
        String today = AppController.getInstance().getDateFormatter().format(Calendar.getInstance().getTime());
        List<String> errors = new ArrayList<>();
        new ActivityEntriesProvider(RuntimeEnvironment.getApplication(), 0, today, today, 0,
                (activities, version, error) -> errors.add(error)).execute();

        // Null while nothing has arrived keeps waitFor polling; after that the first error is
        // taken.
        String error = waitFor(() -> errors.isEmpty() ? null : errors.get(0));
        // The error is also the assertion message, so a failure shows what the server said.
        assertTrue(error, error.contains("Session expired, sign in again"));
    }
}
