/*
 * Shows a month calendar of worked hours, plus billable, non-billable and total hour summaries for
 * the selected day, week and month. onCreateView wires the views, selects the starting date and
 * fetches the month with getLiveCalendarData. A successful reply fills the calendar and then
 * triggers getWeeklyMonthlyTimeSheetHours for the summary boxes. Tapping a day reuses the cached
 * month list and refetches only the summaries, while changing month, swiping to refresh or
 * choosing a date in DatePickerFragment reloads the whole month. Data is shown only when a stored
 * access flag is set; otherwise an access notice is made visible.
 */
package bradafen.lawyerpro.landing.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.api.LawService;
import bradafen.lawyerpro.api.RemoteApi;
import bradafen.lawyerpro.calendar.models.ActivityHoursModel;
import bradafen.lawyerpro.calendar.models.CalendarModel;
import bradafen.lawyerpro.calendar.utils.CalendarListener;
import bradafen.lawyerpro.calendar.utils.CustomCalendarView;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CalendarFragment extends Fragment implements View.OnClickListener {

    private Button mSelectedDateButton;
    private CustomCalendarView mCalendarView;
    /**
     * The selected day, changed in place by the calendar listener and the date picker and sent as
     * the ActivityDate header of both requests.
     */
    private Calendar mSelectedDateOfCalendar;
    private SimpleDateFormat mSelectedDateFormatter, mDateFormatter;
    /**
     * Set in each onCreateView so the static DatePickerFragment can read and change the selected
     * date and start a reload on the fragment whose view was created most recently.
     */
    private static CalendarFragment ownInstance;
    /**
     * Holds one CalendarModel per day of the shown month; every read uses the day of month minus
     * one as the index.
     */
    private ArrayList<CalendarModel> mCalendarList;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView mBillableTodayView, mBillableThisWeekView, mBillableThisMonthView,
            mNonBillableTodayView, mNonBillableThisWeekView, mNonBillableThisMonthView,
            mTotalToday, mTotalThisWeek, mTotalThisMonth, mAccessView, mWorkedHoursView;
    private SharedPreferences mSharedPrefs;
    private LawService mLawService;
    private ProgressDialog mProgressDialog;

    public CalendarFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.landing_calendar_contents, container, false);
        mSharedPrefs = AppController.getInstance().getPrefsManager();
        ownInstance = this;
        mRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mDateFormatter = AppController.getInstance().getDateFormatter();
        // Used only for the button label, in the device locale; the requests format dates with the
        // app-wide mDateFormatter instead.
        mSelectedDateFormatter = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.getDefault());
        ((TextView) view.findViewById(R.id.leg_1)).setText(" - Worked Hours > 5");
        ((TextView) view.findViewById(R.id.leg_2)).setText(" - Worked Hours < 5");
        mCalendarList = new ArrayList<>();
        mAccessView = view.findViewById(R.id.access_view);
        mBillableTodayView = view.findViewById(R.id.billable_today);
        mBillableThisWeekView = view.findViewById(R.id.billable_this_week);
        mBillableThisMonthView = view.findViewById(R.id.billable_this_month);
        mNonBillableTodayView = view.findViewById(R.id.non_billable_today);
        mNonBillableThisWeekView = view.findViewById(R.id.non_billable_this_week);
        mNonBillableThisMonthView = view.findViewById(R.id.non_billable_this_month);
        mTotalToday = view.findViewById(R.id.total_today);
        mTotalThisWeek = view.findViewById(R.id.total_this_week);
        mTotalThisMonth = view.findViewById(R.id.total_this_month);
        mSelectedDateButton = view.findViewById(R.id.selected_date_button);
        mSelectedDateButton.setOnClickListener(this);
        mWorkedHoursView = view.findViewById(R.id.worked_hours_label);
        mCalendarView = view.findViewById(R.id.calendar_view);
        mSelectedDateOfCalendar = UtilsAndConstants.getNormalizedDate();
        mSelectedDateButton.setText(mSelectedDateFormatter.format(mSelectedDateOfCalendar.getTime()));
        // Weeks start on Monday; refreshCalendar then draws the month of the starting date and
        // marks that day.
        mCalendarView.setFirstDayOfWeek(Calendar.MONDAY);
        mCalendarView.setShowOverflowDate(false);
        mCalendarView.refreshCalendar(mSelectedDateOfCalendar);
        mCalendarView.markDayAsSelectedDay(mSelectedDateOfCalendar.getTime());
        mLawService = RemoteApi.getClient().create(LawService.class);
        // The swipe spinner is stopped at once because the progress dialog shown by
        // getLiveCalendarData covers the loading state.
        mRefreshLayout.setOnRefreshListener(() -> {
            mRefreshLayout.setRefreshing(false);
            getLiveCalendarData();
        });

        // Not cancelable, so the spinner stays until a reply or a failure dismisses it; it must
        // exist before the first request below calls show on it.
        mProgressDialog = new ProgressDialog(getActivity(), R.style.CustomProgressBarTheme);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Must come after mProgressDialog and mLawService are created, since the request uses
        // both.
        getLiveCalendarData();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here rather than in onCreateView; mCalendarView is already assigned because
        // onViewCreated runs after onCreateView returns.
        mCalendarView.setCalendarListener(new CalendarListener() {
            @Override
            public void onDateSelected(Date date) {
                mSelectedDateOfCalendar.setTime(date);
                mSelectedDateButton.setText(mSelectedDateFormatter.format(mSelectedDateOfCalendar.getTime()));
                // Without the access flag in preferences, a tap only updates the button label and
                // no hours are shown or requested.
                if (mSharedPrefs.getBoolean("LzE5Mi4xNjgu1", false)) {
                    mAccessView.setVisibility(View.GONE);
                    // Reads the cached month instead of calling the server; for example, tapping
                    // the 15th reads index 14, so the list must hold one entry per day.
                    if (mCalendarList != null && mCalendarList.size() > 0) {
                        CalendarModel calendarModel = mCalendarList.get(mSelectedDateOfCalendar.get(Calendar.DAY_OF_MONTH) - 1);
                        mWorkedHoursView.setText("Worked Hrs: " + calendarModel.getWorkedHours());
                    }
                    // The summaries depend on the selected day, so they are requested again on
                    // every tap.
                    getWeeklyMonthlyTimeSheetHours();
                }
            }

            @Override
            public void onMonthChanged(Date date) {
                // The cached list holds one month only, so a newly shown month is loaded.
                mSelectedDateOfCalendar.setTime(date);
                mSelectedDateButton.setText(mSelectedDateFormatter.format(mSelectedDateOfCalendar.getTime()));
                // The cached list covers a single month, so the newly shown month is fetched and
                // its first reply replaces the old list.
                getLiveCalendarData();
            }
        });
    }

    // Meet the Server,
    private void getLiveCalendarData() {
        // Sends the selected day as ActivityDate along with the firm token header and a bearer
        // token from preferences. The reply is treated as the per-day list for that day's month,
        // as the day-index reads below require.
        mProgressDialog.show();
        String tokenType = "bearer ";
        String token = tokenType + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> headerMap = new LinkedHashMap<>();
        // LinkedHashMap keeps the headers in insertion order, ActivityDate first.
        headerMap.put("ActivityDate", mDateFormatter.format(mSelectedDateOfCalendar.getTime()));
        headerMap.put("FirmToken", firmToken);
        Call<ArrayList<CalendarModel>> call = mLawService.getCalendarData(headerMap, token);
        call.enqueue(new Callback<ArrayList<CalendarModel>>() {
            @Override
            public void onResponse(Call<ArrayList<CalendarModel>> call, Response<ArrayList<CalendarModel>> response) {
                // The screen was closed while the call ran: nothing is left to show its reply in.
                if (getActivity() == null) return;
                // Dismissed before any alert is raised so the non-cancelable spinner never stays
                // over the result.
                mProgressDialog.dismiss();
                // An empty body with code 401 and the reason phrase Unauthorized is treated as an
                // ended session; any other empty reply shows the server's message.
                if (response.body() == null) {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                } else {
                    if (response.code() == 200) {
                        // Even a successful reply is shown only when the access flag is set;
                        // otherwise the access notice is displayed and the list is not replaced.
                        if (mSharedPrefs.getBoolean("LzE5Mi4xNjgu1", false)) {
                            mAccessView.setVisibility(View.GONE);
                            mCalendarList.clear();
                            mCalendarList = response.body();
                            // An empty list shows an alert, leaves the calendar drawing as it was
                            // and skips the summary request.
                            if (mCalendarList != null && mCalendarList.size() > 0) {
                                mCalendarView.setLiveCalendarData(mCalendarList);
                                mCalendarView.refreshCalendar(mSelectedDateOfCalendar);
                                mCalendarView.markDayAsSelectedDay(mSelectedDateOfCalendar.getTime());
                                // Worked hours for the selected day come from index day of month
                                // minus one. The summaries are requested only after this step, so
                                // they load only after a successful, non-empty month.
                                CalendarModel calendarModel = mCalendarList.get(mSelectedDateOfCalendar.get(Calendar.DAY_OF_MONTH) - 1);
                                mWorkedHoursView.setText("Worked Hrs: " + calendarModel.getWorkedHours());
                                getWeeklyMonthlyTimeSheetHours();
                            } else {
                                UtilsAndConstants.showAlertDialog(getActivity(), "No data found!", false);
                            }
                        } else {
                            mAccessView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<CalendarModel>> call, Throwable t) {
                // Same guard as in onResponse; on a network or parsing failure the spinner is
                // dismissed and the throwable's message is shown.
                if (getActivity() == null) return;
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(getActivity(), t.getMessage(), false);
            }
        });
    }

    // Meet the Server,
    private void getWeeklyMonthlyTimeSheetHours() {
        // Uses the same headers as getLiveCalendarData but no progress dialog, so it runs quietly.
        // Failures appear as alerts, and a successful reply fills all nine summary views.
        String tokenType = "bearer ";
        String token = tokenType + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> headerMap = new LinkedHashMap<>();
        headerMap.put("ActivityDate", mDateFormatter.format(mSelectedDateOfCalendar.getTime()));
        headerMap.put("FirmToken", firmToken);
        Call<ActivityHoursModel> call = mLawService.getDayWeekMonthActivityHours(headerMap, token);
        call.enqueue(new Callback<ActivityHoursModel>() {
            @Override
            public void onResponse(Call<ActivityHoursModel> call, Response<ActivityHoursModel> response) {
                if (getActivity() == null) return;
                // Empty bodies are handled as in getLiveCalendarData: a 401 with the Unauthorized
                // reason ends the session, and other codes show the server message.
                if (response.body() == null) {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                } else {
                    if (response.code() == 200) {
                        ActivityHoursModel activityHoursModel = response.body();
                        if (activityHoursModel != null) {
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
                            UtilsAndConstants.showAlertDialog(getActivity(), "No data found!", true);
                        }
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ActivityHoursModel> call, Throwable t) {
                if (getActivity() == null) return;
                UtilsAndConstants.showAlertDialog(getActivity(), t.getMessage(), true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the date button is registered with this listener; the picker is attached to the
        // host activity's fragment manager under the tag date_picker.
        switch (v.getId()) {
            case R.id.selected_date_button:
                DatePickerFragment datePicker = new DatePickerFragment();
                datePicker.show(getActivity().getSupportFragmentManager(), "date_picker");
                break;
        }
    }

    /**
     * Reads and writes the fragment's state through ownInstance, so it relies on onCreateView
     * having set that field before the dialog is created.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Calendar.MONTH is zero-based, which is also what DatePickerDialog takes, so the
            // three values are passed through unchanged.
            int day = ownInstance.mSelectedDateOfCalendar.get(Calendar.DATE);
            int month = ownInstance.mSelectedDateOfCalendar.get(Calendar.MONTH);
            int year = ownInstance.mSelectedDateOfCalendar.get(Calendar.YEAR);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * The dialog reports a zero-based month, the same convention Calendar.set uses.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Both dates are cut to midnight so that only calendar days are compared, not times of
            // day.
            Calendar pickedDate = Calendar.getInstance();
            pickedDate.set(year, month, day);
            pickedDate.set(Calendar.HOUR_OF_DAY, 0);
            pickedDate.set(Calendar.MINUTE, 0);
            pickedDate.set(Calendar.SECOND, 0);
            pickedDate.set(Calendar.MILLISECOND, 0);

            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            // Picking today passes; picking tomorrow shows the alert and leaves the selection and
            // the calendar unchanged.
            if (pickedDate.getTimeInMillis() > today.getTimeInMillis()) {
                UtilsAndConstants.showAlertDialog(getActivity(), "Date should not be greater than current date.", false);
            } else {
                // Only year, month and day are set on the shared Calendar, so its time fields stay
                // as they were. The label is then updated and the whole month is reloaded, even
                // when the picked day is in the month already shown.
                ownInstance.mSelectedDateOfCalendar.set(year, month, day);
                ownInstance.mSelectedDateButton.setText(ownInstance.mSelectedDateFormatter.format(ownInstance.mSelectedDateOfCalendar.getTime()));
                ownInstance.getLiveCalendarData();
            }
        }
    }
}
