/*
 * Gson-mapped id and name of one matter type, both starting as "" and changeable through setters.
 */
package bradafen.lawyerpro.matter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MatterType {
    @Expose
    @SerializedName("MatterTypeId")
    private String matterTypeId;
    @Expose
    @SerializedName("MatterTypeName")
    private String matterTypeName;

    /**
     * Empty defaults mean a key missing from the JSON yields "" instead of null after parsing.
     */
    public MatterType() {
        this.matterTypeId = "";
        this.matterTypeName = "";
    }

    public String getMatterTypeId() {
        return matterTypeId;
    }

    public void setMatterTypeId(String matterTypeId) {
        this.matterTypeId = matterTypeId;
    }

    public String getMatterTypeName() {
        return matterTypeName;
    }

    public void setMatterTypeName(String matterTypeName) {
        this.matterTypeName = matterTypeName;
    }
}
