/*
 * Shows one paginated list of contacts, clients, matters or invoices, chosen by the
 * "dashboard_type" extra, and fills it page by page from the remote LawService. onCreate reads the
 * type, picks one of three adapters and its click handlers, attaches the paging and refresh
 * listeners, and then requests the first page. The first-page loaders set TOTAL_PAGES from the
 * record count in the first returned item. The next-page loaders, started by the scroll listener
 * after it advances mCurrentPage, compare that page with TOTAL_PAGES to either add a loading
 * footer or mark the last page. mIsLoading, mIsLastPage, mCurrentPage and TOTAL_PAGES are shared
 * by every path, and resetData must return them to their start values before a refresh reloads
 * page one.
 */
package bradafen.lawyerpro.dashboard.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.api.LawService;
import bradafen.lawyerpro.api.RemoteApi;
import bradafen.lawyerpro.contacts.models.ContactModel;
import bradafen.lawyerpro.contacts.ui.AddContactScreen;
import bradafen.lawyerpro.dashboard.adapters.ContactsDrillDownAdapter;
import bradafen.lawyerpro.dashboard.adapters.InvoiceDrillDownAdapter;
import bradafen.lawyerpro.dashboard.adapters.MattersDrillDownAdapter;
import bradafen.lawyerpro.dashboard.models.Invoice;
import bradafen.lawyerpro.matter.models.MatterModel;
import bradafen.lawyerpro.matter.ui.AddMatterScreen;
import bradafen.lawyerpro.utilities.PaginationScrollListener;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity whose single list is driven entirely by the dashboard type string; only the adapter
 * matching that type is ever created, so the other two adapter fields stay null for the life of
 * the screen.
 */
public class DashboardDrillDownScreen extends AppCompatActivity {

    /**
     * Pages are numbered from 1; the current page and the page total both start here and go back
     * here on refresh.
     */
    private static final int PAGE_START = 1;

    private TextView mNoDataView;
    private SharedPreferences mSharedPrefs;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private LawService mLawService;
    private ContactsDrillDownAdapter contactsAdapter;
    private InvoiceDrillDownAdapter invoicesAdapter;
    private MattersDrillDownAdapter mattersAdapter;

    /**
     * True from the moment the scroll listener asks for another page until that request answers or
     * fails; while it is true, swipe-to-refresh is refused.
     */
    private boolean mIsLoading = false;
    /**
     * Set once the current page reaches TOTAL_PAGES, which tells the scroll listener through
     * isLastPage that no further page exists.
     */
    private boolean mIsLastPage = false;
    /**
     * Only a successful non-empty first page changes this; it stays at PAGE_START until then and
     * keeps the first page's value during later pages.
     */
    private int TOTAL_PAGES = PAGE_START;
    /**
     * Moved forward before each next-page request and back by one when that request fails, so the
     * number sent next time is the page still missing.
     */
    private int mCurrentPage = PAGE_START;
    /**
     * If the intent carries no type, this stays empty, no branch below matches, and no adapter is
     * set and no page is loaded.
     */
    private String mDashboardType = "";

