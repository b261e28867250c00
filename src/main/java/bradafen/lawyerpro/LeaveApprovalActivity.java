/*
 * Lets a user search leave requests by resource, status and date range, show each as a card, and
 * approve or disapprove it with a remark. onCreate shows a progress dialog and loads resources
 * first; onResourcesResponse fills the name autocomplete and then starts the first leave query,
 * whose result onLeavesResponse turns into cards. An approve or disapprove button stores the leave
 * in a static field and opens ChangeLeaveStatusDialog, whose YES starts UpdateLeaveStatusProvider;
 * onUpdateStatusResponse then reruns the query with the current filters. Static fields carry the
 * calendars, date views, progress dialog and leave being edited to the static nested dialog
 * fragments, and the stored "leave_id" preference is sent with each query and reset to 0 after
 * every response.
 */
package bradafen.lawyerpro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import bradafen.lawyerpro.dataproviders.LeavesProvider;
import bradafen.lawyerpro.dataproviders.ResourcesProvider;
import bradafen.lawyerpro.dataproviders.UpdateLeaveStatusProvider;
import bradafen.lawyerpro.utilities.Leave;
import bradafen.lawyerpro.utilities.Resource;

/**
 * The provider listener interfaces put the responses for resources, leaves and status updates
 * here, and one click handler serves the search button, the retry text, the date fields and the
 * clear icon.
 */
