/*
 * Holds a team's id and name as Gson maps them. The id starts as "0" and the name as "".
 */
package bradafen.lawyerpro.dashboard.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Team {

    /**
     * The default is "0" when the JSON has no TeamId.
     */
    @Expose
    @SerializedName("TeamId")
    private String teamId = "0";

    @Expose
    @SerializedName("TeamName")
    private String teamName = "";

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }
}
