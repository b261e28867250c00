/*
 * Requests leave records from the practice service in the background, filtered by leave id,
 * resource, date range and status, and returns the list with an error string to the launching
 * Context. The constructor stores the filters and casts the Context to LeavesProviderListener.
 * doInBackground checks reachability, reads the URL and credentials from preferences, clears the
 * static mException, calls PracticeLeagueAPI.getLeavesRequests and copies any failure text into
 * mError. onPostExecute delivers both results on the main thread.
 */
package bradafen.lawyerpro.dataproviders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.utilities.Leave;
import bradafen.lawyerpro.utilities.PracticeLeagueAPI;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class LeavesProvider extends AsyncTask<Void, Void, Void> {

    /**
     * Checks if internet connection is available and if yes then pulls leaves data from the cloud
     */

    private Context mContext;
    private long mLeaveId, mResourceId;
    /**
     * The dates and the status are stored as given and passed on unchanged; this class neither
     * parses nor checks them.
     */
    private String mFromDate, mToDate, mStatus;

    private ArrayList<Leave> mLeavesList;
    // The SOAP call writes its failure here; each task copies it into mError right after its call.
    public static String mException;
    private String mError;

    private LeavesProviderListener mLeavesProviderListener;

    public interface LeavesProviderListener {
        void onLeavesResponse(ArrayList<Leave> leavesList, String error);
    }

    public LeavesProvider(Context context, long leaveId, String fromDate, String toDate, long resourceId, String status) {
        mContext = context;
        mLeaveId = leaveId;
        mFromDate = fromDate;
        mToDate = toDate;
        mResourceId = resourceId;
        mStatus = status;
        mError = "";

        // Stays an empty list unless a request runs, so an offline result is still non-null.
        mLeavesList = new ArrayList<>();

        try {
            // Construction fails with a ClassCastException unless the Context implements
            // LeavesProviderListener.
            mLeavesProviderListener = (LeavesProviderListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement LeavesProviderListener");
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (UtilsAndConstants.isOnline("https://www.google.com")) {
            SharedPreferences sharedPreferences = AppController.getInstance().getPrefsManager();
            String urlFile = sharedPreferences.getString("service_url",
                    "aHR0cHM6Ly9sYXcucHJhY3RpY2VsZWFndWUuY29tL3BsY2xvdWRzZXJ2aWNlL2xhd2Nsb3Vkc2VydmljZS5hc214");
            String wcfUrl = UtilsAndConstants.getBirthdayGift(urlFile);
            // Reset so that only failure text from this call ends up in mError.
            mException = "";
            // The argument order differs from the constructor: URL first, then user id and token,
            // then leaveId, resourceId, fromDate, toDate and status. A change to either signature
            // must keep the two orders matched.
            mLeavesList = new PracticeLeagueAPI().getLeavesRequests(wcfUrl, sharedPreferences.getString("user_id_new", "0"),
                    sharedPreferences.getString("user_token", ""), mLeaveId, mResourceId, mFromDate, mToDate, mStatus);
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

        mLeavesProviderListener.onLeavesResponse(mLeavesList, mError);
    }
}
