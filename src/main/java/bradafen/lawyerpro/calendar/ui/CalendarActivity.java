/*
 * Shows a month calendar of the signed-in user's logged hours and, for the selected day, billable,
 * non-billable and total hours for that day, week and month. onCreate builds the views and loads
 * data for the starting date; every change of day, month or picked date first updates
 * mSelectedDateOfCalendar, the one selection shared by all paths, and then reloads.
 * getLiveCalendarData fetches the month's per-day list, repaints the calendar and, on success,
 * chains into getWeeklyMonthlyTimeSheetHours for the summary figures; tapping a day in the shown
 * month calls only the latter. A navigation drawer is set up only when this screen is the saved
 * default screen, and the static date picker reaches back into the activity through ownInstance.
 */
package bradafen.lawyerpro.calendar.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.LeaveApprovalActivity;
import bradafen.lawyerpro.MainActivity;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.adapters.DefaultScreenDialog;
import bradafen.lawyerpro.api.LawService;
import bradafen.lawyerpro.api.RemoteApi;
import bradafen.lawyerpro.attendance.geofencing.GeoFencingActivity;
import bradafen.lawyerpro.calendar.models.ActivityHoursModel;
import bradafen.lawyerpro.calendar.models.CalendarModel;
import bradafen.lawyerpro.calendar.utils.CalendarListener;
import bradafen.lawyerpro.calendar.utils.CustomCalendarView;
import bradafen.lawyerpro.dashboard.ui.DashboardActivity;
import bradafen.lawyerpro.outofoffice.ui.OutOfOfficeLandingScreen;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for three things: drawer menu items, the selected-date button, and the
 * default-screen choice made in DefaultScreenDialog.
 */
public class CalendarActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, DefaultScreenDialog.DefaultScreenListener {

    private SharedPreferences mSharedPrefs;
    /**
     * mDateFormatter comes from AppController and formats the ActivityDate sent to the server;
     * mSelectedDateFormatter only formats the button label as weekday, two-digit day, short month
     * name and four-digit year.
     */
    private SimpleDateFormat mDateFormatter, mSelectedDateFormatter;
    /**
     * Per-day models for the month last loaded, read by index day-of-month minus one; each
     * successful calendar response replaces the list.
     */
    private ArrayList<CalendarModel> mCalendarList;
    /**
     * A single Calendar mutated in place by the calendar listener and the date picker; both
     * requests read it to build their ActivityDate parameter.
     */
    private Calendar mSelectedDateOfCalendar;
    private Button mSelectedDateButton;
    private TextView mBillableTodayView, mBillableThisWeekView, mBillableThisMonthView, mWorkedHoursView;
    private TextView mNonBillableTodayView, mNonBillableThisWeekView, mNonBillableThisMonthView;
    private TextView mTotalToday, mTotalThisWeek, mTotalThisMonth;
    private CustomCalendarView mCalendarView;
    private ProgressDialog mProgressDialog;
    private LawService mLawService;

    /**
     * Static so the static DatePickerFragment can reach the activity's fields and reload. It holds
     * whichever instance ran onCreate last, until that one is destroyed.
     */
    private static CalendarActivity ownInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ownInstance = this;
        mSharedPrefs = AppController.getInstance().getPrefsManager();
        String defaultScreen = mSharedPrefs.getString("Y2VsZWFndWU", "DovLzE5Mi4xNjguMT2");

        if (defaultScreen.equals("DovLzE5Mi4xNjguMT2")) {
            setDrawerStuff(toolbar);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mDateFormatter = AppController.getInstance().getDateFormatter();
        mSelectedDateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault());
        TextView textView = findViewById(R.id.leg_1);
        textView.setText(" - Worked Hours > 5");
        textView = findViewById(R.id.leg_2);
        textView.setText(" - Worked Hours < 5");

        mCalendarList = new ArrayList<>();
        mBillableTodayView = findViewById(R.id.billable_today);
        mBillableThisWeekView = findViewById(R.id.billable_this_week);
        mBillableThisMonthView = findViewById(R.id.billable_this_month);

        mNonBillableTodayView = findViewById(R.id.non_billable_today);
        mNonBillableThisWeekView = findViewById(R.id.non_billable_this_week);
        mNonBillableThisMonthView = findViewById(R.id.non_billable_this_month);

        mTotalToday = findViewById(R.id.total_today);
        mTotalThisWeek = findViewById(R.id.total_this_week);
        mTotalThisMonth = findViewById(R.id.total_this_month);

        mSelectedDateButton = findViewById(R.id.selected_date_button);
        mSelectedDateButton.setOnClickListener(this);

