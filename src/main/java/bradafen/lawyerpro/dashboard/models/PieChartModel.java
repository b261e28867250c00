/*
 * One pie-chart slice as Gson reads it: a label and its percentage, both strings that stay null
 * when the JSON omits them.
 */
package bradafen.lawyerpro.dashboard.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PieChartModel {

    @SerializedName("Label")
    @Expose
    private String label;

    @SerializedName("Percentage")
    @Expose
    private String percentage;

    public String getLabel() {
        return label;
    }

    public String getPercentage() {
        return percentage;
    }
}
