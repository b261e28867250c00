/*
 * Loads one time sheet entry by id in the background and delivers it, with an error text, to the
 * Context that created the task. The Context must implement GetTimeSheetListener, and the
 * constructor cast enforces this. doInBackground fetches off the main thread, and onPostExecute
 * hands mTimeCaseEntry and mError to the listener. An empty mError means success.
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

public class TimeCaseSheetProvider extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private long mTimeSheetId;
    private TimeCaseEntry mTimeCaseEntry;
    private GetTimeSheetListener mGetTimeSheetListener;
    // The SOAP call writes its failure here; each task copies it into mError right after its call.
    public static String mException;
    private String mError;

    public TimeCaseSheetProvider(Context context, long timeSheetId) {
        mContext = context;
        mTimeSheetId = timeSheetId;
        mError = "";
        // A blank entry, so the listener gets a non-null object even when no request is made.
        mTimeCaseEntry = new TimeCaseEntry();
        try {
            mGetTimeSheetListener = (GetTimeSheetListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement GetTimeSheetListener");
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if(UtilsAndConstants.isOnline("https://www.google.com")) {
            SharedPreferences spManager = AppController.getInstance().getPrefsManager();
            String url = UtilsAndConstants.getBirthdayGift(spManager.getString("service_url", "aHR0cHM6Ly9sYXcucHJhY3RpY2VsZWFndWUuY29tL3BsY2xvdWRzZXJ2aWNlL2xhd2Nsb3Vkc2VydmljZS5hc214"));
            // Reset before the call so only this call's failure is copied into mError.
            mException = "";
            // The user id comes from the user_id_new preference and defaults to "0" when it is
            // absent; the caller supplies only the sheet id.
            mTimeCaseEntry = new PracticeLeagueAPI().getTimeSheet(spManager.getString("user_id_new","0"), mTimeSheetId, spManager.getString("user_token",""), url);
            mError = mException;
        } else {
            // When offline, the blank entry from the constructor is delivered with the localized
            // no-internet message.
            mError = mContext.getString(R.string.error_internet);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        mGetTimeSheetListener.onGetTimeSheetResponse(mTimeCaseEntry, mError);
    }

    public interface GetTimeSheetListener {
        void onGetTimeSheetResponse(TimeCaseEntry timeCaseEntry, String error);
    }
}
