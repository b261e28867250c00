/*
 * Gson-mapped record for one leave entry returned by the leave-details service, with each field
 * bound to a JSON key through @SerializedName. It has no setters, so values come only from
 * deserialization or the field initializers. Ids and day counts stay strings, and
 * AddEditLeaveScreen compares them as text.
 */
package bradafen.lawyerpro.leave.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LeaveModel {

    /**
     * Plain int, so it reads 0 when the key is absent rather than using a string default.
     */
    @Expose
    @SerializedName("TotalRecords")
    private int totalRecords;
    @Expose
    @SerializedName("LeaveId")
    private String leaveId = "0";
    /**
     * Kept as text; AddEditLeaveScreen parses it with the app's shared date formatter, so it must
     * match that formatter's pattern.
     */
    @Expose
    @SerializedName("FromDate")
    private String fromDate = "";
    @Expose
    @SerializedName("ToDate")
    private String toDate = "";
    @Expose
    @SerializedName("LeaveType")
    private String leaveType = "";
    @Expose
    @SerializedName("IsLeave")
    private String isLeave = "";
    @Expose
    @SerializedName("UserName")
    private String userName = "";
    @Expose
    @SerializedName("Reason")
    private String reason = "";
    @Expose
    @SerializedName("Office")
    private String office = "";
    /**
     * Compared by string equality with Office ids to pick the spinner entry, so "5" and "05" would
     * not match.
     */
    @Expose
    @SerializedName("OfficeId")
    private String officeId = "0";
    @Expose
    @SerializedName("NoOfDays")
    private String noOfDays = "0";
    @Expose
    @SerializedName("Status")
    private String status = "";

    public String getLeaveId() {
        return leaveId;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public String getIsLeave() {
        return isLeave;
    }

    public String getUserName() {
        return userName;
    }

    public String getReason() {
        return reason;
    }

    public String getOffice() {
        return office;
    }

    public String getStatus() {
        return status;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public String getOfficeId() {
        return officeId;
    }

    public String getNoOfDays() {
        return noOfDays;
    }
}
