/*
 * Shows a list of activity entries, such as timesheets, case status updates, expenses and
 * reminders, for a chosen date range, an optional client-matter and an activity-type filter, and
 * above it a list of locally stored timers. Each filter change updates mStartDateCalendar,
 * mEndDateCalendar, mSelectedMatterObject or mActivityFlag and then starts an ActivitiesProvider,
 * whose reply comes back in onActivityEntriesResponse. While mActivitiesProvider or
 * mRecentMattersProvider is non-null a request is pending, and most entry points then skip
 * starting another. Matter search goes RecentMattersProvider, then onMatterEntriesResponse, then
 * MatterPicker, then onPickMatter. Timer rows are ticked once a second on mTimerHandler and kept
 * in PLDatabase, and the floating button opens a popup of add options handled by
 * AddOptionsAdapter.
 */
package bradafen.lawyerpro;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import bradafen.lawyerpro.adapters.CustomAutoCompleteAdapter;
import bradafen.lawyerpro.adapters.CustomAutoCompleteView;
import bradafen.lawyerpro.adapters.CustomDatePickerDialog;
import bradafen.lawyerpro.adapters.DateRangePickerDialog;
import bradafen.lawyerpro.adapters.DefaultScreenDialog;
import bradafen.lawyerpro.adapters.MatterPicker;
import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.attendance.geofencing.GeoFencingActivity;
import bradafen.lawyerpro.calendar.ui.CalendarActivity;
import bradafen.lawyerpro.dashboard.ui.DashboardActivity;
import bradafen.lawyerpro.dataproviders.ActivitiesProvider;
import bradafen.lawyerpro.dataproviders.RecentMattersProvider;
import bradafen.lawyerpro.leave.ui.LeaveLandingScreen;
import bradafen.lawyerpro.outofoffice.ui.OutOfOfficeLandingScreen;
import bradafen.lawyerpro.utilities.Matter;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class MainActivity extends AppCompatActivity implements
															NavigationView.OnNavigationItemSelectedListener,
															MatterPicker.MatterPickerListener,
															RecentMattersProvider.RecentMattersProviderListener,
															ActivitiesProvider.ActivitiesProviderListener,
															AdapterView.OnItemClickListener,
															View.OnClickListener, AdapterView.OnItemSelectedListener,
															DateRangePickerDialog.DateRangeListener,
															CustomDatePickerDialog.DatePickerListener,
															DefaultScreenDialog.DefaultScreenListener {
	
	/**
	 * Dialog that shows the installed version under a label and opens a web page when the linear_1
	 * area is tapped.
	 */
	public static class AboutUsDialog extends DialogFragment {
		public AboutUsDialog() {
		}
		
		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View view = inflater.inflate(R.layout.about, null);
			// The label comes from a string resource and the version text from
			// UtilsAndConstants.getCurrentActiveVersion, joined by one space.
			String appVersion = getResources().getString(R.string.s_version_lbl) + " "
										+ UtilsAndConstants.getCurrentActiveVersion(getActivity());
			
			TextView versionView = view.findViewById(R.id.txtVersion);
			versionView.setText(appVersion);
			// The tap hands an ACTION_VIEW intent to whatever browser app handles it; the dialog
			// stays open behind it.
			view.findViewById(R.id.linear_1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.legalsuite.example/"));
					startActivity(intent);
				}
			});
			builder.setView(view);
			
			// The listener is empty because the standard AlertDialog button already closes the
			// dialog when pressed.
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			
			return builder.create();
		}
	}
	
	/**
	 * Shown after a running or paused timer is stopped, offering to turn the stopped timer into a
	 * timesheet now or later.
	 */
	public static class TimerStoppedDialog extends DialogFragment {
		public TimerStoppedDialog() {
		}
		
		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Timer Stopped !");
			builder.setMessage("\nAdd TimeSheet?\n");
			
			// Precondition: the arguments bundle must carry the stopped TimeCaseEntry under
			// "time_case", as the stop button in addItemToTimerContainer puts it there before
			// showing this dialog.
			final TimeCaseEntry activityEntry = (TimeCaseEntry) getArguments().getSerializable("time_case");
			builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Because this nested class is static, it can only reach the database through
					// the static mPLDatabase field. The locally stored matter details fill the
					// bill rate type, rate and currency that the timesheet editor needs.
					mPLDatabase.open();
					Matter matterObject = mPLDatabase.getMatterDetails(activityEntry.getMatterId());
					mPLDatabase.close();
					
					activityEntry.setBillRateType(matterObject.getBillRateType());
					activityEntry.setRate(matterObject.getBillRateValue());
					activityEntry.setCurrencyName(matterObject.getCurrencyName());
					
					Intent timeSheetIntent = new Intent(getActivity(), AddEditTimeSheetActivity.class);
					timeSheetIntent.putExtra("time_case", activityEntry);
					// The editor is started through the hosting activity with request code 200, so
					// MainActivity.onActivityResult rebuilds the timer rows and refetches the
					// activities when the editor returns RESULT_OK.
					getActivity().startActivityForResult(timeSheetIntent, 200);
					getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			});
			builder.setNegativeButton("LATER", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			
			return builder.create();
		}
	}
	
	/**
	 * Warning shown by the timer stop button when the displayed duration, without seconds, still
	 * reads 00:00, that is, less than one minute has run.
	 */
	public static class ShowDurationWarningDialog extends DialogFragment {
		public ShowDurationWarningDialog() {
		}
		
		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("\nTimesheet duration should be greater than or equal to 1 minute!\n");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			
			return builder.create();
		}
	}
	
	/**
	 * When true, the next onResume refetches the activities with the current filters, provided no
	 * fetch is pending, and then clears the flag. onCreate sets it to false, so the first onResume
	 * after creation does not fetch again.
	 */
	public static boolean reloadActivities;
	
	private CoordinatorLayout mCoordinateLayout;
	private FloatingActionButton mActionAddFloatingButton;
	private ImageButton mActionPrevButton, mActionNextButton;
	private TextView mTotalWorkedHoursView, mTotalBillableHoursView, mCountView;
	private TextView mDateRangeTextView, mNoDataTextView;
	private Spinner mDateFilterSpinner, mActivitiesDataFilterSpinner;
	private ViewGroup mActivitiesContainer, mTimersContainer;
	/**
	 * One dialog is shared by every request. It is shown before each provider starts and dismissed
	 * in onActivityEntriesResponse or onMatterEntriesResponse.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Inclusive date range of the fetch. The fields are first assigned in onItemSelected for the
	 * date spinner, so any code that formats them assumes that spinner has already reported a
	 * selection.
	 */
	private Calendar mStartDateCalendar, mEndDateCalendar;
	private Animation rotate_forward, rotate_backward;
	private ListPopupWindow mMoreOptionsPopupWindow;
	private SimpleDateFormat mMonthYearFormatter, mDateFormatter;
	private CustomAutoCompleteAdapter mMattersAdapter;
	/**
	 * Non-null only while a matter search is running; onMatterEntriesResponse sets it back to
	 * null. Search, new search requests and cancel are refused with a "Wait.." toast while it is
	 * set.
	 */
	private RecentMattersProvider mRecentMattersProvider;
	/**
	 * Non-null while an activities fetch is running; onActivityEntriesResponse sets it back to
	 * null. Most filter changes only start a fetch when it is null.
	 */
	private ActivitiesProvider mActivitiesProvider;
	/**
	 * Assigned in onCreateOptionsMenu, so the search handlers and the text watcher rely on the
	 * menu being created before the user can type or tap.
	 */
	private MenuItem mSearchMenuItem, mSearchRequestMenuItem, mCancelMenuItem;
	private CustomAutoCompleteView mSearchView;
	private LinearLayout mSearchLayout;
	private InputMethodManager mInputMethodManager;
	/**
	 * The matter used as a filter for every fetch and as the default for new entries. A new empty
	 * Matter stands for no matter chosen, and its id is what the add options compare with 0.
	 */
	private Matter mSelectedMatterObject = null;
	/**
	 * Activity-type code sent to ActivitiesProvider, set from the data filter spinner position in
	 * onItemSelected; 0 is the starting value.
	 */
	private int mActivityFlag = 0;

	/**
	 * Static so the static nested TimerStoppedDialog can open the database; onCreate assigns it
	 * from AppController before anything else uses it.
	 */
	private static PLDatabase mPLDatabase;
	private SharedPreferences mSharedPrefs;
	/**
	 * Runs the ticks of every timer row, so they all end when the rows are rebuilt or the screen
	 * is destroyed.
	 */
	private final Handler mTimerHandler = new Handler();
	
	/**
	 * Wires up the toolbar, spinners, search field and popup, then rebuilds the timer rows from
	 * the database. The first activities fetch is started later, by the spinner's selection
	 * callback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		mPLDatabase = AppController.getInstance().getPLDatabase();
		mInputMethodManager = AppController.getInstance().getInputManager();
		mSharedPrefs = AppController.getInstance().getPrefsManager();
		// Reads the saved default-screen choice, falling back to a fixed value when none is
		// stored. The fallback is the same string that onSetDefaultScreen maps to the calendar
		// screen.
		String defaultScreen = mSharedPrefs.getString("Y2VsZWFndWU", "DovLzE5Mi4xNjguMT2");
		
		// Only when the stored value matches this constant does this screen act as the home screen
		// with a navigation drawer. Otherwise the toolbar shows an up arrow, and
		// onOptionsItemSelected finishes the activity when it is pressed.
		if (defaultScreen.equals("DovLzE5Mi4xNjguMT3")) {
			setDrawerStuff(toolbar);
		} else {
			//This is for back button
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		reloadActivities = false;
		mSelectedMatterObject = new Matter();
		mCoordinateLayout = findViewById(R.id.coordinate_layout);
		mActionAddFloatingButton = findViewById(R.id.fab);
		mActionAddFloatingButton.setOnClickListener(this);
		mActionPrevButton = findViewById(R.id.action_prev);
		mActionNextButton = findViewById(R.id.action_next);
		mActionPrevButton.setOnClickListener(this);
		mActionNextButton.setOnClickListener(this);
		mTotalWorkedHoursView = findViewById(R.id.total_worked_hours_view);
		mTotalBillableHoursView = findViewById(R.id.total_billable_hours_view);
		mCountView = findViewById(R.id.count_view);
		mDateRangeTextView = findViewById(R.id.range);
		mDateRangeTextView.setOnClickListener(this);
		
		mDateFilterSpinner = findViewById(R.id.date_filter_spinner);
		mActivitiesDataFilterSpinner = findViewById(R.id.data_filter_spinner);
		
		// Spinner positions matter: onItemSelected reads date filter positions 0 to 3 and data
		// filter positions 0 to 5 as their own cases, so the order of items in both array
		// resources must stay in line with that code.
		ArrayAdapter<CharSequence> dateFiltersAdapter = ArrayAdapter.createFromResource(this, R.array.filter_array,
																				android.R.layout.simple_spinner_item);
		dateFiltersAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		mDateFilterSpinner.setAdapter(dateFiltersAdapter);
		
		ArrayAdapter<CharSequence> activitiesDataAdapter = ArrayAdapter.createFromResource(this, R.array.activities_filter_array,
				android.R.layout.simple_spinner_item);
		activitiesDataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		mActivitiesDataFilterSpinner.setAdapter(activitiesDataAdapter);
		
		mNoDataTextView = findViewById(R.id.not_found);
		mNoDataTextView.setOnClickListener(this);
		
		mActivitiesContainer = findViewById(R.id.activities_container);
		mTimersContainer = findViewById(R.id.timer_container);
		
		mSearchLayout = findViewById(R.id.search_layout);
		mSearchView = findViewById(R.id.search_view);
		// The keyboard's DONE action runs the same server search as the search menu item, with one
		// extra gate.
		mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isResponseAction = false;
				
				if (actionId == EditorInfo.IME_ACTION_DONE){
					if (mRecentMattersProvider == null) {
						if (mSearchView.getText().toString().trim().length() >= 1) {
							// The request menu item becomes visible only when the text watcher
							// runs, so pressing DONE before any typing does nothing here.
							if (mSearchRequestMenuItem.isVisible()) {
								mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
								mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Searching client-matter...", true);
								mProgressDialog.setCancelable(false);
								
								mRecentMattersProvider = new RecentMattersProvider(MainActivity.this, mSearchView.getText().toString());
								mRecentMattersProvider.execute();
							}
						} else {
							Toast.makeText(MainActivity.this, "Enter search text!", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(MainActivity.this, "Wait..", Toast.LENGTH_SHORT).show();
					}
					// DONE is consumed even when no search starts, so the keyboard's default DONE
					// handling does not run; other actions are passed on.
					isResponseAction = true;
				}
				
				return isResponseAction;
			}
		});

		// Every text change queries the locally stored recent matters and replaces the suggestion
		// adapter.
		mSearchView.addTextChangedListener(new AutoCompleteTextChangedListener());
		mSearchView.setOnItemClickListener(this);
		
		mDateFormatter = AppController.getInstance().getDateFormatter();
		mMonthYearFormatter = AppController.getInstance().getMonthFormatter();
		
		// Builds the add-options popup and loads the rotate animations. This must happen before
		// the floating button can be clicked, since onClick uses both.
		initiatePopupWindows();

		// Setting the listeners lets the spinners' first selection callback run onItemSelected,
		// which assigns the date calendars for "today" and starts the first fetch.
		mDateFilterSpinner.setOnItemSelectedListener(this);
		mActivitiesDataFilterSpinner.setOnItemSelectedListener(this);

		mPLDatabase.open();
		// Timers live only in the local database, so they are restored on every creation of this
		// screen.
		ArrayList<TimeCaseEntry> timerEntriesList = mPLDatabase.getAllTimerEntries();
		mPLDatabase.close();

		if (timerEntriesList.size() > 0) {
			for (int i=0; i<timerEntriesList.size(); i++) {
				TimeCaseEntry timeCaseEntry = timerEntriesList.get(i);
				// The loop index becomes the row's child index in mTimersContainer, which the
				// row's tick runnable later uses to find its view.
				addItemToTimerContainer(timeCaseEntry, i);
			}

			mTimersContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hooks the drawer toggle to the toolbar and hides menu items the stored flags do not allow.
	 */
	private void setDrawerStuff(Toolbar toolbar) {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		toggle.syncState();
		
		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		
		if (navigationView != null) {
			Menu drawerMenu = navigationView.getMenu();
			// The activities item is always hidden in this drawer.
			drawerMenu.findItem(R.id.nav_activities).setVisible(false);
			
			// Calendar is shown only when its stored flag is true; a missing flag counts as false.
			if (!mSharedPrefs.getBoolean("LzE5Mi4xNjgu1", false)) {
				drawerMenu.findItem(R.id.nav_calendar).setVisible(false);
			}
			
			// Dashboard is hidden only when all five stored flags are false or missing. Any single
			// true flag keeps it visible.
			if (!mSharedPrefs.getBoolean("LzE5Mi4xNjgu2", false)
					&& !mSharedPrefs.getBoolean("LzE5Mi4xNjgu3", false)
					&& !mSharedPrefs.getBoolean("LzE5Mi4xNjgu4", false)
					&& !mSharedPrefs.getBoolean("LzE5Mi4xNjgu5", false)
					&& !mSharedPrefs.getBoolean("LzE5Mi4xNjgu6", false)) {
				drawerMenu.findItem(R.id.nav_dashboard).setVisible(false);
			}
			
			// Fills the drawer header with the user details held in the shared preferences.
			UtilsAndConstants.showUserInDrawerHeader(navigationView, mSharedPrefs);
		}
	}

	/**
	 * Refetches only when another screen has set reloadActivities and no fetch is pending. The
	 * flag is cleared first, so a repeated resume does not fetch twice.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (mActivitiesProvider == null && reloadActivities) {
			reloadActivities = false;
			mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
			mProgressDialog.setCancelable(false);
			
			mActivitiesProvider = new ActivitiesProvider(this,
							mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
					mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
			
			mActivitiesProvider.execute();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//Inflate menu to add items to action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Keeps the three search-related items for later show and hide steps; the XML decides
		// which are visible at first.
		mSearchMenuItem = menu.findItem(R.id.action_search);
		mSearchRequestMenuItem = menu.findItem(R.id.action_request);
		mCancelMenuItem = menu.findItem(R.id.action_cancel);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Handle action bar item clicks here.
		int id = item.getItemId();
		
		// The up arrow shown in non-drawer mode closes this screen with a fade.
		if (id == android.R.id.home) {
			finish();
			overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out);
			return true;
		}
		
		// Opens the search bar and forces the soft keyboard, swapping the search item for the
		// cancel item. This is refused while a search is running.
		if (id == R.id.action_search) {
			if (mRecentMattersProvider == null) {
				mSearchView.requestFocus();
				mInputMethodManager.showSoftInput(mSearchView, InputMethodManager.SHOW_FORCED);
				mSearchMenuItem.setVisible(false);
				mSearchLayout.setVisibility(View.VISIBLE);
				mCancelMenuItem.setVisible(true);
			} else {
				Toast.makeText(MainActivity.this, "Wait..", Toast.LENGTH_SHORT).show();
			}
			
			return true;
		}
		
		// Runs a server search for the typed text when it is not blank after trimming; the reply
		// arrives in onMatterEntriesResponse.
		if (id == R.id.action_request) {
			if (mRecentMattersProvider == null) {
				if (mSearchView.getText().toString().trim().length() >= 1) {
					mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
					mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Searching client-matter...", true);
					mProgressDialog.setCancelable(false);
					
					mRecentMattersProvider = new RecentMattersProvider(MainActivity.this, mSearchView.getText().toString());
					mRecentMattersProvider.execute();
				} else {
					Toast.makeText(MainActivity.this, "Enter search text!", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(MainActivity.this, "Wait..", Toast.LENGTH_SHORT).show();
			}
			
			return true;
		}
		
		// Closes the search bar, clears the text and drops the matter filter, then refetches for
		// the current dates and type if no fetch is pending.
		if (id == R.id.action_cancel) {
			if (mRecentMattersProvider == null) {
				mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
				mSearchMenuItem.setVisible(true);
				mSearchLayout.setVisibility(View.GONE);
				mSearchView.setText("");
				mSearchRequestMenuItem.setVisible(false);
				mCancelMenuItem.setVisible(false);
				
				// Replacing the matter with an empty one also makes the add options go through
				// matter search again.
				mSelectedMatterObject = new Matter();
				
				if (mActivitiesProvider == null) {
					mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
					mProgressDialog.setCancelable(false);
					
					// Matter id 0 is passed directly, not read from the new empty Matter.
					mActivitiesProvider = new ActivitiesProvider(this, 0, mDateFormatter.format(mStartDateCalendar.getTime()),
							mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
					
					mActivitiesProvider.execute();
				}
			} else {
				Toast.makeText(MainActivity.this, "Wait..", Toast.LENGTH_SHORT).show();
			}
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Handles both spinners. The date spinner sets the range and its label and then fetches; the
	 * data spinner sets mActivityFlag and then fetches. Nothing is changed for the date spinner
	 * while a fetch is pending, which leaves the calendars as they were.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.date_filter_spinner) {
			if (position == 0) {
				if (mActivitiesProvider == null) {
					mActionPrevButton.setVisibility(View.VISIBLE);
					mActionNextButton.setVisibility(View.VISIBLE);
					
					// Day filter: start and end are the same normalized date, today.
					mStartDateCalendar = UtilsAndConstants.getNormalizedDate();
					mEndDateCalendar = UtilsAndConstants.getNormalizedDate();
					
					mDateRangeTextView.setText(mDateFormatter.format(mStartDateCalendar.getTime()));
					mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
					mProgressDialog.setCancelable(false);
					
					mActivitiesProvider = new ActivitiesProvider(this,
							mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
							mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
					
					mActivitiesProvider.execute();
				}
			} else if (position == 1) {
				if (mActivitiesProvider == null) {
					mActionPrevButton.setVisibility(View.VISIBLE);
					mActionNextButton.setVisibility(View.VISIBLE);
					
					mStartDateCalendar = UtilsAndConstants.getNormalizedDate();
					mEndDateCalendar = UtilsAndConstants.getNormalizedDate();
					
					// Week filter: both calendars start at today and are moved to Monday and
					// Sunday. For example, on a Wednesday the start goes back two days and the end
					// goes forward four.
					String rangeStr = getStartEndOfWeek(mStartDateCalendar, mEndDateCalendar);
					mDateRangeTextView.setText(rangeStr);
					mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
					mProgressDialog.setCancelable(false);
					
					mActivitiesProvider = new ActivitiesProvider(this,
							mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
							mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
					
					mActivitiesProvider.execute();
				}
			} else if (position == 2) {
				if (mActivitiesProvider == null) {
					mActionPrevButton.setVisibility(View.VISIBLE);
					mActionNextButton.setVisibility(View.VISIBLE);
					
					mStartDateCalendar = UtilsAndConstants.getNormalizedDate();
					mEndDateCalendar = UtilsAndConstants.getNormalizedDate();
					
					// The month label is formatted before the day is changed; both calendars are
					// today, so the label shows the current month.
					String monthStr = mMonthYearFormatter.format(mStartDateCalendar.getTime());
					mDateRangeTextView.setText(monthStr);
					
					mStartDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
					// The end day is the last day of the start's month, for example 30 for April
					// or 28 or 29 for February. Both calendars are in the same month here.
					mEndDateCalendar.set(Calendar.DAY_OF_MONTH, mStartDateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
					mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
					mProgressDialog.setCancelable(false);
					
					mActivitiesProvider = new ActivitiesProvider(this,
							mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
							mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
					
					mActivitiesProvider.execute();
				}
			} else {
				if (mActivitiesProvider == null) {
					// Custom range: the picker opens with the current range and reports back in
					// onSetDateRange. It cannot be cancelled, so a range is always returned.
					DateRangePickerDialog dateRangeDialog = new DateRangePickerDialog();
					dateRangeDialog.setCancelable(false);
					
					Bundle dateRangeBundle = new Bundle();
					dateRangeBundle.putLong("from_date", mStartDateCalendar.getTimeInMillis());
					dateRangeBundle.putLong("to_date", mEndDateCalendar.getTimeInMillis());
					dateRangeDialog.setArguments(dateRangeBundle);
					dateRangeDialog.setOnDateRangeListener(this);
					dateRangeDialog.show(getSupportFragmentManager(), "range_picker");
				}
			}
		} else {
			// Spinner positions 2 and 3 map to flags 3 and 2, so the order in the array resource
			// differs from the provider's codes.
			if (position==0) {
				mActivityFlag = 0;
			} else if (position == 1) {
				mActivityFlag = 1;
			} else if (position == 2) {
				mActivityFlag = 3;
			} else if (position == 3) {
				mActivityFlag = 2;
			} else if (position == 4) {
				mActivityFlag = 4;
			} else if (position == 5) {
				mActivityFlag = 5;
			}
			
			// The flag is updated even while a fetch is pending. Only the fetch is skipped, so the
			// new flag applies on the next fetch.
			if (mActivitiesProvider == null) {
				mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
				mProgressDialog.setCancelable(false);
				
				mActivitiesProvider = new ActivitiesProvider(this,
						mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
						mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
				
				mActivitiesProvider.execute();
			}
		}
	}
	
	/**
	 * Mutates both arguments in place: the first moves back to Monday and the second forward to
	 * Sunday, then both are joined as "start - end". If the day is already Monday or Sunday, that
	 * calendar does not move; on a Sunday, the start goes back six days.
	 */
	private String getStartEndOfWeek(Calendar fromDateCalendar, Calendar toDateCalendar) {
		while (fromDateCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			fromDateCalendar.add(Calendar.DATE, -1); // Substract 1 day until first day of week.
		}
		
		while (toDateCalendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
			toDateCalendar.add(Calendar.DATE, 1); // Add 1 day until next sunday
		}
		
		return mDateFormatter.format(fromDateCalendar.getTime()) + " - " + mDateFormatter.format(toDateCalendar.getTime());
	}
	
	/**
	 * Result of the custom range picker. The new range is applied only if no fetch is pending;
	 * otherwise it is dropped.
	 */
	@Override
	public void onSetDateRange(long fromDateMillis, long toDateMillis) {
		if (mActivitiesProvider == null) {
			mStartDateCalendar.setTimeInMillis(fromDateMillis);
			mEndDateCalendar.setTimeInMillis(toDateMillis);
			
			// Prev and next are hidden because a custom range has no fixed step for onClick to
			// move by.
			mActionPrevButton.setVisibility(View.GONE);
			mActionNextButton.setVisibility(View.GONE);
			
			String dateRangeStr = mDateFormatter.format(fromDateMillis) + " - " + mDateFormatter.format(toDateMillis);
			mDateRangeTextView.setText(dateRangeStr);
			mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
			mProgressDialog.setCancelable(false);
			
			mActivitiesProvider = new ActivitiesProvider(this,
					mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
					mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
			
			mActivitiesProvider.execute();
		}
	}
	
	/**
	 * Reply of the matter search. The provider is cleared first, so search and cancel work again
	 * whatever the outcome.
	 */
	@Override
	public void onMatterEntriesResponse(ArrayList<Matter> mattersList, String exceptionMessage) {
		mProgressDialog.dismiss();
		mRecentMattersProvider = null;
		
		// An empty exception message means success. A list of matches opens the MatterPicker,
		// whose choice comes back in onPickMatter, and an empty list only shows a toast.
		if (exceptionMessage.length() == 0) {
			if (mattersList.size() > 0){
				MatterPicker matterPickerDialog = new MatterPicker();
				
				Bundle matterPickerBundle = new Bundle();
				matterPickerBundle.putSerializable("matters", mattersList);
				matterPickerDialog.setArguments(matterPickerBundle);
				matterPickerDialog.show(getSupportFragmentManager(), "matter_picker");
			} else {
				Toast.makeText(MainActivity.this, "No client/matter found, try with another name!", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(MainActivity.this, exceptionMessage, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Applies the matter chosen in MatterPicker as the filter and fetches. The choice is ignored
	 * while a fetch is pending.
	 */
	@Override
	public void onPickMatter(Matter selectedMatter) {
		if (mActivitiesProvider == null) {
			mSelectedMatterObject = selectedMatter;
			// Setting the text fires the text watcher, which rebuilds the suggestions and shows
			// the request item again.
			mSearchView.setText(mSelectedMatterObject.getMatterName() + "("
										+ mSelectedMatterObject.getContactName() + ")");
			
			mPLDatabase.open();
			// Saves the matter as a recent one, so later typing can suggest it from the local
			// database.
			mPLDatabase.addOrEditRecentMatter(selectedMatter);
			mPLDatabase.close();
			mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
			mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
			mProgressDialog.setCancelable(false);
			
			mActivitiesProvider = new ActivitiesProvider(this,
					mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
					mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
			
			mActivitiesProvider.execute();
		}
	}
	
	/**
	 * A tap on a local suggestion applies its matter as the filter and fetches, without asking the
	 * server.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mActivitiesProvider == null) {
			// The suggestion adapter stores each row's Matter as the tag of the main_label view.
			mSelectedMatterObject = (Matter) view.findViewById(R.id.main_label).getTag();
			mSearchView.setText(mSelectedMatterObject.getMatterName());
			mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
			mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
			mProgressDialog.setCancelable(false);
			
			mActivitiesProvider = new ActivitiesProvider(this, mSelectedMatterObject.getMatterId(),
					mDateFormatter.format(mStartDateCalendar.getTime()), mDateFormatter.format(mEndDateCalendar.getTime()),
					mActivityFlag);
			
			mActivitiesProvider.execute();
		}
	}

	/**
	 * Opens the chosen screen or dialog, then always closes the drawer.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		//Handle navigation view item clicks here.
		int id = item.getItemId();
		
		if (id == R.id.nav_default_screen) {
			DefaultScreenDialog defaultScreenDialog = new DefaultScreenDialog();
			defaultScreenDialog.show(getSupportFragmentManager(), "default_screen");
		} else if (id == R.id.nav_dashboard) {
			Intent dashboardIntent = new Intent(this, DashboardActivity.class);
			startActivity(dashboardIntent);
			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else if (id == R.id.nav_calendar) {
			Intent calendarIntent = new Intent(this, CalendarActivity.class);
			startActivity(calendarIntent);
			this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		} else if (id == R.id.nav_out_of_office) {
			Intent attendanceIntent = new Intent(this, OutOfOfficeLandingScreen.class);
			startActivity(attendanceIntent);
		} else if (id == R.id.nav_leave_approval) {
			Intent attendanceIntent = new Intent(this, LeaveLandingScreen.class);
			startActivity(attendanceIntent);
		} else if (id == R.id.nav_attendance) {
			Intent attendanceIntent = new Intent(this, GeoFencingActivity.class);
			startActivity(attendanceIntent);
		} else if (id == R.id.nav_feedback) {
			UtilsAndConstants.sendFeedback(this, "");
		} else if (id == R.id.nav_about) {
			AboutUsDialog aboutUsDialog = new AboutUsDialog();
			aboutUsDialog.show(getSupportFragmentManager(), "about_dialog");
		} else if (id == R.id.nav_logout) {
			UtilsAndConstants.showLogoutFromAppDialog(this);
		}
		
		// The drawer is looked up again here; this listener is only registered in drawer mode.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		
		return true;
	}
	
	/**
	 * Reply of every activities fetch. It rebuilds the list and totals, then checks whether the
	 * server reports a newer app version.
	 */
	@Override
	public void onActivityEntriesResponse(ArrayList<TimeCaseEntry> activitiesList, String latestAppVersion,
																				String exceptionMessage) {
		mProgressDialog.dismiss();
		// Clearing the provider re-enables filter changes and new fetches.
		mActivitiesProvider = null;
		// Old rows are removed whether the fetch succeeded or failed.
		mActivitiesContainer.removeAllViews();
		
		if (exceptionMessage.length() == 0) {
			mCountView.setText(String.valueOf(activitiesList.size()));
			
			if (activitiesList.size() > 0) {
				mNoDataTextView.setVisibility(View.GONE);
				mActivitiesContainer.setVisibility(View.VISIBLE);
				
				// Minutes are summed across all entries. For example, entries of 90 and 45 worked
				// minutes give 135, which UtilsAndConstants.getFormattedMinutes turns into the
				// "Total Worked" text.
				int totalWorkedMinutes = 0, totalBillableMinutes = 0, position = 0;
				for (TimeCaseEntry timeCaseEntry : activitiesList) {
					addItemToActivitiesContainer(timeCaseEntry, position);
					totalWorkedMinutes += timeCaseEntry.getWorkedMinutes();
					totalBillableMinutes += timeCaseEntry.getBillableMinutes();
					position++;
				}
				
				String workedStr = "Total Worked - " + UtilsAndConstants.getFormattedMinutes(totalWorkedMinutes);
				mTotalWorkedHoursView.setText(workedStr);
				
				String billableStr = "Total Billable - " + UtilsAndConstants.getFormattedMinutes(totalBillableMinutes);
				mTotalBillableHoursView.setText(billableStr);
			} else {
				mActivitiesContainer.setVisibility(View.GONE);
				mNoDataTextView.setVisibility(View.VISIBLE);
				mTotalWorkedHoursView.setText("Total Worked - 00:00");
				mTotalBillableHoursView.setText("Total Billable - 00:00");
				
				String messageStr = "No data found !\nTap here to retry or change the filters above.";
				mNoDataTextView.setText(messageStr);
			}
		} else {
			mCountView.setText("0");
			mTotalWorkedHoursView.setText("Total Worked - 00:00");
			mTotalBillableHoursView.setText("Total Billable - 00:00");
			// The error text ends with a retry hint because tapping mNoDataTextView starts a new
			// fetch in onClick.
			String messageStr = exceptionMessage + "\nTap here to retry!";
			mNoDataTextView.setText(messageStr);
			mActivitiesContainer.setVisibility(View.GONE);
			mNoDataTextView.setVisibility(View.VISIBLE);
		}

		// Both versions are compared as decimal numbers. A value that does not parse stays 0.
		double fetchedVersion = 0, installedVersion = 0;

		try {
			fetchedVersion = Double.parseDouble(latestAppVersion);
		} catch (NumberFormatException ignored) {
		}

		// A missing or unparseable server version leaves fetchedVersion at 0 and skips the check.
		if (fetchedVersion > 0) {
			try {
				installedVersion = Double.parseDouble(UtilsAndConstants.getCurrentActiveVersion(this));
			} catch (NumberFormatException ignored) {
			}

			// For example, installed "1.5" and fetched "1.6" show the dialog. If the installed
			// version does not parse it counts as 0, so any positive fetched version triggers the
			// dialog. String.valueOf prints a double, so "2" shows as "2.0".
			if (installedVersion < fetchedVersion) {
				String newVersionString = String.valueOf(fetchedVersion);
				showTheUpgradeDialog("You are using an older version of " + getString(R.string.app_name)
						+ ".\nClick on 'OK' to install " + newVersionString);
			}
		}
	}
	
	/**
	 * The OK button opens this app's store listing through the market URI scheme.
	 */
	private void showTheUpgradeDialog(final String messageString) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
		alertDialogBuilder.setMessage(messageString);
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A failed start, for example when no app handles the market URI, only shows a
				// toast.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=bradafen.lawyerpro")));
				} catch (Exception e) {
					Toast.makeText(MainActivity.this, "Google Play not found", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		alertDialogBuilder.show();
	}
	
	/**
	 * Inflates one activity row at the given index. The row's tag holds the entry, and tapping the
	 * row opens the matching editor.
	 */
	private void addItemToActivitiesContainer(final TimeCaseEntry timeCaseEntry, int index) {
		LayoutInflater inflater = LayoutInflater.from(this);
		final ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.activity_entry_item, mActivitiesContainer, false);
		
		ImageView iconView = itemView.findViewById(R.id.icon_view);
		TextView dayView = itemView.findViewById(R.id.day);
		TextView monthView = itemView.findViewById(R.id.month);
		TextView yearView = itemView.findViewById(R.id.year);
		TextView billedLblView = itemView.findViewById(R.id.billed_view);
		TextView categoryView = itemView.findViewById(R.id.category_view);
		TextView matterView = itemView.findViewById(R.id.matter_view);
		TextView contactView = itemView.findViewById(R.id.contact_view);
		TextView projectView = itemView.findViewById(R.id.project_view);
		TextView workedView = itemView.findViewById(R.id.worked_hours_view);
		TextView billableView = itemView.findViewById(R.id.billable_hours_view);
		TextView timeView = itemView.findViewById(R.id.time);
		
		dayView.setText(timeCaseEntry.getDay());
		monthView.setText(timeCaseEntry.getMonth());
		yearView.setText(timeCaseEntry.getYear());
		
		// Entries whose bill status is "Billed" or "Draft Bill", in any letter case, show the
		// billed label and are read-only when tapped.
		boolean showBilledView = timeCaseEntry.getBillStatus().equalsIgnoreCase("Billed")
										|| timeCaseEntry.getBillStatus().equalsIgnoreCase("Draft Bill");
		
		if (showBilledView) {
			billedLblView.setVisibility(View.VISIBLE);
		} else {
			billedLblView.setVisibility(View.GONE);
		}
		
		categoryView.setText(timeCaseEntry.getCategory());
		// An unknown activity flag leaves iconId at 0, and setImageResource(0) then shows no
		// image.
		int iconId = 0;
		
		if (timeCaseEntry.getActivityFlag().equalsIgnoreCase("Time")) {
			iconId = R.drawable.ic_timesheet;
			
			String spentStr = "Worked - " + UtilsAndConstants.getFormattedMinutes(timeCaseEntry.getWorkedMinutes());
			workedView.setText(spentStr);
			
			String billingStr = "Billable - " + UtilsAndConstants.getFormattedMinutes(timeCaseEntry.getBillableMinutes());
			billableView.setText(billingStr);
			workedView.setVisibility(View.VISIBLE);
			billableView.setVisibility(View.VISIBLE);
		} else if (timeCaseEntry.getActivityFlag().equalsIgnoreCase("CaseStatus")) {
			iconId = R.drawable.ic_gavel;
			// Case status rows show the court name in place of the category.
			categoryView.setText(timeCaseEntry.getCourtName());
		} else if (timeCaseEntry.getActivityFlag().equalsIgnoreCase("Expense")) {
			iconId = R.drawable.ic_expense;
		} else if (timeCaseEntry.getActivityFlag().equalsIgnoreCase("Timer")) {
			iconId = R.drawable.ic_timer;
		} else if (timeCaseEntry.getActivityFlag().equalsIgnoreCase("Reminder")) {
			iconId = R.drawable.ic_reminder;
		}
		
		iconView.setImageResource(iconId);
		matterView.setText(timeCaseEntry.getMatterName());
		contactView.setText(timeCaseEntry.getContactName());
		
		// The project line is shown only for a positive project id.
		if (timeCaseEntry.getProjectId() > 0) {
			String projectNameStr = "Project : " + timeCaseEntry.getProjectName();
			projectView.setText(projectNameStr);
			projectView.setVisibility(View.VISIBLE);
		}
		
		// With only a start time the row shows that time; with both it shows "From start to end".
		// With no start time the time view keeps its layout visibility.
		if (timeCaseEntry.getStartTime().length() > 0) {
			String timeStr = timeCaseEntry.getStartTime();
			
			if (timeCaseEntry.getEndTime().length() > 0) {
				timeStr = "From " + timeStr;
				timeStr = timeStr + " to " + timeCaseEntry.getEndTime();
			}
			
			timeView.setText(timeStr);
			timeView.setVisibility(View.VISIBLE);
		}
		
		// The click listener reads the entry back from the tag, not from the captured parameter.
		itemView.setTag(timeCaseEntry);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimeCaseEntry entry = (TimeCaseEntry) itemView.getTag();
				boolean showBilledView = entry.getBillStatus().equalsIgnoreCase("Billed")
										|| entry.getBillStatus().equalsIgnoreCase("Draft Bill");
				
				// Only unbilled entries can be edited. "Timer" entries have no branch here, so
				// tapping them does nothing.
				if (!showBilledView) {
					if (entry.getActivityFlag().equalsIgnoreCase("Time")) {
						// The bill rate type, rate and currency are overwritten with fixed
						// defaults before the entry is handed to the editor.
						entry.setBillRateType("");
						entry.setRate("0");
						entry.setCurrencyName("INR");
						
						Intent timeSheetIntent = new Intent(MainActivity.this, AddEditTimeSheetActivity.class);
						timeSheetIntent.putExtra("time_case", entry);
						startActivity(timeSheetIntent);
						MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					} else if (entry.getActivityFlag().equalsIgnoreCase("Expense")) {
						entry.setBillRateType("");
						entry.setRate("0");
						entry.setCurrencyName("INR");
						
						Intent expenseIntent = new Intent(MainActivity.this, AddEditExpenseActivity.class);
						expenseIntent.putExtra("time_case", entry);
						startActivity(expenseIntent);
						MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					} else if (entry.getActivityFlag().equalsIgnoreCase("Reminder")) {
						entry.setBillRateType("");
						entry.setRate("0");
						entry.setCurrencyName("INR");
						
						Intent reminderIntent = new Intent(MainActivity.this, AddEditReminderActivity.class);
						reminderIntent.putExtra("time_case", entry);
						startActivity(reminderIntent);
						MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					} else if (entry.getActivityFlag().equalsIgnoreCase("CaseStatus")) {
						entry.setBillRateType("");
						entry.setRate("0");
						entry.setCurrencyName("INR");
						
						Intent caseStatusIntent = new Intent(MainActivity.this, UpdateCaseStatusActivity.class);
						caseStatusIntent.putExtra("time_case", entry);
						startActivity(caseStatusIntent);
						MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
			}
		});
		
		// Rows are added at their list index, keeping the order of the provider's list.
		mActivitiesContainer.addView(itemView, index);
	}
	
	/**
	 * Handles prev and next stepping, the floating button, the retry text and taps on the range
	 * label.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		
		if (id == R.id.action_next){
			// Next in day mode shifts both calendars by one day. Week mode shifts by seven days,
			// and getStartEndOfWeek then leaves the dates in place, since they are already Monday
			// and Sunday. In custom mode the buttons are hidden.
			if (mDateFilterSpinner.getSelectedItemPosition() == 0) {
				mStartDateCalendar.add(Calendar.DATE, 1);
				mEndDateCalendar.add(Calendar.DATE, 1);
				mDateRangeTextView.setText(mDateFormatter.format(mStartDateCalendar.getTime()));
				mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
				mProgressDialog.setCancelable(false);
				
				mActivitiesProvider = new ActivitiesProvider(this,
						mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
						mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
				
				mActivitiesProvider.execute();
			} else if (mDateFilterSpinner.getSelectedItemPosition() == 1) {
				mStartDateCalendar.add(Calendar.WEEK_OF_YEAR, 1);
				mEndDateCalendar.add(Calendar.WEEK_OF_YEAR, 1);
				String rangeStr = getStartEndOfWeek(mStartDateCalendar, mEndDateCalendar);
				mDateRangeTextView.setText(rangeStr);
				mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
				mProgressDialog.setCancelable(false);
				
				mActivitiesProvider = new ActivitiesProvider(this,
						mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
						mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
				
				mActivitiesProvider.execute();
			} else if (mDateFilterSpinner.getSelectedItemPosition() == 2) {
				// Month step: both calendars move one month and are then reset to the first and
				// last day. For example, an end of 31 January becomes 28 or 29 February after add,
				// because Calendar clamps the day, and then the actual last day of February.
				mStartDateCalendar.add(Calendar.MONTH, 1);
				mEndDateCalendar.add(Calendar.MONTH, 1);
				
				String monthStr = mMonthYearFormatter.format(mStartDateCalendar.getTime());
				mDateRangeTextView.setText(monthStr);
				
				mStartDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
				mEndDateCalendar.set(Calendar.DAY_OF_MONTH, mStartDateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
				mProgressDialog.setCancelable(false);
				
				mActivitiesProvider = new ActivitiesProvider(this,
						mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
						mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
				
				mActivitiesProvider.execute();
			}
		} else if (id == R.id.action_prev){
			if (mDateFilterSpinner.getSelectedItemPosition() == 0) {
				mStartDateCalendar.add(Calendar.DATE, -1);
				mEndDateCalendar.add(Calendar.DATE, -1);
				mDateRangeTextView.setText(mDateFormatter.format(mStartDateCalendar.getTime()));
				mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
				mProgressDialog.setCancelable(false);
				
				mActivitiesProvider = new ActivitiesProvider(this,
						mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
						mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
				
				mActivitiesProvider.execute();
			} else if (mDateFilterSpinner.getSelectedItemPosition() == 1) {
				mStartDateCalendar.add(Calendar.WEEK_OF_YEAR, -1);
				mEndDateCalendar.add(Calendar.WEEK_OF_YEAR, -1);
				String rangeStr = getStartEndOfWeek(mStartDateCalendar, mEndDateCalendar);
				mDateRangeTextView.setText(rangeStr);
				mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
				mProgressDialog.setCancelable(false);
				
				mActivitiesProvider = new ActivitiesProvider(this,
						mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
						mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
				
				mActivitiesProvider.execute();
			} else if (mDateFilterSpinner.getSelectedItemPosition() == 2) {
				mStartDateCalendar.add(Calendar.MONTH, -1);
				mEndDateCalendar.add(Calendar.MONTH, -1);
				
				String monthStr = mMonthYearFormatter.format(mStartDateCalendar.getTime());
				mDateRangeTextView.setText(monthStr);
				
				mStartDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
				mEndDateCalendar.set(Calendar.DAY_OF_MONTH, mStartDateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
				mProgressDialog.setCancelable(false);
				
				mActivitiesProvider = new ActivitiesProvider(this,
						mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
						mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
				
				mActivitiesProvider.execute();
			}
		} else if (id == R.id.fab){
			// Opens the add-options popup and dims the layout behind it, or closes it. The dismiss
			// listener set in initiatePopupWindows restores the full opacity.
			if (!mMoreOptionsPopupWindow.isShowing()) {
				mActionAddFloatingButton.startAnimation(rotate_forward);
				mMoreOptionsPopupWindow.show();
				mCoordinateLayout.setAlpha(0.2f);
			} else {
				mMoreOptionsPopupWindow.dismiss();
				mActionAddFloatingButton.startAnimation(rotate_backward);
			}
		} else if (id == R.id.not_found) {
			mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
			mProgressDialog.setCancelable(false);
			
			mActivitiesProvider = new ActivitiesProvider(this,
					mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
					mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
			
			mActivitiesProvider.execute();
		} else if (id == R.id.range) {
			// Tapping the range label opens the range picker in custom mode (3) or the single-date
			// picker in day mode (0). In week and month mode the tap does nothing.
			if (mDateFilterSpinner.getSelectedItemPosition() == 3) {
				DateRangePickerDialog dateRangeDialog = new DateRangePickerDialog();
				dateRangeDialog.setCancelable(false);
				
				Bundle dateRangeBundle = new Bundle();
				dateRangeBundle.putLong("from_date", mStartDateCalendar.getTimeInMillis());
				dateRangeBundle.putLong("to_date", mEndDateCalendar.getTimeInMillis());
				dateRangeDialog.setArguments(dateRangeBundle);
				dateRangeDialog.setOnDateRangeListener(this);
				dateRangeDialog.show(getSupportFragmentManager(), "range_picker");
			} else if (mDateFilterSpinner.getSelectedItemPosition() == 0) {
				CustomDatePickerDialog customDatePickerDialog = new CustomDatePickerDialog();
				Bundle dateFilterBundle = new Bundle();
				dateFilterBundle.putInt("current_filter", mDateFilterSpinner.getSelectedItemPosition());
				
				customDatePickerDialog.setArguments(dateFilterBundle);
				customDatePickerDialog.setOnDatePickerListener(this);
				customDatePickerDialog.show(getSupportFragmentManager(), "date_picker");
			}
		}
	}
	
	/**
	 * Result of the single-date picker, applied according to the current date filter. The
	 * calendars and label change right away, but the fetch starts only if none is pending.
	 */
	@Override
	public void onDateSelected(boolean shouldResetToTodayDate, Calendar selectedDate) {
		// Reset puts the range back to today for day, week or month mode.
		if (shouldResetToTodayDate) {
			if (mDateFilterSpinner.getSelectedItemPosition() == 0) {
				mStartDateCalendar = UtilsAndConstants.getNormalizedDate();
				mEndDateCalendar = UtilsAndConstants.getNormalizedDate();
				mDateRangeTextView.setText(mDateFormatter.format(mStartDateCalendar.getTime()));
				
				if (mActivitiesProvider == null) {
					mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
					mProgressDialog.setCancelable(false);
					
					mActivitiesProvider = new ActivitiesProvider(this,
							mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
							mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
					
					mActivitiesProvider.execute();
				}
			} else if (mDateFilterSpinner.getSelectedItemPosition() == 1) {
				mStartDateCalendar = UtilsAndConstants.getNormalizedDate();
				mEndDateCalendar = UtilsAndConstants.getNormalizedDate();
				String rangeStr = getStartEndOfWeek(mStartDateCalendar, mEndDateCalendar);
				mDateRangeTextView.setText(rangeStr);
				
				if (mActivitiesProvider == null) {
					mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
					mProgressDialog.setCancelable(false);
					
					mActivitiesProvider = new ActivitiesProvider(this,
							mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
							mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
					
					mActivitiesProvider.execute();
				}
			} else if (mDateFilterSpinner.getSelectedItemPosition() == 2) {
				mStartDateCalendar = UtilsAndConstants.getNormalizedDate();
				mEndDateCalendar = UtilsAndConstants.getNormalizedDate();
				
				String monthStr = mMonthYearFormatter.format(mStartDateCalendar.getTime());
				mDateRangeTextView.setText(monthStr);
				mStartDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
				mEndDateCalendar.set(Calendar.DAY_OF_MONTH, mStartDateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				
				if (mActivitiesProvider == null) {
					mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
					mProgressDialog.setCancelable(false);
					
					mActivitiesProvider = new ActivitiesProvider(this,
							mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
							mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
					
					mActivitiesProvider.execute();
				}
			}
		} else {
			// A picked date sets both calendars and is then widened like today would be: one day,
			// the Monday-to-Sunday week around it, or its whole month.
			if (mDateFilterSpinner.getSelectedItemPosition() == 0) {
				mStartDateCalendar.setTimeInMillis(selectedDate.getTimeInMillis());
				mEndDateCalendar.setTimeInMillis(selectedDate.getTimeInMillis());
				mDateRangeTextView.setText(mDateFormatter.format(mStartDateCalendar.getTime()));
				
				if (mActivitiesProvider == null) {
					mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
					mProgressDialog.setCancelable(false);
					
					mActivitiesProvider = new ActivitiesProvider(this,
							mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
							mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
					
					mActivitiesProvider.execute();
				}
			} else if (mDateFilterSpinner.getSelectedItemPosition() == 1) {
				mStartDateCalendar.setTimeInMillis(selectedDate.getTimeInMillis());
				mEndDateCalendar.setTimeInMillis(selectedDate.getTimeInMillis());
				String rangeStr = getStartEndOfWeek(mStartDateCalendar, mEndDateCalendar);
				mDateRangeTextView.setText(rangeStr);
				
				if (mActivitiesProvider == null) {
					mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
					mProgressDialog.setCancelable(false);
					
					mActivitiesProvider = new ActivitiesProvider(this,
							mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
							mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
					
					mActivitiesProvider.execute();
				}
			} else if (mDateFilterSpinner.getSelectedItemPosition() == 2) {
				mStartDateCalendar.setTimeInMillis(selectedDate.getTimeInMillis());
				mEndDateCalendar.setTimeInMillis(selectedDate.getTimeInMillis());
				
				String monthStr = mMonthYearFormatter.format(mStartDateCalendar.getTime());
				mDateRangeTextView.setText(monthStr);
				mStartDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
				mEndDateCalendar.set(Calendar.DAY_OF_MONTH, mStartDateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				
				if (mActivitiesProvider == null) {
					mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
					mProgressDialog.setCancelable(false);
					
					mActivitiesProvider = new ActivitiesProvider(this,
							mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
							mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);
					
					mActivitiesProvider.execute();
				}
			}
		}
	}
	
	/**
	 * Rebuilds the local suggestion list on each text change, including changes made by setText.
	 */
	private class AutoCompleteTextChangedListener implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence userInput, int start, int before, int count) {
			mPLDatabase.open();
			// The query uses the full current input, so an empty input is passed through to
			// getRecentMattersByCriteria as is.
			ArrayList<Matter> recentMattersList = mPLDatabase.getRecentMattersByCriteria(userInput.toString());
			mPLDatabase.close();
			
			mMattersAdapter = null;
			mMattersAdapter = new CustomAutoCompleteAdapter(MainActivity.this, recentMattersList, userInput.toString());
			mSearchView.setAdapter(mMattersAdapter);
			// Any change, even clearing the text, makes the server-search menu item visible.
			mSearchRequestMenuItem.setVisible(true);
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
		}
	}
	
	/**
	 * Sets up the floating button's popup and its two animations; the popup is anchored to that
	 * button.
	 */
	private void initiatePopupWindows() {
		mMoreOptionsPopupWindow = new ListPopupWindow(this);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		
		// The popup width is the screen width divided by 1.6. For example, 1080 pixels gives 675.
		mMoreOptionsPopupWindow.setContentWidth((int) (screenWidth / 1.6));
		mMoreOptionsPopupWindow.setModal(true);
		mMoreOptionsPopupWindow.setAdapter(new AddOptionsAdapter());
		// Every dismissal, whether from an option tap, a tap outside or the button, plays the
		// backward rotation and undims the layout.
		mMoreOptionsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				mActionAddFloatingButton.startAnimation(rotate_backward);
				mCoordinateLayout.setAlpha(1f);
			}
		});
		
		mMoreOptionsPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.float_sub_menu_background));
		mMoreOptionsPopupWindow.setAnchorView(mActionAddFloatingButton);
		rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
		rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);
	}
	
	/**
	 * Handles results from matter search for a new timer (code 100) and from the timesheet editor
	 * opened from a timer (code 200). Other codes only reach the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		// Request code 100 comes back from SearchMattersActivity opened with action 4 by the Timer
		// option. The picked matter arrives as "time_case" and a running timer is created for it.
		// These are the same steps the Timer option runs when a matter is already selected.
		if ((resultCode == RESULT_OK) && requestCode == 100) {
			Bundle extrasBundle = intent.getExtras();
			
			if (extrasBundle != null) {
				TimeCaseEntry timeCaseEntry = (TimeCaseEntry) extrasBundle.getSerializable("time_case");
				// The timer's start is the wall-clock time now. The activity date and time of day
				// come from normalized calendars and are stored separately.
				long timerStartTime = System.currentTimeMillis();
				Calendar currentDateCalendar = UtilsAndConstants.getNormalizedDate();
				long dateMillis = currentDateCalendar.getTimeInMillis();
				timeCaseEntry.setActivityDateMillis(dateMillis);
				
				Calendar currentTimeCalendar = UtilsAndConstants.getNormalizedTime();
				long timeOfDayMillis = currentTimeCalendar.getTimeInMillis();
				timeCaseEntry.setTimerState(1);
				timeCaseEntry.setTimerStartTime(timerStartTime);
				timeCaseEntry.setTimerElapsedTime(0);

				mPLDatabase.open();
				// addNewTimer returns the new row id; only a positive id adds the row on screen.
				long timeCaseId = mPLDatabase.addNewTimer(timeCaseEntry.getContactName(), timeCaseEntry.getMatterId()
						, timeCaseEntry.getMatterName(), dateMillis, timeOfDayMillis, 1, timerStartTime, 0);
				mPLDatabase.close();

				if (timeCaseId > 0) {
					timeCaseEntry.setTimeCaseId(timeCaseId);
					timeCaseEntry.setActivityFlag("Timer");
					String dateStr = AppController.getInstance().getDateFormatter().format(dateMillis);
					// The formatted date is split on whitespace into day, month and year, so this
					// assumes the date formatter produces at least three such parts.
					String[] dateParts = dateStr.split("\\s+");

					timeCaseEntry.setDay(dateParts[0]);
					timeCaseEntry.setMonth(dateParts[1]);
					timeCaseEntry.setYear(dateParts[2]);

					timeCaseEntry.setStartTime(AppController.getInstance().getTimeFormatter().format(timeOfDayMillis));
					timeCaseEntry.setEndTime("");
					timeCaseEntry.setActivityDate(dateStr);

					// The new row goes after all existing children, including hidden deleted ones,
					// so its index matches its child position.
					int position = mTimersContainer.getChildCount();
					addItemToTimerContainer(timeCaseEntry, position);
					mTimersContainer.setVisibility(View.VISIBLE);
					Toast.makeText(MainActivity.this, "Timer Started!", Toast.LENGTH_SHORT).show();
				}
			}
		} else if ((resultCode == RESULT_OK) && requestCode == 200) {
			// After the editor returns, all timers are reloaded from the database, and the
			// activities list is refetched without checking whether a fetch is pending.
			mPLDatabase.open();
			ArrayList<TimeCaseEntry> timerEntriesList = mPLDatabase.getAllTimerEntries();
			mPLDatabase.close();

			// Pending ticks are removed before the rows are cleared, because each runnable finds
			// its row by child index and would otherwise tick the rebuilt rows.
			mTimerHandler.removeCallbacksAndMessages(null);
			mTimersContainer.removeAllViews();

			if (timerEntriesList.size() > 0) {
				for (int i=0; i<timerEntriesList.size(); i++) {
					TimeCaseEntry timeCaseEntry = timerEntriesList.get(i);
					addItemToTimerContainer(timeCaseEntry, i);
				}
			}

			mProgressDialog = ProgressDialog.show(MainActivity.this, "", "Fetching activities...", true);
			mProgressDialog.setCancelable(false);

			mActivitiesProvider = new ActivitiesProvider(this,
					mSelectedMatterObject.getMatterId(), mDateFormatter.format(mStartDateCalendar.getTime()),
					mDateFormatter.format(mEndDateCalendar.getTime()), mActivityFlag);

			mActivitiesProvider.execute();
		}
	}
	
	/**
	 * Inflates one timer row at the given child index and wires its tick runnable and its
	 * start/stop, pause/resume, delete and row taps. Timer state 1 means running, -1 paused and 0
	 * stopped.
	 */
	private void addItemToTimerContainer(TimeCaseEntry timeCaseEntry, final int position) {
		// The runnable looks the row up by position at each tick and reads the entry from the
		// row's tag, so it always sees the latest state the buttons stored there.
		final Runnable activityTimerRunnable = new Runnable() {
			@Override
			public void run() {
				View childView = mTimersContainer.getChildAt(position);
				TextView timerTickView = childView.findViewById(R.id.timer_tick_view);
				TimeCaseEntry entry = (TimeCaseEntry) childView.getTag();
				Calendar currentCalendar = UtilsAndConstants.getNormalizedDate();

				// Once the normalized current date is later than the activity date, the timer ran
				// past midnight. It is then stopped and its end is set to 23:59:00 on the day it
				// started.
				if (currentCalendar.getTimeInMillis() > entry.getActivityDateMillis()) {
					mTimerHandler.removeCallbacks(this);
					Calendar endTimeCalendar = Calendar.getInstance();
					endTimeCalendar.setTimeInMillis(entry.getActivityDateMillis());
					endTimeCalendar.set(Calendar.HOUR_OF_DAY, 23);
					endTimeCalendar.set(Calendar.MINUTE, 59);
					endTimeCalendar.set(Calendar.SECOND, 0);
					endTimeCalendar.set(Calendar.MILLISECOND, 0);
					long endTimeMillis = endTimeCalendar.getTimeInMillis();
					long elapsedTimeMillis = endTimeMillis - entry.getTimerStartTime();

					// Splits milliseconds into hours, minutes and seconds. For example, 3,725,000
					// ms gives 1 hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, shown as
					// "01:02:05".
					int hours = (int) TimeUnit.MILLISECONDS.toHours(elapsedTimeMillis);
					int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(elapsedTimeMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(elapsedTimeMillis)));
					int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(elapsedTimeMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedTimeMillis)));
					String timerCountStr = String.format("%02d:%02d:%02d", hours, minutes, seconds);

					timerTickView.setText(timerCountStr);
					// State 0 with zeroed start and elapsed times marks the timer stopped, both in
					// the entry and in the database update below.
					entry.setTimerState(0);
					entry.setTimerStartTime(0);
					entry.setTimerElapsedTime(0);

					Button startStopTimerButton = childView.findViewById(R.id.start_stop_button);
					Button pauseResumeTimerButton = childView.findViewById(R.id.pause_resume_button);
					TextView timeView = childView.findViewById(R.id.time);

					startStopTimerButton.setVisibility(View.GONE);
					pauseResumeTimerButton.setVisibility(View.GONE);

					String currentDuration = timerTickView.getText().toString();
					entry.setDuration(currentDuration);
					// The full "HH:MM:SS" duration is stored, while the row shows it without the
					// last three characters. For example, "01:02:05" shows as "01:02".
					timerTickView.setText(currentDuration.substring(0, currentDuration.length() - 3));
					entry.setEndTime(AppController.getInstance().getTimeFormatter().format(endTimeMillis));

					mPLDatabase.open();
					int responseValue = mPLDatabase.updateTimer(entry.getTimeCaseId(),
							endTimeMillis, entry.getTimerState(), entry.getTimerStartTime(), entry.getTimerElapsedTime(), currentDuration);
					mPLDatabase.close();

					if (responseValue > 0) {
						String timeStr = "Start - " + entry.getStartTime() + "\t\tStop - " + entry.getEndTime();
						timeView.setText(timeStr);
						childView.setTag(entry);
					}
				} else {
					// Running timer: the elapsed time is measured from the start time, which a
					// resume has moved back by the time already spent.
					long elapsedTimeMillis = System.currentTimeMillis() - entry.getTimerStartTime();
					int hours = (int) TimeUnit.MILLISECONDS.toHours(elapsedTimeMillis);
					int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(elapsedTimeMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(elapsedTimeMillis)));
					int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(elapsedTimeMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedTimeMillis)));
					String timerCountStr = String.format("%02d:%02d:%02d", hours, minutes, seconds);

					timerTickView.setText(timerCountStr);
					// The next tick is scheduled one second later. Stopping, pausing, deleting,
					// rebuilding and onDestroy remove it.
					mTimerHandler.postDelayed(this, 1000);
				}
			}
		};

		LayoutInflater inflater = LayoutInflater.from(this);
		final ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.timer_entry_item, mTimersContainer, false);

		TextView dayView = itemView.findViewById(R.id.day);
		TextView monthView = itemView.findViewById(R.id.month);
		TextView yearView = itemView.findViewById(R.id.year);
		TextView matterView = itemView.findViewById(R.id.matter_view);
		TextView contactView = itemView.findViewById(R.id.contact_view);
		final TextView timeView = itemView.findViewById(R.id.time);

		dayView.setText(timeCaseEntry.getDay());
		monthView.setText(timeCaseEntry.getMonth());
		yearView.setText(timeCaseEntry.getYear());

		matterView.setText(timeCaseEntry.getMatterName());
		contactView.setText(timeCaseEntry.getContactName());

		// Stopped timers show both start and stop times; others show only the start.
		if (timeCaseEntry.getEndTime().length() > 0) {
			String timeStr = "Start - " + timeCaseEntry.getStartTime() + "\t\tStop - " + timeCaseEntry.getEndTime();
			timeView.setText(timeStr);
		} else {
			String timeStr = "Start - " + timeCaseEntry.getStartTime();
			timeView.setText(timeStr);
		}

		final TextView timerTickView = itemView.findViewById(R.id.timer_tick_view);
		final Button startStopTimerButton = itemView.findViewById(R.id.start_stop_button);
		final Button pauseResumeTimerButton = itemView.findViewById(R.id.pause_resume_button);
		ImageButton deleteTimerButton = itemView.findViewById(R.id.delete_button);

		// Stopped timers hide both buttons and show the saved duration without seconds; the
		// duration is assumed to be at least three characters long.
		if (timeCaseEntry.getTimerState() == 0) {
			startStopTimerButton.setVisibility(View.GONE);
			pauseResumeTimerButton.setVisibility(View.GONE);
			String duration = timeCaseEntry.getDuration();
			timerTickView.setText(duration.substring(0, duration.length() - 3));
		} else if (timeCaseEntry.getTimerState() == 1) {
			// A running timer ticks at once, so its display is filled without waiting one second.
			mTimerHandler.postDelayed(activityTimerRunnable, 0);
			startStopTimerButton.setTextColor(getResources().getColor(R.color.colorHoloRed));
			pauseResumeTimerButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
			startStopTimerButton.setText("STOP");
			pauseResumeTimerButton.setText("PAUSE");
		} else {
			startStopTimerButton.setTextColor(getResources().getColor(R.color.colorHoloRed));
			pauseResumeTimerButton.setTextColor(getResources().getColor(R.color.colorHoloGreen));
			startStopTimerButton.setText("STOP");
			pauseResumeTimerButton.setText("RESUME");

			// Paused timer: the start is moved to now minus the saved elapsed time, so the display
			// shows the time already spent. For example, a saved 90,000 ms shows "00:01:30".
			timeCaseEntry.setTimerStartTime(System.currentTimeMillis() - timeCaseEntry.getTimerElapsedTime());
			long elapsedTimeMillis = System.currentTimeMillis() - timeCaseEntry.getTimerStartTime();
			int hours = (int) TimeUnit.MILLISECONDS.toHours(elapsedTimeMillis);
			int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(elapsedTimeMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(elapsedTimeMillis)));
			int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(elapsedTimeMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedTimeMillis)));
			String timerCountStr = String.format("%02d:%02d:%02d", hours, minutes, seconds);

			timerTickView.setText(timerCountStr);
		}

		// The entry kept as the tag is the shared state that the runnable and all three button
		// listeners read and update.
		itemView.setTag(timeCaseEntry);
		startStopTimerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimeCaseEntry entry = (TimeCaseEntry) itemView.getTag();

				// Stop works from running or paused. The duration is read from the displayed text,
				// so a paused timer stops at the time shown when it was paused.
				if (entry.getTimerState() == 1 || entry.getTimerState() == -1) {
					String currentDuration = timerTickView.getText().toString();
					String trimmedDuration = currentDuration.substring(0, currentDuration.length() - 3);

					// Less than one full minute gives "00:00" after the seconds are cut off, and
					// then only the warning dialog is shown.
					if (!trimmedDuration.equals("00:00")) {
						entry.setTimerState(0);
						entry.setTimerStartTime(0);
						entry.setTimerElapsedTime(0);
						mTimerHandler.removeCallbacks(activityTimerRunnable);
						startStopTimerButton.setVisibility(View.GONE);
						pauseResumeTimerButton.setVisibility(View.GONE);

						entry.setDuration(currentDuration);
						timerTickView.setText(trimmedDuration);
						// The stop time is the normalized current time, unlike the midnight
						// cutoff, which uses 23:59:00 of the start day.
						long endTimeMillis = UtilsAndConstants.getNormalizedTime().getTimeInMillis();
						entry.setEndTime(AppController.getInstance().getTimeFormatter().format(endTimeMillis));

						mPLDatabase.open();
						// The database keeps the full duration with seconds and the end time. The
						// row's text and the stopped dialog are shown only when the update reports
						// a positive result.
						int responseValue = mPLDatabase.updateTimer(entry.getTimeCaseId(),
								endTimeMillis, entry.getTimerState(), entry.getTimerStartTime(), entry.getTimerElapsedTime(), currentDuration);
						mPLDatabase.close();

						if (responseValue > 0) {
							String timeStr = "Start - " + entry.getStartTime() + "\t\tStop - " + entry.getEndTime();
							timeView.setText(timeStr);
							itemView.setTag(entry);
							// The dialog gets the stopped entry so it can open the timesheet
							// editor for it.
							TimerStoppedDialog timerStoppedDialog = new TimerStoppedDialog();
							Bundle timerStopBundle = new Bundle();
							timerStopBundle.putSerializable("time_case", entry);
							timerStoppedDialog.setArguments(timerStopBundle);
							timerStoppedDialog.show(MainActivity.this.getSupportFragmentManager(), "stop_dialog");
						}
					} else {
						ShowDurationWarningDialog warningDialog = new ShowDurationWarningDialog();
						warningDialog.show(MainActivity.this.getSupportFragmentManager(), "warning_dialog");
					}
				} else if (entry.getTimerState() == 0) {
					// Starts a stopped timer from zero with a fresh start time and saves state 1
					// with no duration.
					entry.setTimerState(1);
					entry.setTimerStartTime(System.currentTimeMillis());
					mTimerHandler.postDelayed(activityTimerRunnable, 0);
					startStopTimerButton.setTextColor(getResources().getColor(R.color.colorHoloRed));
					pauseResumeTimerButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
					startStopTimerButton.setText("STOP");
					pauseResumeTimerButton.setText("PAUSE");

					mPLDatabase.open();
					int responseValue = mPLDatabase.updateTimer(entry.getTimeCaseId(),
							0, entry.getTimerState(), entry.getTimerStartTime(), 0, "");
					mPLDatabase.close();

					if (responseValue > 0) {
						Toast.makeText(MainActivity.this, "Timer Started!", Toast.LENGTH_SHORT).show();
						itemView.setTag(entry);
					}
				}
			}
		});

		pauseResumeTimerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimeCaseEntry entry = (TimeCaseEntry) itemView.getTag();

				// Pause stores the time spent so far and stops the ticks. For example, pausing 90
				// seconds after the start saves 90,000 ms.
				if (entry.getTimerState() == 1) {
					entry.setTimerState(-1);
					entry.setTimerElapsedTime(System.currentTimeMillis() - entry.getTimerStartTime());
					mTimerHandler.removeCallbacks(activityTimerRunnable);
					pauseResumeTimerButton.setTextColor(getResources().getColor(R.color.colorHoloGreen));
					pauseResumeTimerButton.setText("RESUME");

					mPLDatabase.open();
					int responseValue = mPLDatabase.updateTimer(entry.getTimeCaseId(),
							0, entry.getTimerState(), entry.getTimerStartTime(), entry.getTimerElapsedTime(), "");
					mPLDatabase.close();

					if (responseValue > 0) {
						Toast.makeText(MainActivity.this, "Timer Paused!", Toast.LENGTH_SHORT).show();
						itemView.setTag(entry);
					}
				} else  if (entry.getTimerState() == -1) {
					// Resume sets the start to now minus the saved elapsed time, so counting
					// continues from the paused value instead of from zero.
					entry.setTimerState(1);
					entry.setTimerStartTime(System.currentTimeMillis() - entry.getTimerElapsedTime());
					mTimerHandler.postDelayed(activityTimerRunnable, 0);
					startStopTimerButton.setTextColor(getResources().getColor(R.color.colorHoloRed));
					pauseResumeTimerButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
					startStopTimerButton.setText("STOP");
					pauseResumeTimerButton.setText("PAUSE");

					mPLDatabase.open();
					int responseValue = mPLDatabase.updateTimer(entry.getTimeCaseId(),
							0, entry.getTimerState(), entry.getTimerStartTime(), entry.getTimerElapsedTime(), "");
					mPLDatabase.close();

					if (responseValue > 0) {
						Toast.makeText(MainActivity.this, "Timer Resumed!", Toast.LENGTH_SHORT).show();
						itemView.setTag(entry);
					}
				}
			}
		});

		deleteTimerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is hidden, not removed, so the other rows keep their child index.
				mTimerHandler.removeCallbacks(activityTimerRunnable);
				mPLDatabase.open();
				mPLDatabase.deleteTimerById(((TimeCaseEntry) itemView.getTag()).getTimeCaseId());
				mPLDatabase.close();
				itemView.setVisibility(View.GONE);
			}
		});

		// A tap on a stopped timer opens the timesheet editor, with the bill rate type, rate and
		// currency taken from the stored matter. It uses request code 200, so the timers and
		// activities reload when it returns.
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimeCaseEntry entry = (TimeCaseEntry) itemView.getTag();

				if (entry.getTimerState() == 0) {
					mPLDatabase.open();
					Matter matterObject = mPLDatabase.getMatterDetails(entry.getMatterId());
					mPLDatabase.close();

					entry.setBillRateType(matterObject.getBillRateType());
					entry.setRate(matterObject.getBillRateValue());
					entry.setCurrencyName(matterObject.getCurrencyName());

					Intent timeSheetIntent = new Intent(MainActivity.this, AddEditTimeSheetActivity.class);
					timeSheetIntent.putExtra("time_case", entry);
					startActivityForResult(timeSheetIntent, 200);
					MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				} else {
					Toast.makeText(MainActivity.this, "Timer is in progress!", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mTimersContainer.addView(itemView, position);
	}

	/**
	 * Removes every pending tick, so no runnable touches the views of this destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimerHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Back first closes an open drawer and only then leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Restarts the app on the chosen default screen: one value opens the calendar, another opens
	 * the dashboard, and any other value reopens this activity.
	 */
	@Override
	public void onSetDefaultScreen(String selectedScreen) {
		if (selectedScreen.equals("DovLzE5Mi4xNjguMT2")) {
			Intent calendarIntent = new Intent(this, CalendarActivity.class);
			// NEW_TASK with CLEAR_TASK clears the current task, so the chosen screen becomes its
			// only activity and back leaves the app.
			calendarIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(calendarIntent);
			this.overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out);
		} else if (selectedScreen.equals("DovLzE5Mi4xNjguMT1")) {
			Intent dashboardIntent = new Intent(this, DashboardActivity.class);
			dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(dashboardIntent);
			this.overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out);
		} else {
			Intent homeIntent = new Intent(this, MainActivity.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(homeIntent);
			this.overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Backs the floating button's popup, with five options whose taps open editors, run matter
	 * search or start a timer.
	 */
	private class AddOptionsAdapter extends BaseAdapter {
		private int[] mIconsArray = null;
		private String[] mTitlesArray = null;
		
		public AddOptionsAdapter() {
			// The icon and title arrays are parallel and of equal length. getView indexes both,
			// and the click handler picks its action from the title text.
			this.mIconsArray = new int[] {R.drawable.ic_action_timesheet, R.drawable.ic_action_timesheet,
																	R.drawable.ic_add_timer, R.drawable.ic_action_expense,
																	R.drawable.ic_action_reminder};
			this.mTitlesArray = new String[] {"TimeSheet", "Case Status", "Timer", "Expense", "Reminder"};
		}
		
		@Override
		public int getCount() {
			// The count comes from the icon array, so adding an option means adding to both
			// arrays.
			return this.mIconsArray.length;
		}
		
		@Override
		public Object getItem(int position) {
			// Items are identified only by position; no data object is returned.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			// A recycled view is reused, but its icon, title and click listener are set again for
			// the current position.
			if (view == null) {
				// Get a new instance of LayoutInflater
				// Using xml file i.e. floating_sub_menu_item.xml as its layout
				LayoutInflater layoutInflater = (LayoutInflater) MainActivity.this.getSystemService(MainActivity.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.floating_sub_menu_item, viewGroup, false);
			}
			
			TextView optionTitleView = view.findViewById(R.id.title);
			ImageView optionIconView = view.findViewById(R.id.imageView);
			optionIconView.setImageResource(this.mIconsArray[position]);
			optionTitleView.setText((this.mTitlesArray[position]));
			
			// A tap closes the popup and builds a new entry prefilled from the selected matter. An
			// empty matter prefills whatever defaults it holds.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMoreOptionsPopupWindow.dismiss();
					mActionAddFloatingButton.startAnimation(rotate_backward);
					
					Intent intent;
					TimeCaseEntry timeCaseEntry = new TimeCaseEntry();
					
					timeCaseEntry.setMatterId(mSelectedMatterObject.getMatterId());
					timeCaseEntry.setMatterName(mSelectedMatterObject.getMatterName());
					timeCaseEntry.setContactName(mSelectedMatterObject.getContactName());
					timeCaseEntry.setBillRateType(mSelectedMatterObject.getBillRateType());
					timeCaseEntry.setRate(mSelectedMatterObject.getBillRateValue());
					timeCaseEntry.setCurrencyName(mSelectedMatterObject.getCurrencyName());
					
					// With no selected matter, each option opens SearchMattersActivity with an
					// action code: 1 timesheet, 3 case status, 4 timer, 2 expense, 7 reminder.
					// Only the timer waits for a result, under request code 100.
					if (mTitlesArray[position].equalsIgnoreCase("timesheet")) {
						if (mSelectedMatterObject.getMatterId() > 0) {
							intent = new Intent(MainActivity.this, AddEditTimeSheetActivity.class);
							intent.putExtra("time_case", timeCaseEntry);
							startActivity(intent);
							MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						} else {
							intent = new Intent(MainActivity.this, SearchMattersActivity.class);
							intent.putExtra("time_case", timeCaseEntry);
							intent.putExtra("action", 1);
							startActivity(intent);
							MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					} else if (mTitlesArray[position].equalsIgnoreCase("Case Status")) {
						// Case status goes straight to its editor only when the selected matter
						// has matter type id 2 as well as a positive id; otherwise matter search
						// is opened.
						if (mSelectedMatterObject.getMatterId() > 0
								&& mSelectedMatterObject.getMatterTypeId() == 2) {
							intent = new Intent(MainActivity.this, UpdateCaseStatusActivity.class);
							intent.putExtra("time_case", timeCaseEntry);
							startActivity(intent);
							MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						} else {
							intent = new Intent(MainActivity.this, SearchMattersActivity.class);
							intent.putExtra("time_case", timeCaseEntry);
							intent.putExtra("action", 3);
							startActivity(intent);
							MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					} else if (mTitlesArray[position].equalsIgnoreCase("timer")) {
						// The database decides whether another timer is allowed. When it is not,
						// an indefinite snackbar shows the limit and nothing else happens.
						mPLDatabase.open();
						boolean shouldRestrictNewTimer = mPLDatabase.isTimerLimitExceeded();
						mPLDatabase.close();

						if (shouldRestrictNewTimer) {
							UtilsAndConstants.showAlertSnack(mCoordinateLayout, "Timer limit exceeded!",  Snackbar.LENGTH_INDEFINITE);
						} else {
							// With a matter selected, the timer is created right here, using the
							// same steps as the request code 100 branch of onActivityResult.
							if (mSelectedMatterObject.getMatterId() > 0) {
								long timerStartTime = System.currentTimeMillis();
								Calendar currentDateCalendar = UtilsAndConstants.getNormalizedDate();
								long dateMillis = currentDateCalendar.getTimeInMillis();
								timeCaseEntry.setActivityDateMillis(dateMillis);

								Calendar currentTimeCalendar = UtilsAndConstants.getNormalizedTime();
								long timeOfDayMillis = currentTimeCalendar.getTimeInMillis();
								timeCaseEntry.setTimerState(1);
								timeCaseEntry.setTimerStartTime(timerStartTime);
								timeCaseEntry.setTimerElapsedTime(0);

								mPLDatabase.open();
								long timeCaseId = mPLDatabase.addNewTimer(timeCaseEntry.getContactName(), timeCaseEntry.getMatterId()
										, timeCaseEntry.getMatterName(), dateMillis, timeOfDayMillis, 1, timerStartTime, 0);
								mPLDatabase.close();

								if (timeCaseId > 0) {
									timeCaseEntry.setTimeCaseId(timeCaseId);
									timeCaseEntry.setActivityFlag("Timer");
									String dateStr = AppController.getInstance().getDateFormatter().format(dateMillis);
									String[] dateParts = dateStr.split("\\s+");
									timeCaseEntry.setDay(dateParts[0]);
									timeCaseEntry.setMonth(dateParts[1]);
									timeCaseEntry.setYear(dateParts[2]);

									timeCaseEntry.setStartTime(AppController.getInstance().getTimeFormatter().format(timeOfDayMillis));
									timeCaseEntry.setEndTime("");
									timeCaseEntry.setActivityDate(dateStr);

									int timerPosition = mTimersContainer.getChildCount();
									addItemToTimerContainer(timeCaseEntry, timerPosition);
									mTimersContainer.setVisibility(View.VISIBLE);
									Toast.makeText(MainActivity.this, "Timer Started!", Toast.LENGTH_SHORT).show();
								}
							} else {
								// Without a matter, search opens for a result. The picked matter
								// then starts the timer in onActivityResult.
								intent = new Intent(MainActivity.this, SearchMattersActivity.class);
								intent.putExtra("time_case", timeCaseEntry);
								intent.putExtra("action", 4);
								startActivityForResult(intent, 100);
								MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
							}
						}
					} else if (mTitlesArray[position].equalsIgnoreCase("expense")) {
						if (mSelectedMatterObject.getMatterId() > 0) {
							intent = new Intent(MainActivity.this, AddEditExpenseActivity.class);
							intent.putExtra("time_case", timeCaseEntry);
							startActivity(intent);
							MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						} else {
							intent = new Intent(MainActivity.this, SearchMattersActivity.class);
							intent.putExtra("time_case", timeCaseEntry);
							intent.putExtra("action", 2);
							startActivity(intent);
							MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					} else if (mTitlesArray[position].equalsIgnoreCase("reminder")) {
						if (mSelectedMatterObject.getMatterId() > 0) {
							intent = new Intent(MainActivity.this, AddEditReminderActivity.class);
							intent.putExtra("time_case", timeCaseEntry);
							startActivity(intent);
							MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						} else {
							intent = new Intent(MainActivity.this, SearchMattersActivity.class);
							intent.putExtra("time_case", timeCaseEntry);
							intent.putExtra("action", 7);
							startActivity(intent);
							MainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					}
				}
			});
			
			return view;
		}
	}
}
