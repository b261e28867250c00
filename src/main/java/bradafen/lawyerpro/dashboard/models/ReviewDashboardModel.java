/*
 * Gson target for the time review figures: available and utilized hours as strings, an int count
 * of active matters, two status image URLs, the date range and two percentages. All of them are
 * read through getters only.
 */
package bradafen.lawyerpro.dashboard.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReviewDashboardModel {

    /**
     * Hours come as text, so comparing available against utilized hours needs parsing. It must
     * also handle the empty default that remains when a key is missing.
     */
    @SerializedName("AvailableHours")
    @Expose
    private String availableHours = "";

    @SerializedName("UtilizedHours")
    @Expose
    private String utilizedHours = "";

    /**
     * The only int in this model; it is 0 when the JSON omits ActiveMatters.
     */
    @SerializedName("ActiveMatters")
    @Expose
    private int activeMatters;

    @SerializedName("ActiveUtilizedStatusImageURL")
    @Expose
    private String activeUtilizedStatusImageURL = "";

    @SerializedName("ActiveMattersStatusImageURL")
    @Expose
    private String activeMattersStatusImageURL = "";

    @SerializedName("FromDate")
    @Expose
    private String fromDate = "";

    @SerializedName("ToDate")
    @Expose
    private String toDate = "";

    @SerializedName("ActivityDate")
    @Expose
    private String activityDate = "";

    @SerializedName("TotalUtilizationPercentage")
    @Expose
    private String totalUtilizationPercentage = "";

    /**
     * Annotation strings must match the JSON keys exactly, including case. Renaming a Java field
     * is harmless, but changing one of these strings stops that value from being filled.
     */
    @SerializedName("NewMatterGrowthPercentage")
    @Expose
    private String newMatterGrowthPercentage = "";

    public String getAvailableHours() {
        return availableHours;
    }

    public String getUtilizedHours() {
        return utilizedHours;
    }

    public int getActiveMatters() {
        return activeMatters;
    }

    public String getActiveUtilizedStatusImageURL() {
        return activeUtilizedStatusImageURL;
    }

    public String getActiveMattersStatusImageURL() {
        return activeMattersStatusImageURL;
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

    public String getTotalUtilizationPercentage() {
        return totalUtilizationPercentage;
    }

    public String getNewMatterGrowthPercentage() {
        return newMatterGrowthPercentage;
    }
}
