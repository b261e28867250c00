/*
 * Read-only Gson model of a user's access flags and role name. Each boolean is filled from its
 * JSON key and reads false when that key is absent.
 */
package bradafen.lawyerpro.utilities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserAccess {

    @SerializedName("ContactAccess")
    @Expose
    private boolean contactAccess;
    @SerializedName("MatterAccess")
    @Expose
    private boolean matterAccess;
    /**
     * The JSON key EntryPageAccess fills calendarPageAccess, which is read through
     * isCalendarPageAccess.
     */
    @SerializedName("EntryPageAccess")
    @Expose
    private boolean calendarPageAccess;
    @SerializedName("ReviewAccess")
    @Expose
    private boolean reviewAccess;
    @SerializedName("InvoiceAccess")
    @Expose
    private boolean invoiceAccess;
    @SerializedName("MyDashboard")
    @Expose
    private boolean myDashboard;
    @SerializedName("FullDataAccess")
    @Expose
    private boolean fullDataAccess;
    @SerializedName("RateVisibilityAccess")
    @Expose
    private boolean rateVisibilityAccess;
    /**
     * Gson builds this class through its no-arg constructor, so a response without UserRole keeps
     * the empty string rather than null.
     */
    @SerializedName("UserRole")
    @Expose
    private String userRole = "";

    public String getUserRole() {
        return userRole;
    }

    public boolean isCalendarPageAccess() {
        return calendarPageAccess;
    }

    public boolean isContactAccess() {
        return contactAccess;
    }

    public boolean isMatterAccess() {
        return matterAccess;
    }

    public boolean isReviewAccess() {
        return reviewAccess;
    }

    public boolean isInvoiceAccess() {
        return invoiceAccess;
    }

    public boolean isMyDashboard() {
        return myDashboard;
    }

    public boolean isFullDataAccess() {
        return fullDataAccess;
    }

    public boolean getRateVisibilityAccess(){
        return rateVisibilityAccess;
    }
}
