/*
 * Shows a filterable list of time, expense, reminder, case-status and timer entries. The user can
 * step through days, weeks or months, pick a custom range, narrow by entry type or client-matter,
 * and edit or delete entries. Every filter change writes the shared state (mStartDateCalendar,
 * mEndDateCalendar, mActivityFlag, mSelectedMatterObject) and then calls getFilteredActivities,
 * whose provider callback refills the adapter and the totals. While activityEntriesProvider is
 * non-null a load is in flight, and most handlers skip their own reload. Row taps and the left
 * swipe action open editors; the right action opens ShowDeleteWarningDialog, which reaches the
 * fragment through the static self.
 */
package bradafen.lawyerpro.landing.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import bradafen.lawyerpro.AddEditExpenseActivity;
import bradafen.lawyerpro.AddEditReminderActivity;
import bradafen.lawyerpro.AddEditTimeSheetActivity;
import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.SearchMattersActivity;
import bradafen.lawyerpro.UpdateCaseStatusActivity;
import bradafen.lawyerpro.adapters.CustomAutoCompleteAdapter;
import bradafen.lawyerpro.adapters.CustomAutoCompleteView;
import bradafen.lawyerpro.adapters.CustomDatePickerDialog;
import bradafen.lawyerpro.adapters.DateRangePickerDialog;
import bradafen.lawyerpro.adapters.MatterPicker;
import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.api.LawService;
import bradafen.lawyerpro.api.RemoteApi;
import bradafen.lawyerpro.dataproviders.RecentMattersProvider;
import bradafen.lawyerpro.landing.adapters.ActivitiesAdapter;
import bradafen.lawyerpro.landing.dataprovider.ActivityEntriesProvider;
import bradafen.lawyerpro.leave.model.ResponseModel;
import bradafen.lawyerpro.utilities.Matter;
import bradafen.lawyerpro.utilities.PaginationScrollListener;
import bradafen.lawyerpro.utilities.SwipeController;
import bradafen.lawyerpro.utilities.SwipeControllerActions;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens to its own widgets: both spinners through onItemSelected, the prev/next buttons and the
 * range and empty-state labels through onClick, the autocomplete list through onItemClick, and the
 * asynchronous matter search and matter picker through onMatterEntriesResponse and onPickMatter.
 */
