/*
 * Runs an input component's server-side effect job on a pool thread and then passes the component
 * to the next handler. processBean fills the input config, uploads local files, requests a token,
 * polls until the make result is ready and copies the returned values into the output config.
 * dispatchOutput then downloads returned files into the resource directory and writes returned
 * text into effect JSON files, after which completeUpdate forwards the component. The callback
 * field is shared with the progress timer: onValue passes progress on only while it is set, and
 * completeUpdate, reportError and abortTask clear it.
 */
package videoeditor.handler;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.component.BaseInputComponent;
import com.yy.bi.videoeditor.component.InputStringComponent;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.serverapi.ServerAPIService;

import app.jalvevan.JalveVan;
import app.api.check.CheckResponse;
import app.api.check.TokenResponse;
import app.api.check.UrlResponse;
import app.video.editor.JsonReplaceUtils;
import app.media.util.FileUtils;
import app.media.util.IntAnimator;
import app.media.util.TextWrapper;
import app.common.util.thread.ThreadUtils;
import app.download.BatchResult;
import app.download.DownloadApi;
import app.download.DownloadListener2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.log.Logger;

import tv.athena.util.NetworkUtils;
import tv.athena.util.RuntimeInfo;

/**
 * 服务侧特效处理
 */
public class InputServerHandler<T extends BaseInputComponent<?>> extends ComponentHandler<T> implements
    IntAnimator.UpdateListener {

  /**
   * Set by processBean and cleared by completeUpdate, reportError and abortTask; processBean
   * checks it for null to tell that requestToken has already reported a failure.
   */
  public EditCallback callback;

  /**
   * Started by processBean and cancelled by abortTask or completeUpdate, both on the main thread;
   * its values arrive in onValue.
   */
  public IntAnimator progressTimer = new IntAnimator();

  public Context context;

  public String resDir;

  public ServerAPIService serverApi;

  public InputServerHandler(Context context, String resDir) {
    this.context = context.getApplicationContext();
    this.resDir = resDir;
    serverApi = JalveVan.getInstance().getServerApi();
  }


  /**
   * Pool-thread entry point; the raw component is cast back to T, which holds because process
   * schedules it only with its own T argument.
   */
  private void runProcess(BaseInputComponent component, InputBean inputBean,EditCallback editA) {
    processBean((T)component, inputBean, editA);
  }


  private void stopProgress() {
    progressTimer.cancelAnimator();
  }

  private void completeProgress() {
    progressTimer.cancelAnimator();
  }

  private void startProgress() {
    // The 98 here matches the value downloadFiles reports directly before downloading;
    // completeUpdate reports 100 at the end.
    progressTimer.configure(0, 98, 60 * 1000, this);
    progressTimer.start();
  }

  /**
   * Polls with the token until the make result is ready, then returns what applyMakeResults
   * returns, blocking the pool thread meanwhile. A successful response with a positive next-check
   * value, in seconds, sleeps that long and polls again, so 3 waits 3000 ms; a successful one with
   * params and a next-check of 0 or less ends the wait. Returns false after an error report, or
   * after abortTask on cancellation.
   */
  public final boolean waitForMakeResult(String token, InputBean.ServerOutputCfg outputCfg,
      T component, EditCallback callback) {
    while (!callback.isCanceled()) {
      CheckResponse res = serverApi.query(token);
      int waitSeconds = res.getNextCheck();
      if (res.isSuccess()) {
        if (res.hasParams()) {
          if (waitSeconds <= 0) {
            return applyMakeResults(outputCfg, component, callback, res.data.makeResult.params);
          }
        }
        if (waitSeconds > 0) {
          SystemClock.sleep(waitSeconds * 1000);
          continue;
        }
      }
      // Reached for any failed response, and also for a successful one with neither params nor a
      // positive next-check value.
      Logger.error("InputServerHandler", "Make failed. " + res.message + "(" + res.code + ").");
      reportError("Make failed. " + res.message + "(" + res.code + ").", component, callback);
      JalveVan.getInstance().getStatistics().recordValue("ServerApiFailed",
          "query_result_" + res.code);
      return false;
    }
    if (callback.isCanceled()) {
      abortTask();
    }
    return false;
  }

  /**
   * Returns the token from the start request. On a failed response or missing data it reports an
   * error and returns null; since reportError clears the callback field, processBean can tell this
   * apart from an empty token that was never reported.
   */
  public final String requestToken(String aiType, InputBean.ServerInputCfg inputCfg, T component,
      EditCallback callback) {
    TokenResponse res = serverApi.requestApi(aiType, inputCfg);
    if (!res.isSuccess()) {
      Logger.error("InputServerHandler", "request() code=" + res.code + ", msg=" + res.message);
      reportError("Request error. " + res.message + "(" + res.code + ").", component, callback);
      JalveVan.getInstance().getStatistics().recordValue("ServerApiFailed",
          "request_error_" + res.code);
      return null;
    }

    if (res.data == null) {
      Logger.error("InputServerHandler", "request() res.data == null");
      reportError("Network error. " + res.message + "(" + res.code + ").", component, callback);
      JalveVan.getInstance().getStatistics().recordValue("ServerApiFailed",
          "request_data_null_" + res.code);
      return null;
    }
    return res.data.token;
  }

  /**
   * Writes each returned text into its effect JSON file, then completes through completeUpdate; an
   * empty list completes at once. The first param with no content, no effect path, no keys, an
   * unreadable file or a failed rewrite stops the job with an error, and files rewritten for
   * earlier params stay changed.
   */
  public final void updateParams(List<InputBean.ServerOutputCfg.Param> params, T component,
      EditCallback callback) {

    if (callback.isCanceled()) {
      abortTask();
      Logger.info("InputServerHandler", "updateText() failed and listener is canceled! ");
      return;
    }

    if (params.size() <= 0) {
      completeUpdate(component, callback);
      return;
    }

    for (InputBean.ServerOutputCfg.Param param : params) {
      if (param.content == null) {
        Logger.error("InputServerHandler", "param.content == null");
        reportError("content is null", component, callback);
        return;
      }

      boolean uploadLibraryById = param.effectPath != null && param.keys != null && !param.keys.isEmpty();
      if (!uploadLibraryById) {
        Logger.error("InputServerHandler", "effectPath=" + param.effectPath);
        int keysSize = param.keys == null ? 0 : param.keys.size();
        Logger.error("InputServerHandler", "keysSize=" + keysSize);
        reportError("Params error.", component, callback);
        return;
      }

      String effectFile = VideoEditOptions.getResAbsolutePath(resDir, param.effectPath);
      String json = FileUtils.readAsString(effectFile);
      if (json == null) {
        Logger.error("InputServerHandler", param.effectPath + " can not convert to json");
        reportError(context.getString(R.string.video_editor_read_file_error), component, callback);
        return;
      }
      String content = param.content;
      // Only multiline params longer than the wrap length are wrapped: with autoWrapLength 10, a
      // 14-character text is wrapped and a 10-character one is kept.
      if (param.multiline == 1 && content.length() > param.autoWrapLength) {
        // 多行
        content = TextWrapper.Companion.wrapText(param.content, param.autoWrapLength);
      }
      try {
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();

        // The keys are turned into a JsonArray by serialising them with Gson and parsing the
        // result, which is the form replaceJsonValuesFromString is given.
        String keyString = gson.toJson(param.keys, List.class);
        JsonArray keysArray = parser.parse(keyString).getAsJsonArray();

        JsonElement root = parser.parse(json);
        JsonReplaceUtils.replaceJsonValuesFromString(content, root, keysArray);

        String changedJson = gson.toJson(root);
        FileUtils.writeStringToFile(effectFile, changedJson);

      } catch (Exception e) {
        JalveVan.getInstance().getReport()
            .reportError(e);
        reportError(context.getString(R.string.video_editor_replace_word_fail), component, callback);
        return;
      }
    }

    completeUpdate(component, callback);
  }

  /**
   * Uploads each file param that has a local path and stores the returned URL as its remoteUrl.
   * Stops at the first failed upload with an error report and returns false; params uploaded
   * before it keep their remoteUrl.
   */
  public final boolean uploadFiles(InputBean.ServerInputCfg inputCfg, T component, EditCallback callback) {
    for (InputBean.ServerInputCfg.Param param : inputCfg.params) {
      if (param.isFileType() && param.localPath != null) {
        File file = new File(param.localPath);
        UrlResponse res = serverApi.upload(file);
        // An upload counts only when the response succeeds, has data and its URL is an http or
        // https URL.
        if (res.isSuccess() && res.data != null && URLUtil.isNetworkUrl(res.data.url)) {
          param.remoteUrl = res.data.url;
        } else {
          Logger.error("InputServerHandler", "upload() code=" + res.code + ", msg=" + res.message);
          reportError("Failed to upload file." + "(" + res.code + ")", component, callback);
          JalveVan.getInstance().getStatistics().recordValue("ServerApiFailed",
              "upload_error_" + res.code);
          return false;
        }
      }
    }
    return true;
  }

  @Override
  public void onValue(int value) {
    // The field is read once into a local, so another thread setting it to null between the check
    // and the call cannot cause a NullPointerException.
    EditCallback callback = this.callback;
    if (callback != null) {
      callback.onProgress(value);
    }
  }

  @Override
  public void process(@NonNull T component, EditCallback callback) {
    if (serverApi == null) {
      forward(component, callback);
      return;
    }

    InputBean inputBean = component.getInputBean();

    if (!needServerProcess(inputBean)) {
      // no need
      Logger.info("InputServerHandler", "handleBySelf() no need to process.");
      forward(component, callback);
      return;
    }

    Logger.info("InputServerHandler", "handleBySelf() runInPoolThread.");

    // The job blocks on network calls and sleeps, so it runs on a pool thread and process returns
    // at once.
    ThreadUtils.runInPool(() -> runProcess(component, inputBean, callback));
  }

  /**
   * Splits output params by type: file params are downloaded to their resource paths, text params
   * are applied by updateParams afterwards, and params of neither type are ignored. localPaths and
   * remoteUrls are filled together, so index i in each refers to the same param.
   */
  public final void dispatchOutput(String token, InputBean.ServerOutputCfg outputCfg, T component,
      EditCallback callback) {

    List<String> localPaths = new ArrayList<>();
    List<String> remoteUrls = new ArrayList<>();
    List<InputBean.ServerOutputCfg.Param> updateParams = new ArrayList<>();

    for (InputBean.ServerOutputCfg.Param param : outputCfg.params) {
      if (param.isFileType()) {
        String localFilePath = VideoEditOptions.getResAbsolutePath(resDir, param.localPath);
        localPaths.add(localFilePath);
        remoteUrls.add(param.remoteUrl);
      } else if (param.isTextType()) {
        updateParams.add(param);
      }
    }

    if (localPaths.size() > 0) {
      downloadFiles(token, localPaths, remoteUrls, updateParams, component, callback);
    } else {
      // 缺下载
      updateParams(updateParams, component, callback);
    }

  }

  /**
   * Downloads all URLs into temporary files beside their targets, then on a pool thread moves each
   * onto its target and calls updateParams. A failure cancels the batch and reports a network
   * error; cancellation seen in either listener aborts instead.
   */
  public final void downloadFiles(String token, List<String> localPaths, List<String> remoteUrls,
      List<InputBean.ServerOutputCfg.Param> updateParams, T component,
      EditCallback callback) {

    onValue(98);

    List<String> tmpLocalPathList = new ArrayList<>();
    for (String localPath : localPaths) {
      // For example a/b.mp4 is downloaded as a/b.mp4_wtptmp, so the download writes beside the
      // target rather than onto it.
      String localTmp = localPath + "_wtptmp";
      tmpLocalPathList.add(localTmp);
    }

    DownloadApi.downloadBatch(token, remoteUrls, tmpLocalPathList, new DownloadListener2<BatchResult>() {
      @Override
      public void onSuccess(Object token, BatchResult result) {

        if (callback.isCanceled()) {
          abortTask();
          Logger.info("InputServerHandler", "downloadAndCacheFile() success, but listener is canceled! ");
          return;
        }

        Logger.info("InputServerHandler", "downloadAndCacheFile() success.");

        ThreadUtils.runInPool(
            () -> renameAndApply(tmpLocalPathList, updateParams, component, callback));
      }

      @Override
      public void onFailure(Object token, BatchResult result) {
        if (callback.isCanceled()) {
          abortTask();
          Logger.info("InputServerHandler", "downloadAndCacheFile() failed and listener is canceled! ");
          return;
        }

        DownloadApi.cancel(token);
        Logger.error("InputServerHandler",
            "downloadAndCacheFile() failed. " + result.error.getMessage());
        reportError("Network error, download failed.", component, callback);
        JalveVan.getInstance().getStatistics().recordValue("ServerApiFailed",
            "network_" + result.error.getClass().getName());
      }

      private void renameAndApply(List<String> tmpLocalPathList,
          List<InputBean.ServerOutputCfg.Param> updateParams, T component,
          EditCallback callback) {
        for (String localPathTmp : tmpLocalPathList) {
          File srcFile = new File(localPathTmp);
          File targetFile = new File(localPathTmp.substring(0, localPathTmp.lastIndexOf("_wtptmp")));
          // A missing temporary file is skipped, leaving its target as it was; an existing target
          // is deleted first so the rename can take its place.
          if (srcFile.exists()) {
            if (targetFile.exists()) {
              // 目标文件存在则删除
              targetFile.delete();
            }
            srcFile.renameTo(targetFile);
          }
        }
        updateParams(updateParams, component, callback);
      }
    });
  }

  /**
   * Each output param takes the value of the first check param whose name matches ignoring case:
   * as content for a text param, as remoteUrl for a file param. For example output 'Title' matched
   * by check 'title' with value 'Hi' gets content 'Hi'. Unmatched output params keep their values;
   * a matched check param that is not made stops with an error and false.
   */
  public final boolean applyMakeResults(
      InputBean.ServerOutputCfg outputCfg,
      T component,
      EditCallback callback,
      List<CheckResponse.CheckParam> checkParams) {
    for (InputBean.ServerOutputCfg.Param outParam : outputCfg.params) {
      for (CheckResponse.CheckParam checkParam : checkParams) {
        if (outParam.name.equalsIgnoreCase(checkParam.name)) {
          if (!checkParam.isMade()) {
            Logger.error("InputServerHandler", "Make failed. makeCode=" + checkParam.makeCode);
            reportError("Make Failed(" + checkParam.makeCode + ")", component, callback);
            JalveVan.getInstance().getStatistics().recordValue("ServerApiFailed",
                "make_code_" + checkParam.makeCode);
            return false;
          }

          if (outParam.isTextType()) {
            outParam.content = checkParam.value;
          } else if (outParam.isFileType()) {
            outParam.remoteUrl = checkParam.value;
          }

          break;
        }
      }
    }
    return true;
  }

  /**
   * Server work needs an AI type plus input and output configs with at least one param each;
   * otherwise process forwards the component.
   */
  public final boolean needServerProcess(InputBean inputBean) {
    if (!TextUtils.isEmpty(inputBean.serverAiType)
        && inputBean.serverInputCfg != null
        && inputBean.serverOutputCfg != null
        && inputBean.serverInputCfg.params != null
        && inputBean.serverInputCfg.params.size() > 0
        && inputBean.serverOutputCfg.params != null
        && inputBean.serverOutputCfg.params.size() > 0) {
      // server process
      return true;
    }
    return false;
  }

  public final boolean hasFileParam(InputBean.ServerInputCfg inputCfg) {
    for (InputBean.ServerInputCfg.Param param : inputCfg.params) {
      if (param.isFileType()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Ends a cancelled job without a report: clearing the field stops progress updates, and the
   * timer is cancelled on the main thread.
   */
  public final void abortTask() {
    callback = null;
    // 停止进度回调
    ThreadUtils.runOnMainThread(this::stopProgress);
  }


  /**
   * Clears the field before reporting, so no later progress reaches the caller; the failure goes
   * to the callback passed in, with the message as both exception texts.
   */
  public final void reportError(String msg, T component, EditCallback callback) {
    Logger.info("InputServerHandler", "materialId" + component.tag);
    Logger.info("InputServerHandler", "materialName" + component.subTag);
    Logger.info("InputServerHandler", "onError() " + msg);
    this.callback = null;
    callback.onFailure(component, new VideoEditException(msg, msg));
  }

  /**
   * Reports 100, clears the field, cancels the timer on the main thread, and forwards the
   * component only when a callback was given.
   */
  public final void completeUpdate(T component, EditCallback callback) {
    onValue(100);
    this.callback = null;
    // 停止进度回调
    ThreadUtils.runOnMainThread(this::completeProgress);
    if (callback != null) {
      forward(component, callback);
    }
  }

  /**
   * Fills the input params before the request: text params take the component's current text when
   * it is an InputStringComponent, and file params get their localPath made absolute against
   * resDir. Returns false after an error report when a file does not exist.
   */
  public final boolean prepareData2(
      InputBean.ServerInputCfg mCfg,
      T component,
      EditCallback callback) {
    for (InputBean.ServerInputCfg.Param param : mCfg.params) {
      if (param.isTextType() && component instanceof InputStringComponent) {
        param.content = ((InputStringComponent)component).getCurrentText();
      } else if (param.isFileType()) {
        String fileAbsPath = VideoEditOptions.getResAbsolutePath(resDir, param.localPath);
        File file = new File(fileAbsPath);
        if (!file.exists()) {
          Logger.error("InputServerHandler", "prepareData() file not exist");
          reportError(fileAbsPath + " is not Exist, please check it.", component, callback);
          return false;
        }
        param.localPath = fileAbsPath;
      }
    }
    return true;
  }

  public final void processBean(T component, InputBean inputBean,
      EditCallback callback) {

    this.callback = callback;

    // 开始加度计算
    ThreadUtils.runOnMainThread(this::startProgress);

    // The steps below write paths, contents and URLs into the values returned by copy().
    InputBean.ServerInputCfg inputCfg = inputBean.serverInputCfg.copy();
    if (!prepareData2(inputCfg, component, callback)) {
      return;
    }

    if (hasFileParam(inputCfg) && !uploadFiles(inputCfg, component, callback)) {
      return;
    }

    if (callback.isCanceled()) {
      abortTask();
      return;
    }

    InputBean.ServerOutputCfg outputCfg = inputBean.serverOutputCfg.copy();

    String token = requestToken(inputBean.serverAiType, inputCfg, component, callback);
    // An empty token was either already reported by requestToken, which shows as a cleared field,
    // or came back with no report; in that second case the message depends on whether a network
    // connection exists.
    if (TextUtils.isEmpty(token)) {
      // requestToken has already reported its own failures, which clears the field.
      if (this.callback == null) {
        return;
      }
      if (!NetworkUtils.isNetworkConnected(RuntimeInfo.getAppContext())) {
        reportError("Network error, Make failed. token null.", component, callback);
      } else {
        JalveVan.getInstance().getStatistics().recordValue("ServerApiFailed", "token_invalid");
        reportError("Make failed. token invalid.", component, callback);
      }
      return;
    }

    if (!waitForMakeResult(token, outputCfg, component, callback)) {
      return;
    }

    // The last query may finish after cancellation, so cancellation is checked again before any
    // download or file rewrite.
    if (callback.isCanceled()) {
      // abort
      abortTask();
      return;
    }

    dispatchOutput(token, outputCfg, component, callback);

  }

}
