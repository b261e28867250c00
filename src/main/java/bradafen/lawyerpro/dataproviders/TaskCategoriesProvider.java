/*
 * Fetches a user's task categories in the background and hands them, together with an error text,
 * to the Context that created the task. The constructor casts that Context to
 * TaskCategoriesProviderListener, so creation fails unless the Context implements it.
 * doInBackground fills mCategoryList and mError off the main thread, and onPostExecute then passes
 * both to the listener on the main thread. An empty mError means success; a non-empty one is
 * either the offline message or whatever the API left in mException.
 */
package bradafen.lawyerpro.dataproviders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.utilities.PracticeLeagueAPI;
import bradafen.lawyerpro.utilities.TaskCategory;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class TaskCategoriesProvider extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private String mUserId;
    private long mMatterId;
    /**
     * Starts as an empty list, so when offline the listener receives an empty list rather than
     * null.
     */
    private ArrayList<TaskCategory> mCategoryList;
    private TaskCategoriesProviderListener mTaskCategoriesProviderListener;
    // The SOAP call writes its failure here; each task copies it into mError right after its call.
    public static String mException;
    private String mError;

    public TaskCategoriesProvider(Context context, String userId, long matterId) {
        mContext = context;
        mUserId = userId;
        mMatterId = matterId;
        mError = "";
        mCategoryList = new ArrayList<>();
        try {
            // The cast happens here so that a wrong Context fails at construction with a readable
            // message, not later in onPostExecute.
            mTaskCategoriesProviderListener = (TaskCategoriesProviderListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement TaskCategoriesProviderListener");
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // If this connectivity check fails, no API call is made and mCategoryList stays the empty
        // list from the constructor.
        if(UtilsAndConstants.isOnline("https://www.google.com")) {
            SharedPreferences spManager = AppController.getInstance().getPrefsManager();
            // The endpoint is the service_url preference, or the built-in default when it is
            // unset, passed through getBirthdayGift before use.
            String url = UtilsAndConstants.getBirthdayGift(spManager.getString("service_url", "aHR0cHM6Ly9sYXcucHJhY3RpY2VsZWFndWUuY29tL3BsY2xvdWRzZXJ2aWNlL2xhd2Nsb3Vkc2VydmljZS5hc214"));
            // Cleared before the call so a failure left by an earlier task is not reported for
            // this one.
            mException = "";
            // A positive matter id selects the query that includes rates; zero or a negative id
            // fetches the user's categories without a matter.
            if(mMatterId > 0) {
                mCategoryList = new PracticeLeagueAPI().getTaskCategoriesWithRate(mUserId, mMatterId, spManager.getString("user_token",""), url);
            } else {
                mCategoryList = new PracticeLeagueAPI().getTaskCategories(mUserId, spManager.getString("user_token",""), url);
            }
            mError = mException;
        } else {
            mError = mContext.getString(R.string.error_internet);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        mTaskCategoriesProviderListener.onTaskCategoriesResponse(mCategoryList, mError);
    }

    public interface TaskCategoriesProviderListener {
        void onTaskCategoriesResponse(ArrayList<TaskCategory> taskCategories, String error);
    }
}