public class ActivitiesFragment extends Fragment implements MatterPicker.MatterPickerListener, RecentMattersProvider.RecentMattersProviderListener,
        AdapterView.OnItemClickListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Pending-reload flag, public and static so it can be set without a reference to the fragment.
     * onResume reloads once and clears it, but only when no load is running. onCreateView clears
     * it because a fresh view loads on its own.
     */
    public static boolean reloadActivities = false;
    //page start
    private static final int PAGE_START = 1;
    /**
     * Latest instance whose view was created. The static ShowDeleteWarningDialog has no reference
     * to an enclosing fragment, so it calls deleteActivity, getFilteredActivities and the database
     * through this field; the load callback also reads the database through it.
     */
    private static ActivitiesFragment self;
    private PLDatabase mPLDatabase;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private ImageButton mActionPrevButton, mActionNextButton;
    private Spinner mDateFilterSpinner,mActivitiesDataFilterSpinner;
    private TextView mDateRangeTextView,mNoDataTextView;
    private DateRangePickerDialog rangePicker;
    private CustomDatePickerDialog datePickerDialog;
    private Calendar mStartDateCalendar,mEndDateCalendar;
    private SimpleDateFormat mDateFormatter,mMonthYearFormatter;
    private MenuItem mCancelMenuItem,mSearchMenuItem,mSearchRequestMenuItem;
    private CustomAutoCompleteAdapter mMattersAdapter;
    private CustomAutoCompleteView mSearchView;
    private InputMethodManager mInputManager;
    private ProgressDialog mProgressDialog;
    private RecentMattersProvider mRecentMattersProvider;
    private LinearLayout mSearchLayout;
    //for paging
    private boolean mIsLoading = false,mIsLastPage = false;
    /**
     * Paging state reported to the scroll listener; mCurrentPage starts at PAGE_START. mIsLoading
     * is also read by the pull-to-refresh handler and is set back to false in the load callback.
     */
    private int TOTAL_PAGES = 1,mCurrentPage = PAGE_START;
    private TextView mCountView,mTotalWorkedHoursView,mTotalBillableHoursView;
    /**
     * Type code sent with every load. onItemSelected maps the data spinner position to it, and the
     * mapping is not the identity: positions 0, 1, 2, 3, 4, 5 give codes 0, 1, 3, 2, 4, 5.
     * Reordering the spinner array therefore needs this mapping changed with it.
     */
    private int mActivityFlag = 0;//all activities
    /**
     * Set when getFilteredActivities starts a load and cleared in its callback; it doubles as the
     * busy flag checked by the filter handlers, the pickers, onResume, onPickMatter and the search
     * cancel action.
     */
    private ActivityEntriesProvider activityEntriesProvider;
    private ActivitiesAdapter mActivitiesAdapter;
    /**
     * Created by setItemSwipeControl on the first load that shows rows; once non-null, the swipe
     * helper and its drawing decoration are already attached to the list.
     */
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Matter whose id goes into every load. A fresh Matter is used at view creation and after
     * search is cancelled; onPickMatter and onItemClick replace it with the chosen matter.
     */
    private Matter mSelectedMatterObject = null;
    /**
     * Preferences holding the swipe-tip flag and the tokens that deleteActivity and the delete
     * dialog send with server requests.
     */
    private SharedPreferences sharedPrefs;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    /**
     * Inflates the layout, wires every view, adapter and listener, and sets both calendars to the
     * normalized current date, but starts no load itself; loads begin from onItemSelected when a
     * spinner reports a selection.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.content_main, container, false);
        // Set before anything else so that the delete dialog and the load callback reach this
        // instance's database, preferences and reload method.
        self = this;
        mPLDatabase = AppController.getInstance().getPLDatabase();
        mInputManager = AppController.getInstance().getInputManager();
        sharedPrefs = AppController.getInstance().getPrefsManager();
        reloadActivities = false;
        //activity related objects
        mSelectedMatterObject = new Matter();

        mRecyclerView = view.findViewById(R.id.main_recycler);
        mRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mActivitiesAdapter = new ActivitiesAdapter(getActivity());
        mRecyclerView.setAdapter(mActivitiesAdapter);
        // Reports the fragment's paging fields to PaginationScrollListener through these
        // overrides.
        mRecyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            public int getTotalPageCount() {
                return TOTAL_PAGES;
            }

            @Override
            public boolean isLastPage() {
                return mIsLastPage;
            }

            @Override
            public boolean isLoading() {
                return mIsLoading;
            }

            @Override
            protected void loadMoreItems() {
            }
        });
        // Pull-to-refresh reloads with the current filters; if mIsLoading is set, the refresh
        // spinner is stopped at once instead of starting a second request.
        mRefreshLayout.setOnRefreshListener(() -> {
            if (!mIsLoading) {
                getFilteredActivities();
            } else {
                mRefreshLayout.setRefreshing(false);
            }
        });

        mActionPrevButton = view.findViewById(R.id.action_prev);
        mActionNextButton = view.findViewById(R.id.action_next);
        mActionPrevButton.setOnClickListener(this);
        mActionNextButton.setOnClickListener(this);

        mTotalWorkedHoursView = view.findViewById(R.id.total_worked_hours_view);
        mTotalBillableHoursView = view.findViewById(R.id.total_billable_hours_view);
        mCountView = view.findViewById(R.id.count_view);
        mDateRangeTextView = view.findViewById(R.id.range);
        mDateRangeTextView.setOnClickListener(this);
        // Spinner-style dialog that blocks touches while a delete request runs.
        // onOptionsItemSelected replaces this object with the one ProgressDialog.show returns
        // during a matter search, and later deletes reuse whichever instance the field then holds.
        mProgressDialog = new ProgressDialog(getActivity(),R.style.CustomProgressBarTheme);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDateFilterSpinner = view.findViewById(R.id.date_filter_spinner);
        mActivitiesDataFilterSpinner = view.findViewById(R.id.data_filter_spinner);
        // Position meanings are fixed by onItemSelected and onClick: 0 is a single day, 1 a
        // Monday-to-Sunday week, 2 a calendar month, and 3 or any higher position a custom range
        // chosen in rangePicker.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.filter_array, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mDateFilterSpinner.setAdapter(spinnerAdapter);
        // The data filter's positions are translated into mActivityFlag codes in onItemSelected,
        // not used directly.
        ArrayAdapter<CharSequence> spinnerDataAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.activities_filter_array, android.R.layout.simple_spinner_item);
        spinnerDataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mActivitiesDataFilterSpinner.setAdapter(spinnerDataAdapter);
        mNoDataTextView = view.findViewById(R.id.not_found);
        // A tap on the empty-state label retries the load with the current filters; see the
        // not_found case in onClick.
        mNoDataTextView.setOnClickListener(this);
        //init search view items
        mSearchLayout = view.findViewById(R.id.search_layout);
        mSearchView = view.findViewById(R.id.search_view);
        // Both ends start on the same normalized date; the day, week and month handlers widen or
        // shift them from there.
        mStartDateCalendar = UtilsAndConstants.getNormalizedDate();
        mEndDateCalendar = UtilsAndConstants.getNormalizedDate();
        mDateFormatter = AppController.getInstance().getDateFormatter();
        mMonthYearFormatter = AppController.getInstance().getMonthFormatter();
        // Listeners are attached last because onItemSelected reads the calendars, formatters and
        // views assigned above.
        mDateFilterSpinner.setOnItemSelectedListener(this);
        mActivitiesDataFilterSpinner.setOnItemSelectedListener(this);

        return view;
    }

    /**
     * Creates the two picker dialogs once per fragment instance and attaches the row-tap,
     * date-picker and range-picker listeners, all of which write the shared calendars and then
     * reload.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pickers live in fragment fields, so a recreated view reuses the same objects and
        // only their listeners are attached again.
        if(datePickerDialog == null){
            datePickerDialog = new CustomDatePickerDialog();
        }
        // The tap handler is attached here, after onCreateView has built the adapter.
        if(mActivitiesAdapter != null){
            mActivitiesAdapter.setOnItemListener(new ActivitiesAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(TimeCaseEntry activityEntry, int position) {
                    // Entries whose bill status is "Billed" or "Draft Bill", in any letter case,
                    // are read-only; every other status falls through to the editor dispatch
                    // below.
                    boolean isBilled = activityEntry.getBillStatus().equalsIgnoreCase("Billed") || activityEntry.getBillStatus().equalsIgnoreCase("Draft Bill");
                    if (!isBilled) {
                        // The editor is chosen by activity flag, compared ignoring case. For the
                        // four editor types, the entry's bill rate type is blanked, its rate set
                        // to "0" and its currency to "INR" before it is passed as the "time_case"
                        // extra.
                        if (activityEntry.getActivityFlag().equalsIgnoreCase("Time")) {
                            activityEntry.setBillRateType("");
                            activityEntry.setRate("0");
                            activityEntry.setCurrencyName("INR");
                            Intent newActivity = new Intent(getActivity(), AddEditTimeSheetActivity.class);
                            newActivity.putExtra("time_case", activityEntry);
                            startActivity(newActivity);
                            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        } else if (activityEntry.getActivityFlag().equalsIgnoreCase("Expense")) {
                            activityEntry.setBillRateType("");
                            activityEntry.setRate("0");
                            activityEntry.setCurrencyName("INR");
                            Intent newActivity = new Intent(getActivity(), AddEditExpenseActivity.class);
                            newActivity.putExtra("time_case", activityEntry);
                            startActivity(newActivity);
                            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                        } else if (activityEntry.getActivityFlag().equalsIgnoreCase("Reminder")) {
                            activityEntry.setBillRateType("");
                            activityEntry.setRate("0");
                            activityEntry.setCurrencyName("INR");
                            Intent newActivity = new Intent(getActivity(), AddEditReminderActivity.class);
                            newActivity.putExtra("time_case", activityEntry);
                            startActivity(newActivity);
                            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                        } else if (activityEntry.getActivityFlag().equalsIgnoreCase("CaseStatus")) {
                            activityEntry.setBillRateType("");
                            activityEntry.setRate("0");
                            activityEntry.setCurrencyName("INR");
                            Intent newActivity = new Intent(getActivity(), UpdateCaseStatusActivity.class);
                            newActivity.putExtra("time_case", activityEntry);
                            startActivity(newActivity);
                            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                        } else if (activityEntry.getActivityFlag().equals("Timer")) {
                            if (activityEntry.getTimerState() == 0) {
                                Intent newActivity = new Intent(getActivity(), SearchMattersActivity.class);
                                newActivity.putExtra("time_case", activityEntry);
                                newActivity.putExtra("action", 6);
                                getActivity().startActivityForResult(newActivity, 200);
                                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        }

                    } else {
                        Toast.makeText(getActivity(), activityEntry.getBillStatus() + ", you can't edit this entry!", Toast.LENGTH_LONG).show();
                    }

                }
            });
        }
        // The neutral button resets the window to today before applying the current filter;
        // otherwise the chosen date is the anchor. The calendars and label are updated even when a
        // load is running, but the reload is then skipped.
        datePickerDialog.setOnDatePickerListener((isNeutralButtonTapped, selectedDate) -> {
            if(isNeutralButtonTapped){
                if(mDateFilterSpinner.getSelectedItemPosition() == 0){
                    mStartDateCalendar = UtilsAndConstants.getNormalizedDate();
                    mEndDateCalendar = UtilsAndConstants.getNormalizedDate();
                    mDateRangeTextView.setText(mDateFormatter.format(mStartDateCalendar.getTime()));
                    if(activityEntriesProvider == null){
                        getFilteredActivities();
                    }

                }else if(mDateFilterSpinner.getSelectedItemPosition() == 1){
                    mStartDateCalendar = UtilsAndConstants.getNormalizedDate();
                    mEndDateCalendar = UtilsAndConstants.getNormalizedDate();
                    // getStartEndOfWeek moves both calendars in place to Monday and Sunday and
                    // returns the label text.
                    String fromToWeekDates = getStartEndOfWeek(mStartDateCalendar, mEndDateCalendar);
                    mDateRangeTextView.setText(fromToWeekDates);
                    if(activityEntriesProvider == null){
                        getFilteredActivities();
                    }

                }else if(mDateFilterSpinner.getSelectedItemPosition() == 2){
                    mStartDateCalendar = UtilsAndConstants.getNormalizedDate();
                    mEndDateCalendar = UtilsAndConstants.getNormalizedDate();
                    String month = mMonthYearFormatter.format(mStartDateCalendar.getTime());
                    mDateRangeTextView.setText(month);
                    // Month window: start moves to day 1 and end to the last day of start's month.
                    // For day 14 of a 30-day month, start becomes day 1 and end day 30. Both
                    // calendars came from the same date, so they share a month.
                    mStartDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    mEndDateCalendar.set(Calendar.DAY_OF_MONTH, mStartDateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    if(activityEntriesProvider == null){
                        getFilteredActivities();
                    }
                }

            }else{
                // Same three windows as the neutral branch, but anchored at selectedDate's time
                // instead of today.
                if(mDateFilterSpinner.getSelectedItemPosition() == 0){
                    mStartDateCalendar.setTimeInMillis(selectedDate.getTimeInMillis());
                    mEndDateCalendar.setTimeInMillis(selectedDate.getTimeInMillis());
                    mDateRangeTextView.setText(mDateFormatter.format(mStartDateCalendar.getTime()));
                    if(activityEntriesProvider == null){
                        getFilteredActivities();
                    }
                }else if(mDateFilterSpinner.getSelectedItemPosition() == 1){
                    mStartDateCalendar.setTimeInMillis(selectedDate.getTimeInMillis());
                    mEndDateCalendar.setTimeInMillis(selectedDate.getTimeInMillis());
                    String fromToWeekDates = getStartEndOfWeek(mStartDateCalendar, mEndDateCalendar);
                    mDateRangeTextView.setText(fromToWeekDates);
                    if(activityEntriesProvider == null){
                        getFilteredActivities();
                    }

                }else if(mDateFilterSpinner.getSelectedItemPosition() == 2){
                    mStartDateCalendar.setTimeInMillis(selectedDate.getTimeInMillis());
                    mEndDateCalendar.setTimeInMillis(selectedDate.getTimeInMillis());
                    String month = mMonthYearFormatter.format(mStartDateCalendar.getTime());
                    mDateRangeTextView.setText(month);
                    mStartDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    mEndDateCalendar.set(Calendar.DAY_OF_MONTH, mStartDateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    if(activityEntriesProvider == null){
                        getFilteredActivities();
                    }
                }
            }

        });

       if(rangePicker == null){
            rangePicker = new DateRangePickerDialog();
        }
       rangePicker.setOnDateRangeListener(new DateRangePickerDialog.DateRangeListener() {
           @Override
           public void onSetDateRange(long fromDate, long toDate) {
               // A custom range is applied only when no load is running; otherwise the picked
               // range is dropped. Prev/next are hidden because a free range has no fixed step,
               // and the label shows both ends with mDateFormatter.
               if(activityEntriesProvider == null){
                   mStartDateCalendar.setTimeInMillis(fromDate);
                   mEndDateCalendar.setTimeInMillis(toDate);
                   mActionPrevButton.setVisibility(View.GONE);
                   mActionNextButton.setVisibility(View.GONE);
                   String formattedDateRange = mDateFormatter.format(fromDate) + " - " + mDateFormatter.format(toDate);
                   mDateRangeTextView.setText(formattedDateRange);
                   getFilteredActivities();
               }
           }
       });


    }

    private void setItemSwipeControl() {
        // Set up once: a second helper and decoration would handle each swipe and draw each button
        // again.
        if (mItemTouchHelper != null) {
            return;
        }

        // The left action repeats the row-tap rules exactly: billed entries are refused with a
        // toast, and others open the editor for their flag after the same rate, currency and
        // rate-type reset. The right action handles deletion.
        final SwipeController swipeController = new SwipeController(new SwipeControllerActions() {
            @Override
            public void onLeftClicked(int position) {
                // The position indexes the adapter's current list, which getFilteredActivities
                // fills with local timers first and then server rows.
                TimeCaseEntry selectedActivity = mActivitiesAdapter.getItem(position);

                boolean isBilled = selectedActivity.getBillStatus().equalsIgnoreCase("Billed") ||
                        selectedActivity.getBillStatus().equalsIgnoreCase("Draft Bill");

                if(!isBilled){
                    if (selectedActivity.getActivityFlag().equalsIgnoreCase("Time")) {
                        selectedActivity.setBillRateType("");
                        selectedActivity.setRate("0");
                        selectedActivity.setCurrencyName("INR");

                        Intent newActivity = new Intent(getActivity(), AddEditTimeSheetActivity.class);
                        newActivity.putExtra("time_case", selectedActivity);
                        startActivity(newActivity);
                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else if (selectedActivity.getActivityFlag().equalsIgnoreCase("Expense")) {

                        selectedActivity.setBillRateType("");
                        selectedActivity.setRate("0");
                        selectedActivity.setCurrencyName("INR");
                        Intent newActivity = new Intent(getActivity(), AddEditExpenseActivity.class);
                        newActivity.putExtra("time_case", selectedActivity);
                        startActivity(newActivity);
                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                    } else if (selectedActivity.getActivityFlag().equalsIgnoreCase("Reminder")) {

                        selectedActivity.setBillRateType("");
                        selectedActivity.setRate("0");
                        selectedActivity.setCurrencyName("INR");
                        Intent newActivity = new Intent(getActivity(), AddEditReminderActivity.class);
                        newActivity.putExtra("time_case", selectedActivity);
                        startActivity(newActivity);
                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                    } else if (selectedActivity.getActivityFlag().equalsIgnoreCase("CaseStatus")) {

                        selectedActivity.setBillRateType("");
                        selectedActivity.setRate("0");
                        selectedActivity.setCurrencyName("INR");
                        Intent newActivity = new Intent(getActivity(), UpdateCaseStatusActivity.class);
                        newActivity.putExtra("time_case", selectedActivity);
                        startActivity(newActivity);
                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                    } else if (selectedActivity.getActivityFlag().equals("Timer")) {
                        if(selectedActivity.getTimerState() == 0){
                            Intent newActivity = new Intent(getActivity(), SearchMattersActivity.class);
                            newActivity.putExtra("time_case", selectedActivity);
                            newActivity.putExtra("action", 6);
                            getActivity().startActivityForResult(newActivity, 200);
                            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        }
                    }

                }else{
                    Toast.makeText(getActivity(), selectedActivity.getBillStatus() + ", you can't edit this entry!", Toast.LENGTH_LONG).show();
                }
            }

            // Deletion rules: case-status entries are refused (case-sensitive flag check), billed
            // or draft-billed entries are refused, and anything else goes to a confirmation
            // dialog.
            @Override
            public void onRightClicked(int position) {

                //showing alert item for removing the activity
                TimeCaseEntry selectedActivity = mActivitiesAdapter.getItem(position);
                if(selectedActivity.getActivityFlag().equals("CaseStatus")){
                    Toast.makeText(getActivity(), "You can't delete this entry!", Toast.LENGTH_SHORT).show();
                }else{
                    boolean isBilled = selectedActivity.getBillStatus().equalsIgnoreCase("Billed") ||
                            selectedActivity.getBillStatus().equalsIgnoreCase("Draft Bill");

                    if(!isBilled){
                        ShowDeleteWarningDialog deleteWarningDialog = new ShowDeleteWarningDialog();
                        // The dialog may be rebuilt from its arguments, so flag, id and reminder
                        // code travel in a Bundle instead of fields; the dialog picks by flag
                        // which of them it uses.
                        Bundle bundle = new Bundle();
                        bundle.putString("activity_flag", selectedActivity.getActivityFlag());
                        bundle.putLong("activity_id", selectedActivity.getTimeCaseId());
                        bundle.putInt("reminder_code", selectedActivity.getReminderCode());
                        deleteWarningDialog.setArguments(bundle);
                        deleteWarningDialog.show(getActivity().getSupportFragmentManager(), "delete");
                    }else{
                        Toast.makeText(getActivity(), selectedActivity.getBillStatus() + ", you can't delete this entry!", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        mItemTouchHelper = new ItemTouchHelper(swipeController);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);

        // A decoration's onDraw runs on every list draw before the rows are drawn, giving the
        // controller a canvas for its swipe buttons each frame.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });

    }

    /**
     * A reload requested through reloadActivities is honoured only when no load is running; if one
     * is, the flag stays set and the next onResume tries again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(activityEntriesProvider == null){
            if(reloadActivities){
                reloadActivities = false;
                getFilteredActivities();
            }
        }
    }

    /**
     * Keeps references to the search, request and cancel items so that onOptionsItemSelected and
     * the text listener can toggle their visibility.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        mSearchMenuItem = menu.findItem(R.id.action_search);
        mSearchRequestMenuItem = menu.findItem(R.id.action_request);
        mCancelMenuItem = menu.findItem(R.id.action_cancel);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * All three actions are refused with a "Wait.." toast while a matter search
     * (mRecentMattersProvider) is running.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            if(mRecentMattersProvider == null){
                // Opening search focuses the field, forces the keyboard, swaps the search item for
                // cancel and shows the search bar.
                mSearchView.requestFocus();
                mInputManager.showSoftInput(mSearchView, InputMethodManager.SHOW_FORCED);
                mSearchMenuItem.setVisible(false);
                mSearchLayout.setVisibility(View.VISIBLE);
                mCancelMenuItem.setVisible(true);
            }else{
                Toast.makeText(getActivity(), "Wait..", Toast.LENGTH_SHORT).show();
            }
            return true;
        }else if(id == R.id.action_request){
            if(mRecentMattersProvider == null){
                // The text needs at least one non-whitespace character, but the untrimmed text is
                // what goes to RecentMattersProvider; its answer arrives in
                // onMatterEntriesResponse, which dismisses this dialog.
                if(mSearchView.getText().toString().trim().length() >= 1){
                    mInputManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                    mProgressDialog = ProgressDialog.show(getActivity(), "", "Searching client-matter...", true);
                    mProgressDialog.setCancelable(false);
                    mRecentMattersProvider = new RecentMattersProvider(getContext(), mSearchView.getText().toString());
                    mRecentMattersProvider.execute();
                }else{
                    Toast.makeText(getActivity(), "Enter search text!", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getActivity(), "Wait..", Toast.LENGTH_SHORT).show();
            }
            return true;
        }else if(id == R.id.action_cancel){
            // Closing search restores the menu, empties the field and drops the matter filter,
            // then reloads only if no load is running.
            if(mRecentMattersProvider == null){
                mInputManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
                mSearchMenuItem.setVisible(true);
                mSearchLayout.setVisibility(View.GONE);
                mSearchView.setText("");
                mSearchRequestMenuItem.setVisible(false);
                mCancelMenuItem.setVisible(false);
                //after closing the searchView, changes the object
                mSelectedMatterObject = new Matter();
                if(activityEntriesProvider == null){
                    getFilteredActivities();
                }
            }else{
                Toast.makeText(getActivity(), "Wait..", Toast.LENGTH_SHORT).show();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Both spinners share this callback; the date spinner is recognised by its id and every
        // other parent is treated as the data filter spinner.
        if(parent.getId() == R.id.date_filter_spinner){
            // Each of the first three positions rebuilds the window from today and shows
            // prev/next. If a load is running, the whole change, dates and label included, is
            // skipped.
            if (pos == 0) {
                if(activityEntriesProvider == null){
                    //show buttons
                    mActionPrevButton.setVisibility(View.VISIBLE);
                    mActionNextButton.setVisibility(View.VISIBLE);
                    mStartDateCalendar = UtilsAndConstants.getNormalizedDate();
                    mEndDateCalendar = UtilsAndConstants.getNormalizedDate();
                    mDateRangeTextView.setText(mDateFormatter.format(mStartDateCalendar.getTime()));
                    getFilteredActivities();
                }

            } else if (pos == 1) {
                if(activityEntriesProvider == null){
                    //show buttons
                    mActionPrevButton.setVisibility(View.VISIBLE);
                    mActionNextButton.setVisibility(View.VISIBLE);
                    mStartDateCalendar = UtilsAndConstants.getNormalizedDate();
                    mEndDateCalendar = UtilsAndConstants.getNormalizedDate();
                    String fromToWeekDates = getStartEndOfWeek(mStartDateCalendar, mEndDateCalendar);
                    mDateRangeTextView.setText(fromToWeekDates);
                    getFilteredActivities();
                }

            } else if (pos == 2) {
                if(activityEntriesProvider == null){
                    //show buttons
                    mActionPrevButton.setVisibility(View.VISIBLE);
                    mActionNextButton.setVisibility(View.VISIBLE);
                    mStartDateCalendar = UtilsAndConstants.getNormalizedDate();
                    mEndDateCalendar = UtilsAndConstants.getNormalizedDate();
                    String month = mMonthYearFormatter.format(mStartDateCalendar.getTime());
                    mDateRangeTextView.setText(month);
                    mStartDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    mEndDateCalendar.set(Calendar.DAY_OF_MONTH, mStartDateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    getFilteredActivities();
                }

            } else {
                // Position 3 or above opens rangePicker with the current window as its from_date
                // and to_date arguments; nothing reloads until its listener fires.
                if(activityEntriesProvider == null){
                    //showing custom calendar
                    rangePicker.setCancelable(false);
                    //passing date
                    Bundle bundle = new Bundle();
                    bundle.putLong("from_date", mStartDateCalendar.getTimeInMillis());
                    bundle.putLong("to_date", mEndDateCalendar.getTimeInMillis());
                    rangePicker.setArguments(bundle);
                    rangePicker.show(getActivity().getSupportFragmentManager(), "range_picker");
                }
            }
        }else{
            // Positions above 5 leave the previous code in place. mActivityFlag is updated even
            // while a load runs, but the reload happens only when idle.
            if (pos == 0) {
                mActivityFlag = 0;
            } else if (pos == 1) {
                mActivityFlag = 1;
            } else if (pos == 2) {
                mActivityFlag = 3;
            } else if (pos == 3) {
                mActivityFlag = 2;
            } else if (pos == 4) {
                mActivityFlag = 4;
            } else if (pos == 5) {
                mActivityFlag = 5;
            }
            if(activityEntriesProvider == null){
                getFilteredActivities();
            }
        }

    }

    /**
     * With no selection, the previous filters stay as they are.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Widens the two calendars in place to the Monday-to-Sunday week containing them, whatever the
     * locale's first weekday, and returns "start - end" formatted with mDateFormatter. From a
     * Wednesday, start steps back two days and end forward four; from a Monday start stays put;
     * from a Sunday start steps back six days while end stays. Callers pass the fields themselves,
     * so the fields change.
     */
    private String getStartEndOfWeek(Calendar startCalendar,Calendar endCalendar){

        while (startCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY){
            startCalendar.add(Calendar.DAY_OF_MONTH,-1);
        }
        while (endCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY){
            endCalendar.add(Calendar.DAY_OF_MONTH,1);
        }
        //convert it to dates
        return mDateFormatter.format(startCalendar.getTime()) + " - " + mDateFormatter.format(endCalendar.getTime());

    }


    /**
     * Clearing mRecentMattersProvider re-enables the search menu actions. An empty exception
     * string means success: a non-empty list opens MatterPicker with the list as a serializable
     * argument, whose choice returns through onPickMatter, while an empty list only shows a toast.
     */
    @Override
    public void onMatterEntriesResponse(ArrayList<Matter> mattersList, String exception) {
        //hide the progressbar
        mProgressDialog.dismiss();
        mRecentMattersProvider = null;
        if(exception.length() == 0){
            if(mattersList.size() > 0){
                //set to adapter
                MatterPicker matterPicker = new MatterPicker();
                Bundle b = new Bundle();
                b.putSerializable("matters", mattersList);
                matterPicker.setArguments(b);
                matterPicker.show(getActivity().getSupportFragmentManager(), "matter_picker");
            }else{
                Toast.makeText(getContext(), "No client/matter found, try with another name!", Toast.LENGTH_SHORT).show();
            }

        }else{
            Toast.makeText(getActivity(), exception, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Applied only when no load is running. The label shows the matter name followed by the
     * contact name in parentheses with no space between, and the chosen matter is written to the
     * local recent-matters table, with the database opened and closed around that single call.
     */
    @Override
    public void onPickMatter(Matter matter) {
        if(activityEntriesProvider == null){
            mSelectedMatterObject = matter;
            mSearchView.setText(matter.getMatterName() + "(" + matter.getContactName() + ")");
            mPLDatabase.open();
            mPLDatabase.addOrEditRecentMatter(matter);
            mPLDatabase.close();
            mInputManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);

            //call the service
            getFilteredActivities();
        }
    }

    /**
     * The row's main_label view must carry the Matter as its tag. Unlike onPickMatter, the label
     * is just the matter name and the recent-matters table is not updated.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        if(activityEntriesProvider == null){
            Matter matter = (Matter) ((TextView) view.findViewById(R.id.main_label)).getTag();

            mSelectedMatterObject = matter;
            mSearchView.setText(matter.getMatterName());
            mInputManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            //call the service
            getFilteredActivities();
        }

    }

    /**
     * Shows the message with an OK button that opens the app's store page through an ACTION_VIEW
     * intent; any exception from starting it, such as no app handling the link, ends in a toast
     * instead of a crash.
     */
    private void showTheUpgradeDialog(final String message) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=bradafen.lawyerpro")));
                        } catch (Exception anfe) {
                            Toast.makeText(getActivity(),
                                    "Google Play not found",
                                    Toast.LENGTH_SHORT).show();
                        }

                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Prev and next shift both calendars by one step of the current filter and reload without
     * checking activityEntriesProvider; getFilteredActivities cancels a load still running. The
     * custom-range filter has no step and its buttons are hidden.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_next:
                if(mDateFilterSpinner.getSelectedItemPosition() == 0){
                    // A day step moves both ends together, so the window stays one day wide.
                    mStartDateCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    mEndDateCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    mDateRangeTextView.setText(mDateFormatter.format(mStartDateCalendar.getTime()));
                    getFilteredActivities();
                }else if(mDateFilterSpinner.getSelectedItemPosition() == 1){
                    // A week step moves both ends by seven days; getStartEndOfWeek then leaves
                    // them in place, since they already sit on Monday and Sunday, and rebuilds the
                    // label.
                    mStartDateCalendar.add(Calendar.WEEK_OF_MONTH, 1);
                    mEndDateCalendar.add(Calendar.WEEK_OF_MONTH, 1);
                    String fromToWeekDates = getStartEndOfWeek(mStartDateCalendar, mEndDateCalendar);
                    mDateRangeTextView.setText(fromToWeekDates);
                    getFilteredActivities();
                }else if(mDateFilterSpinner.getSelectedItemPosition() == 2){
                    // Start stays on day 1. End may be clamped by Calendar, so day 31 moved into a
                    // 30-day month becomes day 30, and it is then set to the last day of start's
                    // new month, so the window covers that whole month.
                    mStartDateCalendar.add(Calendar.MONTH, 1);
                    mEndDateCalendar.add(Calendar.MONTH, 1);
                    String month = mMonthYearFormatter.format(mStartDateCalendar.getTime());
                    mDateRangeTextView.setText(month);
                    mStartDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    mEndDateCalendar.set(Calendar.DAY_OF_MONTH, mStartDateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    getFilteredActivities();
                }
                break;
            case R.id.action_prev:
                if(mDateFilterSpinner.getSelectedItemPosition() == 0){
                    mStartDateCalendar.add(Calendar.DAY_OF_MONTH, -1);
                    mEndDateCalendar.add(Calendar.DAY_OF_MONTH, -1);
                    mDateRangeTextView.setText(mDateFormatter.format(mStartDateCalendar.getTime()));
                    getFilteredActivities();
                }else if(mDateFilterSpinner.getSelectedItemPosition() == 1){
                    mStartDateCalendar.add(Calendar.WEEK_OF_MONTH, -1);
                    mEndDateCalendar.add(Calendar.WEEK_OF_MONTH, -1);
                    String fromToWeekDates = getStartEndOfWeek(mStartDateCalendar, mEndDateCalendar);
                    mDateRangeTextView.setText(fromToWeekDates);
                    getFilteredActivities();
                }else if(mDateFilterSpinner.getSelectedItemPosition() == 2){
                    mStartDateCalendar.add(Calendar.MONTH, -1);
                    mEndDateCalendar.add(Calendar.MONTH, -1);
                    String month = mMonthYearFormatter.format(mStartDateCalendar.getTime());
                    mDateRangeTextView.setText(month);
                    mStartDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
                    mEndDateCalendar.set(Calendar.DAY_OF_MONTH, mStartDateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                    getFilteredActivities();
                }
                break;
            case R.id.not_found:
                getFilteredActivities();
                break;
            // Tapping the label opens a picker only for the custom-range (3) and single-day (0)
            // filters; in week and month mode the tap does nothing.
            case R.id.range:
                if(mDateFilterSpinner.getSelectedItemPosition() == 3){
                    //showing custom calendar
                    rangePicker.setCancelable(false);
                    //passing date
                    Bundle bundle = new Bundle();
                    bundle.putLong("from_date", mStartDateCalendar.getTimeInMillis());
                    bundle.putLong("to_date", mEndDateCalendar.getTimeInMillis());
                    rangePicker.setArguments(bundle);
                    rangePicker.show(getActivity().getSupportFragmentManager(), "range_picker");
                }else if(mDateFilterSpinner.getSelectedItemPosition() == 0){
                    //open date picker with the current date
                    Bundle bundle = new Bundle();
                    // The picker receives the filter position as "current_filter"; its answer
                    // comes back through the listener set in onViewCreated.
                    bundle.putInt("current_filter", mDateFilterSpinner.getSelectedItemPosition());
                    datePickerDialog.setArguments(bundle);
                    datePickerDialog.show(getActivity().getSupportFragmentManager(), "date_picker");
                }
                break;
        }
    }

    /**
     * Sends the delete request asynchronously through Retrofit with a bearer token read from
     * preferences; Retrofit on Android runs the callbacks on the main thread, so they update views
     * directly. Only a body whose response code is the string "200" counts as success, which shows
     * the server message and reloads the list.
     */
    private void deleteActivity(LinkedHashMap<String,String> rowInput){

        mProgressDialog.show();

        LawService request = RemoteApi.getClient().create(LawService.class);
        Call<ResponseModel> answer = request.deleteActivity(rowInput, "bearer " + sharedPrefs.getString("sY2xvdWRz", ""));
        answer.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
             mProgressDialog.dismiss();
                // Retrofit leaves the body null for non-2xx replies. Only a 401 whose message is
                // "Unauthorized" is treated as an expired session; any other error shows the HTTP
                // status text.
                if(response.body() == null){
                    if(response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")){
                        //show re login message
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    }else{
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), false);
                    }

                }else{
                    // The HTTP status and the body's own response code are separate checks; a 2xx
                    // reply carrying any other code shows the body's message in an alert.
                    if(response.body().getResponseCode().equals("200")){
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        getFilteredActivities();
                    }else{
                        UtilsAndConstants.showAlertDialog(getActivity(), response.body().getMessage(), false);
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                // onFailure covers network and conversion errors; the throwable's message is shown
                // as is.
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(getActivity(), t.getMessage(), false);
            }
        });
    }


    /**
     * As a public static nested class, the framework can recreate it from its arguments; it has no
     * link to a fragment, so every action goes through self.
     */
    public static class ShowDeleteWarningDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("\nDo you really want to delete this activity?\n")
                    .setNegativeButton("NO", (dialogInterface, i) -> {

                    })
                    .setPositiveButton("YES", (dialogInterface, i) -> {
                        // An absent flag reads as empty and matches no branch, so YES then does
                        // nothing; an absent id reads as 0.
                        String activityFlag = getArguments().getString("activity_flag", "");
                        long activityId = getArguments().getLong("activity_id", 0);
                        // Time and Expense are deleted through deleteActivity, which reloads only
                        // on success; timers and reminders are removed from the local database
                        // directly, followed by an immediate reload.
                        if(activityFlag.equals("Time") || activityFlag.equals("Expense")){
                            // The firm token comes from a different preference key than the bearer
                            // token in deleteActivity's header; both are read with an empty
                            // default.
                            String token = self.sharedPrefs.getString("6492sY2xvdWRz09", "");
                            LinkedHashMap<String,String> rowInput = new LinkedHashMap<>();
                            rowInput.put("FirmToken", token);
                            rowInput.put("ActivityFlag", activityFlag);
                            // LinkedHashMap keeps the insertion order FirmToken, ActivityFlag,
                            // ActivityId when the map is iterated.
                            rowInput.put("ActivityId", String.valueOf(activityId));
                            self.deleteActivity(rowInput);
                        }else if(activityFlag.equals("Timer")){
                            //if it is timer, then delete it directly from local db
                            self.mPLDatabase.open();
                            self.mPLDatabase.deleteTimerById(activityId);
                            self.mPLDatabase.close();
                            //reload the activities
                            self.getFilteredActivities();

                        }else if(activityFlag.equals("Reminder")){
                            //if it is reminder, then delete it directly from local db
                            //using RemindCode
                            int reminderCode = getArguments().getInt("reminder_code", 0);
                            // Reminders are deleted by reminder code rather than by id, and the
                            // reminder with that code is deactivated as well as removed from the
                            // table.
                            self.mPLDatabase.open();
                            self.mPLDatabase.deleteReminderEntryByCode(reminderCode);
                            self.mPLDatabase.close();
                            //disable the reminder too
                            UtilsAndConstants.deactivateReminder(getActivity(),reminderCode);
                            //re load the activities
                            self.getFilteredActivities();
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Contract between ActivityEntriesProvider and this fragment: the entries, a version string,
     * and an exception message that is empty on success and otherwise holds the text shown in the
     * empty-state label.
     */
    public interface ActivitiesListCallBack {

        void onActivityLisResponse(ArrayList<TimeCaseEntry> activitiesList, String updatedApkVersion, String exception);
    }

    public void getFilteredActivities() {

        // This starts a new request unconditionally and replaces activityEntriesProvider, cancelling
        // a request still running so that its rows are not added to the new ones. While that field
        // is non-null, the other handlers treat the screen as busy and skip their own loads. The
        // adapter is cleared first, so the list stays empty until the callback fills it again.
        if(activityEntriesProvider != null){
            activityEntriesProvider.cancel(false);
        }
        mActivitiesAdapter.clear();
        mRefreshLayout.setRefreshing(true);
        // The matter id, both calendars and the type code are read now, when the provider is
        // built, so callers must finish updating them before calling; changes made afterwards
        // apply only to the next load.
        activityEntriesProvider = new ActivityEntriesProvider(getActivity(),
                mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
                mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag, new ActivitiesListCallBack() {
            @Override
            public void onActivityLisResponse(ArrayList<TimeCaseEntry> activitiesList, String updatedApkVersion,
                                              String exception) {
                // Clearing the field first marks the screen idle again, so handlers that skipped
                // work during the load can reload now.
                activityEntriesProvider = null;
                mRefreshLayout.setRefreshing(false);
                mIsLoading = false;
                //fetch timers from db
                mPLDatabase.open();
                // Local timers are added before the server rows and on every completion, including
                // failed ones, so they stay listed when the server call fails.
                ArrayList<TimeCaseEntry> timerList = self.mPLDatabase.getAllTimerEntries();
                mPLDatabase.close();
                if(timerList.size() > 0){
                    mActivitiesAdapter.addAll(timerList);
                }

                if (exception.length() == 0) {
                    //update count and total hours
                    mCountView.setText(String.valueOf(activitiesList.size()));

                    if(activitiesList.size() > 0){
                        // Totals are summed in minutes as ints over the server rows; for example
                        // entries of 90 and 45 worked minutes give 135, which getFormattedMinutes
                        // turns into the displayed text.
                        int totalWorkedMinutes = 0;
                        int totalBillableMinutes = 0;
                        for (TimeCaseEntry activityEntry : activitiesList) {
                            mActivitiesAdapter.add(activityEntry);
                            totalWorkedMinutes = totalWorkedMinutes + activityEntry.getWorkedMinutes();
                            totalBillableMinutes = totalBillableMinutes + activityEntry.getBillableMinutes();
                        }
                        mTotalWorkedHoursView.setText("Total Worked - " + UtilsAndConstants.getFormattedMinutes(totalWorkedMinutes));
                        mTotalBillableHoursView.setText("Total Billable - " + UtilsAndConstants.getFormattedMinutes(totalBillableMinutes));
                    }else{//reset it
                       mTotalWorkedHoursView.setText("Total Worked - " + "00:00");
                        mTotalBillableHoursView.setText("Total Billable - " + "00:00");
                    }

                    //hide no data text
                    if (mActivitiesAdapter.getItemCount() > 0) {
                        mNoDataTextView.setVisibility(View.GONE);

                        //show the swipe tooltip once
                        boolean swipeToolTipStatus = sharedPrefs.getBoolean("is_swipe_tip_shown", false);
                        if(!swipeToolTipStatus){
                            SharedPreferences.Editor editor = sharedPrefs.edit();
                            editor.putBoolean("is_swipe_tip_shown", true);
                            editor.apply();//async
                            showSwipeToolTip();
                        }

                        // Swipe handling is set up on the first successful load that produced
                        // rows.
                        setItemSwipeControl();//setting up swipe
                    } else {
                        // The label doubles as a retry button; onClick reloads when it is tapped.
                        mNoDataTextView.setText("No activity found!\n\nTap here to retry or change the filters above.");
                        mNoDataTextView.setVisibility(View.VISIBLE);
                    }

                }else{
                    // On failure the count and totals are zeroed and the exception text is shown
                    // with a retry hint; timers added above remain in the list.
                    mCountView.setText("0");

                    mTotalWorkedHoursView.setText("Total Worked - " + "00:00");
                    mTotalBillableHoursView.setText("Total Billable - " + "00:00");

                    mNoDataTextView.setText(exception + "\n\nTap here to retry!");
                    mNoDataTextView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Started only after the field is assigned, so the callback's clearing of the field cannot
        // be overwritten by that assignment.
        activityEntriesProvider.execute();

    }


    /**
     * An inner class because it uses the fragment's database, adapter field, search view and menu
     * item. Each text change queries recent matters matching the typed text, installs a fresh
     * CustomAutoCompleteAdapter built from them and makes the request action visible.
     */
    class AutoCompleteTextChangedListener implements TextWatcher {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence userInput, int start,
                                  int before, int count) {

            // The query runs synchronously on the main thread for every change, with the database
            // opened and closed around it.
            mPLDatabase.open();
            ArrayList<Matter> recentMatterArray = mPLDatabase.getRecentMattersByCriteria(userInput.toString());
            mPLDatabase.close();
            mMattersAdapter = null;
            // update the adapter
            mMattersAdapter = new CustomAutoCompleteAdapter(getActivity(), recentMatterArray, userInput.toString());
            mSearchView.setAdapter(mMattersAdapter);
            // mSearchRequestMenuItem is assigned in onCreateOptionsMenu, so the menu must exist
            // before typing starts.
            mSearchRequestMenuItem.setVisible(true);
        }

    }

    /**
     * Anchored above the list; touches outside keep it open, and a touch on the tip itself
     * dismisses it.
     */
    private void showSwipeToolTip(){
        SimpleTooltip tooltip = new SimpleTooltip.Builder(getActivity())
                .anchorView(mRecyclerView)
                .text("Swipe right-to-left to delete")
                .gravity(Gravity.TOP)
                .animated(true)
                .dismissOnOutsideTouch(false)
                .dismissOnInsideTouch(true)
                .build();

        tooltip.show();
    }

}
