/*
 * Hosts the app's main landing screen: four bottom-navigation tabs, a side drawer, an add-new
 * bottom sheet and a single activity timer whose state is saved through PLDatabase. onCreate first
 * checks the saved user id and hands off to LoginActivity when it is not positive. Otherwise it
 * builds the tabs and wires the timer buttons, then reloads any timer row the database reports as
 * active so the timer survives closing the screen. Start, pause, resume and stop each update the
 * shared timeCaseEntry, write it back with addNewTimer or updateTimer, and post a notification.
 * GetAppVersionTask then compares the server's version with the installed one and fetches a
 * messaging token once.
 */
package bradafen.lawyerpro.landing.ui;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.LoginActivity;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.SearchMattersActivity;
import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.advsearch.ui.AdvancedSearchActivity;
import bradafen.lawyerpro.attendance.geofencing.GeoFencingActivity;
import bradafen.lawyerpro.contacts.ui.AddContactScreen;
import bradafen.lawyerpro.landing.fragments.ActivitiesFragment;
import bradafen.lawyerpro.landing.fragments.CalendarFragment;
import bradafen.lawyerpro.landing.fragments.ContactsFragment;
import bradafen.lawyerpro.landing.fragments.DashboardFragment;
import bradafen.lawyerpro.leave.ui.LeaveLandingScreen;
import bradafen.lawyerpro.matter.ui.AddMatterScreen;
import bradafen.lawyerpro.outofoffice.ui.OutOfOfficeLandingScreen;
import bradafen.lawyerpro.utilities.PracticeLeagueAPI;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

/**
 * Also acts as the drawer's item listener and as the click listener for the floating add button.
 */
