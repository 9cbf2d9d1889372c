/*
 * RxJava map step that stores one file path's uploaded url in the owning FeedbackServiceImpl cache
 * and passes the result on unchanged.
 */
package app.cleanup;

import app.upload.log.UploadResult;

import io.reactivex.functions.Function;

public final class UploadResultMapper implements Function<UploadResult, UploadResult> {

    public final FeedbackServiceImpl service;
    public final String filePath;

    public UploadResultMapper(FeedbackServiceImpl service, String filePath) {
        this.service = service;
        this.filePath = filePath;
    }

    @Override
    public final UploadResult apply(UploadResult result) {
        service.cacheResult(filePath, result);
        return result;
    }
}
