/*
 * Holds one row of the advanced-search count reply, filled by Gson from the JSON keys named in the
 * annotations.
 */
package bradafen.lawyerpro.advsearch.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchCountResult {
    @Expose
    @SerializedName("SearchHeaderLabel")
    private String headerLabel ="";
    @Expose
    @SerializedName("SearchHeaderId")
    private int headerId =0;
    /**
     * Stays 0 when the key is absent.
     */
    @Expose
    @SerializedName("TotalRecords")
    private int totalRecords =0;

    public String getHeaderLabel() {
        return headerLabel;
    }

    public int getHeaderId() {
        return headerId;
    }

    public int getTotalRecords() {
        return totalRecords;
    }
}