        mWorkedHoursView = findViewById(R.id.worked_hours_label);

        mCalendarView = findViewById(R.id.calendar_view);
        mSelectedDateOfCalendar = UtilsAndConstants.getNormalizedDate();
        mSelectedDateButton.setText(mSelectedDateFormatter.format(mSelectedDateOfCalendar.getTime()));

        // Weeks start on Monday and days from neighbouring months are hidden; this first draw
        // happens before any data has arrived.
        mCalendarView.setFirstDayOfWeek(Calendar.MONDAY);
        mCalendarView.setShowOverflowDate(false);
        mCalendarView.refreshCalendar(mSelectedDateOfCalendar);

        mCalendarView.setCalendarListener(new CalendarListener() {
            @Override
            public void onDateSelected(Date date) {
                mSelectedDateOfCalendar.setTime(date);
                mSelectedDateButton.setText(mSelectedDateFormatter.format(mSelectedDateOfCalendar.getTime()));

                if (mCalendarList != null && mCalendarList.size() > 0) {
                    // Day 15 reads element 14, so this relies on the loaded list holding one entry
                    // per day in order from day 1. The size check skips the label while no month
                    // has loaded yet, but the summary request below is sent either way.
                    CalendarModel calendarModel = mCalendarList.get(mSelectedDateOfCalendar.get(Calendar.DAY_OF_MONTH) - 1);
                    mWorkedHoursView.setText("Worked Hrs: " + calendarModel.getWorkedHours());
                }

                getWeeklyMonthlyTimeSheetHours();
            }

            @Override
            public void onMonthChanged(Date date) {
                // The cached list holds one month only, so a newly shown month is loaded.
                mSelectedDateOfCalendar.setTime(date);
                mSelectedDateButton.setText(mSelectedDateFormatter.format(mSelectedDateOfCalendar.getTime()));
                getLiveCalendarData();
            }
        });

