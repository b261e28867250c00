/*
 * Fetches the projects of one matter from the practice service on a background thread and reports
 * them, with an error string, to the Context that started the task. The constructor casts the
 * Context to ProjectsProviderListener. doInBackground checks reachability, reads the URL, user id
 * and token from preferences, clears the static mException, calls PracticeLeagueAPI.getProjects
 * and copies the failure text into mError. onPostExecute passes both results to the listener on
 * the main thread.
 */
package bradafen.lawyerpro.dataproviders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.utilities.PracticeLeagueAPI;
import bradafen.lawyerpro.utilities.Project;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class ProjectsProvider extends AsyncTask<Void, Void, Void> {

    /**
     * Checks if internet connection is available and if yes then pulls projects from the cloud
     */

    private Context mContext;
    private long mMatterId;

    // The SOAP call writes its failure here; each task copies it into mError right after its call.
    public static String mException;
    private String mError;

    private ArrayList<Project> mProjectsList;

    private ProjectsProviderListener mProjectsProviderListener;

    public interface ProjectsProviderListener {
        void onProjectsResponse(ArrayList<Project> projectsList, String error);
    }

    public ProjectsProvider(Context context, long matterId) {
        mContext = context;
        mMatterId = matterId;
        mError = "";

        // Stays an empty list unless a request runs, so the listener never receives null when the
        // device is offline.
        mProjectsList = new ArrayList<>();

        try {
            // Construction fails with a ClassCastException unless the Context implements
            // ProjectsProviderListener.
            mProjectsProviderListener = (ProjectsProviderListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ProjectsProviderListener");
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (UtilsAndConstants.isOnline("https://www.google.com")) {
            SharedPreferences sharedPreferences = AppController.getInstance().getPrefsManager();
            String urlFile = sharedPreferences.getString("service_url",
                    "aHR0cHM6Ly9sYXcucHJhY3RpY2VsZWFndWUuY29tL3BsY2xvdWRzZXJ2aWNlL2xhd2Nsb3Vkc2VydmljZS5hc214");
            String wcfUrl = UtilsAndConstants.getBirthdayGift(urlFile);
            // mException is static and shared by every ProjectsProvider; clearing it here stops
            // older text from being copied into mError.
            mException = "";
            // Uses user id "0" and an empty token when preferences hold none.
            mProjectsList = new PracticeLeagueAPI().getProjects(sharedPreferences.getString("user_id_new", "0"),
                    mMatterId, sharedPreferences.getString("user_token", ""), wcfUrl);
            mError = mException;
        } else {
            // When offline, the listener gets the empty list and the localized no-internet
            // message.
            mError = mContext.getString(R.string.error_internet);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        mProjectsProviderListener.onProjectsResponse(mProjectsList, mError);
    }
}