public class LeaveApprovalActivity extends AppCompatActivity
		implements ResourcesProvider.ResourcesProviderListener,
		LeavesProvider.LeavesProviderListener,
		UpdateLeaveStatusProvider.UpdateLeaveStatusListener,
		View.OnClickListener {
	private ResourcesProvider mResourcesProvider;
	private LeavesProvider mLeavesProvider;
	/**
	 * Static so ChangeLeaveStatusDialog can start it. Non-null means an update is in flight, and a
	 * further YES does nothing until onUpdateStatusResponse sets it back to null.
	 */
	private static UpdateLeaveStatusProvider mUpdateLeaveStatusProvider;
	private ResourcesAdapter mResourcesAdapter;
	/**
	 * Static so that both the activity and the dialog fragments can show it; each request path
	 * shows one, and the matching response path dismisses it.
	 */
	private static ProgressDialog mProgressDialog;
	private AutoCompleteTextView mResourceView;
	/**
	 * Holds 0 when no resource is chosen. A suggestion click sets it, and the name filter puts it
	 * back to 0 when the text is emptied or matches nothing.
	 */
	private long mSelectedResourceId;
	private ViewGroup mLeavesContainer;
	private ArrayList<String> mLeaveStatusList;
	private Spinner mLeaveStatusSpinner;
	private static TextView mNoDataFoundView;
	private SharedPreferences mSharedPrefs;
	/**
	 * The leave that the open status dialog will send; its new status is already set on it before
	 * the dialog opens.
	 */
	private static Leave mLeaveToEdit;
	/**
	 * Static so DatePickerFragment can read and change them; the date views show their formatted
	 * value.
	 */
	private static Calendar mFromDateCalendar, mToDateCalendar;
	private static TextView mFromDateView, mToDateView;
	private static DateFormat mDateFormatter;
	private static InputMethodManager mInputMethodManager;
	private ImageButton mClearView;
	/**
	 * The running instance, which the static reloadLeavesForRecentRequest uses to reach instance
	 * fields.
	 */
	private static LeaveApprovalActivity sSelf = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_approval);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Must be set before reloadLeavesForRecentRequest is called, since that method
		// dereferences sSelf and would throw a NullPointerException while it is null.
		sSelf = this;
		mSharedPrefs = AppController.getInstance().getPrefsManager();
		// A flag in AppController that marks this screen as live; onDestroy clears it.
		AppController.mIsLeaveApprovalActive = true;
		mResourceView = findViewById(R.id.resource_view);
		mLeaveStatusSpinner = findViewById(R.id.status_spinner);
		mLeavesContainer = findViewById(R.id.leaves_container);
		mNoDataFoundView = findViewById(R.id.not_found);
		mFromDateView = findViewById(R.id.from_date);
		mToDateView = findViewById(R.id.to_date);
		Button searchButton = findViewById(R.id.button_search);
		mClearView = findViewById(R.id.clear_view);
		mNoDataFoundView.setOnClickListener(this);
		mFromDateView.setOnClickListener(this);
		mToDateView.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		mClearView.setOnClickListener(this);
		mInputMethodManager = AppController.getInstance().getInputManager();
		// The default range runs from the first of the current month to today. On the 17th, for
		// example, the from date becomes the 1st and the to date the 17th; the time fields are
		// zeroed so that the search check can count whole days.
		mFromDateCalendar = Calendar.getInstance();
		mFromDateCalendar.set(Calendar.HOUR, 0);
		mFromDateCalendar.set(Calendar.MINUTE, 0);
		mFromDateCalendar.set(Calendar.SECOND, 0);
		mFromDateCalendar.set(Calendar.MILLISECOND, 0);
		mFromDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mToDateCalendar = Calendar.getInstance();
		mToDateCalendar.set(Calendar.HOUR, 0);
		mToDateCalendar.set(Calendar.MINUTE, 0);
		mToDateCalendar.set(Calendar.SECOND, 0);
		mToDateCalendar.set(Calendar.MILLISECOND, 0);
		mDateFormatter = AppController.getInstance().getDateFormatter();
		mFromDateView.setText(mDateFormatter.format(mFromDateCalendar.getTime()));
		mToDateView.setText(mDateFormatter.format(mToDateCalendar.getTime()));
		// The order of this list matches the spinner positions, and the selected position indexes
		// it to get the status string each query sends; position 0, "Pending", is selected at
		// first.
		mLeaveStatusList = new ArrayList<>();
		mLeaveStatusList.add("Pending");
		mLeaveStatusList.add("Approved");
		mLeaveStatusList.add("Disapproved");
		ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mLeaveStatusList);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
		mLeaveStatusSpinner.setAdapter(statusAdapter);
		// Choosing a suggestion records its resource id, while text typed without choosing leaves
		// the id to the filter logic.
		mResourceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Resource resource = mResourcesAdapter.getItem(position);
				mSelectedResourceId = resource.getResourceId();
			}
		});
		// Non-cancellable, so the screen stays blocked until a provider callback dismisses it.
		mProgressDialog = ProgressDialog.show(this, "", "Wait a moment...", true);
		mProgressDialog.setCancelable(false);
		// Resources load first, and the leave query starts only from their response, so both
		// requests share this one progress dialog.
		mResourcesProvider = new ResourcesProvider(this, 0);
		mResourcesProvider.execute();
	}

	@Override
	public void onResourcesResponse(ArrayList<Resource> resourceList, String error) {
		mResourcesProvider = null;
		if (error.length() == 0) {
			if (resourceList.size() > 0) {
				mResourcesAdapter = new ResourcesAdapter(this, R.layout.activity_leave_approval, R.id.resource_name, resourceList);
				mResourceView.setAdapter(mResourcesAdapter);
			} else
				Toast.makeText(this, "No resource found!", Toast.LENGTH_SHORT).show();
			// The first query uses the default filters: first of the month to today, the picked
			// resource or 0, and the spinner status, which is "Pending" unless changed.
			mLeavesProvider = new LeavesProvider(this, mSharedPrefs.getLong("leave_id", 0),
					mFromDateView.getText().toString(), mToDateView.getText().toString(), mSelectedResourceId,
					mLeaveStatusList.get(mLeaveStatusSpinner.getSelectedItemPosition())
			);
			mLeavesProvider.execute();
		} else {
			mProgressDialog.dismiss();
			String text = "No resource found!\n" + error;
			mNoDataFoundView.setText(text);
		}
	}

	/**
	 * A static refresh that queries with the stored leave_id and empty dates, resource 0 and an
	 * empty status. It shows no progress dialog of its own, and onLeavesResponse dismisses one
	 * only if the static field is non-null.
	 */
	public static void reloadLeavesForRecentRequest() {
		sSelf.mLeavesProvider = new LeavesProvider(sSelf, sSelf.mSharedPrefs.getLong("leave_id", 0),
				"", "", 0, ""
		);
		sSelf.mLeavesProvider.execute();
	}

	@Override
	public void onLeavesResponse(ArrayList<Leave> leaveList, String error) {
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		mLeavesProvider = null;
		int count = 0;
		mLeavesContainer.removeAllViews();
		// The stored id is reset after every response, so it applies to a single query only.
		SharedPreferences.Editor edit = mSharedPrefs.edit();
		edit.putLong("leave_id", 0);
		edit.apply();
		if (error.length() == 0) {
			if (leaveList.size() > 0) {
				// Hides the keyboard opened by the resource field so the cards can be seen.
				mInputMethodManager.hideSoftInputFromWindow(mResourceView.getWindowToken(), 0);
				mNoDataFoundView.setVisibility(View.GONE);
				mLeavesContainer.setVisibility(View.VISIBLE);
				// count gives each card an insertion index, so cards keep the order of leaveList.
				for (Leave leave : leaveList) {
					addItemToLeavesContainer(leave, count);
					count++;
				}
			} else {
				String text = "No data found, click here to retry!";
				mNoDataFoundView.setText(text);
				mNoDataFoundView.setVisibility(View.VISIBLE);
				mLeavesContainer.setVisibility(View.GONE);
			}
		} else {
			String text = error + "\nClick here to retry!";
			mNoDataFoundView.setText(text);
			mNoDataFoundView.setVisibility(View.VISIBLE);
			mLeavesContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one leave_item card and adds it at the given index. The card's tag holds the Leave,
	 * and the click handlers read it back from there.
	 */
	private void addItemToLeavesContainer(final Leave leave, final int index) {
		final ViewGroup itemView = (ViewGroup) (LayoutInflater.from(this)).inflate(R.layout.leave_item, mLeavesContainer, false);
		TextView dateView = itemView.findViewById(R.id.leave_date);
		TextView daysView = itemView.findViewById(R.id.days_view);
		TextView resourceView = itemView.findViewById(R.id.resource_view);
		TextView statusView = itemView.findViewById(R.id.status_view);
		TextView detailsView = itemView.findViewById(R.id.details_view);
		TextView approverView = itemView.findViewById(R.id.approver_view);
		TextView approvalDateView = itemView.findViewById(R.id.approval_date_view);
		Button approveButton = itemView.findViewById(R.id.button_approve);
		Button disapproveButton = itemView.findViewById(R.id.button_disapprove);
		dateView.setText(leave.getFromDate() + "\nto\n" + leave.getToDate());
		// Plural by value: "1.5" parses above 1 and gives "1.5 days", "1" gives "1 day", and text
		// that does not parse keeps " day" because the exception is ignored.
		String daysText = " day";
		try {
			if (Float.parseFloat(leave.getDays()) > 1) daysText = " days";
		} catch (NumberFormatException ignored) {
		}
		daysText = leave.getDays() + daysText;
		daysView.setText(daysText);
		resourceView.setText(leave.getResourceName());
		statusView.setText(leave.getStatus());
		// The comparisons ignore case. Approved hides the approve button and Disapproved hides the
		// disapprove button, so only the opposite action is offered; any other status, such as
		// Pending, keeps both buttons and hides the approver and date lines.
		if (leave.getStatus().equalsIgnoreCase("Approved")) {
			String text = "Updated by " + leave.getApprover();
			approverView.setText(text);
			text = "Updated on " + leave.getApprovalDate();
			approvalDateView.setText(text);
			statusView.setTextColor(Color.parseColor("#ff669900"));
			approveButton.setVisibility(View.GONE);
		} else if (leave.getStatus().equalsIgnoreCase("Disapproved")) {
			String text = "Updated by " + leave.getApprover();
			approverView.setText(text);
			text = "Updated on " + leave.getApprovalDate();
			approvalDateView.setText(text);
			statusView.setTextColor(Color.parseColor("#ffcc0000"));
			disapproveButton.setVisibility(View.GONE);
		} else {
			statusView.setTextColor(Color.parseColor("#FF9900"));
			approverView.setVisibility(View.GONE);
			approvalDateView.setVisibility(View.GONE);
		}
		// The OR adds underlining to the existing paint flags without clearing them.
		detailsView.setPaintFlags(detailsView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		itemView.setTag(leave);
		detailsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The details dialog gets the type, reason and remark as fragment arguments.
				Leave leave = (Leave) itemView.getTag();
				LeaveDetailsDialog dialog = new LeaveDetailsDialog();
				Bundle bundle = new Bundle();
				bundle.putString("type", leave.getLeaveType());
				bundle.putString("reason", leave.getReason());
				bundle.putString("remark", leave.getRemark());
				dialog.setArguments(bundle);
				dialog.show(getSupportFragmentManager(), "details");
			}
		});
		approveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new status is set on the leave before the dialog opens; the dialog reads it
				// to choose its title, and the provider sends it.
				mLeaveToEdit = (Leave) itemView.getTag();
				mLeaveToEdit.setStatus("Approved");
				ChangeLeaveStatusDialog dialog = new ChangeLeaveStatusDialog();
				Bundle bundle = new Bundle();
				bundle.putString("remark", mLeaveToEdit.getRemark());
				dialog.setArguments(bundle);
				dialog.show(getSupportFragmentManager(), "approve");
			}
		});
		disapproveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLeaveToEdit = (Leave) itemView.getTag();
				mLeaveToEdit.setStatus("Disapproved");
				ChangeLeaveStatusDialog dialog = new ChangeLeaveStatusDialog();
				Bundle bundle = new Bundle();
				bundle.putString("remark", mLeaveToEdit.getRemark());
				dialog.setArguments(bundle);
				dialog.show(getSupportFragmentManager(), "disapprove");
			}
		});
		mLeavesContainer.addView(itemView, index);
	}

	@Override
	public void onUpdateStatusResponse(String response, Leave leave, String error) {
		// Cleared first, so the guard in the dialog's YES handler lets a new update start.
		mUpdateLeaveStatusProvider = null;
		if (error.length() == 0) {
			int code = 0;
			try {
				code = Integer.parseInt(response);
			} catch (NumberFormatException ignored) {
			}
			if (code > 0) {
				Toast.makeText(this, leave.getStatus() + "!", Toast.LENGTH_SHORT).show();
				mLeavesProvider = new LeavesProvider(this, mSharedPrefs.getLong("leave_id", 0),
						mFromDateView.getText().toString(), mToDateView.getText().toString(), mSelectedResourceId,
						mLeaveStatusList.get(mLeaveStatusSpinner.getSelectedItemPosition())
				);
				mLeavesProvider.execute();
			} else {
				mProgressDialog.dismiss();
				Toast.makeText(this, "Failed, try again later!", Toast.LENGTH_LONG).show();
			}
		} else {
			mProgressDialog.dismiss();
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar up arrow closes the screen with a fade.
		if (id == android.R.id.home) {
			finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Empties the resource field and hides the icon; the selected id is not changed here.
			case R.id.clear_view:
				mResourceView.setText("");
				mClearView.setVisibility(View.GONE);
				break;
			// The retry text and the search button share this query path.
			case R.id.not_found:
			case R.id.button_search:
				// The range is checked first: a to date before the from date is refused. The
				// difference is then cut to whole days, so the 1st to the 31st gives 30 and runs,
				// while 1 January to 2 February gives 32 and is refused.
				if (mToDateCalendar.getTimeInMillis() < mFromDateCalendar.getTimeInMillis())
					Toast.makeText(this, "Select a valid date range!", Toast.LENGTH_LONG).show();
				else {
					long timeDiff = mToDateCalendar.getTimeInMillis() - mFromDateCalendar.getTimeInMillis();
					long days = TimeUnit.MILLISECONDS.toDays(timeDiff);
					if (days > 31) {
						Toast.makeText(this, "Date range is too big!", Toast.LENGTH_SHORT).show();
						Toast.makeText(this, "Should not be greater than 31 days!", Toast.LENGTH_LONG).show();
					} else {
						mProgressDialog = ProgressDialog.show(this, "", "Wait a moment...", true);
						mProgressDialog.setCancelable(false);
						// The query sends the text of the date views, which onDateSet keeps in
						// step with the calendars.
						mLeavesProvider = new LeavesProvider(this, mSharedPrefs.getLong("leave_id", 0),
								mFromDateView.getText().toString(), mToDateView.getText().toString(), mSelectedResourceId,
								mLeaveStatusList.get(mLeaveStatusSpinner.getSelectedItemPosition())
						);
						mLeavesProvider.execute();
					}
				}
				break;
			// Both date fields use one picker class, and the is_from_date flag chooses which
			// calendar it edits.
			case R.id.from_date:
				DatePickerFragment dateDialog = new DatePickerFragment();
				Bundle fromBundle = new Bundle();
				fromBundle.putBoolean("is_from_date", true);
				dateDialog.setArguments(fromBundle);
				dateDialog.show(getSupportFragmentManager(), "from_time");
				break;
			case R.id.to_date:
				DatePickerFragment toDateDialog = new DatePickerFragment();
				Bundle toBundle = new Bundle();
				toBundle.putBoolean("is_from_date", false);
				toDateDialog.setArguments(toBundle);
				toDateDialog.show(getSupportFragmentManager(), "to_time");
				break;
		}
	}

	/**
	 * A static nested fragment that reaches the screen only through the static fields, so
	 * mLeaveToEdit and the shared dialog state must be set before it is shown.
	 */
	public static class ChangeLeaveStatusDialog extends DialogFragment {
		private EditText mRemarkView;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View remarkDialog = inflater.inflate(R.layout.add_leave_remark_layout, null);
			mRemarkView = remarkDialog.findViewById(R.id.leave_remark);
			// Starts with the leave's current remark, and the cursor is then moved past its end so
			// the user can append to it.
			mRemarkView.setText(getArguments().getString("remark"));
			if (mLeaveToEdit.getStatus().equalsIgnoreCase("Approved"))
				builder.setTitle("Approve this leave?");
			else
				builder.setTitle("Disapprove this leave?");
			if (mRemarkView.getText().toString().length() > 0)
				mRemarkView.setSelection(mRemarkView.getText().length());
			builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					//Do nothing
				}
			});
			builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Ignores YES while an update is in flight.
					if (mUpdateLeaveStatusProvider == null) {
						// The trimmed remark is written onto the shared leave before it is sent.
						mLeaveToEdit.setRemark(mRemarkView.getText().toString().trim());
						mInputMethodManager.hideSoftInputFromWindow(mRemarkView.getWindowToken(), 0);
						mProgressDialog = ProgressDialog.show(getActivity(), "", "Wait a moment...", true);
						mProgressDialog.setCancelable(false);
						mUpdateLeaveStatusProvider = new UpdateLeaveStatusProvider(getActivity(), mLeaveToEdit);
						mUpdateLeaveStatusProvider.execute();
					}
				}
			});
			builder.setView(remarkDialog);
			return builder.create();
		}
	}

	/**
	 * Shows type, reason and remark; an empty reason or remark shows "----".
	 */
	public static class LeaveDetailsDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View detailsDialog = inflater.inflate(R.layout.leave_details_layout, null);
			TextView typeView = detailsDialog.findViewById(R.id.leave_type);
			TextView reasonView = detailsDialog.findViewById(R.id.leave_reason);
			TextView remarkView = detailsDialog.findViewById(R.id.leave_remark);
			String text = "Leave Type : " + getArguments().getString("type");
			typeView.setText(text);
			if (getArguments().getString("reason").length() > 0) {
				text = "Reason : " + getArguments().getString("reason");
				reasonView.setText(text);
			} else reasonView.setText("Reason : ----");
			if (getArguments().getString("remark").length() > 0) {
				text = "Remark : " + getArguments().getString("remark");
				remarkView.setText(text);
			} else remarkView.setText("Remark : ----");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Dismissing the fragment also removes it from the fragment manager.
					LeaveDetailsDialog.this.dismiss();
				}
			});
			builder.setView(detailsDialog);
			return builder.create();
		}
	}

	/**
	 * The is_from_date argument chooses both which calendar seeds the picker and which one
	 * onDateSet changes.
	 */
	public static class DatePickerFragment extends DialogFragment
			implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int year, month, day;
			if (getArguments().getBoolean("is_from_date")) {
				day = mFromDateCalendar.get(Calendar.DAY_OF_MONTH);
				month = mFromDateCalendar.get(Calendar.MONTH);
				year = mFromDateCalendar.get(Calendar.YEAR);
			} else {
				day = mToDateCalendar.get(Calendar.DAY_OF_MONTH);
				month = mToDateCalendar.get(Calendar.MONTH);
				year = mToDateCalendar.get(Calendar.YEAR);
			}
			// Calendar months and DatePickerDialog months both count from 0, so the values pass
			// straight through.
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int month, int day) {
			if (getArguments().getBoolean("is_from_date")) {
				// set(year, month, day) leaves the zeroed time fields as they were, so the range
				// check still sees whole days.
				mFromDateCalendar.set(year, month, day);
				mFromDateView.setText(mDateFormatter.format(mFromDateCalendar.getTime()));
			} else {
				mToDateCalendar.set(year, month, day);
				mToDateView.setText(mDateFormatter.format(mToDateCalendar.getTime()));
			}
		}
	}

	/**
	 * An autocomplete adapter that matches resources by a name substring and updates the selected
	 * id and the clear icon as the text changes.
	 */
	public class ResourcesAdapter extends ArrayAdapter<Resource> {
		private Context context;
		int resource;
		int textViewResourceId;
		List<Resource> items;
		List<Resource> tempItems;
		List<Resource> suggestions;

		public ResourcesAdapter(Context context, int resource, int textViewResourceId, List<Resource> items) {
			super(context, resource, textViewResourceId, items);
			this.context = context;
			this.resource = resource;
			this.textViewResourceId = textViewResourceId;
			this.items = items;
			// clear() and add() in publishResults change the list given to super, so the filter
			// searches this copy to keep every resource available to later matches.
			tempItems = new ArrayList<>(items); // this makes the difference
			suggestions = new ArrayList<>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.single_item, parent, false);
			}
			Resource resource = items.get(position);
			if (resource != null) {
				TextView lblName = view.findViewById(R.id.resource_name);
				if (lblName != null)
					lblName.setText(resource.getResourceName());
			}
			return view;
		}

		@Override
		public Filter getFilter() {
			return nameFilter;
		}

		/**
		 * Custom Filter implementation for custom suggestions we provide.
		 */
		Filter nameFilter = new Filter() {
			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return ((Resource) (resultValue)).getResourceName();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				if (constraint != null) {
					// Each filter pass fills a list of its own, so a pass never empties the list
					// that publishResults of the one before is still reading.
					suggestions = new ArrayList<>();
					for (Resource resource : tempItems) {
						if (resource.getResourceName().toLowerCase().contains(constraint.toString().toLowerCase())) {
							suggestions.add(resource);
						}
					}
					FilterResults filterResults = new FilterResults();
					filterResults.values = suggestions;
					filterResults.count = suggestions.size();
					return filterResults;
				} else {
					return new FilterResults();
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				ArrayList<Resource> filterList = (ArrayList<Resource>) results.values;
				if (results != null && results.count > 0) {
					clear();
					for (Resource resource : filterList) {
						add(resource);
						notifyDataSetChanged();
					}
				} else
					mSelectedResourceId = 0;
				if (constraint != null && constraint.length() > 0)
					mClearView.setVisibility(View.VISIBLE);
				else {
					mClearView.setVisibility(View.GONE);
					mSelectedResourceId = 0;
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppController.mIsLeaveApprovalActive = false;
		// A progress dialog still showing goes with the screen.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		mUpdateLeaveStatusProvider = null;
		mLeavesProvider = null;
		mResourcesProvider = null;
	}
}
