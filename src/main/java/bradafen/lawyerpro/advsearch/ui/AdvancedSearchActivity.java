/*
 * Runs a two-stage server search over four result sections (clients, contacts, time entries,
 * tags), identified by header ids 1 to 4. The search button sends the trimmed text to
 * getSearchHeaderCount, which asks the service for per-section counts and shows a header only for
 * sections with records. Tapping a header calls loadFirstPage to fetch and expand that section,
 * and its load-more view calls loadNextPage for further pages of RECORDS_PER_PAGE rows. Each
 * section's page counter, total pages and loading flag live in its adapter, and mSearchRound lets
 * the page callbacks drop answers that arrive after a reset. The no-data view's visibility tells
 * the text watcher whether a result set is on screen that must be cleared when the text changes.
 */
package bradafen.lawyerpro.advsearch.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import bradafen.lawyerpro.AddEditTimeSheetActivity;
import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.advsearch.adapter.ClientSearchAdapter;
import bradafen.lawyerpro.advsearch.adapter.ContactSearchAdapter;
import bradafen.lawyerpro.advsearch.adapter.SearchResultAdapter;
import bradafen.lawyerpro.advsearch.adapter.TagSearchAdapter;
import bradafen.lawyerpro.advsearch.adapter.TimeSearchAdapter;
import bradafen.lawyerpro.advsearch.model.SearchCountResult;
import bradafen.lawyerpro.advsearch.model.SearchModel;
import bradafen.lawyerpro.api.LawService;
import bradafen.lawyerpro.api.RemoteApi;
import bradafen.lawyerpro.contacts.ui.AddContactScreen;
import bradafen.lawyerpro.matter.ui.AddMatterScreen;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the single click listener for the back button, the search button, the four headers and
 * the four load-more views, and dispatches on the view id in onClick.
 */
