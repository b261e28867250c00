/*
 * Shows out-of-office requests for a chosen date range, fetched from the service one page at a
 * time into a scrolling list. onCreate wires the views, sets the default range and loads the first
 * page. Scrolling then advances mCurrentPage and calls loadNextPage. Pull-to-refresh, Search and a
 * saved add/edit result each call resetData and then loadFirstPage. mIsLoading, mIsLastPage,
 * mCurrentPage and TOTAL_PAGES are shared between these paths and the scroll listener. The static
 * self lets the nested date picker read and change the activity's calendars and date views.
 */
package bradafen.lawyerpro.outofoffice.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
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
import bradafen.lawyerpro.outofoffice.adapter.OutOfOfficeAdapter;
import bradafen.lawyerpro.outofoffice.models.OutOfOfficeModel;
import bradafen.lawyerpro.utilities.PaginationScrollListener;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OutOfOfficeLandingScreen extends AppCompatActivity
    implements View.OnClickListener {

  private RecyclerView mRecyclerView;
  private OutOfOfficeAdapter mDataAdapter;
  /**
   * Set in onCreate to the latest instance; DatePickerFragment has no other handle on the
   * activity, so it reads and writes the calendars and date views through this.
   */
  private static OutOfOfficeLandingScreen self;

  /**
   * Set true before each request and cleared in every callback path; refresh and Search refuse to
   * start a new load while it is true.
   */
  private boolean mIsLoading = false;
  private boolean mIsLastPage = false;
  /**
   * Page count worked out from the first page's TotalRecords; it is set back to 1 by resetData and
   * is not recomputed by later pages.
   */
  private int TOTAL_PAGES = 1;
  private static final int PAGE_START = 1;
  /**
   * One-based page sent as PageNo; loadMoreItems raises it before a request, and a failed
   * next-page request lowers it again.
   */
  private int mCurrentPage = PAGE_START;

  private TextView mNoDataView;
  private SharedPreferences mSharedPrefs;
  private SwipeRefreshLayout mRefreshLayout;
  /**
   * Used for both the add and the edit launches, so onActivityResult treats a save from either one
   * the same way.
   */
  private static final int REQUEST_CODE = 10;
  private DateFormat mDateFormatter;

  //date range ui elements and behavior variables
  private TextView mFromDateView;
  private TextView mToDateView;
  /**
   * The calendars keep the picked dates, and the text views show them formatted; requests send the
   * text from the views.
   */
  private Calendar mFromDateCalendar;
  private Calendar mToDateCalendar;
  private LawService mLawService;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_out_of_office);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    mRecyclerView = findViewById(R.id.main_recycler);
    mNoDataView = findViewById(R.id.no_result);
    mRefreshLayout = findViewById(R.id.swipeRefreshLayout);

    //date range ui elements and behavior variables
    mFromDateView = findViewById(R.id.from_date);
    mToDateView = findViewById(R.id.to_date);
    Button searchButton = findViewById(R.id.button_search);

    mFromDateView.setOnClickListener(this);
    mToDateView.setOnClickListener(this);
    searchButton.setOnClickListener(this);

    self = this;
    mDateFormatter = AppController.getInstance().getDateFormatter();
    mLawService = RemoteApi.getClient().create(LawService.class);
    mSharedPrefs = AppController.getInstance().getPrefsManager();

    LinearLayoutManager linearLayoutManager =
        new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    mRecyclerView.setLayoutManager(linearLayoutManager);
    mRecyclerView
        .addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    mRecyclerView.setItemAnimator(new DefaultItemAnimator());

    mDataAdapter = new OutOfOfficeAdapter(this);
    mRecyclerView.setAdapter(mDataAdapter);
    // loadMoreItems sets mIsLoading and moves to the next page before fetching; the other
    // overrides hand the activity's paging state to the listener.
    mRecyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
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

    mRefreshLayout.setOnRefreshListener(() -> {
      // While a load is running, the refresh only turns its spinner off, so two first-page
      // requests never overlap.
      if (!mIsLoading) {
        resetData();
        loadFirstPage();
      } else {
        mRefreshLayout.setRefreshing(false);
      }
    });

    // Edit opens the add/edit screen with this item's request id; delete and item clicks do
    // nothing.
    mDataAdapter.setOnItemListener(new OutOfOfficeAdapter.OnItemClickListener() {
      @Override
      public void onEditButtonClick(OutOfOfficeModel item, int position) {
        Intent intent = new Intent(OutOfOfficeLandingScreen.this,
            AddEditOutOfOfficeScreen.class);
        intent.putExtra("request_id", item.getRequestId());
        startActivityForResult(intent, REQUEST_CODE);
      }

      @Override
      public void onDeleteButtonClick(OutOfOfficeModel item,
          int position) {

      }

      @Override
      public void onItemClick(OutOfOfficeModel item, int position) {

      }
    });

    //set up date range views
    // Initialize date text views to hold some values by default
    mFromDateCalendar = Calendar.getInstance();
    mToDateCalendar = Calendar.getInstance();
    //show the range from 15 days ago to 15 days ahead by default
    mFromDateCalendar.add(Calendar.DATE, -15);
    mToDateCalendar.add(Calendar.DATE, 15);
    mFromDateView.setText(mDateFormatter.format(mFromDateCalendar.getTime()));
    mToDateView.setText(mDateFormatter.format(mToDateCalendar.getTime()));
    // The first request uses the default range text set just above.
    loadFirstPage();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.add_new_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;

      case R.id.action_add:
        Intent intent = new Intent(this, AddEditOutOfOfficeScreen.class);
        startActivityForResult(intent, REQUEST_CODE);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Clears the list and puts every paging field back to its start; each caller follows it straight
   * away with loadFirstPage.
   */
  private void resetData() {
    mDataAdapter.clear();
    mCurrentPage = PAGE_START;
    TOTAL_PAGES = 1;
    mIsLoading = false;
    mIsLastPage = false;
  }

  private void loadFirstPage() {
    // The refresh spinner is the progress indicator for the first page, while later pages use the
    // list's loading footer.
    mRefreshLayout.setRefreshing(true);
    mIsLoading = true;

    //handle data loading
    String token = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
    String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
    final LinkedHashMap<String, Object> params = new LinkedHashMap<>();
    params.put("FirmToken", firmToken);
    // Dates are sent exactly as displayed, in the app's date format.
    params.put("FromDate", mFromDateView.getText().toString());
    params.put("ToDate", mToDateView.getText().toString());
    params.put("PageNo", mCurrentPage);
    params.put("NoOfRecordsPerPage", RemoteApi.RECORDS_PER_PAGE);

    mLawService
        .getOutOfficeRequests(params, token)
        .enqueue(new Callback<ArrayList<OutOfOfficeModel>>() {
          @Override
          public void onResponse(Call<ArrayList<OutOfOfficeModel>> call,
              Response<ArrayList<OutOfOfficeModel>> response) {
            // Spinner and loading flag are cleared before any branch, so every response ends the
            // load whatever its outcome.
            mRefreshLayout.setRefreshing(false);
            mIsLoading = false;
            if (response.body() != null) {
              if (response.code() == 200) {
                if (response.body().size() > 0) {
                  mNoDataView.setVisibility(View.GONE);
                  mDataAdapter.addAll(response.body());
                  int total = response.body().get(0).getTotalRecords();
                  // Page count comes from the first row's TotalRecords and the page size.
                  TOTAL_PAGES = UtilsAndConstants
                      .getTotalPages(total, RemoteApi.RECORDS_PER_PAGE);

                  // With, for example, TOTAL_PAGES 3 and page 1, a footer is added and scrolling
                  // may fetch more; once the page reaches 3, mIsLastPage is set instead.
                  if (mCurrentPage < TOTAL_PAGES) {
                    mDataAdapter.addLoadingFooter();
                  } else {
                    mIsLastPage = true;
                  }

                } else {
                  // An empty page shows the no-record text in place of the list.
                  mNoDataView.setText("No record found");
                  mNoDataView.setVisibility(View.VISIBLE);
                }
              } else {
                // A body with a status other than 200 shows the response message in the empty-list
                // view.
                mNoDataView.setText(response.message());
                mNoDataView.setVisibility(View.VISIBLE);
              }
            } else {
              // With no body, a 401 whose message is "Unauthorized" shows the session-expired
              // dialog; any other response shows a general alert with its message.
              if ((response.code() == 401) && (response.message()
                  .equalsIgnoreCase("Unauthorized"))) {
                UtilsAndConstants.showSessionExpiredAlertDialog(OutOfOfficeLandingScreen.this);
              } else {
                UtilsAndConstants
                    .showAlertDialog(OutOfOfficeLandingScreen.this, response.message(), true);
              }
            }
          }

          @Override
          public void onFailure(Call<ArrayList<OutOfOfficeModel>> call, Throwable t) {
            mRefreshLayout.setRefreshing(false);
            mIsLoading = false;
            mNoDataView.setText(t.getMessage());
            mNoDataView.setVisibility(View.VISIBLE);
          }
        });
  }

  /**
   * The loading flag and the page increment are already set by loadMoreItems, so this method only
   * builds and sends the request. Dates are read from the views when the request is made.
   */
  private void loadNextPage() {
    String token = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
    String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
    final LinkedHashMap<String, Object> params = new LinkedHashMap<>();
    params.put("FirmToken", firmToken);
    params.put("FromDate", mFromDateView.getText().toString());
    params.put("ToDate", mToDateView.getText().toString());
    params.put("PageNo", mCurrentPage);
    params.put("NoOfRecordsPerPage", RemoteApi.RECORDS_PER_PAGE);

    mLawService
        .getOutOfficeRequests(params, token)
        .enqueue(new Callback<ArrayList<OutOfOfficeModel>>() {
          @Override
          public void onResponse(Call<ArrayList<OutOfOfficeModel>> call,
              Response<ArrayList<OutOfOfficeModel>> response) {
            // The footer is removed first and added back below only if pages remain, so at most
            // one footer is ever shown by this path.
            mDataAdapter.removeLoadingFooter();
            mIsLoading = false;
            if (response.body() != null) {
              if (response.code() == 200) {
                if (response.body().size() > 0) {
                  mDataAdapter.addAll(response.body());
                }
              }
              // Uses the TOTAL_PAGES from the first page; for example, with 3 pages, loading page
              // 2 puts the footer back and loading page 3 marks the last page.
              if (mCurrentPage < TOTAL_PAGES) {
                mDataAdapter.addLoadingFooter();
              } else {
                mIsLastPage = true;
              }
            } else {
              // The page number goes back, so the next scroll asks for this page again.
              mCurrentPage -= 1;
              if ((response.code() == 401) && (response.message()
                  .equalsIgnoreCase("Unauthorized"))) {
                UtilsAndConstants.showSessionExpiredAlertDialog(OutOfOfficeLandingScreen.this);
              } else {
                UtilsAndConstants
                    .showAlertDialog(OutOfOfficeLandingScreen.this, response.message(), true);
              }
            }
          }

          @Override
          public void onFailure(Call<ArrayList<OutOfOfficeModel>> call, Throwable t) {
            // The footer is dropped, the loading flag cleared and the page number put back, so
            // that further scrolling asks for this page again.
            mDataAdapter.removeLoadingFooter();
            mIsLoading = false;
            mCurrentPage -= 1;
          }
        });
  }

  //date range ui elements and behavior
  @Override
  public void onClick(View v) {
    // Both date views open the same picker class, and the "is_from_date" argument tells it which
    // end of the range to edit.
    Bundle args;
    DatePickerFragment datePickerFragment;
    switch (v.getId()) {
      case R.id.from_date:
        args = new Bundle();
        args.putBoolean("is_from_date", true);
        datePickerFragment = new DatePickerFragment();
        datePickerFragment.setArguments(args);
        datePickerFragment.show(getSupportFragmentManager(), "from_date");
        break;
      case R.id.to_date:
        args = new Bundle();
        args.putBoolean("is_from_date", false);
        datePickerFragment = new DatePickerFragment();
        datePickerFragment.setArguments(args);
        datePickerFragment.show(getSupportFragmentManager(), "to_date");
        break;
      case R.id.button_search:
        // Search is ignored with a short toast while a load is running, so requests never overlap.
        if (!mIsLoading) {
          resetData();
          loadFirstPage();
        } else {
          Toast.makeText(this, "Loading..", Toast.LENGTH_SHORT)
              .show();
        }
        break;
    }
  }

  /**
   * Static nested dialog that opens a date picker on one end of the range and writes the picked
   * date back to the activity through self.
   */
  static public class DatePickerFragment extends DialogFragment
      implements DatePickerDialog.OnDateSetListener {
    private boolean isFromDate = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Use the currently selected date of the range as the default date in the picker
      int day;
      int month;
      int year;
      // Kept in a field so onDateSet knows which end of the range to update.
      this.isFromDate = getArguments().getBoolean("is_from_date", false);
      if (isFromDate) {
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
        // Calendar.set with year, month and day keeps the calendar's time-of-day fields.
        self.mFromDateCalendar.set(year, month, day);
        self.mFromDateView.setText(self.mDateFormatter.format(self.mFromDateCalendar.getTime()));
      } else {
        self.mToDateCalendar.set(year, month, day);
        self.mToDateView.setText(self.mDateFormatter.format(self.mToDateCalendar.getTime()));
      }
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a RESULT_OK coming back from this screen's own add/edit request reloads the list from
    // page one; a cancelled return leaves the list as it is.
    if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
      Toast.makeText(this, "Saved!", Toast.LENGTH_SHORT).show();
      //if newly added or edited then refresh the list to reflect the latest data item
      resetData();
      loadFirstPage();
    }
  }
}