        mCalendarView.markDayAsSelectedDay(mSelectedDateOfCalendar.getTime());
        // One Retrofit service instance, created here and reused by both requests.
        mLawService = RemoteApi.getClient().create(LawService.class);
        mProgressDialog = new ProgressDialog(this, R.style.CustomProgressBarTheme);
        // Not cancelable, so the spinner blocks the screen until one of getLiveCalendarData's
        // callbacks dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Initial load for the starting date; it also triggers the summary request once the month
        // arrives.
        getLiveCalendarData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request still running answers a screen that is gone: its callbacks return at once, so
        // the progress dialog is dismissed here.
        mProgressDialog.dismiss();
        // The identity check keeps a newer instance's reference in place when that instance was
        // created before this one is destroyed.
        if (ownInstance == this) ownInstance = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button shows as an up arrow only when this screen is not the default; it closes
        // the activity with a fade.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The toggle ties the toolbar's drawer icon to the drawer's open state. The calendar item is
     * hidden because it leads to this screen, and the dashboard item is hidden unless at least one
     * of five boolean preferences is set.
     */
    private void setDrawerStuff(Toolbar toolbar) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        if (navigationView != null) {
            Menu menu = navigationView.getMenu();
            menu.findItem(R.id.nav_calendar).setVisible(false);

            // Missing preferences read as false, so the dashboard item stays visible only when one
            // or more of these five flags is stored as true.
            if (!mSharedPrefs.getBoolean("LzE5Mi4xNjgu2", false) && !mSharedPrefs.getBoolean("LzE5Mi4xNjgu3", false)
                    && !mSharedPrefs.getBoolean("LzE5Mi4xNjgu4", false)
                    && !mSharedPrefs.getBoolean("LzE5Mi4xNjgu5", false)
                    && !mSharedPrefs.getBoolean("LzE5Mi4xNjgu6", false)) {
                menu.findItem(R.id.nav_dashboard).setVisible(false);
            }

            UtilsAndConstants.showUserInDrawerHeader(navigationView, mSharedPrefs);
        }
    }

    /**
     * Each item opens another screen or a dialog without finishing this activity, so back returns
     * here. The drawer is closed after every item, and returning true marks the tapped item as
     * handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_activities:
                Intent mainIntent = new Intent(this, MainActivity.class);
                startActivity(mainIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.nav_dashboard:
                Intent dashboardIntent = new Intent(this, DashboardActivity.class);
                startActivity(dashboardIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.nav_leave_approval:
                Intent leaveIntent = new Intent(this, LeaveApprovalActivity.class);
                startActivity(leaveIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.nav_out_of_office:
                startActivity(new Intent(this, OutOfOfficeLandingScreen.class));
                break;
            case R.id.nav_attendance:
                startActivity(new Intent(this, GeoFencingActivity.class));
                break;
            case R.id.nav_default_screen:
                DefaultScreenDialog defaultScreenDialog = new DefaultScreenDialog();
                // onSetDefaultScreen further down is this activity's
                // DefaultScreenDialog.DefaultScreenListener method.
                defaultScreenDialog.show(getSupportFragmentManager(), "default_screen");
                break;
            case R.id.nav_feedback:
                UtilsAndConstants.sendFeedback(this, "");
                break;
            case R.id.nav_about:
                AboutUsDialog aboutDialog = new AboutUsDialog();
                aboutDialog.show(getSupportFragmentManager(), "about_dialog");
                break;
            case R.id.nav_logout:
                UtilsAndConstants.showLogoutFromAppDialog(this);
                break;
            default:
                break;
        }

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // A first back press only closes an open drawer; only a back press with the drawer closed
        // leaves the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the spinner, then requests the month's per-day data for the selected date. A null body
     * leads to the session-expired dialog on a 401 whose message is "Unauthorized" in any case,
     * and otherwise to an alert with the HTTP message. A 200 with an empty list shows "No data
     * found!" and leaves the calendar and summary untouched; a non-empty list repaints the
     * calendar and then fetches the summary.
     */
    private void getLiveCalendarData() {
        mProgressDialog.show();
        // The stored access token goes into the auth argument with a "bearer " prefix; with no
        // token stored the value is the prefix alone.
        final String token = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        final String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("ActivityDate", mDateFormatter.format(mSelectedDateOfCalendar.getTime()));
        params.put("FirmToken", firmToken);

        Call<ArrayList<CalendarModel>> calls = mLawService.getCalendarData(params, token);
        calls.enqueue(new Callback<ArrayList<CalendarModel>>() {
            @Override
            public void onResponse(Call<ArrayList<CalendarModel>> call, Response<ArrayList<CalendarModel>> response) {
                // Callbacks can arrive after the screen is gone; they then return before touching
                // views or dialogs.
                if (isDestroyed()) return;
                mProgressDialog.dismiss();
                if (response.body() == null) {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(CalendarActivity.this);
                    } else {
                        UtilsAndConstants.showAlertDialog(CalendarActivity.this, response.message(), true);
                    }
                    return;
                }

                // Retrofit leaves the body null for non-2xx codes, so this branch sees only 2xx
                // replies; those other than 200 end in the alert below.
                if (response.code() == 200) {
                    mCalendarList.clear();
                    mCalendarList = response.body();
                    if (mCalendarList == null || mCalendarList.size() <= 0) {
                        UtilsAndConstants.showAlertDialog(CalendarActivity.this, "No data found!", true);
                    } else {
                        // The data is handed to the view before the redraw, and the selection is
                        // marked after it, the same order onCreate uses.
                        mCalendarView.setLiveCalendarData(mCalendarList);
                        mCalendarView.refreshCalendar(mSelectedDateOfCalendar);
                        mCalendarView.markDayAsSelectedDay(mSelectedDateOfCalendar.getTime());

                        // Same day-of-month minus one lookup as in onDateSelected, then the
                        // summary request is chained so both panels match the new month.
                        CalendarModel calendarModel = mCalendarList.get(mSelectedDateOfCalendar.get(Calendar.DAY_OF_MONTH) - 1);
                        mWorkedHoursView.setText("Worked Hrs: " + calendarModel.getWorkedHours());
                        getWeeklyMonthlyTimeSheetHours();
                    }
                } else {
                    UtilsAndConstants.showAlertDialog(CalendarActivity.this, response.message(), true);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<CalendarModel>> call, Throwable t) {
                if (isDestroyed()) return;
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(CalendarActivity.this, t.getMessage(), true);
            }
        });
    }

    /**
     * Sends the same ActivityDate, FirmToken and bearer header as getLiveCalendarData, but without
     * the spinner, so it runs quietly behind the calendar. Its error handling mirrors that method,
     * and it never touches mCalendarList.
     */
    private void getWeeklyMonthlyTimeSheetHours() {
        final String token = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        final String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("ActivityDate", mDateFormatter.format(mSelectedDateOfCalendar.getTime()));
        params.put("FirmToken", firmToken);

        Call<ActivityHoursModel> calls = mLawService.getDayWeekMonthActivityHours(params, token);
        calls.enqueue(new Callback<ActivityHoursModel>() {
            @Override
            public void onResponse(Call<ActivityHoursModel> call, Response<ActivityHoursModel> response) {
                if (isDestroyed()) return;
                if (response.body() == null) {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(CalendarActivity.this);
                    } else {
                        UtilsAndConstants.showAlertDialog(CalendarActivity.this, response.message(), true);
                    }
                    return;
                }

                if (response.code() == 200) {
                    ActivityHoursModel activityHoursModel = response.body();
                    if (activityHoursModel != null) {
                        // Three rows of three figures: billable, non-billable and total, each for
                        // today, this week and this month. The server sends every figure, totals
                        // included, as ready text; nothing is summed here.
                        mBillableTodayView.setText(activityHoursModel.getTodayHours());
                        mBillableThisWeekView.setText(activityHoursModel.getWeekHours());
                        mBillableThisMonthView.setText(activityHoursModel.getMonthHours());

                        mNonBillableTodayView.setText(activityHoursModel.getTodayNonBillableHours());
                        mNonBillableThisWeekView.setText(activityHoursModel.getWeekNonBillableHours());
                        mNonBillableThisMonthView.setText(activityHoursModel.getMonthNonBillableHours());

                        mTotalToday.setText(activityHoursModel.getTodayTotal());
                        mTotalThisWeek.setText(activityHoursModel.getWeekTotal());
                        mTotalThisMonth.setText(activityHoursModel.getMonthTotal());

                    } else {
                        UtilsAndConstants.showAlertDialog(CalendarActivity.this, "No data found!", true);
                    }
                } else {
                    UtilsAndConstants.showAlertDialog(CalendarActivity.this, response.message(), true);
                }
            }

            @Override
            public void onFailure(Call<ActivityHoursModel> call, Throwable t) {
                if (isDestroyed()) return;
                UtilsAndConstants.showAlertDialog(CalendarActivity.this, t.getMessage(), true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the selected-date button registers this listener, so only that id opens the picker.
        if (v.getId() == R.id.selected_date_button) {
            DatePickerFragment datePickerFragment = new DatePickerFragment();
            datePickerFragment.show(getSupportFragmentManager(), "date_picker");
        }
    }

    @Override
    public void onSetDefaultScreen(String defaultScreen) {
        Intent intent;
        if (defaultScreen.equals("DovLzE5Mi4xNjguMT2")) {
            intent = new Intent(this, CalendarActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (defaultScreen.equals("DovLzE5Mi4xNjguMT1")) {
            intent = new Intent(this, DashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Opens on the current selection and writes the picked date back through ownInstance. Calendar
     * and DatePickerDialog both use zero-based months, so month passes through unchanged.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int day = ownInstance.mSelectedDateOfCalendar.get(Calendar.DAY_OF_MONTH);
            int month = ownInstance.mSelectedDateOfCalendar.get(Calendar.MONTH);
            int year = ownInstance.mSelectedDateOfCalendar.get(Calendar.YEAR);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Both sides are cut to midnight before comparing. Picking today gives equal millis
            // and is accepted; picking tomorrow gives a value 24 hours later and raises the alert.
            Calendar userDate = Calendar.getInstance();
            userDate.set(year, month, day, 0, 0, 0);
            userDate.set(Calendar.MILLISECOND, 0);

            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            if (userDate.getTimeInMillis() > today.getTimeInMillis()) {
                UtilsAndConstants.showAlertDialog(ownInstance, "Date should not be greater than current date.", false);
            } else {
                // set(year, month, day) changes only the date fields and keeps the existing
                // time-of-day fields. The whole month is then reloaded even if the picked day lies
                // in the month already shown, and that load chains the summary request.
                ownInstance.mSelectedDateOfCalendar.set(year, month, day);
                ownInstance.mSelectedDateButton.setText(ownInstance.mSelectedDateFormatter.format(ownInstance.mSelectedDateOfCalendar.getTime()));
                ownInstance.getLiveCalendarData();
            }
        }
    }

    /**
     * Builds a simple about dialog: a label made from the version resource string plus the current
     * active version, a row that opens the website in a browser through ACTION_VIEW, and an OK
     * button whose empty listener relies on AlertDialog dismissing itself on any button click.
     */
    public static class AboutUsDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Inflated with no parent because the AlertDialog supplies the container once setView
            // is called.
            View view = getActivity().getLayoutInflater().inflate(R.layout.about, null);
            String versionTxt = getResources().getString(R.string.s_version_lbl) + " " + UtilsAndConstants.getCurrentActiveVersion(getActivity());
            ((TextView) view.findViewById(R.id.txtVersion)).setText(versionTxt);
            view.findViewById(R.id.linear_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.legal-suite.example/"));
                    startActivity(browserIntent);
                }
            });
            builder.setView(view);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            return builder.create();
        }
    }
}
