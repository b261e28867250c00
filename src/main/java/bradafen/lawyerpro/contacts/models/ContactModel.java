package bradafen.lawyerpro.contacts.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of the contact lists. The String fields start as "" because the list adapters call
 * isEmpty() on them without a null check; ContactType is the label ("Company", "Company Contact"
 * or "Individual"), not the id.
 */
public class ContactModel {

    @Expose
    @SerializedName("ContactId")
    private String contactId = "";

    @Expose
    @SerializedName("ContactName")
    private String contactName = "";

    @Expose
    @SerializedName("ContactType")
    private String contactType = "";

    @Expose
    @SerializedName("Email")
    private String email = "";

    @Expose
    @SerializedName("PhoneNumber")
    private String phoneNumber = "";

    @Expose
    @SerializedName("ContactOf")
    private String contactOf = "";

    @Expose
    @SerializedName("TotalRecords")
    private int totalRecords;

    public String getContactId() {
        return contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactType() {
        return contactType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getContactOf() {
        return contactOf;
    }

    public void setContactOf(String contactOf) {
        this.contactOf = contactOf;
    }

    public int getTotalRecords() {
        return totalRecords;
    }
}
