/*
 * Gson target for one email entry (EmailId, Email); a missing key leaves an empty string, since
 * the implicit constructor runs the initializers.
 */
package bradafen.lawyerpro.contacts.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmailModel {

    @Expose
    @SerializedName("EmailId")
    public String emailId = "";

    @Expose
    @SerializedName("Email")
    public String email = "";

    public String getEmailId() {
        return emailId;
    }

    public String getEmail() {
        return email;
    }
}
