/*
 * Shows a dialog with an hour spinner and a minute spinner, both filled from string-array
 * resources. Each selection is parsed back to an int and stored in mHours or mMinutes, and Set
 * passes the two values to the host activity. The host activity must implement
 * DurationPickerListener. The "hours" and "minutes" arguments are used as spinner positions to
 * preselect items, so callers must pass indexes into the arrays rather than the values themselves.
 */
package bradafen.lawyerpro.adapters;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import bradafen.lawyerpro.R;

public class DurationPicker extends DialogFragment implements AdapterView.OnItemSelectedListener {

    private TextView mHourLabel;
    private TextView mMinuteLabel;
    /**
     * Both values start at 0 and change only in onItemSelected. Set sends whatever they hold at
     * that moment.
     */
    private int mHours = 0;
    private int mMinutes = 0;

    public interface DurationPickerListener {
        void onPickDuration(int hours, int minutes);
    }
    private DurationPickerListener mDurationPickerListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the DurationPickerListener so we can send events to the host
            mDurationPickerListener = (DurationPickerListener) getActivity();
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(getActivity().toString()
                    + " must implement DurationPickerListener");
        }

        // Items are loaded as strings and later parsed with Integer.parseInt. Every entry must
        // therefore be a plain integer, or selecting it throws NumberFormatException.
        ArrayAdapter<CharSequence> hrAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.hours_array, android.R.layout.simple_spinner_item);
        hrAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        ArrayAdapter<CharSequence> minAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.minutes_array, android.R.layout.simple_spinner_item);
        minAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Pick Duration");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View mainView = inflater.inflate(R.layout.duration_layout, null);

        mHourLabel = mainView.findViewById(R.id.hour_label);
        mMinuteLabel = mainView.findViewById(R.id.minutes_label);
        Spinner hourSpinner = mainView.findViewById(R.id.hours_spinner);
        Spinner minuteSpinner = mainView.findViewById(R.id.minutes_spinner);

        hourSpinner.setAdapter(hrAdapter);
        minuteSpinner.setAdapter(minAdapter);
        hourSpinner.setOnItemSelectedListener(this);
        minuteSpinner.setOnItemSelectedListener(this);
        // The arguments Bundle must be present. If the hours call throws
        // IndexOutOfBoundsException, the minutes call is skipped as well, and both spinners keep
        // their current items.
        try{
            hourSpinner.setSelection(getArguments().getInt("hours", 0));
            minuteSpinner.setSelection(getArguments().getInt("minutes", 0));
        } catch (IndexOutOfBoundsException e){
            //ignore
        }

        builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mDurationPickerListener.onPickDuration(mHours, mMinutes);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //Do Nothing
            }
        });
        builder.setView(mainView);
        return builder.create();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The number comes from the selected item's text, not from its position, so the stored
        // value is what the user sees.
        int selected = Integer.parseInt(parent.getSelectedItem().toString());

        // One listener serves both spinners, and the view id decides which field is updated.
        switch (parent.getId()) {
            case R.id.hours_spinner:
                mHours = selected;
                // The singular label is used for 0 and 1, and the plural above that. For example,
                // 2 shows "hrs", while 1 and 0 show "hr".
                if(selected > 1) {
                    mHourLabel.setText("hrs");
                } else {
                    mHourLabel.setText("hr");
                }
                break;
            case R.id.minutes_spinner:
                mMinutes = selected;
                if (selected > 1) {
                    mMinuteLabel.setText("mins");
                } else {
                    mMinuteLabel.setText("min");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Nothing needs doing here, so the previous values are kept.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
