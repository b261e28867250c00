/*
 * Fetches resources from the practice service in the background, either those of one matter or the
 * user's general list, and reports them with an error string to the launching Context. The
 * constructor casts the Context to ResourcesProviderListener. doInBackground checks reachability,
 * reads the URL and credentials, clears the static mException and then picks a PracticeLeagueAPI
 * call by whether the matter id is positive. Failure text is copied into mError, and onPostExecute
 * delivers both results on the main thread.
 */
package bradafen.lawyerpro.dataproviders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.utilities.PracticeLeagueAPI;
import bradafen.lawyerpro.utilities.Resource;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class ResourcesProvider extends AsyncTask<Void, Void, Void> {

    /**
     * Checks if internet connection is available and if yes then pulls resources from the cloud
     */

    private Context mContext;
    /**
     * A value above zero selects the per-matter call; zero or a negative value selects the general
     * resource list.
     */
    private long mMatterId;

    // The SOAP call writes its failure here; each task copies it into mError right after its call.
    public static String mException;
    private String mError;

    private ArrayList<Resource> mResourcesList;

    private ResourcesProviderListener mResourcesProviderListener;

    public interface ResourcesProviderListener {
        void onResourcesResponse(ArrayList<Resource> resourcesList, String error);
    }

    public ResourcesProvider(Context context, long matterId) {
        mContext = context;
        mMatterId = matterId;
        mError = "";

        // Stays an empty list unless a request runs, so the offline path still delivers a non-null
        // list.
        mResourcesList = new ArrayList<>();

        try {
            // Construction fails with a ClassCastException unless the Context implements
            // ResourcesProviderListener.
            mResourcesProviderListener = (ResourcesProviderListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ResourcesProviderListener");
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (UtilsAndConstants.isOnline("https://www.google.com")) {
            SharedPreferences sharedPreferences = AppController.getInstance().getPrefsManager();
            String urlFile = sharedPreferences.getString("service_url",
                    "aHR0cHM6Ly9sYXcucHJhY3RpY2VsZWFndWUuY29tL3BsY2xvdWRzZXJ2aWNlL2xhd2Nsb3Vkc2VydmljZS5hc214");
            String wcfUrl = UtilsAndConstants.getBirthdayGift(urlFile);
            // The token is read up front but is sent only by the general-list call; the per-matter
            // call takes no token.
            String userToken = sharedPreferences.getString("user_token", "");
            mException = "";
            // For example, a matter id of 25 fetches that matter's resources, while 0 fetches the
            // general list.
            if (mMatterId > 0) {
                long userId = 0;
                try {
                    // The stored id is passed through getBirthdayGift and must then parse as a
                    // long; if it does not, the empty catch leaves userId at 0 and the request
                    // still goes out.
                    String userIdString = UtilsAndConstants.getBirthdayGift(sharedPreferences.getString("user_id_new", "0"));
                    userId = Long.parseLong(userIdString);
                } catch (NumberFormatException e) {
                }

                // This call takes the numeric user id, unlike the general call, which takes the
                // stored string as it is.
                mResourcesList = new PracticeLeagueAPI().getMatterWiseResources(mMatterId, userId, wcfUrl);
            } else {
                // Sends the stored user id string, falling back to "0", together with the token.
                mResourcesList = new PracticeLeagueAPI().getResources(sharedPreferences.getString("user_id_new", "0"), userToken, wcfUrl);
            }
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

        mResourcesProviderListener.onResourcesResponse(mResourcesList, mError);
    }
}
