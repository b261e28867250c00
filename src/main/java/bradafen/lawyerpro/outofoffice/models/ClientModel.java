package bradafen.lawyerpro.outofoffice.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A suggestion row read from "ClientId" and "ClientName". The matter search of the out-of-office
 * screen sends matters in the same shape: the matter id as ClientId and its "client - matter" label
 * as ClientName.
 */
public class ClientModel {

  @SerializedName("ClientId")
  @Expose
  private String clientId = "0";

  @SerializedName("ClientName")
  @Expose
  private String clientName = "";

  public String getClientId() {
    return clientId;
  }

  public void setClientId(String clientId) {
    this.clientId = clientId;
  }

  public String getClientName() {
    return clientName;
  }

  public void setClientName(String clientName) {
    this.clientName = clientName;
  }
}
