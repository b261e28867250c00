/*
 * Shows a dialog where the user chooses an activity date range and reports it to the host
 * activity. The range comes either from a preset radio option or from start and end dates picked
 * in a nested DatePickerFragment. The calendars, buttons and formatter are static so that the
 * nested fragment can read and update them. onCreateDialog must run before any picker opens,
 * because it creates those calendars. Pressing Set passes both calendars in milliseconds, plus the
 * checked radio id, to the listener bound in onAttach.
 */
package bradafen.lawyerpro.adapters;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;

public class ActivityFilterDialog extends DialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup mFilterRadioGroup;
    /**
     * Static so the static nested DatePickerFragment can reach them; each onCreateDialog replaces
     * them, so only the most recently built dialog's views are shared.
     */
    private static Button mFromDateButton;
    private static Button mToDateButton;
    private static SimpleDateFormat mDateFormatter;
    /**
     * onCheckedChanged replaces these objects rather than editing them, so code must read the
     * fields afresh instead of holding an old reference.
     */
    private static Calendar mFromDateCalendar;
    private static Calendar mToDateCalendar;
    public ActivityFilterListener activityFilterListener;

    public interface ActivityFilterListener {
        public void onSetActivityFilter(long fromDate, long toDate, int radioId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            activityFilterListener = (ActivityFilterListener) activity;

        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement " +
                    "ActivityFilterListener");
        }
    }


    /**
     * Arguments must be set, since getArguments is read without a null check: from_date and
     * to_date in milliseconds, and radio_id.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Activities Filter");


        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.activity_filter_layout, null);
        mFilterRadioGroup = view.findViewById(R.id.filter_radio_group);
        mFromDateButton = view.findViewById(R.id.from_date);
        mToDateButton = view.findViewById(R.id.to_date);
        mFromDateButton.setOnClickListener(this);
        mToDateButton.setOnClickListener(this);
        builder.setView(view);

        mDateFormatter = AppController.getInstance().getDateFormatter();
        mFromDateCalendar = Calendar.getInstance();
        mToDateCalendar = Calendar.getInstance();
        // A missing or non-positive from_date leaves the start at now, and a missing to_date gives
        // now plus 30 days, so with no arguments the range matches the default next_30_days
        // option.
        long fromDateMillis = getArguments().getLong("from_date", 0);
        if (fromDateMillis > 0) {
            mFromDateCalendar.setTimeInMillis(getArguments().getLong("from_date"));
        }
        long toDateMillis = getArguments().getLong("to_date", 0);
        if (toDateMillis > 0) {
            mToDateCalendar.setTimeInMillis(getArguments().getLong("to_date"));
        } else {
            mToDateCalendar.add(Calendar.DATE, 30);
        }

        // Both ends are cut to midnight, so a saved range of 10 March 15:20 to 9 April 09:00
        // reopens as 10 March 00:00 to 9 April 00:00.
        mFromDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mFromDateCalendar.set(Calendar.MINUTE, 0);
        mFromDateCalendar.set(Calendar.SECOND, 0);
        mFromDateCalendar.set(Calendar.MILLISECOND, 0);
        mToDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
        mToDateCalendar.set(Calendar.MINUTE, 0);
        mToDateCalendar.set(Calendar.SECOND, 0);
        mToDateCalendar.set(Calendar.MILLISECOND, 0);
        mFromDateButton.setText(mDateFormatter.format(mFromDateCalendar.getTime()));
        mToDateButton.setText(mDateFormatter.format(mToDateCalendar.getTime()));

        int radioId = getArguments().getInt("radio_id", R.id.next_30_days);
        mFilterRadioGroup.check(radioId);

        // Add action buttons
        builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Reports whatever the calendars hold when pressed. Picking dates by hand never
                // changes the radio selection, so the reported id can name a preset whose range
                // was edited afterwards.
                activityFilterListener.onSetActivityFilter(mFromDateCalendar.getTimeInMillis(), mToDateCalendar.getTimeInMillis(), mFilterRadioGroup.getCheckedRadioButtonId());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        // Attached only after the initial check, so restoring the saved radio id keeps the dates
        // read from the arguments instead of recomputing them from that preset.
        mFilterRadioGroup.setOnCheckedChangeListener(this);

        return builder.create();

    }


    @Override
    public void onClick(View view) {
        // Each date button opens a picker whose is_from_date argument tells it which end of the
        // range to edit.
        DatePickerFragment newFragment = null;
        switch (view.getId()) {

            case R.id.from_date:
                newFragment = new DatePickerFragment();
                Bundle fromDateArgs = new Bundle();
                fromDateArgs.putBoolean("is_from_date", true);
                newFragment.setArguments(fromDateArgs);
                // DatePickerFragment extends the framework DialogFragment, so it is shown through
                // the activity's framework fragment manager.
                newFragment.show(getActivity().getFragmentManager(), "date_picker");
                break;


            case R.id.to_date:
                newFragment = new DatePickerFragment();
                Bundle toDateArgs = new Bundle();
                toDateArgs.putBoolean("is_from_date", false);
                newFragment.setArguments(toDateArgs);
                newFragment.show(getActivity().getFragmentManager(), "date_picker");

                break;
        }
    }


    /**
     * Edits one end of the range directly in the outer class's static calendars and buttons, so it
     * relies on the outer dialog having created them first.
     */
    public static class DatePickerFragment extends android.app.DialogFragment implements DatePickerDialog.OnDateSetListener {
        private boolean mIsFromDate;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the currently selected from/to date as the default date in the picker
            int year = 0;
            int month = 0;
            int day = 0;
            mIsFromDate = getArguments().getBoolean("is_from_date", true);
            if (mIsFromDate) {

                day = mFromDateCalendar.get(Calendar.DAY_OF_MONTH);
                month = mFromDateCalendar.get(Calendar.MONTH);
                year = mFromDateCalendar.get(Calendar.YEAR);
            } else {
                day = mToDateCalendar.get(Calendar.DAY_OF_MONTH);
                month = mToDateCalendar.get(Calendar.MONTH);
                year = mToDateCalendar.get(Calendar.YEAR);
            }

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picked day takes the other end's time of day, which a preset may have left
            // at the current time, so the checks compare whole days.
            Calendar cal = (Calendar) (mIsFromDate ? mToDateCalendar : mFromDateCalendar).clone();
            cal.set(year, month, day);

            if (mIsFromDate) {
                // toDays truncates, and cal carries the end's time of day, so the difference
                // counts whole days. With an end of 30 January, picking 1 January gives 29 days
                // and is accepted; picking 20 December gives 41 and is rejected.
                long dateDiff = mToDateCalendar.getTimeInMillis() - cal.getTimeInMillis();
                long days = TimeUnit.MILLISECONDS.toDays(dateDiff);

                if (cal.getTimeInMillis() > mToDateCalendar.getTimeInMillis()) {
                    Toast.makeText(getActivity(), "Start date should be less than end date !", Toast.LENGTH_LONG).show();
                } else if (days > 31) {
                    Toast.makeText(getActivity(), "Date range is too large!", Toast.LENGTH_LONG).show();
                } else {
                    // When a pick is rejected, the toast explains why, and the stored date and
                    // button keep their old value. When it is accepted, only year, month and day
                    // change, so the start keeps its own time of day.
                    mFromDateCalendar.set(year, month, day);
                    mFromDateButton.setText(mDateFormatter.format(mFromDateCalendar.getTimeInMillis()));
                }
            } else {

                // The end may lie up to 90 days after the start rather than 31: with a start of 1
                // June, 30 August gives 90 days and is accepted, while 31 August gives 91 and is
                // rejected.
                long dateDiff = cal.getTimeInMillis() - mFromDateCalendar.getTimeInMillis();
                long days = TimeUnit.MILLISECONDS.toDays(dateDiff);
                if (cal.getTimeInMillis() < mFromDateCalendar.getTimeInMillis()) {
                    Toast.makeText(getActivity(), "End date should be greater than start date !", Toast.LENGTH_LONG).show();
                } else if (days > 90) {
                    Toast.makeText(getActivity(), "Date range is too large!", Toast.LENGTH_LONG).show();
                } else {
                    mToDateCalendar.set(year, month, day);
                    mToDateButton.setText(mDateFormatter.format(mToDateCalendar.getTimeInMillis()));
                }
            }
        }


    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Each preset builds fresh calendars at the current time and moves only the date, so
        // preset ends keep the current time of day, not midnight.
        switch (checkedId) {
            case R.id.todays:
                //Today
                mFromDateCalendar = Calendar.getInstance();
                mToDateCalendar = Calendar.getInstance();
                mFromDateButton.setText(mDateFormatter.format(mFromDateCalendar.getTime()));
                mToDateButton.setText(mDateFormatter.format(mToDateCalendar.getTime()));
                break;

            case R.id.this_weeks:
                //This week
                mFromDateCalendar = Calendar.getInstance();
                mToDateCalendar = Calendar.getInstance();
                // Both ends move to the locale's first day of the current week, and the end then
                // adds six days, so with Monday first a Wednesday yields Monday to Sunday.
                mFromDateCalendar.set(Calendar.DAY_OF_WEEK, mFromDateCalendar.getFirstDayOfWeek());
                mToDateCalendar.set(Calendar.DAY_OF_WEEK, mToDateCalendar.getFirstDayOfWeek());
                mToDateCalendar.add(Calendar.DATE, 6);
                mFromDateButton.setText(mDateFormatter.format(mFromDateCalendar.getTime()));
                mToDateButton.setText(mDateFormatter.format(mToDateCalendar.getTime()));
                break;

            case R.id.this_months:
                //This month
                mFromDateCalendar = Calendar.getInstance();
                mToDateCalendar = Calendar.getInstance();
                mFromDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
                // The last day is read from the start calendar, which lies in the same month, so
                // in February of a leap year the range is 1 to 29 February.
                mToDateCalendar.set(Calendar.DAY_OF_MONTH, mFromDateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                mFromDateButton.setText(mDateFormatter.format(mFromDateCalendar.getTime()));
                mToDateButton.setText(mDateFormatter.format(mToDateCalendar.getTime()));
                break;

            case R.id.next_weeks:
                //Next week
                mFromDateCalendar = Calendar.getInstance();
                mToDateCalendar = Calendar.getInstance();
                mFromDateCalendar.set(Calendar.DAY_OF_WEEK, mFromDateCalendar.getFirstDayOfWeek());
                mFromDateCalendar.add(Calendar.WEEK_OF_MONTH, 1);

                mToDateCalendar.set(Calendar.DAY_OF_WEEK, mToDateCalendar.getFirstDayOfWeek());
                mToDateCalendar.add(Calendar.WEEK_OF_MONTH, 1);
                mToDateCalendar.add(Calendar.DAY_OF_WEEK, 6);

                mFromDateButton.setText(mDateFormatter.format(mFromDateCalendar.getTime()));
                mToDateButton.setText(mDateFormatter.format(mToDateCalendar.getTime()));
                break;

            case R.id.next_months:
                //Next Month
                mFromDateCalendar = Calendar.getInstance();
                mToDateCalendar = Calendar.getInstance();
                // Both move a month ahead before the day is set; the end's last day comes from the
                // start, now in the next month, so in January this gives 1 February to 28 or 29
                // February.
                mFromDateCalendar.add(Calendar.MONTH, 1);
                mFromDateCalendar.set(Calendar.DAY_OF_MONTH, 1);
                mToDateCalendar.add(Calendar.MONTH, 1);
                mToDateCalendar.set(Calendar.DAY_OF_MONTH, mFromDateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                mFromDateButton.setText(mDateFormatter.format(mFromDateCalendar.getTime()));
                mToDateButton.setText(mDateFormatter.format(mToDateCalendar.getTime()));
                break;

            case R.id.next_30_days:
                //Next 30 Days
                mFromDateCalendar = Calendar.getInstance();
                mToDateCalendar = Calendar.getInstance();
                mToDateCalendar.add(Calendar.DATE, 30);
                mFromDateButton.setText(mDateFormatter.format(mFromDateCalendar.getTime()));
                mToDateButton.setText(mDateFormatter.format(mToDateCalendar.getTime()));
                break;
        }

    }


}
