/*
 * Tests the after-call flow: a phone-state broadcast reporting the idle state reaches the app's
 * receiver, which starts AddCallLogActivity, and that screen reads the newest call log row and the
 * caller's contact name and shows a sheet offering to log the call. The device is modelled by two
 * ContentProviders registered under the CallLog and ContactsContract authorities, plus granted or
 * denied permissions, and call() inserts rows through the content resolver so the app reads them
 * back the same way. From the sheet, the tests follow the started intents through
 * SearchMattersActivity into AddEditTimeSheetActivity and check the saved row on the FirmServer.
 * They also check the never option's ignored-contact record, survival across recreation and the
 * cases where nothing is offered.
 */
package bradafen.lawyerpro;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bradafen.lawyerpro.adapters.PLDatabase;
import firmserver.FirmServer;

import static bradafen.lawyerpro.TestHelpers.select;
import static bradafen.lawyerpro.TestHelpers.signedIn;
import static bradafen.lawyerpro.TestHelpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part (the phone state broadcast, the call log, the contacts and the permissions)
 * is played by the test; a phone-sized screen, so that every matter row is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AddCallLogActivityTest {

    /**
     * The only number ContactsStandIn resolves to a name; any other number finds no contact.
     */
    private static final String KARAN = "+91 98200 11111";

    /**
     * Of two logged calls, the later one, inserted last, is offered; its 205 s show as 00:03:25,
     * that is 3 min 25 s.
     */
    @Test
    public void afterACallEndsItIsOfferedForLogging() throws Exception {
        signedIn();
        device(true);
        call("+91 22 4000 1000", at(9, 2, 10), 60);
        call(KARAN, at(10, 15, 40), 205);

        callEnds();
        // sheet waits until a dialog is showing.
        Dialog sheet = sheet();
        assertEquals(KARAN, text(sheet, R.id.phone_number));
        assertEquals("Karan Shah", text(sheet, R.id.contact_name));
        assertEquals("00:03:25", text(sheet, R.id.duration));
        assertEquals("ADD TIMESHEET", text(sheet, R.id.add_timesheet_button));
    }

    /**
     * Follows ADD TIMESHEET through the matter search into a timesheet form prefilled from the
     * call, then saves it and checks the server row.
     */
    @Test
    public void addTimesheetLeadsThroughTheMatterToAPrefilledTimesheetThatIsSaved() throws Exception {
        FirmServer server = signedIn();
        device(true);
        call(KARAN, at(10, 15, 40), 205);
        AddCallLogActivity screen = callEnds();
        sheet().findViewById(R.id.add_timesheet_button).performClick();

        // Robolectric records started intents without launching them, so each next screen is built
        // here from the intent the previous one started.
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchMattersActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(8, search.getIntExtra("action", 0));
        SearchMattersActivity matters = Robolectric.buildActivity(SearchMattersActivity.class, search).setup().get();
        RecyclerView list = matters.findViewById(R.id.matters_recyclerView);
        // waitFor keeps polling until row finds the matter's row, which appears once the matter
        // list has loaded.
        waitFor(() -> row(list, "Orion v. State Bank - Recovery Suit")).performClick();

        Intent timesheet = shadowOf(matters).getNextStartedActivity();
        assertEquals(AddEditTimeSheetActivity.class.getName(), timesheet.getComponent().getClassName());
        AddEditTimeSheetActivity form = Robolectric.buildActivity(AddEditTimeSheetActivity.class, timesheet).setup().get();
        // The resources section turning visible marks the form as loaded before its fields are
        // read.
        waitFor(() -> form.findViewById(R.id.resources_layout).getVisibility() == View.VISIBLE ? true : null);
        assertEquals("Orion Textiles Pvt Ltd : Orion v. State Bank - Recovery Suit", text(form, R.id.matter_name));
        assertEquals(AppController.getInstance().getDateFormatter().format(at(10, 15, 40).getTime()), text(form, R.id.activity_date));
        // The call began at 10:15:40 and lasted 205 s; the form keeps whole minutes, 205 / 60 = 3,
        // so the times read 10:15 to 10:18 rather than the call's true end at 10:19:05.
        assertEquals("10:15", text(form, R.id.from_time));
        assertEquals("10:18", text(form, R.id.to_time));
        assertEquals("00:03", text(form, R.id.duration));

        select(form.findViewById(R.id.task_category_spinner), "Drafting");
        ((EditText) form.findViewById(R.id.note)).setText("Call with Karan on the recovery suit");
        // Saving through the menu finishes the form; the saved row is then looked up on the server
        // by its note.
        shadowOf(form).clickMenuItem(R.id.action_save);
        waitFor(() -> form.isFinishing() ? true : null);
        JsonObject saved = AddEditTimeSheetActivityTest.activity(server, "Call with Karan on the recovery suit");
        // The row carries the chosen matter's id and the times as the form showed them.
        assertEquals(1, saved.get("MatterId").getAsLong());
        assertEquals("10:15", saved.get("FromTime").getAsString());
        assertEquals("10:18", saved.get("ToTime").getAsString());
    }

    /**
     * Recreating AddCallLogActivity, as on rotation, must show the same call again.
     */
    @Test
    public void theCallIsStillOfferedAfterTheScreenIsRecreated() throws Exception {
        signedIn();
        device(true);
        call(KARAN, at(10, 15, 40), 205);
        endCall();
        // endCall leaves the screen's intent on the application; it is built here as an
        // ActivityController so that it can be recreated later.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<AddCallLogActivity> screen = Robolectric.buildActivity(AddCallLogActivity.class, opened).setup();
        sheet();

        // As on turning the phone: the loader hands its kept cursor to the new screen.
        screen.recreate();
        // Runs the posts made while the new instance starts, so its sheet is showing before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(KARAN, text(sheet(), R.id.phone_number));
    }

    /**
     * Ticking never relabels the button, saves the number as ignored and closes the screen; a
     * later call from that number opens the screen, which closes on its own without a new sheet.
     */
    @Test
    public void aNumberSavedAsNeverIsNotOfferedAgain() throws Exception {
        signedIn();
        device(true);
        call(KARAN, at(10, 15, 40), 205);
        AddCallLogActivity screen = callEnds();
        Dialog sheet = sheet();
        ((CheckBox) sheet.findViewById(R.id.never_check)).setChecked(true);
        assertEquals("OK, SAVE", text(sheet, R.id.add_timesheet_button));
        // The click finishes the screen without starting the timesheet flow.
        sheet.findViewById(R.id.add_timesheet_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        PLDatabase db = AppController.getInstance().getPLDatabase();
        db.open();
        assertTrue(db.isThisIgnoredContact(KARAN));
        db.close();

        call(KARAN, at(16, 0, 5), 95);
        AddCallLogActivity again = callEnds();
        waitFor(() -> again.isFinishing() ? true : null);
        // Still the first sheet object, so the second screen showed no dialog of its own.
        assertTrue(ShadowDialog.getLatestDialog() == sheet);
    }

    /**
     * With the call log and contacts permissions denied, the idle broadcast starts no screen; once
     * they are granted, a 0-second call opens the screen, which closes without showing a sheet.
     */
    @Test
    public void noCallIsOfferedWithoutPermissionOrWhenItLastedNoTime() throws Exception {
        signedIn();
        device(false);
        call(KARAN, at(10, 15, 40), 205);
        endCall();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
        call(KARAN, at(11, 0, 0), 0);
        AddCallLogActivity screen = callEnds();
        waitFor(() -> screen.isFinishing() ? true : null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The device's call log and contacts; unless granted, the user has taken back the permissions to read them. */
    private static void device(boolean granted) {
        // rows is static, so calls left by earlier tests are cleared before each test sets up the
        // device.
        CallLogStandIn.rows.clear();
        // Each provider is created under the platform's authority, so the app's content resolver
        // queries on CallLog and ContactsContract URIs reach these classes.
        Robolectric.buildContentProvider(CallLogStandIn.class).create(CallLog.AUTHORITY);
        Robolectric.buildContentProvider(ContactsStandIn.class).create(ContactsContract.AUTHORITY);
        if (!granted) {
            // Denied permissions make the app's permission checks fail.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
        }
    }

    /** A finished incoming call, written to the call log as the phone app does. */
    private static void call(String number, Calendar at, int seconds) {
        ContentValues row = new ContentValues();
        // DATE is in milliseconds and DURATION in seconds, the units CallLog.Calls uses; the
        // insert reaches CallLogStandIn.insert.
        row.put(CallLog.Calls.NUMBER, number);
        row.put(CallLog.Calls.DATE, at.getTimeInMillis());
        row.put(CallLog.Calls.DURATION, seconds);
        row.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
    }

    /** The phone goes idle: the broadcast reaches PhoneStateReceiver, which opens its screen 3 s later. */
    private static void endCall() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // Advancing the looper clock through the delay lets the delayed start run; idle alone
        // would run only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static AddCallLogActivity callEnds() {
        endCall();
        // The started intent is taken from the application and checked to target
        // AddCallLogActivity, then used to build and resume the screen.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddCallLogActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(AddCallLogActivity.class, opened).setup().get();
    }

    private static Dialog sheet() throws Exception {
        // Polls until the latest dialog exists and is showing, then returns it.
        return waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
    }

    private static Calendar at(int hour, int minute, int second) {
        // Today at the given time with milliseconds zeroed, so dates and times formatted from it
        // match exactly.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, second);
        at.set(Calendar.MILLISECOND, 0);
        return at;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, String matter) {
        // Matches the main_label text exactly; returning null until the row is laid out lets
        // waitFor keep polling.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (matter.equals(((TextView) row.findViewById(R.id.main_label)).getText().toString())) return row;
        }
        return null;
    }

    /**
     * Stands in for the device's call log provider (CallLog.Calls): rows kept in memory. Like the
     * platform's provider from Android 11 on, it takes a sort order of column names with ASC or
     * DESC only and refuses anything more (such as LIMIT) with "Invalid token"; and like the
     * platform's cursors, its cursor can't be read once closed.
     */
    public static class CallLogStandIn extends ContentProvider {
        /**
         * Static so the test's device() can clear it and every query sees every insert; _ID is
         * 1-based, the list size after adding.
         */
        static final List<ContentValues> rows = new ArrayList<>();
        /**
         * A fixed set of columns; query ignores its projection, selection and arguments and
         * returns every row in these columns.
         */
        private static final String[] COLUMNS = {CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE,
                CallLog.Calls.DURATION, CallLog.Calls.TYPE};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Copies the values before adding _ID, so the caller's ContentValues stay unchanged,
            // and returns the URI with the new id appended.
            ContentValues row = new ContentValues(values);
            row.put(CallLog.Calls._ID, rows.size() + 1);
            rows.add(row);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            boolean descending = false;
            // The sort order is split on whitespace and only _ID, ASC and DESC pass (the last two
            // in any case), so "_id DESC" lists newest first while "_id DESC LIMIT 1" throws at
            // LIMIT and "date DESC" throws at date.
            if (sortOrder != null) {
                for (String token : sortOrder.trim().split("\\s+")) {
                    if (token.equalsIgnoreCase("DESC")) {
                        descending = true;
                    } else if (!token.equals(CallLog.Calls._ID) && !token.equalsIgnoreCase("ASC")) {
                        throw new IllegalArgumentException("Invalid token " + token);
                    }
                }
            }
            MatrixCursor cursor = new MatrixCursor(COLUMNS) {
                @Override
                public int getCount() {
                    // Cursor movement in AbstractCursor goes through getCount, so reading a closed
                    // cursor fails here.
                    if (isClosed()) throw new IllegalStateException("Attempted to access a cursor after it has been closed.");
                    return super.getCount();
                }
            };
            for (int i = 0; i < rows.size(); i++) {
                // Descending walks the list from its end, giving the last inserted call first.
                ContentValues row = rows.get(descending ? rows.size() - 1 - i : i);
                Object[] values = new Object[COLUMNS.length];
                // Columns a row lacks come out null.
                for (int c = 0; c < COLUMNS.length; c++) values[c] = row.get(COLUMNS[c]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Stands in for the device's contacts provider: PhoneLookup knows Karan Shah's number only. */
    public static class ContactsStandIn extends ContentProvider {
        /**
         * Keyed by the number exactly as written, spaces and plus sign included.
         */
        private static final Map<String, String> names = new HashMap<>();

        static {
            names.put(KARAN, "Karan Shah");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            // The lookup URI ends with the number; getLastPathSegment gives it decoded, so KARAN
            // with its spaces and plus sign matches the map key.
            String name = names.get(uri.getLastPathSegment());
            // An unknown number yields an empty cursor, not null.
            if (name != null) cursor.addRow(new Object[]{name});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
