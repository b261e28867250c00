/*
 * Loads either the user's recent matters or matters that match a search text from the practice
 * service in the background, then returns the list and an error string to the launching Context.
 * The constructor stores the search text and casts the Context to RecentMattersProviderListener.
 * doInBackground checks reachability, reads the URL and credentials, clears the static mException,
 * picks one of two PracticeLeagueAPI calls by the length of the search text and copies any failure
 * text into mError. onPostExecute delivers both results on the main thread.
 */
package bradafen.lawyerpro.dataproviders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.utilities.Matter;
import bradafen.lawyerpro.utilities.PracticeLeagueAPI;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class RecentMattersProvider extends AsyncTask<Void, Void, Void> {

    /**
     * Checks if internet connection is available and if yes then pulls recent or searched matters from the cloud
     */

    private Context mContext;
    /**
     * Must not be null, because doInBackground reads its length; an empty string means the recent
     * matters are wanted.
     */
    private String mSearchCriteria;
    private ArrayList<Matter> mMattersList;

    // The SOAP call writes its failure here; each task copies it into mError right after its call.
    public static String mException;
    private String mError;

    private RecentMattersProviderListener mRecentMattersProviderListener;

    public interface RecentMattersProviderListener {
        void onMatterEntriesResponse(ArrayList<Matter> matterList, String error);
    }

    public RecentMattersProvider(Context context, String searchCriteria) {
        mContext = context;
        mSearchCriteria = searchCriteria;
        mError = "";

        // Stays an empty list unless a request runs, so an offline result is still non-null.
        mMattersList = new ArrayList<>();

        try {
            // Construction fails with a ClassCastException unless the Context implements
            // RecentMattersProviderListener.
            mRecentMattersProviderListener = (RecentMattersProviderListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement RecentMattersProviderListener");
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (UtilsAndConstants.isOnline("https://www.google.com")) {
            SharedPreferences sharedPreferences = AppController.getInstance().getPrefsManager();
            String urlFile = sharedPreferences.getString("service_url",
                    "aHR0cHM6Ly9sYXcucHJhY3RpY2VsZWFndWUuY29tL3BsY2xvdWRzZXJ2aWNlL2xhd2Nsb3Vkc2VydmljZS5hc214");
            String wcfUrl = UtilsAndConstants.getBirthdayGift(urlFile);
            // Cleared before either call so that mError reflects only this request.
            mException = "";
            // Only the length is tested, not trimmed content. For example, "smith" and even " " go
            // to getSearchedMatters, while "" goes to getRecentMatters.
            if (mSearchCriteria.length() > 0) {
                mMattersList = new PracticeLeagueAPI().getSearchedMatters(sharedPreferences.getString("user_id_new", "0"),
                        mSearchCriteria, sharedPreferences.getString("user_token", ""), wcfUrl);
            } else {
                mMattersList = new PracticeLeagueAPI().getRecentMatters(sharedPreferences.getString("user_id_new", "0"),
                        sharedPreferences.getString("user_token", ""), wcfUrl);
            }
            // Either branch leaves its failure text in the same static field, so one copy serves
            // both.
            mError = mException;
        } else {
            // When offline, no call is made and the listener receives the empty list with the
            // no-internet message.
            mError = mContext.getString(R.string.error_internet);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        mRecentMattersProviderListener.onMatterEntriesResponse(mMattersList, mError);
    }
}
