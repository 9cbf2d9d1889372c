/*
 * Replaces an image component's picture with a server-styled version before passing it on. process
 * checks that a style and output path are set and that the input image exists; a pool thread then
 * uploads the image, asks the server to make the styled image, polls for the result and downloads
 * it to the output path. Success forwards the component, each failure in processImage calls
 * onFailure, and a cancellation seen during the job returns without calling the callback.
 */
package videoeditor.handler;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.component.InputImageComponent;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.serviceimage.ServerImageService;

import app.jalvevan.JalveVan;
import app.common.util.thread.ThreadUtils;
import app.download.DownloadApi;
import app.download.DownloadListener2;
import app.download.DownloadResult2;
import app.api.exchange.ExchangeMakeResponse;

import java.io.File;

import app.log.Logger;

import tv.athena.util.NetworkUtils;

/**
 * 服务侧图片处理
 */
public class InputServerImageHandler2 extends ComponentHandler<InputImageComponent> {

  public Context context;

  public String resDir;

  /**
   * Taken from JalveVan at construction; when it is null, process forwards the component without
   * server work.
   */
  public ServerImageService serverImageApi;

  public InputServerImageHandler2(Context context, String resDir) {
    this.context = context.getApplicationContext();
    this.resDir = resDir;
    serverImageApi = JalveVan.getInstance().getServerImage();
  }

  /**
   * Runs on a pool thread; the result goes to serverPath resolved against resDir, so the
   * downloaded image lands in the resource directory.
   */
  private void processInBackground(InputBean inputBean, File inputImageFile,
      InputImageComponent component, EditCallback editA) {
    String outputImagePath = VideoEditOptions.getResAbsolutePath(resDir, inputBean.serverPath);
    File outputImageFile = new File(outputImagePath);
    processImage(inputImageFile, outputImageFile, component, editA);
  }


  @Override
  public void process(@NonNull InputImageComponent component, EditCallback callback) {
    if (serverImageApi == null) {
      forward(component, callback);
      return;
    }

    InputBean inputBean = component.getInputBean();

    if (!needServerImage(inputBean)) {
      // no need
      Logger.info("InputServerImageHandler", "handleBySelf() no need server image.");
      forward(component, callback);
      return;
    }
    Logger.info("InputServerImageHandler", "handleBySelf() needServerImage.");

    Uri inputImageUri = component.getImageUri();

    // A missing input image is not an error here: the component is forwarded unchanged, as when no
    // server image is needed.
    File inputImageFile = inputImageUri == null ? null : new File(inputImageUri.getPath());
    //noinspection ConstantConditions
    if (inputImageFile == null
        || !inputImageFile.exists()
        || serverImageApi == null) {
      Logger.info("InputServerImageHandler", "handleBySelf() inputImageFile=" + inputImageFile);
      Logger.info("InputServerImageHandler", "handleBySelf() mService=" + serverImageApi);
      Logger.info("InputServerImageHandler", "handleBySelf() no need server image.");
      // error
      forward(component, callback);
      return;
    }

    Logger.info("InputServerImageHandler", "handleBySelf() runInPoolThread.");
    // Upload, polling and download block, so they run on a pool thread and process returns at
    // once.
    ThreadUtils.runInPool(() -> processInBackground(inputBean, inputImageFile, component, callback));
  }

  /**
   * Both values must be non-empty: the style is sent to the server and the path receives the
   * result.
   */
  public final boolean needServerImage(InputBean inputBean) {
    Logger.info("InputServerImageHandler",
        "serverStyle=" + inputBean.serverStyle + ", serverPath=" + inputBean.serverPath);
    return !TextUtils.isEmpty(inputBean.serverStyle) && !TextUtils.isEmpty(inputBean.serverPath);
  }

