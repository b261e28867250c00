/*
 * Carries one entry as plain mutable fields behind setters and getters and holds no logic, so
 * every value comes back exactly as it was set, and keeping related fields consistent is left to
 * the code that fills the object. Ids and timer values are longs and counts are ints, all 0 until
 * set, while dates, times, amounts and rates are kept as text. Several facts are held twice, such
 * as activityDate beside activityDateMillis and beside day, month and year, and nothing here keeps
 * the copies in step.
 */
package bradafen.lawyerpro.utilities;

import java.io.Serializable;

/**
 * One time sheet, expense, case status, reminder or timer entry, as the SOAP service and the local
 * database give it. Serializable, so it travels as the "time_case" extra. Text fields start as ""
 * because screens compare them without a null check.
 */
public class TimeCaseEntry implements Serializable {

    /**
     * Fixed, so changing the fields does not change the stream identity; an entry written before a
     * String field was added reads back with that field null, not "", because deserialization
     * skips the field initializers.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All ids are 0 until a setter runs; the class cannot tell an unset id from an id of 0.
     */
    private long timeCaseId;
    private long matterId;
    private long projectId;
    private long categoryId;
    private long stageId;
    private long nextStageId;
    private long parentTimeId;
    private long activityDateMillis;
    /**
     * Stored as given and not tied to timerState or duration, so code that starts, pauses or stops
     * a timer must update these along with the state.
     */
    private long timerStartTime;
    private long timerElapsedTime;
    /**
     * 1 running, -1 paused, 0 stopped.
     */
    private int timerState;
    /**
     * UtilsAndConstants keys a reminder alarm by this number and cancels it by the same number,
     * and it uses -1 to -4 for its daily master-list alarms on the same receiver, so a code in
     * that range would share an alarm with one of those.
     */
    private int reminderCode;
    /**
     * No rule here ties billableMinutes to workedMinutes; getFormattedMinutes shows such a count
     * as "HH:MM", 130 giving "02:10".
     */
    private int workedMinutes;
    private int billableMinutes;
    /**
     * "Time", "Expense", "CaseStatus", "Reminder" or "Timer".
     */
    private String activityFlag = "";
    private String billStatus = "";
    private String billRateType = "";
    /**
     * Kept as text like amount and the dates, so no parsing or rounding happens in this class.
     */
    private String rate = "";
    private String currencyName = "";
    /**
     * "HH:MM:SS".
     */
    private String duration = "";
    private String startTime = "";
    private String endTime = "";
    private String activityDate = "";
    /**
     * Held apart from activityDate and activityDateMillis; a caller changing the date must set all
     * of them.
     */
    private String day = "";
    private String month = "";
    private String year = "";
    private String contactName = "";
    private String matterName = "";
    private String category = "";
    private String courtName = "";
    private String projectName = "";
    private String amount = "";
    private String userName = "";
    private String stageName = "";
    private String deviceFlag = "";
    private String note = "";
    /**
     * The next-step values sit beside note, activityDate and stageId as separate fields and are
     * set independently of them.
     */
    private String nextNote = "";
    private String nextActivityDate = "";
    private String ipAddress = "";
    private String resourceIds = "";
    private String attachment = "";

    public long getTimeCaseId() {
        return timeCaseId;
    }

    public void setTimeCaseId(long timeCaseId) {
        this.timeCaseId = timeCaseId;
    }

    public long getMatterId() {
        return matterId;
    }

    public void setMatterId(long matterId) {
        this.matterId = matterId;
    }

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getStageId() {
        return stageId;
    }

    public void setStageId(long stageId) {
        this.stageId = stageId;
    }

    public long getNextStageId() {
        return nextStageId;
    }

    public void setNextStageId(long nextStageId) {
        this.nextStageId = nextStageId;
    }

    public long getParentTimeId() {
        return parentTimeId;
    }

    public void setParentTimeId(long parentTimeId) {
        this.parentTimeId = parentTimeId;
    }

    public long getActivityDateMillis() {
        return activityDateMillis;
    }

    public void setActivityDateMillis(long activityDateMillis) {
        this.activityDateMillis = activityDateMillis;
    }

    public long getTimerStartTime() {
        return timerStartTime;
    }

    public void setTimerStartTime(long timerStartTime) {
        this.timerStartTime = timerStartTime;
    }

    public long getTimerElapsedTime() {
        return timerElapsedTime;
    }

    public void setTimerElapsedTime(long timerElapsedTime) {
        this.timerElapsedTime = timerElapsedTime;
    }

    public int getTimerState() {
        return timerState;
    }

    /**
     * Any int is accepted; only 1, -1 and 0 have the meanings noted on the field.
     */
    public void setTimerState(int timerState) {
        this.timerState = timerState;
    }

    public int getReminderCode() {
        return reminderCode;
    }

    public void setReminderCode(int reminderCode) {
        this.reminderCode = reminderCode;
    }

    public int getWorkedMinutes() {
        return workedMinutes;
    }

    public void setWorkedMinutes(int workedMinutes) {
        this.workedMinutes = workedMinutes;
    }

    public int getBillableMinutes() {
        return billableMinutes;
    }

    public void setBillableMinutes(int billableMinutes) {
        this.billableMinutes = billableMinutes;
    }

    public String getActivityFlag() {
        return activityFlag;
    }

    /**
     * Stores the argument as is; passing null would replace the "" default that screens rely on to
     * compare this flag without a null check.
     */
    public void setActivityFlag(String activityFlag) {
        this.activityFlag = activityFlag;
    }

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }

    public String getBillRateType() {
        return billRateType;
    }

    public void setBillRateType(String billRateType) {
        this.billRateType = billRateType;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Not checked against "HH:MM:SS" and not computed from startTime and endTime; the caller
     * supplies a matching string.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getActivityDate() {
        return activityDate;
    }

    public void setActivityDate(String activityDate) {
        this.activityDate = activityDate;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getMatterName() {
        return matterName;
    }

    public void setMatterName(String matterName) {
        this.matterName = matterName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCourtName() {
        return courtName;
    }

    public void setCourtName(String courtName) {
        this.courtName = courtName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public void setDeviceFlag(String deviceFlag) {
        this.deviceFlag = deviceFlag;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNextNote() {
        return nextNote;
    }

    public void setNextNote(String nextNote) {
        this.nextNote = nextNote;
    }

    public String getNextActivityDate() {
        return nextActivityDate;
    }

    public void setNextActivityDate(String nextActivityDate) {
        this.nextActivityDate = nextActivityDate;
    }

    public String getIPAddress() {
        return ipAddress;
    }

    public void setIPAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getResourceIds() {
        return resourceIds;
    }

    /**
     * Takes the whole value as one string; nothing here splits or validates it.
     */
    public void setResourceIds(String resourceIds) {
        this.resourceIds = resourceIds;
    }

    public String getAttachment() {
        return attachment;
    }

    /**
     * Like the other setters, stores a null argument as is.
     */
    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }
}
