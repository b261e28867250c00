/*
 * Holds one city as an id and display name. Gson maps the CityId and CityName JSON keys to the two
 * fields, and the constructor sets both, so code can build instances without JSON.
 */
package bradafen.lawyerpro.contacts.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class City {

    @Expose
    @SerializedName("CityId")
    private String cityId = "0";

    @Expose
    @SerializedName("CityName")
    private String cityName = "";

    public City(String cityId, String cityName) {
        this.cityId = cityId;
        this.cityName = cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }
}
