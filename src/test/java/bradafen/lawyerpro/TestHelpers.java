package bradafen.lawyerpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

import bradafen.lawyerpro.adapters.PLDatabase;
import bradafen.lawyerpro.api.AuthResponse;
import bradafen.lawyerpro.api.LawService;
import bradafen.lawyerpro.api.RemoteApi;
import bradafen.lawyerpro.utilities.ExpenseCategory;
import bradafen.lawyerpro.utilities.Matter;
import bradafen.lawyerpro.utilities.PracticeLeagueAPI;
import bradafen.lawyerpro.utilities.Stage;
import bradafen.lawyerpro.utilities.TaskCategory;
import bradafen.lawyerpro.utilities.UserDetails;
import bradafen.lawyerpro.utilities.UtilsAndConstants;
import firmserver.FirmServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * What the job tests share: a signed-in user, waiting for background work, finding shown text,
 * picking from a spinner or a date picker.
 */
final class TestHelpers {

    private TestHelpers() {
    }

    /**
     * Signs in as Asha at Acme the way the login and sync screens do: the SOAP session, the master
     * lists in the local database, then the REST token, the firm-wise id and the access flags; the
 * landing screen's permissions are granted.
     */
    static FirmServer signedIn() throws Exception {
        FirmServer server = TestBackend.start();
        PracticeLeagueAPI soap = new PracticeLeagueAPI();
        UserDetails acme = null;
        for (UserDetails user : soap.checkLogin("asha.rao@acme.example", "asha123", server.soapUrl(), "")) {
            if ("Acme Legal LLP".equals(user.getFirmName())) acme = user;
        }
        String userId = acme.getUserId();
        String token = acme.getUserToken();
        PLDatabase db = AppController.getInstance().getPLDatabase();
        db.open();
        for (TaskCategory category : soap.getTaskCategories(userId, token, server.soapUrl())) db.addTaskCategory(category);
        for (ExpenseCategory category : soap.getExpenseCategories(userId, token, server.soapUrl())) db.addExpenseCategory(category);
        for (Matter matter : soap.getRecentMatters(userId, token, server.soapUrl())) db.addOrEditRecentMatter(matter);
        for (Stage stage : soap.getStages(userId, token, server.soapUrl())) db.addStage(stage);
        db.close();
        LawService api = RemoteApi.getClient().create(LawService.class);
        AuthResponse auth = api.getToken("password", "asha.rao@acme.example", "asha123").execute().body();
        LinkedHashMap<String, String> firm = new LinkedHashMap<>();
        firm.put("FirmToken", userId);
        SharedPreferences prefs = AppController.getInstance().getPrefsManager();
        UtilsAndConstants.setUserAccessDetails(prefs, api.getUserAccessDetails(firm, "bearer " + auth.getAccessToken()).execute().body());
        prefs.edit()
                .putString("user_id_new", userId)
                .putString("user_token", token)
                .putString("user_first_name", acme.getFirstName())
                .putString("user_last_name", acme.getLastName())
                .putString("user_firm_name", acme.getFirmName())
                .putString("sY2xvdWRz", auth.getAccessToken())
                .putString("6492sY2xvdWRz09", userId)
                .commit();
        // She has allowed what the landing screen asks for: call tracking and notifications.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS);
        return server;
    }

    /** True when a shown TextView under view reads text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Picks item in the spinner, as a tap does, and checks that it is the one shown. */
    static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        assertEquals(item, spinner.getSelectedItem());
    }

    /** Sets the shown date picker to day and presses OK. */
    static void pickDate(Calendar day) throws Exception {
        DatePickerDialog picker = waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (DatePickerDialog) ShadowDialog.getLatestDialog() : null);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Now, moved by fromToday days. */
    static Calendar day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, fromToday);
        return day;
    }

    /** The day as the app's date formatter writes it. */
    static String date(Calendar day) {
        return AppController.getInstance().getDateFormatter().format(day.getTime());
    }

    /**
     * Runs the main looper until no REST call runs or waits at two checks in a row, so every reply
     * has been handled.
     */
    static void waitForQuietCalls() throws Exception {
        Dispatcher calls = ((OkHttpClient) RemoteApi.getClient().callFactory()).dispatcher();
        int[] quietChecks = {0};
        waitFor(() -> {
            quietChecks[0] = calls.runningCallsCount() + calls.queuedCallsCount() == 0 ? quietChecks[0] + 1 : 0;
            return quietChecks[0] == 2 ? true : null;
        });
    }

    /** Runs the main looper until the background work has produced a value (at most 20 s). */
    static <T> T waitFor(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.call();
            if (result != null) {
                return result;
            }
            Thread.sleep(20);
        }
        fail("timed out");
        return null;
    }
}
