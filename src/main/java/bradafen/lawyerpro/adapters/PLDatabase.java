/*
 * Keeps a local SQLite store of task and expense categories, stages, recently used matters, timer
 * and reminder activities, call logs and ignored phone numbers. Callers construct it with a
 * Context and must call open before anything else, because open builds the helper and the writable
 * handle that every query and write goes through; close releases them through that helper. The
 * helper creates all seven tables on a fresh install and adds the two call log tables when
 * upgrading from version 1. Timers and reminders share the Activities table and are told apart by
 * activityFlag, while timerState 1 or -1 puts a timer in the active list and 0 puts it in the
 * other list. Read methods either return raw cursors that the caller must close, or copy rows into
 * Matter and TimeCaseEntry objects and close the cursor themselves.
 */
package bradafen.lawyerpro.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import bradafen.lawyerpro.AppController;
import bradafen.lawyerpro.utilities.CallLogModel;
import bradafen.lawyerpro.utilities.ExpenseCategory;
import bradafen.lawyerpro.utilities.Matter;
import bradafen.lawyerpro.utilities.Stage;
import bradafen.lawyerpro.utilities.TaskCategory;
import bradafen.lawyerpro.utilities.TimeCaseEntry;

public class PLDatabase {

    private static final String DATABASE_NAME = "PLDatabase";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs. onUpgrade only acts
     * when the old version is 1, so any new schema change needs its own branch there.
     */
    private static final int DATABASE_VERSION = 2;
    private final Context mCtx;

    /**
     * Writable handle set by open and null until then, so every query and write method depends on
     * open having run first.
     */
    private SQLiteDatabase mDb;

    /**
     * Columns declared LONG get NUMERIC affinity in SQLite, so whole-number ids are still stored
     * as integers. taskCategoryId has no uniqueness constraint, so inserting the same category
     * twice stores two rows.
     */
    private static final String CREATE_TABLE_TASK_CATEGORIES = "CREATE TABLE IF NOT EXISTS TaskCategories "
            + "(localTaskCategoryId INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "taskCategoryId LONG, "
            + "taskCategoryName TEXT, "
            + "rate TEXT, "
            + "narration TEXT, "
            + "rateTypeId LONG, "
            + "rateType TEXT"
            +");";

    private static final String CREATE_TABLE_EXPENSE_CATEGORIES = "CREATE TABLE IF NOT EXISTS ExpenseCategories "
            + "(localExpenseCategoryId INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "expenseCategoryId LONG, "
            + "expenseCategoryName TEXT"
            + ");";

    /**
     * matterId is not declared unique; addOrEditRecentMatter keeps one row per matterId by looking
     * up localMatterId before choosing between update and insert.
     */
    private static final String CREATE_TABLE_RECENT_MATTERS = "CREATE TABLE IF NOT EXISTS RecentMatters "
            + "(localMatterId INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "matterId LONG, "
            + "contactId LONG, "
            + "matterName TEXT, "
            + "contactName TEXT, "
            + "matterDescription TEXT, "
            + "currencyName TEXT, "
            + "matterTypeId LONG, "
            + "matterType TEXT, "
            + "openDate TEXT, "
            + "billRateType TEXT, "
            + "billRate TEXT"
            + ");";

    private static final String CREATE_TABLE_STAGES = "CREATE TABLE IF NOT EXISTS Stages "
            + "(localStageId INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "stageId LONG, "
            + "stageName TEXT"
            + ");";

    /**
     * Holds both timers and reminders, told apart by activityFlag ('Timer' or 'Reminder'). The
     * three timer columns default to 0, so reminder inserts, which never set them, get timerState
     * 0. The timer queries still exclude reminders because they also filter on activityFlag. Times
     * are long millisecond values that the read methods format with the AppController formatters.
     */
    private static final String CREATE_TABLE_ACTIVITIES = "CREATE TABLE IF NOT EXISTS Activities"
            + " (activityId INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " activityFlag TEXT,"
            + " contactName TEXT,"
            + " matterId LONG,"
            + " matterName TEXT,"
            + " categoryId LONG,"
            + " categoryName TEXT,"
            + " activityDate LONG,"
            + " startTime LONG,"
            + " endTime LONG,"
            + " note TEXT,"
            + " reminderCode INTEGER,"
            + " timerState INTEGER DEFAULT 0,"
            + " timerStartTime LONG DEFAULT 0,"
            + " timerElapsedTime LONG DEFAULT 0,"
            + " workedDuration TEXT"
            + ");";

