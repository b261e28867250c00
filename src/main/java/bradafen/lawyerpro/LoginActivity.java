/*
 * Handles sign-in and the forgot-password link. The sign-in button runs SignInTask, which checks
 * connectivity and then calls PracticeLeagueAPI.checkLogin off the main thread. The entries it
 * gets back narrow to usable accounts, and the chosen account goes to onAccountChosen. From there,
 * optionally through PhotoTask, the flow reaches startSync. The forgot-password link runs
 * ForgotPasswordTask and opens the returned URL. All three tasks share one progress dialog.
 * SignInTask and ForgotPasswordTask clear the static mException before they run, and
 * getFailureMessage reads it afterwards.
 */
package bradafen.lawyerpro;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import bradafen.lawyerpro.utilities.PracticeLeagueAPI;
import bradafen.lawyerpro.utilities.UserDetails;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

/**
 * Sign-in screen. It checks the e-mail and password with the SOAP service, lets the user pick
 * one of several firm accounts, stores the account in the preferences the other screens read and
 * hands over to SyncDataActivity, which loads the master lists and the REST token.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Written by PracticeLeagueAPI when one of its calls fails; cleared before each call here.
     */
    public static String mException = "";

    private EditText mEmailView, mPasswordView;
    /**
     * One dialog reused by every task; each task shows it when it starts and dismisses it in
     * onPostExecute.
     */
    private ProgressDialog mProgressDialog;
    private SharedPreferences mSharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The same preferences object supplies service_url and fcm_id here and receives the
        // account written by onAccountChosen and PhotoTask.
        mSharedPrefs = AppController.getInstance().getPrefsManager();

        mEmailView = findViewById(R.id.email);
        mPasswordView = findViewById(R.id.password);
        Button signInButton = findViewById(R.id.sign_in_button);
        TextView forgotPasswordView = findViewById(R.id.forgot_password);
        signInButton.setOnClickListener(this);
        forgotPasswordView.setOnClickListener(this);

        mProgressDialog = new ProgressDialog(this);
        // Not cancelable, so the back key cannot hide it while a call is still running.
        mProgressDialog.setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_in_button:
                // The e-mail is trimmed but the password is kept as typed, so spaces in a password
                // still count.
                String email = mEmailView.getText().toString().trim();
                String password = mPasswordView.getText().toString();
                // An all-space e-mail trims to length 0 and is rejected here before any network
                // call.
                if (email.length() == 0 || password.length() == 0) {
                    UtilsAndConstants.showAlertDialog(this, getString(R.string.login_empty_fields), false);
                    return;
                }
                // execute() runs onPreExecute at once on this thread, so the modal dialog is up
                // before a second tap can start another task.
                new SignInTask(email, password).execute();
                break;

            case R.id.forgot_password:
                new ForgotPasswordTask().execute();
                break;

            default:
                break;
        }
    }

    /**
     * Uses the stored service_url preference, or the built-in default when none is stored, passed
     * through UtilsAndConstants.getBirthdayGift.
     */
    private String getServiceUrl() {
        return UtilsAndConstants.getBirthdayGift(mSharedPrefs.getString("service_url",
                "aHR0cHM6Ly9sYXcucHJhY3RpY2VsZWFndWUuY29tL3BsY2xvdWRzZXJ2aWNlL2xhd2Nsb3Vkc2VydmljZS5hc214"));
    }

    /**
     * The failure text: the recorded exception if there is one, else the given message.
     */
    private String getFailureMessage(String plainMessage) {
        // A null or empty mException falls back to plainMessage, e.g. "" gives the login_failed
        // text.
        return (mException != null && mException.length() > 0) ? mException : plainMessage;
    }

    private class SignInTask extends AsyncTask<Void, Void, ArrayList<UserDetails>> {
        private final String mEmail, mPassword;
        /**
         * Set only when the connectivity check fails; onPostExecute prefers it over mException.
         */
        private String mError = "";

        SignInTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected void onPreExecute() {
            // Cleared first so a message recorded by an earlier call is not shown for this one.
            mException = "";
            mProgressDialog.setMessage(getString(R.string.login_signing_in));
            mProgressDialog.show();
        }

        @Override
        protected ArrayList<UserDetails> doInBackground(Void... voids) {
            // When offline, an empty list is returned, which onPostExecute treats as no accounts
            // and answers with mError.
            if (!UtilsAndConstants.isOnline("https://www.google.com")) {
                mError = getString(R.string.error_internet);
                return new ArrayList<>();
            }
            // "0" is sent as the push id when no fcm_id has been stored.
            return new PracticeLeagueAPI().checkLogin(mEmail, mPassword, getServiceUrl(),
                    mSharedPrefs.getString("fcm_id", "0"));
        }

        @Override
        protected void onPostExecute(ArrayList<UserDetails> result) {
            mProgressDialog.dismiss();
            // If the screen is closing, no dialog is shown and no next screen is started.
            if (isFinishing()) {
                return;
            }

            // Only entries with a positive user id are accounts; an entry with id 0 marks a
            // failed sign-in.
            final ArrayList<UserDetails> accounts = new ArrayList<>();
            for (UserDetails userDetails : result) {
                try {
                    // Long.parseLong throws NumberFormatException for a null or non-numeric id, so
                    // such entries are skipped: ids "12", "0" and "x" keep only the first.
                    if (Long.parseLong(userDetails.getUserId()) > 0) {
                        accounts.add(userDetails);
                    }
                } catch (NumberFormatException ignored) {
                }
            }

            if (accounts.isEmpty()) {
                // Priority is the offline message, then the recorded exception, then the generic
                // login_failed text.
                String message = mError.length() > 0 ? mError
                        : getFailureMessage(getString(R.string.login_failed));
                UtilsAndConstants.showAlertDialog(LoginActivity.this, message, false);
            } else if (accounts.size() == 1) {
                // A single account skips the firm picker.
                onAccountChosen(accounts.get(0), mEmail, mPassword);
            } else {
                // firmNames is index-aligned with accounts, so the tapped position "which" maps
                // straight back to its account.
                String[] firmNames = new String[accounts.size()];
                for (int i = 0; i < accounts.size(); i++) {
                    firmNames[i] = accounts.get(i).getFirmName();
                }
                new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(R.string.login_choose_firm)
                        .setItems(firmNames, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onAccountChosen(accounts.get(which), mEmail, mPassword);
                            }
                        })
                        .show();
            }
        }
    }

    private void onAccountChosen(UserDetails account, String email, String password) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString("user_id_new", account.getUserId());
        editor.putString("user_token", account.getUserToken());
        editor.putString("user_first_name", account.getFirstName());
        editor.putString("user_last_name", account.getLastName());
        editor.putString("user_email", account.getEmailId());
        editor.putString("user_firm_name", account.getFirmName());
        // Reset so a photo from a previously signed-in account never remains when this account has
        // none or its fetch fails.
        editor.putString("user_photo_bytes", "");
        // apply() writes to disk asynchronously, but later reads of the same preferences object
        // see the values at once.
        editor.apply();

        // Either branch ends in exactly one startSync call; PhotoTask makes it after storing the
        // photo.
        if (account.getPhotoPath() != null && account.getPhotoPath().length() > 0) {
            new PhotoTask(account, email, password).execute();
        } else {
            startSync(account, email, password);
        }
    }

    /**
     * Fetches the account's photo and keeps it Base64-encoded in "user_photo_bytes", which the
     * drawer headers decode. A photo that cannot be fetched is left out.
     */
    private class PhotoTask extends AsyncTask<Void, Void, String> {
        private final UserDetails mAccount;
        private final String mEmail, mPassword;

        PhotoTask(UserDetails account, String email, String password) {
            mAccount = account;
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected void onPreExecute() {
            // No message is set here, so the dialog keeps the signing-in text left by SignInTask.
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                // A malformed or unreachable photo path throws and is caught below, giving "".
                HttpURLConnection connection = (HttpURLConnection) new URL(mAccount.getPhotoPath()).openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                try {
                    // Anything but HTTP 200 counts as no photo.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return "";
                    }
                    InputStream inputStream = connection.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int read;
                    // Copies the body in 8 KB chunks until read returns -1 at the end of the
                    // stream.
                    while ((read = inputStream.read(buffer)) != -1) {
                        bytes.write(buffer, 0, read);
                    }
                    inputStream.close();
                    return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String photoBytes) {
            mProgressDialog.dismiss();
            if (isFinishing()) {
                return;
            }
            // The empty string from a failed fetch is stored too, which leaves the reset value in
            // place.
            mSharedPrefs.edit().putString("user_photo_bytes", photoBytes).apply();
            startSync(mAccount, mEmail, mPassword);
        }
    }

    /**
     * SyncDataActivity finishes the sign-in: it replaces the task with the landing screen on
     * success, and on failure this screen is still underneath.
     */
    private void startSync(UserDetails account, String email, String password) {
        Intent intent = new Intent(this, SyncDataActivity.class);
        // This path sets the flag false.
        intent.putExtra("is_from_home_screen", false);
        // The e-mail, password and firm name travel as the CRED_1 to CRED_3 extras.
        intent.putExtra("CRED_1", email);
        intent.putExtra("CRED_2", password);
        intent.putExtra("CRED_3", account.getFirmName());
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private class ForgotPasswordTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            mException = "";
            mProgressDialog.setMessage(getString(R.string.login_please_wait));
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Unlike sign-in, no connectivity check is made first; a failure shows up as an empty
            // URL or a recorded exception.
            return new PracticeLeagueAPI().getForgotPasswordURL(getServiceUrl());
        }

        @Override
        protected void onPostExecute(String url) {
            mProgressDialog.dismiss();
            if (isFinishing()) {
                return;
            }
            // An empty URL is treated as failure.
            if (url.length() > 0) {
                // ACTION_VIEW hands the page to whichever installed app handles the link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                UtilsAndConstants.showAlertDialog(LoginActivity.this,
                        getFailureMessage(getString(R.string.login_forgot_failed)), false);
            }
        }
    }
}
