/*
 * Offers a choice of start screen (calendar, dashboard or activities) as radio buttons. Calendar
 * and dashboard are greyed out when their preference flags are off, and the stored choice is
 * preselected. Pressing Set writes the chosen screen's value to shared preferences and passes the
 * same value to the host. The host context must implement DefaultScreenListener, because onAttach
 * casts it and throws otherwise.
 */
package bradafen.lawyerpro.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;

public class DefaultScreenDialog extends DialogFragment {

    public interface DefaultScreenListener {
        void onSetDefaultScreen(String screenName);
    }
    /**
     * This field is set in onAttach and called from the Set handler.
     */
    private DefaultScreenListener defaultScreenListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Instantiate the DefaultScreenListener so we can send events to the host
            defaultScreenListener = (DefaultScreenListener) context;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement DefaultScreenListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select Default Screen");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View mainView = inflater.inflate(R.layout.default_screen_layout, null);
        final RadioGroup radioGroup = mainView.findViewById(R.id.radio_group);
        builder.setView(mainView);

        final SharedPreferences prefsManager =  AppController.getInstance().getPrefsManager();
        // A single boolean preference controls the calendar option. When the key is absent, it
        // reads as false.
        boolean isCalendarEnabled = prefsManager.getBoolean("LzE5Mi4xNjgu1", false);
        boolean isDashboardEnabled = false;

        if(!isCalendarEnabled){
            mainView.findViewById(R.id.radio_calendar).setEnabled(false);
        }
        // The dashboard is offered if any one of these five flags is true.
        if(prefsManager.getBoolean("LzE5Mi4xNjgu2", false) || prefsManager.getBoolean("LzE5Mi4xNjgu3", false)
                || prefsManager.getBoolean("LzE5Mi4xNjgu4", false) || prefsManager.getBoolean("LzE5Mi4xNjgu5", false)
                || prefsManager.getBoolean("LzE5Mi4xNjgu6", false)){
            isDashboardEnabled = true;
        } else {
            mainView.findViewById(R.id.radio_dashboard).setEnabled(false);
        }

        // If no choice has been stored yet, the calendar value is used.
        String defaultScreen = prefsManager.getString("Y2VsZWFndWU", "DovLzE5Mi4xNjguMT2");
        // A stored choice whose option is disabled, the activities value, or any unknown value all
        // preselect activities. For example, a stored dashboard value with all five flags off
        // selects activities.
        if (defaultScreen.equals("DovLzE5Mi4xNjguMT2") && isCalendarEnabled) {
            radioGroup.check(R.id.radio_calendar);
        } else if (defaultScreen.equals("DovLzE5Mi4xNjguMT1") && isDashboardEnabled) {
            radioGroup.check(R.id.radio_dashboard);
        } else {
            radioGroup.check(R.id.radio_activities);

        }

        builder.setPositiveButton("Set", (dialog, id) -> {
            int selectedId = radioGroup.getCheckedRadioButtonId();
            String screen = "DovLzE5Mi4xNjguMT2";
            // Calendar, and any id not listed here (including -1 when no button is checked), maps
            // to the calendar value.
            switch (selectedId){
                case R.id.radio_dashboard:
                    screen = "DovLzE5Mi4xNjguMT1";
                    break;
                case R.id.radio_activities:
                    screen = "DovLzE5Mi4xNjguMT3";
                    break;
                default:
                    screen = "DovLzE5Mi4xNjguMT2";
                    break;
            }
            SharedPreferences.Editor editor = prefsManager.edit();
            editor.putString("Y2VsZWFndWU", screen);
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background. The listener receives the value directly, so it does not need to re-read
            // it.
            editor.apply();
            defaultScreenListener.onSetDefaultScreen(screen);
        });

        // Cancel closes the dialog without saving anything.
        builder.setNegativeButton("Cancel", (dialog, id) -> {

        });
        return builder.create();
    }
}
