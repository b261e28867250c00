/*
 * Lets a signed-in user pick a matter and forwards it to the screen chosen by the "action" extra.
 * The user can filter a locally stored list as they type, or fetch matching matters through
 * RecentMattersProvider. onCreate checks the stored user id, loads the local list from PLDatabase,
 * and wires up the live filter and the fetch button. While a fetch is running,
 * mRecentMattersProvider is non-null, and that blocks search, cancel and new fetches until
 * onMatterEntriesResponse clears it. onActionButtonTapped turns the tapped matter into a
 * TimeCaseEntry and starts the screen that matches mActionToTake.
 */
package bradafen.lawyerpro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.util.ArrayList;

import bradafen.lawyerpro.adapters.MatterSearchResultRecyclerAdapter;
import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.dataproviders.RecentMattersProvider;
import bradafen.lawyerpro.utilities.Matter;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class SearchMattersActivity extends AppCompatActivity implements RecentMattersProvider.RecentMattersProviderListener,
		MatterSearchResultRecyclerAdapter.OnMatterActionListener {

	/**
	 * Replaced, not updated, whenever the shown list changes, so it always points at the adapter
	 * currently attached to the RecyclerView.
	 */
	private MatterSearchResultRecyclerAdapter mMattersAdapter;

	private RecyclerView mMatterListRecyclerView;
	/**
	 * Non-null only while a remote fetch is in flight; every menu action and the fetch button
	 * check it before doing anything.
	 */
	private RecentMattersProvider mRecentMattersProvider;
	private TextView mNoDataFoundTextView;
	private PLDatabase mPLDatabase;
	/**
	 * Local list loaded once in onCreate. The filter and the cancel action always start from this
	 * list, and remote results never replace it.
	 */
	private ArrayList<Matter> mMatterSourceList;
	private EditText mSearchView;

	/**
	 * Chooses where a tapped matter goes: 1 timesheet, 2 expense, 3 case status, 4 result to
	 * caller, 6 and 8 timesheet with timer data, 7 reminder. Any other value makes a tap do
	 * nothing.
	 */
	private int mActionToTake = 1;

	private MenuItem mCancelMenuItem;
	private LinearLayout mSearchLayout;

	private MenuItem mSearchMenuItem;

	private InputMethodManager mInputMethodManager;
	/**
	 * Entry passed in by the caller; read only for actions 6 and 8.
	 */
	private TimeCaseEntry mPhoneCallInfo;
	private ImageButton mGetMatterButton;
	private SharedPreferences mSharedPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSharedPrefs = AppController.getInstance().getPrefsManager();
		// If the decoded value does not parse as a number, or gives zero or less, the user is sent
		// to LoginActivity. The return before setContentView keeps every view lookup below from
		// running.
		String encoded_authparams = mSharedPrefs.getString("user_id_new", "MA==");
		long user_id = 0;
		try {
			user_id = Long.parseLong(UtilsAndConstants.getBirthdayGift(encoded_authparams));
		} catch (NumberFormatException e) {
			user_id = 0;
		}
		if (user_id<=0) {
			this.finish();
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			return;
		}


		setContentView(R.layout.activity_search_matter);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		// Assumes the action bar exists, which holds because the toolbar was just installed as the
		// support action bar.
		actionBar.setDisplayHomeAsUpEnabled(true);

		mInputMethodManager = AppController.getInstance().getInputManager();

		mMatterListRecyclerView = findViewById(R.id.matters_recyclerView);
		mMatterListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mNoDataFoundTextView = findViewById(R.id.no_result);
		mGetMatterButton = findViewById(R.id.get_matter_view);
		mSearchLayout = findViewById(R.id.search_layout);
		mSearchView = findViewById(R.id.search_view);
		Bundle bundle = getIntent().getExtras();
		if(bundle!= null){
			mActionToTake = bundle.getInt("action",1);
			mPhoneCallInfo = (TimeCaseEntry) bundle.getSerializable("time_case");
		}

		// A launch whose data string is "shortcut_timesheet" forces action 1, overriding any
		// "action" extra read above.
		Uri data = getIntent().getData();
		if (data != null) {
			if (data.toString().equals("shortcut_timesheet")) {
				mActionToTake = 1;
			}
		}


		mSearchView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Case-insensitive substring match on the matter name, a space, then the contact
				// name. For example, "smith" matches matter "Lease" with contact "Smith", and so
				// does "lease sm", because the joined string is searched. Empty text matches every
				// matter. The match always runs against the local list, so typing replaces any
				// remote results on screen.
				String text = s.toString().toLowerCase();
				ArrayList<Matter> filteredList = new ArrayList<>();

				for (Matter matter : mMatterSourceList){
					String contactAndMatterTitle = matter.getMatterName().toLowerCase() + " " + matter.getContactName().toLowerCase();
					if (contactAndMatterTitle.contains(text)) {
						filteredList.add(matter);
					}
				}

				// A new adapter per keystroke swaps the whole list rather than diffing it.
				mMattersAdapter = new MatterSearchResultRecyclerAdapter(filteredList,SearchMattersActivity.this);
				mMatterListRecyclerView.setAdapter(mMattersAdapter);
				mMattersAdapter.notifyDataSetChanged();

				// The fetch button appears only when the text holds at least one non-space
				// character.
				if(text.trim().length() > 0){
					mGetMatterButton.setVisibility(View.VISIBLE);
				}
				else {
					mGetMatterButton.setVisibility(View.GONE);
				}

				if (filteredList.size()>0){
					mNoDataFoundTextView.setVisibility(View.GONE);
					mMatterListRecyclerView.setVisibility(View.VISIBLE);
				}
				else {
					mNoDataFoundTextView.setVisibility(View.VISIBLE);
					mMatterListRecyclerView.setVisibility(View.GONE);

					// The flag is saved before the tooltip is shown, so the hint about the fetch
					// button appears once, on the first filter that finds nothing.
					boolean tooltipShown = mSharedPrefs.getBoolean("is_matter_tooltip_shown", false);
					if(!tooltipShown){
						SharedPreferences.Editor editor = mSharedPrefs.edit();
						editor.putBoolean("is_matter_tooltip_shown", true);
						editor.apply();

						showSwipeToolTip();
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


		// The database is opened, read and closed synchronously on the main thread. Action 3 lists
		// contentious matters; every other action lists recent ones with an empty criteria string.
		mPLDatabase = new PLDatabase(this);
		mPLDatabase.open();
		if(mActionToTake == 3){
			mMatterSourceList = mPLDatabase.getContentiousMatters();
		}
		else {
			mMatterSourceList = mPLDatabase.getRecentMattersByCriteria("");
		}
		mPLDatabase.close();


		mMattersAdapter = new MatterSearchResultRecyclerAdapter(mMatterSourceList,this);
		mMatterListRecyclerView.setAdapter(mMattersAdapter);

		mGetMatterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if ( mRecentMattersProvider == null) {
					// At least 3 characters are needed after trimming, but the untrimmed text is
					// what gets sent. Both the list and the no-data text are hidden while the
					// request runs, and the keyboard is dismissed. The same steps are repeated for
					// the action_request menu item.
					if (mSearchView.getText().toString().trim().length() < 3) {
						Toast.makeText(SearchMattersActivity.this, "Enter minimum 3 characters!", Toast.LENGTH_SHORT).show();
					} else {

						mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
						mNoDataFoundTextView.setVisibility(View.GONE);
						mMatterListRecyclerView.setVisibility(View.GONE);

						mRecentMattersProvider = new RecentMattersProvider(SearchMattersActivity.this, mSearchView.getText().toString());
						mRecentMattersProvider.execute();
					}
				}
				else {
					Toast.makeText(SearchMattersActivity.this, "Wait..", Toast.LENGTH_SHORT).show();
				}
			}
		});


		// An empty local list shows the no-data view at once. Its wording comes from the layout
		// until a fetch response sets it.
		if(mMatterSourceList.size() == 0){
			mNoDataFoundTextView.setVisibility(View.VISIBLE);
			mMatterListRecyclerView.setVisibility(View.GONE);
		}
	}

	private void showSwipeToolTip(){

		SimpleTooltip tooltip = new SimpleTooltip.Builder(this)
				.anchorView(mGetMatterButton)
				.text("Click here to get the new matters")
				.gravity(Gravity.BOTTOM)
				.animated(true)
				.dismissOnOutsideTouch(true)
				.dismissOnInsideTouch(true)
				.build();

		tooltip.show();

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

		// Kept so the search and cancel items can swap visibility when the search bar opens and
		// closes.
		mSearchMenuItem = menu.findItem(R.id.action_search);
		mCancelMenuItem = menu.findItem(R.id.action_cancel);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Opens the search bar, forces the keyboard up, and replaces the search icon with cancel.
		// This is refused with a toast while a fetch is running.
		if (id == R.id.action_search) {
			if(mRecentMattersProvider== null) {
				mSearchView.requestFocus();
				mInputMethodManager.showSoftInput(mSearchView, InputMethodManager.SHOW_FORCED);

				mSearchMenuItem.setVisible(false);
				mSearchLayout.setVisibility(View.VISIBLE);
				mCancelMenuItem.setVisible(true);
			}
			else
			{
				Toast.makeText(this, "Wait..", Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		else if (id == R.id.action_request) {
			if(mRecentMattersProvider == null) {
				if (mSearchView.getText().toString().trim().length() < 3) {
					Toast.makeText(SearchMattersActivity.this, "Enter minimum 3 characters!", Toast.LENGTH_SHORT).show();
				} else {

					mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
					mNoDataFoundTextView.setVisibility(View.GONE);
					mMatterListRecyclerView.setVisibility(View.GONE);

					mRecentMattersProvider = new RecentMattersProvider(SearchMattersActivity.this, mSearchView.getText().toString());
					mRecentMattersProvider.execute();
				}
			}
			else {
				Toast.makeText(SearchMattersActivity.this, "Wait..", Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		else if (id == R.id.action_cancel) {
			if(mRecentMattersProvider == null) {
				mInputMethodManager.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
				mSearchMenuItem.setVisible(true);
				mSearchLayout.setVisibility(View.GONE);

				// Clearing the text fires onTextChanged, which refilters with "" to the full local
				// list and hides the fetch button. The lines below then reset the adapter and
				// visibility again.
				mSearchView.setText("");
				mCancelMenuItem.setVisible(false);
				mMattersAdapter = new MatterSearchResultRecyclerAdapter(mMatterSourceList,this);
				mMatterListRecyclerView.setAdapter(mMattersAdapter);
				mNoDataFoundTextView.setVisibility(View.GONE);
				mMatterListRecyclerView.setVisibility(View.VISIBLE);
			}
			else {
				Toast.makeText(SearchMattersActivity.this, "Wait..", Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		// Respond to the action bar's Up/Home button
		else if (id == android.R.id.home) {
			finish();
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMatterEntriesResponse(ArrayList<Matter> mattersList, String exception) {
		// The provider is cleared first, so a new fetch is allowed whatever the outcome. An empty
		// exception string means success; otherwise that text is shown in the no-data view. Text
		// set here stays on that view for later empty filter results.
		mMattersAdapter = null;
		mRecentMattersProvider = null;
		if(exception.length() == 0){
			if (mattersList.size()>0){
				mMattersAdapter = new MatterSearchResultRecyclerAdapter(mattersList,this);
				mMatterListRecyclerView.setAdapter(mMattersAdapter);
				mNoDataFoundTextView.setVisibility(View.GONE);
				mMatterListRecyclerView.setVisibility(View.VISIBLE);
			}
			else {
				mNoDataFoundTextView.setText("No matter found!");
				mNoDataFoundTextView.setVisibility(View.VISIBLE);
				mMatterListRecyclerView.setVisibility(View.GONE);
			}
		}
		else {
			mNoDataFoundTextView.setText(exception);
			mNoDataFoundTextView.setVisibility(View.VISIBLE);
			mMatterListRecyclerView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onActionButtonTapped(View view, Matter matter) {

			// Only matter-level fields are copied; dates, times and ids are added only for actions
			// 6 and 8.
			TimeCaseEntry timeCaseEntry = new TimeCaseEntry();
			timeCaseEntry.setMatterId(matter.getMatterId());
			timeCaseEntry.setMatterName(matter.getMatterName());
			timeCaseEntry.setContactName(matter.getContactName());
			timeCaseEntry.setBillRateType(matter.getBillRateType());
			timeCaseEntry.setRate(matter.getBillRateValue());
			timeCaseEntry.setCurrencyName(matter.getCurrencyName());

		switch (mActionToTake){
			case 1:
				Intent addTimesheet = new Intent(this, AddEditTimeSheetActivity.class);
				addTimesheet.putExtra("time_case", timeCaseEntry);
				startActivity(addTimesheet);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				// Finishing removes the picker, so going back from the next screen skips this
				// list.
				finish();
				break;
			case 2:
				Intent addExpense = new Intent(this, AddEditExpenseActivity.class);
				addExpense.putExtra("time_case", timeCaseEntry);
				startActivity(addExpense);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				finish();
				break;

			case 3:
				Intent intent = new Intent(this, UpdateCaseStatusActivity.class);
				intent.putExtra("time_case", timeCaseEntry);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				finish();
				break;
			case 4:
				// Action 4 hands the chosen matter back to the screen that asked for it.
				setResult(RESULT_OK, new Intent().putExtra("time_case", timeCaseEntry));
				finish();
				break;
			case 8:
			case 6:
                // Actions 6 (a stopped timer) and 8 (a finished call) copy date, times, duration
                // and id from the passed entry and mark it as "Timer". Without that entry it opens
                // a timesheet carrying only the matter fields.
                if(mPhoneCallInfo != null){
                    timeCaseEntry.setActivityDate(mPhoneCallInfo.getActivityDate());
                    timeCaseEntry.setStartTime(mPhoneCallInfo.getStartTime());
                    timeCaseEntry.setEndTime(mPhoneCallInfo.getEndTime());
                    timeCaseEntry.setDuration(mPhoneCallInfo.getDuration());
                    timeCaseEntry.setActivityFlag("Timer");
                    timeCaseEntry.setTimeCaseId(mPhoneCallInfo.getTimeCaseId());
                }
                Intent timerAcitivity = new Intent(this, AddEditTimeSheetActivity.class);
				timerAcitivity.putExtra("time_case", timeCaseEntry);
				startActivity(timerAcitivity);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				finish();
				break;
			case 7:
				Intent addReminderActivity = new Intent(this, AddEditReminderActivity.class);
				addReminderActivity.putExtra("time_case",timeCaseEntry);
				startActivity(addReminderActivity);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				finish();
				break;
		}
	}

	/**
	 * Adds the same fade transition used by the other exits from this screen.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	}

	/**
	 * Asks a still-running fetch to cancel and drops the reference when the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(mRecentMattersProvider!= null){
			mRecentMattersProvider.cancel(true);
			mRecentMattersProvider = null;
		}
	}
}
