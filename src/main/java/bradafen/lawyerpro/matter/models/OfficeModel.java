/*
 * Gson model of one office with an id, a name and a default flag. Only the flag has no setter, so
 * it is set only by parsing.
 */
package bradafen.lawyerpro.matter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An office read from "OfficeId", "OfficeName" and "IsDefaultOffice" (a number, 1 for the
 * default office).
 */
public class OfficeModel {
    @Expose
    @SerializedName("OfficeId")
    private String officeId = "0";
    @Expose
    @SerializedName("OfficeName")
    private String officeName = "";
    /**
     * An int left at 0 when the key is absent, so such an office does not count as the default.
     */
    @Expose
    @SerializedName("IsDefaultOffice")
    private int isDefaultOffice;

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

    public int getIsDefaultOffice() {
        return isDefaultOffice;
    }
}
