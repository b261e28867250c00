/*
 * Fetches the list of stages from the practice service on a background thread and returns it, with
 * an error string, to the Context that started the task. The constructor casts the Context to
 * StagesProviderListener. doInBackground checks reachability, reads the URL, user id and token
 * from preferences, clears the static mException, calls PracticeLeagueAPI.getStages and copies any
 * failure text into mError. onPostExecute delivers both results on the main thread.
 */
package bradafen.lawyerpro.dataproviders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.utilities.PracticeLeagueAPI;
import bradafen.lawyerpro.utilities.Stage;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class StagesProvider extends AsyncTask<Void, Void, Void> {

    /**
     * Checks if internet connection is available and if yes then pulls stages from the cloud
     */

    private ArrayList<Stage> mStagesList;
    /**
     * Used both as the listener and for the offline error string.
     */
    private Context mContext;
    // The SOAP call writes its failure here; each task copies it into mError right after its call.
    public static String mException;
    private String mError;

    private StagesProviderListener mStagesProviderListener;

    public interface StagesProviderListener {
        void onStagesResponse(ArrayList<Stage> stagesList, String error);
    }

    public StagesProvider(Context context) {
        mContext = context;
        mError = "";

        // Stays an empty list unless a request runs, so the listener never gets null offline.
        mStagesList = new ArrayList<>();

        try {
            // Construction fails with a ClassCastException unless the Context implements
            // StagesProviderListener.
            mStagesProviderListener = (StagesProviderListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement StagesProviderListener");
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (UtilsAndConstants.isOnline("https://www.google.com")) {
            SharedPreferences sharedPreferences = AppController.getInstance().getPrefsManager();
            String urlFile = sharedPreferences.getString("service_url",
                    "aHR0cHM6Ly9sYXcucHJhY3RpY2VsZWFndWUuY29tL3BsY2xvdWRzZXJ2aWNlL2xhd2Nsb3Vkc2VydmljZS5hc214");
            String wcfUrl = UtilsAndConstants.getBirthdayGift(urlFile);
            // mException is static and shared with every StagesProvider; clearing it keeps older
            // text out of mError.
            mException = "";
            // The user id falls back to "0" and the token to an empty string when none is stored.
            mStagesList = new PracticeLeagueAPI().getStages(
                    sharedPreferences.getString("user_id_new", "0"),
                    sharedPreferences.getString("user_token", ""), wcfUrl);
            mError = mException;
        } else {
            // When offline, no call is made and the listener gets the empty list with the
            // no-internet message.
            mError = mContext.getString(R.string.error_internet);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        mStagesProviderListener.onStagesResponse(mStagesList, mError);
    }
}
