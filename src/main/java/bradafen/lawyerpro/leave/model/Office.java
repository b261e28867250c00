/*
 * Plain holder of an office id and name that Gson fills from "OfficeId" and "OfficeName".
 */
package bradafen.lawyerpro.leave.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Office {

    @Expose
    @SerializedName("OfficeId")
    private String officeId = "0";
    @Expose
    @SerializedName("OfficeName")
    private String officeName = "";

    public String getOfficeId() {
        return officeId;
    }

    public void setOfficeId(String officeId) {
        this.officeId = officeId;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }
}
