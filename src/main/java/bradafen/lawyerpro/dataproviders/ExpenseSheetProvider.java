/*
 * Fetches one expense sheet by its id from the practice service on a background thread and passes
 * it, with an error string, back to the Context that created the task. The constructor casts that
 * Context to GetExpenseSheetListener. doInBackground checks reachability, reads the service URL,
 * user id and token from preferences, calls PracticeLeagueAPI.getExpenseSheet and collects any
 * failure text from the static mException. onPostExecute then delivers the entry and the error on
 * the main thread.
 */
package bradafen.lawyerpro.dataproviders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.utilities.PracticeLeagueAPI;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class ExpenseSheetProvider extends AsyncTask<Void, Void, Void> {

    /**
     * Checks if internet connection is available and if yes then pulls expense sheet from the cloud
     */

    private long mExpenseSheetId;
    // The SOAP call writes its failure here; each task copies it into mError right after its call.
    public static String mException;
    /**
     * Stays empty unless the device was offline or the call left text in mException.
     */
    private String mError;
    private Context mContext;

    private TimeCaseEntry mTimeCaseEntry;

    private GetExpenseSheetListener mGetExpenseSheetListener;

    public interface GetExpenseSheetListener {
        void onGetExpenseSheetResponse(TimeCaseEntry timeCaseEntry, String error);
    }

    public ExpenseSheetProvider(Context context, long expSheetId) {
        mContext = context;
        mExpenseSheetId = expSheetId;
        mError = "";

        // Starts as an empty entry, so the listener still receives an object when no request is
        // made.
        mTimeCaseEntry = new TimeCaseEntry();

        try {
            // The Context must implement GetExpenseSheetListener; any other Context makes
            // construction fail with a ClassCastException that names it.
            mGetExpenseSheetListener = (GetExpenseSheetListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement GetExpenseSheetListener");
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (UtilsAndConstants.isOnline("https://www.google.com")) {
            SharedPreferences sharedPreferences = AppController.getInstance().getPrefsManager();
            String urlFile = sharedPreferences.getString("service_url",
                    "aHR0cHM6Ly9sYXcucHJhY3RpY2VsZWFndWUuY29tL3BsY2xvdWRzZXJ2aWNlL2xhd2Nsb3Vkc2VydmljZS5hc214");
            String wcfUrl = UtilsAndConstants.getBirthdayGift(urlFile);
            // Cleared before the call so that text left by an earlier task is not reported as this
            // task's error.
            mException = "";
            // Falls back to user id "0" and an empty token when none is stored.
            mTimeCaseEntry = new PracticeLeagueAPI().getExpenseSheet(sharedPreferences.getString("user_id_new", "0"),
                    mExpenseSheetId, sharedPreferences.getString("user_token", ""), wcfUrl);
            mError = mException;
        } else {
            // When offline, no request is made and the listener gets the empty entry with the
            // localized no-internet message.
            mError = mContext.getString(R.string.error_internet);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Runs on the main thread. An empty mError means a request was attempted.
        mGetExpenseSheetListener.onGetExpenseSheetResponse(mTimeCaseEntry, mError);
    }
}
