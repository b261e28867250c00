/*
 * Holds one task category as mutable fields with setters, most of them with getters; nothing is
 * computed or checked, so a value comes back exactly as it was set. Text fields start as "" so a
 * category filled only in part returns empty text rather than null, unless a setter was given
 * null.
 */
package bradafen.lawyerpro.utilities;

/**
 * A task category from the SOAP service or the local TaskCategories table.
 */
public class TaskCategory {

    private long categoryId;
    private String categoryName = "";
    /**
     * Kept as text, not a number, so no parsing or rounding happens here; a caller doing
     * arithmetic must parse it itself.
     */
    private String rate = "";
    private String narration = "";
    private long rateTypeId;
    private String rateType = "";
    private String matterRateType = "";
    private String blendedRate = "";

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getNarration() {
        return narration;
    }

    public void setNarration(String narration) {
        this.narration = narration;
    }

    public long getRateTypeId() {
        return rateTypeId;
    }

    public void setRateTypeId(long rateTypeId) {
        this.rateTypeId = rateTypeId;
    }

    public String getRateType() {
        return rateType;
    }

    public void setMatterRateType(String matterRateType) {
        this.matterRateType = matterRateType;
    }

    public void setBlendedRate(String blendedRate) {
        this.blendedRate = blendedRate;
    }
}
