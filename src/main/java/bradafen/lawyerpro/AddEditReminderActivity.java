/*
 * Lets the user add a reminder for a matter, or edit one, then saves it and schedules its alert.
 * onCreate reads a TimeCaseEntry from the intent; a positive id means edit, and the stored row
 * then replaces the defaults shown. The reminder moment, its two buttons and the formatters are
 * static, so the static date and time picker fragments can read and change them without a
 * reference to the activity. Task categories must be loaded before the edit data, because
 * selecting the stored category searches the loaded list. Saving validates, writes the row through
 * PLDatabase, cancels any previous alert on edit, schedules the new one and closes the screen.
 */
package bradafen.lawyerpro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.landing.fragments.ActivitiesFragment;
import bradafen.lawyerpro.utilities.TaskCategory;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

/**
 * Listens for clicks itself, and only the date and time buttons are routed to it.
 */
public class AddEditReminderActivity extends AppCompatActivity implements View.OnClickListener {

    private ScrollView mParentLayout;
    private PLDatabase mPLDatabase;
    private TimeCaseEntry mTimeCaseEntry;
    private TextView mMatterView;
    private EditText mNoteView;
    private Spinner mCategorySpinner;
    private ArrayList<TaskCategory> mCategoryObjects;
    /**
     * Static so the nested picker fragments can format the new value onto the buttons.
     */
    private static SimpleDateFormat mDateFormatter, mTimeFormatter;
    /**
     * Holds both the date and the time of the reminder. It is static, so one instance is shared
     * across activity instances, and onCreate rebuilds it each time the screen opens.
     */
    private static Calendar mReminderTimeCalendar;
    private static Button mReminderDateButton, mReminderTimeButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_reminder_layout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mParentLayout = findViewById(R.id.parent_layout);
        mPLDatabase = AppController.getInstance().getPLDatabase();
        mCategoryObjects = new ArrayList<>();
        mDateFormatter = AppController.getInstance().getDateFormatter();
        mTimeFormatter = AppController.getInstance().getTimeFormatter();
        mReminderTimeCalendar = Calendar.getInstance();
        // Defaults to one hour ahead, cut to the whole minute, so 09:37:12 becomes 10:37:00 and
        // passes the past-time check unless the user changes it.
        mReminderTimeCalendar.add(Calendar.HOUR_OF_DAY, 1);
        mReminderTimeCalendar.set(Calendar.SECOND, 0);
        mReminderTimeCalendar.set(Calendar.MILLISECOND, 0);

        mMatterView = findViewById(R.id.matter_name);
        mCategorySpinner = findViewById(R.id.task_category_spinner);
        mReminderDateButton = findViewById(R.id.reminder_date);
        // OR-ing the underline flag keeps the paint flags the button already has.
        mReminderDateButton.setPaintFlags(mReminderDateButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mReminderDateButton.setOnClickListener(this);
        mReminderTimeButton = findViewById(R.id.reminder_time);
        mReminderTimeButton.setPaintFlags(mReminderTimeButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mReminderTimeButton.setOnClickListener(this);
        mNoteView = findViewById(R.id.note);

        // Getting time entry from intent
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The entry is what carries the contact and matter into this screen, and its id
            // chooses between add and edit.
            mTimeCaseEntry = (TimeCaseEntry) extras.getSerializable("time_case");
            // An existing entry id means the reminder is being edited
            if (mTimeCaseEntry.getTimeCaseId() > 0) {
                setTitle("Edit Reminder");
            }
        }

        // Shows the contact and matter from the intent; on edit this is overwritten from the
        // stored row.
        mMatterView.setText(mTimeCaseEntry.getContactName() + " : " + mTimeCaseEntry.getMatterName());
        mReminderDateButton.setText(mDateFormatter.format(mReminderTimeCalendar.getTime()));
        mReminderTimeButton.setText(mTimeFormatter.format(mReminderTimeCalendar.getTime()));

        // Must run before populateDataForEdit, which selects a spinner position by searching
        // mCategoryObjects.
        populateTaskCategories();
        populateDataForEdit();
    }



