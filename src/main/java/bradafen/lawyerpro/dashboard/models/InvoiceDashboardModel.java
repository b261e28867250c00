/*
 * Holds the billing summary for the dashboard as strings mapped by Gson from capitalised JSON
 * keys. These are billed, realised, outstanding, unbilled and pre-billed amounts, the date range,
 * activity date, base currency, four percentages and a status image URL. Unlike the other
 * dashboard models, its fields are public and the four main amounts also have setters. Callers can
 * therefore overwrite those four after parsing, while every other field can change only through
 * direct field access.
 */
package bradafen.lawyerpro.dashboard.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InvoiceDashboardModel {

    /**
     * Amounts are text, not numbers. Any arithmetic must parse them and allow for the empty string
     * each field starts with, which Gson leaves in place when a key is absent.
     */
    @SerializedName("BilledAmount")
    @Expose
    public String billedAmount = "";

    @SerializedName("RealisedAmount")
    @Expose
    public String realisedAmount = "";

    @SerializedName("OutstandingAmount")
    @Expose
    public String outstandingAmount = "";

    @SerializedName("UnbilledAmount")
    @Expose
    public String unbilledAmount = "";

    @SerializedName("PreBilledAmount")
    @Expose
    public String preBilledAmount = "";

    @SerializedName("FromDate")
    @Expose
    public String fromDate = "";

    @SerializedName("ToDate")
    @Expose
    public String toDate = "";

    @SerializedName("ActivityDate")
    @Expose
    public String activityDate = "";

    @SerializedName("BaseCurrency")
    @Expose
    public String baseCurrency = "";

    /**
     * Each percentage matches the amount of the same name, except pre-billed, which has no
     * percentage field.
     */
    @SerializedName("TotalBilledAmountPercentage")
    @Expose
    public String totalBilledAmountPercentage = "";

    @SerializedName("TotalRealisedAmountPercentage")
    @Expose
    public String totalRealisedAmountPercentage = "";

    @SerializedName("TotalOutstandingAmountPercentage")
    @Expose
    public String totalOutstandingAmountPercentage = "";

    @SerializedName("TotalUnbilledAmountPercentage")
    @Expose
    public String totalUnbilledAmountPercentage = "";

    @SerializedName("BilledStatusImageURL")
    @Expose
    public String billedStatusImageURL = "";


    public String getBilledAmount() {
        return billedAmount;
    }

    public String getRealisedAmount() {
        return realisedAmount;
    }

    public String getOutstandingAmount() {
        return outstandingAmount;
    }

    public String getUnbilledAmount() {
        return unbilledAmount;
    }

    public String getPreBilledAmount() {
        return preBilledAmount;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getActivityDate() {
        return activityDate;
    }

    public String getBaseCurrency() {
        return baseCurrency;
    }

    public String getTotalBilledAmountPercentage() {
        return totalBilledAmountPercentage;
    }

    public String getTotalRealisedAmountPercentage() {
        return totalRealisedAmountPercentage;
    }

    public String getTotalOutstandingAmountPercentage() {
        return totalOutstandingAmountPercentage;
    }

    public String getTotalUnbilledAmountPercentage() {
        return totalUnbilledAmountPercentage;
    }

    public String getBilledStatusImageURL() {
        return billedStatusImageURL;
    }

    /**
     * Setters exist only for billed, realised, outstanding and unbilled. Each replaces the parsed
     * value directly, with no check on its format.
     */
    public void setBilledAmount(String billedAmount) {
        this.billedAmount = billedAmount;
    }

    public void setRealisedAmount(String realisedAmount) {
        this.realisedAmount = realisedAmount;
    }

    public void setOutstandingAmount(String outstandingAmount) {
        this.outstandingAmount = outstandingAmount;
    }

    public void setUnbilledAmount(String unbilledAmount) {
        this.unbilledAmount = unbilledAmount;
    }
}
