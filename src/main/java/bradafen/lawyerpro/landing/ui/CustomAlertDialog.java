/*
 * Builds a feedback dialog from an inflated layout that holds a text field and two buttons, and
 * reads and writes the app's shared preferences. The remind button closes the dialog. When the
 * "is_dont_remind" argument is true, it is relabelled and first stores false under a preference
 * flag. The send button needs non-blank text: it prefixes the text with the user's name, email and
 * firm read from preferences, stores the same flag as false, closes the dialog and hands the
 * message to UtilsAndConstants.sendFeedback. Blank text shows an alert instead and leaves the
 * dialog open.
 */
package bradafen.lawyerpro.landing.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class CustomAlertDialog extends DialogFragment {

private SharedPreferences sharedPrefs;

@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // Get the layout inflater
    LayoutInflater inflater = getActivity().getLayoutInflater();
    // Pass null as the parent view because its going in the dialog layout
    final View customcontentLayout = inflater.inflate(R.layout.custom_alert_dialog, null);
    final EditText textField = customcontentLayout.findViewById(R.id.content_view);

    sharedPrefs = AppController.getInstance().getPrefsManager();

    final Button remindButton = customcontentLayout.findViewById(R.id.remind_button);
    final Button sendButton = customcontentLayout.findViewById(R.id.send_button);

    // The fragment must be given an arguments bundle; the false default only applies when a bundle
    // exists but lacks this key.
    final boolean isDontRemind = getArguments().getBoolean("is_dont_remind", false);
    if(isDontRemind) {
        remindButton.setText("Don't Remind");
    }
        remindButton.setOnClickListener(v -> {
            if(isDontRemind) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("xvdW64963fs", false); // value to store
                // commit writes synchronously, so the flag is saved before the dialog closes.
                editor.commit();
            }

            dismiss();
        });

        sendButton.setOnClickListener(v -> {
            if (textField.getText().toString().trim().length() > 0) {
                // For first name Ann, last name Lee, email E, no stored firm name and firm code
                // F1, the message begins "UserName: Ann Lee\nEmail: E\nFirm: Unknown Firm|F1\n\n"
                // and then the trimmed text; missing name, email or code values become empty
                // strings.
                String suggestions = "UserName: " + sharedPrefs.getString("user_first_name", "")
                        + " " + sharedPrefs.getString("user_last_name", "") + "\n";

                suggestions = suggestions + "Email: " + sharedPrefs.getString("user_email", "") + "\n";

                String userFirmCode = sharedPrefs.getString("6492sY2xvdWRz09", "");
                suggestions = suggestions + "Firm: " + sharedPrefs.getString("user_firm_name", "Unknown Firm") +
                        "|" + userFirmCode + "\n\n";

                suggestions = suggestions + textField.getText().toString().trim();

                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("xvdW64963fs", false); // value to store
                editor.commit();
                dismiss();
                UtilsAndConstants.sendFeedback(getActivity(), suggestions);
            } else {
                UtilsAndConstants.showAlertDialog(getActivity(), "Suggestions can't be empty!", false);
            }
        });


        builder.setView(customcontentLayout);
    return builder.create();
    }
}
