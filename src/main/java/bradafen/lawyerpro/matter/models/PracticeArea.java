/*
 * Gson model of a practice area. Both fields are kept as text.
 */
package bradafen.lawyerpro.matter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Id and name pair read by Gson from "AreaId" and "AreaName".
 */
public class PracticeArea {
    /**
     * "0" and the empty name remain when the JSON lacks the key.
     */
    @Expose
    @SerializedName("AreaId")
    private String areaId = "0";
    @Expose
    @SerializedName("AreaName")
    private String areaName = "";

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
