/*
 * Gson target for matter counts on the dashboard: all, open, closed, new and inactive as ints. It
 * also holds two status image URLs, two percentages, the date range and the activity date as
 * strings, all read through getters.
 */
package bradafen.lawyerpro.dashboard.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MatterDashboardModel {

    /**
     * Each count stays 0 if its key is absent from the JSON, so a zero here cannot be told apart
     * from a missing value.
     */
    @SerializedName("All")
    @Expose
    private int all;

    @SerializedName("Open")
    @Expose
    private int open;

    @SerializedName("Closed")
    @Expose
    private int closed;

    /**
     * The JSON key New is stored in newCount because new is a reserved word in Java and cannot
     * name a field.
     */
    @SerializedName("New")
    @Expose
    private int newCount;

    @SerializedName("InActive")
    @Expose
    private int inActive;

    @SerializedName("NewMatterStatusImageURL")
    @Expose
    private String newMatterStatusImageURL = "";

    @SerializedName("OtherMatterStatusImageURL")
    @Expose
    private String otherMatterStatusImageURL = "";

    /**
     * Percentages are strings holding whatever the JSON sent. They start empty, so a missing key
     * yields an empty string rather than null.
     */
    @SerializedName("TotalHourMattersPercentage")
    @Expose
    private String totalHourMattersPercentage = "";

    @SerializedName("TotalOtherMattersPercentage")
    @Expose
    private String totalOtherMattersPercentage = "";

    @SerializedName("FromDate")
    @Expose
    private String fromDate = "";

    @SerializedName("ToDate")
    @Expose
    private String toDate = "";

    @SerializedName("ActivityDate")
    @Expose
    private String activityDate = "";

    public int getAll() {
        return all;
    }

    public int getOpen() {
        return open;
    }

    public int getClosed() {
        return closed;
    }

    public int getNewCount() {
        return newCount;
    }

    public int getInActive() {
        return inActive;
    }

    public String getNewMatterStatusImageURL() {
        return newMatterStatusImageURL;
    }

    public String getOtherMatterStatusImageURL() {
        return otherMatterStatusImageURL;
    }

    public String getTotalHourMattersPercentage() {
        return totalHourMattersPercentage;
    }

    public String getTotalOtherMattersPercentage() {
        return totalOtherMattersPercentage;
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
}
