/*
 * Gson model of a user's profile and session data, exposed through plain getters and setters. JSON
 * keys are fixed by @SerializedName, and several differ from the field names. A field can
 * therefore be renamed freely, but changing a key string stops that value from being filled.
 */
package bradafen.lawyerpro.utilities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserDetails {

    @SerializedName("FirstName")
    @Expose
    private String firstName;
    @SerializedName("LastName")
    @Expose
    private String lastName;
    @SerializedName("Email")
    @Expose
    private String emailId;
    /**
     * The rate arrives as a string and is kept as text; nothing here parses it.
     */
    @SerializedName("Rate")
    @Expose
    private String rate;
    @SerializedName("Designation")
    @Expose
    private String designation;
    /**
     * The expiry date is a string in whatever format the JSON holds; no parsing happens here.
     */
    @SerializedName("ExpiryDate")
    @Expose
    private String expiryDate;
    @SerializedName("UserToken")
    @Expose
    private String userToken;
    /**
     * The key intIsVerified fills the long isVerified, and an absent key leaves it at 0.
     */
    @SerializedName("intIsVerified")
    @Expose
    private long isVerified;
    @SerializedName("FirmName")
    @Expose
    private String firmName;

    @SerializedName("CurrencyName")
    @Expose
    private String currencyName;

    @SerializedName("PhotoPath")
    @Expose
    private String photoPath;

  /**
   * RoleName fills userRoleName, which is kept separately from the numeric UserRoleId below.
   */
  @SerializedName("RoleName")
    @Expose
    private String userRoleName;

    @SerializedName("UserRoleId")
    @Expose
    private long userRoleId;

    /**
     * UserId is a string, unlike the long ids around it, so any numeric use requires the caller to
     * parse it.
     */
    @SerializedName("UserId")
    @Expose
    private String userId;

    /**
     * CurrencyId and ParentId are longs that stay 0 when their keys are absent.
     */
    @SerializedName("CurrencyId")
    @Expose
    private long currencyId;

    @SerializedName("ParentId")
    @Expose
    private long parentId;

  /**
   * The key TimeFromTo fills isTimeStuffVisible, a string flag. It stays "0" through the field
   * initializer when the key is absent, since Gson uses the no-arg constructor.
   */
  @Expose
    @SerializedName("TimeFromTo")
    private String isTimeStuffVisible="0";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    public long getUserRoleId() {
        return userRoleId;
    }

    public void setUserRoleId(long userRoleId) {
        this.userRoleId = userRoleId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(long isVerified) {
        this.isVerified = isVerified;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getUserRoleName() {
        return userRoleName;
    }

    public void setUserRoleName(String userRoleName) {
        this.userRoleName = userRoleName;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getFirmName() {
        return firmName;
    }

    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

  /**
   * Returns the raw string: "0" unless the JSON or setIsTimeStuffVisible supplied another value.
   */
  public String getIsTimeStuffVisible() {
        return isTimeStuffVisible;
    }

    public void setIsTimeStuffVisible(String isTimeStuffVisible) {
        this.isTimeStuffVisible = isTimeStuffVisible;
    }
}
