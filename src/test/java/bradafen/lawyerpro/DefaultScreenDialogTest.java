/*
 * Tests the dialog that picks the screen the app opens by default, reached from the navigation
 * drawer of MainActivity and of CalendarActivity. Each test writes one of three stored values
 * under a shared preference key before building an activity. open taps the drawer item and returns
 * the shown dialog, choose checks a radio and taps Set, and assertOpens checks the stored value
 * and the started screen. Because the preference persists, a choice made from one activity is what
 * the dialog shows checked in the next.
 */
package bradafen.lawyerpro;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bradafen.lawyerpro.calendar.ui.CalendarActivity;
import bradafen.lawyerpro.dashboard.ui.DashboardActivity;

import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The default-screen choice, from the drawers of MainActivity and CalendarActivity. */
@RunWith(RobolectricTestRunner.class)
public class DefaultScreenDialogTest {

    /**
     * Opaque values stored under the preference key; each corresponds to one of the three screens.
     * They are compared as exact strings.
     */
    private static final String DASHBOARD = "DovLzE5Mi4xNjguMT1";
    private static final String CALENDAR = "DovLzE5Mi4xNjguMT2";
    private static final String ACTIVITIES = "DovLzE5Mi4xNjguMT3";

    @Test
    public void theChosenScreenIsStoredAndOpened() throws Exception {
        signedIn();
        // Storing the activities value first means the dialog must open with that radio checked.
        prefs().edit().putString("Y2VsZWFndWU", ACTIVITIES).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog choice = open(main);
        assertEquals(R.id.radio_activities, radios(choice).getCheckedRadioButtonId());
        choose(choice, R.id.radio_calendar);
        assertOpens(main, CALENDAR, CalendarActivity.class);

        // The calendar radio is checked here only because the choice stored above is read back
        // from the shared preferences.
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        choice = open(calendar);
        assertEquals(R.id.radio_calendar, radios(choice).getCheckedRadioButtonId());
        choose(choice, R.id.radio_dashboard);
        assertOpens(calendar, DASHBOARD, DashboardActivity.class);
    }

    @Test
    public void choicesWithoutAccessAreDisabled() throws Exception {
        signedIn();
        // The editor is kept so the six access flags can be added before a single commit.
        SharedPreferences.Editor noAccess = prefs().edit().putString("Y2VsZWFndWU", ACTIVITIES);
        // Flags 1 to 6 inclusive are set false, six keys formed by appending the number to the
        // prefix.
        for (int flag = 1; flag <= 6; flag++) noAccess.putBoolean("LzE5Mi4xNjgu" + flag, false);
        noAccess.commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog choice = open(main);

        assertFalse(choice.findViewById(R.id.radio_calendar).isEnabled());
        assertFalse(choice.findViewById(R.id.radio_dashboard).isEnabled());
        assertTrue(choice.findViewById(R.id.radio_activities).isEnabled());
        // The stored choice stays checked even when other options are disabled, since it is still
        // allowed.
        assertEquals(R.id.radio_activities, radios(choice).getCheckedRadioButtonId());
        choose(choice, R.id.radio_activities);
        // Choosing activities from MainActivity restarts MainActivity itself, with the same task
        // flags as the other choices.
        assertOpens(main, ACTIVITIES, MainActivity.class);
    }

    /** Taps the drawer's default-screen item and gives back the dialog it shows. */
    private static AlertDialog open(AppCompatActivity screen) throws Exception {
        Menu menu = ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu();
        // Failing here shows the drawer item is hidden for this user rather than that the dialog
        // never appeared.
        assertTrue(menu.findItem(R.id.nav_default_screen).isVisible());
        menu.performIdentifierAction(R.id.nav_default_screen, 0);
        // The lambda returns null until the fragment tagged "default_screen" has been added and
        // has built its dialog. The dialog is then cast to AlertDialog.
        return waitFor(() -> {
            DialogFragment shown = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("default_screen");
            return shown == null || shown.getDialog() == null ? null : (AlertDialog) shown.getDialog();
        });
    }

    private static RadioGroup radios(AlertDialog choice) {
        return choice.findViewById(R.id.radio_group);
    }

    /** Checks a choice and taps Set. */
    private static void choose(AlertDialog choice, int radioId) {
        ((RadioButton) choice.findViewById(radioId)).performClick();
        // The positive button is what stores the choice and starts the screen. Checking a radio
        // alone does neither.
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the Set click posted, so the stored value and the started intent
        // exist when assertOpens reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The choice is stored and its screen replaces the task. */
    private static void assertOpens(AppCompatActivity host, String stored, Class<?> screen) {
        // An empty string default makes a missing value fail the equality check.
        assertEquals(stored, prefs().getString("Y2VsZWFndWU", ""));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Masking with both flags ignores any other flags on the intent. Both flags must be set,
        // so the new screen replaces the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                started.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    private static SharedPreferences prefs() {
        return AppController.getInstance().getPrefsManager();
    }
}
