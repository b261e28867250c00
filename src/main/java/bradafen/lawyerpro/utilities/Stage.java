package bradafen.lawyerpro.utilities;

/**
 * A case stage from the SOAP service or the local Stages table.
 */
public class Stage {

    private long stageId;
    private String stageName = "";

    public long getStageId() {
        return stageId;
    }

    public void setStageId(long stageId) {
        this.stageId = stageId;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }
}
