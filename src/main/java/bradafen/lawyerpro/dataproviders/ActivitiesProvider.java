/*
 * Background task that gathers activity entries for a matter and date range and returns them, with
 * the live app version and any error, to the Context that started it. The constructor casts that
 * Context to the listener interface and fails at once if it does not implement it. Off the main
 * thread, it checks connectivity, loads locally stored entries, appends entries fetched from the
 * server and asks for the live Android app version. onPostExecute then delivers everything on the
 * main thread.
 */
package bradafen.lawyerpro.dataproviders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.utilities.PracticeLeagueAPI;
import bradafen.lawyerpro.utilities.TimeCaseEntry;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class ActivitiesProvider extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    // The SOAP call writes its failure here; each task copies it into mError right after its call.
    public static String mException;
    private String mError;
    private long mMatterId;
    private String mStartDate;
    private String mEndDate;
    private int mActivityFlag;
    private String mLiveVersion;
    private ArrayList<TimeCaseEntry> mActivitiesList;

    private ActivitiesProviderListener mActivitiesProviderListener;

    public interface ActivitiesProviderListener {
        void onActivityEntriesResponse(ArrayList<TimeCaseEntry> activityList, String liveVersion, String error);
    }

    public ActivitiesProvider(Context context, long matterId, String startDate, String endDate, int activityFlag) {
        mContext = context;
        mMatterId = matterId;
        mStartDate = startDate;
        mEndDate = endDate;
        mActivityFlag = activityFlag;

        mError = "";
        mLiveVersion = "";
        mActivitiesList = new ArrayList<>();

        // Rethrowing with a message names the Context that lacks the listener, so a wrong caller
        // fails at construction instead of when results arrive.
        try {
            mActivitiesProviderListener = (ActivitiesProviderListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ActivitiesProviderListener");
        }

    }

    @Override
    protected Void doInBackground(Void... params) {

        if(UtilsAndConstants.isOnline("https://www.google.com")) {

            SharedPreferences prefs = AppController.getInstance().getPrefsManager();
            PLDatabase databaseAdapter = AppController.getInstance().getPLDatabase();
            databaseAdapter.open();
            // Local entries go into the list first and server entries are appended after them, so
            // the result keeps that order. The database is open only around this read and is
            // closed before any network call.
            mActivitiesList = databaseAdapter.getAllLocalActivityEntries();
            databaseAdapter.close();

            String credentials = UtilsAndConstants.getBirthdayGift(prefs.getString("service_url", "aHR0aGM9Jw3sPCvzvQArB9AwW8MwKZQueWEkP49kS6OzO4uynZEkGNW1uCSvW4jmk3Zwn8Jlq3VjkisvMG7tj629"));
            PracticeLeagueAPI api = new PracticeLeagueAPI();
            mException = "";
            ArrayList<TimeCaseEntry> recentActivityList = api.getActivities(prefs.getString("user_id_new", "0"), mMatterId, mStartDate, mEndDate, mActivityFlag, prefs.getString("user_token", ""), credentials);
            mError = mException;
            mLiveVersion = api.getLiveAppVersion(prefs.getString("user_token", ""), "Android", credentials);
            // A null server result leaves only the local entries. Offline, the list stays the
            // empty one made in the constructor, and the listener still receives it with the error
            // text.
            if(recentActivityList != null) {
                mActivitiesList.addAll(recentActivityList);
            }
        } else {
            mError = mContext.getString(R.string.error_internet);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        mActivitiesProviderListener.onActivityEntriesResponse(mActivitiesList, mLiveVersion, mError);
    }
}