public class TabbedActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private FloatingActionButton mActionAddFloatingButton;
    /**
     * Static, so every instance of this activity shares the last database handle assigned in
     * onCreate; each use is wrapped in open() and close().
     */
    private static PLDatabase mPLDatabase;
    /**
     * activityTimerHandler and activityTimerRunnable are created together in
     * addItemToTimerContainer and stay null until a timer is loaded or started.
     */
    private Handler activityTimerHandler;
    private Runnable activityTimerRunnable;
    private Button timerStartStopButton, timerPauseResumeButton;
    private TextView timerTickView;
    private TimeCaseEntry timeCaseEntry;
    private SharedPreferences mSharedPrefs;
    /**
     * Holds the launch intent's data URI as a string, or "" when there is none; only the value
     * "shortcut_timer" changes behaviour.
     */
    private String mInstantTimerStatus;
    /**
     * timer, timerTask and timeStartMillis drive a second, java.util.Timer based counter used by
     * startOrStopTimer and initializeTimerTask; the saved activity timer uses activityTimerHandler
     * instead.
     */
    private Timer timer;
    private TimerTask timerTask;
    private long timeStartMillis;
    /**
     * Created when the activity is constructed, so its posts run on the thread that built the
     * activity, which lets the TimerTask update views from its background thread.
     */
    final Handler handler = new Handler();
    /**
     * Set in onCreate and cleared in onDestroy; GetAppVersionTask reads it to skip UI work after
     * the screen is gone.
     */
    private boolean isActivityAlive;

    public TabbedActivity() {
        mInstantTimerStatus = "";
        timeStartMillis = 0L;
    }

    /**
     * Shown after a stopped timer is saved; it expects the saved TimeCaseEntry under "time_case"
     * in its arguments.
     */
    public static class TimerStoppedDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Timer Stopped!");
            builder.setMessage("\nAdd Timesheet?\n");

            // Read once when the dialog is built so the YES handler can forward the same entry.
            final TimeCaseEntry activityEntry = (TimeCaseEntry) getArguments().getSerializable("time_case");

            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    Intent addIntent = new Intent(getActivity(), SearchMattersActivity.class);
                    addIntent.putExtra("time_case", activityEntry);
                    addIntent.putExtra("action", 6);
                    // Launched through the host activity, so the result with request code 200 goes
                    // to TabbedActivity, not to this fragment.
                    getActivity().startActivityForResult(addIntent, 200);
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
            builder.setNegativeButton("LATER", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Shown by the Stop button when the timer reads under one minute; the timer is then left
     * running or paused as it was.
     */
    public static class ShowDurationWarningDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("\nTimesheet duration should be greater than or equal to 1 minute!\n");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Builds the About box from the about layout and fills in the installed version.
     */
    public static class AboutUsDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater(); // obtain the layout inflater
            View dialogView = inflater.inflate(R.layout.about, null);

            // For example, a version label followed by a space and the installed version string,
            // as returned by UtilsAndConstants.getCurrentActiveVersion.
            String versionText = getResources().getString(R.string.s_version_lbl) + " " +
                    UtilsAndConstants.getCurrentActiveVersion(getActivity());
            TextView txtVersion = dialogView.findViewById(R.id.txtVersion);
            txtVersion.setText(versionText);
            // Tapping this row opens the site in whatever app handles a web view intent.
            dialogView.findViewById(R.id.linear_1).setOnClickListener(view -> {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.legalapp.example/"));
                startActivity(intent);
            });

            builder.setView(dialogView);

            // add additional properties to the AlertDialog
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                }
            });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Taken when the activity object is built and reused for every tab transaction below.
     */
    final FragmentManager fm = getSupportFragmentManager();
    private Fragment dashboardTab;
    private Fragment calendarTab;
    private Fragment activitiesTab;
    private Fragment contactsTab;
    /**
     * The tab currently shown; each switch hides it, so it must match the visible fragment or two
     * tabs end up showing.
     */
    private Fragment active;
    BottomSheetDialog bottomDialog;

    /**
     * Tabs switch by hiding active and showing the target, so active must always be the fragment
     * currently shown.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = (MenuItem item) -> {
        // Each case returns true so the bottom bar marks the tapped item as selected.
        switch (item.getItemId()) {
            case R.id.navigation_dashboard:
                fm.beginTransaction().hide(active).show(dashboardTab).commit();
                active = dashboardTab;
                return true;
            case R.id.navigation_activities:
                fm.beginTransaction().hide(active).show(activitiesTab).commit();
                active = activitiesTab;
                return true;
            case R.id.navigation_calendar:
                fm.beginTransaction().hide(active).show(calendarTab).commit();
                active = calendarTab;
                return true;
            case R.id.navigation_contacts:
                fm.beginTransaction().hide(active).show(contactsTab).commit();
                active = contactsTab;
                return true;
        }
        // Unknown ids return false, leaving the selection unchanged.
        return false;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared AppController supplies both the preferences and the database used throughout
        // this screen.
        final AppController vAppController = AppController.getInstance();
        SharedPreferences mPrefs = vAppController.getPrefsManager();
        this.mSharedPrefs = mPrefs;

        // Set before the login check so it is true even if the activity finishes straight away.
        this.isActivityAlive = true;

        // The stored user id is encoded; without a valid one the user has to log in again.
        long lUserId = 0;
        try {
            lUserId = Long.parseLong(UtilsAndConstants.getBirthdayGift(mPrefs.getString("user_id_new",
                    "MA==")));
        } catch (NumberFormatException ignored) {

        }

        // A missing value, a failed parse or a non-positive id all leave lUserId at or below 0 and
        // send the user to log in.
        if (lUserId <= 0) {
            // Returning here skips setContentView and all timer setup, so later code can assume a
            // logged-in user and an inflated layout.
            finish();
            Intent loginIntent = new Intent(TabbedActivity.this, LoginActivity.class);
            startActivity(loginIntent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }

        // A launch URI such as the one from the timer shortcut is kept as text and checked after
        // any saved timer is loaded.
        Uri data = getIntent().getData();
        if (data != null) {

            mInstantTimerStatus = data.toString();
        }

        // After a configuration change the manager has restored the four tabs under their tags.
        dashboardTab = savedInstanceState == null ? new DashboardFragment() : fm.findFragmentByTag("1");
        calendarTab = savedInstanceState == null ? new CalendarFragment() : fm.findFragmentByTag("2");
        activitiesTab = savedInstanceState == null ? new ActivitiesFragment() : fm.findFragmentByTag("3");
        contactsTab = savedInstanceState == null ? new ContactsFragment() : fm.findFragmentByTag("4");

        // Defaults to the dashboard; after a restore the loop below may point it at another tab.
        active = dashboardTab;

        // Must come before the findViewById calls below, which all read from this layout.
        setContentView(R.layout.landing_activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mActionAddFloatingButton = findViewById(R.id.fab);
        mActionAddFloatingButton.setOnClickListener(this);

        mPLDatabase = vAppController.getPLDatabase();

        timerTickView = findViewById(R.id.timer_tick_view);
        timerStartStopButton = findViewById(R.id.start_stop_button);
        timerPauseResumeButton = findViewById(R.id.pause_resume_button);

        // A blank entry stands for no timer until a saved active timer replaces it or
        // startTimerAction creates a new one.
        timeCaseEntry = new TimeCaseEntry();

        BottomNavigationView navView = findViewById(R.id.navigation);
        // Registered before the tabs are added; switching only works once active and the four tab
        // fields are set.
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // All four fragments are added once and then only shown or hidden, so each keeps its state
        // across tab switches. dashboardTab is added last and left visible, matching active =
        // dashboardTab; restored tabs keep their own, and active becomes the one left shown.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.main_container, contactsTab, "4").hide(contactsTab).commit();
            fm.beginTransaction().add(R.id.main_container, activitiesTab, "3").hide(activitiesTab).commit();
            fm.beginTransaction().add(R.id.main_container, calendarTab, "2").hide(calendarTab).commit();
            fm.beginTransaction().add(R.id.main_container, dashboardTab, "1").commit();
        } else {
            // Takes the last non-hidden tab among these three; if all are hidden, active stays on
            // the dashboard.
            for (Fragment tab : new Fragment[]{calendarTab, activitiesTab, contactsTab}) {
                if (!tab.isHidden()) {
                    active = tab;
                }
            }
        }

        setDrawerStuff(toolbar);

        // Timer states: 1 = running, -1 = paused, 0 = stopped.
        timerStartStopButton.setOnClickListener(view -> {

            // Stop applies to both a running and a paused timer; with a stopped timer the same
            // button starts a new one.
            if (timeCaseEntry.getTimerState() == 1 ||
                    timeCaseEntry.getTimerState() == -1) {

                // Read before the display is reset to 00:00:00 further down, so tickText still
                // holds the final duration.
                String tickText = timerTickView.getText().toString();
                // Cuts off the ":ss" part, so "00:00:45" becomes "00:00" and is refused as shorter
                // than a minute, while "00:01:05" becomes "00:01" and is saved.
                String normalizedTickText = tickText.substring(0, tickText.length() - 3);
                if (normalizedTickText.equals("00:00")) {

                    new ShowDurationWarningDialog().show(getSupportFragmentManager(), "warning_dialog");
                    return;
                }

                // The entry is reset to stopped with zero start and elapsed times before the
                // update, so the row is written in its stopped form along with the end time and
                // duration.
                timeCaseEntry.setTimerState(0);
                timeCaseEntry.setTimerStartTime(0L);
                timeCaseEntry.setTimerElapsedTime(0L);

                // Stops the per-second refresh so the display stays at the reset value.
                activityTimerHandler.removeCallbacks(activityTimerRunnable);

                timerStartStopButton.setBackgroundResource(R.drawable.white_border);
                timerStartStopButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_timer, 0, 0, 0);

                timerStartStopButton.setText("Start");
                timerTickView.setText("00:00:00");

                timerPauseResumeButton.setVisibility(View.GONE);

                // Duration is the full hh:mm:ss text, for example "01:02:05".
                timeCaseEntry.setDuration(tickText);
                long endTimeInMillis = UtilsAndConstants.getNormalizedTime().getTimeInMillis();
                timeCaseEntry.setEndTime(AppController.getInstance().getTimeFormatter().format(endTimeInMillis));

                // The tab switch, list refresh, notification cancel and dialog below happen only
                // when the update reports at least one changed row.
                mPLDatabase.open();
                int iRowsAffected = mPLDatabase.updateTimer(timeCaseEntry.getTimeCaseId(),
                        endTimeInMillis, timeCaseEntry.getTimerState(), timeCaseEntry.getTimerStartTime(),
                        timeCaseEntry.getTimerElapsedTime(), tickText);
                mPLDatabase.close();

                if (iRowsAffected > 0) {

                    // Moves the user to the Activities tab so the newly stopped entry is visible;
                    // setSelectedItemId keeps the bottom bar's highlight in step.
                    if (active != null) {

                        fm.beginTransaction().hide(active).show(activitiesTab).commit();
                        active = activitiesTab;
                        navView.setSelectedItemId(R.id.navigation_activities);
                    }

                    // Looked up by the tag "3" given when the tabs were added, then asked to
                    // reload its list so it includes the stopped entry.
                    ActivitiesFragment activitiesFragment = (ActivitiesFragment) getSupportFragmentManager().findFragmentByTag("3");
                    activitiesFragment.getFilteredActivities();

                    // Removes the notification kept under UtilsAndConstants.TIMER_NOTIFICATION_ID.
                    cancelOngoingNotification();

                    // Passes the stopped entry so the dialog's YES button can open a timesheet for
                    // it.
                    TimerStoppedDialog vTimerStoppedDialog = new TimerStoppedDialog();
                    Bundle vTimerStoppedDialogArgs = new Bundle();
                    vTimerStoppedDialogArgs.putSerializable("time_case", timeCaseEntry);
                    vTimerStoppedDialog.setArguments(vTimerStoppedDialogArgs);
                    vTimerStoppedDialog.show(getSupportFragmentManager(), "stop_dialog");
                }

            } else if (timeCaseEntry.getTimerState() == 0) {

                startTimerAction();
            }
        });

        timerPauseResumeButton.setOnClickListener(view -> {

            // Pause and resume only act on a running (1) or paused (-1) timer; with a stopped
            // timer this button is hidden.
            if (timeCaseEntry.getTimerState() == 1) {

                timeCaseEntry.setTimerState(-1);
                // Elapsed time is frozen at pause. Example: started at 10,000 ms and paused at
                // 70,000 ms gives 60,000 ms elapsed.
                timeCaseEntry.setTimerElapsedTime(System.currentTimeMillis() - timeCaseEntry.getTimerStartTime());

                activityTimerHandler.removeCallbacks(activityTimerRunnable);

                timerPauseResumeButton.setText("Resume");
                timerPauseResumeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play, 0, 0, 0);

                // Saves the paused state with end time 0 and an empty duration, since the timer is
                // not finished.
                mPLDatabase.open();
                int iRowsAffected = mPLDatabase.updateTimer(timeCaseEntry.getTimeCaseId(),
                        0L, timeCaseEntry.getTimerState(), timeCaseEntry.getTimerStartTime(),
                        timeCaseEntry.getTimerElapsedTime(), "");
                mPLDatabase.close();

                if (iRowsAffected > 0) {

                    UtilsAndConstants.generateNotification(
                            TabbedActivity.this, "CaseDesk timer paused", "Tap here to view");
                }

            } else if (timeCaseEntry.getTimerState() == -1) {

                timeCaseEntry.setTimerState(1);
                // Shifts the start time back by the elapsed time so the display continues from
                // where it paused. Continuing the example, resuming at 100,000 ms sets the start
                // to 40,000 ms and the display reads 00:01:00.
                timeCaseEntry.setTimerStartTime(System.currentTimeMillis() - timeCaseEntry.getTimerElapsedTime());

                // Zero delay refreshes the display at once; the runnable then reposts itself every
                // second.
                activityTimerHandler.postDelayed(activityTimerRunnable, 0);

                timerStartStopButton.setText("Stop");
                timerPauseResumeButton.setText("Pause");

                timerStartStopButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stop, 0, 0, 0);
                timerPauseResumeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pause, 0, 0, 0);

                mPLDatabase.open();
                int iRowsAffected = mPLDatabase.updateTimer(timeCaseEntry.getTimeCaseId(),
                        0L, timeCaseEntry.getTimerState(), timeCaseEntry.getTimerStartTime(),
                        timeCaseEntry.getTimerElapsedTime(), "");
                mPLDatabase.close();

                if (iRowsAffected > 0) {

                    UtilsAndConstants.generateNotification(
                            TabbedActivity.this, "CaseDesk timer resumed", "Tap here to view");
                }
            }
        });

        // Restores a timer saved by an earlier session; only the first entry returned is used.
        mPLDatabase.open();
        ArrayList<TimeCaseEntry> activeTimerList = mPLDatabase.getActiveTimerEntry();
        mPLDatabase.close();

        if (activeTimerList.size() > 0) {

            // Takes the saved row with its state, start time and elapsed time, then rebuilds the
            // buttons and display from it.
            timeCaseEntry = activeTimerList.get(0);
            addItemToTimerContainer();

        } else {

            // The shortcut starts a new timer only when no saved timer exists, so an existing one
            // is never replaced.
            if (mInstantTimerStatus.equals("shortcut_timer")) {

                startTimerAction();
            }
        }

        // Call tracking (PhoneStateReceiver) and, from Android 13 on, notifications need these
        // granted at run time; the user is asked on each start until they are.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                        Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS}
                : new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                        Manifest.permission.READ_CONTACTS};
        // One missing permission is enough to request the whole list under request code 1; the
        // loop stops after the first request.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1);
                break;
            }
        }

        // Runs each time the screen is created, on the login path too only if it was not returned
        // from earlier, which it was, so only for logged-in users.
        new GetAppVersionTask().execute();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Cleared so a GetAppVersionTask still running returns from onPostExecute without touching
        // the UI.
        this.isActivityAlive = false;
        // The tick reposts itself; a screen opened again restarts it from the saved timer.
        if (activityTimerHandler != null) {
            activityTimerHandler.removeCallbacks(activityTimerRunnable);
        }
    }

    /**
     * Creates and saves a new running timer, then shows it; on failure to insert, the screen is
     * left as it was.
     */
    private void startTimerAction() {

        // A fresh entry replaces any earlier one, so fields from a stopped timer are not carried
        // over.
        timeCaseEntry = new TimeCaseEntry();

        // The start time uses the real clock, while the activity date and time use the normalized
        // values from UtilsAndConstants.
        long timerStartTimeInMillis = System.currentTimeMillis();
        long activityDateInMillis = UtilsAndConstants.getNormalizedDate().getTimeInMillis();
        timeCaseEntry.setActivityDateMillis(activityDateInMillis);

        long activityTimeInMillis = UtilsAndConstants.getNormalizedTime().getTimeInMillis();
        timeCaseEntry.setTimerState(1);
        timeCaseEntry.setTimerStartTime(timerStartTimeInMillis);
        timeCaseEntry.setTimerElapsedTime(0);

        // Inserted with state 1, the start time just taken and 0 elapsed, matching the fields set
        // on the entry above.
        mPLDatabase.open();
        long timeCaseId = mPLDatabase.addNewTimer(timeCaseEntry.getContactName(), timeCaseEntry.getMatterId(),
                timeCaseEntry.getMatterName(), activityDateInMillis,
                activityTimeInMillis, 1, timerStartTimeInMillis, 0L);
        mPLDatabase.close();

        // A positive row id means the insert worked; only then are display fields filled and the
        // notification posted.
        if (timeCaseId > 0) {

            timeCaseEntry.setTimeCaseId(timeCaseId);
            timeCaseEntry.setActivityFlag("Timer");

            String normalizedDate = AppController.getInstance().getDateFormatter().format(activityDateInMillis);
            // The formatted date is split on whitespace and its first three parts are taken as
            // day, month and year, so the formatter must produce at least three such parts.
            String[] activityDate = normalizedDate.split("\\s+");

            timeCaseEntry.setDay(activityDate[0]);
            timeCaseEntry.setMonth(activityDate[1]);
            timeCaseEntry.setYear(activityDate[2]);

            timeCaseEntry.setStartTime(AppController.getInstance().getTimeFormatter().format(activityTimeInMillis));
            // End time stays empty until the timer is stopped.
            timeCaseEntry.setEndTime("");
            timeCaseEntry.setActivityDate(normalizedDate);

            UtilsAndConstants.generateNotification(
                    TabbedActivity.this, "CaseDesk timer started", "Tap here to view");

            // Called last so the display is built from the fully filled entry.
            addItemToTimerContainer();
        }
    }

    /**
     * Used after a successful stop; it targets the same notification id the timer notifications
     * use.
     */
    private void cancelOngoingNotification() {

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(UtilsAndConstants.TIMER_NOTIFICATION_ID);
    }

    /**
     * Builds a new ticking runnable and sets the button labels, icons and visibility from
     * timeCaseEntry's state; only a running timer starts ticking here.
     */
    private void addItemToTimerContainer() {

        // A new handler and runnable are made each call, and the start, stop and pause handlers
        // use whichever pair was made last.
        activityTimerHandler = new Handler();
        activityTimerRunnable = new Runnable() {

            @Override
            public void run() {

                // Measured from the stored start time, so the display stays correct after a pause
                // and resume shifts that start time.
                long tickTime = System.currentTimeMillis() - timeCaseEntry.getTimerStartTime();

                // Example: 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and 3,725 − 3,720 = 5
                // seconds, shown as "01:02:05".
                int hours = (int) TimeUnit.MILLISECONDS.toHours(tickTime);
                int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(tickTime) -
                        (TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(tickTime))));
                int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(tickTime) -
                        (TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(tickTime))));

                timerTickView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));

                // Reposts itself every second until removeCallbacks is called on stop, pause or
                // destroy.
                activityTimerHandler.postDelayed(this, 1000);
            }
        };

        // State 0 shows only the start button; the pause button is hidden.
        if (timeCaseEntry.getTimerState() == 0) {

            timerStartStopButton.setVisibility(View.VISIBLE);
            timerStartStopButton.setBackgroundResource(R.drawable.white_border);
            timerStartStopButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play, 0, 0, 0);
            timerPauseResumeButton.setVisibility(View.GONE);
        } else {

            if (timeCaseEntry.getTimerState() == 1) {

                // Running: begin ticking now and show both buttons as Stop and Pause.
                activityTimerHandler.postDelayed(activityTimerRunnable, 0);

                timerStartStopButton.setText("Stop");
                timerPauseResumeButton.setText("Pause");

                timerStartStopButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stop, 0, 0, 0);
                timerPauseResumeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pause, 0, 0, 0);

                timerStartStopButton.setVisibility(View.VISIBLE);
                timerPauseResumeButton.setVisibility(View.VISIBLE);

            } else {

                // Paused: show Stop and Resume and draw the frozen time once without starting the
                // tick.
                timerStartStopButton.setText("Stop");
                timerPauseResumeButton.setText("Resume");

                timerStartStopButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stop, 0, 0, 0);
                timerPauseResumeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.play, 0, 0, 0);

                timerStartStopButton.setVisibility(View.VISIBLE);
                timerPauseResumeButton.setVisibility(View.VISIBLE);

                // Rebuilds the start time from the saved elapsed time so the next resume continues
                // from the same value.
                timeCaseEntry.setTimerStartTime(System.currentTimeMillis() - timeCaseEntry.getTimerElapsedTime());

                // Works out to the saved elapsed time, give or take the moment between the two
                // clock reads.
                long tickTime = System.currentTimeMillis() - timeCaseEntry.getTimerStartTime();

                int hours = (int) TimeUnit.MILLISECONDS.toHours(tickTime);
                int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(tickTime) -
                        (TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(tickTime))));
                int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(tickTime) -
                        (TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(tickTime))));

                timerTickView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
            }
        }
    }

    /**
     * Toggles the Timer-based counter: the first call starts a one-second schedule from now, the
     * next cancels it and clears the start time.
     */
    private void startOrStopTimer() {

        if (timer == null) {

            timer = new Timer();
            initializeTimerTask();

            timeStartMillis = System.currentTimeMillis();
            timer.schedule(timerTask, 0, 1000);
        } else {

            // A cancelled Timer cannot be rescheduled, so the field is set to null and a new Timer
            // is made on the next start.
            timer.cancel();
            timer = null;

            timeStartMillis = 0;
        }
    }

    /**
     * Must be called before the task is scheduled; startOrStopTimer calls it right before
     * timer.schedule.
     */
    public void initializeTimerTask() {

        timerTask = new TimerTask() {

            public void run() {

                // TimerTask runs on the Timer's own thread, so the view update is posted to
                // handler to run on the thread that built the activity.
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        // Uses timeStartMillis from startOrStopTimer and the same hours, minutes,
                        // seconds split as the activity timer.
                        long elapsedTime = System.currentTimeMillis() - timeStartMillis;

                        int hours = (int) TimeUnit.MILLISECONDS.toHours(elapsedTime);
                        int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(elapsedTime) -
                                (TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(elapsedTime))));
                        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(elapsedTime) -
                                (TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedTime))));

                        timerTickView.setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
                    }
                });
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds the search entry to the toolbar; its tap is handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.search_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the search item is handled here; every other item falls through to the superclass.
        switch (item.getItemId()) {
            case R.id.action_search:
                startActivity(new Intent(this, AdvancedSearchActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {

        // Only the floating add button is routed here; other views are ignored.
        switch (view.getId()) {
            case R.id.fab:
                setupAddNewRequestView();
                break;
            default:
                break;
        }
    }

    /**
     * Connects the drawer to the toolbar's menu button, registers this activity for drawer item
     * taps and prepares the drawer menu.
     */
    private void setDrawerStuff(Toolbar toolbar) {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Syncs the toggle icon with the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        if (null != navigationView) {

            final Menu navMenu = navigationView.getMenu();
            // Hides five entries, so they never appear in this screen's drawer even though
            // onNavigationItemSelected still has a case for nav_attendance.
            navMenu.findItem(R.id.nav_activities).setVisible(false);
            navMenu.findItem(R.id.nav_default_screen).setVisible(false);
            navMenu.findItem(R.id.nav_attendance).setVisible(false);
            navMenu.findItem(R.id.nav_calendar).setVisible(false);
            navMenu.findItem(R.id.nav_dashboard).setVisible(false);

            // Fills the drawer header with the user details from the saved preferences.
            UtilsAndConstants.showUserInDrawerHeader(navigationView, mSharedPrefs);
        }
    }

    /**
     * Opens the screen or dialog for the tapped drawer item; unknown ids do nothing besides
     * closing the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_attendance:
                startActivity(new Intent(this, GeoFencingActivity.class));
                break;
            case R.id.nav_leave_approval:
                startActivity(new Intent(this, LeaveLandingScreen.class));
                break;
            case R.id.nav_out_of_office:
                startActivity(new Intent(this, OutOfOfficeLandingScreen.class));
                break;
            case R.id.nav_feedback:
                // Opens the feedback dialog with "is_dont_remind" set to false.
                CustomAlertDialog feedbackDialog;
                feedbackDialog = new CustomAlertDialog();
                final Bundle args = new Bundle();
                args.putBoolean("is_dont_remind", false);
                feedbackDialog.setArguments(args);
                feedbackDialog.show(getSupportFragmentManager(), "feedback_dialog");
                break;
            case R.id.nav_about:
                new AboutUsDialog().show(getSupportFragmentManager(), "about_dialog");
                break;
            // Logging out is left to UtilsAndConstants, which shows its own confirmation dialog.
            case R.id.nav_logout:
                UtilsAndConstants.showLogoutFromAppDialog(this);
                break;
            default:
                break;
        }

        // The drawer is closed for every item, and true is returned so the item is shown as
        // handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows the add-new bottom sheet and binds one handler per button; each choice dismisses the
     * sheet and opens the matching screen.
     */
    private void setupAddNewRequestView() {

        // The sheet object is kept across calls and made only once.
        if (bottomDialog == null) {
            bottomDialog = new BottomSheetDialog(this);
        }
        // The content is set again on each call, so the buttons are new views and the listeners
        // below are bound to them.
        bottomDialog.setContentView(R.layout.add_new_bottom_sheet);

        Button timesheetButton = bottomDialog.findViewById(R.id.timesheet_button);
        Button caseButton = bottomDialog.findViewById(R.id.case_button);
        Button contactButton = bottomDialog.findViewById(R.id.contact_button);
        Button matterButton = bottomDialog.findViewById(R.id.matter_button);
        Button expenseButton = bottomDialog.findViewById(R.id.expense_button);
        Button reminderButton = bottomDialog.findViewById(R.id.reminder_button);

        // SearchMattersActivity is opened with an "action" extra of 1, 3, 2 or 7 depending on the
        // button.
        timesheetButton.setOnClickListener(view -> {
            bottomDialog.dismiss();

            Intent addIntent = new Intent(TabbedActivity.this, SearchMattersActivity.class);
            addIntent.putExtra("action", 1);
            startActivity(addIntent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });

        caseButton.setOnClickListener(view -> {
            bottomDialog.dismiss();

            Intent addIntent = new Intent(TabbedActivity.this, SearchMattersActivity.class);
            addIntent.putExtra("action", 3);
            startActivity(addIntent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });

        // The contact button keeps the sheet open and first shows a popup to choose the contact
        // type.
        contactButton.setOnClickListener(view -> {

            PopupMenu popup = new PopupMenu(TabbedActivity.this, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.new_contact_menu, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Maps action_company to "1", action_company_contact to "2" and any other item
                    // to "3".
                    String contactType = item.getItemId() == R.id.action_company ? "1" :
                            item.getItemId() == R.id.action_company_contact ? "2" : "3";

                    bottomDialog.dismiss();

                    Intent addIntent = new Intent(TabbedActivity.this, AddContactScreen.class);
                    addIntent.putExtra("contact_type", contactType);
                    startActivity(addIntent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                    return true;
                }
            });
            popup.show();
        });

        matterButton.setOnClickListener(view -> {
            bottomDialog.dismiss();

            startActivity(new Intent(TabbedActivity.this, AddMatterScreen.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });

        // The expense and reminder buttons start the next screen before dismissing the sheet; the
        // others dismiss first.
        expenseButton.setOnClickListener(view -> {

            Intent addIntent = new Intent(TabbedActivity.this, SearchMattersActivity.class);
            addIntent.putExtra("action", 2);
            startActivity(addIntent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            bottomDialog.dismiss();
        });

        reminderButton.setOnClickListener(view -> {

            Intent addIntent = new Intent(TabbedActivity.this, SearchMattersActivity.class);
            addIntent.putExtra("action", 7);
            startActivity(addIntent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            bottomDialog.dismiss();
        });

        // Shown after all listeners are in place.
        bottomDialog.show();
    }

    /**
     * Checks for a newer app version and, when no messaging token is stored, fetches and stores
     * one. Being an inner class, it keeps a reference to this activity.
     */
    public class GetAppVersionTask extends AsyncTask<Void, Void, Void> {

        /**
         * mResponse holds the server's version text and mException holds an error message; both
         * start empty so a skipped branch reads as empty.
         */
        private String mResponse;
        private String mException;

        GetAppVersionTask() {

            mResponse = "";
            mException = "";
        }

        /**
         * Runs off the main thread, so it only does the network work and leaves all UI to
         * onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... vVoid) {

            // With no connection, the error text is set and the API is never called.
            if (UtilsAndConstants.isOnline("https://www.google.com")) {

                SharedPreferences mPrefs = mSharedPrefs;
                String token = mPrefs.getString("user_token", "");
                String clientOS = "Android";
                // The service URL comes from preferences, falling back to a built-in value, and is
                // passed through UtilsAndConstants.getBirthdayGift before use.
                String serviceUrl = UtilsAndConstants.getBirthdayGift(
                        mPrefs.getString("service_url",
                                "aHR0cHM6Ly9sYXcucHJhY3RpY2VsZWFndWUuY29tL3BsY2xvdWRzZXJ2aWNlL2xhd2Nsb3Vkc2VydmljZS5hc214"));

                mResponse = new PracticeLeagueAPI().getLiveAppVersion(token, clientOS, serviceUrl);

            } else {

                mException = getString(R.string.error_internet);
            }

            return null;
        }

        /**
         * Runs on the main thread after doInBackground.
         */
        @Override
        protected void onPostExecute(Void vVoid) {

            super.onPostExecute(vVoid);

            // Skips any dialog or preference write once onDestroy has run.
            if (!isActivityAlive) {

                return;
            }

            // An offline result ends here, which also skips the token step below.
            if (mException.length() != 0) {

                return;
            }

            // A reply that is not a number leaves the live version at 0 and skips the upgrade
            // check.
            double vLiveVersionDigits = 0.0;
            try {

                vLiveVersionDigits = Double.parseDouble(mResponse);

            } catch (NumberFormatException vException) {

            }

            // If the installed version fails to parse, it stays 0, which is below any positive
            // live version, so the upgrade dialog is shown.
            if (vLiveVersionDigits > 0) {

                double vActiveVersionDigits = 0.0;
                String vActiveVersionString = UtilsAndConstants.getCurrentActiveVersion(TabbedActivity.this);
                try {

                    vActiveVersionDigits = Double.parseDouble(vActiveVersionString);

                } catch (NumberFormatException vException) {

                }

                // Compared as decimal numbers; for example, installed 2.4 against live 2.5 shows
                // the dialog, while equal values do not.
                if (vActiveVersionDigits < vLiveVersionDigits) {

                    String message = "You are using an older version of "+ getString(R.string.app_name) +".\n\nClick on 'INSTALL' to get " + vLiveVersionDigits;
                    UtilsAndConstants.showTheUpgradeDialog(TabbedActivity.this, message, "INSTALL");
                }
            }

            // "0" is both the default and the marker for no stored token, so the token is fetched
            // only until one has been saved.
            if (mSharedPrefs.getString("fcm_id", "0").equals("0")) {

                // Without a passing Play Services check the token step is skipped and retried on
                // the next launch.
                boolean vIsSuccess = UtilsAndConstants.checkPlayServices(TabbedActivity.this);
                if (!vIsSuccess) {

                    return;
                }

                // The token arrives asynchronously; a failed task leaves "fcm_id" unset so a later
                // launch tries again.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(task -> {

                            if (!task.isSuccessful()) {

                                return;
                            }

                            String fcmId = task.getResult();

                            // apply() writes the preference in the background without blocking the
                            // main thread.
                            final SharedPreferences.Editor editor = mSharedPrefs.edit();
                            editor.putString("fcm_id", fcmId);
                            editor.apply();
                        });
            }
        }
    }
}
