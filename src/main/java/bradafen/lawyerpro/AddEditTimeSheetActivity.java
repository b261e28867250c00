package bradafen.lawyerpro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import bradafen.lawyerpro.adapters.DurationPicker;
import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.dataproviders.AddEditTimeSheetProvider;
import bradafen.lawyerpro.dataproviders.ProjectsProvider;
import bradafen.lawyerpro.dataproviders.ResourcesProvider;
import bradafen.lawyerpro.dataproviders.TimeCaseSheetProvider;
import bradafen.lawyerpro.landing.fragments.ActivitiesFragment;
import bradafen.lawyerpro.utilities.Project;
import bradafen.lawyerpro.utilities.Resource;
import bradafen.lawyerpro.utilities.TaskCategory;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

/**
 * Screen for adding a time sheet to a matter or editing one. The "time_case" extra decides which:
 * flag "Time" with an id above zero is an existing entry, loaded from the server; flag "Timer" is
 * a stopped timer or a finished call, whose date, times and duration come pre-filled and whose
 * local timer row is removed once the time sheet is saved.
 */
public class AddEditTimeSheetActivity extends AppCompatActivity implements View.OnClickListener,
        TimeCaseSheetProvider.GetTimeSheetListener, ProjectsProvider.ProjectsProviderListener,
        ResourcesProvider.ResourcesProviderListener, AddEditTimeSheetProvider.AddEditTimeSheetListener,
        DurationPicker.DurationPickerListener {

    private CoordinatorLayout mParentLayout;
    private PLDatabase mPLDatabase;
    private SharedPreferences mSharedPrefs;
    private SimpleDateFormat mDateFormatter, mTimeFormatter;

    /**
     * The entry handed in. For an edit it is replaced by the one loaded from the server.
     */
    private TimeCaseEntry mTimeCaseEntry;
    private boolean mIsEdit, mIsFromTimer;

    private TextView mMatterView;
    private Spinner mProjectsSpinner, mTaskCategorySpinner;
    private Button mActivityDateButton, mFromTimeButton, mToTimeButton, mDurationButton, mResourcesButton;
    private View mResourcesLayout;
    private EditText mNoteView;

    /**
     * The from and to calendars carry the activity date as well as the time of day.
     */
    private Calendar mActivityDateCalendar, mFromTimeCalendar, mToTimeCalendar;
    private int mDurationHours, mDurationMinutes;

    /**
     * Index 0 of both lists is a placeholder, so a spinner position is also the list index.
     */
    private ArrayList<TaskCategory> mTaskCategoryObjects;
    private ArrayList<Project> mProjectObjects;
    private ArrayList<Resource> mResourceObjects;
    private boolean[] mResourceChecked;

    private AddEditTimeSheetProvider mAddEditTimeSheetProvider;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_timesheet);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mParentLayout = findViewById(R.id.parent_layout);
        mPLDatabase = AppController.getInstance().getPLDatabase();
        mSharedPrefs = AppController.getInstance().getPrefsManager();
        mDateFormatter = AppController.getInstance().getDateFormatter();
        mTimeFormatter = AppController.getInstance().getTimeFormatter();
        mTaskCategoryObjects = new ArrayList<>();
        mProjectObjects = new ArrayList<>();
        mResourceObjects = new ArrayList<>();

        mMatterView = findViewById(R.id.matter_name);
        mProjectsSpinner = findViewById(R.id.project_spinner);
        mTaskCategorySpinner = findViewById(R.id.task_category_spinner);
        mActivityDateButton = findViewById(R.id.activity_date);
        mFromTimeButton = findViewById(R.id.from_time);
        mToTimeButton = findViewById(R.id.to_time);
        mDurationButton = findViewById(R.id.duration);
        mResourcesLayout = findViewById(R.id.resources_layout);
        mResourcesButton = findViewById(R.id.resources);
        mNoteView = findViewById(R.id.note);
        for (Button button : new Button[]{mActivityDateButton, mFromTimeButton, mToTimeButton, mDurationButton, mResourcesButton}) {
            button.setPaintFlags(button.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            button.setOnClickListener(this);
        }

        mTimeCaseEntry = (TimeCaseEntry) getIntent().getSerializableExtra("time_case");
        mIsEdit = mTimeCaseEntry.getActivityFlag().equalsIgnoreCase("Time") && mTimeCaseEntry.getTimeCaseId() > 0;
        mIsFromTimer = mTimeCaseEntry.getActivityFlag().equalsIgnoreCase("Timer");
        setTitle(mIsEdit ? "Edit TimeSheet" : "Add TimeSheet");

        // The default span is the last hour of today, at minute precision.
        mActivityDateCalendar = Calendar.getInstance();
        mToTimeCalendar = Calendar.getInstance();
        mToTimeCalendar.set(Calendar.SECOND, 0);
        mToTimeCalendar.set(Calendar.MILLISECOND, 0);
        mFromTimeCalendar = (Calendar) mToTimeCalendar.clone();
        mFromTimeCalendar.add(Calendar.HOUR_OF_DAY, -1);
        // Just after midnight the span starts at 00:00 rather than on the day before.
        if (mFromTimeCalendar.get(Calendar.DATE) != mToTimeCalendar.get(Calendar.DATE)) {
            mFromTimeCalendar = (Calendar) mToTimeCalendar.clone();
            mFromTimeCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mFromTimeCalendar.set(Calendar.MINUTE, 0);
        }
        setDurationFromTimes();

        if (mIsFromTimer) {
            // A stopped timer or a call brings its own date, times and duration.
            setDateAndTimes(mTimeCaseEntry.getActivityDate(), mTimeCaseEntry.getStartTime(), mTimeCaseEntry.getEndTime());
            setDuration(mTimeCaseEntry.getDuration());
        }
        showDateAndTimes();
        mMatterView.setText(mTimeCaseEntry.getContactName() + " : " + mTimeCaseEntry.getMatterName());

        populateTaskCategories();

        mProgressDialog = ProgressDialog.show(this, "", "Initialising...", true);
        mProgressDialog.setCancelable(false);
        // An edit loads the entry first, because it names the matter whose projects and resources
        // are listed; a new entry goes straight to the projects.
        if (mIsEdit) {
            new TimeCaseSheetProvider(this, mTimeCaseEntry.getTimeCaseId()).execute();
        } else {
            new ProjectsProvider(this, mTimeCaseEntry.getMatterId()).execute();
        }
    }

    /**
     * Task categories come from the local database, filled by the master-data sync.
     */
    private void populateTaskCategories() {
        mTaskCategoryObjects.clear();
        TaskCategory taskCategory = new TaskCategory();
        taskCategory.setCategoryName("Select Item");
        mTaskCategoryObjects.add(taskCategory);
        ArrayList<String> categories = new ArrayList<>();
        categories.add("Select Task Category");

        mPLDatabase.open();
        Cursor cursor = mPLDatabase.getAllTaskCategories();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    taskCategory = new TaskCategory();
                    taskCategory.setCategoryId(cursor.getLong(cursor.getColumnIndex("taskCategoryId")));
                    taskCategory.setCategoryName(cursor.getString(cursor.getColumnIndex("taskCategoryName")));
                    taskCategory.setRate(cursor.getString(cursor.getColumnIndex("rate")));
                    categories.add(taskCategory.getCategoryName());
                    mTaskCategoryObjects.add(taskCategory);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) cursor.close();
        }
        mPLDatabase.close();

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mTaskCategorySpinner.setAdapter(dataAdapter);
    }

    @Override
    public void onGetTimeSheetResponse(TimeCaseEntry timeCaseEntry, String exception) {
        if (exception.length() == 0 && timeCaseEntry.getTimeCaseId() > 0) {
            timeCaseEntry.setActivityFlag("Time");
            mTimeCaseEntry = timeCaseEntry;
            mMatterView.setText(mTimeCaseEntry.getContactName() + " : " + mTimeCaseEntry.getMatterName());
            for (int i = 0; i < mTaskCategoryObjects.size(); i++) {
                if (mTaskCategoryObjects.get(i).getCategoryId() == mTimeCaseEntry.getCategoryId()) {
                    mTaskCategorySpinner.setSelection(i);
                    break;
                }
            }
            setDateAndTimes(mTimeCaseEntry.getActivityDate(), mTimeCaseEntry.getStartTime(), mTimeCaseEntry.getEndTime());
            setDuration(mTimeCaseEntry.getDuration());
            showDateAndTimes();
            mNoteView.setText(mTimeCaseEntry.getNote());

            new ProjectsProvider(this, mTimeCaseEntry.getMatterId()).execute();
        } else {
            closeOnLoadError(exception.length() > 0 ? exception : "Time sheet not found!");
        }
    }

    @Override
    public void onProjectsResponse(ArrayList<Project> projectsList, String exception) {
        if (exception.length() == 0) {
            mProjectObjects.clear();
            Project project = new Project();
            project.setProjectName("Select Project");
            mProjectObjects.add(project);
            mProjectObjects.addAll(projectsList);

            // With no projects the spinner stays hidden and project id 0 is sent.
            if (projectsList.size() > 0) {
                ArrayList<String> names = new ArrayList<>();
                for (Project proj : mProjectObjects) {
                    names.add(proj.getProjectName());
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                mProjectsSpinner.setAdapter(dataAdapter);
                mProjectsSpinner.setVisibility(View.VISIBLE);
                for (int i = 1; i < mProjectObjects.size(); i++) {
                    if (mProjectObjects.get(i).getProjectId() == mTimeCaseEntry.getProjectId()) {
                        mProjectsSpinner.setSelection(i);
                        break;
                    }
                }
            }

            new ResourcesProvider(this, mTimeCaseEntry.getMatterId()).execute();
        } else {
            closeOnLoadError(exception);
        }
    }

    @Override
    public void onResourcesResponse(ArrayList<Resource> resourcesList, String exception) {
        if (exception.length() == 0) {
            mProgressDialog.dismiss();
            mResourceObjects.clear();
            mResourceObjects.addAll(resourcesList);
            mResourceChecked = new boolean[mResourceObjects.size()];

            // An edit keeps the resources saved with it; a new entry starts with the user alone.
            String selectedIds = "," + mTimeCaseEntry.getResourceIds().replace(" ", "") + ",";
            if (!mIsEdit) {
                selectedIds = "," + UtilsAndConstants.getBirthdayGift(mSharedPrefs.getString("user_id_new", "MA==")) + ",";
            }
            for (int i = 0; i < mResourceObjects.size(); i++) {
                mResourceChecked[i] = selectedIds.contains("," + mResourceObjects.get(i).getResourceId() + ",");
            }
            mResourcesLayout.setVisibility(mResourceObjects.size() > 0 ? View.VISIBLE : View.GONE);
            showResources();
        } else {
            closeOnLoadError(exception);
        }
    }

    /**
     * The form cannot work without its lists or the entry being edited, so a failed load closes it.
     */
    private void closeOnLoadError(String message) {
        mProgressDialog.dismiss();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void showResources() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < mResourceObjects.size(); i++) {
            if (mResourceChecked[i]) {
                if (names.length() > 0) names.append(", ");
                names.append(mResourceObjects.get(i).getResourceName());
            }
        }
        mResourcesButton.setText(names.length() > 0 ? names.toString() : "Select Resources");
    }

    /**
     * Puts a "dd MMM yyyy" date and two times on the calendars. A time may come as "HH:mm" or, from
     * a stored timer, as "dd-MMM-yyyy HH:mm"; only its last part is read. Unreadable values leave
     * the defaults.
     */
    private void setDateAndTimes(String activityDate, String startTime, String endTime) {
        try {
            Calendar date = Calendar.getInstance();
            date.setTime(mDateFormatter.parse(activityDate));
            mActivityDateCalendar = date;
        } catch (ParseException ignored) {
        }
        mFromTimeCalendar = timeOnActivityDate(startTime, mFromTimeCalendar);
        mToTimeCalendar = timeOnActivityDate(endTime, mToTimeCalendar);
        setDurationFromTimes();
    }

    private Calendar timeOnActivityDate(String time, Calendar fallback) {
        Calendar calendar = (Calendar) mActivityDateCalendar.clone();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        String[] parts = time.trim().split("\\s+");
        try {
            Calendar parsed = Calendar.getInstance();
            parsed.setTime(mTimeFormatter.parse(parts[parts.length - 1]));
            calendar.set(Calendar.HOUR_OF_DAY, parsed.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, parsed.get(Calendar.MINUTE));
        } catch (ParseException e) {
            calendar.set(Calendar.HOUR_OF_DAY, fallback.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, fallback.get(Calendar.MINUTE));
        }
        return calendar;
    }

    /**
     * Reads a duration given as "HH:MM:SS" (timers, calls) or "HH.mm" (the server). Seconds are
     * dropped.
     */
    private void setDuration(String duration) {
        String[] parts = duration.trim().split("[:.]");
        if (parts.length >= 2) {
            try {
                int hours = Integer.parseInt(parts[0]);
                int minutes = Integer.parseInt(parts[1]);
                mDurationHours = hours;
                mDurationMinutes = minutes;
            } catch (NumberFormatException ignored) {
            }
        }
    }

    private void setDurationFromTimes() {
        long minutes = (mToTimeCalendar.getTimeInMillis() - mFromTimeCalendar.getTimeInMillis()) / 60000;
        if (minutes < 0) minutes = 0;
        mDurationHours = (int) (minutes / 60);
        mDurationMinutes = (int) (minutes % 60);
    }

    private void showDateAndTimes() {
        mActivityDateButton.setText(mDateFormatter.format(mActivityDateCalendar.getTime()));
        mFromTimeButton.setText(mTimeFormatter.format(mFromTimeCalendar.getTime()));
        mToTimeButton.setText(mTimeFormatter.format(mToTimeCalendar.getTime()));
        mDurationButton.setText(String.format(Locale.ENGLISH, "%02d:%02d", mDurationHours, mDurationMinutes));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }

        if (id == R.id.action_save) {
            // Only one save at a time; the response clears the provider.
            if (mAddEditTimeSheetProvider == null) {
                if (isDataValid()) {
                    TimeCaseEntry timeCaseEntry = new TimeCaseEntry();
                    // A timer's id is its local row, not a server id, so it is saved as new.
                    if (mIsEdit) {
                        timeCaseEntry.setTimeCaseId(mTimeCaseEntry.getTimeCaseId());
                        timeCaseEntry.setParentTimeId(mTimeCaseEntry.getParentTimeId());
                    }
                    timeCaseEntry.setMatterId(mTimeCaseEntry.getMatterId());
                    if (mProjectObjects.size() > 1)
                        timeCaseEntry.setProjectId(mProjectObjects.get(mProjectsSpinner.getSelectedItemPosition()).getProjectId());
                    TaskCategory taskCategory = mTaskCategoryObjects.get(mTaskCategorySpinner.getSelectedItemPosition());
                    timeCaseEntry.setCategoryId(taskCategory.getCategoryId());
                    timeCaseEntry.setActivityDate(mDateFormatter.format(mActivityDateCalendar.getTime()));
                    timeCaseEntry.setStartTime(mTimeFormatter.format(mFromTimeCalendar.getTime()));
                    timeCaseEntry.setEndTime(mTimeFormatter.format(mToTimeCalendar.getTime()));
                    timeCaseEntry.setDuration(String.format(Locale.ENGLISH, "%02d.%02d", mDurationHours, mDurationMinutes));
                    timeCaseEntry.setNote(mNoteView.getText().toString().trim());
                    // As for a case status update: with an "Activity" bill rate type the rate is the
                    // task category's, otherwise the matter's.
                    // The bill rate type is null when a timer's matter is not among the recent
                    // matters.
                    if ("Activity".equalsIgnoreCase(mTimeCaseEntry.getBillRateType()))
                        timeCaseEntry.setRate(taskCategory.getRate());
                    else
                        timeCaseEntry.setRate(mTimeCaseEntry.getRate());
                    timeCaseEntry.setIPAddress(mSharedPrefs.getString("user_ip", "0"));

                    StringBuilder resourceIds = new StringBuilder();
                    for (int i = 0; i < mResourceObjects.size(); i++) {
                        if (mResourceChecked[i]) {
                            if (resourceIds.length() > 0) resourceIds.append(",");
                            resourceIds.append(mResourceObjects.get(i).getResourceId());
                        }
                    }
                    timeCaseEntry.setResourceIds(resourceIds.toString());

                    mProgressDialog = ProgressDialog.show(this, "", "Saving time sheet...", true);
                    mProgressDialog.setCancelable(false);
                    mAddEditTimeSheetProvider = new AddEditTimeSheetProvider(this, timeCaseEntry);
                    mAddEditTimeSheetProvider.execute();
                }
            } else
                Toast.makeText(this, "Wait while saving time sheet...", Toast.LENGTH_SHORT).show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a snackbar for the first failed check only.
     */
    private boolean isDataValid() {
        if (mTaskCategorySpinner.getSelectedItemPosition() <= 0)
            UtilsAndConstants.showAlertSnack(mParentLayout, "Select task category!", Snackbar.LENGTH_INDEFINITE);
        else if (mToTimeCalendar.getTimeInMillis() < mFromTimeCalendar.getTimeInMillis())
            UtilsAndConstants.showAlertSnack(mParentLayout, "'To' time should be greater than 'From' time!", Snackbar.LENGTH_INDEFINITE);
        else if (mDurationHours == 0 && mDurationMinutes == 0)
            UtilsAndConstants.showAlertSnack(mParentLayout, "Timesheet duration should be greater than or equal to 1 minute!", Snackbar.LENGTH_INDEFINITE);
        else
            return true;
        return false;
    }

    @Override
    public void onAddEditTimeSheetResponse(String timeSheetId, String exception) {
        mProgressDialog.dismiss();
        mAddEditTimeSheetProvider = null;

        if (exception.length() == 0) {
            long answer = 0;
            try {
                answer = Long.parseLong(timeSheetId);
            } catch (NumberFormatException ignored) {
            }

            if (answer > 0) {
                // The saved timer is now a time sheet, so its local row goes; RESULT_OK tells
                // MainActivity to rebuild its timer rows.
                if (mIsFromTimer && mTimeCaseEntry.getTimeCaseId() > 0) {
                    mPLDatabase.open();
                    mPLDatabase.deleteTimerById(mTimeCaseEntry.getTimeCaseId());
                    mPLDatabase.close();
                }
                ActivitiesFragment.reloadActivities = MainActivity.reloadActivities = true;
                setResult(RESULT_OK);
                Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else
                Toast.makeText(this, "Something went wrong, try again!", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, exception, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_date:
                new DatePickerFragment().show(getSupportFragmentManager(), "date_picker");
                break;
            case R.id.from_time:
            case R.id.to_time:
                TimePickerFragment timePickerFragment = new TimePickerFragment();
                Bundle args = new Bundle();
                args.putBoolean("is_from_time", view.getId() == R.id.from_time);
                timePickerFragment.setArguments(args);
                timePickerFragment.show(getSupportFragmentManager(), "time_picker");
                break;
            case R.id.duration:
                // The picker's arrays count from 0 in steps of 1, so a value is its own position.
                DurationPicker durationPicker = new DurationPicker();
                Bundle durationArgs = new Bundle();
                durationArgs.putInt("hours", mDurationHours);
                durationArgs.putInt("minutes", mDurationMinutes);
                durationPicker.setArguments(durationArgs);
                durationPicker.show(getSupportFragmentManager(), "duration_picker");
                break;
            case R.id.resources:
                String[] names = new String[mResourceObjects.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = mResourceObjects.get(i).getResourceName();
                }
                final boolean[] checked = mResourceChecked.clone();
                new AlertDialog.Builder(this)
                        .setTitle("Select Resources")
                        .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                checked[which] = isChecked;
                            }
                        })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mResourceChecked = checked;
                                showResources();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
                break;
        }
    }

    @Override
    public void onPickDuration(int hours, int minutes) {
        mDurationHours = hours;
        mDurationMinutes = minutes;
        showDateAndTimes();
    }

    private void onDatePicked(int year, int month, int day) {
        mActivityDateCalendar.set(year, month, day);
        mFromTimeCalendar.set(year, month, day);
        mToTimeCalendar.set(year, month, day);
        showDateAndTimes();
    }

    private void onTimePicked(boolean isFromTime, int hourOfDay, int minute) {
        Calendar calendar = isFromTime ? mFromTimeCalendar : mToTimeCalendar;
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        setDurationFromTimes();
        showDateAndTimes();
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar date = ((AddEditTimeSheetActivity) getActivity()).mActivityDateCalendar;
            return new DatePickerDialog(getActivity(), this, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar dateSelected = Calendar.getInstance();
            dateSelected.set(year, month, day);
            // Work is logged for today or earlier.
            if (dateSelected.after(Calendar.getInstance()))
                Toast.makeText(getActivity(), "Future date is not allow!", Toast.LENGTH_LONG).show();
            else
                ((AddEditTimeSheetActivity) getActivity()).onDatePicked(year, month, day);
        }
    }

    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AddEditTimeSheetActivity activity = (AddEditTimeSheetActivity) getActivity();
            Calendar time = getArguments().getBoolean("is_from_time") ? activity.mFromTimeCalendar : activity.mToTimeCalendar;
            return new TimePickerDialog(activity, this, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            ((AddEditTimeSheetActivity) getActivity()).onTimePicked(getArguments().getBoolean("is_from_time"), hourOfDay, minute);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }
}
