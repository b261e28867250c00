/*
 * Process-wide holder for shared services, each built on first request and then reused:
 * preferences, the PLDatabase, date and time formatters, the input method manager and a Volley
 * request queue. The instance is recorded in onCreate, so getInstance returns null until the
 * application has been created. Callers such as the reminder screen take the one database object
 * from here and open and close it around each use.
 */
package bradafen.lawyerpro;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Locale;

import bradafen.lawyerpro.adapters.PLDatabase;

public class AppController extends Application {
    /**
     * Every request added through addToRequestQueue carries this tag, so all of them can be found
     * by the one tag.
     */
    public static final String TAG = AppController.class.getSimpleName();
    private static AppController mInstance;
    private SharedPreferences mSharedPrefs;
    private PLDatabase mPLDatabase;
    private RequestQueue mRequestQueue;
    private SimpleDateFormat mDateFormatter, mDateTimeFormatter;
    private SimpleDateFormat mTimeFormatter, mTime12HourFormatter;
    private SimpleDateFormat mMonthFormatter;
    private InputMethodManager mInputMethodManager;
    public static boolean mIsLeaveApprovalActive;

    @Override
    public void onCreate() {
        super.onCreate();
        // Recorded here rather than built on demand, since the system creates the Application
        // object.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public SharedPreferences getPrefsManager() {
        if (mSharedPrefs == null) {
            mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }
        return mSharedPrefs;
    }

    /**
     * One database object is shared by every caller, which opens and closes it around each use.
     */
    public PLDatabase getPLDatabase() {
        if (mPLDatabase == null) {
            mPLDatabase = new PLDatabase(getApplicationContext());
        }
        return mPLDatabase;
    }

    /**
     * All formatters use Locale.ENGLISH so month names and AM/PM stay in English whatever the
     * device language. For example, 14:05 prints as "14:05" here and as "02:05 PM" from
     * getTime12HourFormatter.
     */
    public SimpleDateFormat getTimeFormatter() {
        if (mTimeFormatter == null) {
            mTimeFormatter = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        }
        return mTimeFormatter;
    }

    public SimpleDateFormat getTime12HourFormatter() {
        if (mTime12HourFormatter == null) {
            mTime12HourFormatter = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        }
        return mTime12HourFormatter;
    }

    /**
     * Day, short English month name and four-digit year, separated by spaces.
     */
    public SimpleDateFormat getDateFormatter() {
        if (mDateFormatter == null) {
            mDateFormatter = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        }
        return mDateFormatter;
    }

    public SimpleDateFormat getMonthFormatter() {
        if (mMonthFormatter == null) {
            // Short month name and year joined by " - ", for month headings.
            mMonthFormatter = new SimpleDateFormat("MMM - yyyy", Locale.ENGLISH);
        }
        return mMonthFormatter;
    }

    public SimpleDateFormat getDateTimeFormatter() {
        if (mDateTimeFormatter == null) {
            // Date and 24-hour time in one string, with hyphens in the date part.
            mDateTimeFormatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.ENGLISH);
        }
        return mDateTimeFormatter;
    }

    public InputMethodManager getInputManager() {
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        }
        return mInputMethodManager;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    /**
     * Tags the request first, then adds it to the queue, which is created on the first call.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
