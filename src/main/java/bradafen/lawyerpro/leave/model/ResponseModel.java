/*
 * Gson-mapped result of the add/edit leave call, where responseCode holds the service's status as
 * a string that the caller compares with "200".
 */
package bradafen.lawyerpro.leave.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseModel {

    @Expose
    @SerializedName("ResponseCode")
    private String responseCode = "0";
    @Expose
    @SerializedName("Message")
    private String message = "";

    public String getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }
}
