/*
 * Request body carrying month, year, firm token and team id under capitalised JSON keys for Gson.
 * It has setters only, so callers fill it before serialization, and any field left unset stays
 * null.
 */
package bradafen.lawyerpro.dashboard.models;

import com.google.gson.annotations.SerializedName;

public class ChartInput {

    @SerializedName("Month")
    private String month;

    @SerializedName("Year")
    private String year;

    @SerializedName("FirmToken")
    private String firmToken;

    @SerializedName("TeamId")
    private String teamId;

    public void setYear(String year) {
        this.year = year;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setFirmToken(String firmToken) {
        this.firmToken = firmToken;
    }

}
