/*
 * Plain holder of one leave row with a getter and setter for each field. Apart from the numeric
 * id, every field is text that starts empty. Dates, day counts and status therefore keep whatever
 * format the service sends; nothing here parses or checks them.
 */
package bradafen.lawyerpro.utilities;

/**
 * One leave request row from the SOAP service.
 */
public class Leave {

    /**
     * 0 until setLeaveId is called.
     */
    private long leaveId;
    /**
     * Dates are not parsed here, so comparing or sorting them needs parsing by the caller.
     */
    private String fromDate = "";
    private String toDate = "";
    private String leaveType = "";
    private String reason = "";
    private String status = "";
    private String remark = "";
    private String resourceName = "";
    /**
     * Kept as text rather than a number, so any sum of days needs parsing first.
     */
    private String days = "";
    private String approver = "";
    /**
     * Empty until a value is set.
     */
    private String approvalDate = "";

    public long getLeaveId() {
        return leaveId;
    }

    public void setLeaveId(long leaveId) {
        this.leaveId = leaveId;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getApprover() {
        return approver;
    }

    public void setApprover(String approver) {
        this.approver = approver;
    }

    public String getApprovalDate() {
        return approvalDate;
    }

    public void setApprovalDate(String approvalDate) {
        this.approvalDate = approvalDate;
    }
}