    /**
     * Builds two lists in step, the category objects and the texts the spinner shows, so spinner
     * position i always maps to mCategoryObjects.get(i). Index 0 in both is a placeholder that
     * isDataValid rejects.
     */
    private void populateTaskCategories() {
        // Clearing first keeps a repeated call from adding the categories twice and breaking the
        // index match.
        mCategoryObjects.clear();
        TaskCategory categoryObject = new TaskCategory();
        categoryObject.setCategoryName("Select Item");
        mCategoryObjects.add(categoryObject);
        ArrayList<String> categoryStrings = new ArrayList<>();
        categoryStrings.add("Select Task Category");

        // The shared database is opened only for this query and closed again once the cursor is
        // read and closed.
        mPLDatabase.open();
        Cursor taskCategoriesCursor = mPLDatabase.getAllTaskCategories();
        if (taskCategoriesCursor != null) {
            if (taskCategoriesCursor.moveToFirst()) {

                do {
                    categoryObject = new TaskCategory();
                    categoryObject.setCategoryId(taskCategoriesCursor.getLong(taskCategoriesCursor.getColumnIndex("taskCategoryId")));
                    categoryObject.setCategoryName(taskCategoriesCursor.getString(taskCategoriesCursor.getColumnIndex("taskCategoryName")));
                    categoryStrings.add(categoryObject.getCategoryName());
                    mCategoryObjects.add(categoryObject);
                } while (taskCategoriesCursor.moveToNext());
            }

            if (!taskCategoriesCursor.isClosed()) {
                taskCategoriesCursor.close();
            }
        }
        mPLDatabase.close();

        // The spinner shows categoryStrings, so the placeholder reads "Select Task Category" even
        // though its object holds a different name.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categoryStrings);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        mCategorySpinner.setAdapter(spinnerArrayAdapter); // Set the adapter to the spinner
    }


    /**
     * Only runs for an existing entry. It reloads contact, matter, category, reminder time, note
     * and reminder code from the stored row, so the screen shows what was saved rather than what
     * the intent carried.
     */
    private void populateDataForEdit() {
        if (mTimeCaseEntry.getTimeCaseId() > 0) {
            mPLDatabase.open();
            Cursor cursor = mPLDatabase.getActivityEntryForEdit(mTimeCaseEntry.getTimeCaseId());
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    mTimeCaseEntry.setContactName(cursor.getString(cursor.getColumnIndex("contactName")));
                    mTimeCaseEntry.setMatterId(cursor.getLong(cursor.getColumnIndex("matterId")));
                    mTimeCaseEntry.setMatterName(cursor.getString(cursor.getColumnIndex("matterName")));
                    mMatterView.setText(mTimeCaseEntry.getContactName() + " : " + mTimeCaseEntry.getMatterName());

                    mTimeCaseEntry.setCategoryId(cursor.getLong(cursor.getColumnIndex("categoryId")));
                    makeSelectionOfCategorySpinner(mTimeCaseEntry.getCategoryId());
                    // The stored time replaces the one-hour-ahead default; a reminder whose time
                    // has passed will then fail validation on save until a new time is picked.
                    mReminderTimeCalendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("startTime")));
                    mReminderDateButton.setText(mDateFormatter.format(mReminderTimeCalendar.getTime()));
                    mReminderTimeButton.setText(mTimeFormatter.format(mReminderTimeCalendar.getTime()));

