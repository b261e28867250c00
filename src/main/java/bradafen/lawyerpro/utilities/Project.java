/*
 * Plain holder of a project's numeric id and name. The id is 0 and the name empty until the
 * setters are called.
 */
package bradafen.lawyerpro.utilities;

/**
 * A project of a matter, from the SOAP service.
 */
public class Project {

    private long projectId;
    private String projectName = "";

    public long getProjectId() {
        return projectId;
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