  /**
   * Blocks the calling thread through upload, make request and polling; the download itself
   * finishes in a listener. Cancellation is checked after each network call and at each poll, and
   * ends the job without calling the callback.
   */
  public final void processImage(File inputImageFile, File outputImageFile,
      @NonNull InputImageComponent component, EditCallback callback) {
    Logger.info("InputServerImageHandler", "process() uploadImage start.");
    String urlPath = serverImageApi.uploadImage(inputImageFile);

    if (callback.isCanceled()) {
      Logger.info("InputServerImageHandler", "process() cancel after uploadImage");
      return;
    }

    // The upload counts only when it returns an http or https URL; otherwise the else branch
    // reports a failure whose message depends on network state.
    if (urlPath != null && URLUtil.isNetworkUrl(urlPath)) {
      // 上传成功，访问服务侧
      Logger.info("InputServerImageHandler", "process() makeImageByServer start." + urlPath);
      String mServerToken = serverImageApi.makeImageByServer(urlPath, component.getInputBean().serverStyle);
      if (callback.isCanceled()) {
        Logger.info("InputServerImageHandler", "process() cancel after makeImageByServer");
        return;
      }
      // Without a token there is nothing to poll, so the job fails here.
      if (mServerToken == null) {
        JalveVan.getInstance().getStatistics().recordValue("ServerImageHandlerFailed", "获取token失败");
        Logger.info("InputServerImageHandler", "process() Failed to get image from server!");
        callback.onFailure(component, new VideoEditException("Failed to get image from server", "Failed to get image from server!"));
        return;
      }

      Logger.info("InputServerImageHandler", "process() queryServerImageState start.");

      // 访问服务侧结果
      ExchangeMakeResponse.ExchangeMakeData result = null;

      // Polls every 3 s until a non-zero makeCode arrives or 30 s have passed since start; if each
      // query returned at once, queries would run at 0, 3, ..., 30 s, eleven in all.
      long start = System.currentTimeMillis();
      int count = 1;
      while (true) {
        Logger.info("InputServerImageHandler", "process() queryServerImageState count=" + (count++));

        if (callback.isCanceled()) {
          Logger.info("InputServerImageHandler", "process() queryServerImageState is canceled");
          return;
        }

        result = serverImageApi.queryServerImageState(mServerToken);

        if (callback.isCanceled()) {
          Logger.info("InputServerImageHandler", "process() queryServerImageState is canceled");
          return;
        }

        // 30s超时
        if (System.currentTimeMillis() - start >= 30 * 1000
            || (result != null && result.makeCode != 0)) {
          break;
        }
        // 三秒查询一次,睡一睡
        SystemClock.sleep(3000);
      }

      // A makeCode of 0 keeps the loop polling, so reaching here with null or 0 is treated as a
      // timeout; 1 is success and any other value is an error code.
      if (result != null && result.makeCode != 0) {
        // 已有结果
        if (result.makeCode == 1) {
          // 服务器返回了正确值
          String imageUrl = result.url;
          // Even with makeCode 1 the result URL must be http or https before anything is
          // downloaded.
          if (!URLUtil.isNetworkUrl(imageUrl)) {
            // not ok
            JalveVan.getInstance().getStatistics().recordValue("ServerImageHandlerFailed", "url不正确");
            Logger.info("InputServerImageHandler",
                "process() queryServerImageState Get empty image url from server.");
            callback.onFailure(component, new VideoEditException("Get empty image url from server.",
                "Get empty image url from server."));
            return;
          }

          Logger.info("InputServerImageHandler", "process() result " + result);
          // download image
          DownloadApi.init(component.getAppContext());
          // The downloader is initialised with the component's app context first. In both listener
          // methods the download is cancelled by token before anything else, and the listener's
          // result parameter shadows the outer poll result.
          DownloadApi.download(result, result.url, outputImageFile.getAbsolutePath(),
              new DownloadListener2<DownloadResult2>() {
                @Override
                public void onSuccess(Object token, DownloadResult2 result) {
                  DownloadApi.cancel(token);
                  if (callback.isCanceled()) {
                    Logger.info("InputServerImageHandler",
                        "process() download image success, but listener is canceled! ");
                    return;
                  }
                  // The component is forwarded only when the output file exists after the
                  // download; otherwise a failure is reported.
                  if (outputImageFile.exists()) {
                    Logger.info("InputServerImageHandler", "process() download image success.");
                    forward(component, callback);
                    JalveVan.getInstance().getStatistics().onEvent("ServerImageHandlerSuccess");
                  } else {
                    Logger.info("InputServerImageHandler", "process() download image not exist.");
                    callback.onFailure(component, new VideoEditException(
                        "Downloaded image not exist.", "Downloaded image not exist."));
                  }
                }

                @Override
                public void onFailure(Object token, DownloadResult2 result) {
                  DownloadApi.cancel(token);
                  Logger.warn("InputServerImageHandler", "process() download image failed.",
                      result.error);
                  JalveVan.getInstance().getStatistics().recordValue("ServerImageHandlerFailed", "下载图片失败");
                  // Records the error message, or a fixed text when the result carries no error.
                  JalveVan.getInstance().getStatistics().recordValue("ServerImageHandlerDownloadResult", result.error == null ? "未知错误" : result.error.getMessage());
                  callback.onFailure(component, new VideoEditException("Failed to download image from server", "Failed to download image from server"));
                }
              });
          return;
        } else {
          // 服务器方返回错误码
          JalveVan.getInstance().getStatistics().recordValue("ServerImageHandlerFailed", "错误码" + result.makeCode);
          Logger.info("InputServerImageHandler",
              "process() queryServerImageState failed makeCode=" + result.makeCode);
          // The first text adds the service's message for this code; the second carries only the
          // code.
          callback.onFailure(component, new VideoEditException(
              "Get image from server failed." + serverImageApi.getMsgByCode(result.makeCode) + "(" + result.makeCode
                  + ")",
              "Get image from server failed(" + result.makeCode + ")"));
        }
      } else {
        // 超时
        JalveVan.getInstance().getStatistics().recordValue("ServerImageHandlerFailed", "超时");
        Logger.info("InputServerImageHandler", "process() queryServerImageState timeout and abort");
        callback.onFailure(component, new VideoEditException("Get image from server timeout",
            "Get image from server timeout!"));
      }
    } else {
      JalveVan.getInstance().getStatistics().recordValue("ServerImageHandlerFailed", "上传图片失败");
      // An upload failure is reported with a message that depends on whether a network connection
      // exists.
      if (!NetworkUtils.isNetworkConnected(context)) {
        // network error
        Logger.info("InputServerImageHandler",
            "process() Upload image failed! Network is not available.");
        callback.onFailure(component, new VideoEditException(
            "Upload image failed! Network is not available.", "Upload image failed."));
      } else {
        Logger.info("InputServerImageHandler", "process() Upload image failed! Network is available.");
        callback.onFailure(component,
            new VideoEditException("Upload image failed.", "Upload image failed!"));
      }
    }
  }
}