                    mNoteView.setText(cursor.getString(cursor.getColumnIndex("note")));
                    // Kept so that saving an edit can cancel the alert that was scheduled under
                    // this code.
                    mTimeCaseEntry.setReminderCode(cursor.getInt(cursor.getColumnIndex("reminderCode")));
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            mPLDatabase.close();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes without saving, with the same fade as the other exits.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        }
        if (id == R.id.action_save) {

            if (isDataValid()) {
                // A copy cut to midnight of the reminder day, stored next to the full time: a
                // reminder at 15:30 gives 00:00 of that same day.
                Calendar reminderDate = Calendar.getInstance();
                reminderDate.setTimeInMillis(mReminderTimeCalendar.getTimeInMillis());
                reminderDate.set(Calendar.HOUR_OF_DAY, 0);
                reminderDate.set(Calendar.MINUTE, 0);
                reminderDate.set(Calendar.SECOND, 0);
                reminderDate.set(Calendar.MILLISECOND, 0);
                // A new notification id is generated on every save, for both add and edit, and
                // stored with the entry. It comes from the wall clock, so ids saved in other app
                // sessions differ too, and is never negative, so never a master-sync code.
                int notificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
                long rowId = 0;
                mPLDatabase.open();
                if (mTimeCaseEntry.getTimeCaseId() > 0) {
                    // Edit
                    UtilsAndConstants.deactivateReminder(this, mTimeCaseEntry.getReminderCode());
                    // Category id and name come from the spinner position; the aligned lists and
                    // the rejected position 0 make this the chosen real category.
                    rowId = mPLDatabase.editReminderEntry(mTimeCaseEntry.getTimeCaseId(), mTimeCaseEntry.getContactName(),
                            mTimeCaseEntry.getMatterId(), mTimeCaseEntry.getMatterName(),
                            mCategoryObjects.get(mCategorySpinner.getSelectedItemPosition()).getCategoryId(),
                            mCategoryObjects.get(mCategorySpinner.getSelectedItemPosition()).getCategoryName(),
                            reminderDate.getTimeInMillis(), mReminderTimeCalendar.getTimeInMillis(),
                            mNoteView.getText().toString().trim(), notificationId);
                } else {
                    // Add
                    rowId = mPLDatabase.addReminderEntry(mTimeCaseEntry.getContactName(),
                            mTimeCaseEntry.getMatterId(), mTimeCaseEntry.getMatterName(),
                            mCategoryObjects.get(mCategorySpinner.getSelectedItemPosition()).getCategoryId(),
                            mCategoryObjects.get(mCategorySpinner.getSelectedItemPosition()).getCategoryName(),
                            reminderDate.getTimeInMillis(), mReminderTimeCalendar.getTimeInMillis(),
                            mNoteView.getText().toString().trim(), notificationId);
                }
                mPLDatabase.close();

                // A positive return is taken as success; only then is the alert scheduled and the
                // screen closed, otherwise the user stays to retry.
                if (rowId > 0) {
                    // Both flags tell the lists elsewhere in the app to reload and show the new or
                    // changed reminder.
                    ActivitiesFragment.reloadActivities = MainActivity.reloadActivities = true;
                    // The alert is scheduled under the same id that was just stored, with the
                    // matter text and category name for its content.
                    UtilsAndConstants.setActivityReminder(this, notificationId, mReminderTimeCalendar.getTimeInMillis(),
                            mMatterView.getText().toString(), mCategoryObjects.get(mCategorySpinner.getSelectedItemPosition()).getCategoryName());
                    Toast.makeText(this, "Saved", Toast.LENGTH_SHORT).show();
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    Toast.makeText(this, "Something went wrong, try again!", Toast.LENGTH_SHORT).show();
                }
            }

            // The save item counts as handled even when validation fails and the screen stays
            // open.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Checks run in order and only the first failure is shown, in an indefinite snackbar.
     */
    private boolean isDataValid() {
        boolean isValid = true;
        // Position 0 is the placeholder category.
        if (mCategorySpinner.getSelectedItemPosition() == 0) {
            UtilsAndConstants.showAlertSnack(mParentLayout, "Select task category!", Snackbar.LENGTH_INDEFINITE);
            isValid = false;
        } else if (mReminderTimeCalendar.getTimeInMillis() <= System.currentTimeMillis()) {
            // The date picker takes today whatever time was chosen before, so the reminder
            // time itself may have passed.
            UtilsAndConstants.showAlertSnack(mParentLayout, "Time has been past!", Snackbar.LENGTH_INDEFINITE);
            isValid = false;
        }
        return isValid;
    }


    @Override
    public void onClick(View v) {
        // Each picker opens as a dialog fragment that reads and writes the shared static calendar.
        switch (v.getId()) {
            case R.id.reminder_date:
                new DatePickerFragment().show(getSupportFragmentManager(), "date_picker");
                break;
            case R.id.reminder_time:
                new TimePickerFragment().show(getSupportFragmentManager(), "time_picker");
                break;
        }
    }


    /**
     * A static nested class, as the fragment manager needs in order to recreate it without an
     * outer instance, so it reaches the activity's state only through the static fields.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        /**
         * Opens at the current reminder hour and minute in 24-hour mode (the last argument is
         * true).
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the reminder time as the default values for the picker
            int hour = mReminderTimeCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = mReminderTimeCalendar.get(Calendar.MINUTE);
            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, true);
        }


        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Calendar enteredTimeCal = Calendar.getInstance();
            enteredTimeCal.set(Calendar.HOUR_OF_DAY, hourOfDay);
            enteredTimeCal.set(Calendar.MINUTE, minute);
            enteredTimeCal.set(Calendar.SECOND, 0);
            enteredTimeCal.set(Calendar.MILLISECOND, 0);
            // Setting the reminder's date makes an earlier clock time valid when the reminder is
            // on a later day.
            enteredTimeCal.set(mReminderTimeCalendar.get(Calendar.YEAR), mReminderTimeCalendar.get(Calendar.MONTH), mReminderTimeCalendar.get(Calendar.DAY_OF_MONTH));
            Calendar currentTimeCal = Calendar.getInstance();
            currentTimeCal.set(Calendar.SECOND, 0);
            currentTimeCal.set(Calendar.MILLISECOND, 0);
            if (enteredTimeCal.getTimeInMillis() <= currentTimeCal.getTimeInMillis()) {
                Toast.makeText(getActivity(), "Time has been past!", Toast.LENGTH_LONG).show();
            } else {
                // Only hour and minute change; the date and the zeroed seconds stay as they were.
                mReminderTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mReminderTimeCalendar.set(Calendar.MINUTE, minute);

                mReminderTimeButton.setText(mTimeFormatter.format(mReminderTimeCalendar.getTime()));
            }
        }
    }


    /**
     * Static for the same reason as TimePickerFragment, and shares the same static state.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the reminder date as the default date in the picker
            int day = mReminderTimeCalendar.get(Calendar.DAY_OF_MONTH);
            int month = mReminderTimeCalendar.get(Calendar.MONTH);
            int year = mReminderTimeCalendar.get(Calendar.YEAR);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }


        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar enteredDate = Calendar.getInstance();
            enteredDate.set(Calendar.HOUR_OF_DAY, 0);
            enteredDate.set(Calendar.MINUTE, 0);
            enteredDate.set(Calendar.SECOND, 0);
            enteredDate.set(Calendar.MILLISECOND, 0);
            enteredDate.set(year, month, day);

            Calendar currentDate = Calendar.getInstance();
            currentDate.set(Calendar.HOUR_OF_DAY, 0);
            currentDate.set(Calendar.MINUTE, 0);
            currentDate.set(Calendar.SECOND, 0);
            currentDate.set(Calendar.MILLISECOND, 0);

            if (enteredDate.getTimeInMillis() < currentDate.getTimeInMillis()) {
                Toast.makeText(getActivity(), "Date has been past!", Toast.LENGTH_LONG).show();
            } else {
                // Only year, month and day change, so the chosen hour and minute are kept; month
                // is zero-based as both the picker and Calendar use it.
                mReminderTimeCalendar.set(year, month, day);
                mReminderDateButton.setText(mDateFormatter.format(mReminderTimeCalendar.getTime()));
            }
        }
    }

    /**
     * Linear search for the first category with this id; if none matches, the selection is left as
     * it is.
     */
    private void makeSelectionOfCategorySpinner(long id) {
        for (int i = 0; i < mCategoryObjects.size(); i++) {
            if (mCategoryObjects.get(i).getCategoryId() == id) {
                mCategorySpinner.setSelection(i);
                break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Gives the back key the same fade as the up arrow and save.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
