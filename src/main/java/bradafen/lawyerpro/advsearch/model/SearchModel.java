/*
 * Holds one row of advanced-search result data, filled by Gson from the reply's JSON keys.
 * Contact, matter and timesheet columns share this single flat shape, so a row carries values only
 * for the keys the server sent, and the rest keep their defaults. Nothing here changes a value
 * after parsing; every field is read through its getter.
 */
package bradafen.lawyerpro.advsearch.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchModel {
    /**
     * Total count sent alongside the row data; as an int it reads 0, not null, when the key is
     * missing.
     */
    @Expose
    @SerializedName("TotalRecords")
    private int totalRecords;
    /**
     * Ids are kept as strings, so a numeric JSON value arrives as its text.
     */
    @Expose
    @SerializedName("ContactId")
    private String contactId;
    /**
     * The only string field with a default: it reads "0" when the key is absent, while the other
     * string fields read null.
     */
    @Expose
    @SerializedName("ContactType")
    private String contactType ="0";
    @Expose
    @SerializedName("ClientName")
    private String clientName;
    @Expose
    @SerializedName("Address")
    private String address;
    @Expose
    @SerializedName("ContactNo")
    private String contactNo;
    @Expose
    @SerializedName("City")
    private String city;
    @Expose
    @SerializedName("Industry")
    private String industry;
    @Expose
    @SerializedName("MatterId")
    private String matterId;
    @Expose
    @SerializedName("MatterCode")
    private String matterCode;
    @Expose
    @SerializedName("Client")
    private String client;
    @Expose
    @SerializedName("MatterDetail")
    private String matterDetail;
    @Expose
    @SerializedName("ContactName")
    private String contactName;
    @Expose
    @SerializedName("TransactionLeader")
    private String transactionLeader;
    @Expose
    @SerializedName("Opened")
    private String opened;
    @Expose
    @SerializedName("Status")
    private String status;
    @Expose
    @SerializedName("TimesheetId")
    private String timesheetId;
    @Expose
    @SerializedName("ClientMatter")
    private String clientMatter;
    @Expose
    @SerializedName("Narration")
    private String narration;
    /**
     * A plain string; no set of allowed values is checked here.
     */
    @Expose
    @SerializedName("Type")
    private String type;
    @Expose
    @SerializedName("UserID")
    private String userID;

    public String getUserID() {
        return userID;
    }

    public String getContactId() {
        return contactId;
    }

    public String getContactType() {
        return contactType;
    }

    public String getClientName() {
        return clientName;
    }

    public String getAddress() {
        return address;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getCity() {
        return city;
    }

    public String getIndustry() {
        return industry;
    }

    public String getMatterId() {
        return matterId;
    }

    public String getMatterCode() {
        return matterCode;
    }

    public String getClient() {
        return client;
    }

    public String getMatterDetail() {
        return matterDetail;
    }

    public String getContactName() {
        return contactName;
    }

    public String getTransactionLeader() {
        return transactionLeader;
    }

    public String getOpened() {
        return opened;
    }

    public String getStatus() {
        return status;
    }

    public String getTimesheetId() {
        return timesheetId;
    }

    public String getClientMatter() {
        return clientMatter;
    }

    public String getNarration() {
        return narration;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns 0, not null, for rows that lacked the count key.
     */
    public int getTotalRecords() {
        return totalRecords;
    }
}
