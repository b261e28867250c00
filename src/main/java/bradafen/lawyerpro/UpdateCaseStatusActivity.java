/*
 * Records a time entry for one legal matter, with its current and next stage and next date, on a
 * form tab, and lists the matter's past entries with worked and billable totals on a history tab.
 * The TimeCaseEntry passed in the intent supplies the matter id, names, bill rate type and rate.
 * Views, calendars and lookup lists sit in static fields, so the two fragments and the picker
 * dialogs write them and the activity reads them when saving. The form fragment starts the
 * projects fetch; onProjectsResponse fills the project spinners and loads task categories and
 * stages from the local database; Save sends a new entry through UpdateCaseStatusProvider;
 * HistoryProvider results are rendered by onHistoryResponse.
 */
package bradafen.lawyerpro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import bradafen.lawyerpro.adapters.MatterHistoryAdapter;
import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.dataproviders.HistoryProvider;
import bradafen.lawyerpro.dataproviders.ProjectsProvider;
import bradafen.lawyerpro.dataproviders.UpdateCaseStatusProvider;
import bradafen.lawyerpro.landing.fragments.ActivitiesFragment;
import bradafen.lawyerpro.utilities.Project;
import bradafen.lawyerpro.utilities.Stage;
import bradafen.lawyerpro.utilities.TaskCategory;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class UpdateCaseStatusActivity extends AppCompatActivity implements
        ViewPager.OnPageChangeListener, ProjectsProvider.ProjectsProviderListener,
        UpdateCaseStatusProvider.UpdateCaseStatusListener, HistoryProvider.HistoryProviderListener {

    /**
     * Builds the two tabs; its constructor reads mTimeCaseEntry, so the intent extras must be read
     * before it is created.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    private CoordinatorLayout mParentLayout;
    private PLDatabase mPLDatabase;
    private ViewPager mViewPager;

    /**
     * Held statically so onPageSelected can show Save only on the form tab; it stays null until
     * onCreateOptionsMenu runs.
     */
    private static MenuItem mSaveMenuItem;
    private static TextView mMatterView;
    private static Spinner mProjectsSpinner;
    private static Spinner mStageSpinner;
    private static Spinner mTaskCategorySpinner;
    private static Button mActivityDateButton;
    private static Button mFromTimeButton;
    private static Button mToTimeButton;
    private static EditText mNoteView;

    private static Button mNextActivityDateButton;
    private static EditText mNextNoteView;
    private static Spinner mNextStageSpinner;

    /**
     * Activity date and next date are kept at midnight, so comparing their millis compares whole
     * days.
     */
    private static Calendar mActivityDateCalendar;
    private static Calendar mNextActivityDateCalendar;
    /**
     * From and to times share the activity date; only their hour and minute come from the time
     * picker, and their difference becomes the duration sent on save.
     */
    private static Calendar mFromTimeCalendar;
    private static Calendar mToTimeCalendar;
    /**
     * The entry received from the intent; it supplies the matter id, names, bill rate type and
     * rate, and a time case id above zero turns the first tab title to "UPDATE ACTIVITY".
     */
    private static TimeCaseEntry mTimeCaseEntry;
    private static SimpleDateFormat mDateFormatter;
    private static SimpleDateFormat mTimeFormatter;

    /**
     * Each list holds a placeholder at index 0 matching the "Select ..." label at index 0 of its
     * spinner, so a spinner position indexes the list directly.
     */
    private static ArrayList<TaskCategory> mTaskCategoryObjects;
    private static ArrayList<Stage> mStageObjects;
    private static ArrayList<Project> mProjectObjects;

    private static Spinner mProjectsSpinnerForHistory;
    private static ProgressBar mHistoryProgressBar;
    private static RecyclerView mHistoryRecyclerView;
    private static MatterHistoryAdapter mMatterHistoryAdapter;
    private static TextView mNoHistoryLabel;

    private static TextView mTotalWorkedHoursView;
    private static TextView mTotalBillableHoursView;
    private static TextView mCountView;

    /**
     * Non-null while a fetch is in flight; the history provider's null check gates new history
     * requests.
     */
    private static ProjectsProvider mProjectsProvider;
    private UpdateCaseStatusProvider mUpdateCaseStatusProvider;
    private static HistoryProvider mMatterHistoryProvider;
    /**
     * Shared by the "Initialising..." load and the save request; each response callback dismisses
     * it.
     */
    private static ProgressDialog mProgressDialog;

    private SharedPreferences mSharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timesheet_and_history_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        mParentLayout = findViewById(R.id.co_layout);
        mPLDatabase = AppController.getInstance().getPLDatabase();
        mSharedPrefs = AppController.getInstance().getPrefsManager();

        mTaskCategoryObjects = new ArrayList<>();
        mStageObjects = new ArrayList<>();
        mProjectObjects = new ArrayList<>();

        // Without extras mTimeCaseEntry keeps whatever value the static field already held.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            mTimeCaseEntry = (TimeCaseEntry) extras.getSerializable("time_case");

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        // Divider lines between the tabs
        View root = tabLayout.getChildAt(0);
        // Dividers go on the TabLayout's first child only when it is a LinearLayout; any other
        // child type leaves the tabs without dividers.
        if (root instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) root;
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.LTGRAY);
            // The drawable is 2 pixels wide and 1 high; the divider padding of 35 insets it from
            // the top and bottom of the tab strip.
            drawable.setSize(2, 1);
            linearLayout.setDividerPadding(35);
            linearLayout.setDividerDrawable(drawable);
        }

        // The activity itself receives page changes so it can toggle the Save item and the title.
        mViewPager.setOnPageChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        // Kept so page changes can hide or show Save after the menu exists.
        mSaveMenuItem = menu.findItem(R.id.action_save);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up closes the screen with the same fade used by back and after a successful save.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
            return true;
        }

        if (id == R.id.action_save) {
            // A non-null provider means a save is still running; further taps only show a toast,
            // so at most one update request is in flight.
            if (mUpdateCaseStatusProvider == null) {
                if (isDataValid()) {
                    // A fresh entry is sent, not the incoming one; only the fields set below, plus
                    // the matter id, come from this screen.
                    TimeCaseEntry timeCaseEntry = new TimeCaseEntry();

                    timeCaseEntry.setMatterId(mTimeCaseEntry.getMatterId());

                    // A project id is set only when real projects were loaded beyond the
                    // placeholder; otherwise the entry keeps its default project id.
                    if (mProjectObjects.size() > 1)
                        timeCaseEntry.setProjectId(mProjectObjects.get(mProjectsSpinner.getSelectedItemPosition()).getProjectId());

                    timeCaseEntry.setActivityDate(mActivityDateButton.getText().toString());
                    timeCaseEntry.setNextActivityDate(mNextActivityDateButton.getText().toString());

                    // The spinner position maps straight into mTaskCategoryObjects because both
                    // start with a placeholder; isDataValid has already rejected position 0.
                    timeCaseEntry.setCategoryId(mTaskCategoryObjects.get(mTaskCategorySpinner.getSelectedItemPosition()).getCategoryId());

                    timeCaseEntry.setStageId(mStageObjects.get(mStageSpinner.getSelectedItemPosition()).getStageId());
                    // The next stage is looked up in the same stage list because both stage
                    // spinners share one adapter.
                    timeCaseEntry.setNextStageId(mStageObjects.get(mNextStageSpinner.getSelectedItemPosition()).getStageId());

                    timeCaseEntry.setNote(mNoteView.getText().toString().trim());
                    timeCaseEntry.setNextNote(mNextNoteView.getText().toString().trim());

                    // Duration comes from the two calendars' millis, not from the button labels;
                    // the labels are sent separately as start and end time.
                    timeCaseEntry.setDuration(UtilsAndConstants.getFormattedDurationForServer(mFromTimeCalendar.getTimeInMillis(), mToTimeCalendar.getTimeInMillis()));

                    // When the bill rate type is "Activity" (any case) the rate comes from the
                    // chosen task category, otherwise from the incoming entry's rate.
                    if (mTimeCaseEntry.getBillRateType().equalsIgnoreCase("Activity"))
                        timeCaseEntry.setRate(mTaskCategoryObjects.get(mTaskCategorySpinner.getSelectedItemPosition()).getRate());
                    else
                        timeCaseEntry.setRate(mTimeCaseEntry.getRate());

                    // The IP address is read from shared preferences under "user_ip", falling back
                    // to "0" when absent.
                    timeCaseEntry.setIPAddress(mSharedPrefs.getString("user_ip", "0"));
                    timeCaseEntry.setStartTime(mFromTimeButton.getText().toString());
                    timeCaseEntry.setEndTime(mToTimeButton.getText().toString());

                    // The non-cancelable dialog blocks the form until onUpdateCaseStatusResponse
                    // dismisses it.
                    mProgressDialog = ProgressDialog.show(UpdateCaseStatusActivity.this,
                            "", "Updating case status...", true);
                    mProgressDialog.setCancelable(false);
                    mUpdateCaseStatusProvider = new UpdateCaseStatusProvider(this, timeCaseEntry);
                    mUpdateCaseStatusProvider.execute();
                }
            } else
                Toast.makeText(UpdateCaseStatusActivity.this,
                        "Wait while updating case status...", Toast.LENGTH_SHORT).show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in a fixed order and only the first failure is shown, as an indefinite snackbar;
     * for example, with three projects loaded and none chosen, "Select project!" appears even if
     * the task category is also unset.
     */
    private boolean isDataValid() {
        // Computed once up front from the same calendar millis that the save path later sends.
        String formattedDuration = UtilsAndConstants.getFormattedDurationForServer(mFromTimeCalendar.getTimeInMillis(), mToTimeCalendar.getTimeInMillis());

        // The project check is skipped when only the placeholder is present, matching the hidden
        // project spinner.
        if (mProjectObjects.size() > 1 && mProjectsSpinner.getSelectedItemPosition() == 0)
            UtilsAndConstants.showAlertSnack(mParentLayout, "Select project!", Snackbar.LENGTH_INDEFINITE);
        else if (mTaskCategorySpinner.getSelectedItemPosition() == 0)
            UtilsAndConstants.showAlertSnack(mParentLayout, "Select task category!", Snackbar.LENGTH_INDEFINITE);
        else if (formattedDuration.equals("00.00"))
            UtilsAndConstants.showAlertSnack(mParentLayout, "Add proper times!", Snackbar.LENGTH_INDEFINITE);

        else if (mStageSpinner.getSelectedItemPosition() == 0)
            UtilsAndConstants.showAlertSnack(mParentLayout, "Select current stage!", Snackbar.LENGTH_INDEFINITE);
        else if (mNextStageSpinner.getSelectedItemPosition() == 0)
            UtilsAndConstants.showAlertSnack(mParentLayout, "Select next stage!", Snackbar.LENGTH_INDEFINITE);
        else if (mNextActivityDateButton.getText().toString().equals("Select Next Date"))
            UtilsAndConstants.showAlertSnack(mParentLayout, "Select next date!", Snackbar.LENGTH_INDEFINITE);
        else
            return true;

        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Before the menu is created mSaveMenuItem is null and the title is left as set by the
        // layout.
        if (mSaveMenuItem != null) {
            if (position == 0) {
                mSaveMenuItem.setVisible(true);
                setTitle("Update Case Status");
            } else {
                mSaveMenuItem.setVisible(false);
                // The history tab shows the matter name as the title instead of the form title.
                setTitle(mTimeCaseEntry.getMatterName());
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onUpdateCaseStatusResponse(String result, String exception) {
        // Clearing the provider reference lets Save start a new request after either outcome.
        mProgressDialog.dismiss();
        mUpdateCaseStatusProvider = null;

        // An empty exception string means the request completed; its result text is then judged.
        if (exception.length() == 0) {
            long answer = 0;
            try {
                // Only a positive numeric reply counts as success; "15" succeeds, while "0" or
                // non-numeric text stays 0 and shows the failure toast.
                answer = Long.parseLong(result);
            } catch (NumberFormatException ignored) {
            }

            if (answer > 0) {
                // Both static reload flags are raised so those screens can refresh their activity
                // lists after this one closes.
                ActivitiesFragment.reloadActivities = MainActivity.reloadActivities = true;
                Toast.makeText(UpdateCaseStatusActivity.this,
                        "Update Successful!", Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            } else
                Toast.makeText(UpdateCaseStatusActivity.this,
                        "Update failed, try again!", Toast.LENGTH_LONG).show();
        } else {
            // The exception text itself is shown as the message.
            Toast.makeText(UpdateCaseStatusActivity.this, exception, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onProjectsResponse(ArrayList<Project> projectsList, String exception) {
        // Ends the "Initialising..." dialog opened by the form fragment.
        mProgressDialog.dismiss();
        mProjectsProvider = null;
        mProjectObjects.clear();

        // The placeholder has no project id set; it lines up with the "Select Project" label at
        // spinner position 0.
        Project project = new Project();
        project.setProjectName("Select Project");
        mProjectObjects.add(project);

        if (exception.length() == 0) {
            ArrayAdapter<String> dataAdapter;

            // With projects present, one adapter feeds both the form and the history project
            // spinners; the history spinner is set only if its fragment has already built it.
            if (projectsList.size() > 0) {
                mProjectObjects.addAll(projectsList);
                ArrayList<String> projectNames = new ArrayList<>();
                for (Project proj : mProjectObjects) {
                    projectNames.add(proj.getProjectName());
                }
                dataAdapter = new ArrayAdapter<>(UpdateCaseStatusActivity.this,
                        android.R.layout.simple_spinner_item, projectNames);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
                mProjectsSpinner.setAdapter(dataAdapter);
                mProjectsSpinner.setVisibility(View.VISIBLE);
                if (mProjectsSpinnerForHistory != null) {
                    mProjectsSpinnerForHistory.setAdapter(dataAdapter);
                    mProjectsSpinnerForHistory.setVisibility(View.VISIBLE);
                }
            } else
                mProjectsSpinner.setVisibility(View.GONE);

            // The database is opened once around both lookups, which read cursors from it, and
            // closed after both spinners are filled.
            mPLDatabase.open();
            populateTaskCategories();
            populateStages();
            mPLDatabase.close();

        } else {
            // A failed projects fetch closes the screen, because the form cannot be completed
            // without categories and stages.
            Toast.makeText(UpdateCaseStatusActivity.this, exception, Toast.LENGTH_SHORT).show();
            finish();
            overridePendingTransition(android.R.anim.fade_in,
                    android.R.anim.fade_out);
        }
    }

    /**
     * Fills the task category spinner from the local database; the label list and the object list
     * each gain one item per cursor row, so positions stay aligned.
     */
    private void populateTaskCategories() {
        mTaskCategoryObjects.clear();

        TaskCategory taskCategory = new TaskCategory();
        taskCategory.setCategoryName("Select Item");
        mTaskCategoryObjects.add(taskCategory);

        ArrayAdapter<String> dataAdapter;

        ArrayList<String> categories = new ArrayList<>();
        categories.add("Select Task Category");

        Cursor cursor = mPLDatabase.getAllTaskCategories();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    taskCategory = new TaskCategory();
                    // Column indexes are looked up by name for each row.
                    taskCategory.setCategoryId(cursor.getLong(cursor.getColumnIndex("taskCategoryId")));
                    taskCategory.setCategoryName(cursor.getString(cursor.getColumnIndex("taskCategoryName")));
                    // The rate is kept as the stored string and used on save when the bill rate
                    // type is "Activity".
                    taskCategory.setRate(cursor.getString(cursor.getColumnIndex("rate")));
                    categories.add(taskCategory.getCategoryName());
                    mTaskCategoryObjects.add(taskCategory);
                } while (cursor.moveToNext());
            }
            // A null cursor leaves only the placeholder, so the spinner shows just "Select Task
            // Category" and validation cannot pass.
            if (!cursor.isClosed()) cursor.close();
        }

        dataAdapter = new ArrayAdapter<>(UpdateCaseStatusActivity.this,
                android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mTaskCategorySpinner.setAdapter(dataAdapter);
    }

    /**
     * Fills both stage spinners from the local database in the same aligned way as task
     * categories.
     */
    private void populateStages() {
        mStageObjects.clear();

        Stage stage = new Stage();
        stage.setStageName("Select Item");
        mStageObjects.add(stage);

        ArrayAdapter<String> dataAdapter;

        ArrayList<String> stageNames = new ArrayList<>();
        stageNames.add("Select Stage");

        Cursor cursor = mPLDatabase.getAllStages();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    stage = new Stage();
                    stage.setStageId(cursor.getLong(cursor.getColumnIndex("stageId")));
                    stage.setStageName(cursor.getString(cursor.getColumnIndex("stageName")));
                    stageNames.add(stage.getStageName());
                    mStageObjects.add(stage);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) cursor.close();
        }

        dataAdapter = new ArrayAdapter<>(UpdateCaseStatusActivity.this,
                android.R.layout.simple_spinner_item, stageNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mStageSpinner.setAdapter(dataAdapter);
        // Sharing one adapter keeps current and next stage positions pointing into the same
        // mStageObjects list.
        mNextStageSpinner.setAdapter(dataAdapter);
    }

    @Override
    public void onHistoryResponse(ArrayList<TimeCaseEntry> matterHistoryData, String exception) {
        // Clearing the provider lets a label tap or a project selection start the next history
        // request.
        mMatterHistoryProvider = null;
        mHistoryProgressBar.setVisibility(View.GONE);
        mMatterHistoryAdapter = null;
        // Re-enables the project spinner, which is disabled while a request runs.
        mProjectsSpinnerForHistory.setEnabled(true);

        if (exception.length() == 0) {
            // Totals are summed in minutes before formatting; entries of 90 and 45 worked minutes
            // give 135, passed to getFormattedMinutes.
            int totalWorkedTimeInMinutes = 0;
            int totalBillableTimeInMinutes = 0;

            if (matterHistoryData.size() > 0) {
                mMatterHistoryAdapter = new MatterHistoryAdapter(matterHistoryData, this);
                mHistoryRecyclerView.setAdapter(mMatterHistoryAdapter);
                mNoHistoryLabel.setVisibility(View.GONE);
                mHistoryRecyclerView.setVisibility(View.VISIBLE);

                for (TimeCaseEntry caseEntry : matterHistoryData) {
                    totalWorkedTimeInMinutes += caseEntry.getWorkedMinutes();
                    totalBillableTimeInMinutes += caseEntry.getBillableMinutes();
                }
                mTotalWorkedHoursView.setText("Total Worked - " + UtilsAndConstants.getFormattedMinutes(totalWorkedTimeInMinutes));
                mTotalBillableHoursView.setText("Total Billable - " + UtilsAndConstants.getFormattedMinutes(totalBillableTimeInMinutes));
                mCountView.setText(String.valueOf(matterHistoryData.size()));
            } else {
                // The empty-result message names the project only when a real project, not the
                // placeholder, is selected.
                if (mProjectsSpinnerForHistory.getSelectedItemPosition() > 0)
                    mNoHistoryLabel.setText("No history found for this project.\nSelect another project or tap here to try again !");
                else
                    mNoHistoryLabel.setText("No history found.\nTap here to try again !");

                mNoHistoryLabel.setVisibility(View.VISIBLE);
                mHistoryRecyclerView.setVisibility(View.GONE);
                mTotalWorkedHoursView.setText("Total Worked - 00:00");
                mTotalBillableHoursView.setText("Total Billable - 00:00");
                mCountView.setText("0");
            }
        } else {
            // On error the label shows the exception text and doubles as a retry button, and the
            // totals reset to zero.
            mNoHistoryLabel.setText(exception + "\nTap here to retry !");
            mNoHistoryLabel.setVisibility(View.VISIBLE);
            mHistoryRecyclerView.setVisibility(View.GONE);
            mTotalWorkedHoursView.setText("Total Worked - 00:00");
            mTotalBillableHoursView.setText("Total Billable - 00:00");
            mCountView.setText("0");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running history fetch and clears the static reference, so a later screen
        // does not see a stale in-flight request.
        if (mMatterHistoryProvider != null) {
            mMatterHistoryProvider.cancel(true);
            mMatterHistoryProvider = null;
        }
    }

    /**
     * Fixed two-page adapter: page 0 is the entry form, page 1 the matter history.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        private String mTabTitle = "ADD ACTIVITY";

        public SectionsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

            // An incoming entry with a time case id above zero changes the first tab title to
            // "UPDATE ACTIVITY".
            if (mTimeCaseEntry.getTimeCaseId() > 0) {
                mTabTitle = "UPDATE ACTIVITY";
            }
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0)
                return new AddEditTimeSheetFragment();
            else
                return new MatterHistoryFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return mTabTitle;
                case 1:
                    return "HISTORY";
            }
            // Only positions 0 and 1 exist; any other position gets no title.
            return null;
        }
    }

    /**
     * Builds the entry form, seeds the date and time calendars, and opens date and time pickers
     * that write back into the shared static calendars and buttons.
     */
    public static class AddEditTimeSheetFragment extends Fragment implements View.OnClickListener {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_update_case_status, container, false);

            // Formatters come from AppController and are shared with the picker dialogs for every
            // label they rewrite.
            mDateFormatter = AppController.getInstance().getDateFormatter();
            mTimeFormatter = AppController.getInstance().getTimeFormatter();

            // Activity date starts as today at midnight.
            mActivityDateCalendar = Calendar.getInstance();
            mActivityDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mActivityDateCalendar.set(Calendar.MINUTE, 0);
            mActivityDateCalendar.set(Calendar.SECOND, 0);
            mActivityDateCalendar.set(Calendar.MILLISECOND, 0);

            mNextActivityDateCalendar = Calendar.getInstance();
            mNextActivityDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
            mNextActivityDateCalendar.set(Calendar.MINUTE, 0);
            mNextActivityDateCalendar.set(Calendar.SECOND, 0);
            mNextActivityDateCalendar.set(Calendar.MILLISECOND, 0);
            // Next date starts one day after the activity date, the earliest value the next-date
            // picker accepts.
            mNextActivityDateCalendar.add(Calendar.DATE, 1);

            mFromTimeCalendar = Calendar.getInstance();
            // The default range is the last hour with seconds cleared; opened at 14:37:22 it shows
            // 13:37 to 14:37.
            mFromTimeCalendar.add(Calendar.HOUR_OF_DAY, -1);
            mFromTimeCalendar.set(Calendar.SECOND, 0);
            mFromTimeCalendar.set(Calendar.MILLISECOND, 0);

            mToTimeCalendar = Calendar.getInstance();
            mToTimeCalendar.set(Calendar.SECOND, 0);
            mToTimeCalendar.set(Calendar.MILLISECOND, 0);

            mMatterView = view.findViewById(R.id.matter_name);
            mProjectsSpinner = view.findViewById(R.id.project_spinner);
            mStageSpinner = view.findViewById(R.id.stages_spinner);
            mNextStageSpinner = view.findViewById(R.id.next_stages_spinner);
            mTaskCategorySpinner = view.findViewById(R.id.task_category_spinner);
            mActivityDateButton = view.findViewById(R.id.activity_date);
            mActivityDateButton.setPaintFlags(mActivityDateButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mActivityDateButton.setOnClickListener(this);

            mNextActivityDateButton = view.findViewById(R.id.next_activity_date);
            mNextActivityDateButton.setPaintFlags(mNextActivityDateButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mNextActivityDateButton.setOnClickListener(this);

            mFromTimeButton = view.findViewById(R.id.from_time);
            mToTimeButton = view.findViewById(R.id.to_time);

            mNoteView = view.findViewById(R.id.note);
            mNextNoteView = view.findViewById(R.id.next_note);

            mFromTimeButton.setPaintFlags(mFromTimeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mFromTimeButton.setOnClickListener(this);

            mToTimeButton.setPaintFlags(mToTimeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            mToTimeButton.setOnClickListener(this);

            // The header combines contact and matter names from the incoming entry.
            mMatterView.setText(mTimeCaseEntry.getContactName() + " : " + mTimeCaseEntry.getMatterName());

            mActivityDateButton.setText(mDateFormatter.format(mActivityDateCalendar.getTime()));
            mNextActivityDateButton.setText(mDateFormatter.format(mNextActivityDateCalendar.getTime()));

            mFromTimeButton.setText(mTimeFormatter.format(mFromTimeCalendar.getTime()));
            mToTimeButton.setText(mTimeFormatter.format(mToTimeCalendar.getTime()));

            // Each creation of this view opens the dialog and starts a projects fetch; the
            // activity it is given implements ProjectsProviderListener, and onProjectsResponse
            // fills the spinners.
            mProgressDialog = ProgressDialog.show(getActivity(), "", "Initialising...", true);
            mProgressDialog.setCancelable(false);
            mProjectsProvider = new ProjectsProvider(getActivity(), mTimeCaseEntry.getMatterId());
            mProjectsProvider.execute();

            return view;
        }

        /**
         * Edits either the from or the to time, chosen by the "is_from_time" argument, which
         * defaults to true when missing.
         */
        public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
            private boolean mIsFromTime;

            @NonNull
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                int hour, minute;

                mIsFromTime = getArguments().getBoolean("is_from_time", true);

                if (mIsFromTime) {
                    hour = mFromTimeCalendar.get(Calendar.HOUR_OF_DAY);
                    minute = mFromTimeCalendar.get(Calendar.MINUTE);
                } else {
                    hour = mToTimeCalendar.get(Calendar.HOUR_OF_DAY);
                    minute = mToTimeCalendar.get(Calendar.MINUTE);
                }

                // The dialog opens on the current value of the chosen calendar, in 24-hour mode.
                return new TimePickerDialog(getActivity(), this, hour, minute, true);
            }

            /**
             * A picked time is checked twice: first it must not be in the future on the activity
             * date, then it must keep from no later than to; a rejected pick only shows a toast
             * and leaves the calendar and label unchanged.
             */
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar now, timeSelected;
                timeSelected = Calendar.getInstance();

                // The time is placed on the activity date, so on today's date 15:00 picked at
                // 14:37 is rejected, while any time on an earlier date passes this check.
                timeSelected.set(Calendar.DATE, mActivityDateCalendar.get(Calendar.DATE));
                timeSelected.set(Calendar.MONTH, mActivityDateCalendar.get(Calendar.MONTH));
                timeSelected.set(Calendar.YEAR, mActivityDateCalendar.get(Calendar.YEAR));

                timeSelected.set(Calendar.HOUR_OF_DAY, hourOfDay);
                timeSelected.set(Calendar.MINUTE, minute);
                timeSelected.set(Calendar.SECOND, 0);
                timeSelected.set(Calendar.MILLISECOND, 0);

                now = Calendar.getInstance();
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);

                if (timeSelected.getTimeInMillis() > now.getTimeInMillis()) {
                    Toast.makeText(getActivity(), "Future time is not allow!", Toast.LENGTH_LONG).show();
                } else {
                    if (mIsFromTime) {
                        // The candidate copies the from calendar so it carries that calendar's
                        // date before being compared with the to time.
                        timeSelected = Calendar.getInstance();
                        timeSelected.setTimeInMillis(mFromTimeCalendar.getTimeInMillis());

                        timeSelected.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        timeSelected.set(Calendar.MINUTE, minute);
                        timeSelected.set(Calendar.SECOND, 0);
                        timeSelected.set(Calendar.MILLISECOND, 0);

                        // Equal from and to times are accepted; the zero duration is then left for
                        // isDataValid to judge.
                        if (timeSelected.getTimeInMillis() > mToTimeCalendar.getTimeInMillis()) {
                            Toast.makeText(getActivity(), "'From' time should be less the 'To' time!", Toast.LENGTH_LONG).show();
                        } else {
                            // Only hour and minute are written back; the calendar keeps its date
                            // and zeroed seconds.
                            mFromTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            mFromTimeCalendar.set(Calendar.MINUTE, minute);
                            mFromTimeButton.setText(mTimeFormatter.format(mFromTimeCalendar.getTime()));
                        }
                    } else {
                        timeSelected = Calendar.getInstance();
                        timeSelected.setTimeInMillis(mToTimeCalendar.getTimeInMillis());

                        timeSelected.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        timeSelected.set(Calendar.MINUTE, minute);
                        timeSelected.set(Calendar.SECOND, 0);
                        timeSelected.set(Calendar.MILLISECOND, 0);

                        // A to time equal to the from time is accepted; only an earlier one is
                        // refused.
                        if (timeSelected.getTimeInMillis() < mFromTimeCalendar.getTimeInMillis()) {
                            Toast.makeText(getActivity(), "'To' time should be greater the 'From' time!", Toast.LENGTH_LONG).show();
                        } else {
                            mToTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            mToTimeCalendar.set(Calendar.MINUTE, minute);
                            mToTimeButton.setText(mTimeFormatter.format(mToTimeCalendar.getTime()));
                        }
                    }
                }
            }
        }

        /**
         * Edits the activity date or the next date, chosen by the "current_date" argument, which
         * defaults to the activity date when missing.
         */
        public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
            private boolean mIsActivityDate;

            @NonNull
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                int year, month, day;

                // The argument is read on every dialog creation, so the flag is set before
                // onDateSet can run.
                mIsActivityDate = getArguments().getBoolean("current_date", true);

                if (mIsActivityDate) {
                    day = mActivityDateCalendar.get(Calendar.DATE);
                    month = mActivityDateCalendar.get(Calendar.MONTH);
                    year = mActivityDateCalendar.get(Calendar.YEAR);
                } else {
                    day = mNextActivityDateCalendar.get(Calendar.DATE);
                    month = mNextActivityDateCalendar.get(Calendar.MONTH);
                    year = mNextActivityDateCalendar.get(Calendar.YEAR);
                }
                // The dialog opens on the current value of the chosen calendar.
                return new DatePickerDialog(getActivity(), this, year, month, day);
            }

            @Override
            public void onDateSet(DatePicker view, int yr, int monthOfYear, int dayOfMonth) {
                // Both today and the candidate are midnight values, so the comparisons below are
                // by whole days.
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);

                Calendar dateSelected = Calendar.getInstance();
                dateSelected.set(Calendar.HOUR_OF_DAY, 0);
                dateSelected.set(Calendar.MINUTE, 0);
                dateSelected.set(Calendar.SECOND, 0);
                dateSelected.set(Calendar.MILLISECOND, 0);

                // Setting year, month and day keeps the zeroed time fields set above.
                dateSelected.set(yr, monthOfYear, dayOfMonth);

                if (mIsActivityDate) {
                    // The activity date may be today or earlier, never a future day.
                    if (dateSelected.getTimeInMillis() > today.getTimeInMillis())
                        Toast.makeText(getActivity(), "Future date is not allow!", Toast.LENGTH_LONG).show();
                    else {
                        // Accepting a new activity date resets the next date to the following day
                        // and both times to midnight of that date; picking 10 March gives a next
                        // date of 11 March and 00:00 to 00:00 until times are chosen again.
                        mActivityDateCalendar.set(yr, monthOfYear, dayOfMonth);

                        mNextActivityDateCalendar.set(yr, monthOfYear, dayOfMonth);
                        mActivityDateButton.setText(mDateFormatter.format(mActivityDateCalendar.getTime()));

                        mFromTimeCalendar.set(yr, monthOfYear, dayOfMonth);
                        mToTimeCalendar.set(yr, monthOfYear, dayOfMonth);

                        mFromTimeCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        mFromTimeCalendar.set(Calendar.MINUTE, 0);
                        mFromTimeCalendar.set(Calendar.SECOND, 0);
                        mFromTimeCalendar.set(Calendar.MILLISECOND, 0);

                        mToTimeCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        mToTimeCalendar.set(Calendar.MINUTE, 0);
                        mToTimeCalendar.set(Calendar.SECOND, 0);
                        mToTimeCalendar.set(Calendar.MILLISECOND, 0);

                        mFromTimeButton.setText(mTimeFormatter.format(mFromTimeCalendar.getTime()));
                        mToTimeButton.setText(mTimeFormatter.format(mToTimeCalendar.getTime()));

                        // The next date is first set to the activity date and then moved one day
                        // forward, so it always ends a day later.
                        mNextActivityDateCalendar.add(Calendar.DATE, 1);

                        mNextActivityDateButton.setText(mDateFormatter.format(mNextActivityDateCalendar.getTime()));
                    }
                } else {
                    // The next date must be strictly later; the same day as the activity date is
                    // refused because both are midnight values.
                    if (dateSelected.getTimeInMillis() <= mActivityDateCalendar.getTimeInMillis())
                        Toast.makeText(getActivity(), "Next date should be greater than above date!", Toast.LENGTH_LONG).show();
                    else {
                        mNextActivityDateCalendar.set(yr, monthOfYear, dayOfMonth);
                        mNextActivityDateButton.setText(mDateFormatter.format(mNextActivityDateCalendar.getTime()));
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Each clickable field opens its picker with a boolean argument choosing which
            // calendar it edits; each picker gets its own fragment tag.
            switch (view.getId()) {
                case R.id.activity_date:
                    DatePickerFragment activityDatePicker = new DatePickerFragment();
                    Bundle activityDateArgs = new Bundle();
                    activityDateArgs.putBoolean("current_date", true);
                    activityDatePicker.setArguments(activityDateArgs);
                    activityDatePicker.show(getActivity().getSupportFragmentManager(), "date_picker_1");
                    break;

                case R.id.next_activity_date:
                    DatePickerFragment nextDatePicker = new DatePickerFragment();
                    Bundle nextDateArgs = new Bundle();
                    nextDateArgs.putBoolean("current_date", false);
                    nextDatePicker.setArguments(nextDateArgs);
                    nextDatePicker.show(getActivity().getSupportFragmentManager(), "date_picker_2");
                    break;

                case R.id.from_time:
                    TimePickerFragment fromTimePicker = new TimePickerFragment();
                    Bundle fromTimeArgs = new Bundle();
                    fromTimeArgs.putBoolean("is_from_time", true);
                    fromTimePicker.setArguments(fromTimeArgs);
                    fromTimePicker.show(getActivity().getSupportFragmentManager(), "from_picker");
                    break;

                case R.id.to_time:
                    TimePickerFragment toTimePicker = new TimePickerFragment();
                    Bundle toTimeArgs = new Bundle();
                    toTimeArgs.putBoolean("is_from_time", false);
                    toTimePicker.setArguments(toTimeArgs);
                    toTimePicker.show(getActivity().getSupportFragmentManager(), "to_picker");
                    break;
            }
        }
    }


    /**
     * Shows the matter's recorded entries, optionally filtered by project, and reloads them on
     * project change or on a tap of the empty or error label.
     */
    public static class MatterHistoryFragment extends Fragment implements AdapterView.OnItemSelectedListener {
        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.matter_history_layout, container, false);

            // These statics are written here and read by onHistoryResponse in the activity.
            mProjectsSpinnerForHistory = view.findViewById(R.id.project_spinner);
            mHistoryProgressBar = view.findViewById(R.id.progress_bar);
            mHistoryRecyclerView = view.findViewById(R.id.history_recycler_view);
            mNoHistoryLabel = view.findViewById(R.id.not_found);
            mHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mTotalWorkedHoursView = view.findViewById(R.id.total_worked_hours_view);
            mTotalBillableHoursView = view.findViewById(R.id.total_billable_hours_view);
            mCountView = view.findViewById(R.id.count_view);

            // A tap retries only when no history request is running, keeping at most one in
            // flight.
            mNoHistoryLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMatterHistoryProvider == null) {
                        mProjectsSpinnerForHistory.setEnabled(false);
                        mHistoryProgressBar.setVisibility(View.VISIBLE);
                        mNoHistoryLabel.setVisibility(View.GONE);
                        mHistoryRecyclerView.setVisibility(View.GONE);

                        long projId = 0;
                        // With no real projects loaded the request uses project id 0, the same
                        // value the first load uses.
                        if (mProjectObjects.size() > 1)
                            projId = mProjectObjects.get(mProjectsSpinnerForHistory.getSelectedItemPosition()).getProjectId();

                        mMatterHistoryProvider = new HistoryProvider(getActivity(), mTimeCaseEntry.getMatterId(), projId);
                        mMatterHistoryProvider.execute();
                    }
                }
            });

            // The first load asks for history across the matter with project id 0, before any
            // project is chosen.
            mMatterHistoryProvider = new HistoryProvider(getActivity(), mTimeCaseEntry.getMatterId(), 0L);
            mMatterHistoryProvider.execute();

            // The listener is attached after the first request starts, so selection callbacks that
            // arrive while it runs are ignored by the null check below.
            mProjectsSpinnerForHistory.setOnItemSelectedListener(this);

            return view;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // Skipped while a request is in flight, so one request runs at a time.
            if (mMatterHistoryProvider == null) {
                mProjectsSpinnerForHistory.setEnabled(false);
                mHistoryProgressBar.setVisibility(View.VISIBLE);
                mNoHistoryLabel.setVisibility(View.GONE);
                mHistoryRecyclerView.setVisibility(View.GONE);

                // The position indexes mProjectObjects directly, with the placeholder at index 0
                // as in the form spinner.
                long projId = mProjectObjects.get(mProjectsSpinnerForHistory.getSelectedItemPosition()).getProjectId();

                mMatterHistoryProvider = new HistoryProvider(getActivity(), mTimeCaseEntry.getMatterId(), projId);
                mMatterHistoryProvider.execute();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }
}
