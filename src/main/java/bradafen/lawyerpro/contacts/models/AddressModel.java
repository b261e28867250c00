/*
 * Holds one contact address as Gson reads and writes it. Ids are strings, and "0" is the default
 * for an id that has not been set. The post code sits under "PostCode" but is reached as pinCode.
 * Country and city names have no setters, so only JSON fills them, while their ids can be set.
 */
package bradafen.lawyerpro.contacts.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One address of a contact. The post code is read from "PostCode", the key the save request sends
 * it back under. A new address keeps AddressId "0".
 */
public class AddressModel {

    /**
     * Stays "0" for an address that has not been saved, unless setAddressId replaces it.
     */
    @Expose
    @SerializedName("AddressId")
    private String addressId = "0";

    @Expose
    @SerializedName("Address")
    private String address = "";

    /**
     * "0" until a country is chosen. setCountryId does not change countryName.
     */
    @Expose
    @SerializedName("CountryId")
    private String countryId = "0";

    @Expose
    @SerializedName("CountryName")
    private String countryName = "";

    @Expose
    @SerializedName("CityId")
    private String cityId = "0";

    @Expose
    @SerializedName("CityName")
    private String cityName = "";

    /**
     * Read and written under "PostCode" whatever the Java name.
     */
    @Expose
    @SerializedName("PostCode")
    private String pinCode = "";

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * The city id has a setter, but the city name does not; they are not kept in step here.
     */
    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }
}
