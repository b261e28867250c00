/*
 * Sends a case status change for a TimeCaseEntry to the server in the background. It reports the
 * returned case id and any error to the Context that created it. That Context must implement
 * UpdateCaseStatusListener, which the constructor checks by casting. The listener is called on the
 * main thread from onPostExecute.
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

public class UpdateCaseStatusProvider extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private TimeCaseEntry mTimeCaseEntry;
    /**
     * Stays "0" when offline because no request is sent; the listener then also receives a
     * non-empty error.
     */
    private String mCaseId = "0";
    private UpdateCaseStatusListener mUpdateCaseStatusListener;
    // The SOAP call writes its failure here; each task copies it into mError right after its call.
    public static String mException;
    /**
     * An empty string means no error; it is passed to the listener unchanged.
     */
    private String mError;

    public UpdateCaseStatusProvider(Context context, TimeCaseEntry timeCaseEntry) {
        mContext = context;
        mTimeCaseEntry = timeCaseEntry;
        mError = "";
        try {
            mUpdateCaseStatusListener = (UpdateCaseStatusListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement UpdateCaseStatusListener");
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if(UtilsAndConstants.isOnline("https://www.google.com")) {
            SharedPreferences spManager = AppController.getInstance().getPrefsManager();
            String url = UtilsAndConstants.getBirthdayGift(spManager.getString("service_url", "aHR0cHM6Ly9sYXcucHJhY3RpY2VsZWFndWUuY29tL3BsY2xvdWRzZXJ2aWNlL2xhd2Nsb3Vkc2VydmljZS5hc214"));
            // Reset before the call so a failure from an earlier task is not copied into mError.
            mException = "";
            // The entry is sent as given, and whatever string the API returns is reported to the
            // listener as the case id.
            mCaseId = new PracticeLeagueAPI().updateCaseStatus(spManager.getString("user_id_new","0"), spManager.getString("user_token",""), url, mTimeCaseEntry);
            mError = mException;
        } else {
            // Offline: the request is skipped and only the localized no-internet message is
            // reported.
            mError = mContext.getString(R.string.error_internet);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        mUpdateCaseStatusListener.onUpdateCaseStatusResponse(mCaseId, mError);

    }

    public interface UpdateCaseStatusListener {
        void onUpdateCaseStatusResponse(String caseId, String error);
    }
}
