/*
 * Gson target for a contact list reply: the TotalRecords count and the Contacts array. Missing
 * keys leave totalRecords at 0 and contacts as an empty list.
 */
package bradafen.lawyerpro.contacts.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContactsResponse {

    @Expose
    @SerializedName("TotalRecords")
    public int totalRecords;

    @Expose
    @SerializedName("Contacts")
    public ArrayList<ContactModel> contacts = new ArrayList<>();

    public int getTotalRecords() {
        return totalRecords;
    }

    public ArrayList<ContactModel> getContacts() {
        return contacts;
    }
}
