/*
 * Background task that fetches the expense categories for the stored user id and returns them,
 * with any error, to the Context that started it. The constructor binds that Context as the
 * listener. doInBackground checks connectivity and calls the server with the user id and token
 * from shared preferences. onPostExecute then hands over the list and error on the main thread.
 */
package bradafen.lawyerpro.dataproviders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.util.ArrayList;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.utilities.ExpenseCategory;
import bradafen.lawyerpro.utilities.PracticeLeagueAPI;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class ExpenseCategoriesProvider extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    // The SOAP call writes its failure here; each task copies it into mError right after its call.
    public static String mException;
    private String mError;
    private ArrayList<ExpenseCategory> mCategoryList;

    private ExpenseCategoriesProviderListener mExpenseCategoriesProviderListener;

    public interface ExpenseCategoriesProviderListener {
        void onExpenseCategoriesResponse(ArrayList<ExpenseCategory> categoryList, String error);
    }

    public ExpenseCategoriesProvider(Context context) {
        mContext = context;
        mError = "";
        // Starts empty, so the listener gets an empty list rather than null when the device is
        // offline. Online, it is replaced by whatever the server call returns.
        mCategoryList = new ArrayList<>();

        // Fails at construction, with a message naming the Context, if that Context does not
        // implement the listener.
        try {
            mExpenseCategoriesProviderListener = (ExpenseCategoriesProviderListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ExpenseCategoriesProviderListener");
        }

    }

    @Override
    protected Void doInBackground(Void... params) {

        if(UtilsAndConstants.isOnline("https://www.google.com")) {

            SharedPreferences prefs = AppController.getInstance().getPrefsManager();
            String credentials = UtilsAndConstants.getBirthdayGift(prefs.getString("service_url", "aHR0aGM9Jw3sPCvzvQArB9AwW8MwKZQueWEkP49kS6OzO4uynZEkGNW1uCSvW4jmk3Zwn8Jlq3VjkisvMG7tj629"));

            PracticeLeagueAPI api = new PracticeLeagueAPI();
            mException = "";
            mCategoryList = api.getExpenseCategories(prefs.getString("user_id_new", "0"), prefs.getString("user_token", ""), credentials);
            mError = mException;

        } else {
            // Offline, the error is the localized no-internet text, and the category list keeps
            // its empty starting value.
            mError = mContext.getString(R.string.error_internet);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        mExpenseCategoriesProviderListener.onExpenseCategoriesResponse(mCategoryList, mError);
    }
}
