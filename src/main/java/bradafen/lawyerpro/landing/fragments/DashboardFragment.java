/*
 * Builds a dashboard screen that shows contact, matter, review and invoice summaries plus three
 * filterable pie charts, all fetched through Retrofit calls on LawService. After the layout is
 * inflated, stored boolean flags decide which sections stay visible. Then one sequential chain of
 * requests begins: contacts, matters, reviews, invoices, teams, then the productivity, billable
 * and activity-by-time charts, each response handler starting the next request only on a 200
 * reply. The shared progress dialog is shown when the chain starts and is dismissed where the
 * chain stops or at the teams step. Each chart can later be reloaded alone from its search button,
 * or once when scrolled into view, using team, month and year spinners that index into mTeamsList
 * and mYearsList.
 */
package bradafen.lawyerpro.landing.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.api.LawService;
import bradafen.lawyerpro.api.RemoteApi;
import bradafen.lawyerpro.dashboard.models.ChartInput;
import bradafen.lawyerpro.dashboard.models.ContactDashboardModel;
import bradafen.lawyerpro.dashboard.models.InvoiceDashboardModel;
import bradafen.lawyerpro.dashboard.models.MatterDashboardModel;
import bradafen.lawyerpro.dashboard.models.PieChartModel;
import bradafen.lawyerpro.dashboard.models.ReviewDashboardModel;
import bradafen.lawyerpro.dashboard.models.Team;
import bradafen.lawyerpro.dashboard.ui.DashboardDrillDownScreen;
import bradafen.lawyerpro.landing.ui.CustomAlertDialog;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own click listener for the three chart search buttons; all views and request
 * setup happen in onCreateView, and every network callback writes straight into rootView.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private NestedScrollView mScrollView;
    /**
     * Set to true the first time the matching pie container lies fully inside the scroll window,
     * so the scroll listener requests that chart only once; nothing in this class resets them.
     */
    private boolean mProductivityPieScrolled;
    private boolean mActivityByTimePieScrolled;
    /**
     * One non-cancelable spinner dialog shared by every request; show and dismiss calls are spread
     * across the callbacks, so moving a step in the chain means moving its dismiss with it.
     */
    private ProgressDialog mProgressDialog;
    private LawService mLawService;
    private SharedPreferences mSharedPrefs;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Index 0 is always the "All Teams" placeholder with id "0", followed by the server's teams in
     * response order; the team spinners list names in the same order, so a spinner position
     * indexes straight into this list.
     */
    ArrayList<Team> mTeamsList;
    private List<String> mMonthsList;
    /**
     * Years as strings from the current year down to 2010 inclusive, newest first; a year spinner
     * position is looked up here to get the year sent to the chart requests.
     */
    private ArrayList<String> mYearsList;

    /**
     * Each row of three spinners filters one chart; within one kind (team, month or year) all
     * three spinners share one adapter, so equal positions mean equal values.
     */
    private Spinner mProductivityTeamsSpinner, mProductivityMonthSpinner, mProductivityYearSpinner;
    private Spinner mBillableTeamsSpinner, mBillableMonthSpinner, mBillableYearSpinner;
    private Spinner mActivityByTimeTeamsSpinner, mActivityByTimeMonthSpinner, mActivityByTimeYearSpinner;

    /**
     * Chart slice colors, built once in onCreateView and handed to every PieDataSet.
     */
    private ArrayList<Integer> mColorBunch;

    @Override
    public void onAttach(Context attachingContext) {
        super.onAttach(attachingContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.landing_dashboard_contents, viewGroup, false);

        // Both are taken once here and reused by every request method below.
        mSharedPrefs = AppController.getInstance().getPrefsManager();
        mLawService = RemoteApi.getClient().create(LawService.class);

        mRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        mProductivityTeamsSpinner = rootView.findViewById(R.id.team_1);
        mProductivityMonthSpinner = rootView.findViewById(R.id.month_1);
        mProductivityYearSpinner = rootView.findViewById(R.id.year_1);

        mBillableTeamsSpinner = rootView.findViewById(R.id.team_2);
        mBillableMonthSpinner = rootView.findViewById(R.id.month_2);
        mBillableYearSpinner = rootView.findViewById(R.id.year_2);

        mActivityByTimeTeamsSpinner = rootView.findViewById(R.id.team_3);
        mActivityByTimeMonthSpinner = rootView.findViewById(R.id.month_3);
        mActivityByTimeYearSpinner = rootView.findViewById(R.id.year_3);

        Button productivitySearch = rootView.findViewById(R.id.search_1);
        Button billableUnbillableSearch = rootView.findViewById(R.id.search_2);
        Button activityByTimeSearch = rootView.findViewById(R.id.search_3);

        // All three buttons route to onClick, which tells them apart by view id.
        productivitySearch.setOnClickListener(this);
        billableUnbillableSearch.setOnClickListener(this);
        activityByTimeSearch.setOnClickListener(this);

        // Must run before the request chain: it creates mTeamsList, which getTeamsData clears, and
        // fills mYearsList and the month and year adapters whose positions the chart requests
        // read.
        setMonthsAndYearsFilterDropDowns();

        // getBoolean defaults to false, so a missing key hides the section just as a stored false
        // does; the request chain still runs and fills the hidden views.
        if (!mSharedPrefs.getBoolean("LzE5Mi4xNjgu2", false)) {
            rootView.findViewById(R.id.contact_label).setVisibility(View.GONE);
            rootView.findViewById(R.id.contacts_date_range_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.contact_dash).setVisibility(View.GONE);
        }

        // Same rule for the matter section: an absent or false flag hides its label, range line
        // and panel.
        if (!mSharedPrefs.getBoolean("LzE5Mi4xNjgu3", false)) {
            rootView.findViewById(R.id.matter_label).setVisibility(View.GONE);
            rootView.findViewById(R.id.matters_date_range_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.matter_dash).setVisibility(View.GONE);
        }

        // Same rule for the review section.
        if (!mSharedPrefs.getBoolean("LzE5Mi4xNjgu4", false)) {
            rootView.findViewById(R.id.review_label).setVisibility(View.GONE);
            rootView.findViewById(R.id.review_date_range_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.review_dash).setVisibility(View.GONE);
        }

        // Same rule for the invoice section, which has two panels to hide.
        if (!mSharedPrefs.getBoolean("LzE5Mi4xNjgu5", false)) {
            rootView.findViewById(R.id.invoice_label).setVisibility(View.GONE);
            rootView.findViewById(R.id.date_range_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.invoice_dash1).setVisibility(View.GONE);
            rootView.findViewById(R.id.invoice_dash2).setVisibility(View.GONE);
        }

        LinearLayout productivityPieContainer = rootView.findViewById(R.id.pie1);
        LinearLayout billablePieContainer = rootView.findViewById(R.id.pie2);
        LinearLayout activityByTimePieContainer = rootView.findViewById(R.id.pie3);

        // A single flag governs all three chart containers together.
        if (!mSharedPrefs.getBoolean("LzE5Mi4xNjgu6", false)) {
            productivityPieContainer.setVisibility(View.GONE);
            billablePieContainer.setVisibility(View.GONE);
            activityByTimePieContainer.setVisibility(View.GONE);
        }

        // Load a pie chart's data once, the first time it scrolls fully into view
        mScrollView = rootView.findViewById(R.id.nested_scroll);
        // The listener fires on every scroll change, so the two flags guard against repeat loads.
        // The productivity request passes true so it does not start the billable and activity
        // chain; the billable chart is not watched here and loads only through the chain or its
        // search button.
        mScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (isViewVisible(productivityPieContainer) && !mProductivityPieScrolled) {
                mProductivityPieScrolled = true;
                getProductivityRevenueData(true);
            }
            if (isViewVisible(activityByTimePieContainer) && !mActivityByTimePieScrolled) {
                // The activity request starts nothing after it, so loading it here repeats only
                // that chart's request.
                mActivityByTimePieScrolled = true;
                getClientActivityByTimeData();
            }
        });

        // The swipe indicator is cleared at once; the progress dialog shown by
        // getContactDashboardData takes over while the whole chain reruns from contacts.
        mRefreshLayout.setOnRefreshListener(() -> {
            mRefreshLayout.setRefreshing(false);
            getContactDashboardData();
        });

        // Not cancelable, so it stays up until a callback dismisses it.
        mProgressDialog = new ProgressDialog(getActivity(), R.style.CustomProgressBarTheme);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Colors must exist before any chart callback passes them to setColors.
        generateColorBunch();
        // Starts the chain; every later step is triggered from the previous step's response
        // handler.
        getContactDashboardData();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns true only when the view's top and bottom both lie strictly inside the scroll window.
     * Example: with the window spanning 800 to 2000, a view at y 900 with height 600 spans 900 to
     * 1500 and counts; at y 1700 it spans 1700 to 2300 and does not.
     */
    private boolean isViewVisible(View view) {
        Rect scrollBounds = new Rect();
        // For a scroll view the drawing rect is the visible window offset by the current scroll
        // position, so its top grows as the user scrolls down.
        mScrollView.getDrawingRect(scrollBounds);
        float top = view.getY();
        float bottom = top + view.getHeight();

        // Strict comparisons mean a view whose edge sits exactly on the window edge is not counted
        // as visible.
        return scrollBounds.top < top && scrollBounds.bottom > bottom;
    }

    /**
     * Concatenates six library palettes in a fixed order; a data set cycles through the list by
     * index, so slice i gets color i modulo the list size and the first slices always take the
     * colorful palette.
     */
    private void generateColorBunch() {
        mColorBunch = new ArrayList<>();
        for (int color : ColorTemplate.COLORFUL_COLORS) {
            mColorBunch.add(color);
        }
        for (int color : ColorTemplate.JOYFUL_COLORS) {
            mColorBunch.add(color);
        }
        for (int color : ColorTemplate.MATERIAL_COLORS) {
            mColorBunch.add(color);
        }
        for (int color : ColorTemplate.VORDIPLOM_COLORS) {
            mColorBunch.add(color);
        }
        for (int color : ColorTemplate.PASTEL_COLORS) {
            mColorBunch.add(color);
        }
        for (int color : ColorTemplate.LIBERTY_COLORS) {
            mColorBunch.add(color);
        }
    }

    /**
     * Fills the month and year spinners and moves each month spinner to the current month; the
     * team spinners get their adapter later, in getTeamsData.
     */
    private void setMonthsAndYearsFilterDropDowns() {
        mTeamsList = new ArrayList<>();
        mMonthsList = new ArrayList<>();
        mYearsList = new ArrayList<>();
        // Arrays.asList returns a fixed-size list backed by the resource array, replacing the
        // empty list created just above.
        mMonthsList = Arrays.asList(getResources().getStringArray(R.array.months_array));
        Calendar calendar = Calendar.getInstance();
        // Counts down, so position 0 is the current year and the last position is 2010; a year
        // spinner left untouched therefore requests the current year.
        for (int i = calendar.get(Calendar.YEAR); i >= 2010; i--) {
            mYearsList.add(Integer.toString(i));
        }

        // One adapter per kind is shared by all three spinners, which keeps positions comparable
        // across the charts.
        ArrayAdapter<String> monthsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mMonthsList);
        monthsAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        ArrayAdapter<String> yearsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mYearsList);
        yearsAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        mProductivityMonthSpinner.setAdapter(monthsAdapter);
        mBillableMonthSpinner.setAdapter(monthsAdapter);
        mActivityByTimeMonthSpinner.setAdapter(monthsAdapter);
        mProductivityYearSpinner.setAdapter(yearsAdapter);
        mBillableYearSpinner.setAdapter(yearsAdapter);
        mActivityByTimeYearSpinner.setAdapter(yearsAdapter);

        // Calendar.MONTH is zero-based and is used directly as a spinner position; the chart
        // requests add one back when sending the month.
        int currentMonthIndex = calendar.get(Calendar.MONTH);
        mProductivityMonthSpinner.setSelection(currentMonthIndex);
        mBillableMonthSpinner.setSelection(currentMonthIndex);
        mActivityByTimeMonthSpinner.setSelection(currentMonthIndex);
    }

    /**
     * First step of the chain: shows the progress dialog, fills the contact counts and date
     * ranges, then moves on to getMatterDashboardData. Any error response or failure dismisses the
     * dialog and ends the chain there.
     */
    private void getContactDashboardData() {
        mProgressDialog.show();
        // The stored token string is sent prefixed with "bearer "; a missing key yields an empty
        // string after the prefix.
        String authToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        // A one-entry map carrying the firm token under the name "FirmToken", passed with the
        // bearer string to each summary call.
        LinkedHashMap<String, String> firmTokenMap = new LinkedHashMap<>();
        firmTokenMap.put("FirmToken", firmToken);

        Call<ContactDashboardModel> dashboardCall = mLawService.getContactDashboard(firmTokenMap, authToken);
        // On Android, Retrofit runs the call in the background and delivers onResponse or
        // onFailure on the main thread, which is why the handlers can touch views directly.
        dashboardCall.enqueue(new Callback<ContactDashboardModel>() {
            @Override
            public void onResponse(Call<ContactDashboardModel> call, Response<ContactDashboardModel> response) {
                // The screen was closed while the call ran: nothing is left to show its reply in.
                if (getActivity() == null) return;
                // Retrofit leaves the body null for non-2xx responses, so HTTP errors take the
                // outer else; a parsed body with a code other than 200 takes the inner else.
                if (response.body() != null) {
                    if (response.code() == 200) {
                        ContactDashboardModel contactDashboardData = response.body();
                        if (contactDashboardData != null) {
                            ((TextView) rootView.findViewById(R.id.contacts_date_range_view)).setText("Contact Summary From " +
                                    contactDashboardData.getFromDate() + " to " + contactDashboardData.getToDate());
                            ((TextView) rootView.findViewById(R.id.common_date_range_view)).setText("From " +
                                    contactDashboardData.getFromDate() + " to " + contactDashboardData.getToDate());
                            TextView totalContactsView = rootView.findViewById(R.id.total_contacts_view);
                            TextView totalClientsView = rootView.findViewById(R.id.total_clients_view);
                            // The newline stacks the count above its caption, e.g. 152 becomes
                            // "152\nTotal Contacts".
                            totalContactsView.setText(contactDashboardData.getTotalContacts() + "\nTotal Contacts");
                            totalClientsView.setText(contactDashboardData.getTotalClients() + "\nTotal Clients");

                            // Both counts open the drill-down screen, told which list to show by
                            // the "dashboard_type" extra.
                            totalContactsView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getActivity(), DashboardDrillDownScreen.class);
                                    intent.putExtra("dashboard_type", "Contacts");
                                    startActivity(intent);
                                }
                            });

                            totalClientsView.setOnClickListener(view -> {
                                Intent intent = new Intent(getActivity(), DashboardDrillDownScreen.class);
                                intent.putExtra("dashboard_type", "Clients");
                                startActivity(intent);
                            });
                        } else {
                            UtilsAndConstants.showAlertDialog(getActivity(), "Contacts: No data found!", true);
                        }

                        // Runs after the data branch and after the "No data found" alert alike, so
                        // a missing summary does not stop the chain.
                        getMatterDashboardData();
                    } else {
                        // A non-200 body stops the chain here, so the dialog has to be dismissed
                        // now.
                        mProgressDialog.dismiss();
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                } else {
                    mProgressDialog.dismiss();
                    // Only a 401 whose status message is "Unauthorized", in any letter case, gets
                    // the session-expired dialog; any other 401 shows its plain message.
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ContactDashboardModel> call, Throwable t) {
                if (getActivity() == null) return;
                // A network or parse failure ends the chain, so the dialog is dismissed before the
                // message is shown.
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(getActivity(), t.getMessage(), true);
            }
        });
    }

    /**
     * Second step: fills the all, open and closed matter counts, makes the matter panel open a
     * filter menu, then calls getReviewDashboardData; errors end the chain just as in the contact
     * step.
     */
    private void getMatterDashboardData() {
        String authToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> firmTokenMap = new LinkedHashMap<>();
        firmTokenMap.put("FirmToken", firmToken);

        Call<MatterDashboardModel> dashboardCall = mLawService.getMatterDashboard(firmTokenMap, authToken);
        dashboardCall.enqueue(new Callback<MatterDashboardModel>() {
            @Override
            public void onResponse(Call<MatterDashboardModel> call, Response<MatterDashboardModel> response) {
                if (getActivity() == null) return;
                if (response.body() != null) {
                    if (response.code() == 200) {
                        MatterDashboardModel matterDashboardData = response.body();
                        if (matterDashboardData != null) {
                            ((TextView) rootView.findViewById(R.id.matters_date_range_view)).setText("Matter Summary From " +
                                    matterDashboardData.getFromDate() + " to " + matterDashboardData.getToDate());
                            TextView allData = rootView.findViewById(R.id.all_data_view);
                            TextView openData = rootView.findViewById(R.id.open_data_view);
                            TextView closedData = rootView.findViewById(R.id.closed_data_view);
                            allData.setText(String.valueOf(matterDashboardData.getAll()));
                            openData.setText(String.valueOf(matterDashboardData.getOpen()));
                            closedData.setText(String.valueOf(matterDashboardData.getClosed()));

                            LinearLayout matterDash = rootView.findViewById(R.id.matter_dash);
                            // A tap shows a popup anchored on the panel; the chosen item decides
                            // which matter list the drill-down screen opens.
                            matterDash.setOnClickListener(view -> {
                                PopupMenu popup = new PopupMenu(getActivity(), view);
                                MenuInflater inflater = popup.getMenuInflater();
                                inflater.inflate(R.menu.matter_filter_menu, popup.getMenu());
                                popup.setOnMenuItemClickListener(menuItem -> {
                                    String dashboardType;
                                    // Any item other than action_all and action_open maps to
                                    // "Closed Matters".
                                    if (menuItem.getItemId() == R.id.action_all) {
                                        dashboardType = "All Matters";
                                    } else if (menuItem.getItemId() == R.id.action_open) {
                                        dashboardType = "Open Matters";
                                    } else {
                                        dashboardType = "Closed Matters";
                                    }
                                    Intent intent = new Intent(getActivity(), DashboardDrillDownScreen.class);
                                    intent.putExtra("dashboard_type", dashboardType);
                                    startActivity(intent);
                                    // getActivity is read again at tap time; the fade replaces the
                                    // default activity transition.
                                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    return true;
                                });
                                popup.show();
                            });
                        } else {
                            UtilsAndConstants.showAlertDialog(getActivity(), "Matters: No data found!", true);
                        }

                        // Reached even when the body was missing, as in the contact step.
                        getReviewDashboardData();
                    } else {
                        mProgressDialog.dismiss();
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                } else {
                    mProgressDialog.dismiss();
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<MatterDashboardModel> call, Throwable t) {
                if (getActivity() == null) return;
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(getActivity(), t.getMessage(), true);
            }
        });
    }

    /**
     * Third step: shows available and utilized hours with a trend arrow, then calls
     * getInvoicesDashboardData; errors end the chain as in the earlier steps.
     */
    private void getReviewDashboardData() {
        String authToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> firmTokenMap = new LinkedHashMap<>();
        firmTokenMap.put("FirmToken", firmToken);

        Call<ReviewDashboardModel> dashboardCall = mLawService.getReviewDashboard(firmTokenMap, authToken);
        dashboardCall.enqueue(new Callback<ReviewDashboardModel>() {
            @Override
            public void onResponse(Call<ReviewDashboardModel> call, Response<ReviewDashboardModel> response) {
                if (getActivity() == null) return;
                if (response.body() != null) {
                    if (response.code() == 200) {
                        ReviewDashboardModel reviewDashboardData = response.body();
                        if (reviewDashboardData != null) {
                            ((TextView) rootView.findViewById(R.id.review_date_range_view)).setText("Review Summary From " +
                                    reviewDashboardData.getFromDate() + " to " + reviewDashboardData.getToDate());
                            TextView availableHrsCount = rootView.findViewById(R.id.available_hrs_view);
                            TextView utilizationHrsCount = rootView.findViewById(R.id.utilization_hrs_per_view);
                            // Example: available 160 gives "160\nAvailable"; utilized 120 at 75
                            // percent gives "120\t\t75 %".
                            availableHrsCount.setText(reviewDashboardData.getAvailableHours() + "\nAvailable");
                            utilizationHrsCount.setText(reviewDashboardData.getUtilizedHours() + "\t\t" +
                                    reviewDashboardData.getTotalUtilizationPercentage() + " %");
                            // "UP" in any letter case picks the up arrow; every other value, null
                            // too, picks the down arrow.
                            if ("UP".equalsIgnoreCase(reviewDashboardData.getActiveUtilizedStatusImageURL())) {
                                utilizationHrsCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_white_up, 0);
                            } else {
                                utilizationHrsCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_white_down, 0);
                            }
                        } else {
                            UtilsAndConstants.showAlertDialog(getActivity(), "Review: No data found!", true);
                        }

                        getInvoicesDashboardData();
                    } else {
                        mProgressDialog.dismiss();
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                } else {
                    mProgressDialog.dismiss();
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ReviewDashboardModel> call, Throwable t) {
                if (getActivity() == null) return;
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(getActivity(), t.getMessage(), true);
            }
        });
    }

    /**
     * Fourth step: formats the four invoice amounts with currency, percentages and a trend arrow,
     * wires three drill-down links, then calls getTeamsData.
     */
    private void getInvoicesDashboardData() {
        String authToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> firmTokenMap = new LinkedHashMap<>();
        firmTokenMap.put("FirmToken", firmToken);

        Call<InvoiceDashboardModel> dashboardCall = mLawService.getInvoiceDashboard(firmTokenMap, authToken);
        dashboardCall.enqueue(new Callback<InvoiceDashboardModel>() {
            @Override
            public void onResponse(Call<InvoiceDashboardModel> call, Response<InvoiceDashboardModel> response) {
                if (getActivity() == null) return;
                if (response.body() != null) {
                    if (response.code() == 200) {
                        InvoiceDashboardModel invoiceData = response.body();
                        if (invoiceData != null) {
                            TextView rangeView = rootView.findViewById(R.id.date_range_view);
                            TextView billedAmountView = rootView.findViewById(R.id.billed_amount_view);
                            TextView billedCaptionView = rootView.findViewById(R.id.billed_percentage_view);
                            TextView realisedCaptionView = rootView.findViewById(R.id.realised_view);
                            TextView outstandingCaptionView = rootView.findViewById(R.id.outstanding_view);
                            TextView unBilledCaptionView = rootView.findViewById(R.id.unbilled_view);

                            rangeView.setText("Invoice Summary From " + invoiceData.getFromDate() + " to " + invoiceData.getToDate());

                            // numberFormatter parses with Double.parseDouble, which throws on null
                            // and on an empty string, so each missing amount is replaced with "0"
                            // first.
                            if (invoiceData.getBilledAmount() == null || invoiceData.getBilledAmount().equals(""))
                                invoiceData.setBilledAmount("0");
                            if (invoiceData.getRealisedAmount() == null || invoiceData.getRealisedAmount().equals(""))
                                invoiceData.setRealisedAmount("0");
                            if (invoiceData.getOutstandingAmount() == null || invoiceData.getOutstandingAmount().equals(""))
                                invoiceData.setOutstandingAmount("0");
                            if (invoiceData.getUnbilledAmount() == null || invoiceData.getUnbilledAmount().equals(""))
                                invoiceData.setUnbilledAmount("0");

                            String billedAmount = numberFormatter(invoiceData.getBilledAmount());
                            String baseCurrency = "";
                            // Currency.getInstance takes an ISO 4217 code and getSymbol renders it
                            // for the default locale, e.g. "USD" gives "$" in a US locale,
                            // followed here by a space.
                            if (invoiceData.getBaseCurrency() != null)
                                baseCurrency = Currency.getInstance(invoiceData.getBaseCurrency()).getSymbol() + " ";
                            // Example: currency "USD" with billed "1234567" shows "$ 1,234,567
                            // USD" in a US locale.
                            billedAmountView.setText(baseCurrency + billedAmount + " " + invoiceData.getBaseCurrency());
                            // The percentage is shown as received, in brackets on the line below
                            // the caption.
                            billedCaptionView.setText("Billed" + "\n(" + invoiceData.getTotalBilledAmountPercentage() + " %)");

                            // Unlike the review arrow, a null status clears the drawable; "UP" in
                            // any letter case shows the up arrow and any other value the down
                            // arrow.
                            if (invoiceData.getBilledStatusImageURL() != null) {
                                if (invoiceData.getBilledStatusImageURL().equalsIgnoreCase("UP")) {
                                    billedCaptionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                                } else {
                                    billedCaptionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                                }
                            } else {
                                billedCaptionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }

                            // Each caption stacks the amount with currency, the label and the
                            // percentage on three lines, reusing the symbol prefix computed above.
                            realisedCaptionView.setText(baseCurrency + numberFormatter(invoiceData.getRealisedAmount()) + " " +
                                    invoiceData.getBaseCurrency() + "\nRealised" + "\n(" + invoiceData.getTotalRealisedAmountPercentage() + " %)");
                            outstandingCaptionView.setText(baseCurrency + numberFormatter(invoiceData.getOutstandingAmount()) + " " +
                                    invoiceData.getBaseCurrency() + "\nOutstanding" + "\n(" + invoiceData.getTotalOutstandingAmountPercentage() + " %)");
                            // The unbilled amount is captioned "Unadjusted Advance"; unlike the
                            // other three figures it gets no drill-down listener below.
                            unBilledCaptionView.setText(baseCurrency + numberFormatter(invoiceData.getUnbilledAmount()) + " " +
                                    invoiceData.getBaseCurrency() + "\nUnadjusted Advance" + "\n(" + invoiceData.getTotalUnbilledAmountPercentage() + " %)");

                            // The billed figure listens on its whole layout, while realised and
                            // outstanding listen on their caption views.
                            LinearLayout billedLayout = rootView.findViewById(R.id.billed_layout);
                            billedLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getActivity(), DashboardDrillDownScreen.class);
                                    intent.putExtra("dashboard_type", "Billed Invoices");
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                }
                            });

                            realisedCaptionView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getActivity(), DashboardDrillDownScreen.class);
                                    intent.putExtra("dashboard_type", "Realised Invoices");
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                }
                            });

                            outstandingCaptionView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getActivity(), DashboardDrillDownScreen.class);
                                    intent.putExtra("dashboard_type", "Outstanding Invoices");
                                    startActivity(intent);
                                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                }
                            });
                        } else {
                            UtilsAndConstants.showAlertDialog(getActivity(), "Invoices: No data found!", true);
                        }

                        // The teams step follows whether or not invoice data was present.
                        getTeamsData();
                    } else {
                        mProgressDialog.dismiss();
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                } else {
                    mProgressDialog.dismiss();
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<InvoiceDashboardModel> call, Throwable t) {
                if (getActivity() == null) return;
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(getActivity(), t.getMessage(), true);
            }
        });
    }

    /**
     * Parses the amount as a double and groups thousands with no fraction digits; DecimalFormat
     * rounds half-even, so "1234567.5" gives "1,234,568" and "2.5" gives "2", with the grouping
     * sign taken from the default locale.
     */
    private String numberFormatter(String amount) {
        double value = Double.parseDouble(amount);
        // The pattern only sets the grouping size of three; larger numbers still format in full,
        // e.g. 1234567890 gives "1,234,567,890".
        DecimalFormat df = new DecimalFormat("###,###,###");
        return df.format(value);
    }

    /**
     * Fifth step: rebuilds mTeamsList, gives all three team spinners one adapter of team names,
     * then calls getProductivityRevenueData(false) to begin the chart chain.
     */
    private void getTeamsData() {
        // Clearing first keeps a refresh from stacking a second placeholder and a second copy of
        // every team.
        mTeamsList.clear();
        Team defaultTeam = new Team(); // For dashboard default team filter to "All Teams"
        defaultTeam.setTeamId("0");
        defaultTeam.setTeamName("All Teams");
        mTeamsList.add(defaultTeam);

        String authToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        String firmToken = mSharedPrefs.getString("6492sY2xvdWRz09", "");
        LinkedHashMap<String, String> firmTokenMap = new LinkedHashMap<>();
        firmTokenMap.put("FirmToken", firmToken);

        Call<ArrayList<Team>> teamsCall = mLawService.getTeams(firmTokenMap, authToken);
        teamsCall.enqueue(new Callback<ArrayList<Team>>() {
            @Override
            public void onResponse(Call<ArrayList<Team>> call, Response<ArrayList<Team>> response) {
                if (getActivity() == null) return;
                // The dialog is dismissed as soon as the teams reply arrives; the chart requests
                // that follow run without it.
                mProgressDialog.dismiss();
                if (response.body() != null) {
                    if (response.code() == 200) {
                        ArrayList<Team> teamsResponse = response.body();
                        if (teamsResponse != null) {
                            // Server teams follow the placeholder, and names are collected in that
                            // same order so spinner positions stay aligned with list indexes.
                            mTeamsList.addAll(teamsResponse);
                            List<String> teamsNamesList = new ArrayList<>();
                            for (Team team : mTeamsList) {
                                teamsNamesList.add(team.getTeamName());
                            }
                            ArrayAdapter<String> teamsAdapter =
                                    new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, teamsNamesList);
                            teamsAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

                            // Setting an adapter moves each team spinner to position 0, the "All
                            // Teams" entry.
                            mProductivityTeamsSpinner.setAdapter(teamsAdapter);
                            mBillableTeamsSpinner.setAdapter(teamsAdapter);
                            mActivityByTimeTeamsSpinner.setAdapter(teamsAdapter);
                        } else {
                            UtilsAndConstants.showAlertDialog(getActivity(), "Teams: No data found!", true);
                        }

                        // false tells the chart request to continue the chain to the next chart.
                        getProductivityRevenueData(false);
                    } else {
                        // No dismiss is needed here because it already happened at the top of the
                        // handler.
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                } else {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<Team>> call, Throwable t) {
                if (getActivity() == null) return;
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(getActivity(), t.getMessage(), true);
            }
        });
    }

    /**
     * Requests the productivity chart for the current team, month and year selection and draws it.
     * With isActionClick false it continues to getBillableUnBillableData(false); with true, from a
     * search button or the scroll listener, only this chart reloads.
     */
    private void getProductivityRevenueData(final boolean isActionClick) {
        // The year comes from the shared list by spinner position, e.g. position 1 is the year
        // before the current one.
        String year = mYearsList.get(mProductivityYearSpinner.getSelectedItemPosition());
        // Spinner positions are zero-based, so position 2 sends "3".
        String month = String.valueOf(mProductivityMonthSpinner.getSelectedItemPosition() + 1);
        String teamId = "0";
        // While the list holds only the placeholder, "0" is sent without reading the team spinner,
        // which has no adapter until getTeamsData succeeds.
        if (mTeamsList.size() > 1)
            teamId = mTeamsList.get(mProductivityTeamsSpinner.getSelectedItemPosition()).getTeamId();

        ChartInput parameters = new ChartInput();
        parameters.setYear(year);
        parameters.setMonth(month);
        parameters.setTeamId(teamId);
        // Here the firm token travels inside the ChartInput body rather than in a header map.
        parameters.setFirmToken(mSharedPrefs.getString("6492sY2xvdWRz09", ""));

        String authToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        Call<ArrayList<PieChartModel>> productivityData = mLawService.getClientProductivityRevenue(parameters, authToken);
        productivityData.enqueue(new Callback<ArrayList<PieChartModel>>() {
            @Override
            public void onResponse(Call<ArrayList<PieChartModel>> call, Response<ArrayList<PieChartModel>> response) {
                if (getActivity() == null) return;
                // Dismissed at the start of every outcome, covering both the chain and a search
                // button that showed the dialog.
                mProgressDialog.dismiss();
                if (response.body() != null) {
                    if (response.code() == 200) {
                        ArrayList<PieChartModel> productivityDataList = response.body();
                        if (productivityDataList != null)
                            setProductivityPieChartData(productivityDataList);
                        else
                            UtilsAndConstants.showAlertDialog(getActivity(), "Revenue: No data found!", true);

                        // Chaining happens only on a 200 response; the error paths end the chain
                        // here.
                        if (!isActionClick)
                            getBillableUnBillableData(false);
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                } else {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<PieChartModel>> call, Throwable t) {
                if (getActivity() == null) return;
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(getActivity(), t.getMessage(), true);
            }
        });
    }

    /**
     * Same flow as the productivity request, using the billable spinners and endpoint; with
     * isActionClick false it continues to getClientActivityByTimeData.
     */
    private void getBillableUnBillableData(final boolean isActionClick) {
        String year = mYearsList.get(mBillableYearSpinner.getSelectedItemPosition());
        String month = String.valueOf(mBillableMonthSpinner.getSelectedItemPosition() + 1);
        String teamId = "0";
        if (mTeamsList.size() > 1)
            teamId = mTeamsList.get(mBillableTeamsSpinner.getSelectedItemPosition()).getTeamId();

        ChartInput parameters = new ChartInput();
        parameters.setYear(year);
        parameters.setMonth(month);
        parameters.setTeamId(teamId);
        parameters.setFirmToken(mSharedPrefs.getString("6492sY2xvdWRz09", ""));

        String authToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        Call<ArrayList<PieChartModel>> billableUnBillableData = mLawService.getBilledUnbilledActivity(parameters, authToken);
        billableUnBillableData.enqueue(new Callback<ArrayList<PieChartModel>>() {
            @Override
            public void onResponse(Call<ArrayList<PieChartModel>> call, Response<ArrayList<PieChartModel>> response) {
                if (getActivity() == null) return;
                mProgressDialog.dismiss();
                if (response.body() != null) {
                    if (response.code() == 200) {
                        ArrayList<PieChartModel> billableDataList = response.body();
                        if (billableDataList != null)
                            setBillableUnbillablePieChartData(billableDataList);
                        else
                            UtilsAndConstants.showAlertDialog(getActivity(), "Billable-NonBillable: No data found!", true);

                        if (!isActionClick)
                            getClientActivityByTimeData();
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                } else {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<PieChartModel>> call, Throwable t) {
                if (getActivity() == null) return;
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(getActivity(), t.getMessage(), true);
            }
        });
    }

    /**
     * Last chart request and the end of the chain: same inputs and error handling as the other
     * charts, but it takes no flag and starts no further request.
     */
    private void getClientActivityByTimeData() {
        String year = mYearsList.get(mActivityByTimeYearSpinner.getSelectedItemPosition());
        String month = String.valueOf(mActivityByTimeMonthSpinner.getSelectedItemPosition() + 1);
        String teamId = "0";
        if (mTeamsList.size() > 1)
            teamId = mTeamsList.get(mActivityByTimeTeamsSpinner.getSelectedItemPosition()).getTeamId();

        ChartInput parameters = new ChartInput();
        parameters.setYear(year);
        parameters.setMonth(month);
        parameters.setTeamId(teamId);
        parameters.setFirmToken(mSharedPrefs.getString("6492sY2xvdWRz09", ""));

        String authToken = "bearer " + mSharedPrefs.getString("sY2xvdWRz", "");
        Call<ArrayList<PieChartModel>> activityByTimeData = mLawService.getClientActivityByTime(parameters, authToken);
        activityByTimeData.enqueue(new Callback<ArrayList<PieChartModel>>() {
            @Override
            public void onResponse(Call<ArrayList<PieChartModel>> call, Response<ArrayList<PieChartModel>> response) {
                if (getActivity() == null) return;
                mProgressDialog.dismiss();
                if (response.body() != null) {
                    if (response.code() == 200) {
                        ArrayList<PieChartModel> activityList = response.body();
                        if (activityList != null) {
                            setActivityPieChartData(activityList);
                        } else
                            UtilsAndConstants.showAlertDialog(getActivity(), "By Time: No data found!", true);
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                } else {
                    if (response.code() == 401 && response.message().equalsIgnoreCase("Unauthorized")) {
                        UtilsAndConstants.showSessionExpiredAlertDialog(getActivity());
                    } else {
                        UtilsAndConstants.showAlertDialog(getActivity(), response.message(), true);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<PieChartModel>> call, Throwable t) {
                if (getActivity() == null) return;
                mProgressDialog.dismiss();
                UtilsAndConstants.showAlertDialog(getActivity(), t.getMessage(), true);
            }
        });
    }

    private void showFeedbackAlert() {
        boolean showDialog = mSharedPrefs.getBoolean("xvdW64963fs", true);
        if (showDialog) {
            long reminderTime = mSharedPrefs.getLong("2xvdWR64963hfs", 0);

            if (reminderTime == 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.add(Calendar.DATE, 14);

                SharedPreferences.Editor editor = mSharedPrefs.edit();
                editor.putLong("2xvdWR64963hfs", calendar.getTimeInMillis());
                editor.commit();
            }

            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            if (mSharedPrefs.getLong("2xvdWR64963hfs", 0) >= today.getTimeInMillis()) {
                CustomAlertDialog alertDlg = new CustomAlertDialog();
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_dont_remind", false);
                alertDlg.setArguments(bundle);
                alertDlg.show(getActivity().getSupportFragmentManager(), "feedback_dialog");
            } else {
                CustomAlertDialog alertDlg = new CustomAlertDialog();
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_dont_remind", true);
                alertDlg.setArguments(bundle);
                alertDlg.show(getActivity().getSupportFragmentManager(), "feedback_dialog");
            }
        }
    }

    /**
     * Turns each model into a slice sized by its parsed percentage and labelled with the raw text.
     * Example: label "Litigation" with "42.5" gives a 42.5 slice named "Litigation (42.5%)".
     */
    private void setProductivityPieChartData(ArrayList<PieChartModel> productivityList) {
        PieChart productivityPieChart = rootView.findViewById(R.id.productivity_pie_chart);
        List<PieEntry> productivityEntries = new ArrayList<>();
        for (int i = 0; i < productivityList.size(); i++) {
            PieChartModel model = productivityList.get(i);
            float percentage = 0f;
            try {
                percentage = Float.parseFloat(model.getPercentage());
            } catch (NumberFormatException | NullPointerException nfe) {
                // unparsable or missing percentage is shown as a zero slice
            }
            // The label uses the string as received, not the parsed number.
            String pieChartLabel = model.getLabel() + " (" + model.getPercentage() + "%)";
            productivityEntries.add(new PieEntry(percentage, pieChartLabel));
        }

        // For a pie chart the legend is built from the slice labels, so the data set itself gets
        // an empty name.
        PieDataSet productivityDataSet = new PieDataSet(productivityEntries, "");
        productivityDataSet.setAutomaticallyDisableSliceSpacing(false);
        productivityDataSet.setSelectionShift(5f);
        productivityDataSet.setColors(mColorBunch);

        PieData pieData = new PieData(productivityDataSet);
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(12f);
        pieData.setValueTextColor(Color.BLACK);
        // Numbers are not drawn on the slices; each percentage appears only in the legend label
        // built above.
        pieData.setDrawValues(false);

        productivityPieChart.setData(pieData);
        productivityPieChart.setDrawHoleEnabled(false);
        productivityPieChart.setEntryLabelColor(Color.BLACK);
        productivityPieChart.setRotationEnabled(false);
        productivityPieChart.setDrawCenterText(false);
        // Slice labels are hidden on the chart itself; the legend below carries them instead.
        productivityPieChart.setDrawEntryLabels(false);
        productivityPieChart.getDescription().setEnabled(false);
        // invalidate makes the chart redraw with the new data.
        productivityPieChart.invalidate();

        // A horizontal, word-wrapped legend under the chart lets long labels flow onto several
        // rows.
        Legend pieChartLegend = productivityPieChart.getLegend();
        pieChartLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        pieChartLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        pieChartLegend.setWordWrapEnabled(true);
        pieChartLegend.setXEntrySpace(10f);
        pieChartLegend.setYEntrySpace(0f);
        pieChartLegend.setYOffset(5f);
        pieChartLegend.setEnabled(true);
    }

    /**
     * Same construction as the productivity chart, drawing the billable data into
     * billable_pie_chart.
     */
    private void setBillableUnbillablePieChartData(ArrayList<PieChartModel> billableList) {
        PieChart billablePieChart = rootView.findViewById(R.id.billable_pie_chart);
        List<PieEntry> billableEntries = new ArrayList<>();
        for (int i = 0; i < billableList.size(); i++) {
            PieChartModel model = billableList.get(i);
            float percentage = 0f;
            try {
                percentage = Float.parseFloat(model.getPercentage());
            } catch (NumberFormatException | NullPointerException nfe) {
                // unparsable or missing percentage is shown as a zero slice
            }
            String pieChartLabel = model.getLabel() + " (" + model.getPercentage() + "%)";
            billableEntries.add(new PieEntry(percentage, pieChartLabel));
        }

        PieDataSet billableDataSet = new PieDataSet(billableEntries, "");
        billableDataSet.setAutomaticallyDisableSliceSpacing(false);
        billableDataSet.setSelectionShift(5f);
        billableDataSet.setColors(mColorBunch);

        PieData pieData = new PieData(billableDataSet);
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(12f);
        pieData.setValueTextColor(Color.BLACK);
        pieData.setDrawValues(false);

        billablePieChart.setData(pieData);
        billablePieChart.setDrawHoleEnabled(false);
        billablePieChart.setEntryLabelColor(Color.BLACK);
        billablePieChart.setRotationEnabled(false);
        billablePieChart.setDrawCenterText(false);
        billablePieChart.setDrawEntryLabels(false);
        billablePieChart.getDescription().setEnabled(false);
        billablePieChart.invalidate();

        Legend pieChartLegend = billablePieChart.getLegend();
        pieChartLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        pieChartLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        pieChartLegend.setWordWrapEnabled(true);
        pieChartLegend.setXEntrySpace(10f);
        pieChartLegend.setYEntrySpace(0f);
        pieChartLegend.setYOffset(5f);
        pieChartLegend.setEnabled(true);
    }

    /**
     * Same construction again, drawing into activity_pie_chart.
     */
    private void setActivityPieChartData(ArrayList<PieChartModel> activitiesList) {
        PieChart activityPieChart = rootView.findViewById(R.id.activity_pie_chart);
        List<PieEntry> activityEntries = new ArrayList<>();
        for (int i = 0; i < activitiesList.size(); i++) {
            PieChartModel model = activitiesList.get(i);
            float percentage = 0f;
            try {
                percentage = Float.parseFloat(model.getPercentage());
            } catch (NumberFormatException | NullPointerException nfe) {
                // unparsable or missing percentage is shown as a zero slice
            }
            String pieChartLabel = model.getLabel() + " (" + model.getPercentage() + "%)";
            activityEntries.add(new PieEntry(percentage, pieChartLabel));
        }

        PieDataSet activityDataSet = new PieDataSet(activityEntries, "");
        activityDataSet.setAutomaticallyDisableSliceSpacing(false);
        activityDataSet.setSelectionShift(5f);
        activityDataSet.setColors(mColorBunch);

        PieData pieData = new PieData(activityDataSet);
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(12f);
        pieData.setValueTextColor(Color.BLACK);
        pieData.setDrawValues(false);

        activityPieChart.setData(pieData);
        activityPieChart.setDrawHoleEnabled(false);
        activityPieChart.setEntryLabelColor(Color.BLACK);
        activityPieChart.setRotationEnabled(false);
        activityPieChart.setDrawCenterText(false);
        activityPieChart.setDrawEntryLabels(false);
        activityPieChart.getDescription().setEnabled(false);
        activityPieChart.invalidate();

        Legend pieChartLegend = activityPieChart.getLegend();
        pieChartLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        pieChartLegend.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
        pieChartLegend.setWordWrapEnabled(true);
        pieChartLegend.setXEntrySpace(10f);
        pieChartLegend.setYEntrySpace(0f);
        pieChartLegend.setYOffset(5f);
        pieChartLegend.setEnabled(true);
    }

    /**
     * Each search button shows the dialog and reloads just its own chart: the first two pass true
     * so the chain does not restart, and the activity request never chains.
     */
    @Override
    public void onClick(View buttonClicked) {
        switch (buttonClicked.getId()) {
            case R.id.search_1: {
                mProgressDialog.show();
                getProductivityRevenueData(true);
                break;
            }
            case R.id.search_2: {
                mProgressDialog.show();
                getBillableUnBillableData(true);
                break;
            }
            case R.id.search_3: {
                mProgressDialog.show();
                getClientActivityByTimeData();
                break;
            }
        }
    }
}
