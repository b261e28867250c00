/*
 * Shows a paged list of the user's leave entries between two dates, fetched from the remote leave
 * service into a RecyclerView. onCreateView wires the views, sets a default range from 30 days
 * back to 15 days ahead and loads the first page; scrolling reaches loadNextPage through the
 * pagination listener, while pull-to-refresh, the search button and a successful edit-screen
 * result reset the paging state and reload from page one. Both loaders, the scroll listener and
 * the refresh and search handlers share mIsLoading, mIsLastPage, mCurrentPage and TOTAL_PAGES. The
 * nested date picker dialog reads and writes this fragment's calendars and date fields through the
 * static self reference set in onCreateView.
 */
package bradafen.lawyerpro.leave.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.api.LawService;
import bradafen.lawyerpro.api.RemoteApi;
import bradafen.lawyerpro.leave.adapter.LeavesAdapter;
import bradafen.lawyerpro.leave.model.LeaveModel;
import bradafen.lawyerpro.utilities.PaginationScrollListener;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyLeavesFragment extends Fragment implements View.OnClickListener {
    /**
     * Pages are counted from 1, and resetData returns mCurrentPage to this value.
     */
    private static final int PAGE_START = 1;

    private LawService mLawService;
    private SharedPreferences mSharedPrefs;

    private LeavesAdapter mLeavesAdapter;
    private RecyclerView mRecyclerView;
    private TextView mNoDataView, mFromDateView, mToDateView;
    private DateFormat mDateFormatter;

    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Set before the first-page request and by loadMoreItems before a next-page request, then
     * cleared in every callback of both loaders; refresh and search check it before starting.
     */
    private boolean mIsLoading = false;
    /**
     * Becomes true once a response arrives for page TOTAL_PAGES, and is handed to the pagination
     * listener through isLastPage.
     */
    private boolean mIsLastPage = false;
    /**
     * Stays 1 until a first-page response with records arrives, then holds the page count computed
     * from that response's total.
     */
    private int TOTAL_PAGES = 1;
    private int mCurrentPage = PAGE_START;

    /**
     * Both calendars hold midnight of the chosen day; the requests send the formatted text of the
     * date views, not these calendars.
     */
    private Calendar mFromDateCalendar, mToDateCalendar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_leaves_fragment, container, false);

        mRecyclerView = view.findViewById(R.id.main_recycler);
        mNoDataView = view.findViewById(R.id.no_result);
        mRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mFromDateView = view.findViewById(R.id.from_date);
        mToDateView = view.findViewById(R.id.to_date);
        Button searchButton = view.findViewById(R.id.button_search);

        mFromDateView.setOnClickListener(this);
        mToDateView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        // Must be set before any date picker opens, because DatePickerFragment reaches the
        // fragment only through this static field.
        self = this;
        mDateFormatter = AppController.getInstance().getDateFormatter();
        mLawService = RemoteApi.getClient().create(LawService.class);
        mSharedPrefs = AppController.getInstance().getPrefsManager();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mLeavesAdapter = new LeavesAdapter(getActivity());
        mRecyclerView.setAdapter(mLeavesAdapter);

        // loadMoreItems marks the load and advances the page before calling loadNextPage, which
        // reads mCurrentPage into its request, so the increment must come first.
        mRecyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                mIsLoading = true;
                mCurrentPage += 1;

                loadNextPage();
            }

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
        });

        // A refresh while a request is in flight would clear the list under that request, so it is
        // refused and the spinner is stopped at once.
        mRefreshLayout.setOnRefreshListener(() -> {
            if (!mIsLoading) {
                resetData();
                loadFirstPage();
            } else {
                mRefreshLayout.setRefreshing(false);
            }
        });

        mFromDateCalendar = Calendar.getInstance();
        mToDateCalendar = Calendar.getInstance();

        // Zeroing the time fields lets onDateSet compare whole days by milliseconds; without it
        // the time of day at which the screen opened would take part in the comparison.
        mFromDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mFromDateCalendar.set(Calendar.MINUTE, 0);
        mFromDateCalendar.set(Calendar.SECOND, 0);
        mFromDateCalendar.set(Calendar.MILLISECOND, 0);

        mToDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mToDateCalendar.set(Calendar.MINUTE, 0);
        mToDateCalendar.set(Calendar.SECOND, 0);
        mToDateCalendar.set(Calendar.MILLISECOND, 0);

        // Calendar.add rolls over month and year ends, so 15 days after the 20th of a 30-day month
        // lands on the 5th of the next month.
        mFromDateCalendar.add(Calendar.DATE, -30);
        mToDateCalendar.add(Calendar.DATE, 15);

        mFromDateView.setText(mDateFormatter.format(mFromDateCalendar.getTime()));
        mToDateView.setText(mDateFormatter.format(mToDateCalendar.getTime()));

        loadFirstPage();

        return view;
    }

    /**
     * Marks the edit screen's result so onActivityResult reloads only for that screen.
     */
    public static final int REQUEST_CODE = 10;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled edit, leaves the list as it is.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Toast.makeText(getActivity(), "Saved!", Toast.LENGTH_SHORT).show();
            resetData();
            loadFirstPage();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLeavesAdapter.setOnItemListener(new LeavesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LeaveModel leaveModel, int pos) {

            }

            @Override
            public void onDeleteButtonClick(LeaveModel leaveModel, int pos) {

            }

            @Override
            public void onEditButtonClick(LeaveModel leaveModel, int pos) {
                // Started for a result, so a save on the edit screen returns RESULT_OK and
                // onActivityResult reloads the list from page one.
                Intent intent = new Intent(getActivity(), AddEditLeaveScreen.class);
                intent.putExtra("leave_id", leaveModel.getLeaveId());
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    /**
     * Clears the list and returns all paging state to page one; each caller follows it with
     * loadFirstPage, which then requests page 1.
     */
    private void resetData() {
        mLeavesAdapter.clear();

        mCurrentPage = PAGE_START;
        TOTAL_PAGES = 1;
        mIsLoading = false;
        mIsLastPage = false;
    }

    /**
     * Requests the current page with the date range shown in the text views; on success it fills
     * the adapter and sets TOTAL_PAGES. The spinner and mIsLoading are set before the call and
     * cleared at the start of both callbacks.
     */
    private void loadFirstPage() {
        mRefreshLayout.setRefreshing(true);
        mIsLoading = true;

        // A missing stored value gives an empty string, so the header is then just "bearer ".
        String authToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        // PageNo and NoOfRecordsPerPage go in as numbers; the other values are strings.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("FirmToken", firmToken);
        params.put("FromDate", mFromDateView.getText().toString());
        params.put("ToDate", mToDateView.getText().toString());
        params.put("IsLeave", "1");
        params.put("PageNo", mCurrentPage);
        params.put("NoOfRecordsPerPage", RemoteApi.RECORDS_PER_PAGE);

        mLawService.getLeaves(params, authToken).enqueue(new Callback<ArrayList<LeaveModel>>() {
            @Override
            public void onResponse(Call<ArrayList<LeaveModel>> call, Response<ArrayList<LeaveModel>> response) {
                mRefreshLayout.setRefreshing(false);
                mIsLoading = false;
                // With no body, a 401 whose message is "Unauthorized" is treated as an expired
                // session; anything else is shown as an alert. The page number is left untouched.
                if (response.body() == null) {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                    return;
                }
                if (response.code() == 200) {
                    if (response.body().size() > 0) {
                        mNoDataView.setVisibility(View.GONE);
                        mLeavesAdapter.addAll(response.body());
                        // The total count is read from the first record and, with the page size,
                        // gives TOTAL_PAGES; with TOTAL_PAGES 3 on page 1 a loading footer is
                        // added so scrolling can fetch page 2, and on a single page mIsLastPage is
                        // set instead.
                        final int totalRecords = response.body().get(0).getTotalRecords();
                        TOTAL_PAGES = UtilsAndConstants.getTotalPages(totalRecords, RemoteApi.RECORDS_PER_PAGE);
                        if (mCurrentPage < TOTAL_PAGES) {
                            mLeavesAdapter.addLoadingFooter();
                        } else {
                            mIsLastPage = true;
                        }
                    } else {
                        mNoDataView.setText("No record found");
                        mNoDataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A response with a body but a code other than 200 shows the server's message
                    // in the empty-state view and leaves the list empty.
                    mNoDataView.setText(response.message());
                    mNoDataView.setVisibility(View.VISIBLE);
                }
            }

            // On a network or parsing failure the exception message replaces the list area; the
            // page number is left at its current value.
            @Override
            public void onFailure(Call<ArrayList<LeaveModel>> call, Throwable t) {
                mRefreshLayout.setRefreshing(false);
                mIsLoading = false;

                mNoDataView.setText(t.getMessage());
                mNoDataView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sends the same request as loadFirstPage for the page already advanced by loadMoreItems; it
     * leaves the spinner, the empty-state view and TOTAL_PAGES untouched.
     */
    private void loadNextPage() {
        String authToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("FirmToken", firmToken);
        params.put("FromDate", mFromDateView.getText().toString());
        params.put("ToDate", mToDateView.getText().toString());
        params.put("IsLeave", "1");
        params.put("PageNo", mCurrentPage);
        params.put("NoOfRecordsPerPage", RemoteApi.RECORDS_PER_PAGE);

        mLawService.getLeaves(params, authToken).enqueue(new Callback<ArrayList<LeaveModel>>() {
            @Override
            public void onResponse(Call<ArrayList<LeaveModel>> call, Response<ArrayList<LeaveModel>> response) {
                // The footer is removed first on every response, then added back below only if
                // more pages remain.
                mLeavesAdapter.removeLoadingFooter();
                mIsLoading = false;
                if (response.body() == null) {
                    // The page number goes back, so the next scroll asks for this page again.
                    mCurrentPage -= 1;
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                    return;
                }
                if (response.code() == 200 && response.body().size() > 0) {
                    mLeavesAdapter.addAll(response.body());
                }
                // The footer or last-page decision uses only mCurrentPage against TOTAL_PAGES, so
                // a 200 response with no rows still moves paging on; with TOTAL_PAGES 3, page 2
                // adds the footer again and page 3 sets mIsLastPage.
                if (mCurrentPage < TOTAL_PAGES) {
                    mLeavesAdapter.addLoadingFooter();
                } else {
                    mIsLastPage = true;
                }
            }

            @Override
            public void onFailure(Call<ArrayList<LeaveModel>> call, Throwable t) {
                // mIsLastPage stays false and mCurrentPage goes back, so the next scroll asks for
                // this page again.
                mLeavesAdapter.removeLoadingFooter();
                mIsLoading = false;
                mCurrentPage -= 1;
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.from_date:
                Bundle fromDateBundle = new Bundle();
                fromDateBundle.putBoolean("is_from_date", true);
                DatePickerFragment fromDateFragment = new DatePickerFragment();
                fromDateFragment.setArguments(fromDateBundle);
                // The flag in the arguments tells the dialog which calendar to seed and update;
                // the tags tell the two dialogs apart in the fragment manager.
                fromDateFragment.show(getActivity().getSupportFragmentManager(), "from_date");
                break;

            case R.id.to_date:
                Bundle toDateBundle = new Bundle();
                toDateBundle.putBoolean("is_from_date", false);
                DatePickerFragment toDateFragment = new DatePickerFragment();
                toDateFragment.setArguments(toDateBundle);
                toDateFragment.show(getActivity().getSupportFragmentManager(), "to_date");
                break;

            case R.id.button_search:
                // Search applies the current date fields by resetting and reloading from page one;
                // while a load runs it only shows a toast.
                if (!mIsLoading) {
                    resetData();
                    loadFirstPage();
                } else {
                    Toast.makeText(getActivity(), "Loading..", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    // Lets DatePickerFragment read and update the date fields of the shown fragment.
    private static MyLeavesFragment self;

    /**
     * Seeds a date picker from the calendar of the field that was tapped and, on selection, checks
     * the new date against the other end of the range before storing it. Choosing a date does not
     * reload the list; the new range is sent by the next search, refresh or page request.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private boolean isFromDate = false;

        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            int day, month, year;

            isFromDate = getArguments().getBoolean("is_from_date", false);

            if (isFromDate) {
                // Calendar.MONTH is zero-based, which is what DatePickerDialog takes, so the
                // values pass through unchanged.
                day = self.mFromDateCalendar.get(Calendar.DAY_OF_MONTH);
                month = self.mFromDateCalendar.get(Calendar.MONTH);
                year = self.mFromDateCalendar.get(Calendar.YEAR);
            } else {
                day = self.mToDateCalendar.get(Calendar.DAY_OF_MONTH);
                month = self.mToDateCalendar.get(Calendar.MONTH);
                year = self.mToDateCalendar.get(Calendar.YEAR);
            }

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // The chosen day is built at midnight to match the stored calendars, so equal days
            // compare equal and a range of one day, with the same from and to date, passes both
            // checks.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // This three-argument set changes only the date fields, so the zeroed time stays in
            // place.
            calendar.set(year, month, day);
            if (isFromDate) {
                if (calendar.getTimeInMillis() > self.mToDateCalendar.getTimeInMillis()) {
                    UtilsAndConstants.showAlertDialog(getActivity(), "'From Date' can't be greater than 'To Date'", false);
                } else {
                    // A rejected date leaves both the calendar and its text unchanged; an accepted
                    // one updates the calendar first so the text shows the stored value.
                    self.mFromDateCalendar.set(year, month, day);
                    self.mFromDateView.setText(self.mDateFormatter.format(self.mFromDateCalendar.getTime()));
                }
            } else {
                if (calendar.getTimeInMillis() < self.mFromDateCalendar.getTimeInMillis()) {
                    UtilsAndConstants.showAlertDialog(getActivity(), "'To Date' can't be less than 'From Date'", false);
                } else {
                    self.mToDateCalendar.set(year, month, day);
                    self.mToDateView.setText(self.mDateFormatter.format(self.mToDateCalendar.getTime()));
                }
            }
        }
    }

}
