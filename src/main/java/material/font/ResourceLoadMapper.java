/*
 * Turns the final download result into an unzip of the downloaded file into unzipDir, clearing the
 * directory first when clearDir is set. It emits {url, filePath, unzipDir} through ResultPacker.
 * The file unzipped is downloadResult.filePath, while the emitted filePath is the one given to the
 * constructor.
 */
package material.font;

import app.download.DownloadResult2;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public final class ResourceLoadMapper implements Function<DownloadResult2, ObservableSource<Object[]>> {
    public final String unzipDir;
    public final boolean clearDir;
    public final String url;
    public final String filePath;

    public ResourceLoadMapper(String unzipDir, boolean clearDir, String url, String filePath) {
        this.unzipDir = unzipDir;
        this.clearDir = clearDir;
        this.url = url;
        this.filePath = filePath;
    }

    @Override
    public ObservableSource<Object[]> apply(DownloadResult2 downloadResult) throws Exception {
        return MaterialResUtils.unzipResource(downloadResult.filePath, unzipDir, clearDir)
                .map(new ResultPacker(this));
    }
}
