/*
 * Plain holder of one call's fields with getters and setters. It does no parsing, checking or
 * conversion of its own.
 */
package bradafen.lawyerpro.utilities;

/**
 * One phone call, as the call log gives it and the CallLog and IgnoredContacts tables keep it.
 */
public class CallLogModel {

    /**
     * No setter exists, so callId stays 0 on objects filled through the setters.
     */
    private int callId;
    private String contactId = "";
    /**
     * Kept as the raw int from the call log; nothing here maps it to a name.
     */
    private int callType;
    private String phoneNumber = "";
    private String name = "";
    private long logTime;
    /**
     * Kept as text, so any arithmetic on a duration needs parsing first.
     */
    private String duration = "";

    public int getCallId() {
        return callId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLogTime() {
        return logTime;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
