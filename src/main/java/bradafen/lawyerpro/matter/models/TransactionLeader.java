package bradafen.lawyerpro.matter.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A transaction leader read from "LeaderId", "LeaderName" and "TeamNames" (the leader's teams as
 * one text, shown under the spinner when not blank).
 */
public class TransactionLeader {
    @Expose
    @SerializedName("LeaderId")
    private String leaderId = "0";
    @Expose
    @SerializedName("LeaderName")
    private String leaderName = "";
    @Expose
    @SerializedName("TeamNames")
    private String teamNames = "";

    public String getLeaderId() {
        return leaderId;
    }

    public void setLeaderId(String leaderId) {
        this.leaderId = leaderId;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public void setLeaderName(String leaderName) {
        this.leaderName = leaderName;
    }

    public String getTeamNames() {
        return teamNames;
    }
}
