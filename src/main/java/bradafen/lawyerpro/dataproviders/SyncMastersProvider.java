/*
 * Refreshes up to four locally stored master tables (task categories, expense categories, recent
 * matters and stages) from the practice service, each one only when the caller passes a non-empty
 * previous error for it. The constructor resets the error fields, opens the database and casts the
 * Context to SyncMastersListener. doInBackground clears, refetches and refills each chosen table,
 * then publishes a progress number. onProgressUpdate turns that number into the matching listener
 * callback on the main thread, and onPostExecute closes the database and reports completion. The
 * database stays open from construction until the task finishes, so each instance should be
 * executed once it is created.
 */
package bradafen.lawyerpro.dataproviders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.utilities.ExpenseCategory;
import bradafen.lawyerpro.utilities.Matter;
import bradafen.lawyerpro.utilities.PracticeLeagueAPI;
import bradafen.lawyerpro.utilities.Stage;
import bradafen.lawyerpro.utilities.TaskCategory;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class SyncMastersProvider extends AsyncTask<Void, Integer, Void> {

    /**
     * Checks if internet connection is available and if yes then syncs all masters
     */
    private PLDatabase mPLDatabase;

    private Context mContext;
    /**
     * The task's own error: set only when offline, and always left empty after any per-table
     * callback.
     */
    private String mException;

    /**
     * Each one controls a table: non-empty means refetch it, and empty means skip it with no
     * callback. For example, ("", "timeout", "", "x") refreshes only the expense categories and
     * the stages.
     */
    private String mPrevTaskTypesError, mPrevExpenseTypesError, mPrevMattersError, mPrevStagesError;

    private ArrayList<Matter> mMattersList;
    private ArrayList<TaskCategory> mTaskTypesList;
    private ArrayList<ExpenseCategory> mExpenseTypesList;
    private ArrayList<Stage> mStagesList;

    private SyncMastersListener mSyncMastersListener;

    public interface SyncMastersListener {
        void onTaskTypesResponse(ArrayList<TaskCategory> taskTypesList, String error);

        void onExpenseTypesResponse(ArrayList<ExpenseCategory> expenseTypesList, String error);

        void onMattersResponse(ArrayList<Matter> matterList, String error);

        void onStagesResponse(ArrayList<Stage> stagesList, String error);

        void onSyncComplete(String error);
    }

    public SyncMastersProvider(Context context, String prevTaskTypesError, String prevExpenseTypesError, String prevMattersError,
                               String prevStagesError) {

        // Every error field is reset before the task runs, so no callback repeats text left by an
        // earlier sync.
        mException = "";
        // The SOAP calls write each list's error to that list's provider.
        TaskCategoriesProvider.mException = ExpenseCategoriesProvider.mException = "";
        // These statics belong to the standalone providers and are shared with them, so a
        // standalone provider running at the same time can write into the same fields.
        RecentMattersProvider.mException = StagesProvider.mException = "";

        mContext = context;

        mPrevTaskTypesError = prevTaskTypesError;
        mPrevExpenseTypesError = prevExpenseTypesError;
        mPrevMattersError = prevMattersError;
        mPrevStagesError = prevStagesError;

        mMattersList = new ArrayList<>();
        mTaskTypesList = new ArrayList<>();
        mExpenseTypesList = new ArrayList<>();
        mStagesList = new ArrayList<>();

        mPLDatabase = AppController.getInstance().getPLDatabase();
        // Opened here and closed only in onPostExecute; the inserts in doInBackground depend on it
        // being open.
        mPLDatabase.open();

        try {
            // Construction fails with a ClassCastException unless the Context implements
            // SyncMastersListener.
            mSyncMastersListener = (SyncMastersListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement SyncMastersListener");
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (UtilsAndConstants.isOnline("https://www.google.com")) {
            // Reads the default SharedPreferences of mContext, not the preferences manager from
            // AppController that the other providers use.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String urlFile = sharedPreferences.getString("service_url",
                    "aHR0cHM6Ly9sYXcucHJhY3RpY2VsZWFndWUuY29tL3BsY2xvdWRzZXJ2aWNlL2xhd2Nsb3Vkc2VydmljZS5hc214");
            String wcfUrl = UtilsAndConstants.getBirthdayGift(urlFile);
            String userToken = sharedPreferences.getString("user_token", "");
            String userId = sharedPreferences.getString("user_id_new", "0");
            PracticeLeagueAPI practiceLeagueAPI = new PracticeLeagueAPI();
            // Only the tables fetched again are cleared; a skipped table keeps its rows.
            if (mPrevTaskTypesError.length() > 0) {
                // The table is emptied before the fetch, so if the fetch returns no rows, the
                // table ends up empty.
                mPLDatabase.deleteAllTaskCategories();
                mTaskTypesList = practiceLeagueAPI.getTaskCategories(userId, userToken, wcfUrl);
                // An empty list skips the inserts; each returned category is added one at a time.
                if (mTaskTypesList.size() > 0) {
                    for (TaskCategory taskCategory : mTaskTypesList) {
                        mPLDatabase.addTaskCategory(taskCategory);
                    }
                }
                // Progress 1 leads to onTaskTypesResponse on the main thread once this table has
                // been written.
                publishProgress(1);
            }
            // Handled the same way as the task categories: clear, fetch, insert, then progress 2.
            if (mPrevExpenseTypesError.length() > 0) {
                mPLDatabase.deleteAllExpenseCategories();
                mExpenseTypesList = practiceLeagueAPI.getExpenseCategories(userId, userToken, wcfUrl);
                if (mExpenseTypesList.size() > 0) {
                    for (ExpenseCategory expenseCategory : mExpenseTypesList) {
                        mPLDatabase.addExpenseCategory(expenseCategory);
                    }
                }
                publishProgress(2);
            }
            // Recent matters are written with addOrEditRecentMatter after the table is cleared,
            // then progress 3 is published.
            if (mPrevMattersError.length() > 0) {
                mPLDatabase.deleteAllRecentMatters();
                mMattersList = practiceLeagueAPI.getRecentMatters(userId, userToken, wcfUrl);
                if (mMattersList.size() > 0) {
                    for (Matter matter : mMattersList) {
                        mPLDatabase.addOrEditRecentMatter(matter);
                    }
                }
                publishProgress(3);
            }

            // Stages are handled last: clear, fetch, insert, then progress 4. The callbacks
            // therefore arrive in table order.
            if (mPrevStagesError.length() > 0) {
                mPLDatabase.deleteAllStages();
                mStagesList = practiceLeagueAPI.getStages(userId, userToken, wcfUrl);
                if (mStagesList.size() > 0) {
                    for (Stage stage : mStagesList) {
                        mPLDatabase.addStage(stage);
                    }
                }
                publishProgress(4);
            }
        } else {
            // When offline, no table is cleared or fetched, no progress is published, and
            // onSyncComplete receives this message.
            mException = mContext.getString(R.string.error_internet);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progressEntry) {
        super.onProgressUpdate(progressEntry);

        // Each callback receives the error that its list's SOAP call wrote.
        switch (progressEntry[0]) {
            // The list field read here was assigned in doInBackground before the matching
            // publishProgress.
            case 1:
                mSyncMastersListener.onTaskTypesResponse(mTaskTypesList, TaskCategoriesProvider.mException);
                // Cleared after each table's callback, so an online sync always ends with an empty
                // error in onSyncComplete.
                mException = "";
                break;
            case 2:
                mSyncMastersListener.onExpenseTypesResponse(mExpenseTypesList, ExpenseCategoriesProvider.mException);
                mException = "";
                break;
            case 3:
                mSyncMastersListener.onMattersResponse(mMattersList, RecentMattersProvider.mException);
                mException = "";
                break;
            case 4:
                mSyncMastersListener.onStagesResponse(mStagesList, StagesProvider.mException);
                mException = "";
                break;
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Closes the connection opened in the constructor, before the listener is told that the
        // sync is done.
        mPLDatabase.close();
        // Receives the no-internet message when offline and an empty string otherwise; per-table
        // errors have already been delivered through the earlier callbacks.
        mSyncMastersListener.onSyncComplete(mException);
    }
}
