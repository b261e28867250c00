/*
 * Shows a date picker dialog with three buttons and reports the choice through DatePickerListener.
 * Ok sends the picked date. The neutral button, labelled from the current_filter argument, reports
 * the calendar as it was created. Cancel only closes the dialog.
 */
package bradafen.lawyerpro.adapters;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import bradafen.lawyerpro.R;

public class CustomDatePickerDialog extends DialogFragment {
    private DatePicker mDatePicker;
    private Calendar mSelectedDate;
    public DatePickerListener datePickerListener;

    public interface DatePickerListener {
        public void onDateSelected(boolean isNeutral, Calendar date);
    }

    /**
     * Must be called before any Ok or neutral press, since both buttons call the listener without
     * a null check.
     */
    public void setOnDatePickerListener(DatePickerListener listener) {
        datePickerListener = listener;
    }


    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.custom_date_picker_layout, null);

        mDatePicker = view.findViewById(R.id.date_picker);

        builder.setView(view);

        mSelectedDate = Calendar.getInstance();
        int currentFilterOption = getArguments().getInt("current_filter", 0);
        String neutralButtonLabel = "";
        // current_filter values 0, 1 and 2 label the neutral button Today, This Week and This
        // Month.
        if (currentFilterOption == 0) {
            neutralButtonLabel = "Today";
        } else if (currentFilterOption == 1) {
            neutralButtonLabel = "This Week";
        } else if (currentFilterOption == 2) {
            neutralButtonLabel = "This Month";
        }

        // Add action buttons
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Only year, month and day are changed on a calendar created when the dialog was
                // built, so its time of day stays; built at 14:05 with 3 March picked, it becomes
                // 3 March 14:05.
                mSelectedDate.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                datePickerListener.onDateSelected(false, mSelectedDate);

            }
        });
        builder.setNeutralButton(neutralButtonLabel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Sends isNeutral true with the calendar still holding the moment the dialog was
                // built, leaving the caller to apply its own preset.
                datePickerListener.onDateSelected(true, mSelectedDate);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        return builder.create();
    }

}
