package bradafen.lawyerpro.leave.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Resource {

    @Expose
    @SerializedName("ResourceId")
    private String resourceId = "0";
    @Expose
    @SerializedName("ResourceName")
    private String resourceName = "";

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * The name is what the resource filter field shows when a suggestion is picked, since the
     * adapter's filter turns the chosen item into text with toString().
     */
    @Override
    public String toString() {
        return resourceName;
    }
}