    /**
     * Rows are written only by addCallLog and read by getAllCallLogs, newest logTime first.
     */
    private static final String CREATE_TABLE_CALL_LOG = "CREATE TABLE IF NOT EXISTS CallLog"
            + " (callId INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " contactId TEXT,"
            + " callType INTEGER,"
            + " phoneNumber TEXT,"
            + " name TEXT,"
            + " logTime LONG,"
            + " duration TEXT"
            + ");";

    /**
     * addedOn is filled from the logged call's logTime, not from the current clock.
     */
    private static final String CREATE_TABLE_IGNORED_CONTACTS = "CREATE TABLE IF NOT EXISTS IgnoredContacts"
            + " (ignoredId INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " contactId TEXT,"
            + " phoneNumber TEXT,"
            + " name TEXT,"
            + " addedOn LONG"
            + ");";

    public PLDatabase(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Must run before any other method. getWritableDatabase creates or upgrades the file through
     * DatabaseHelper on first use and throws if the database cannot be opened. Returning this lets
     * callers chain new PLDatabase(ctx).open().
     */
    public PLDatabase open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    private DatabaseHelper mDbHelper;

    /**
     * Closes through the helper, which also closes the handle held in mDb. Calling this before
     * open throws, because mDbHelper is still null.
     */
    public void close() {
        mDbHelper.close();
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);

            if (!db.isReadOnly()) {
                // Turn off SQLite's automatic indexing
                db.execSQL("PRAGMA automatic_index = off;");
            }
        }

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the database file does not exist yet, so it creates all seven tables at
         * the current schema in one pass.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_TASK_CATEGORIES);
            db.execSQL(CREATE_TABLE_EXPENSE_CATEGORIES);
            db.execSQL(CREATE_TABLE_RECENT_MATTERS);
            db.execSQL(CREATE_TABLE_STAGES);
            db.execSQL(CREATE_TABLE_ACTIVITIES);
            db.execSQL(CREATE_TABLE_CALL_LOG);
            db.execSQL(CREATE_TABLE_IGNORED_CONTACTS);
        }

        /**
         * Every CREATE uses IF NOT EXISTS, so rerunning these statements on a database that
         * already has the tables changes nothing. An upgrade from any old version other than 1
         * makes no schema changes.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 databases lack the call log tables
            if (oldVersion == 1) {
                db.execSQL(CREATE_TABLE_CALL_LOG);
                db.execSQL(CREATE_TABLE_IGNORED_CONTACTS);
            }
        }
    }

    /**
     * Inserts an Activities row flagged 'Timer' and returns its activityId, or -1 if the insert
     * fails. endTime starts at 0, which the timer readers turn into an empty end time, and
     * workedDuration stays null until updateTimer sets it. The timerState passed in picks the
     * list: 1 or -1 puts the row in getActiveTimerEntry, and 0 puts it in getAllTimerEntries.
     */
    public long addNewTimer(String contactName, long matterID, String matterName, long activityDate, long startTime, int timerState, long timerStartTime, long timerElapsedTime) {

        ContentValues cv = new ContentValues();
        cv.put("activityFlag", "Timer");
        cv.put("contactName", contactName);
        cv.put("matterId", matterID);
        cv.put("matterName", matterName);
        cv.put("categoryId", 0);
        cv.put("categoryName", "");
        cv.put("activityDate", activityDate);
        cv.put("startTime", startTime);
        cv.put("endTime", 0);
        cv.put("note", "");
        cv.put("reminderCode", 0);
        cv.put("timerState", timerState);
        cv.put("timerStartTime", timerStartTime);
        cv.put("timerElapsedTime", timerElapsedTime);

        return mDb.insert("Activities", null, cv);
    }

    /**
     * Overwrites the stop time, state, timing fields and duration of one timer row. Returns the
     * number of rows changed, which is 0 when no row has that activityId. Contact, matter and
     * startTime keep their stored values.
     */
    public int updateTimer(long timerId, long stopTime, int timerState, long timerStartTime, long timerElapsedTime, String workedDuration){
        ContentValues cv = new ContentValues();
        cv.put("endTime", stopTime);
        cv.put("timerState", timerState);
        cv.put("timerStartTime", timerStartTime);
        cv.put("timerElapsedTime", timerElapsedTime);
        cv.put("workedDuration", workedDuration);

        return mDb.update("Activities", cv, "activityId = " + timerId, null);
    }

    /**
     * Appends a row without checking for an existing taskCategoryId, so a category added twice
     * appears twice in getAllTaskCategories; deleteAllTaskCategories empties the table. Returns
     * the new row id, or -1 on failure.
     */
    public long addTaskCategory(TaskCategory taskCategory){
        ContentValues cv = new ContentValues();
        cv.put("taskCategoryId", taskCategory.getCategoryId());
        cv.put("taskCategoryName", taskCategory.getCategoryName());
        cv.put("rate", taskCategory.getRate());
        cv.put("narration", taskCategory.getNarration());
        cv.put("rateTypeId", taskCategory.getRateTypeId());
        cv.put("rateType", taskCategory.getRateType());

        return mDb.insert("TaskCategories", null, cv);
    }

    /**
     * Append-only in the same way as addTaskCategory, writing to ExpenseCategories.
     */
    public long addExpenseCategory(ExpenseCategory expenseCategory){
        ContentValues cv = new ContentValues();
        cv.put("expenseCategoryId", expenseCategory.getCategoryId());
        cv.put("expenseCategoryName", expenseCategory.getCategoryName());

        return mDb.insert("ExpenseCategories", null, cv);
    }

    public void addOrEditRecentMatter(Matter matter){

        // Upsert keyed on matterId: finding an existing local row lets the update below replace it
        // instead of adding a duplicate. If the query throws, the error is printed and
        // localMatterId stays 0, so the method falls through to an insert.
        String sql = "SELECT localMatterId FROM RecentMatters WHERE matterId = " + matter.getMatterId();
        Cursor cursor;
        long localMatterId = 0;
        try {
            cursor = mDb.rawQuery(sql, null);
            // If several rows share this matterId, only the first one found is the one later
            // updated.
            if (cursor.moveToFirst())
                localMatterId = cursor.getLong(cursor.getColumnIndex("localMatterId"));
            if (!cursor.isClosed()){
                cursor.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        ContentValues cv = new ContentValues();
        cv.put("matterId", matter.getMatterId());
        cv.put("contactId", matter.getContactId());
        cv.put("matterName", matter.getMatterName());
        cv.put("contactName", matter.getContactName());
        cv.put("matterDescription", matter.getMatterDetails());
        cv.put("currencyName", matter.getCurrencyName());
        cv.put("matterTypeId", matter.getMatterTypeId());
        cv.put("matterType", matter.getMatterTypeName());
        cv.put("openDate", matter.getOpenDate());
        cv.put("billRateType", matter.getBillRateType());
        cv.put("billRate", matter.getBillRateValue());

        // AUTOINCREMENT ids start at 1, so a value of 0 means no existing row was found.
        if (localMatterId > 0)
            mDb.update("RecentMatters", cv, "localMatterId = " + localMatterId, null);
        else
            mDb.insert("RecentMatters", null, cv);

    }

    /**
     * Append-only, like addTaskCategory; deleteAllStages clears the table.
     */
    public long addStage(Stage stage){
        ContentValues cv = new ContentValues();
        cv.put("stageId", stage.getStageId());
        cv.put("stageName", stage.getStageName());

        return mDb.insert("Stages", null, cv);
    }

    /**
     * Stores a reminder as an Activities row flagged 'Reminder'. The task description goes into
     * categoryName, and the reminder time goes into startTime, the column that
     * getAllLocalActivityEntries sorts and formats by. The timer columns take their default of 0.
     * reminderCode is the value deleteReminderEntryByCode later matches on. Returns the new
     * activityId, or -1.
     */
    public long addReminderEntry(String contactName, long matterId, String matterName, long categoryId, String taskDescription, long reminderDate, long reminderTime, String reminderNote, int reminderCode){

        ContentValues cv = new ContentValues();
        cv.put("activityFlag", "Reminder");
        cv.put("contactName", contactName);
        cv.put("matterId", matterId);
        cv.put("matterName", matterName);
        cv.put("categoryId", categoryId);
        cv.put("categoryName", taskDescription);
        cv.put("activityDate", reminderDate);
        cv.put("startTime", reminderTime);
        cv.put("endTime", 0);
        cv.put("note", reminderNote);
        cv.put("reminderCode", reminderCode);

        return mDb.insert("Activities", null, cv);
    }

    /**
     * Rewrites every reminder field of the row with this activityId, including resetting endTime
     * to 0 and activityFlag to 'Reminder'. Returns activityId when a row was updated and 0
     * otherwise, so a result of 0 signals that no row had that id.
     */
    public long editReminderEntry(long activityId, String contactName, long matterId, String matterName, long categoryId, String taskDescription, long reminderDate, long reminderTime, String reminderNote, int reminderCode){

        ContentValues cv = new ContentValues();
        cv.put("activityFlag", "Reminder");
        cv.put("contactName", contactName);
        cv.put("matterId", matterId);
        cv.put("matterName", matterName);
        cv.put("categoryId", categoryId);
        cv.put("categoryName", taskDescription);
        cv.put("activityDate", reminderDate);
        cv.put("startTime", reminderTime);
        cv.put("endTime", 0);
        cv.put("note", reminderNote);
        cv.put("reminderCode", reminderCode);

        int rowsAffected = mDb.update("Activities", cv, "activityId" + " = " + activityId,null);
        if (rowsAffected > 0) {
            return activityId;
        }else{
            return 0;
        }
    }

    // Call log methods
    public long addCallLog(CallLogModel callLogModel){
        // Inserts one call record and returns its callId, or -1. Nothing here prevents the same
        // call from being stored twice.
        ContentValues cv = new ContentValues();
        cv.put("contactId", callLogModel.getContactId());
        cv.put("callType", callLogModel.getCallType());
        cv.put("phoneNumber", callLogModel.getPhoneNumber());
        cv.put("name", callLogModel.getName());
        cv.put("logTime", callLogModel.getLogTime());
        cv.put("duration", callLogModel.getDuration());

        return mDb.insert("CallLog", null, cv);
    }

    /**
     * Copies the caller of a logged call into IgnoredContacts, using the call's logTime as
     * addedOn. A number already present is inserted again as a separate row.
     */
    public long addToIgnoredContacts(CallLogModel callLogDetail){
        ContentValues cv = new ContentValues();
        cv.put("contactId", callLogDetail.getContactId());
        cv.put("phoneNumber", callLogDetail.getPhoneNumber());
        cv.put("name", callLogDetail.getName());
        cv.put("addedOn", callLogDetail.getLogTime());

        return mDb.insert("IgnoredContacts", null, cv);
    }

    /**
     * Returns an open cursor over all call logs, newest first, or null if the query threw; the
     * caller owns the cursor and must close it. callId and contactId are not selected.
     */
    public Cursor getAllCallLogs(){
        String sql = "SELECT callType, phoneNumber, name, logTime, duration FROM CallLog ORDER BY logTime DESC";
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(sql, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * ignoredId is selected so that a row can be passed to deleteIgnoredContactById. Returns null
     * on failure; the caller closes the cursor.
     */
    public Cursor getIgnoredContacts(){
        String sql = "SELECT ignoredId, phoneNumber, name, addedOn FROM IgnoredContacts ORDER BY addedOn DESC";
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(sql, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Uses a bound argument and an exact string match, so the same number stored with different
     * formatting does not match. Any query error is printed and reported as false.
     */
    public boolean isThisIgnoredContact(String phoneNumber){
        String sql = "SELECT ignoredId FROM IgnoredContacts WHERE phoneNumber = ?";
        Cursor cursor;
        boolean result = false;

        try {
            cursor = mDb.rawQuery(sql, new String[]{phoneNumber});
            // A count above 0 means at least one row, which also covers duplicates left by
            // repeated addToIgnoredContacts calls.
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Assigns null explicitly in the catch, with the same outcome as the other getters: a
     * caller-owned cursor, or null.
     */
    public Cursor getAllTaskCategories(){
        String sql = "SELECT taskCategoryId, taskCategoryName, rate, narration, rateTypeId, rateType FROM TaskCategories";
        Cursor cursor;
        try {
            cursor = mDb.rawQuery(sql, null);
        }catch (Exception e){
            e.printStackTrace();
            cursor = null;
        }

        return cursor;
    }

    public Cursor getAllStages(){
        String sql = "SELECT stageId, stageName FROM Stages";
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(sql, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        return cursor;
    }

    public Cursor getAllExpenseCategories(){
        String sql = "SELECT expenseCategoryId, expenseCategoryName FROM ExpenseCategories";
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(sql, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * activityId is the primary key, so the cursor holds at most one row; an unknown id gives an
     * empty cursor rather than null. startTime holds the reminder time written by
     * addReminderEntry.
     */
    public Cursor getActivityEntryForEdit(long activityId){
        String sql = "SELECT contactName, matterId, matterName, categoryId, startTime, note, reminderCode FROM Activities WHERE activityId = " + activityId;
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(sql, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Reads reminders only. There is no ORDER BY, so rows come back in whatever order SQLite
     * yields.
     */
    public Cursor getAllReminderEntries(){
        String sql = "SELECT contactName, matterName, categoryName, startTime, reminderCode FROM Activities WHERE activityFlag = 'Reminder'";
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(sql, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        return cursor;
    }

    public ArrayList<TimeCaseEntry> getAllLocalActivityEntries(){
        // Reads only reminder rows, earliest startTime first. The displayed date is derived from
        // startTime, not from activityDate.
        String sql = "SELECT * FROM Activities WHERE activityFlag = 'Reminder' ORDER BY startTime ASC";
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(sql, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        ArrayList<TimeCaseEntry> list = new ArrayList<>();
        // A failed query leaves cursor null, and the method then returns an empty list.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Formatters are fetched once per call, and only when there is at least one row.
                SimpleDateFormat sdf = AppController.getInstance().getDateFormatter();
                SimpleDateFormat stf = AppController.getInstance().getTimeFormatter();
                do {
                    TimeCaseEntry entry = new TimeCaseEntry();
                    entry.setTimeCaseId(cursor.getLong(cursor.getColumnIndex("activityId")));
                    long startTimeInMillis = cursor.getLong(cursor.getColumnIndex("startTime"));
                    String activityDate = sdf.format(startTimeInMillis);
                    entry.setActivityDate(activityDate);
                    // The formatted date is split on whitespace and used as day, month and year
                    // only when it has exactly three parts. A result with two or four parts leaves
                    // all three empty.
                    if (entry.getActivityDate().length() > 0) {
                        String[] dateParts = entry.getActivityDate().split("\\s+");
                        if (dateParts.length == 3) {
                            entry.setDay(dateParts[0]);
                            entry.setMonth(dateParts[1]);
                            entry.setYear(dateParts[2]);
                        } else {
                            entry.setDay("");
                            entry.setMonth("");
                            entry.setYear("");
                        }
                    } else {
                        entry.setDay("");
                        entry.setMonth("");
                        entry.setYear("");
                    }
                    entry.setStartTime(stf.format(startTimeInMillis));
                    // Reminders have no end time. deviceFlag and billStatus are fixed values for
                    // every row read here.
                    entry.setEndTime("");
                    entry.setContactName(cursor.getString(cursor.getColumnIndex("contactName")));
                    entry.setMatterId(cursor.getLong(cursor.getColumnIndex("matterId")));
                    entry.setMatterName(cursor.getString(cursor.getColumnIndex("matterName")));
                    entry.setCategoryId(cursor.getLong(cursor.getColumnIndex("categoryId")));
                    entry.setCategory(cursor.getString(cursor.getColumnIndex("categoryName")));
                    entry.setActivityFlag(cursor.getString(cursor.getColumnIndex("activityFlag")));
                    entry.setReminderCode(cursor.getInt(cursor.getColumnIndex("reminderCode")));
                    entry.setDeviceFlag("Android");
                    entry.setBillStatus("");

                    list.add(entry);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }

    public ArrayList<TimeCaseEntry> getActiveTimerEntry(){
        // Active timers are those with timerState 1 or -1, with the newest start first.
        String sql = "SELECT * FROM Activities WHERE activityFlag = 'Timer' AND (timerState = 1 OR timerState = -1) ORDER BY startTime DESC";
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(sql, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        ArrayList<TimeCaseEntry> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                SimpleDateFormat sdf = AppController.getInstance().getDateFormatter();
                SimpleDateFormat stf = AppController.getInstance().getTimeFormatter();
                do {
                    TimeCaseEntry entry = new TimeCaseEntry();
                    entry.setTimeCaseId(cursor.getLong(cursor.getColumnIndex("activityId")));
                    long activityDateInMillis = cursor.getLong(cursor.getColumnIndex("activityDate"));
                    entry.setActivityDateMillis(activityDateInMillis);
                    String activityDate = sdf.format(activityDateInMillis);
                    entry.setActivityDate(activityDate);
                    // No empty check is needed here: splitting an empty string yields one part,
                    // which falls into the else branch.
                    String[] dateParts = entry.getActivityDate().split("\\s+");
                    if (dateParts.length == 3) {
                        entry.setDay(dateParts[0]);
                        entry.setMonth(dateParts[1]);
                        entry.setYear(dateParts[2]);
                    }else{
                        entry.setDay("");
                        entry.setMonth("");
                        entry.setYear("");
                    }
                    entry.setStartTime(stf.format(cursor.getLong(cursor.getColumnIndex("startTime"))));
                    // An endTime of 0, as set by addNewTimer, means no stop time yet and becomes
                    // an empty string.
                    long endTimeInMillis = cursor.getLong(cursor.getColumnIndex("endTime"));
                    if (endTimeInMillis > 0) {
                        entry.setEndTime(stf.format(endTimeInMillis));
                    }else{
                        entry.setEndTime("");
                    }
                    entry.setContactName(cursor.getString(cursor.getColumnIndex("contactName")));
                    entry.setMatterId(cursor.getLong(cursor.getColumnIndex("matterId")));
                    entry.setMatterName(cursor.getString(cursor.getColumnIndex("matterName")));
                    entry.setTimerState(cursor.getInt(cursor.getColumnIndex("timerState")));
                    entry.setTimerStartTime(cursor.getLong(cursor.getColumnIndex("timerStartTime")));
                    entry.setTimerElapsedTime(cursor.getLong(cursor.getColumnIndex("timerElapsedTime")));
                    entry.setDuration(cursor.getString(cursor.getColumnIndex("workedDuration")));
                    entry.setActivityFlag(cursor.getString(cursor.getColumnIndex("activityFlag")));
                    entry.setDeviceFlag("Android");

                    list.add(entry);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }

    public ArrayList<TimeCaseEntry> getAllTimerEntries(){
        // Selects timers with timerState 0, newest start first. Start and end times are formatted
        // with getDateTimeFormatter rather than the getTimeFormatter used by getActiveTimerEntry.
        String sql = "SELECT * FROM Activities WHERE activityFlag = 'Timer' AND timerState = 0 ORDER BY startTime DESC";
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(sql, null);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        ArrayList<TimeCaseEntry> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                SimpleDateFormat sdf = AppController.getInstance().getDateFormatter();
                SimpleDateFormat dateTimeFormatter = AppController.getInstance().getDateTimeFormatter();
                do {
                    TimeCaseEntry entry = new TimeCaseEntry();
                    entry.setTimeCaseId(cursor.getLong(cursor.getColumnIndex("activityId")));
                    long activityDateInMillis = cursor.getLong(cursor.getColumnIndex("activityDate"));
                    entry.setActivityDateMillis(activityDateInMillis);
                    String activityDate = sdf.format(activityDateInMillis);
                    entry.setActivityDate(activityDate);
                    String[] dateParts = entry.getActivityDate().split("\\s+");
                    if (dateParts.length == 3) {
                        entry.setDay(dateParts[0]);
                        entry.setMonth(dateParts[1]);
                        entry.setYear(dateParts[2]);
                    }else{
                        entry.setDay("");
                        entry.setMonth("");
                        entry.setYear("");
                    }
                    entry.setStartTime(dateTimeFormatter.format(cursor.getLong(cursor.getColumnIndex("startTime"))));
                    long endTimeInMillis = cursor.getLong(cursor.getColumnIndex("endTime"));
                    if (endTimeInMillis > 0) {
                        entry.setEndTime(dateTimeFormatter.format(endTimeInMillis));
                    }else{
                        entry.setEndTime("");
                    }
                    entry.setContactName(cursor.getString(cursor.getColumnIndex("contactName")));
                    entry.setMatterId(cursor.getLong(cursor.getColumnIndex("matterId")));
                    entry.setMatterName(cursor.getString(cursor.getColumnIndex("matterName")));
                    entry.setTimerState(cursor.getInt(cursor.getColumnIndex("timerState")));
                    entry.setTimerStartTime(cursor.getLong(cursor.getColumnIndex("timerStartTime")));
                    entry.setTimerElapsedTime(cursor.getLong(cursor.getColumnIndex("timerElapsedTime")));
                    entry.setDuration(cursor.getString(cursor.getColumnIndex("workedDuration")));
                    entry.setActivityFlag(cursor.getString(cursor.getColumnIndex("activityFlag")));
                    entry.setDeviceFlag("Android");

                    list.add(entry);
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }

    public boolean isTimerLimitExceeded(){
        // Counts timerState 1 rows of any activityFlag. Reminders carry timerState 0, so they are
        // not counted, and timers with timerState -1 are not counted either.
        String sql = "SELECT COUNT(1) as timerCount FROM Activities WHERE timerState = 1";
        Cursor cursor = null;
        int count = 0;
        boolean result = false;
        try {
            cursor = mDb.rawQuery(sql, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("timerCount"));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        // True only when the count is exactly five; for example, four rows with timerState 1 give
        // false.
        if (count == 5)
            result = true;

        return result;
    }

    /**
     * strCriteria must not be null, because trim is called on it.
     */
    public ArrayList<Matter> getRecentMattersByCriteria(String strCriteria){
        String sql = "SELECT * FROM RecentMatters";
        String[] args = null;
        // Blank or whitespace-only criteria return every recent matter. Otherwise the untrimmed
        // text is wrapped in % and bound twice: for example, 'smi' becomes '%smi%' and matches any
        // matterName or contactName containing it. SQLite's LIKE ignores ASCII case by default,
        // and a % or _ in the input acts as a wildcard.
        if (strCriteria.trim().length()>0) {
            sql += " WHERE matterName LIKE ? OR contactName LIKE ?";
            String pattern = "%" + strCriteria + "%";
            args = new String[]{pattern, pattern};
        }

        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(sql, args);
        }catch (Exception e){
            e.printStackTrace();
        }

        ArrayList<Matter> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Matter matter = new Matter();
                    matter.setMatterId(cursor.getLong(cursor.getColumnIndex("matterId")));
                    matter.setContactId(cursor.getLong(cursor.getColumnIndex("contactId")));
                    matter.setMatterName(cursor.getString(cursor.getColumnIndex("matterName")));
                    matter.setContactName(cursor.getString(cursor.getColumnIndex("contactName")));
                    matter.setMatterDetails(cursor.getString(cursor.getColumnIndex("matterDescription")));
                    matter.setCurrencyName(cursor.getString(cursor.getColumnIndex("currencyName")));
                    matter.setMatterTypeId(cursor.getLong(cursor.getColumnIndex("matterTypeId")));
                    matter.setMatterTypeName(cursor.getString(cursor.getColumnIndex("matterType")));
                    matter.setOpenDate(cursor.getString(cursor.getColumnIndex("openDate")));
                    matter.setBillRateType(cursor.getString(cursor.getColumnIndex("billRateType")));
                    matter.setBillRateValue(cursor.getString(cursor.getColumnIndex("billRate")));

                    list.add(matter);
                }while(cursor.moveToNext());
            }
            if (!cursor.isClosed()){
                cursor.close();
            }
        }
        return list;
    }

    public ArrayList<Matter> getContentiousMatters(){
        // Selects only matters whose matterTypeId is 2, mapping each row the same way as
        // getRecentMattersByCriteria.
        String sql = "SELECT * FROM RecentMatters WHERE matterTypeId = 2";
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(sql, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        ArrayList<Matter> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Matter matter = new Matter();
                    matter.setMatterId(cursor.getLong(cursor.getColumnIndex("matterId")));
                    matter.setContactId(cursor.getLong(cursor.getColumnIndex("contactId")));
                    matter.setMatterName(cursor.getString(cursor.getColumnIndex("matterName")));
                    matter.setContactName(cursor.getString(cursor.getColumnIndex("contactName")));
                    matter.setMatterDetails(cursor.getString(cursor.getColumnIndex("matterDescription")));
                    matter.setCurrencyName(cursor.getString(cursor.getColumnIndex("currencyName")));
                    matter.setMatterTypeId(cursor.getLong(cursor.getColumnIndex("matterTypeId")));
                    matter.setMatterTypeName(cursor.getString(cursor.getColumnIndex("matterType")));
                    matter.setOpenDate(cursor.getString(cursor.getColumnIndex("openDate")));
                    matter.setBillRateType(cursor.getString(cursor.getColumnIndex("billRateType")));
                    matter.setBillRateValue(cursor.getString(cursor.getColumnIndex("billRate")));

                    list.add(matter);
                }while(cursor.moveToNext());
            }
            if (!cursor.isClosed()){
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Returns a Matter object in every case. If no row matches or the query fails, the object is
     * returned as the Matter constructor left it, so callers must check its fields rather than
     * test for null. If several rows share the matterId, only the first is copied.
     */
    public Matter getMatterDetails(long matterID){
        String sql = "SELECT * FROM RecentMatters WHERE matterId = " + matterID;

        Matter matter = new Matter();
        Cursor cursor = null;
        try {
            cursor = mDb.rawQuery(sql, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                matter.setMatterId(cursor.getLong(cursor.getColumnIndex("matterId")));
                matter.setContactId(cursor.getLong(cursor.getColumnIndex("contactId")));
                matter.setMatterName(cursor.getString(cursor.getColumnIndex("matterName")));
                matter.setContactName(cursor.getString(cursor.getColumnIndex("contactName")));
                matter.setMatterDetails(cursor.getString(cursor.getColumnIndex("matterDescription")));
                matter.setCurrencyName(cursor.getString(cursor.getColumnIndex("currencyName")));
                matter.setMatterTypeId(cursor.getLong(cursor.getColumnIndex("matterTypeId")));
                matter.setMatterTypeName(cursor.getString(cursor.getColumnIndex("matterType")));
                matter.setOpenDate(cursor.getString(cursor.getColumnIndex("openDate")));
                matter.setBillRateType(cursor.getString(cursor.getColumnIndex("billRateType")));
                matter.setBillRateValue(cursor.getString(cursor.getColumnIndex("billRate")));
            }
            if (!cursor.isClosed()){
                cursor.close();
            }
        }
        return matter;
    }

    /**
     * DELETE removes the rows but does not reset the AUTOINCREMENT counter, so local ids keep
     * growing after the table is refilled; the same holds for the deleteAll methods below.
     */
    public void deleteAllTaskCategories(){
        String sql = "DELETE FROM TaskCategories";
        mDb.execSQL(sql);
    }

    public void deleteAllExpenseCategories(){
        String sql = "DELETE FROM ExpenseCategories";
        mDb.execSQL(sql);
    }

    public void deleteAllStages(){
        String sql = "DELETE FROM Stages";
        mDb.execSQL(sql);
    }

    public void deleteAllRecentMatters(){
        String sql = "DELETE FROM RecentMatters";
        mDb.execSQL(sql);
    }

    /**
     * Removes timers and reminders alike, since both are stored in Activities.
     */
    public void deleteAllActivities(){
        String sql = "DELETE FROM Activities";
        mDb.execSQL(sql);
    }

    /**
     * Deletes every Activities row with this reminderCode, timers included. addNewTimer stores
     * reminderCode 0, so a code of 0 also matches every timer.
     */
    public void deleteReminderEntryByCode(int reminderCode){
        mDb.delete("Activities", "reminderCode = " + reminderCode, null);
    }

    /**
     * Deletes whichever Activities row has this id, whatever its activityFlag.
     */
    public void deleteTimerById(long timerId){
        mDb.delete("Activities", "activityId = " + timerId, null);
    }

    /**
     * id is the ignoredId value returned in the getIgnoredContacts cursor.
     */
    public void deleteIgnoredContactById(int id){
        mDb.delete("IgnoredContacts", "ignoredId = " + id, null);
    }

}
