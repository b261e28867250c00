/*
 * Gson target for the contact dashboard figures: four int counts of contacts and clients, plus
 * strings for a status image URL, the date range, the activity date and two percentages. Values
 * are read back through getters only.
 */
package bradafen.lawyerpro.dashboard.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContactDashboardModel {

    /**
     * Int counts stay 0 when their key is missing from the JSON. The String fields below start as
     * empty strings for the same case, because Gson builds the object through the implicit
     * no-argument constructor, so the initializers run first.
     */
    @SerializedName("TotalContacts")
    @Expose
    private int totalContacts;

    @SerializedName("TotalClients")
    @Expose
    private int totalClients;

    @SerializedName("ActiveClient")
    @Expose
    private int activeClient;

    @SerializedName("NewClients")
    @Expose
    private int newClients;

    @SerializedName("NewClientsStatusImageURL")
    @Expose
    private String newClientsStatusImageURL = "";

    @SerializedName("FromDate")
    @Expose
    private String fromDate = "";

    @SerializedName("ToDate")
    @Expose
    private String toDate = "";

    @SerializedName("ActivityDate")
    @Expose
    private String activityDate = "";

    /**
     * Percentages arrive as text and are returned unparsed, so numeric use must parse them and
     * cope with the empty default.
     */
    @SerializedName("TotalActivePercentage")
    @Expose
    private String totalActivePercentage = "";

    @SerializedName("NewClientGrowthPercentage")
    @Expose
    private String newClientGrowthPercentage = "";

    public int getTotalContacts() {
        return totalContacts;
    }

    public int getTotalClients() {
        return totalClients;
    }

    public int getActiveClient() {
        return activeClient;
    }

    public int getNewClients() {
        return newClients;
    }

    public String getNewClientsStatusImageURL() {
        return newClientsStatusImageURL;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getActivityDate() {
        return activityDate;
    }

    public String getTotalActivePercentage() {
        return totalActivePercentage;
    }

    public String getNewClientGrowthPercentage() {
        return newClientGrowthPercentage;
    }
}
