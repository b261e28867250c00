/*
 * Exercises the landing screen's timer bar, its start/stop and pause/resume buttons, the timer
 * notification, and the timer rows kept in the local database. activeTimers opens the database,
 * reads the active entries and closes it again; notificationTitle and timerNotification read the
 * posted notification through Robolectric's shadow. The first test pauses a timer, rewrites its
 * stored elapsed time, reopens the screen, resumes and stops it, and then follows the offer into
 * matter search carrying the stopped entry. The second test shows that stopping under a minute is
 * refused, and the third that recreating the activity keeps the running timer and the chosen tab
 * while only the new views tick.
 */
package bradafen.lawyerpro;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.landing.fragments.ActivitiesFragment;
import bradafen.lawyerpro.landing.fragments.CalendarFragment;
import bradafen.lawyerpro.landing.ui.TabbedActivity;
import bradafen.lawyerpro.utilities.TimeCaseEntry;

import static bradafen.lawyerpro.TestHelpers.shows;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timer bar of the landing screen. */
@RunWith(RobolectricTestRunner.class)
public class TabbedActivityTimerTest {

    @Test
    public void theTimerRunsPausesResumesAndStopsIntoATimesheet() throws Exception {
        signedIn();
        TabbedActivity landing = Robolectric.buildActivity(TabbedActivity.class).setup().get();
        ((Button) landing.findViewById(R.id.start_stop_button)).performClick();
        assertEquals("Stop", ((Button) landing.findViewById(R.id.start_stop_button)).getText().toString());
        assertEquals("CaseDesk timer started", notificationTitle());
        ((Button) landing.findViewById(R.id.pause_resume_button)).performClick();
        assertEquals("Resume", ((Button) landing.findViewById(R.id.pause_resume_button)).getText().toString());
        assertEquals("CaseDesk timer paused", notificationTitle());

        // Paused after two minutes and five seconds; the screen is opened again later.
        TimeCaseEntry paused = activeTimers().get(0);
        // A paused timer is stored with state -1, and a running one with 1.
        assertEquals(-1, paused.getTimerState());
        PLDatabase db = AppController.getInstance().getPLDatabase();
        db.open();
        // Stores 125000 milliseconds (2 × 60 + 5 seconds) as the paused timer's elapsed time,
        // which the reopened screen must show as 00:02:05.
        db.updateTimer(paused.getTimeCaseId(), 0, -1, paused.getTimerStartTime(), 125000, "");
        db.close();
        // A new activity has to read the timer back from the database, because nothing carries
        // over from the first instance's memory.
        landing = Robolectric.buildActivity(TabbedActivity.class).setup().get();
        TextView tick = landing.findViewById(R.id.timer_tick_view);
        Button pauseResume = landing.findViewById(R.id.pause_resume_button);
        assertEquals("00:02:05", tick.getText().toString());
        assertEquals("Resume", pauseResume.getText().toString());

        pauseResume.performClick();
        // Lets posted UI updates apply before the button label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pause", pauseResume.getText().toString());
        assertEquals(1, activeTimers().get(0).getTimerState());
        assertEquals("CaseDesk timer resumed", notificationTitle());

        ((Button) landing.findViewById(R.id.start_stop_button)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping removes the entry from the active list and takes the notification away, so
        // timerNotification returns null.
        assertTrue(activeTimers().isEmpty());
        assertNull(timerNotification());
        // Stopping switches the bottom navigation to the activities tab.
        assertEquals(R.id.navigation_activities, ((BottomNavigationView) landing.findViewById(R.id.navigation)).getSelectedItemId());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(shows(offer.getWindow().getDecorView(), "Timer Stopped!"));
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(SearchMattersActivity.class.getName(), next.getComponent().getClassName());
        // The stopped timer leads to matter search with action 6 and the serialized entry.
        assertEquals(6, next.getIntExtra("action", 0));
        TimeCaseEntry stopped = (TimeCaseEntry) next.getSerializableExtra("time_case");
        assertEquals("Timer", stopped.getActivityFlag());
        assertEquals(paused.getTimeCaseId(), stopped.getTimeCaseId());
        // Only the prefix is matched because some real seconds pass between resume and stop;
        // anything from 00:02:00 to 00:02:09 passes.
        assertTrue(stopped.getDuration(), stopped.getDuration().startsWith("00:02:0"));
        db.open();
        TimeCaseEntry saved = db.getAllTimerEntries().get(0);
        db.close();
        // The duration handed on matches the one saved in the database.
        assertEquals(stopped.getDuration(), saved.getDuration());
    }

    @Test
    public void aTimerUnderAMinuteKeepsRunning() throws Exception {
        signedIn();
        TabbedActivity landing = Robolectric.buildActivity(TabbedActivity.class).setup().get();
        Button startStop = landing.findViewById(R.id.start_stop_button);
        startStop.performClick();
        // The second click comes straight after the start, well under a minute.
        startStop.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "\nTimesheet duration should be greater than or equal to 1 minute!\n"));
        // The label is still Stop and the state still 1, so the timer was not stopped, and no
        // screen was started.
        assertEquals("Stop", startStop.getText().toString());
        assertEquals(1, activeTimers().get(0).getTimerState());
        assertNull(shadowOf(landing).getNextStartedActivity());
    }

    @Test
    public void aTurnedScreenKeepsItsTabAndOnlyTheNewOneTicks() throws Exception {
        signedIn();
        ActivityController<TabbedActivity> controller = Robolectric.buildActivity(TabbedActivity.class).setup();
        TabbedActivity landing = controller.get();
        ((Button) landing.findViewById(R.id.start_stop_button)).performClick();
        ((BottomNavigationView) landing.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_activities);
        // Applies the tab switch before the activity is recreated, so there is a selected tab to
        // restore.
        shadowOf(Looper.getMainLooper()).idle();
        TextView oldTick = landing.findViewById(R.id.timer_tick_view);

        // recreate builds a new activity as a rotation would, and controller.get then returns the
        // new instance.
        controller.recreate();
        TabbedActivity turned = controller.get();
        // Marks the old view, so any tick still reaching it after two seconds would overwrite
        // "gone".
        oldTick.setText("gone");
        // Moves the looper clock forward two seconds, firing any delayed tick callbacks that are
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("gone", oldTick.getText().toString());
        assertEquals("Stop", ((Button) turned.findViewById(R.id.start_stop_button)).getText().toString());

        // The restored tab is activities, not the one a fresh start shows.
        assertEquals(ActivitiesFragment.class, shownTab(turned).getClass());
        ((BottomNavigationView) turned.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_calendar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CalendarFragment.class, shownTab(turned).getClass());
    }

    /** The one tab fragment shown; fails if none or several are. */
    private static Fragment shownTab(TabbedActivity landing) {
        Fragment shown = null;
        for (Fragment f : landing.getSupportFragmentManager().getFragments()) {
            // Tab fragments sit in main_container and are hidden rather than removed, so the one
            // that is not hidden is the tab on show.
            if (f.getId() == R.id.main_container && !f.isHidden()) {
                // A second visible fragment here fails the test.
                assertNull("two tabs shown", shown);
                shown = f;
            }
        }
        // Returns null when none is shown, which makes the caller's getClass throw.
        return shown;
    }

    private static ArrayList<TimeCaseEntry> activeTimers() {
        PLDatabase db = AppController.getInstance().getPLDatabase();
        db.open();
        ArrayList<TimeCaseEntry> timers = db.getActiveTimerEntry();
        // Closing is safe here because the list has already been built.
        db.close();
        return timers;
    }

    private static String notificationTitle() {
        return shadowOf(timerNotification()).getContentTitle().toString();
    }

    private static Notification timerNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when no notification with this id is posted, which the check after stopping
        // relies on.
        return shadowOf(manager).getNotification(77);
    }
}
