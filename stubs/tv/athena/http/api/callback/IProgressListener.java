// Stand-in for tv.athena.http.api.callback.IProgressListener of the athena HTTP SDK:
// onProgress(total, done) reports bytes written of an upload.
package tv.athena.http.api.callback;

public interface IProgressListener {
    void onProgress(long total, long done);
}
