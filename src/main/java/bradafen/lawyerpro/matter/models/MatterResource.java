package bradafen.lawyerpro.matter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A resource that can be put on a matter, read from "ResourceId" and "ResourceName".
 */
public class MatterResource {
    @Expose
    @SerializedName("ResourceId")
    private String resourceId = "0";
    @Expose
    @SerializedName("ResourceName")
    private String resourceName = "";

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * The name is what the resource field shows when a suggestion is picked, since the adapter's
     * filter turns the chosen item into text with toString().
     */
    @Override
    public String toString() {
        return resourceName;
    }
}
