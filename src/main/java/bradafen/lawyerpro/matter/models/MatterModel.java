/*
 * Gson-mapped summary of a matter with title, client, open and close dates and a total count,
 * read-only after parsing. Its keys differ from MatterDetails: matterId is filled from intMatterId
 * and the title from MatterTitel, spelled as in the annotation.
 */
package bradafen.lawyerpro.matter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MatterModel {
    @Expose
    @SerializedName("intMatterId")
    private String matterId;
    @Expose
    @SerializedName("MatterTitel")
    private String matterTitle;
    @Expose
    @SerializedName("ClientName")
    private String clientName;
    @Expose
    @SerializedName("Opened")
    private String openedDate;
    @Expose
    @SerializedName("CloseDate")
    private String closedDate;
    @Expose
    @SerializedName("TotalRecords")
    private int totalRecords;

    /**
     * All text fields start as "" so keys absent from the JSON read as empty, not null.
     */
    public MatterModel() {
        this.matterId = "";
        this.matterTitle = "";
        this.clientName = "";
        this.openedDate = "";
        this.closedDate = "";
        this.totalRecords = 0;
    }

    public int getTotalRecords() {
        return totalRecords;
    }

    public String getMatterId() {
        return matterId;
    }

    public String getMatterTitle() {
        return matterTitle;
    }

    public String getClientName() {
        return clientName;
    }

    public String getOpenedDate() {
        return openedDate;
    }

    public String getClosedDate() {
        return closedDate;
    }

}
