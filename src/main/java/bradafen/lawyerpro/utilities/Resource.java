/*
 * Holds a resource's numeric id, name, designation and a selected flag. Only id and name can be
 * read back; designation and selected have setters alone.
 */
package bradafen.lawyerpro.utilities;

/**
 * A resource (firm member) from the SOAP service.
 */
public class Resource {

    private long resourceId;
    private String resourceName = "";
    private String designation = "";
    /**
     * false until setSelected is called.
     */
    private boolean selected;

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
