/*
 * A value holder for one result, identified by zip path, file directory, type and url, with a
 * status code, a progress value and an optional error; only status and progress can change after
 * construction.
 */
package app.venus.model;

public class VenusResult {

    public final String zipFilePath;
    public final String venusFileDir;
    public final String venusType;
    public final String url;
    public int status;
    public float progress;
    public final Throwable error;

    /**
     * Progress variant: error is left null.
     */
    public VenusResult(String zipFilePath, String venusFileDir, String venusType, String url, int status,
                       float progress) {
        this(zipFilePath, venusFileDir, venusType, url, status, progress, null);
    }


    /**
     * Error variant: progress is fixed at 0.
     */
    public VenusResult(String zipFilePath, String venusFileDir, String venusType,
                       String url, int status, Throwable error) {
        this(zipFilePath, venusFileDir, venusType, url, status, 0f, error);
    }


    /**
     * The other constructors delegate here, so a new field needs assigning in only one place.
     */
    public VenusResult(String zipFilePath, String venusFileDir, String venusType, String url, int status,
                       float progress, Throwable error) {
        this.zipFilePath = zipFilePath;
        this.venusFileDir = venusFileDir;
        this.venusType = venusType;
        this.url = url;
        this.status = status;
        this.progress = progress;
        this.error = error;
    }

    @Override
    public String toString() {
        return "VenusResult{" +
                "zipFilePath='" + zipFilePath + '\'' +
                ", url='" + url + '\'' +
                ", venusFileDir='" + venusFileDir + '\'' +
                ", venusType='" + venusType + '\'' +
                ", status=" + status +
                ", progress=" + progress +
                '}';
    }
}
