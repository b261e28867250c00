/*
 * Holds one country id and name, mapped by Gson from CountryId and CountryName. The constructor
 * sets both, and with no setters the values stay as constructed.
 */
package bradafen.lawyerpro.contacts.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Country {

    @Expose
    @SerializedName("CountryId")
    private String countryId = "0";

    @Expose
    @SerializedName("CountryName")
    private String countryName = "";

    public Country(String countryId, String countryName) {
        this.countryId = countryId;
        this.countryName = countryName;
    }

    public String getCountryId() {
        return countryId;
    }


    public String getCountryName() {
        return countryName;
    }
}
