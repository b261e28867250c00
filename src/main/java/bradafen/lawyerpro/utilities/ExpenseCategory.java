/*
 * Plain holder of an expense category: a numeric id, a name and a narration. All three have
 * setters, but only id and name have getters.
 */
package bradafen.lawyerpro.utilities;

/**
 * An expense category from the SOAP service or the local ExpenseCategories table.
 */
public class ExpenseCategory {

    /**
     * 0 until setCategoryId is called.
     */
    private long categoryId;
    private String categoryName = "";
    /**
     * Stored through setNarration but not readable through this class.
     */
    private String narration = "";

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

    public void setNarration(String narration) {
        this.narration = narration;
    }
}
