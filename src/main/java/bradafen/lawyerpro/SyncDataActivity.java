/*
 * Syncs four master lists (task types, expense types, matters, stages) in a dialog that cannot be
 * cancelled, then either closes or carries the user through login. The activity shows
 * DataSyncDialogFragment, whose onCreateDialog binds the dialog's views into static fields and
 * starts a SyncMastersProvider; results come back through the four per-list callbacks and then
 * onSyncComplete. Four static error strings, shared by the activity and the fragment, track each
 * list: empty means done, and any other value means pending or failed. When all four are empty, a
 * home-screen launch just finishes. Otherwise getAuthToken and then getUsersAccessDetails run in
 * turn, before TabbedActivity opens.
 */
package bradafen.lawyerpro;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import bradafen.lawyerpro.api.AuthResponse;
import bradafen.lawyerpro.api.LawService;
import bradafen.lawyerpro.api.RemoteApi;
import bradafen.lawyerpro.dataproviders.SyncMastersProvider;
import bradafen.lawyerpro.landing.ui.TabbedActivity;
import bradafen.lawyerpro.utilities.ExpenseCategory;
import bradafen.lawyerpro.utilities.Matter;
import bradafen.lawyerpro.utilities.Stage;
import bradafen.lawyerpro.utilities.TaskCategory;
import bradafen.lawyerpro.utilities.UserAccess;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SyncDataActivity extends AppCompatActivity implements SyncMastersProvider.SyncMastersListener {

    private ProgressDialog mProgressDialog;
    /**
     * Static so the nested fragment's proceed handler can read it. onCreate resets it from the
     * "is_from_home_screen" extra, defaulting to false when the extra or the whole bundle is
     * absent.
     */
    private static boolean mIsFromHomeScreen;

    /**
     * Written by DataSyncDialogFragment.onCreateDialog and read by the activity's callbacks. They
     * always refer to the views of the most recently created dialog, so a recreated dialog rebinds
     * them.
     */
    private static Button mRetryButton, mProceedButton;
    private static LinearLayout mRetryLayout;
    private static TextView mTitleLabel;
    private static ProgressBar mTaskTypeProgressbar;
    private static ProgressBar mMattersProgressBar;
    private static ProgressBar mExpenseTypeProgressBar;
    private static ProgressBar mStagesProgressBar;
    private static ImageView mTaskTypesCheck, mMattersCheck, mExpenseTypesCheck;
    private static ImageView mStagesCheck;

    /**
     * Per-list state. An empty string marks a list as synced or not requested, and onSyncComplete
     * treats any non-empty value as incomplete. Each non-empty list is shown again with a spinner
     * on retry. "first_time" is the value set before the first request.
     */
    private static String mTaskTypesError;
    private static String mExpenseTypesError;
    private static String mMattersError;
    private static String mStagesError;

    /**
     * Static because the static nested fragment reads the attempt_for_* flags from it in
     * onCreateDialog and writes them in its proceed branch.
     */
    private static SharedPreferences mSharedPrefs;
    /**
     * Filled from the CRED_1, CRED_2 and CRED_3 extras and used only by the token request and the
     * firm-name match in getAuthToken; each stays empty when no extras arrive.
     */
    private String mEmail = "";
    private String mPassword = "";
    private String mFirmName = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset before the dialog is shown. onCreateDialog then sets only the lists it requests to
        // "first_time", so a list whose attempt flag is false stays empty and counts as already
        // done.
        mTaskTypesError = "";
        mExpenseTypesError = "";
        mMattersError = "";
        mStagesError = "";

        mIsFromHomeScreen = false;
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            mIsFromHomeScreen = extras.getBoolean("is_from_home_screen", false);
            mEmail = extras.getString("CRED_1", "");
            mPassword = extras.getString("CRED_2", "");
            mFirmName = extras.getString("CRED_3", "");
        }

        mSharedPrefs = AppController.getInstance().getPrefsManager();
        // Used only by the login chain, not by the master sync, which reports progress through the
        // dialog's own spinners.
        mProgressDialog = new ProgressDialog(this, R.style.CustomProgressBarTheme);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // Not cancelable, so the dialog can only be left through the retry and proceed buttons or
        // a completed sync. A recreated activity gets its dialog back from the fragment manager.
        if (savedInstanceState == null) {
            DataSyncDialogFragment dataSyncDialogFragment = new DataSyncDialogFragment();
            dataSyncDialogFragment.setCancelable(false);
            dataSyncDialogFragment.show(getSupportFragmentManager(), "sync_dialog");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A token call still running answers an activity that is gone: its callbacks return at
        // once, so the progress dialog is dismissed here.
        mProgressDialog.dismiss();
    }

    @Override
    public void onTaskTypesResponse(ArrayList<TaskCategory> masterList, String errorMessage) {
        // Swaps this row's spinner for its icon. Only errorMessage matters here, and the list is
        // not read. errorMessage must be non-null: empty gives the confirm icon and clears the
        // row's state, while any text gives the problem icon and keeps the row for retry.
        mTaskTypeProgressbar.setVisibility(View.GONE);
        mTaskTypesCheck.setVisibility(View.VISIBLE);

        mTaskTypesError = errorMessage;
        if (errorMessage.length() > 0) {
            mTaskTypesCheck.setImageResource(R.drawable.ic_problem);
        } else {
            mTaskTypesCheck.setImageResource(R.drawable.ic_confrm);
        }
    }

    @Override
    public void onExpenseTypesResponse(ArrayList<ExpenseCategory> masterList, String errorMessage) {
        // Same pattern as the task-types row, applied to the expense-types row and
        // mExpenseTypesError.
        mExpenseTypeProgressBar.setVisibility(View.GONE);
        mExpenseTypesCheck.setVisibility(View.VISIBLE);

        mExpenseTypesError = errorMessage;
        if (errorMessage.length() > 0) {
            mExpenseTypesCheck.setImageResource(R.drawable.ic_problem);
        } else {
            mExpenseTypesCheck.setImageResource(R.drawable.ic_confrm);
        }
    }

    @Override
    public void onMattersResponse(ArrayList<Matter> masterList, String errorMessage) {
        // Same pattern for matters. This row is requested on every open, whatever its attempt flag
        // says.
        mMattersProgressBar.setVisibility(View.GONE);
        mMattersCheck.setVisibility(View.VISIBLE);

        mMattersError = errorMessage;
        if (errorMessage.length() > 0) {
            mMattersCheck.setImageResource(R.drawable.ic_problem);
        } else {
            mMattersCheck.setImageResource(R.drawable.ic_confrm);
        }
    }

    @Override
    public void onStagesResponse(ArrayList<Stage> masterList, String errorMessage) {
        // Same pattern for stages, recording the outcome in mStagesError.
        mStagesProgressBar.setVisibility(View.GONE);
        mStagesCheck.setVisibility(View.VISIBLE);

        mStagesError = errorMessage;
        if (errorMessage.length() > 0) {
            mStagesCheck.setImageResource(R.drawable.ic_problem);
        } else {
            mStagesCheck.setImageResource(R.drawable.ic_confrm);
        }
    }

    @Override
    public void onSyncComplete(String errorMessage) {

        // A non-empty overall error overrides the per-list results, but only for lists whose
        // attempt flag is still true or unset. Example: with only the task-type and stage flags
        // true and error "timeout", those two rows get "timeout" and the problem icon. The other
        // two rows keep their earlier state and image.
        if(errorMessage.length() > 0) {
            if(mSharedPrefs.getBoolean("attempt_for_task_types", true)) {
                mTaskTypesError = errorMessage;
                mTaskTypesCheck.setImageResource(R.drawable.ic_problem);
            }
            if(mSharedPrefs.getBoolean("attempt_for_expense_types", true)) {
                mExpenseTypesError = errorMessage;
                mExpenseTypesCheck.setImageResource(R.drawable.ic_problem);
            }
            if(mSharedPrefs.getBoolean("attempt_for_matters", true)) {
                mMattersError = errorMessage;
                mMattersCheck.setImageResource(R.drawable.ic_problem);
            }
            if(mSharedPrefs.getBoolean("attempt_for_stages", true)) {
                mStagesError = errorMessage;
                mStagesCheck.setImageResource(R.drawable.ic_problem);
            }

            // All four spinners are hidden and all four icons shown, including rows never
            // requested, so every row shows a finished state once an overall error arrives.
            mTaskTypeProgressbar.setVisibility(View.GONE);
            mTaskTypesCheck.setVisibility(View.VISIBLE);

            mExpenseTypeProgressBar.setVisibility(View.GONE);
            mExpenseTypesCheck.setVisibility(View.VISIBLE);

            mMattersProgressBar.setVisibility(View.GONE);
            mMattersCheck.setVisibility(View.VISIBLE);

            mStagesProgressBar.setVisibility(View.GONE);
            mStagesCheck.setVisibility(View.VISIBLE);

            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }

        // A leftover "first_time" also counts here. A requested row whose callback never came
        // keeps the dialog on "Sync Incomplete" with retry and proceed visible.
        if(mTaskTypesError.length() > 0 || mExpenseTypesError.length() > 0 || mMattersError.length() > 0 || mStagesError.length() > 0) {
            mTitleLabel.setText("Sync Incomplete");
            mRetryLayout.setVisibility(View.VISIBLE);
        } else {
            // A home-screen launch already has a session, so it just closes; any other launch goes
            // on to log in with the passed credentials.
            if(mIsFromHomeScreen) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                getAuthToken();
            }
        }
    }

    /**
     * A static nested class, so it shares state with the activity only through the outer class's
     * static fields.
     */
    public static class DataSyncDialogFragment extends DialogFragment implements View.OnClickListener {

        private SyncMastersProvider mSyncMastersProvider;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Runs again when the dialog is recreated, rebinding every static view and starting a
            // new provider with the error strings current at that moment.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.sync_data_layout, null);

            mTitleLabel = dialogView.findViewById(R.id.title_label);
            mRetryLayout = dialogView.findViewById(R.id.retry_layout);
            mProceedButton = dialogView.findViewById(R.id.proceed_button);
            mRetryButton = dialogView.findViewById(R.id.retry_button);
            mTaskTypeProgressbar = dialogView.findViewById(R.id.task_type_progressbar);
            mExpenseTypeProgressBar = dialogView.findViewById(R.id.expense_type_progressbar);
            mMattersProgressBar = dialogView.findViewById(R.id.matters_progressbar);
            mStagesProgressBar = dialogView.findViewById(R.id.stages_progressbar);
            mTaskTypesCheck = dialogView.findViewById(R.id.task_type_check);
            mExpenseTypesCheck = dialogView.findViewById(R.id.expense_type_check);
            mMattersCheck = dialogView.findViewById(R.id.matters_check);
            mStagesCheck = dialogView.findViewById(R.id.stages_check);

            mRetryButton.setOnClickListener(this);
            mProceedButton.setOnClickListener(this);

            builder.setView(dialogView);

            // A row is marked pending, with its spinner shown, only when its attempt flag is true
            // or missing; a row with the flag false keeps the empty error that onCreate gave it.
            if(mSharedPrefs.getBoolean("attempt_for_task_types", true)) {
                mTaskTypesError = "first_time";
                mTaskTypeProgressbar.setVisibility(View.VISIBLE);
            }
            if(mSharedPrefs.getBoolean("attempt_for_expense_types", true)) {
                mExpenseTypesError = "first_time";
                mExpenseTypeProgressBar.setVisibility(View.VISIBLE);
            }
            mMattersError = "first_time";
            mMattersProgressBar.setVisibility(View.VISIBLE);

            if(mSharedPrefs.getBoolean("attempt_for_stages", true)) {
                mStagesError = "first_time";
                mStagesProgressBar.setVisibility(View.VISIBLE);
            }

            // The provider gets the four string values as they stand now. Later reassignments of
            // the static fields do not reach this provider; they reach only the next one, created
            // on retry.
            mSyncMastersProvider = new SyncMastersProvider(getActivity(),
                    mTaskTypesError, mExpenseTypesError, mMattersError, mStagesError);
            mSyncMastersProvider.execute();

            return builder.create();
        }

        /**
         * A sync still running reports to the activity that started it, so it is cancelled with
         * it; a dialog restored after recreation starts its own.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mSyncMastersProvider != null) mSyncMastersProvider.cancel(false);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.retry_button:
                    // Retry re-shows a spinner only for rows with a non-empty error, so rows
                    // already confirmed keep their icon. A new provider then receives the same
                    // strings and can tell which lists to fetch again.
                    mRetryLayout.setVisibility(View.GONE);

                    if(mTaskTypesError.length() > 0) {
                        mTaskTypeProgressbar.setVisibility(View.VISIBLE);
                        mTaskTypesCheck.setVisibility(View.GONE);
                    }
                    if(mExpenseTypesError.length() > 0) {
                        mExpenseTypeProgressBar.setVisibility(View.VISIBLE);
                        mExpenseTypesCheck.setVisibility(View.GONE);
                    }
                    if(mMattersError.length() > 0) {
                        mMattersProgressBar.setVisibility(View.VISIBLE);
                        mMattersCheck.setVisibility(View.GONE);
                    }
                    if(mStagesError.length() > 0) {
                        mStagesProgressBar.setVisibility(View.VISIBLE);
                        mStagesCheck.setVisibility(View.GONE);
                    }


                    mSyncMastersProvider = new SyncMastersProvider(getActivity(),
                            mTaskTypesError, mExpenseTypesError, mMattersError, mStagesError);
                    mSyncMastersProvider.execute();

                    break;

                case R.id.proceed_button:
                    // In the home-screen flow, proceed only closes the activity and leaves the
                    // attempt flags and sync times unchanged.
                    if(mIsFromHomeScreen) {
                        getActivity().finish();
                        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {
                        // Clearing all four attempt flags makes later opens skip those lists,
                        // except matters, which is always requested, until the daily master-sync
                        // alarms armed here (codes -1 to -4) set them again. This runs only
                        // outside the home-screen flow, before a fresh MainActivity task.
                        SharedPreferences.Editor sharedPrefsEditor = mSharedPrefs.edit();
                        sharedPrefsEditor.putBoolean("attempt_for_task_types", false);
                        sharedPrefsEditor.putBoolean("attempt_for_expense_types", false);
                        sharedPrefsEditor.putBoolean("attempt_for_matters", false);
                        sharedPrefsEditor.putBoolean("attempt_for_stages", false);
                        // The same time is used for all four lists: now plus
                        // AlarmManager.INTERVAL_DAY, which is 86,400,000 ms. For example, now =
                        // 5,000 ms gives syncAt = 86,405,000 ms for every key.
                        long syncAt = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
                        String[] syncTimes = {"datetime_to_sync_task_types", "datetime_to_sync_expense_types",
                                "datetime_to_sync_matters", "datetime_to_sync_stages"};
                        for (int i = 0; i < syncTimes.length; i++) {
                            sharedPrefsEditor.putLong(syncTimes[i], syncAt);
                            UtilsAndConstants.setMasterSyncReminder(getActivity(), syncAt, -1 - i);
                        }
                        // A single apply writes the four flags and four times together after the
                        // loop has also set the reminders.
                        sharedPrefsEditor.apply();

                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        // A new task with the old one cleared, so neither this activity nor its
                        // dialog can be reached with Back.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Exchanges mEmail and mPassword for a token with the "password" grant. The progress dialog shown
     * here stays up through getUsersAccessDetails and is dismissed on every exit path of either
     * call.
     */
    private void getAuthToken() {

        // Shown before the request is queued. It stays up until getUsersAccessDetails dismisses
        // it, or until one of this method's failure branches does.
        mProgressDialog.show();
        Retrofit retrofit = RemoteApi.getClient();
        LawService apiService = retrofit.create(LawService.class);
        Call<AuthResponse> call = apiService.getToken("password", mEmail, mPassword);
        call.enqueue(new Callback<AuthResponse>() {
            @Override
            public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
                if (isDestroyed()) return;
                // Retrofit gives a null body for responses that are not successful, so the HTTP
                // status message is shown instead of a token or error field.
                if (response.body() == null) {
                    mProgressDialog.dismiss();
                    clearTheMetadataAndShowAlert(response.message());
                    return;
                }
                // A null or empty error field means success; any other value sends the server's
                // error description to the alert.
                if (response.body().getError() == null || response.body().getError().equals("")) {
                    SharedPreferences.Editor editor = mSharedPrefs.edit();
                    // The token is saved before the firm lookup. If no firm-wise id is found,
                    // clearTheMetadataAndShowAlert blanks this key again.
                    editor.putString("sY2xvdWRz", response.body().getAccessToken());
                    editor.apply();

                    // The user id holds "##"-separated entries of "|"-separated fields; the firm-wise id
                    // is the field just before the one matching mFirmName.
                    String firmWiseId = "";
                    // Example: user id "10|abc##11|xyz" with mFirmName "XYZ" gives firmWiseId "11".
                    // The match ignores case, only the second field of each entry is compared,
                    // entries with fewer than two fields never match, and the first match wins.
                    String[] userIdArr = response.body().getUserId().split(Pattern.quote("##"));
                    if (userIdArr != null) {
                        for (int i = 0; i < userIdArr.length; i++) {
                            String[] userdIdSubArr = userIdArr[i].split(Pattern.quote("|"));
                            if (userdIdSubArr != null) {
                                for (int j = 0; j < userdIdSubArr.length; j++) {
                                    String item = userdIdSubArr[j];
                                    if (j == 1 && item.equalsIgnoreCase(mFirmName)) {
                                        // With j fixed at 1, this always takes the entry's first
                                        // field. If that field is empty, as in "|xyz", firmWiseId
                                        // stays "" and the scan continues, after an empty value
                                        // has been written to the firm-id key.
                                        firmWiseId = userdIdSubArr[j - 1];
                                        editor.putString("6492sY2xvdWRz09", firmWiseId);
                                        editor.apply();
                                        break;
                                    }
                                }
                            }
                            // The outer loop stops only once a non-empty id is found, so later
                            // entries that match the same firm name are never read.
                            if (firmWiseId.length() > 0) {
                                break;
                            }
                        }
                    }

                    // Only a non-empty id starts the second request; the progress dialog stays up
                    // across that hand-off.
                    if (firmWiseId.length() > 0) {
                        getUsersAccessDetails(firmWiseId, response.body().getAccessToken());
                    } else {
                        mProgressDialog.dismiss();
                        clearTheMetadataAndShowAlert("No firm-wise id found!");
                    }
                } else {
                    mProgressDialog.dismiss();
                    clearTheMetadataAndShowAlert(response.body().getErrorDescription());
                }
            }

            @Override
            public void onFailure(Call<AuthResponse> call, Throwable t) {
                if (isDestroyed()) return;
                mProgressDialog.dismiss();
                clearTheMetadataAndShowAlert(t.getMessage());
            }
        });
    }

    private void getUsersAccessDetails(String firmWiseId, String accessToken) {
        Retrofit retrofit = RemoteApi.getClient();
        LawService apiService = retrofit.create(LawService.class);

        // The firm-wise id travels as the FirmToken header. The token goes in the authorization
        // argument with a "bearer " prefix.
        LinkedHashMap headerVal = new LinkedHashMap<String, String>();
        headerVal.put("FirmToken", firmWiseId);

        Call<UserAccess> call = apiService.getUserAccessDetails(headerVal, "bearer " + accessToken);
        call.enqueue(new Callback<UserAccess>() {
            @Override
            public void onResponse(Call<UserAccess> call, Response<UserAccess> response) {
                if (isDestroyed()) return;
                // Dismissed before any branch, because this is the last step of the chain that
                // getAuthToken started.
                mProgressDialog.dismiss();
                if (response.body() == null) {
                    clearTheMetadataAndShowAlert(response.message());
                    return;
                }
                // Only status 200 counts. A body that arrives with another success code, such as
                // 201, still ends in the alert.
                if (response.code() == 200) {
                    // Access details are stored before TabbedActivity opens in a fresh task, so
                    // that screen finds them already saved.
                    UtilsAndConstants.setUserAccessDetails(mSharedPrefs, response.body());
                    Intent intent = new Intent(SyncDataActivity.this, TabbedActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    clearTheMetadataAndShowAlert(response.message());
                }
            }

            @Override
            public void onFailure(Call<UserAccess> call, Throwable t) {
                if (isDestroyed()) return;
                mProgressDialog.dismiss();
                clearTheMetadataAndShowAlert(t.getMessage());
            }
        });
    }

    /**
     * Every failure in the token and access-details chain ends here. It resets the stored keys
     * before the alert, so no partial login state is kept.
     */
    private void clearTheMetadataAndShowAlert(String message) {
        // Undoes the writes of the login chain: the token key and the firm-id key set in
        // getAuthToken are blanked, and user_id_new gets a fixed value.
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString("user_id_new", "MA==");
        editor.putString("sY2xvdWRz", "");
        editor.putString("6492sY2xvdWRz09", "");
        editor.apply();
        // message may be null here when a failure Throwable carries no message, and it may be an
        // HTTP status message or server error text.
        UtilsAndConstants.showAlertDialog(SyncDataActivity.this, message, true);
    }
}
