/*
 * Holds one out-of-office request as read from the service's JSON, with each field tied to its
 * JSON key by its SerializedName and exposed only through getters. Fields start as empty strings,
 * "0", zero or an empty list, so keys absent from the JSON keep those starting values.
 */
package bradafen.lawyerpro.outofoffice.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OutOfOfficeModel {

  @SerializedName("RequestId")
  @Expose
  private String requestId = "0";

  @SerializedName("UserName")
  @Expose
  private String userNames = "";

  @SerializedName("FromDate")
  @Expose
  private String fromDate = "";

  @SerializedName("ToDate")
  @Expose
  private String toDate = "";

  @SerializedName("FromTime")
  @Expose
  private String fromTime = "";

  @SerializedName("ToTime")
  @Expose
  private String toTime = "";

  @SerializedName("IsClientOrOffice")
  @Expose
  private String isClientOrOffice = "";

  @SerializedName("ClientMatterName")
  @Expose
  private String clientMatterName = "";

  @SerializedName("Remarks")
  @Expose
  private String remarks = "";

  @SerializedName("ActivityFor")
  @Expose
  private String activityFor = "";

  @SerializedName("Resources")
  @Expose
  private ArrayList<Resource> resources = new ArrayList<>();

  @SerializedName("TotalRecords")
  @Expose
  private int totalRecords;

  @SerializedName("ActivityFromDate")
  @Expose
  private String activityFromDate = "";

  @SerializedName("MatterId")
  @Expose
  private String matterId = "";

  @SerializedName("MatterName")
  @Expose
  private String matterName = "";

  public String getRequestId() {
    return requestId;
  }

  public String getUserNames() {
    return userNames;
  }

  public String getFromDate() {
    return fromDate;
  }

  public String getToDate() {
    return toDate;
  }

  public String getFromTime() {
    return fromTime;
  }

  public String getToTime() {
    return toTime;
  }

  public String getIsClientOrOffice() {
    return isClientOrOffice;
  }

  public String getClientMatterName() {
    return clientMatterName;
  }

  public String getRemarks() {
    return remarks;
  }

  /**
   * Returns the list held by this model itself, so changes made through it change the model.
   */
  public ArrayList<Resource> getResources() {
    return resources;
  }

  public int getTotalRecords() {
    return totalRecords;
  }

  public String getActivityFromDate() {
    return activityFromDate;
  }

  public String getMatterId() {
    return matterId;
  }

  public String getMatterName() {
    return matterName;
  }

  public String getActivityFor() {
    return activityFor;
  }
}
