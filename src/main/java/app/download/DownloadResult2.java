/*
 * Immutable record of one file download step: url, destination path, DownloadStatus code, byte
 * counts and an optional error. LOADING results carry bytes read so far against the content
 * length, and the FAILURE results built by the manager have zero counts and an error.
 */
package app.download;

/**
 * 下载返回的结果
 */
public class DownloadResult2<T> {


    @Override public String toString() {
        return "RequestResult{" +
                "filePath='" + filePath + '\'' +
                ", url='" + url + '\'' +
                ", status=" + status +
                ", total=" + total +
                ", progress=" + progress +
                '}';
    }

    public final String url;

    public final String filePath;

    public final int status;

    /**
     * The content length from the response; it is -1 when the length is unknown, which
     * BatchDownloadTask treats as no usable total.
     */
    public final long total;

    public final long progress;


    /** 可能存在的错误原因 */
    public final Throwable error;

    public DownloadResult2(String filePath, String url, int status, long total,  long progress) {
        this.filePath = filePath;
        this.url = url;
        this.status = status;
        this.total = total;
        this.progress = progress;
        this.error = null;
    }

    public DownloadResult2(String filePath, String url, int status, long total,  long progress, Throwable error) {
        this.filePath = filePath;
        this.url = url;
        this.status = status;
        this.total = total;
        this.progress = progress;
        this.error = error;
    }

    public DownloadResult2(String filePath, String url, int status,  Throwable error) {
        // Chains through the total-only constructor, so total and progress are both 0.
        this(filePath, url, status, 0, error);
    }

    public DownloadResult2(String filePath, String url, int status,  long total, Throwable error) {
        this(filePath, url, status, total,0, error);
    }
}
