/*
 * Carries one contact's details as Gson reads them: identity and company strings plus lists of
 * addresses, emails and phones. The implicit no-argument constructor runs the field initializers,
 * so a key missing from the JSON leaves an empty string or an empty list rather than null. Fields
 * are public, and the getters return the same objects, including the live lists.
 */
package bradafen.lawyerpro.contacts.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContactDetailsResponse {

    @Expose
    @SerializedName("ContactType")
    public String contactType = "";

    @Expose
    @SerializedName("CompanyId")
    public String companyId = "";

    @Expose
    @SerializedName("CompanyName")
    public String companyName = "";

    @Expose
    @SerializedName("Code")
    public String code = "";

    @Expose
    @SerializedName("FirstName")
    public String firstName = "";

    @Expose
    @SerializedName("MiddleName")
    public String middleName = "";

    @Expose
    @SerializedName("LastName")
    public String lastName = "";

    /**
     * Filled from the NameTitle key; the Id suffix appears only in the Java name.
     */
    @Expose
    @SerializedName("NameTitle")
    public String nameTitleId = "";

    @Expose
    @SerializedName("AddressList")
    public ArrayList<AddressModel> addressList = new ArrayList<>();

    @Expose
    @SerializedName("EmailList")
    public ArrayList<EmailModel> emailList = new ArrayList<>();

    @Expose
    @SerializedName("PhoneList")
    public ArrayList<PhoneModel> phoneList = new ArrayList<>();

    public String getContactType() {
        return contactType;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCode() {
        return code;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNameTitleId() {
        return nameTitleId;
    }

    public ArrayList<AddressModel> getAddressList() {
        return addressList;
    }

    public ArrayList<EmailModel> getEmailList() {
        return emailList;
    }

    public ArrayList<PhoneModel> getPhoneList() {
        return phoneList;
    }
}
