/*
 * Loads activity entries for one matter off the main thread and hands them to a fragment callback.
 * When the connectivity check passes, doInBackground reads every locally stored entry from the app
 * database. It then asks the server through PracticeLeagueAPI for entries in the given date range
 * and activity flag, appending them after the local ones. Errors travel as a string: the server
 * error is copied from a static field on ActivitiesProvider, or a no-internet message is set
 * instead. onPostExecute passes the list, a live version that is never changed from empty, and the
 * error text to the callback on the main thread.
 */
package bradafen.lawyerpro.landing.dataprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.dataproviders.ActivitiesProvider;
import bradafen.lawyerpro.landing.fragments.ActivitiesFragment;
import bradafen.lawyerpro.utilities.PracticeLeagueAPI;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class ActivityEntriesProvider extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private long mMatterId;
    private String mStartDate, mEndDate, mLiveVersion;
    private int mActivityFlag;
    private String mException;
    private ArrayList<TimeCaseEntry> mActivitiesList;
    private ActivitiesFragment.ActivitiesListCallBack mActivitiesListCallBack;


    public ActivityEntriesProvider(Context context, long matterId, String startDate, String endDate,
                                   int activityFlag, ActivitiesFragment.ActivitiesListCallBack callBack) {
        this.mContext = context;
        this.mMatterId = matterId;
        this.mStartDate = startDate;
        this.mActivityFlag = activityFlag;
        this.mEndDate = endDate;
        mException = "";
        mLiveVersion = "";
        mActivitiesList = new ArrayList<>();
        mActivitiesListCallBack = callBack;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (UtilsAndConstants.isOnline("https://www.google.com")) {
            SharedPreferences sharedPreferences = AppController.getInstance().getPrefsManager();
            PLDatabase plDatabase = AppController.getInstance().getPLDatabase();
            plDatabase.open();
            // Local entries come first in the result; when the server returns null, the callback
            // receives only these.
            mActivitiesList = plDatabase.getAllLocalActivityEntries();
            plDatabase.close();
            // The service URL is read from preferences with a built-in fallback, and
            // UtilsAndConstants.getBirthdayGift turns it into the last argument of the API call.
            String birthdayGift = UtilsAndConstants.getBirthdayGift(
                    sharedPreferences.getString("service_url",
                            "aHR0cHM6Ly9sYXcucHJhY3RpY2VsZWFndWUuY29tL3BsY2xvdWRzZXJ2aWNlL2xhd2Nsb3Vkc2VydmljZS5hc214"));
            PracticeLeagueAPI api = new PracticeLeagueAPI();
            // The SOAP call writes its error to ActivitiesProvider.mException, cleared before the
            // call and read right after it.
            ActivitiesProvider.mException = "";
            ArrayList<TimeCaseEntry> serverEntries = api.getActivities(
                    sharedPreferences.getString("user_id_new", "0"), mMatterId, mStartDate, mEndDate,
                    mActivityFlag, sharedPreferences.getString("user_token", ""), birthdayGift);
            mException = ActivitiesProvider.mException;

            if (serverEntries != null) {
                mActivitiesList.addAll(serverEntries);
            }
        } else {
            // Offline, the list stays the empty one made in the constructor, so only the error
            // message carries information to the callback.
            mException = mContext.getString(R.string.error_internet);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the main thread, so the callback may update views directly; an empty mException
        // means no error was reported.
        mActivitiesListCallBack.onActivityLisResponse(mActivitiesList, mLiveVersion, mException);
    }
}
