/*
 * One invoice row as Gson reads it from JSON: a record count, identifiers, matter, client, date
 * and the money columns. All of them are exposed through getters only.
 */
package bradafen.lawyerpro.dashboard.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Invoice {

    /**
     * Stays 0 when the JSON lacks this key. The String fields start as empty strings, which Gson
     * keeps when their keys are absent, since the implicit no-argument constructor runs the
     * initializers.
     */
    @SerializedName("TotalRecords")
    @Expose
    private int totalRecords;

    @SerializedName("intInvoiceId")
    @Expose
    private String intInvoiceId = "";

    @SerializedName("InvoiceNo")
    @Expose
    private String invoiceNo = "";

    @SerializedName("UserId")
    @Expose
    private String userId = "";

    @SerializedName("Matter")
    @Expose
    private String matter = "";

    @SerializedName("Client")
    @Expose
    private String client = "";

    @SerializedName("Date")
    @Expose
    private String date = "";

    /**
     * Amount, Received, Due and Unallocated hold money as text, so any sum or comparison needs
     * parsing and must handle the empty default.
     */
    @SerializedName("Amount")
    @Expose
    private String amount = "";

    @SerializedName("Received")
    @Expose
    private String received = "";

    @SerializedName("Due")
    @Expose
    private String due = "";

    @SerializedName("Unallocated")
    @Expose
    private String unallocated = "";

    public int getTotalRecords() {
        return totalRecords;
    }

    public String getIntInvoiceId() {
        return intInvoiceId;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public String getUserId() {
        return userId;
    }

    public String getMatter() {
        return matter;
    }

    public String getClient() {
        return client;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getReceived() {
        return received;
    }

    public String getDue() {
        return due;
    }

    public String getUnallocated() {
        return unallocated;
    }
}
