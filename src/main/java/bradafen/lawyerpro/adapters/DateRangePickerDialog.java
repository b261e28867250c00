/*
 * Lets the user choose a start day and an end day with one shared DatePicker, then reports both as
 * epoch milliseconds through DateRangeListener when Set is pressed. The two buttons switch which
 * end is being edited, and they change colour to show which one is active. Each day picked in the
 * picker is checked against the other end's calendar: the start may not fall after the end, and
 * the range may not exceed 31 days. A valid day is stored; an invalid one shows a toast instead.
 * Before the dialog is created, the caller must set a listener and supply an arguments Bundle,
 * which may hold "from_date" and "to_date".
 */
package bradafen.lawyerpro.adapters;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import bradafen.lawyerpro.R;

public class DateRangePickerDialog extends DialogFragment implements View.OnClickListener{
    private Button mFromDateButton;
    private Button mToDateButton;
    private Calendar mFromDateCalendar;
    private Calendar mToDateCalendar;
    private SimpleDateFormat mDateFormatter;
    private DatePicker mDatePicker;
    /**
     * True while the start date is being edited. onClick flips it, and onDateChanged reads it to
     * decide which calendar to update and which one to compare against. Because it starts as true,
     * the picker opens on the start date.
     */
    private boolean mIsThisFromDate = true;

    public interface DateRangeListener{
        /**
         * Both values keep the time of day of their calendars rather than midnight, because
         * accepting a pick changes only the year, month and day.
         */
        void onSetDateRange(long fromDate, long toDate);
    }
    public DateRangeListener dateRangeListener;

    public void setOnDateRangeListener(DateRangeListener listener){
        dateRangeListener = listener;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View mainView = inflater.inflate(R.layout.date_range_layout, null);

        mDatePicker = mainView.findViewById(R.id.date_picker);
        mFromDateButton = mainView.findViewById(R.id.from_date);
        mToDateButton = mainView.findViewById(R.id.to_date);
        mFromDateButton.setOnClickListener(this);
        mToDateButton.setOnClickListener(this);

        builder.setView(mainView);
        // Day and month names are always English, whatever the device locale is.
        mDateFormatter = new SimpleDateFormat("EEE, dd-MMM-yyyy", Locale.ENGLISH);

        // Without passed dates, default to 15 days before and after today
        mFromDateCalendar = Calendar.getInstance();
        // getArguments() must not be null here. Only values above 0 count as a passed date, so a
        // missing or 0 value falls back to 15 days back (or ahead) from now.
        if(getArguments().getLong("from_date", 0) > 0){
            mFromDateCalendar.setTimeInMillis(getArguments().getLong("from_date"));
        } else {
            // The default ends are 30 days apart, which is inside the 31-day limit that
            // onDateChanged enforces. Dates passed in arguments are not checked against that
            // limit.
            mFromDateCalendar.add(Calendar.DATE, -15);
        }
        mToDateCalendar = Calendar.getInstance();
        if(getArguments().getLong("to_date", 0) > 0){
            mToDateCalendar.setTimeInMillis(getArguments().getLong("to_date"));
        } else {
            mToDateCalendar.add(Calendar.DATE, 15);
        }


        mFromDateButton.setText(mDateFormatter.format(mFromDateCalendar.getTimeInMillis()));
        mToDateButton.setText(mDateFormatter.format(mToDateCalendar.getTimeInMillis()));
        // The picker starts on the start date, which matches the initial value of mIsThisFromDate.
        mDatePicker.init(mFromDateCalendar.get(Calendar.YEAR), mFromDateCalendar.get(Calendar.MONTH),
                mFromDateCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, final int monthOfYear, final int dayOfMonth) {
                        // The picked day takes the time of day of the other end's calendar, so the
                        // checks compare whole days and a range may start and end on one day.
                        Calendar selectedCal = (Calendar) (mIsThisFromDate ? mToDateCalendar : mFromDateCalendar).clone();
                        selectedCal.set(year, monthOfYear, dayOfMonth);

                        if(mIsThisFromDate){
                            long diff = mToDateCalendar.getTimeInMillis() - selectedCal.getTimeInMillis();
                            // toDays truncates the difference. For example, a start 31 days before
                            // the end gives 31 and is accepted, while a start 32 days before gives
                            // 32 and is rejected.
                            long dayCount = TimeUnit.MILLISECONDS.toDays(diff);
                            // The order check runs first. A start after the end has a negative
                            // dayCount, so without this check it would slip past the size test.
                            if(selectedCal.getTimeInMillis() > mToDateCalendar.getTimeInMillis()){
                                Toast.makeText(getActivity(), "Start date should be less than end date !", Toast.LENGTH_SHORT).show();
                            } else if(dayCount > 31){
                                Toast.makeText(getActivity(), "Date range is too large!", Toast.LENGTH_SHORT).show();
                            } else {
                                // Only the year, month and day fields change, so the calendar
                                // keeps its time of day.
                                mFromDateCalendar.set(year, monthOfYear, dayOfMonth);
                                mFromDateButton.setText(mDateFormatter.format(mFromDateCalendar.getTimeInMillis()));
                            }
                        } else {
                            long diff = selectedCal.getTimeInMillis() - mFromDateCalendar.getTimeInMillis();
                            long dayCount = TimeUnit.MILLISECONDS.toDays(diff);
                            // The comparison is strict, so an end on the same day as the start
                            // passes.
                            if(selectedCal.getTimeInMillis() < mFromDateCalendar.getTimeInMillis()){
                                Toast.makeText(getActivity(), "End date should be greater than start date !", Toast.LENGTH_SHORT).show();
                            } else if(dayCount > 31){
                                Toast.makeText(getActivity(), "Date range is too large!", Toast.LENGTH_SHORT).show();
                            } else {
                                mToDateCalendar.set(year, monthOfYear, dayOfMonth);
                                mToDateButton.setText(mDateFormatter.format(mToDateCalendar.getTimeInMillis()));
                            }
                        }
                        // A rejected day is put back, so the picker shows the date that Set reports.
                        Calendar kept = mIsThisFromDate ? mFromDateCalendar : mToDateCalendar;
                        view.updateDate(kept.get(Calendar.YEAR), kept.get(Calendar.MONTH), kept.get(Calendar.DAY_OF_MONTH));

                    }
                });

        builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The calendars are read when Set is pressed, so an end the user never touched
                // reports its initial value: the passed date, or 15 days from now.
                dateRangeListener.onSetDateRange(mFromDateCalendar.getTimeInMillis(), mToDateCalendar.getTimeInMillis());

            }
        });
        return builder.create();

    }

    @Override
    public void onClick(View view) {
        // Only the two date buttons register this listener, so the default branch does nothing.
        switch (view.getId()) {
            case R.id.from_date:
                mIsThisFromDate = true;
                // The darker colour marks the end that the picker now edits.
                mFromDateButton.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                mToDateButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                // The picker moves to the chosen end's stored date, so the next pick starts from
                // it.
                mDatePicker.updateDate(mFromDateCalendar.get(Calendar.YEAR), mFromDateCalendar.get(Calendar.MONTH),
                        mFromDateCalendar.get(Calendar.DAY_OF_MONTH));
                break;
            case R.id.to_date:
                mIsThisFromDate = false;
                mToDateButton.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                mFromDateButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                mDatePicker.updateDate(mToDateCalendar.get(Calendar.YEAR), mToDateCalendar.get(Calendar.MONTH),
                        mToDateCalendar.get(Calendar.DAY_OF_MONTH));
                break;
            default:
                break;
        }
    }

}