    /**
     * The steps keep this order: views and service are bound, the type is read, the adapter
     * chosen, the listeners attached, and only then the first page requested, because the loaders
     * write to the adapter and views set up above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_drill_down_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists because the toolbar was set just before; the up arrow it shows is
        // handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = findViewById(R.id.main_recycler);
        mNoDataView = findViewById(R.id.no_result);
        mRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        mLawService = RemoteApi.getClient().create(LawService.class);
        mSharedPrefs = AppController.getInstance().getPrefsManager();
        // A vertical, non-reversed list; this same manager instance is passed to the pagination
        // listener below.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            // The type text doubles as the screen title and selects the list: "Contacts" and
            // "Clients" must match exactly, while any text containing "Matters" or "Invoices"
            // falls into those branches, for example "Open Matters" or "Billed Invoices".
            mDashboardType = intentExtras.getString("dashboard_type", "");
            ((TextView) findViewById(R.id.title_view)).setText(mDashboardType);
        }

        // Contacts and clients share one adapter and one pair of loaders; only the service method
        // called differs.
        if (mDashboardType.equals("Contacts")
                || mDashboardType.equals("Clients")) {
            contactsAdapter = new ContactsDrillDownAdapter(this);
            mRecyclerView.setAdapter(contactsAdapter);
            contactsAdapter.setOnItemListener(new ContactsDrillDownAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ContactModel contact, int position) {
                    String contactType;
                    // The contact type text becomes the string code given to the add-contact
                    // screen: "Company Contact" gives "2", "Individual" gives "3", and any other
                    // value gives "1".
                    if (contact.getContactType().equals("Company Contact"))
                        contactType = "2";
                    else if (contact.getContactType().equals("Individual"))
                        contactType = "3";
                    else
                        contactType = "1";
                    // Tapping a contact opens AddContactScreen with the contact's id and that type
                    // code, using a fade transition.
                    Intent addContactIntent = new Intent(DashboardDrillDownScreen.this, AddContactScreen.class);
                    addContactIntent.putExtra("contact_type", contactType);
                    addContactIntent.putExtra("contact_id", contact.getContactId());
                    startActivity(addContactIntent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

                @Override
                public void onMakeCallClick(ContactModel contact, int position) {
                    // The text "Not specified" counts as no number and shows a toast; any other
                    // value is put after "tel:" and sent with ACTION_DIAL, which opens the dialer
                    // with the number filled in rather than placing the call.
                    if (!contact.getPhoneNumber().equals("Not specified")) {
                        Intent phoneCallIntent = new Intent(Intent.ACTION_DIAL);
                        phoneCallIntent.setData(Uri.parse("tel:" + contact.getPhoneNumber()));
                        startActivity(phoneCallIntent);
                    } else {
                        Toast.makeText(DashboardDrillDownScreen.this, "No phone number found!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (mDashboardType.contains("Matters")) {
            mattersAdapter = new MattersDrillDownAdapter(this);
            mRecyclerView.setAdapter(mattersAdapter);
            mattersAdapter.setOnItemListener(new MattersDrillDownAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(MatterModel matter, int position) {
                    // Tapping a matter opens AddMatterScreen keyed only by the matter id.
                    Intent i = new Intent(DashboardDrillDownScreen.this, AddMatterScreen.class);
                    i.putExtra("matter_id", matter.getMatterId());
                    startActivity(i);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                }
            });
        } else if (mDashboardType.contains("Invoices")) {
            invoicesAdapter = new InvoiceDrillDownAdapter(this);
            mRecyclerView.setAdapter(invoicesAdapter);
            invoicesAdapter.setOnItemListener(new InvoiceDrillDownAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Invoice invoice, int position) {

                }
            });
        }

        // The listener reads the shared paging state through getTotalPageCount, isLastPage and
        // isLoading, and calls loadMoreItems to fetch the next page for the current type.
        mRecyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // The flag is set and the page advanced before the request goes out, so the
                // next-page loader sends the new page number and isLoading reports true until its
                // callback clears the flag.
                mIsLoading = true;
                mCurrentPage += 1;
                if (mDashboardType.equals("Contacts")
                        || mDashboardType.equals("Clients")) {
                    loadContactsOrClientsNextPage();
                } else if (mDashboardType.contains("Matters")) {
                    loadMattersNextPage();
                } else if (mDashboardType.contains("Invoices")) {
                    loadInvoicesNextPage();
                }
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

        // A refresh during a pending next-page request is refused and the spinner turned off;
        // resetting then would let the late callback append an old page to the freshly cleared
        // list.
        mRefreshLayout.setOnRefreshListener(() -> {
            if (!mIsLoading) {
                resetData();
                if (mDashboardType.equals("Contacts")
                        || mDashboardType.equals("Clients")) {
                    loadContactsOrClientsFirstPage();
                } else if (mDashboardType.contains("Matters")) {
                    loadMattersFirstPage();
                } else if (mDashboardType.contains("Invoices")) {
                    loadInvoicesFirstPage();
                }
            } else {
                mRefreshLayout.setRefreshing(false);
            }
        });


        // The first load runs with mCurrentPage still at PAGE_START.
        if (mDashboardType.equals("Contacts") ||
                mDashboardType.equals("Clients")) {
            loadContactsOrClientsFirstPage();
        } else if (mDashboardType.contains("Matters")) {
            loadMattersFirstPage();
        } else if (mDashboardType.contains("Invoices")) {
            loadInvoicesFirstPage();
        }
    }

    /**
     * The toolbar's up arrow closes this screen; every other menu item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to the previous activity (if there is any)
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears only the adapter for the current type, which is the only one created, and puts all
     * four paging fields back to their start values so the following first-page load asks for page
     * 1 without duplicating rows.
     */
    private void resetData() {
        if (mDashboardType.equals("Contacts") ||
                mDashboardType.equals("Clients")) {
            contactsAdapter.clear();
        } else if (mDashboardType.contains("Matters")) {
            mattersAdapter.clear();
        } else if (mDashboardType.contains("Invoices")) {
            invoicesAdapter.clear();
        }
        mCurrentPage = PAGE_START;
        TOTAL_PAGES = PAGE_START;
        mIsLoading = false;
        mIsLastPage = false;
    }

