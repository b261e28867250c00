/*
 * Turns the newest phone call log entry into an offer to record a timesheet entry for that call.
 * Creating the activity starts a loader over the call log, and onLoadFinished reads one row, skips
 * calls that lasted zero seconds or whose number is on the app's ignore list, and otherwise builds
 * the dialog arguments. CallInfoDialog then either opens matter search with a prefilled time entry
 * or adds the number to the ignore list. Every path ends by finishing the activity: directly when
 * nothing is shown, or through the dialog's onDismiss.
 */
package bradafen.lawyerpro;

import android.app.Dialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormat;
import java.util.Calendar;

import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.utilities.CallLogModel;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

/**
 * Has no layout of its own and appears only to host the dialog or to close straight away.
 */
public class AddCallLogActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Loader id; onCreateLoader builds a cursor only for this value.
	 */
	private final static int URL_LOADER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The query runs off the main thread; its cursor is handed to onLoadFinished.
		getLoaderManager().initLoader(URL_LOADER, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;
		Uri callUri = CallLog.Calls.CONTENT_URI;
		String[] projection = null;
		String selectionClause = null;
		String[] selectionArgs = null;
		// Only the most recent call log entry (read first below: the call log provider refuses a
		// LIMIT in the sort order from Android 11 on)
		String sortOrder = CallLog.Calls._ID + " DESC";
		switch (id) {
			case URL_LOADER:
				loader = new CursorLoader(this, callUri, projection, selectionClause, selectionArgs, sortOrder);
				break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor managedCursor) {
		CallLogModel data = null;
		// Only the first (latest) row is read. data stays null when the call lasted zero seconds
		// or the number is ignored, and the activity then finishes without a dialog.
		if (managedCursor.moveToFirst()) {
			int duration = Integer.parseInt(managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.DURATION)));
			String number = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.NUMBER));
			PLDatabase plDatabase = AppController.getInstance().getPLDatabase();
			plDatabase.open();
			// The database is opened just for this lookup and closed again before the row is used
			// further.
			boolean ignoredContact = plDatabase.isThisIgnoredContact(number);
			plDatabase.close();
			if (duration > 0 && !ignoredContact) {
				String dbContactID = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls._ID));
				// PhoneLookup matches the number against contacts; encoding keeps characters such
				// as '+' or '#' from breaking the path segment.
				Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

				String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
				Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);
				String name = null;
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						name = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
					}
					cursor.close();
				}
				// "Unknown" doubles as a marker: CallInfoDialog hides the contact name view when
				// it sees this exact text.
				if (name == null || name.equals("null")) {
					name = "Unknown";
				}
				String call_type = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.TYPE));
				int dircode;
				long date = Long.valueOf(managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.DATE)));

				// Seconds become hh:mm:ss; for example, 3725 gives 1 hour, 125 / 60 = 2 minutes
				// and 5 seconds, so "01:02:05".
				int hours = duration / 3600;
				int minutes = (duration % 3600) / 60;
				int seconds = duration % 60;
				String niceduration = String.format("%02d:%02d:%02d", hours, minutes, seconds);
				// The provider's type is remapped: outgoing becomes 2, incoming becomes 1, and
				// every other type (missed, rejected and so on) becomes 3.
				dircode = Integer.parseInt(call_type);
				switch(dircode) {
					case CallLog.Calls.OUTGOING_TYPE:
						dircode = 2;
						break;
					case CallLog.Calls.INCOMING_TYPE:
						dircode = 1;
						break;
					default:
						dircode = 3;
						break;
				}
				data = new CallLogModel();
				data.setContactId(dbContactID);
				data.setCallType(dircode);
				data.setPhoneNumber(number);
				data.setName(name);
				data.setLogTime(date);
				data.setDuration(niceduration);
			}
		}
		if (data != null) {
			DateFormat df = AppController.getInstance().getDateFormatter();
			DateFormat tf = AppController.getInstance().getTimeFormatter();
			String datePart = df.format(data.getLogTime());
			String timePart = tf.format(data.getLogTime());
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(data.getLogTime());
			// Start time is cut to whole minutes so the end time below lands on a minute boundary
			// too.
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			String durationToShow = data.getDuration();
			// Only hours and minutes are read back from the formatted duration, so leftover
			// seconds are dropped rather than rounded.
			String[] durationParts = data.getDuration().split(":");
			int hours = Integer.parseInt(durationParts[0]);
			int minutes = Integer.parseInt(durationParts[1]);
			// Calls shorter than a minute are logged as one minute
			if (hours < 1 && minutes < 1) {
				durationToShow = "00:01:00";
				minutes = 1;
			}
			// End time = start + duration; e.g. a call at 10:15:40 lasting "01:02:05" starts at
			// 10:15 and ends at 11:17.
			calendar.add(Calendar.HOUR, hours);
			calendar.add(Calendar.MINUTE, minutes);
			String timePartEnd = tf.format(calendar.getTime());
			CallInfoDialog sheet = new CallInfoDialog();
			// Not cancelable, so back or an outside tap cannot close it; only the two buttons do.
			sheet.setCancelable(false);
			Bundle args = new Bundle();
			// These keys are read back by CallInfoDialog; "duration" is the exact call length for
			// display, while "timesheet_duration" is the value with the one-minute floor applied.
			args.putString("contactId", data.getContactId());
			args.putInt("call_type", data.getCallType());
			args.putString("number", data.getPhoneNumber());
			args.putString("name", data.getName());
			args.putString("duration", data.getDuration());
			args.putString("timesheet_duration", durationToShow);
			args.putString("activity_date", datePart);
			args.putString("start_time", timePart);
			args.putString("end_time", timePartEnd);
			sheet.setArguments(args);
			sheet.show(getSupportFragmentManager(), "info_dialog");
		} else {
			finish();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Shows the number, contact name and duration. The primary button either starts a timesheet
	 * entry or, when the checkbox is ticked, adds the number to the ignore list.
	 */
	public static class CallInfoDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View view = inflater.inflate(R.layout.bottom_sheet, null);
			TextView numberView = view.findViewById(R.id.phone_number);
			TextView contactNameView = view.findViewById(R.id.contact_name);
			TextView durationView = view.findViewById(R.id.duration);
			CheckBox neverCheckView = view.findViewById(R.id.never_check);
			dialog.setView(view);
			final Bundle bundle = getArguments();
			final int call_type = bundle.getInt("call_type");

			// Only incoming calls (1) get the incoming icon; outgoing (2) and other types (3)
			// share the outgoing icon.
			if (call_type == 1) {
				numberView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_incoming, 0, 0, 0);
			} else {
				numberView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_call_outgoing, 0, 0, 0);
			}
			numberView.setText(bundle.getString("number"));

			// The name view is shown only for a resolved contact; otherwise it keeps its layout
			// visibility.
			if (!bundle.getString("name").equals("Unknown")) {
				contactNameView.setText(bundle.getString("name"));
				contactNameView.setVisibility(View.VISIBLE);
			}
			durationView.setText(bundle.getString("duration"));
			final Button addButton = view.findViewById(R.id.add_timesheet_button);
			addButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View clickedView) {
						dismiss();
						if (!neverCheckView.isChecked()) {
							SharedPreferences prefs = AppController.getInstance().getPrefsManager();
							// Stays 0 when the stored value does not parse, which is treated the
							// same as no stored user and leads to the toast.
							long watchUserId = 0L;
							try {
								watchUserId = Long.parseLong(UtilsAndConstants.getBirthdayGift(prefs.getString("user_id_new", "MA==")));
							} catch (NumberFormatException e) {}
							if (watchUserId > 0) {
								Intent intent = new Intent(getActivity(), SearchMattersActivity.class);
								// Action code 8 and the TimeCaseEntry extra are read by
								// SearchMattersActivity, which receives date, start, end and
								// rounded duration prefilled.
								intent.putExtra("action", 8);
								TimeCaseEntry timeCaseEntry = new TimeCaseEntry();
								timeCaseEntry.setActivityDate(bundle.getString("activity_date"));
								timeCaseEntry.setStartTime(bundle.getString("start_time"));
								timeCaseEntry.setEndTime(bundle.getString("end_time"));
								timeCaseEntry.setDuration(bundle.getString("timesheet_duration"));
								intent.putExtra("time_case", timeCaseEntry);
								startActivity(intent);
							} else {
								Toast.makeText(getActivity(), "Login to PracticeLeague app first!", Toast.LENGTH_LONG).show();
							}
						} else {
							// Remember this number so its calls are not offered again
							CallLogModel data = new CallLogModel();
							data.setContactId(bundle.getString("contactId"));
							data.setPhoneNumber(bundle.getString("number"));
							data.setName(bundle.getString("name"));
							Calendar calendar = Calendar.getInstance();
							data.setLogTime(calendar.getTimeInMillis());
							PLDatabase plDatabase = AppController.getInstance().getPLDatabase();
							plDatabase.open();
							plDatabase.addToIgnoredContacts(data);
							plDatabase.close();
						}
					}
				});
			view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View clickedView) {
						dismiss();
					}
				});
			// Relabels the button so its text matches the branch its click handler will take.
			neverCheckView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
						if (checked) {
							addButton.setText("OK, SAVE");
						} else {
							addButton.setText("ADD TIMESHEET");
						}
					}
				});
			return dialog.create();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			if (getActivity() != null) {
				getActivity().finish();
				// A fade replaces the default exit animation so the transparent host closes
				// quietly.
				getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}
	}
}
