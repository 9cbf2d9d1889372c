/*
 * Picks a cloud uploader lazily from the remote "cloud_brand" setting and forwards both upload
 * calls to it. The choice is made on the first upload and cached in the uploader field, so later
 * config changes do not switch this instance. Choosing GCS also routes the upload library's debug
 * and info logs to the app logger.
 */
package app.core.service;

import com.ai.fly.base.service.FileUploadService;
import com.dralavo.storage.upload.aliyun.AliyunUploader;
import com.dralavo.storage.upload.core.Uploader;
import com.dralavo.storage.upload.gcs.GcsUploader;

import app.remoteconfig.RemoteConfigCenter;
import app.upload.log.LogDelegate;
import app.upload.log.Logger;
import app.upload.log.UploadResult;

import io.reactivex.Observable;

import org.jetbrains.annotations.NotNull;

import tv.athena.annotation.ServiceRegister;

@ServiceRegister(serviceInterface = FileUploadService.class)
public class FileUploadServiceImpl implements FileUploadService {

    public Uploader uploader;

    public final Uploader selectUploader() {
        // Matching ignores case; "gcs", a missing value and any unknown brand all give GCS, and
        // only "aliyun" gives the Aliyun uploader.
        String brand = RemoteConfigCenter.INSTANCE.getString("cloud_brand", "gcs");

        if ("gcs".equalsIgnoreCase(brand)) {
            return createGcsUploader();
        } else if ("aliyun".equalsIgnoreCase(brand)) {
            return AliyunUploader.INSTANCE;
        }
        return createGcsUploader();
    }

    public final Uploader createGcsUploader() {
        // The delegate is installed each time this runs; getUploader reaches this only while its
        // field is null.
        Logger.INSTANCE.setLogDelegate(new LogDelegate() {
            @Override
            public void logDebug(@NotNull String tag, @NotNull String message) {
                app.log.Logger.logDebug(tag, message);
            }

            @Override
            public void logInfo(@NotNull String tag, @NotNull String message) {
                app.log.Logger.logInfo(tag, message);
            }
        });
        return GcsUploader.INSTANCE;
    }

    @Override
    public Observable<UploadResult> uploadFile(String localUrl) {
        return getUploader().uploadFile(localUrl);
    }

    @Override
    public Observable<UploadResult> uploadFileWithProgress(String localUrl) {
        return getUploader().uploadFileWithProgress(localUrl);
    }

    public final void logUploaderName() {
        Uploader uploader = this.uploader;
        if (uploader != null) {
            app.log.Logger.logInfo("FileUploadService", uploader.getClass().getName());
        }
    }

    public final Uploader getUploader() {
        if (uploader != null) {
            return uploader;
        }
        uploader = selectUploader();
        // Logged only on the call that makes the choice, not on later cached calls.
        logUploaderName();
        return uploader;
    }
}
