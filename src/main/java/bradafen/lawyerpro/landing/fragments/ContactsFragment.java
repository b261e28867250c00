/*
 * Shows the firm's contacts in a paged vertical list, fetched from the remote service one page at
 * a time. onCreateView sets up the list, a scroll listener and pull-to-refresh, then calls
 * loadFirstPage. When more rows are needed, the scroll listener raises mCurrentPage and calls
 * loadNextPage. Both loaders post the same request body, built from two stored preference values
 * and the current page number. Their callbacks share mIsLoading, mIsLastPage, mCurrentPage and
 * TOTAL_PAGES with the listener, and resetData must run before loadFirstPage to start over from
 * page 1.
 */
package bradafen.lawyerpro.landing.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.LinkedHashMap;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.api.LawService;
import bradafen.lawyerpro.api.RemoteApi;
import bradafen.lawyerpro.contacts.adapters.ContactsAdapter;
import bradafen.lawyerpro.contacts.models.ContactModel;
import bradafen.lawyerpro.contacts.models.ContactsResponse;
import bradafen.lawyerpro.contacts.ui.AddContactScreen;
import bradafen.lawyerpro.utilities.PaginationScrollListener;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactsFragment extends Fragment {

    /**
     * Static, so every instance shares it. When it is true, the next onResume clears the list and
     * reloads page 1, provided no load is running.
     */
    public static boolean reloadData;

    private LawService mLawService;
    private SwipeRefreshLayout mRefreshLayout;
    private ContactsAdapter mContactsAdapter;
    private RecyclerView mRecyclerView;
    private SharedPreferences mSharedPrefs;
    private TextView mNoDataView;

    /**
     * True from the start of a request until its callback runs. The scroll listener, the refresh
     * gesture and onResume all check it, so none of them starts a second request while one is
     * pending.
     */
    private boolean mIsLoading = false;
    /**
     * Set once the final known page is shown; after that the scroll listener no longer asks for
     * more.
     */
    private boolean mIsLastPage = false;
    /**
     * Page count worked out from the first page's totalRecords. loadNextPage compares mCurrentPage
     * with it but never recomputes it.
     */
    private int TOTAL_PAGES = 1;
    /**
     * One-based number of the page last requested. loadMoreItems raises it before loadNextPage,
     * and it is lowered again when that page fails.
     */
    private int mCurrentPage = PAGE_START;
    private static final int PAGE_START = 1;


    public ContactsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.contacts_fragment, container, false);

        mRecyclerView = view.findViewById(R.id.main_recycler);
        mNoDataView = view.findViewById(R.id.no_result);
        mRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        // Cleared here because this view fetches page 1 below anyway. A flag left set would cause
        // an extra reset and reload at a later onResume.
        reloadData=false;


        mLawService = RemoteApi.getClient().create(LawService.class);

        mSharedPrefs = AppController.getInstance().getPrefsManager();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mContactsAdapter = new ContactsAdapter(getActivity());
        mRecyclerView.setAdapter(mContactsAdapter);

        // The listener reads its paging state through the four overrides below, each backed by
        // this fragment's fields.
        mRecyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                // Set before the request so isLoading() keeps the scroll listener from starting a
                // second load. The page callbacks clear it.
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


        mRefreshLayout.setOnRefreshListener(
                () -> {
                    // Ignored while a page is in flight. resetData would empty the list, and that
                    // page's late response would then be added after the new page 1.
                    if (!mIsLoading) {
                        resetData();
                        loadFirstPage();
                    } else {
                        // The pull gesture shows the spinner by itself, so it is turned off here
                        // when the refresh is skipped.
                        mRefreshLayout.setRefreshing(false);
                    }
                }
        );


        // First load, with mCurrentPage still at PAGE_START.
        loadFirstPage();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContactsAdapter.setOnItemListener(new ContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ContactModel item, int position) {

                // Map the contact type label to the type code expected by the contact screen
                String contactType;

                // For example, a contact labelled "Individual" is sent on as type "3", and any
                // label other than the two matched here becomes "1". equals is called on the
                // label, so the label must not be null.
                if (item.getContactType().equals("Company Contact")) {
                    contactType = "2";
                } else if (item.getContactType().equals("Individual")) {
                    contactType = "3";
                } else {
                    contactType = "1";
                }

                Intent intent = new Intent(getActivity(), AddContactScreen.class);
                intent.putExtra("contact_type", contactType);
                intent.putExtra("contact_id", item.getContactId());
                getActivity().startActivity(intent);

            }

            @Override
            public void onMakeCallClick(ContactModel item, int position) {

                // "Not specified" stands in for a missing number; any other value is dialled as a
                // tel: URI. ACTION_DIAL only opens the dialer with the number filled in and does
                // not place the call.
                if (!item.getPhoneNumber().equals("Not specified")) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + item.getPhoneNumber()));
                    startActivity(callIntent);
                } else {
                    Toast.makeText(getActivity(), "No phone number found!", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // If a load is running, the flag stays set and the reload waits for a later onResume.
        if (reloadData && !mIsLoading) {
            reloadData = false;

            resetData();
            loadFirstPage();
        }
    }


    /**
     * Returns the list and the paging state to their starting values, so the loadFirstPage that
     * follows asks for page 1. TOTAL_PAGES stays at 1 until the new first response replaces it.
     */
    private void resetData() {
        mContactsAdapter.clear();

        mCurrentPage = PAGE_START;
        TOTAL_PAGES = PAGE_START;

        mIsLoading = false;
        mIsLastPage = false;
    }


    private void loadFirstPage() {

        // Every callback path below turns the spinner off again and clears the loading flag.
        mRefreshLayout.setRefreshing(true);
        mIsLoading = true;

        // Both values are read from shared preferences under fixed keys. A missing key yields an
        // empty string, and the request is still sent.
        String authorization = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        // ContactType and SearchText are fixed, so PageNo is the only field that differs between
        // requests. LinkedHashMap keeps the fields in the order they are put.
        LinkedHashMap<String, Object> postData = new LinkedHashMap<>();
        postData.put("FirmToken", firmToken);
        postData.put("ContactType", "0");
        postData.put("SearchText", "");
        postData.put("PageNo", mCurrentPage);
        postData.put("NoOfRecordsPerPage", RemoteApi.RECORDS_PER_PAGE);

        mLawService.getContacts(postData, authorization).enqueue(new Callback<ContactsResponse>() {
            @Override
            public void onResponse(Call<ContactsResponse> call, Response<ContactsResponse> response) {
                // The screen was closed while the call ran: nothing is left to show its reply in.
                if (getActivity() == null) return;

                mRefreshLayout.setRefreshing(false);
                mIsLoading = false;

                // Retrofit leaves the body null for non-2xx codes, so the else branch handles HTTP
                // errors and can check for 401.
                if (response.body() != null) {

                    // A 2xx code other than 200 puts the status message in the empty-view text
                    // instead of rows.
                    if (response.code() == 200) {

                        if (response.body().contacts != null && response.body().contacts.size() > 0) {

                            mNoDataView.setVisibility(View.GONE);

                            mContactsAdapter.addAll(response.body().contacts);

                            int totalRecords = response.body().totalRecords;

                            TOTAL_PAGES = UtilsAndConstants.getTotalPages(totalRecords, RemoteApi.RECORDS_PER_PAGE);

                            // While pages remain, a loading footer row is appended for the scroll
                            // listener to reach. For example, mCurrentPage 1 with TOTAL_PAGES 3
                            // adds the footer, while TOTAL_PAGES 1 marks the last page instead.
                            if (mCurrentPage < TOTAL_PAGES) {
                                mContactsAdapter.addLoadingFooter();
                            } else {
                                mIsLastPage = true;
                            }

                        } else {

                            // A null or empty contacts list shows this text in place of rows.
                            mNoDataView.setText("No record found");
                            mNoDataView.setVisibility(View.VISIBLE);

                        }


                    } else {

                        mNoDataView.setText(response.message());
                        mNoDataView.setVisibility(View.VISIBLE);

                    }

                } else {

                    // A 401 whose message reads "Unauthorized", in any letter case, opens the
                    // session-expired dialog. Any other error shows its message in a general
                    // alert.
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }

                }
            }

            @Override
            public void onFailure(Call<ContactsResponse> call, Throwable t) {
                if (getActivity() == null) return;

                mRefreshLayout.setRefreshing(false);
                mIsLoading = false;

                // The request did not complete, for example a network or parsing error; the
                // exception message fills the empty-view text.
                mNoDataView.setText(t.getMessage());
                mNoDataView.setVisibility(View.VISIBLE);

            }
        });

    }


    /**
     * Fetches the page that loadMoreItems already set in mCurrentPage and appends its rows below
     * the list. Unlike loadFirstPage, it leaves the refresh spinner alone and does not set
     * mIsLoading, because loadMoreItems has already set it.
     */
    private void loadNextPage() {

        String authorization = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        LinkedHashMap<String, Object> postData = new LinkedHashMap<>();
        postData.put("FirmToken", firmToken);
        postData.put("ContactType", "0");
        postData.put("SearchText", "");
        postData.put("PageNo", mCurrentPage);
        postData.put("NoOfRecordsPerPage", RemoteApi.RECORDS_PER_PAGE);

        mLawService.getContacts(postData, authorization).enqueue(new Callback<ContactsResponse>() {
            @Override
            public void onResponse(Call<ContactsResponse> call, Response<ContactsResponse> response) {
                if (getActivity() == null) return;

                // The footer left by the previous page is removed first and is added back below
                // only if more pages remain.
                mContactsAdapter.removeLoadingFooter();
                mIsLoading = false;

                if (response.body() != null) {

                    if (response.code() == 200) {

                        if (response.body().contacts != null && response.body().contacts.size() > 0) {

                            mContactsAdapter.addAll(response.body().contacts);

                        }
                    }

                    // TOTAL_PAGES still holds the count from the first page. For example, on page
                    // 3 of 3 this sets mIsLastPage and no footer returns.
                    if (mCurrentPage < TOTAL_PAGES) {
                        mContactsAdapter.addLoadingFooter();
                    } else {
                        mIsLastPage = true;
                    }

                } else {

                    // The page was not fetched, so the next scroll asks for it again.
                    mCurrentPage -= 1;
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }

                }
            }

            @Override
            public void onFailure(Call<ContactsResponse> call, Throwable t) {
                if (getActivity() == null) return;
                // Clears the loading state so scrolling can trigger another load, of the same
                // page again.
                mContactsAdapter.removeLoadingFooter();
                mIsLoading = false;
                mCurrentPage -= 1;
            }
        });

    }

}
