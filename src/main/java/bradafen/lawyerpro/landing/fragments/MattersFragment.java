/*
 * Shows the firm's legal matters in a paged vertical list, loaded from the remote service one page
 * at a time. onCreateView builds the list, attaches a scroll listener and pull-to-refresh, and
 * requests page 1 through loadFirstPage. The scroll listener raises mCurrentPage and calls
 * loadNextPage to append further pages. Both loaders send the same request body and share
 * mIsLoading, mIsLastPage, mCurrentPage and TOTAL_PAGES with the listener. The static reloadData
 * flag asks the next onResume to run resetData and then loadFirstPage.
 */
package bradafen.lawyerpro.landing.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.api.LawService;
import bradafen.lawyerpro.api.RemoteApi;
import bradafen.lawyerpro.matter.adapter.MattersAdapter;
import bradafen.lawyerpro.matter.models.MatterDetails;
import bradafen.lawyerpro.utilities.PaginationScrollListener;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MattersFragment extends Fragment {

    /**
     * Static and shared by every instance. When it is true, onResume resets the list and reloads
     * page 1, but only if no load is running.
     */
    public static boolean reloadData;

    private LawService mLawService;
    private SwipeRefreshLayout mRefreshLayout;
    private MattersAdapter mMattersAdapter;
    private RecyclerView mRecyclerView;
    private SharedPreferences mSharedPrefs;
    private TextView mNoDataView;

    /**
     * True while a request is pending. The scroll listener, the refresh gesture and onResume test
     * it before starting another load.
     */
    private boolean mIsLoading = false;
    private boolean mIsLastPage = false;
    /**
     * Page count derived from the first page's totalRecords; loadNextPage only reads it.
     */
    private int TOTAL_PAGES = 1;
    /**
     * One-based number of the latest page asked for. It is raised before loadNextPage and lowered
     * when that page fails.
     */
    private int mCurrentPage = PAGE_START;
    private static final int PAGE_START = 1;


    public MattersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the contacts list layout, which provides the recycler, empty-text and refresh
        // ids looked up below.
        View view = inflater.inflate(R.layout.contacts_fragment, container, false);

        mRecyclerView = view.findViewById(R.id.main_recycler);
        mNoDataView = view.findViewById(R.id.no_result);
        mRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        // Cleared because page 1 is fetched below in any case. A flag left set would trigger a
        // second reset and reload at a later onResume.
        reloadData=false;

        mLawService = RemoteApi.getClient().create(LawService.class);

        mSharedPrefs = AppController.getInstance().getPrefsManager();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mMattersAdapter = new MattersAdapter(getActivity());
        mRecyclerView.setAdapter(mMattersAdapter);

        mRecyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                // Set before the call so the scroll listener does not start another load. The page
                // callbacks clear it.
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
                    if (!mIsLoading) {
                        resetData();
                        loadFirstPage();
                    } else {
                        // The pull gesture has already shown the spinner, so it is hidden when the
                        // refresh is skipped during a pending load.
                        mRefreshLayout.setRefreshing(false);
                    }
                }
        );


        loadFirstPage();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMattersAdapter.setOnItemListener(new MattersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MatterDetails item, int position) {

            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // While a load is running, the flag is kept and the reload waits for a later onResume.
        if (reloadData && !mIsLoading) {
            reloadData = false;

            resetData();
            loadFirstPage();
        }
    }


    /**
     * Restores the empty list and starting paging state, so the loadFirstPage that follows asks
     * for page 1. TOTAL_PAGES stays at 1 until the next first-page reply.
     */
    private void resetData() {
        mMattersAdapter.clear();

        mCurrentPage = PAGE_START;
        TOTAL_PAGES = PAGE_START;

        mIsLoading = false;
        mIsLastPage = false;
    }


    private void loadFirstPage() {

        // Each callback path below hides the spinner again and clears the loading flag.
        mRefreshLayout.setRefreshing(true);
        mIsLoading = true;

        // Read from shared preferences under fixed keys. A missing key gives an empty string, and
        // the call goes ahead anyway.
        String authorization = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        // MatterTypeId and SearchText never change here; PageNo is the only field that differs
        // between requests.
        LinkedHashMap<String, Object> postData = new LinkedHashMap<>();
        postData.put("FirmToken", firmToken);
        postData.put("MatterTypeId", "0");
        postData.put("SearchText", "");
        postData.put("PageNo", mCurrentPage);
        postData.put("NoOfRecordsPerPage", RemoteApi.RECORDS_PER_PAGE);

        mLawService.getMatters(postData, authorization).enqueue(new Callback<ArrayList<MatterDetails>>() {
            @Override
            public void onResponse(Call<ArrayList<MatterDetails>> call, Response<ArrayList<MatterDetails>> response) {
                // The screen was closed while the call ran: nothing is left to show its reply in.
                if (getActivity() == null) return;

                mRefreshLayout.setRefreshing(false);
                mIsLoading = false;

                // Retrofit gives a null body for non-2xx codes, so the else branch deals with HTTP
                // errors, including the 401 check.
                if (response.body() != null) {

                    if (response.code() == 200) {

                        // The body is the list of matters itself, so an empty array shows the
                        // no-record text.
                        if (response.body() != null && response.body().size() > 0) {

                            mNoDataView.setVisibility(View.GONE);

                            mMattersAdapter.addAll(response.body());

                            // The total record count is carried on every item; read it from the first
                            int totalRecords = response.body().get(0).getTotalRecords();

                            TOTAL_PAGES = UtilsAndConstants.getTotalPages(totalRecords, RemoteApi.RECORDS_PER_PAGE);

                            // Example: after page 1 with TOTAL_PAGES 2, a loading footer is added
                            // for scrolling to reach. With TOTAL_PAGES 1, mIsLastPage is set and
                            // no footer is added.
                            if (mCurrentPage < TOTAL_PAGES) {
                                mMattersAdapter.addLoadingFooter();
                            } else {
                                mIsLastPage = true;
                            }

                        } else {

                            mNoDataView.setText("No record found");
                            mNoDataView.setVisibility(View.VISIBLE);

                        }


                    } else {

                        // A 2xx code other than 200 shows the status message in place of rows.
                        mNoDataView.setText(response.message());
                        mNoDataView.setVisibility(View.VISIBLE);

                    }

                } else {

                    // A 401 whose message matches "Unauthorized", ignoring case, opens the
                    // session-expired dialog. Other errors show their message in a general alert.
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }

                }
            }

            @Override
            public void onFailure(Call<ArrayList<MatterDetails>> call, Throwable t) {
                if (getActivity() == null) return;

                mRefreshLayout.setRefreshing(false);
                mIsLoading = false;

                // The request did not complete, so the exception message is shown where the list
                // would be.
                mNoDataView.setText(t.getMessage());
                mNoDataView.setVisibility(View.VISIBLE);

            }
        });

    }


    /**
     * Requests the page loadMoreItems already set in mCurrentPage and appends it. mIsLoading is
     * already true, and the refresh spinner is not used here.
     */
    private void loadNextPage() {

        String authorization = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        LinkedHashMap<String, Object> postData = new LinkedHashMap<>();
        postData.put("FirmToken", firmToken);
        postData.put("MatterTypeId", "0");
        postData.put("SearchText", "");
        postData.put("PageNo", mCurrentPage);
        postData.put("NoOfRecordsPerPage", RemoteApi.RECORDS_PER_PAGE);

        mLawService.getMatters(postData, authorization).enqueue(new Callback<ArrayList<MatterDetails>>() {
            @Override
            public void onResponse(Call<ArrayList<MatterDetails>> call, Response<ArrayList<MatterDetails>> response) {
                if (getActivity() == null) return;

                // The footer from the previous page comes off first; it is added back below only
                // if more pages follow.
                mMattersAdapter.removeLoadingFooter();
                mIsLoading = false;

                if (response.body() != null) {

                    if (response.code() == 200) {

                        if (response.body() != null && response.body().size() > 0) {

                            mMattersAdapter.addAll(response.body());

                        }
                    }

                    // Compared with the count from the first page. For example, reaching page 2 of
                    // 2 sets mIsLastPage and adds no footer.
                    if (mCurrentPage < TOTAL_PAGES) {
                        mMattersAdapter.addLoadingFooter();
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
            public void onFailure(Call<ArrayList<MatterDetails>> call, Throwable t) {
                if (getActivity() == null) return;
                // Scrolling may trigger another load, of the same page again.
                mMattersAdapter.removeLoadingFooter();
                mIsLoading = false;
                mCurrentPage -= 1;
            }
        });

    }


}
