/*
 * Gson target for one phone entry from the PhoneId and Phone keys. A new or partly filled instance
 * has id "0" and an empty number, and the setters let code build entries itself.
 */
package bradafen.lawyerpro.contacts.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhoneModel {

    @Expose
    @SerializedName("PhoneId")
    public String phoneId = "0";

    @Expose
    @SerializedName("Phone")
    public String phone = "";

    public String getPhoneId() {
        return phoneId;
    }

    public String getPhone() {
        return phone;
    }


    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
