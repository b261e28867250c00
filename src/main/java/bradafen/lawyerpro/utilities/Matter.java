/*
 * Plain serializable holder for one matter record, with ids and flag as long and text, dates and
 * rates as String. Values are exposed through getters and setters with no validation or
 * conversion. Unset longs read as 0 and unset strings as null.
 */
package bradafen.lawyerpro.utilities;

import java.io.Serializable;

public class Matter implements Serializable {

    /**
     * With the UID fixed at 1L, Java serialization still reads streams written before fields
     * changed: fields missing from the stream get their defaults (0 or null), and extra ones in
     * the stream are dropped.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Numeric ids stay 0 until a setter assigns them.
     */
    private long matterId;
    private long matterFlag;
    private long currencyId;
    private long matterTypeId;
    private String contactName;
    private String matterName;
    private String matterDetails;
    private String matterNumber;
    private String currencyName;
    private String matterTypeName;
    /**
     * The open date is kept as text in whatever format the caller supplies; nothing here parses
     * it.
     */
    private String openDate;
    /**
     * Bill rate type and value are both strings, so a numeric rate is neither parsed nor checked
     * here.
     */
    private String billRateType;
    private String billRateValue;
    private long contactId;

    public long getMatterId() {
        return matterId;
    }

    public void setMatterId(long matterId) {
        this.matterId = matterId;
    }

    public long getMatterFlag() {
        return matterFlag;
    }

    public void setMatterFlag(long matterFlag) {
        this.matterFlag = matterFlag;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    public long getMatterTypeId() {
        return matterTypeId;
    }

    public void setMatterTypeId(long matterTypeId) {
        this.matterTypeId = matterTypeId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getMatterName() {
        return matterName;
    }

    public void setMatterName(String matterName) {
        this.matterName = matterName;
    }

    public String getMatterDetails() {
        return matterDetails;
    }

    public void setMatterDetails(String matterDetails) {
        this.matterDetails = matterDetails;
    }

    public String getMatterNumber() {
        return matterNumber;
    }

    public void setMatterNumber(String matterNumber) {
        this.matterNumber = matterNumber;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getMatterTypeName() {
        return matterTypeName;
    }

    public void setMatterTypeName(String matterTypeName) {
        this.matterTypeName = matterTypeName;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public String getBillRateType() {
        return billRateType;
    }

    public void setBillRateType(String billRateType) {
        this.billRateType = billRateType;
    }

    public String getBillRateValue() {
        return billRateValue;
    }

    public void setBillRateValue(String billRateValue) {
        this.billRateValue = billRateValue;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }
}
