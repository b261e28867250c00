/*
 * Holds a company's id and name for Gson. The id defaults to "0" and the name to "".
 */
package bradafen.lawyerpro.contacts.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Company {

    /**
     * "0" is the value until JSON or setCompanyId supplies one.
     */
    @Expose
    @SerializedName("CompanyId")
    private String companyId = "0";

    @Expose
    @SerializedName("CompanyName")
    private String companyName = "";

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
