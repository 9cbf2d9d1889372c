/*
 * Carries one snapshot of a batch download: a DownloadStatus code, an overall progress fraction,
 * the per-file success and failure results, and an optional error. The error-only constructor
 * leaves both result lists null.
 */
package app.download;

import java.util.List;

public class BatchResult {

    public final int status;

    public float progress;

    /**
     * In the final SUCCESS snapshot this holds the collected last result of each file, and
     * failureResults is null.
     */
    public final List<DownloadResult2> successResults;

    public final List<DownloadResult2> failureResults;

    /** 可能存在的错误原因 */
    public final Throwable error;

    public BatchResult(int status, int total, float progress, List<DownloadResult2> successResults, List<DownloadResult2> failureResults) {
        this.progress = progress;
        this.successResults = successResults;
        this.failureResults = failureResults;
        this.status = status;
        this.error = null;
    }

    public BatchResult(int status, int total, float progress, List<DownloadResult2> successResults, List<DownloadResult2> failureResults, Throwable error) {
        this.progress = progress;
        this.successResults = successResults;
        this.failureResults = failureResults;
        this.status = status;
        this.error = error;
    }

    public BatchResult(int status, int total, float progress, Throwable error) {
        this(status, total, progress, null, null, error);
    }
}
