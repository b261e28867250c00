/*
 * Holds a name title id and label mapped from TitleId and TitleName. The no-argument constructor
 * lets Gson or callers create an instance whose id starts as "0" and whose name starts empty, then
 * fill it through the setters.
 */
package bradafen.lawyerpro.contacts.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NameTitle {

    @Expose
    @SerializedName("TitleId")
    private String titleId = "0";

    @Expose
    @SerializedName("TitleName")
    private String titleName = "";

    public NameTitle() {
    }

    public String getTitleId() {
        return titleId;
    }

    public String getTitleName() {
        return titleName;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }
}
