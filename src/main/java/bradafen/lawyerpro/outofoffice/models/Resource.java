/*
 * Gson model of a resource with a text id and a name. The id has no setter, so only parsing or its
 * "0" default sets it.
 */
package bradafen.lawyerpro.outofoffice.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A resource of an out-of-office request, read from "ResourceId" and "ResourceName".
 */
public class Resource {

  @SerializedName("ResourceId")
  @Expose
  private String resourceId = "0";

  @SerializedName("ResourceName")
  @Expose
  private String resourceName = "";

  public String getResourceId() {
    return resourceId;
  }

  public String getResourceName() {
    return resourceName;
  }

  /**
   * The name can be changed after parsing, but the id cannot.
   */
  public void setResourceName(String resourceName) {
    this.resourceName = resourceName;
  }
}