public class AdvancedSearchActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText mSearchView;
    private TextView mNoDataView;
    private RecyclerView mClientRecyclerView;
    private RecyclerView mContactRecyclerView;
    private RecyclerView mTimeRecyclerView;
    private RecyclerView mTagRecyclerView;
    private ClientSearchAdapter mClientSearchAdapter;
    private ContactSearchAdapter mContactSearchAdapter;
    private TimeSearchAdapter mTimeSearchAdapter;
    private TagSearchAdapter mTagSearchAdapter;
    private TextView mClientHeader;
    private TextView mContactHeader;
    private TextView mTimeHeader;
    private TextView mTagHeader;
    private LawService mLawService;
    private ProgressDialog mProgressDialog;
    private SharedPreferences mSharedPrefs;
    private TextView mClientLoadMoreView;
    private TextView mContactLoadMoreView;
    private TextView mTimeLoadMoreView;
    private TextView mTagLoadMoreView;
    /**
     * Sent as NoOfRecordsPerPage with every page request, and passed with the server's record
     * total to getTotalPages, so the page size the server uses and the page count kept on each
     * adapter stay in step.
     */
    private static final int RECORDS_PER_PAGE = 5;
    /**
     * Advanced by resetAllUI. A page response whose request was sent before the last reset
     * belongs to an earlier search or text and is dropped.
     */
    private int mSearchRound;

    /**
     * Wires views, adapters and listeners once. Nothing is fetched here; the first request waits
     * for a search button tap, so the progress dialog built at the end exists before
     * getSearchHeaderCount can show it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advanced_search_layout);
        // The preferences are kept, not the tokens. Each request reads both tokens again, so a
        // value stored after this screen opens is still used.
        mSharedPrefs = AppController.getInstance().getPrefsManager();
        // One service instance is shared by the count request and both page requests.
        mLawService = RemoteApi.getClient().create(LawService.class);
        mNoDataView = findViewById(R.id.no_data_view1);
        mSearchView = findViewById(R.id.search_view);
        ImageButton backbtn = findViewById(R.id.back);
        backbtn.setOnClickListener(this);
        Button searchBtn = findViewById(R.id.search_button);
        searchBtn.setOnClickListener(this);
        // The load-more views start without a shown page. Only the paging callbacks and the header
        // expand branch make them visible, and resetAllUI hides all of them.
        mClientLoadMoreView = findViewById(R.id.load_more1);
        mClientLoadMoreView.setOnClickListener(this);
        mContactLoadMoreView = findViewById(R.id.load_more2);
        mContactLoadMoreView.setOnClickListener(this);
        mTimeLoadMoreView = findViewById(R.id.load_more3);
        mTimeLoadMoreView.setOnClickListener(this);
        mTagLoadMoreView = findViewById(R.id.load_more4);
        mTagLoadMoreView.setOnClickListener(this);
        // The headers are both labels and tap targets. Their text comes from the server's header
        // label, and their left arrow marks whether the section is expanded.
        mClientHeader = findViewById(R.id.search_header_1);
        mContactHeader = findViewById(R.id.search_header_2);
        mTimeHeader = findViewById(R.id.search_header_3);
        mTagHeader = findViewById(R.id.search_header_4);
        mClientHeader.setOnClickListener(this);
        mContactHeader.setOnClickListener(this);
        mTimeHeader.setOnClickListener(this);
        mTagHeader.setOnClickListener(this);
        mClientRecyclerView = findViewById(R.id.search_recycler_1);
        mContactRecyclerView = findViewById(R.id.search_recycler_2);
        mTimeRecyclerView = findViewById(R.id.search_recycler_3);
        mTagRecyclerView = findViewById(R.id.search_recycler_4);
        // Each section gets its own vertical list, so the four result lists scroll and collapse
        // independently.
        mClientRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mContactRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mTimeRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mTagRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Each section has its own adapter instance. Page counters, totals, loading flags and rows
        // therefore never mix between sections.
        mClientSearchAdapter = new ClientSearchAdapter(this);
        mClientRecyclerView.setAdapter(mClientSearchAdapter);
        mContactSearchAdapter = new ContactSearchAdapter(this);
        mContactRecyclerView.setAdapter(mContactSearchAdapter);
        mTimeSearchAdapter = new TimeSearchAdapter(this);
        mTimeRecyclerView.setAdapter(mTimeSearchAdapter);
        mTagSearchAdapter = new TagSearchAdapter(this);
        mTagRecyclerView.setAdapter(mTagSearchAdapter);
        // A client row opens the matter screen for the row's matter id.
        mClientSearchAdapter.setOnItemListener(new ClientSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SearchModel model, int position) {
                Intent intent = new Intent(AdvancedSearchActivity.this, AddMatterScreen.class);
                intent.putExtra("matter_id", model.getMatterId());
                AdvancedSearchActivity.this.startActivity(intent);
                AdvancedSearchActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        mContactSearchAdapter.setOnItemListener(new ContactSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SearchModel model, int position) {
                // A contact row without a contact type opens nothing. Otherwise both the type and
                // the id are passed to the contact screen.
                if (model.getContactType() == null) return;
                Intent intent = new Intent(AdvancedSearchActivity.this, AddContactScreen.class);
                intent.putExtra("contact_type", model.getContactType());
                intent.putExtra("contact_id", model.getContactId());
                AdvancedSearchActivity.this.startActivity(intent);
                AdvancedSearchActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        mTimeSearchAdapter.setOnItemListener(new TimeSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SearchModel model, int position) {
                // Only rows whose type equals "Time", ignoring case, open the timesheet editor.
                // Any other type on this list does nothing when tapped.
                if (model.getType().equalsIgnoreCase("Time")) {
                    // Long.parseLong throws NumberFormatException for null as well as for
                    // non-numeric text, so a missing or malformed id leaves the value at 0 instead
                    // of failing the tap.
                    long timeCaseId = 0L;
                    try {
                        timeCaseId = Long.parseLong(model.getTimesheetId());
                    } catch (NumberFormatException ex) {
                        //nothing to do
                    }
                    long matterId = 0L;
                    try {
                        matterId = Long.parseLong(model.getMatterId());
                    } catch (NumberFormatException ex) {
                        //nothing to do
                    }
                    // A time-case id of 0 or less, including the parse-failure default, opens
                    // nothing. The matter id is passed on even when it stayed 0.
                    if (timeCaseId > 0L) {
                        // The entry handed to the editor carries only the two ids plus fixed
                        // values: the "Time" flag, an empty bill rate type, rate "0" and currency
                        // "INR".
                        TimeCaseEntry timeCase = new TimeCaseEntry();
                        timeCase.setActivityFlag("Time");
                        timeCase.setTimeCaseId(timeCaseId);
                        timeCase.setMatterId(matterId);
                        timeCase.setBillRateType("");
                        timeCase.setRate("0");
                        timeCase.setCurrencyName("INR");
                        Intent intent = new Intent(AdvancedSearchActivity.this, AddEditTimeSheetActivity.class);
                        intent.putExtra("time_case", timeCase);
                        AdvancedSearchActivity.this.startActivity(intent);
                        AdvancedSearchActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            }
        });
        mTagSearchAdapter.setOnItemListener(new TagSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SearchModel model, int position) {

            }
        });
        // OR-ing with the current flags adds underlining and keeps the paint flags the header
        // already has.
        mClientHeader.setPaintFlags(mClientHeader.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mContactHeader.setPaintFlags(mContactHeader.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTimeHeader.setPaintFlags(mTimeHeader.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mTagHeader.setPaintFlags(mTagHeader.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Only onTextChanged acts; the other two watcher methods are left empty.
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The no-data view is GONE only while at least one header is on screen. Editing
                // the text then clears every section, so headers, pages and load-more views never
                // belong to a term other than the one in the box, which the paging calls re-read;
                // a page still on its way for the old text is dropped.
                // resetAllUI makes the no-data view visible again, so later keystrokes skip the
                // reset until a search shows results.
                if (mNoDataView.getVisibility() == View.GONE) {
                    resetAllUI();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Only getSearchHeaderCount shows this dialog, and only the count callbacks dismiss it.
        // Because it cannot be cancelled, the screen stays blocked until the count request answers
        // or fails. Page loads never show it.
        mProgressDialog = new ProgressDialog(this, R.style.CustomProgressBarTheme);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Returns all four sections to the state before any search: headers hidden with the collapsed
     * arrow, lists hidden and empty, paging restarted, load-more hidden, and a blank no-data view
     * left visible. Both a new search and a text edit after results call it.
     */
    private void resetAllUI() {
        // Advancing the round comes first, so a page callback already queued for the old search
        // compares unequal and returns without touching the cleared sections.
        mSearchRound++;
        mClientHeader.setVisibility(View.GONE);
        mContactHeader.setVisibility(View.GONE);
        mTimeHeader.setVisibility(View.GONE);
        mTagHeader.setVisibility(View.GONE);
        // The down arrow marks a collapsed section. It is reset here so a later expand starts from
        // the same marker that the header toggle and loadFirstPage set.
        mClientHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
        mContactHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
        mTimeHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
        mTagHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
        // The lists are hidden as well as emptied. The header toggle then sees a collapsed section
        // if the same header is shown again.
        mClientRecyclerView.setVisibility(View.GONE);
        mContactRecyclerView.setVisibility(View.GONE);
        mTimeRecyclerView.setVisibility(View.GONE);
        mTagRecyclerView.setVisibility(View.GONE);

        // An empty adapter is the signal onClick uses to fetch a first page. Clearing all four
        // means every header of the next search triggers a fresh fetch instead of a toggle.
        mClientSearchAdapter.clear();
        mContactSearchAdapter.clear();
        mTimeSearchAdapter.clear();
        mTagSearchAdapter.clear();

        // The header taps pass getCurrentPage() as the first page number before loadFirstPage
        // resets anything. The counter restored here is therefore the page number the next
        // first-page request sends.
        mClientSearchAdapter.resetPagination();
        mContactSearchAdapter.resetPagination();
        mTimeSearchAdapter.resetPagination();
        mTagSearchAdapter.resetPagination();

        mClientLoadMoreView.setVisibility(View.GONE);
        mContactLoadMoreView.setVisibility(View.GONE);
        mTimeLoadMoreView.setVisibility(View.GONE);
        mTagLoadMoreView.setVisibility(View.GONE);
        // The view is left visible but blank, which is the state the text watcher treats as
        // nothing on screen to clear.
        mNoDataView.setText("");
        mNoDataView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a new search: it clears the previous result set before sending the count request, so
     * headers of an earlier search never stay up beside the new ones.
     */
    private void getSearchHeaderCount(String searchText) {
        mProgressDialog.show();
        mNoDataView.setText("Searching...");
        mNoDataView.setVisibility(View.VISIBLE);
        // Running the reset before the request advances mSearchRound. Any page still loading for
        // the previous search is then dropped when it arrives.
        resetAllUI();
        // The stored access token is sent with a "bearer " prefix. A missing preference yields an
        // empty string, not null, so the request is still built and sent.
        String token = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        // The request fields are built in a LinkedHashMap, which keeps them in the order they are
        // put.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("FirmToken", firmToken);
        map.put("SearchText", searchText);
        // enqueue runs the call off the main thread and delivers both callbacks on the Android
        // main thread, so the callbacks can touch the views directly.
        Call<ArrayList<SearchCountResult>> call = mLawService.getSearchResultCount(map, token);
        call.enqueue(new Callback<ArrayList<SearchCountResult>>() {
            @Override
            public void onResponse(Call<ArrayList<SearchCountResult>> call, Response<ArrayList<SearchCountResult>> response) {
                // The dialog is dismissed before any branch, so each outcome (error dialog, empty
                // result or headers) leaves the screen usable.
                mProgressDialog.dismiss();
                // Retrofit gives a null body for non-2xx responses. A 401 whose message reads
                // "Unauthorized" in any case raises the session-expired dialog, and every other
                // such response shows its HTTP message in an alert.
                if (response.body() == null) {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(AdvancedSearchActivity.this);
                    } else {
                        UtilsAndConstants.showAlertDialog(AdvancedSearchActivity.this, response.message(), true);
                    }
                    return;
                }
                // A 2xx response with a body but a code other than 200 shows no headers; its
                // status message goes into the no-data view instead.
                if (response.code() == 200) {
                    ArrayList<SearchCountResult> searchCountResultList = response.body();
                    if (searchCountResultList != null && searchCountResultList.size() > 0) {
                        for (SearchCountResult searchCountResult : searchCountResultList) {
                            // Each count entry is routed by header id to its section. Ids outside
                            // 1 to 4 are ignored, and a section with zero or fewer records keeps
                            // the hidden header that resetAllUI left.
                            switch (searchCountResult.getHeaderId()) {
                                case 1:
                                    if (searchCountResult.getTotalRecords() > 0) {
                                        // The header text is the server's label, so this screen
                                        // decides only which header is visible, not what it reads.
                                        mClientHeader.setText(searchCountResult.getHeaderLabel());
                                        mClientHeader.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 2:
                                    if (searchCountResult.getTotalRecords() > 0) {
                                        mContactHeader.setText(searchCountResult.getHeaderLabel());
                                        mContactHeader.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 3:
                                    if (searchCountResult.getTotalRecords() > 0) {
                                        mTimeHeader.setText(searchCountResult.getHeaderLabel());
                                        mTimeHeader.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 4:
                                    if (searchCountResult.getTotalRecords() > 0) {
                                        mTagHeader.setText(searchCountResult.getHeaderLabel());
                                        mTagHeader.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Hiding the no-data view when any header shows is what arms the text
                        // watcher: the next edit then calls resetAllUI. Example: counts 0, 4, 0, 0
                        // show only the contact header, and the view goes GONE.
                        if (mClientHeader.getVisibility() == View.VISIBLE || mContactHeader.getVisibility() == View.VISIBLE ||
                                mTimeHeader.getVisibility() == View.VISIBLE || mTagHeader.getVisibility() == View.VISIBLE) {
                            mNoDataView.setVisibility(View.GONE);
                        } else {
                            mNoDataView.setText("No data to display");
                        }
                    } else {
                        // An empty count list is handled like all-zero totals. The no-data view
                        // stays visible with the message, so editing the text does not trigger a
                        // reset.
                        mNoDataView.setText("No data to display");
                    }
                } else {
                    mNoDataView.setText(response.message());
                }
            }

            // On a network or parsing failure the error text is shown in the no-data view. That
            // view is still visible, so the screen stays in the no-results state.
            @Override
            public void onFailure(Call<ArrayList<SearchCountResult>> call, Throwable t) {
                mProgressDialog.dismiss();
                mNoDataView.setText(t.getMessage());
            }
        });
    }

    /**
     * Each load-more and header case reads the current trimmed text from the box, so paging always
     * uses what the box holds at tap time. The text watcher's reset is what keeps that text
     * matching the headers on screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search_button:
                // The length check applies to the trimmed text. For example, "  ab  " trims to
                // "ab", whose length of 2 fails the check and shows the alert, while " abc "
                // searches for "abc".
                if (mSearchView.getText().toString().trim().length() >= 3) {
                    getSearchHeaderCount(mSearchView.getText().toString().trim());
                } else {
                    UtilsAndConstants.showAlertDialog(this, "Minimum 3 characters are required!", false);
                }
                break;
            // The counter is advanced before the call and its new value becomes the page
            // requested. If it reads 2, page 3 is asked for. loadNextPage sets it back to 2 if
            // that request fails.
            case R.id.load_more1:
                // The adapter is marked loading before the request. Every path of loadNextPage
                // that gets past the round check clears the flag again.
                mClientSearchAdapter.setLoading(true);
                mClientSearchAdapter.setCurrentPage(mClientSearchAdapter.getCurrentPage() + 1);
                loadNextPage(1, mSearchView.getText().toString().trim(), mClientSearchAdapter.getCurrentPage());
                break;
            case R.id.load_more2:
                mContactSearchAdapter.setLoading(true);
                mContactSearchAdapter.setCurrentPage(mContactSearchAdapter.getCurrentPage() + 1);
                loadNextPage(2, mSearchView.getText().toString().trim(), mContactSearchAdapter.getCurrentPage());
                break;
            case R.id.load_more3:
                mTimeSearchAdapter.setLoading(true);
                mTimeSearchAdapter.setCurrentPage(mTimeSearchAdapter.getCurrentPage() + 1);
                loadNextPage(3, mSearchView.getText().toString().trim(), mTimeSearchAdapter.getCurrentPage());
                break;
            case R.id.load_more4:
                mTagSearchAdapter.setLoading(true);
                mTagSearchAdapter.setCurrentPage(mTagSearchAdapter.getCurrentPage() + 1);
                loadNextPage(4, mSearchView.getText().toString().trim(), mTagSearchAdapter.getCurrentPage());
                break;
            case R.id.search_header_1:
                // An empty adapter means this section's rows have not been fetched yet, so the tap
                // loads the first page. Once rows exist, or while the first page is loading, the
                // tap only collapses or expands the list without going to the server.
                if (mClientSearchAdapter.getItemCount() == 0) {
                    loadFirstPage(1, mSearchView.getText().toString().trim(), mClientSearchAdapter.getCurrentPage());
                } else if (mClientRecyclerView.getVisibility() == View.VISIBLE) {
                    // Collapsing hides both the list and the load-more view. The fetched rows and
                    // page counter stay in the adapter, so expanding again costs no request.
                    mClientHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
                    mClientRecyclerView.setVisibility(View.GONE);
                    mClientLoadMoreView.setVisibility(View.GONE);
                } else {
                    // Expanding shows load-more only while the counter is below the stored total.
                    // With 3 pages and the counter at 3, the view stays hidden.
                    mClientHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                    mClientRecyclerView.setVisibility(View.VISIBLE);
                    if (mClientSearchAdapter.getCurrentPage() < mClientSearchAdapter.getTotalPages())
                        mClientLoadMoreView.setVisibility(View.VISIBLE);
                }
                break;
            // Same fetch-or-toggle rule as the client header, applied to the contact section.
            case R.id.search_header_2:
                if (mContactSearchAdapter.getItemCount() == 0) {
                    loadFirstPage(2, mSearchView.getText().toString().trim(), mContactSearchAdapter.getCurrentPage());
                } else if (mContactRecyclerView.getVisibility() == View.VISIBLE) {
                    mContactHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
                    mContactRecyclerView.setVisibility(View.GONE);
                    mContactLoadMoreView.setVisibility(View.GONE);
                } else {
                    mContactHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                    mContactRecyclerView.setVisibility(View.VISIBLE);
                    if (mContactSearchAdapter.getCurrentPage() < mContactSearchAdapter.getTotalPages())
                        mContactLoadMoreView.setVisibility(View.VISIBLE);
                }
                break;
            // Same fetch-or-toggle rule, applied to the time section.
            case R.id.search_header_3:
                if (mTimeSearchAdapter.getItemCount() == 0) {
                    loadFirstPage(3, mSearchView.getText().toString().trim(), mTimeSearchAdapter.getCurrentPage());
                } else if (mTimeRecyclerView.getVisibility() == View.VISIBLE) {
                    mTimeHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
                    mTimeRecyclerView.setVisibility(View.GONE);
                    mTimeLoadMoreView.setVisibility(View.GONE);
                } else {
                    mTimeHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                    mTimeRecyclerView.setVisibility(View.VISIBLE);
                    if (mTimeSearchAdapter.getCurrentPage() < mTimeSearchAdapter.getTotalPages())
                        mTimeLoadMoreView.setVisibility(View.VISIBLE);
                }
                break;
            // Same fetch-or-toggle rule, applied to the tag section.
            case R.id.search_header_4:
                if (mTagSearchAdapter.getItemCount() == 0) {
                    loadFirstPage(4, mSearchView.getText().toString().trim(), mTagSearchAdapter.getCurrentPage());
                } else if (mTagRecyclerView.getVisibility() == View.VISIBLE) {
                    mTagHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
                    mTagRecyclerView.setVisibility(View.GONE);
                    mTagLoadMoreView.setVisibility(View.GONE);
                } else {
                    mTagHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                    mTagRecyclerView.setVisibility(View.VISIBLE);
                    if (mTagSearchAdapter.getCurrentPage() < mTagSearchAdapter.getTotalPages())
                        mTagLoadMoreView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the first page of one section and expands it. The adapter is reset and cleared
     * before the request so the rows shown come only from this response, and is marked loading
     * until it answers, so a second header tap meanwhile does not fetch the page again.
     */
    private void loadFirstPage(int headerId, String searchText, int pageNo) {
        // Ids outside 1 to 4 match no branch here, so no adapter is reset or cleared.
        if (headerId == 1) {
            mClientSearchAdapter.resetPagination();
            mClientSearchAdapter.clear();
        } else if (headerId == 2) {
            mContactSearchAdapter.resetPagination();
            mContactSearchAdapter.clear();
        } else if (headerId == 3) {
            mTimeSearchAdapter.resetPagination();
            mTimeSearchAdapter.clear();
        } else if (headerId == 4) {
            mTagSearchAdapter.resetPagination();
            mTagSearchAdapter.clear();
        }
        // All four adapters share the SearchResultAdapter type, which lets the callbacks clear the
        // loading flag through one reference. An id other than 1, 2 or 3 selects the tag adapter.
        final SearchResultAdapter sectionAdapter = headerId == 1 ? mClientSearchAdapter
                : headerId == 2 ? mContactSearchAdapter : headerId == 3 ? mTimeSearchAdapter : mTagSearchAdapter;
        sectionAdapter.setLoading(true);
        // The tokens are read fresh for this request, just as for the count request.
        String token = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        // The map holds mixed types: the header id, page number and page size go in as integers,
        // the tokens and text as strings.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("FirmToken", firmToken);
        map.put("SearchHeaderId", headerId);
        map.put("SearchText", searchText);
        map.put("PageNo", pageNo);
        map.put("NoOfRecordsPerPage", RECORDS_PER_PAGE);
        // The round is captured at send time. A resetAllUI before the answer arrives makes the two
        // differ.
        final int round = mSearchRound;
        Call<ArrayList<SearchModel>> call = mLawService.getSearchResultData(map, token);
        call.enqueue(new Callback<ArrayList<SearchModel>>() {
            @Override
            public void onResponse(Call<ArrayList<SearchModel>> call, Response<ArrayList<SearchModel>> response) {
                // A stale answer returns before clearing the loading flag or adding rows, so
                // sections of the newer search are left as the reset made them.
                if (round != mSearchRound) return;
                sectionAdapter.setLoading(false);
                // A null body reports the error with the same dialogs as the count request. The
                // adapter stays empty, so the next header tap tries the first page again.
                if (response.body() == null) {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(AdvancedSearchActivity.this);
                    } else {
                        UtilsAndConstants.showAlertDialog(AdvancedSearchActivity.this, response.message(), true);
                    }
                    return;
                }
                if (response.code() == 200) {
                    // Only a non-empty 200 body expands the section. Each case sets the up arrow,
                    // shows the list, appends rows and then sets paging from the server total.
                    if (response.body().size() > 0) {
                        switch (headerId) {
                            case 1:
                                mClientHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                                mClientRecyclerView.setVisibility(View.VISIBLE);
                                mClientSearchAdapter.addAll(response.body());
                                // The section's total is read from the first row only; the other
                                // rows' totals are not consulted.
                                int clientTotalRecords = response.body().get(0).getTotalRecords();
                                // The record total and RECORDS_PER_PAGE give the page count stored
                                // on the adapter. It is set only here, and loadNextPage reuses it
                                // unchanged.
                                int clientTotalPages = UtilsAndConstants.getTotalPages(clientTotalRecords, RECORDS_PER_PAGE);
                                mClientSearchAdapter.setTotalPages(clientTotalPages);
                                // The counter still holds the page just loaded. When it is below
                                // the total, load-more appears; otherwise the adapter is marked as
                                // on its last page and load-more is hidden.
                                if (mClientSearchAdapter.getCurrentPage() < mClientSearchAdapter.getTotalPages())
                                    mClientLoadMoreView.setVisibility(View.VISIBLE);
                                else {
                                    mClientLoadMoreView.setVisibility(View.GONE);
                                    mClientSearchAdapter.setLastPage(true);
                                }
                                break;
                            case 2:
                                mContactHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                                mContactRecyclerView.setVisibility(View.VISIBLE);
                                mContactSearchAdapter.addAll(response.body());
                                int contactTotalRecords = response.body().get(0).getTotalRecords();
                                int contactTotalPages = UtilsAndConstants.getTotalPages(contactTotalRecords, RECORDS_PER_PAGE);
                                mContactSearchAdapter.setTotalPages(contactTotalPages);
                                if (mContactSearchAdapter.getCurrentPage() < mContactSearchAdapter.getTotalPages())
                                    mContactLoadMoreView.setVisibility(View.VISIBLE);
                                else {
                                    mContactLoadMoreView.setVisibility(View.GONE);
                                    mContactSearchAdapter.setLastPage(true);
                                }
                                break;
                            case 3:
                                mTimeHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                                mTimeRecyclerView.setVisibility(View.VISIBLE);
                                mTimeSearchAdapter.addAll(response.body());
                                int timeTotalRecords = response.body().get(0).getTotalRecords();
                                int timeTotalPages = UtilsAndConstants.getTotalPages(timeTotalRecords, RECORDS_PER_PAGE);
                                mTimeSearchAdapter.setTotalPages(timeTotalPages);
                                if (mTimeSearchAdapter.getCurrentPage() < mTimeSearchAdapter.getTotalPages())
                                    mTimeLoadMoreView.setVisibility(View.VISIBLE);
                                else {
                                    mTimeLoadMoreView.setVisibility(View.GONE);
                                    mTimeSearchAdapter.setLastPage(true);
                                }
                                break;
                            case 4:
                                mTagHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                                mTagRecyclerView.setVisibility(View.VISIBLE);
                                mTagSearchAdapter.addAll(response.body());
                                int tagTotalRecords = response.body().get(0).getTotalRecords();
                                int tagTotalPages = UtilsAndConstants.getTotalPages(tagTotalRecords, RECORDS_PER_PAGE);
                                mTagSearchAdapter.setTotalPages(tagTotalPages);
                                if (mTagSearchAdapter.getCurrentPage() < mTagSearchAdapter.getTotalPages())
                                    mTagLoadMoreView.setVisibility(View.VISIBLE);
                                else {
                                    mTagLoadMoreView.setVisibility(View.GONE);
                                    mTagSearchAdapter.setLastPage(true);
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // An empty 200 body adds nothing and leaves the section collapsed and
                        // empty, so another tap on its header fetches the first page again.
                        Toast.makeText(AdvancedSearchActivity.this, "No data1", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A non-200 response with a body shows its status message; no rows are added
                    // and the section remains collapsed.
                    Toast.makeText(AdvancedSearchActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            // On failure the loading flag is cleared and the error text is toasted. The adapter
            // stays empty, so the header can retry.
            @Override
            public void onFailure(Call<ArrayList<SearchModel>> call, Throwable t) {
                if (round != mSearchRound) return;
                sectionAdapter.setLoading(false);
                Toast.makeText(AdvancedSearchActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Appends the next page of one section. The caller has already advanced the adapter's page
     * counter and set it loading; a request that fails or is refused sets the counter back, so
     * the next load more asks for the same page again.
     */
    private void loadNextPage(int headerId, String searchText, int pageNo) {
        // Same tokens and request shape as loadFirstPage. Only the page number differs, and the
        // caller supplies it already advanced.
        String token = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("FirmToken", firmToken);
        map.put("SearchHeaderId", headerId);
        map.put("SearchText", searchText);
        map.put("PageNo", pageNo);
        map.put("NoOfRecordsPerPage", RECORDS_PER_PAGE);
        // Captured like in loadFirstPage. After a reset, the late answer is dropped and the
        // counter it advanced has already been reset too.
        final int round = mSearchRound;
        Call<ArrayList<SearchModel>> call = mLawService.getSearchResultData(map, token);
        call.enqueue(new Callback<ArrayList<SearchModel>>() {
            @Override
            public void onResponse(Call<ArrayList<SearchModel>> call, Response<ArrayList<SearchModel>> response) {
                // A stale answer returns before any counter rollback. That is correct because
                // resetAllUI has already restarted the pagination.
                if (round != mSearchRound) return;
                // A null body and any non-200 code both count as failure. An empty body with 200
                // does not, so the counter keeps the new page then.
                boolean failed = response.body() == null || response.code() != 200;
                // Every branch hides load-more and clears loading before the result is judged. A
                // failure also sets the counter back by one: a request for page 3 that fails
                // leaves the counter at 2.
                if (headerId == 1) {
                    mClientLoadMoreView.setVisibility(View.GONE);
                    mClientSearchAdapter.setLoading(false);
                    if (failed) mClientSearchAdapter.setCurrentPage(pageNo - 1);
                } else if (headerId == 2) {
                    mContactLoadMoreView.setVisibility(View.GONE);
                    mContactSearchAdapter.setLoading(false);
                    if (failed) mContactSearchAdapter.setCurrentPage(pageNo - 1);
                } else if (headerId == 3) {
                    mTimeLoadMoreView.setVisibility(View.GONE);
                    mTimeSearchAdapter.setLoading(false);
                    if (failed) mTimeSearchAdapter.setCurrentPage(pageNo - 1);
                } else if (headerId == 4) {
                    mTagLoadMoreView.setVisibility(View.GONE);
                    mTagSearchAdapter.setLoading(false);
                    if (failed) mTagSearchAdapter.setCurrentPage(pageNo - 1);
                }
                // A null body returns before the load-more decision, so the view stays hidden.
                // Collapsing and expanding the header shows it again, because the rolled-back
                // counter is below the total.
                if (response.body() == null) {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(AdvancedSearchActivity.this);
                    } else {
                        UtilsAndConstants.showAlertDialog(AdvancedSearchActivity.this, response.message(), true);
                    }
                    return;
                }
                // Rows are appended only on a 200 with a non-empty body. Other responses add
                // nothing, set the page counter back above, and still reach the load-more
                // decision below.
                if (response.code() == 200) {
                    // The new rows are appended after those already in the adapter. Nothing here
                    // changes the header arrow or list visibility, since the section was already
                    // expanded.
                    if (response.body().size() > 0) {
                        switch (headerId) {
                            case 1:
                                mClientSearchAdapter.addAll(response.body());
                                break;
                            case 2:
                                mContactSearchAdapter.addAll(response.body());
                                break;
                            case 3:
                                mTimeSearchAdapter.addAll(response.body());
                                break;
                            case 4:
                                mTagSearchAdapter.addAll(response.body());
                                break;
                            default:
                                break;
                        }
                    }
                }
                // The total page count set by loadFirstPage is kept. This step only uses the
                // page counter to decide whether load more reappears: at page 3 of 3, the
                // adapter is marked last and the view stays hidden.
                switch (headerId) {
                    case 1:
                        if (mClientSearchAdapter.getCurrentPage() < mClientSearchAdapter.getTotalPages())
                            mClientLoadMoreView.setVisibility(View.VISIBLE);
                        else {
                            mClientSearchAdapter.setLastPage(true);
                            mClientLoadMoreView.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (mContactSearchAdapter.getCurrentPage() < mContactSearchAdapter.getTotalPages())
                            mContactLoadMoreView.setVisibility(View.VISIBLE);
                        else {
                            mContactSearchAdapter.setLastPage(true);
                            mContactLoadMoreView.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        if (mTimeSearchAdapter.getCurrentPage() < mTimeSearchAdapter.getTotalPages())
                            mTimeLoadMoreView.setVisibility(View.VISIBLE);
                        else {
                            mTimeSearchAdapter.setLastPage(true);
                            mTimeLoadMoreView.setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        if (mTagSearchAdapter.getCurrentPage() < mTagSearchAdapter.getTotalPages())
                            mTagLoadMoreView.setVisibility(View.VISIBLE);
                        else {
                            mTagSearchAdapter.setLastPage(true);
                            mTagLoadMoreView.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }

            // Because the counter is set back below the total, expanding a collapsed header later
            // shows load-more again, and the retry asks for the same page.
            @Override
            public void onFailure(Call<ArrayList<SearchModel>> call, Throwable t) {
                if (round != mSearchRound) return;
                // On failure, loading is cleared, the page counter is set back and load more is
                // hidden, and no message is shown.
                if (headerId == 1) {
                    mClientSearchAdapter.setLoading(false);
                    mClientSearchAdapter.setCurrentPage(pageNo - 1);
                    mClientLoadMoreView.setVisibility(View.GONE);
                } else if (headerId == 2) {
                    mContactSearchAdapter.setLoading(false);
                    mContactSearchAdapter.setCurrentPage(pageNo - 1);
                    mContactLoadMoreView.setVisibility(View.GONE);
                } else if (headerId == 3) {
                    mTimeSearchAdapter.setLoading(false);
                    mTimeSearchAdapter.setCurrentPage(pageNo - 1);
                    mTimeLoadMoreView.setVisibility(View.GONE);
                } else if (headerId == 4) {
                    mTagSearchAdapter.setLoading(false);
                    mTagSearchAdapter.setCurrentPage(pageNo - 1);
                    mTagLoadMoreView.setVisibility(View.GONE);
                }
            }
        });
    }
}
