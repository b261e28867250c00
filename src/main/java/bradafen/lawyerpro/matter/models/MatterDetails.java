/*
 * Holds one matter as read from JSON by Gson: each field is filled from the key named in its
 * SerializedName, and the getters only read. The no-argument constructor sets ids to "0" and text
 * to "", and Gson uses it when building an instance, so a key missing from the response leaves
 * that default rather than null. The same blank instance is what MattersAdapter appends as its
 * loading footer.
 */
package bradafen.lawyerpro.matter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MatterDetails {
    /**
     * Expose only has effect when the Gson instance is built to exclude fields without it.
     */
    @Expose
    @SerializedName("MatterId")
    private String matterId;
    /**
     * Two matter identifiers are read from distinct keys, MatterId and IntMatterID, both as text.
     */
    @Expose
    @SerializedName("IntMatterID")
    private String intMatterId;
    @Expose
    @SerializedName("ClientId")
    private String clientId;
    @Expose
    @SerializedName("ClientName")
    private String clientName;
    /**
     * Separate from ClientName; MattersAdapter displays this one on the client line.
     */
    @Expose
    @SerializedName("Client")
    private String client;
    @Expose
    @SerializedName("MatterTypeId")
    private String matterTypeId;
    @Expose
    @SerializedName("MatterTypeName")
    private String matterTypeName;
    @Expose
    @SerializedName("MatterTitle")
    private String matterTitle;
    @Expose
    @SerializedName("OpenDate")
    private String openDate;
    @Expose
    @SerializedName("PracticeAreaId")
    private String practiceAreaId;
    @Expose
    @SerializedName("OfficeId")
    private String officeId;
    @Expose
    @SerializedName("Details")
    private String details;
    @Expose
    @SerializedName("PartnerId")
    private String partnerId;
    @Expose
    @SerializedName("TransactionLeaderId")
    private String transactionLeaderId;
    @Expose
    @SerializedName("Remark")
    private String remark;
    /**
     * The only number field; it stays 0 when the response lacks the key.
     */
    @Expose
    @SerializedName("TotalRecords")
    private int totalRecords;

    public MatterDetails() {
        this.matterId = "0";
        this.intMatterId = "0";
        this.clientId = "0";
        this.clientName = "";
        this.client = "";
        // Unlike the other ids, the matter type id defaults to "" rather than "0".
        this.matterTypeId = "";
        this.matterTypeName = "";
        this.matterTitle = "";
        this.openDate = "";
        this.practiceAreaId = "0";
        this.officeId = "0";
        this.details = "";
        this.partnerId = "0";
        this.transactionLeaderId = "0";
        this.remark = "";
        this.totalRecords = 0;
    }

    public String getMatterId() {
        return matterId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public String getMatterTypeId() {
        return matterTypeId;
    }

    public String getMatterTitle() {
        return matterTitle;
    }

    public String getOpenDate() {
        return openDate;
    }

    public String getPracticeAreaId() {
        return practiceAreaId;
    }

    public String getOfficeId() {
        return officeId;
    }

    public String getDetails() {
        return details;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getTransactionLeaderId() {
        return transactionLeaderId;
    }

    public String getRemark() {
        return remark;
    }

    public String getClient() {
        return client;
    }

    public String getMatterTypeName() {
        return matterTypeName;
    }

    public String getIntMatterId() {
        return intMatterId;
    }

    public int getTotalRecords() {
        return totalRecords;
    }
}
