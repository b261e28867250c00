/*
 * Loads the time-entry history for one matter and project from the practice service off the main
 * thread, then returns the list and an error string to the launching Context. The constructor
 * casts the Context to HistoryProviderListener. doInBackground checks reachability, reads the URL,
 * user id and token from preferences and calls PracticeLeagueAPI.getMatterHistory. The static
 * mException is cleared before that call and copied into mError after it, and onPostExecute hands
 * both results to the listener on the main thread.
 */
package bradafen.lawyerpro.dataproviders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.utilities.PracticeLeagueAPI;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class HistoryProvider extends AsyncTask<Void, Void, Void> {

    /**
     * Checks if internet connection is available and if yes then pulls history from the cloud
     */

    private long mMatterId, mProjectId;

    // The SOAP call writes its failure here; each task copies it into mError right after its call.
    public static String mException;
    private String mError;
    private Context mContext;

    private ArrayList<TimeCaseEntry> mHistoryList;

    private HistoryProviderListener mHistoryProviderListener;

    public interface HistoryProviderListener {
        void onHistoryResponse(ArrayList<TimeCaseEntry> historyList, String error);
    }

    public HistoryProvider(Context context, long matterId, long projectId) {
        mContext = context;
        mMatterId = matterId;
        mProjectId = projectId;
        mError = "";

        // Stays an empty list unless a request runs, so the offline path still delivers a non-null
        // list.
        mHistoryList = new ArrayList<>();

        try {
            // Construction fails with a ClassCastException unless the Context implements
            // HistoryProviderListener.
            mHistoryProviderListener = (HistoryProviderListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement HistoryProviderListener");
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (UtilsAndConstants.isOnline("https://www.google.com")) {
            SharedPreferences sharedPreferences = AppController.getInstance().getPrefsManager();
            String urlFile = sharedPreferences.getString("service_url",
                    "aHR0cHM6Ly9sYXcucHJhY3RpY2VsZWFndWUuY29tL3BsY2xvdWRzZXJ2aWNlL2xhd2Nsb3Vkc2VydmljZS5hc214");
            String wcfUrl = UtilsAndConstants.getBirthdayGift(urlFile);
            // The field is static and so shared by every HistoryProvider; the reset keeps this
            // task from reporting older failure text.
            mException = "";
            mHistoryList = new PracticeLeagueAPI().getMatterHistory(sharedPreferences.getString("user_id_new", "0"),
                    mMatterId, mProjectId, sharedPreferences.getString("user_token", ""), wcfUrl);
            mError = mException;
        } else {
            // When offline, the listener receives the empty list with the localized no-internet
            // message.
            mError = mContext.getString(R.string.error_internet);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        mHistoryProviderListener.onHistoryResponse(mHistoryList, mError);
    }
}
