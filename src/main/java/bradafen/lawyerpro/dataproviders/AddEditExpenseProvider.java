/*
 * Background task that sends one expense entry to the server, as an add or an edit, and reports
 * the returned expense id and any error to the Context that started it. The constructor requires
 * that Context to implement the listener. doInBackground checks connectivity, reads the user id
 * and token from shared preferences and makes the call. onPostExecute passes both values back on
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

public class AddEditExpenseProvider extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private TimeCaseEntry mTimeCaseEntry;
    // The SOAP call writes its failure here; each task copies it into mError right after its call.
    public static String mException;
    private String mError;
    /**
     * Starts as "0", which the listener receives unchanged when the device is offline, because the
     * request is then skipped.
     */
    private String mExpenseId = "0";

    private AddEditExpenseSheetListener mAddEditExpenseSheetListener;

    public interface AddEditExpenseSheetListener {
        void onAddEditExpenseSheetResponse(String expenseId, String error);
    }

    public AddEditExpenseProvider(Context context, TimeCaseEntry timeCaseEntry) {
        mContext = context;
        mTimeCaseEntry = timeCaseEntry;
        mError = "";

        // Casting here makes a Context without the listener fail at construction, with a message
        // naming it.
        try {
            mAddEditExpenseSheetListener = (AddEditExpenseSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement AddEditExpenseSheetListener");
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        if(UtilsAndConstants.isOnline("https://www.google.com")) {

            SharedPreferences prefs = AppController.getInstance().getPrefsManager();
            String credentials = UtilsAndConstants.getBirthdayGift(prefs.getString("service_url", "aHR0aGM9Jw3sPCvzvQArB9AwW8MwKZQueWEkP49kS6OzO4uynZEkGNW1uCSvW4jmk3Zwn8Jlq3VjkisvMG7tj629"));

            PracticeLeagueAPI api = new PracticeLeagueAPI();
            mException = "";
            mExpenseId = api.addEditExpenseSheet(prefs.getString("user_id_new", "0"), prefs.getString("user_token", ""), credentials, mTimeCaseEntry);
            mError = mException;

        } else {
            // Offline, no request is sent and the error becomes the localized no-internet string.
            mError = mContext.getString(R.string.error_internet);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        mAddEditExpenseSheetListener.onAddEditExpenseSheetResponse(mExpenseId, mError);
    }
}