    /**
     * Loads page one of contacts or clients with the refresh spinner showing, fills the adapter
     * and sets the page total that later pages are checked against.
     */
    private void loadContactsOrClientsFirstPage() {
        mRefreshLayout.setRefreshing(true);
        // The authorization header is "bearer " plus a token from shared preferences, and the firm
        // token comes from a second key; every loader below builds both the same way.
        String token = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String FirmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        // LinkedHashMap keeps the parameters in insertion order: FirmToken, PageNo,
        // NoOfRecordsPerPage.
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("FirmToken", FirmToken);
        params.put("PageNo", mCurrentPage);
        params.put("NoOfRecordsPerPage", RemoteApi.RECORDS_PER_PAGE);

        // Only "Contacts" or "Clients" sets a call here; the callers reach this method only for
        // exactly those two types.
        Call<ArrayList<ContactModel>> call = null;
        if (mDashboardType.equals("Contacts")) {
            call = mLawService.getContactListForDashboard(params, token);
        } else if (mDashboardType.equals("Clients")) {
            call = mLawService.getClientListForDashboard(params, token);
        }

        call.enqueue(new Callback<ArrayList<ContactModel>>() {
            @Override
            public void onResponse(Call<ArrayList<ContactModel>> call, Response<ArrayList<ContactModel>> response) {
                mRefreshLayout.setRefreshing(false);
                // A body with code 200 and at least one item fills the list; an empty list shows
                // "No record found"; a body with another code shows the response message; with no
                // body, a 401 "Unauthorized" opens the session-expired dialog and anything else an
                // alert with the message.
                if (response.body() != null) {
                    if (response.code() == 200) {
                        if (response.body().size() > 0) {
                            mNoDataView.setVisibility(View.GONE);
                            contactsAdapter.addAll(response.body());
                            //calculating the total pages from total records
                            int totalRecords = response.body().get(0).getTotalRecords();
                            TOTAL_PAGES = UtilsAndConstants.getTotalPages(totalRecords, RemoteApi.RECORDS_PER_PAGE);
                            // A footer is added only when more pages remain; with TOTAL_PAGES 1
                            // the check 1 < 1 fails and the single page is marked last.
                            if (mCurrentPage < TOTAL_PAGES) {
                                contactsAdapter.addLoadingFooter();
                            } else {
                                mIsLastPage = true;
                            }
                        } else {
                            mNoDataView.setText("No record found");
                            mNoDataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mNoDataView.setText(response.message());
                        mNoDataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(DashboardDrillDownScreen.this);
                    } else {
                        UtilsAndConstants.showAlertDialog(DashboardDrillDownScreen.this, response.message(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ContactModel>> call, Throwable t) {
                // A network failure stops the spinner and shows the error text in the no-data
                // view; the list is left as it was.
                mRefreshLayout.setRefreshing(false);
                mNoDataView.setText(t.getMessage());
                mNoDataView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fetches the page already chosen by loadMoreItems and appends it; no spinner is shown here,
     * because the loading footer stands in for it.
     */
    private void loadContactsOrClientsNextPage() {
        String token = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String FirmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("FirmToken", FirmToken);
        params.put("PageNo", mCurrentPage);
        params.put("NoOfRecordsPerPage", RemoteApi.RECORDS_PER_PAGE);

        Call<ArrayList<ContactModel>> call = null;
        if (mDashboardType.equals("Contacts")) {
            call = mLawService.getContactListForDashboard(params, token);
        } else if (mDashboardType.equals("Clients")) {
            call = mLawService.getClientListForDashboard(params, token);
        }

        call.enqueue(new Callback<ArrayList<ContactModel>>() {
            @Override
            public void onResponse(Call<ArrayList<ContactModel>> call, Response<ArrayList<ContactModel>> response) {
                // The footer is removed and the flag cleared on every response, before the body is
                // checked, so a missing body still frees the listener for the next request.
                contactsAdapter.removeLoadingFooter();
                mIsLoading = false;

                // A body with a non-200 code or an empty list appends nothing but still reaches
                // the footer check below.
                if (response.body() != null) {
                    if (response.code() == 200) {
                        if (response.body().size() > 0) {
                            contactsAdapter.addAll(response.body());
                        }
                    }
                } else {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(DashboardDrillDownScreen.this);
                    } else {
                        UtilsAndConstants.showAlertDialog(DashboardDrillDownScreen.this, response.message(), true);
                    }
                    // After an error the page number goes back, so the next scroll asks for the same
                    // page again, and the method returns before the footer check, so no footer is
                    // re-added and mIsLastPage is left unchanged.
                    mCurrentPage -= 1;
                    return;
                }
                // TOTAL_PAGES is not recomputed here; with a total of 3, page 2 adds a footer and
                // page 3 sets mIsLastPage.
                if (mCurrentPage < TOTAL_PAGES) {
                    contactsAdapter.addLoadingFooter();
                } else {
                    mIsLastPage = true;
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ContactModel>> call, Throwable t) {
                // A failed next page removes the footer, clears the loading flag and sets the page
                // number back. mIsLastPage stays false, so further scrolling asks for the same
                // page again.
                contactsAdapter.removeLoadingFooter();
                mIsLoading = false;
                mCurrentPage -= 1;
            }
        });
    }

    /**
     * Same flow as the contacts first page, plus a FilterType taken from the exact type text:
     * "Open Matters" sends "Open", "Closed Matters" sends "Closed", and any other type containing
     * "Matters" sends "All".
     */
    private void loadMattersFirstPage() {
        mRefreshLayout.setRefreshing(true);
        String token = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String FirmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("FirmToken", FirmToken);
        if (mDashboardType.equals("Open Matters")) {
            params.put("FilterType", "Open");
        } else if (mDashboardType.equals("Closed Matters")) {
            params.put("FilterType", "Closed");
        } else {
            params.put("FilterType", "All");
        }
        params.put("PageNo", mCurrentPage);
        params.put("NoOfRecordsPerPage", RemoteApi.RECORDS_PER_PAGE);

        // Matters use one endpoint for every filter, so the call is made and queued in one step.
        mLawService.getMatterListForDashboard(params, token).enqueue(new Callback<ArrayList<MatterModel>>() {
            @Override
            public void onResponse(Call<ArrayList<MatterModel>> call, Response<ArrayList<MatterModel>> response) {
                mRefreshLayout.setRefreshing(false);
                // The response is handled the same way as for contacts: a non-empty 200 body fills
                // the list and sets the page total, and other outcomes show a message or dialog.
                if (response.body() != null) {
                    if (response.code() == 200) {
                        if (response.body().size() > 0) {
                            mNoDataView.setVisibility(View.GONE);
                            mattersAdapter.addAll(response.body());
                            //calculating the total pages from total records
                            int totalRecords = response.body().get(0).getTotalRecords();
                            TOTAL_PAGES = UtilsAndConstants.getTotalPages(totalRecords, RemoteApi.RECORDS_PER_PAGE);
                            if (mCurrentPage < TOTAL_PAGES) {
                                mattersAdapter.addLoadingFooter();
                            } else {
                                mIsLastPage = true;
                            }
                        } else {
                            mNoDataView.setText("No record found");
                            mNoDataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mNoDataView.setText(response.message());
                        mNoDataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(DashboardDrillDownScreen.this);
                    } else {
                        UtilsAndConstants.showAlertDialog(DashboardDrillDownScreen.this, response.message(), true);
                    }
                    return;
                }
            }

            @Override
            public void onFailure(Call<ArrayList<MatterModel>> call, Throwable t) {
                mRefreshLayout.setRefreshing(false);
                mNoDataView.setText(t.getMessage());
                mNoDataView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds the same FilterType as the first page from the same type text, so every page of one
     * list uses one filter; the page number was already advanced by loadMoreItems.
     */
    private void loadMattersNextPage() {
        String token = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String FirmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("FirmToken", FirmToken);
        if (mDashboardType.equals("Open Matters")) {
            params.put("FilterType", "Open");
        } else if (mDashboardType.equals("Closed Matters")) {
            params.put("FilterType", "Closed");
        } else {
            params.put("FilterType", "All");
        }
        params.put("PageNo", mCurrentPage);
        params.put("NoOfRecordsPerPage", RemoteApi.RECORDS_PER_PAGE);

        mLawService.getMatterListForDashboard(params, token).enqueue(new Callback<ArrayList<MatterModel>>() {
            @Override
            public void onResponse(Call<ArrayList<MatterModel>> call, Response<ArrayList<MatterModel>> response) {
                // As with contacts, footer removal and clearing the flag come first on every
                // response.
                mattersAdapter.removeLoadingFooter();
                mIsLoading = false;

                if (response.body() != null) {
                    if (response.code() == 200) {
                        if (response.body().size() > 0) {
                            mattersAdapter.addAll(response.body());
                        }
                    }
                } else {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(DashboardDrillDownScreen.this);
                    } else {
                        UtilsAndConstants.showAlertDialog(DashboardDrillDownScreen.this, response.message(), true);
                    }
                    // As in the contact loader, a missing body moves the page back one and returns
                    // before the footer check.
                    mCurrentPage -= 1;
                    return;
                }

                // Compared against the total set by the first page; reaching it stops further
                // paging.
                if (mCurrentPage < TOTAL_PAGES) {
                    mattersAdapter.addLoadingFooter();
                } else {
                    mIsLastPage = true;
                }
            }

            @Override
            public void onFailure(Call<ArrayList<MatterModel>> call, Throwable t) {
                // A failed request frees the listener and moves the page back, so the next scroll
                // asks for the same page again.
                mattersAdapter.removeLoadingFooter();
                mIsLoading = false;
                mCurrentPage -= 1;
            }
        });
    }

    /**
     * Same flow as the other first-page loaders; the four exact invoice type names map to the
     * filters "Billed", "Realised", "Outstanding" and "Unbilled", and any other type containing
     * "Invoices" sends an empty FilterType.
     */
    private void loadInvoicesFirstPage() {
        mRefreshLayout.setRefreshing(true);
        String token = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String FirmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("FirmToken", FirmToken);
        if (mDashboardType.equals("Billed Invoices")) {
            params.put("FilterType", "Billed");
        } else if (mDashboardType.equals("Realised Invoices")) {
            params.put("FilterType", "Realised");
        } else if (mDashboardType.equals("Outstanding Invoices")) {
            params.put("FilterType", "Outstanding");
        } else if (mDashboardType.equals("Unbilled Invoices")) {
            params.put("FilterType", "Unbilled");
        } else {
            params.put("FilterType", "");
        }
        params.put("PageNo", mCurrentPage);
        params.put("NoOfRecordsPerPage", RemoteApi.RECORDS_PER_PAGE);

        // The response is handled the same way as for contacts and matters, with invoice items
        // supplying the record count.
        mLawService.getInvoiceListForDashboard(params, token).enqueue(new Callback<ArrayList<Invoice>>() {
            @Override
            public void onResponse(Call<ArrayList<Invoice>> call, Response<ArrayList<Invoice>> response) {
                mRefreshLayout.setRefreshing(false);
                if (response.body() != null) {
                    if (response.code() == 200) {
                        if (response.body().size() > 0) {
                            mNoDataView.setVisibility(View.GONE);
                            invoicesAdapter.addAll(response.body());
                            //calculating the total pages from total records
                            int totalRecords = response.body().get(0).getTotalRecords();
                            TOTAL_PAGES = UtilsAndConstants.getTotalPages(totalRecords, RemoteApi.RECORDS_PER_PAGE);
                            if (mCurrentPage < TOTAL_PAGES) {
                                invoicesAdapter.addLoadingFooter();
                            } else {
                                mIsLastPage = true;
                            }
                        } else {
                            mNoDataView.setText("No record found");
                            mNoDataView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mNoDataView.setText(response.message());
                        mNoDataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(DashboardDrillDownScreen.this);
                    } else {
                        UtilsAndConstants.showAlertDialog(DashboardDrillDownScreen.this, response.message(), true);
                    }
                    return;
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Invoice>> call, Throwable t) {
                mRefreshLayout.setRefreshing(false);
                mNoDataView.setText(t.getMessage());
                mNoDataView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Next-page loader for invoices; it repeats the first page's filter mapping so every page
     * requests the same invoice set.
     */
    private void loadInvoicesNextPage() {
        String token = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String FirmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("FirmToken", FirmToken);
        if (mDashboardType.equals("Billed Invoices")) {
            params.put("FilterType", "Billed");
        } else if (mDashboardType.equals("Realised Invoices")) {
            params.put("FilterType", "Realised");
        } else if (mDashboardType.equals("Outstanding Invoices")) {
            params.put("FilterType", "Outstanding");
        } else if (mDashboardType.equals("Unbilled Invoices")) {
            params.put("FilterType", "Unbilled");
        } else {
            params.put("FilterType", "");
        }
        params.put("PageNo", mCurrentPage);
        params.put("NoOfRecordsPerPage", RemoteApi.RECORDS_PER_PAGE);

        mLawService.getInvoiceListForDashboard(params, token).enqueue(new Callback<ArrayList<Invoice>>() {
            @Override
            public void onResponse(Call<ArrayList<Invoice>> call, Response<ArrayList<Invoice>> response) {
                // Footer removal and clearing the loading flag happen before any other check, so
                // every answer frees the listener.
                invoicesAdapter.removeLoadingFooter();
                mIsLoading = false;

                if (response.body() != null) {
                    if (response.code() == 200) {
                        if (response.body().size() > 0) {
                            invoicesAdapter.addAll(response.body());
                        }
                    }
                } else {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(DashboardDrillDownScreen.this);
                    } else {
                        UtilsAndConstants.showAlertDialog(DashboardDrillDownScreen.this, response.message(), true);
                    }
                    // A missing body moves the page back so the next scroll asks for it again, and
                    // returns before the footer check.
                    mCurrentPage -= 1;
                    return;
                }

                // A footer is added while pages remain; the page equal to TOTAL_PAGES ends paging.
                if (mCurrentPage < TOTAL_PAGES) {
                    invoicesAdapter.addLoadingFooter();
                } else {
                    mIsLastPage = true;
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Invoice>> call, Throwable t) {
                // On a network failure the footer goes, the flag clears and the page moves back,
                // leaving mIsLastPage unchanged.
                invoicesAdapter.removeLoadingFooter();
                mIsLoading = false;
                mCurrentPage -= 1;
            }
        });
    }
}
