/*
 * Shows a paged list of leave requests for approval, filtered by a date range, a status and a
 * resource, and lets the user approve or disapprove each request through the remote service.
 * onCreateView wires the views, sets default dates 15 days either side of today, starts loading
 * the resource list and fetches page 1. Scrolling to the bottom calls loadNextPage. Search,
 * pull-to-refresh and a successful approval each call resetData and then loadFirstPage. The
 * loaders and the scroll listener share the paging fields mCurrentPage, TOTAL_PAGES, mIsLoading
 * and mIsLastPage, and the nested date picker reaches this fragment's calendars and date views
 * through the static self reference.
 */
package bradafen.lawyerpro.leave.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import java.util.Locale;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.adapters.CustomAutoCompleteView;
import bradafen.lawyerpro.api.LawService;
import bradafen.lawyerpro.api.RemoteApi;
import bradafen.lawyerpro.leave.adapter.LeavesApprovalAdapter;
import bradafen.lawyerpro.leave.adapter.ResourceAutoCompleteAdapter;
import bradafen.lawyerpro.leave.model.LeaveModel;
import bradafen.lawyerpro.leave.model.Resource;
import bradafen.lawyerpro.leave.model.ResponseModel;
import bradafen.lawyerpro.utilities.PaginationScrollListener;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaveApprovalFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView to the instance whose view was created most recently. DatePickerFragment
     * and searchResource use it to reach this fragment's calendars, date views, formatter and
     * context.
     */
    private static LeaveApprovalFragment self;

    private DateFormat mDateFormatter;
    /**
     * Hold the chosen from and to dates. The date picker opens on these values and writes back
     * into them, but requests send the text of the date views, not these calendars.
     */
    private Calendar mFromDateCalendar, mToDateCalendar;
    private TextView mNoDataView, mFromDateView, mToDateView;
    private SwipeRefreshLayout mRefreshLayout;
    private Spinner mStatusSpinner;
    private CustomAutoCompleteView mResourceView;
    private LawService mLawService;
    private SharedPreferences mSharedPrefs;
    /**
     * Status names in spinner order. Requests send the name at the selected spinner position, so
     * this list and the spinner adapter must keep the same order.
     */
    private ArrayList<String> mLeaveStatusList;
    /**
     * Filled by loadAllResources, with the "All" entry first, and searched by searchResource on
     * every text change in the resource field.
     */
    private ArrayList<Resource> mAllResources;
    private LeavesApprovalAdapter mLeavesAdapter;
    private RecyclerView mRecyclerView;

    /**
     * PAGE_START is the page number that resetData restores and loadFirstPage requests.
     */
    private static final int PAGE_START = 1;
    private boolean mIsLoading = false;
    private boolean mIsLastPage = false;
    /**
     * Page count worked out from the first page's total record count. It stays 1 until a non-empty
     * first page arrives, and the scroll listener reports it through getTotalPageCount.
     */
    private int TOTAL_PAGES = 1;
    private int mCurrentPage = PAGE_START;
    /**
     * Kept so that resetData can cancel a next-page request that is still pending. Its onFailure
     * then sees isCanceled and returns at once.
     */
    private Call<ArrayList<LeaveModel>> mNextPageCall;

    /* To store resource id of selected resource */
    private String selectedResourceId = "0";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.leave_approval_fragment,
                container, false);

        // initialize all views on the screen
        mRecyclerView = rootView.findViewById(R.id.main_recycler);
        mNoDataView = rootView.findViewById(R.id.no_result);
        mRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        mFromDateView = rootView.findViewById(R.id.from_date);
        mToDateView = rootView.findViewById(R.id.to_date);
        mStatusSpinner = rootView.findViewById(R.id.status_spinner);
        mResourceView = rootView.findViewById(R.id.resource_view);
        Button searchButton = rootView.findViewById(R.id.button_search);


        // Add button click listener on views
        mFromDateView.setOnClickListener(this);
        mToDateView.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // Initialize all lists
        mAllResources = new ArrayList<>();

        // Initialize all leave status
        mLeaveStatusList = new ArrayList<>();
        // These strings are sent as the Status filter, and "Approved" and "Disapproved" match the
        // status values the approval buttons send.
        mLeaveStatusList.add("Pending");
        mLeaveStatusList.add("Approved");
        mLeaveStatusList.add("Disapproved");

        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_simple_spinner_item, mLeaveStatusList);
        statusAdapter.setDropDownViewResource(R.layout.custom_simple_list_item_single_choice);
        mStatusSpinner.setAdapter(statusAdapter);

        // Must be set before any date picker opens or any search runs, since both go through self.
        self = this;

        // initialize private fields
        mDateFormatter = AppController.getInstance().getDateFormatter();
        mLawService = RemoteApi.getClient().create(LawService.class);
        mSharedPrefs = AppController.getInstance().getPrefsManager();

        // initialize RecyclerView attributes
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL,
                false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                DividerItemDecoration.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mLeavesAdapter = new LeavesApprovalAdapter(getActivity());
        mRecyclerView.setAdapter(mLeavesAdapter);

        /**
         * add scroll listener while user reach in bottom load more will call
         */
        PaginationScrollListener paginationScrollListener = new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // mIsLoading is set first so the listener's isLoading() blocks further calls until
                // loadNextPage's callback clears it. The page number is advanced before the
                // request so that PageNo carries the new page, and a failure steps it back.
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
        };
        mRecyclerView.addOnScrollListener(paginationScrollListener);

        // Set on refresh listener on Swipe Refresh layout
        mRefreshLayout.setOnRefreshListener(() -> {
            // A refresh is allowed only when no load is running. Otherwise the spinner that the
            // swipe gesture turned on is switched off straight away, and nothing is reloaded.
            if (!mIsLoading) {
                resetData();

                loadFirstPage();
            } else {
                mRefreshLayout.setRefreshing(false);
            }
        });

        // Initialize calendars and set default dates
        mFromDateCalendar = Calendar.getInstance();
        mToDateCalendar = Calendar.getInstance();
        // For example, opening on day 20 of a 30-day month gives a range from day 5 of this month
        // to day 5 of the next.
        mFromDateCalendar.add(Calendar.DATE, -15);
        mToDateCalendar.add(Calendar.DATE, 15);

        // Set default from/to date
        mFromDateView.setText(mDateFormatter.format(mFromDateCalendar.getTime()));
        mToDateView.setText(mDateFormatter.format(mToDateCalendar.getTime()));

        // Call method to initiate autocompleteview
        initiateResourcesAutoCompleteView();

        // Call async to load all resources
        loadAllResources();

        // Load first page
        loadFirstPage();

        // All three requests started above are asynchronous, so the view is returned before any
        // data arrives.
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here because the adapter was created in onCreateView. Both buttons go through
        // the confirmation dialog and pass a status string that becomes the Status parameter of
        // the update request.
        mLeavesAdapter.setOnItemListener(new LeavesApprovalAdapter.OnItemClickListener() {
            @Override
            public void onApproveButtonClick(LeaveModel leaveModel, int position) {
                String msg = "Do you want to approve this leave request?";
                showApprovalAlertDialog(msg, "Approved", leaveModel.getLeaveId());
            }

            @Override
            public void onDisApproveButtonClick(LeaveModel leaveModel, int position) {
                String msg = "Do you want to disapprove this leave request?";
                showApprovalAlertDialog(msg, "Disapproved", leaveModel.getLeaveId());
            }
        });
    }

    /**
     * show alert dialog to approve/disapprove leave
     */
    private void showApprovalAlertDialog(String msg, final String leaveStatus, final String leaveId) {
        // The dialog only confirms the choice. No request is sent unless the user taps "Yes".
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Yes",
                (dialog, id) -> {
                    // Closes the dialog before the request starts. The result is then shown in a
                    // separate alert when the callback runs.
                    dialog.cancel();

                    approveDisapproveLeave(leaveStatus, leaveId);

                });

        builder.setNegativeButton(
                "No",
                (dialog, id) -> dialog.cancel());

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * async call to approve/disapprove leave
     */
    private void approveDisapproveLeave(String leaveStatus, String leaveId) {
        // get login token
        String loginToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");

        // get firm token
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        // Define parameterMap for API request
        LinkedHashMap<String, String> queryParam = new LinkedHashMap<>();
        // The LinkedHashMap keeps these keys in insertion order. Remark is always sent empty.
        queryParam.put("FirmToken", firmToken);
        queryParam.put("Status", leaveStatus);
        queryParam.put("Remark", "");
        queryParam.put("LeaveId", leaveId);
        queryParam.put("DeviceFlag", "Android");

        // call async await of Retrofit
        mLawService.updateLeaveStatus(queryParam, loginToken).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                // A null body means the call got a response without a parsed body. A 401 whose
                // message is "Unauthorized" shows the session-expired dialog, and anything else
                // shows the HTTP message.
                if (response.body() == null) {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized"))
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    else
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);

                    return;
                }

                // Success is judged by the response code string inside the body, not the HTTP
                // status. Any other value shows the server's message and leaves the list
                // untouched.
                if (response.body().getResponseCode().equals("200")) {
                    UtilsAndConstants.showAlertDialog(getActivity(), response.body().getMessage(), false);

                    // Reset data on list
                    resetData();

                    // Reload the first page
                    loadFirstPage();
                } else
                    UtilsAndConstants.showAlertDialog(getActivity(), response.body().getMessage(), false);
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                // Network or parsing failures show the exception message, and the list stays as it
                // was.
                UtilsAndConstants.showAlertDialog(getActivity(), t.getMessage(), false);
            }
        });
    }

    /**
     * reset data
     */
    private void resetData() {
        // Must run before loadFirstPage. It clears old rows, cancels a next-page request still
        // pending, puts the page number back to 1 and sets both paging flags to false.
        mLeavesAdapter.clear();
        // Cancelling makes that call's onFailure run with isCanceled true, so it cannot remove a
        // footer or change the page number after the reset.
        if (mNextPageCall != null) mNextPageCall.cancel();

        mCurrentPage = PAGE_START;
        TOTAL_PAGES = 1;
        mIsLoading = false;
        mIsLastPage = false;
    }

    /**
     * async to load first data
     */
    private void loadFirstPage() {
        // Show loading bar
        mRefreshLayout.setRefreshing(true);
        // Setting the flag here holds off the scroll listener, the search button and
        // pull-to-refresh until a callback clears it.
        mIsLoading = true;

        // get auth token
        String authToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");

        // get firm token
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        // Define parameterMap for API request
        LinkedHashMap<String, Object> queryParameters = new LinkedHashMap<>();
        // Filters are read from the screen each time: the date text, the spinner position and
        // selectedResourceId, which is "0" unless a resource was picked. PageNo is mCurrentPage,
        // which is PAGE_START after resetData.
        queryParameters.put("FirmToken", firmToken);
        queryParameters.put("FromDate", mFromDateView.getText().toString());
        queryParameters.put("ToDate", mToDateView.getText().toString());
        queryParameters.put("IsLeave", "1");
        queryParameters.put("ResourceId", selectedResourceId);
        queryParameters.put("Status", mLeaveStatusList.get(mStatusSpinner.getSelectedItemPosition()));
        queryParameters.put("PageNo", mCurrentPage);
        queryParameters.put("NoOfRecordsPerPage", RemoteApi.RECORDS_PER_PAGE);

        // call async await of Retrofit
        mLawService.getLeavesRequests(queryParameters, authToken).enqueue(new Callback<ArrayList<LeaveModel>>() {
            @Override
            public void onResponse(Call<ArrayList<LeaveModel>> call, Response<ArrayList<LeaveModel>> response) {
                // Stop loading bar
                mRefreshLayout.setRefreshing(false);
                // The spinner and flag are cleared before any branch, so every outcome, error
                // paths included, leaves the screen ready for another search or refresh.
                mIsLoading = false;

                if (response.body() == null) {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized"))
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    else
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);

                    return;
                }

                // A body with HTTP 200 fills the list. Any other code with a body shows the HTTP
                // message in the no-data view.
                if (response.code() == 200) {
                    if (response.body().size() > 0) {
                        // Hide no result message
                        mNoDataView.setVisibility(View.GONE);

                        // Set newly loaded data on adapter
                        mLeavesAdapter.addAll(response.body());

                        // compute total pages for this data
                        int totalRecords = response.body().get(0).getTotalRecords();
                        // The total is read from the first row only. For example, if this gives 3
                        // pages, then 1 < 3 adds a loading footer so scrolling can fetch page 2,
                        // while 1 page marks the list as the last page.
                        TOTAL_PAGES = UtilsAndConstants.getTotalPages(totalRecords, RemoteApi.RECORDS_PER_PAGE);

                        // if this is last page or not
                        if (mCurrentPage < TOTAL_PAGES) mLeavesAdapter.addLoadingFooter();
                        else mIsLastPage = true;
                    } else {
                        // Show no result message
                        mNoDataView.setText("No record found");
                        // An empty first page shows the empty-state text and leaves TOTAL_PAGES at
                        // 1.
                        mNoDataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Show no result message with error message
                    mNoDataView.setText(response.message());
                    mNoDataView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<LeaveModel>> call, Throwable t) {
                // Stop loading bar
                mRefreshLayout.setRefreshing(false);
                // On failure the list stays empty after the reset, and the exception message takes
                // the place of the rows.
                mIsLoading = false;

                // Show no result message with error message
                mNoDataView.setText(t.getMessage());
                mNoDataView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * async call to load more data after scroll down
     */
    private void loadNextPage() {
        // get auth token
        String authToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");

        // get firm token
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        // Define parameterMap for API request
        LinkedHashMap<String, Object> queryParameters = new LinkedHashMap<>();
        // Same parameters as loadFirstPage, except that PageNo has already been advanced by
        // loadMoreItems.
        queryParameters.put("FirmToken", firmToken);
        queryParameters.put("FromDate", mFromDateView.getText().toString());
        queryParameters.put("ToDate", mToDateView.getText().toString());
        queryParameters.put("IsLeave", "1");
        queryParameters.put("ResourceId", selectedResourceId);
        queryParameters.put("Status", mLeaveStatusList.get(mStatusSpinner.getSelectedItemPosition()));
        queryParameters.put("PageNo", mCurrentPage);
        queryParameters.put("NoOfRecordsPerPage", RemoteApi.RECORDS_PER_PAGE);

        // call async await of retrofit
        mNextPageCall = mLawService.getLeavesRequests(queryParameters, authToken);
        mNextPageCall.enqueue(new Callback<ArrayList<LeaveModel>>() {
            @Override
            public void onResponse(Call<ArrayList<LeaveModel>> call, Response<ArrayList<LeaveModel>> response) {
                // Remove loading footer and set mIsLoading field to false
                mLeavesAdapter.removeLoadingFooter();
                mIsLoading = false;

                if (response.body() == null) {
                    // The page number goes back, so the next scroll asks for this page again.
                    mCurrentPage -= 1;
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized"))
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    else
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);

                    return;
                }

                // A non-200 response with a body adds no rows but still goes on to the last-page
                // check below.
                if (response.code() == 200) {
                    if (response.body().size() > 0) mLeavesAdapter.addAll(response.body());
                }

                // if this is last page or not
                if (mCurrentPage < TOTAL_PAGES) mLeavesAdapter.addLoadingFooter();
                else mIsLastPage = true;
            }

            @Override
            public void onFailure(Call<ArrayList<LeaveModel>> call, Throwable t) {
                // A request cancelled by resetData belongs to the rows it cleared.
                if (call.isCanceled()) return;
                // Remove loading footer and set mIsLoading field to false
                mLeavesAdapter.removeLoadingFooter();
                // mIsLastPage is left as it was and the page number goes back, so a later scroll
                // asks for this page again.
                mIsLoading = false;
                mCurrentPage -= 1;
            }
        });
    }

    /**
     * async call to load resource list
     */
    private void loadAllResources() {
        // get auth token
        String authToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");

        // get firm token
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        // Define parameterMap for API request
        LinkedHashMap<String, String> queryParameters = new LinkedHashMap<>();
        // Only the firm token is sent. The same authorization header is built as for the leave
        // requests.
        queryParameters.put("FirmToken", firmToken);

        mLawService.getAllResources(queryParameters, authToken).enqueue(new Callback<ArrayList<Resource>>() {
            @Override
            public void onResponse(Call<ArrayList<Resource>> call, Response<ArrayList<Resource>> response) {
                if (response.body() == null) {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized"))
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    else
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);

                    return;
                }

                if (response.code() == 200) {
                    // The synthetic "All" entry uses "0", the same id that selectedResourceId
                    // starts with and returns to on every touch. It is added before the server
                    // list, so it heads the unfiltered list.
                    Resource allResource = new Resource();
                    allResource.setResourceId("0");
                    allResource.setResourceName("All");

                    mAllResources.add(allResource);

                    // An empty server list leaves only the "All" entry to choose from.
                    if (response.body().size() > 0) mAllResources.addAll(response.body());
                } else {
                    UtilsAndConstants.showAlertDialog(getActivity(), response.message(), false);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Resource>> call, Throwable t) {
                // Unlike the leave loaders, this failure path passes true to showAlertDialog.
                UtilsAndConstants.showAlertDialog(getActivity(), t.getMessage(), true);
            }
        });
    }

    /**
     * initialize resource autocomplete view
     */
    private void initiateResourcesAutoCompleteView() {
        // Every text change calls searchResource, which builds a new adapter over the matching
        // resources and sets it on the field.
        mResourceView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                searchResource(charSequence.toString(), mResourceView);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mResourceView.setOnItemClickListener((adapterView, view, itemPosition, id) -> {
            // The chosen Resource is read from the tag on the row's text1 view, so the row layout
            // must carry the Resource object there.
            Resource resource = (Resource) view.findViewById(R.id.text1).getTag();

            mResourceView.setText(resource.getResourceName());
            // The picked id takes effect only at the next search, refresh or page load.
            selectedResourceId = resource.getResourceId();
        });

        // Any touch clears the selection back to "0" and sets the text to a single space. Through
        // onTextChanged, that space makes searchResource show the full list. Returning false lets
        // the field go on handling the touch normally.
        mResourceView.setOnTouchListener((v, event) -> {
            selectedResourceId = "0";
            mResourceView.setText(" ");

            return false;
        });
    }

    /**
     * method to search resource from autocomplete text
     */
    private synchronized void searchResource(String charText, CustomAutoCompleteView parentView) {
        // A text of exactly one space, as set by the touch listener, shows every resource with no
        // highlight text.
        if (charText.equals(" ")) {
            ResourceAutoCompleteAdapter resourceAutoCompleteAdapter = new ResourceAutoCompleteAdapter(self.getContext(), mAllResources, "");
            parentView.setAdapter(resourceAutoCompleteAdapter);

            return;
        }

        // Other text is trimmed and lowercased before matching. For example, " Ann" becomes "ann"
        // and matches a name such as "Joanna".
        charText = charText.trim();
        charText = charText.toLowerCase(Locale.getDefault());

        ArrayList<Resource> searchArray = new ArrayList<>();

        // Text that trims to empty gives an empty result list rather than the full list.
        if (charText.length() > 0) {
            for (Resource data : mAllResources) {
                // Null names are replaced with an empty string in mAllResources itself, so the
                // change persists after this search.
                if (data.getResourceName() == null)
                    data.setResourceName("");

                if (data.getResourceName().toLowerCase(Locale.getDefault()).contains(charText))
                    searchArray.add(data);
            }
        }

        // The search text is passed along with the matches.
        ResourceAutoCompleteAdapter resourceAutoCompleteAdapter = new ResourceAutoCompleteAdapter(self.getContext(), searchArray, charText);
        parentView.setAdapter(resourceAutoCompleteAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The flag in the bundle tells the picker which calendar and view to read and update.
            // The tag passed to show names the dialog in the fragment manager.
            case R.id.from_date: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_from_date", true);

                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setArguments(bundle);
                datePickerFragment.show(getActivity().getSupportFragmentManager(), "from_date");

                break;
            }

            case R.id.to_date: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_from_date", false);

                DatePickerFragment datePickerFragment = new DatePickerFragment();
                datePickerFragment.setArguments(bundle);
                datePickerFragment.show(getActivity().getSupportFragmentManager(), "to_date");

                break;
            }

            case R.id.button_search: {
                // A search is ignored while a load is running, and a toast tells the user so.
                // Otherwise the list is cleared and page 1 is fetched with the current filters.
                if (!mIsLoading) {
                    resetData();

                    loadFirstPage();
                } else {
                    Toast.makeText(getActivity(), "Loading..", Toast.LENGTH_SHORT).show();
                }

                break;
            }
        }
    }

    /**
     * Static nested dialog with no reference of its own to the list fragment. It reaches the
     * calendars, date views and formatter through self. isFromDate is read from the arguments in
     * onCreateDialog and used again in onDateSet.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        private boolean isFromDate = false;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the currently selected from/to date as the default date in the picker
            int year;
            int month;
            int day;

            // A missing flag means false, so the picker then edits the to date.
            isFromDate = getArguments().getBoolean("is_from_date", false);

            if (isFromDate) {
                // Calendar.MONTH is zero-based, the same convention DatePickerDialog expects, so
                // the value is passed through unchanged.
                day = self.mFromDateCalendar.get(Calendar.DAY_OF_MONTH);
                month = self.mFromDateCalendar.get(Calendar.MONTH);
                year = self.mFromDateCalendar.get(Calendar.YEAR);
            } else {
                day = self.mToDateCalendar.get(Calendar.DAY_OF_MONTH);
                month = self.mToDateCalendar.get(Calendar.MONTH);
                year = self.mToDateCalendar.get(Calendar.YEAR);
            }

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (isFromDate) {
                // set(year, month, day) changes only the date fields and leaves the time of day as
                // it was. Only the calendar and the view text change here. The list is not
                // reloaded until the user searches or refreshes.
                self.mFromDateCalendar.set(year, month, day);
                self.mFromDateView.setText(self.mDateFormatter.format(self.mFromDateCalendar.getTime()));
            } else {
                self.mToDateCalendar.set(year, month, day);
                self.mToDateView.setText(self.mDateFormatter.format(self.mToDateCalendar.getTime()));
            }
        }
    }
}
