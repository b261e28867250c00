/*
 * Submits a change to a leave's status in the background. It reports the server's reply, the same
 * Leave object and an error text to the Context that created the task. That Context must implement
 * UpdateLeaveStatusListener, which the constructor cast enforces. Because the Leave is passed
 * back, the listener can match the reply to the leave it sent.
 */
package bradafen.lawyerpro.dataproviders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.R;
import bradafen.lawyerpro.utilities.Leave;
import bradafen.lawyerpro.utilities.PracticeLeagueAPI;
import bradafen.lawyerpro.utilities.UtilsAndConstants;

public class UpdateLeaveStatusProvider extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private Leave mLeave;
    private String mResponse;
    private UpdateLeaveStatusListener mUpdateLeaveStatusListener;
    // The SOAP call writes its failure here; each task copies it into mError right after its call.
    public static String mException;
    private String mError;

    public UpdateLeaveStatusProvider(Context context, Leave leave) {
        mContext = context;
        mLeave = leave;
        // Empty until a reply arrives; when offline it stays empty.
        mResponse = "";
        mError = "";
        try {
            mUpdateLeaveStatusListener = (UpdateLeaveStatusListener) mContext;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement UpdateLeaveStatusListener");
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if(UtilsAndConstants.isOnline("https://www.google.com")) {
            SharedPreferences spManager = AppController.getInstance().getPrefsManager();
            String url = UtilsAndConstants.getBirthdayGift(spManager.getString("service_url", "aHR0cHM6Ly9sYXcucHJhY3RpY2VsZWFndWUuY29tL3BsY2xvdWRzZXJ2aWNlL2xhd2Nsb3Vkc2VydmljZS5hc214"));
            // Cleared before the call so only this request's failure ends up in mError.
            mException = "";
            // Unlike the case-status call, this one takes the leave before the url.
            mResponse = new PracticeLeagueAPI().updateLeaveStatus(spManager.getString("user_id_new","0"), spManager.getString("user_token",""), mLeave, url);
            mError = mException;
        } else {
            // No request is sent, so the listener gets an empty result and the no-internet
            // message.
            mError = mContext.getString(R.string.error_internet);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        mUpdateLeaveStatusListener.onUpdateStatusResponse(mResponse, mLeave, mError);
    }

    public interface UpdateLeaveStatusListener {
        void onUpdateStatusResponse(String result, Leave leave, String error);
    }
}
