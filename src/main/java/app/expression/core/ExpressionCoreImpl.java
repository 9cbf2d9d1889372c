/*
 * Manages the sticker catalogue and the sticker files for the camera. requestExpressionList
 * fetches the list from the server and parses it into type entries, kept in expressionTypes, and
 * per-type lists. loadExpressionGroup checks each list against the disk cache on YYTaskExecutor
 * and then stores it in expressionsByType; results and failures are sent out as Sly messages.
 * Sticker files live under root/<imgId>/<md5>: a cached folder is parsed directly, otherwise
 * downloadSticker fetches a zip to tempzip_<imgId> and decompressAndUseFaceStickerFile must run
 * afterwards to extract it. Files are parsed only for the expression set as the current effect, so
 * setCurrentExpression must come before these calls.
 */
package app.expression.core;

import android.os.Looper;

import com.bi.minivideo.main.camera.record.game.data.GameBean;
import com.bi.minivideo.main.camera.record.game.data.GroupExpandJson;
import com.bi.minivideo.main.events.IExpressionClient_decompressFaceStickerFileSuccess_EventArgs;
import com.bi.minivideo.main.events.IExpressionClient_onExpressionSuccess_EventArgs;
import com.bi.minivideo.main.events.IExpressionClient_onExpressionTypeError_EventArgs;
import com.bi.minivideo.main.events.IExpressionClient_onExpressionTypeSuccess_EventArgs;
import com.bi.minivideo.main.expression.ExpressionInfo;
import com.bi.minivideo.main.expression.ExpressionTypeInfo;
import com.bi.minivideo.main.expression.IExpressionCore;
import com.yy.mobile.http.ProgressInfo;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.RequestManager;
import com.yy.mobile.http.ResponseErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.http.download.DownloadMgr;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.SafeDispatchHandler;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.VersionUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.taskexecutor.YYTaskExecutor;

import app.media.core.file.FileChecks;
import app.uri2.ExpressionUrls;
import app.gson.AppStorage;
import app.ui.util.ShortVideoFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.athena.annotation.ServiceRegister;
import tv.athena.core.sly.Sly;
import tv.athena.util.RuntimeInfo;

@ServiceRegister(serviceInterface = IExpressionCore.class)
public class ExpressionCoreImpl implements IExpressionCore {
    /**
     * Every sticker path built here is resolved below this directory and is checked against it by
     * isInsideRootDir.
     */
    public static final String expressionRootDir = AppStorage.getRootDir();
    /**
     * The download target for a sticker zip before extraction; with a root of /r and an id of 42
     * it is /r/tempzip_42.
     */
    public static final String tempZipPrefix = expressionRootDir + File.separator + "tempzip_";
    public int clickPosition;
    /**
     * reset sets the position to 0 and the type to "-1".
     */
    public String clickType;
    /**
     * Filled only while it is empty: a later successful response is ignored once the list holds
     * entries, and the list is cleared on failure only for typeId "0".
     */
    public ArrayList<ExpressionTypeInfo> expressionTypes = new ArrayList<>();
    /**
     * Keyed by group id. It is written from the executor thread in loadExpressionGroup and read by
     * callers through getExpressionData, so the synchronized wrapper covers both threads.
     */
    public Map<String, ArrayList<ExpressionInfo>> expressionsByType = Collections.synchronizedMap(new HashMap<String, ArrayList<ExpressionInfo>>());
    public boolean processingSticker = false;
    public boolean usingFaceSticker = false;
    public boolean forbidMusicExpression = false;

    public boolean usingMusicExpression = false;
    public boolean usingGameExpression = false;
    public String currentMusicPath = null;
    public ExpressionInfo currentMusicExpression;
    public ExpressionInfo currentEffectExpression;
    public boolean resumeFromDraft = false;

    public ExpressionCoreImpl() {
        new SafeDispatchHandler(Looper.getMainLooper());
    }

    @Override
    public void restoreSketchExpression(final ExpressionInfo info) {
        MLog.info("ExpressionCoreImpl", "[restoreSketchExpression]");
        // The work runs on YYTaskExecutor. A null info still posts a message, with success false
        // and an empty ext info, while a non-null info reports success whatever the parse finds.
        YYTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ExpressionExtInfo expressionExtInfo = new ExpressionExtInfo();
                boolean success = false;

                if (info != null) {
                    String filePath = getExpressionRootDir() + File.separator + info.mImgId + File.separator + info.md5;
                    success = true;
                    parseStickerFilesFor(info,filePath,expressionExtInfo);
                }
                Sly.Companion.postMessage(new IExpressionClient_decompressFaceStickerFileSuccess_EventArgs(success, expressionExtInfo));
            }
        });
    }

    /**
     * 检测草稿箱中的贴纸文件是否存在
     */
    @Override
    public boolean checkSketchExpression(ExpressionInfo info) {
        MLog.info("ExpressionCoreImpl", "[checkSketchExpression]");
        // A null info or an empty id or md5 fails at once. Otherwise the cache check runs with
        // dontDeleteMsg false, so a missing folder is not created.
        if (info == null || StringUtils.isEmpty(info.mImgId).booleanValue() || StringUtils.isEmpty(info.md5).booleanValue()) {
            return false;
        }
        return tidyStickerCacheDir(info.mImgId,info.md5,false);
    }

    @Override
    public void requestExpressionList(final String typeId) {
        ResponseListener<String> listener = new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                onExpressionListResponse(typeId, response);
            }
        };
        ResponseErrorListener errorListener = new ResponseErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                onExpressionListError(typeId, error);
            }
        };
        // The app version name, without its snapshot suffix, is formatted into the URL template.
        // typeId is not sent and only decides how failures are handled.
        String url = String.format(ExpressionUrls.url, VersionUtil.getLocalVer(RuntimeInfo.getAppContext()).getVersionNameWithoutSnapshot());
        MLog.info("ExpressionCoreImpl", "[requestExpressionList] typeId = " + typeId);
        RequestManager.instance().submitStringQueryRequest(url, null, listener, errorListener);
    }

    private void onExpressionListResponse(final String typeId, final String response) {
        MLog.info("ExpressionCoreImpl", "[requestExpressionList] onResponse response = " + response);
        // An empty body is treated as success and reposts whatever types are already held, which
        // may be none.
        if (response == null || response.length() == 0) {
            Sly.Companion.postMessage(new IExpressionClient_onExpressionTypeSuccess_EventArgs(expressionTypes));
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            int code = object.getInt("code");
            // A non-zero code, or a list that is already filled, ends processing without posting
            // any message.
            if (code != 0 || expressionTypes.size() != 0) {
                return;
            }
            JSONArray jsonArray = object.optJSONArray("data");
            // optJSONArray yields null for a missing array, so length() throws and the catch turns
            // that into an error message; the same holds for a missing emoticons array.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = (JSONObject) jsonArray.get(i);
                ExpressionTypeInfo typeInfo = new ExpressionTypeInfo();
                // getString throws on any missing key, which aborts the rest of the parse. Types
                // added before the failure stay in the list unless typeId is "0".
                typeInfo.id = jo.getString("id");
                typeInfo.name = jo.getString("name");
                typeInfo.imgUrlUnSelected = jo.getString("thumb");
                typeInfo.imgUrlSelected = jo.getString("selectedThumb");
                // The type is listed before its stickers are parsed, so it is kept even if every
                // one of them is filtered out.
                expressionTypes.add(typeInfo);
                JSONArray jsonArray2 = jo.optJSONArray("emoticons");
                ArrayList<ExpressionInfo> expressionList = new ArrayList<ExpressionInfo>();
                for (int i2 = 0; i2 < jsonArray2.length(); i2++) {
                    JSONObject jo2 = (JSONObject) jsonArray2.get(i2);
                    ExpressionInfo info = new ExpressionInfo();
                    info.mTitle = jo2.getString("name");
                    info.mImgId = jo2.getString("id");
                    info.mThumbnailUrl = jo2.getString("thumb");
                    info.mUrl = jo2.getString("url");
                    info.md5 = jo2.getString("md5");
                    info.mTip = jo2.getString("tip");
                    info.operationType = jo2.getString("operationType");
                    info.mType = typeInfo.id;
                    info.mResourceType = jo2.getString("resourceType");
                    info.mTopicName = jo2.getString("topicName");
                    // An entry is dropped when its id or md5 would place the temp zip or the
                    // sticker folder outside the root, as an id of "../x" does.
                    if (!hasPathsInsideRootDir(info)) {
                        MLog.info("ExpressionCoreImpl", "[requestExpressionList] skip expression with invalid path, id = " + info.mImgId);
                        continue;
                    }
                    // 判断设备是否支持相应贴纸
                    if (GameBean.isDeviceSupport(info.expandJsonObj)) {
                        expressionList.add(info);
                    } else {
                        MLog.debug("ExpressionCoreImpl", "GameBean=%s isDeviceSupport = false", info);
                    }
                }
                // One message is posted per type, each carrying the whole list built so far. The
                // group is then completed asynchronously by loadExpressionGroup.
                Sly.Companion.postMessage(new IExpressionClient_onExpressionTypeSuccess_EventArgs(expressionTypes));
                loadExpressionGroup(expressionList, typeInfo.id);
            }
        } catch (Throwable e) {
            // Clearing for group "0" lets the next request refill the list, because a non-empty
            // list causes later responses to be ignored.
            if (typeId.equals("0")) {
                expressionTypes.clear();
            }
            Sly.Companion.postMessage(new IExpressionClient_onExpressionTypeError_EventArgs());
            MLog.error("ExpressionCoreImpl", "[requestExpressionList] onResponse error! " + e);
        }
    }

    private void onExpressionListError(String typeId, RequestError error) {
        // Follows the same path as a parse failure, for HTTP errors.
        if (typeId.equals("0")) {
            expressionTypes.clear();
        }
        Sly.Companion.postMessage(new IExpressionClient_onExpressionTypeError_EventArgs());
        MLog.info("ExpressionCoreImpl", "[requestExpressionList] onErrorResponse error = " + error + " mTypeInfos " + expressionTypes.size());
    }

    @Override
    public ArrayList<ExpressionTypeInfo> getExpressionType() {
        // Returns the held list itself, so changes made by the caller affect this instance.
        return expressionTypes;
    }


    @Override
    public boolean getIsUsingFaceSticker() {
        return usingFaceSticker;
    }

    @Override
    public boolean isProcessingSticker() {
        return processingSticker;
    }

    @Override
    public boolean isMusicExpressionForbidden() {
        return forbidMusicExpression;
    }

    @Override
    public void setIsProcessingSticker(boolean processing) {
        processingSticker = processing;
    }

    @Override
    public void setIsUsingFaceSticker(boolean usingFaceSticker) {
        this.usingFaceSticker = usingFaceSticker;
    }

    /**
     * 设置是否禁止使用音乐贴纸
     */
    @Override
    public void setForbidUseMusicExpression(boolean forbid) {
        forbidMusicExpression = forbid;
    }

    @Override
    public void setCurrentMusicPath(String path) {
        currentMusicPath = path;
    }

    @Override
    public String getCurrentMusicPath() {
        return currentMusicPath;
    }

    /**
     * 重置贴纸相关状态
     */
    @Override
    public void reset() {
        // forbidMusicExpression, currentMusicPath and resumeFromDraft are left as they are.
        setClickPosition(0, "-1");
        setIsProcessingSticker(false);
        setIsUsingFaceSticker(false);
        setIsUsingMusicExpression(false);
        setIsUsingGameExpression(false);
        setCurrentExpression(null, GroupExpandJson.ExpressionType.MUSIC_MAGIC);
        setCurrentExpression(null, GroupExpandJson.ExpressionType.EFFECT);
    }

    @Override
    public boolean isUsingMusicExpression() {
        return usingMusicExpression;
    }

    @Override
    public void setIsUsingMusicExpression(boolean isUsingMusicExpression) {
        this.usingMusicExpression = isUsingMusicExpression;
    }

    @Override
    public boolean isUsingGameExpression() {
        return usingGameExpression;
    }

    @Override
    public void setIsUsingGameExpression(boolean isUsingGameExpression) {
        this.usingGameExpression = isUsingGameExpression;
    }

    @Override
    public ExpressionInfo getCurrentExpression(GroupExpandJson.ExpressionType type) {
        if (type == GroupExpandJson.ExpressionType.EFFECT) {
            return currentEffectExpression;
        } else if (type == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
            return currentMusicExpression;
        }
        // Any other type, including null, falls back to the effect expression. This matches
        // setCurrentExpression, which stores every type except MUSIC_MAGIC as the effect.
        return currentEffectExpression;
    }

    @Override
    public void setCurrentExpression(ExpressionInfo info, GroupExpandJson.ExpressionType type) {
        if (type == GroupExpandJson.ExpressionType.MUSIC_MAGIC) {
            currentMusicExpression = info;
        } else {
            currentEffectExpression = info;
        }
    }

    @Override
    public void commonDownloadExpressionInfo(final ExpressionInfo expressionInfo, final ExpressionDownloadCallback callback) {
        // filePath is set before the cache check so that both branches see root/<imgId>/<md5>.
        // With dontDeleteMsg true, a missing root/<imgId> is created, the check returns false, and
        // the download branch runs.
        expressionInfo.filePath = getExpressionRootDir() + File.separator + expressionInfo.mImgId + File.separator + expressionInfo.md5;
        if (tidyStickerCacheDir(expressionInfo.mImgId, expressionInfo.md5, true)) {
            // The callback gets onResult only on this cached branch; the download branch reports
            // through onResponse, onProgress and onErrorResponse.
            applyExistingSticker(expressionInfo);
            if (callback != null) {
                callback.onResult(expressionInfo);
            }
        } else {
            downloadSticker(expressionInfo, callback);
        }
    }
    public final void applyExistingSticker(final ExpressionInfo expressionInfo) {
        // State 3 is set here and wherever sticker files are found or extracted.
        expressionInfo.downloadState = 3;
        ExpressionExtInfo expressionExtInfo = new ExpressionExtInfo();
        boolean success = false;
        // The identity comparison means only the current effect expression is parsed; any other
        // info posts success false with an empty ext info.
        if (currentEffectExpression == expressionInfo) {
            success = true;
        parseStickerFilesFor(expressionInfo,expressionInfo.filePath,expressionExtInfo);
        }
        MLog.info("ExpressionCoreImpl", "[downloadStickerFileExist] exist the same expression !");
        Sly.Companion.postMessage(new IExpressionClient_decompressFaceStickerFileSuccess_EventArgs(success, expressionExtInfo));
    }

    public final void downloadSticker(final ExpressionInfo expressionInfo, final ExpressionDownloadCallback callback) {
        String tempFolder = tempZipPrefix + expressionInfo.mImgId;
        // The zip is saved at tempzip_<imgId> and is not extracted here. Progress is reported out
        // of 100, and every callback runs on the Android main thread because of observeOn.
        DownloadMgr.getIns().downloadWithProgress(expressionInfo.mUrl, tempFolder)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(fileInfo -> {
                    // 下载成功
                    if (fileInfo.mIsDone) {
                        callback.onResponse(fileInfo.mFile.getAbsolutePath());
                    } else { // 下载进行中
                        callback.onProgress(new ProgressInfo(fileInfo.mProgress, 100L));
                    }
                }, throwable -> {
                    // 下载失败
                    callback.onErrorResponse(new RequestError(throwable));
                });
    }

    @Override
    public void decompressAndUseFaceStickerFile(final ExpressionInfo expressionInfo) {
        MLog.info("ExpressionCoreImpl", "[decompressAndUseFaceStickerFile] ExpressionInfo=" + expressionInfo);
        YYTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ExpressionExtInfo expressionExtInfo = new ExpressionExtInfo();
                boolean isSuccess = true;
                String tempFolder = tempZipPrefix + expressionInfo.mImgId;
                String targetFolder = getExpressionRootDir() + File.separator + expressionInfo.mImgId + File.separator + expressionInfo.md5;
                File targetFile = new File(tempFolder);
                try {
                    // Paths are validated before any file is touched. The IOException thrown here
                    // goes to the catch, which sets state 1 and reports failure.
                    if (!hasPathsInsideRootDir(expressionInfo)) {
                        throw new IOException("Sticker path outside expression root dir: " + expressionInfo.mImgId);
                    }
                    // If no temp zip exists, the folder is taken to be already extracted and the
                    // sticker is still marked with state 3.
                    if (targetFile.exists()) {
                        FileUtil.unzip(targetFile, targetFolder, "");
                        // The zip is deleted only after a successful unzip; an exception from
                        // unzip leaves it in place.
                        targetFile.delete();
                    }
                    expressionInfo.downloadState = 3;
                    // A sticker that is no longer the current one is extracted but not parsed; its
                    // message carries success false with the info attached, and the method returns
                    // early.
                    if (getCurrentEffectExpression() == expressionInfo) {
                        parseStickerFilesFor(expressionInfo,targetFolder,expressionExtInfo);
                    } else {
                        MLog.info("ExpressionCoreImpl", "[decompressAndUseFaceStickerFile] sticker decompress success, not used, info=" +
                                expressionInfo);
                        expressionExtInfo.expressionInfo = expressionInfo;
                        Sly.Companion.postMessage(new IExpressionClient_decompressFaceStickerFileSuccess_EventArgs(false, expressionExtInfo));
                        return;
                    }
                } catch (Exception e) {
                    MLog.error("ExpressionCoreImpl", e);
                    // State 1 marks the failure, and the final message then carries success false.
                    expressionInfo.downloadState = 1;
                    isSuccess = false;
                }
                MLog.info("ExpressionCoreImpl", "[decompressAndUseFaceStickerFile] sticker decompress success, is using, info=" +
                        expressionInfo);
                Sly.Companion.postMessage(new IExpressionClient_decompressFaceStickerFileSuccess_EventArgs
                        (isSuccess, expressionExtInfo));
            }
        });

    }
    public final boolean tidyStickerCacheDir(String imgId, String md5, boolean dontDeleteMsg) {
        MLog.debug("ExpressionCoreImpl", "[tidyStickerCacheDir] imgId=" + imgId + ", md5=" + md5);
        // Returns true only when root/<imgId> is a directory that contains an entry named md5 and
        // root/<imgId>/<md5> is not empty or missing. For example, a filled /r/42/abc gives true
        // for id 42 and md5 abc, while an empty abc gives false.
        String rootPath = getExpressionRootDir() + File.separator + imgId;
        File root = new File(rootPath);
        if (ShortVideoFileUtils.isDirectoryExists(root)) {
            if (ShortVideoFileUtils.isDirContainFile(root, md5)) {
                String targetPath = rootPath + File.separator + md5;
                return !ShortVideoFileUtils.isDirEmptyOrMissing(targetPath);
            }
            return false;
        } else {
            // The missing imgId folder is ensured only when dontDeleteMsg is true; the result is
            // false either way.
            if (dontDeleteMsg) {
                ShortVideoFileUtils.ensureDirectory(rootPath);
            }
            return false;
        }
    }
    public final void loadExpressionGroup(final ArrayList<ExpressionInfo> expressionList, final String typeId) {
        YYTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The root directory is ensured before any cache check looks inside it.
                    ShortVideoFileUtils.ensureDirectory(getExpressionRootDir());
                    for (int i = 0; i < expressionList.size(); i++) {
                        ExpressionInfo info = expressionList.get(i);
                        if (tidyStickerCacheDir(info.mImgId, info.md5, false)) {
                            // Only cached entries are marked 3; the others keep the state they
                            // were parsed with.
                            info.downloadState = 3;
                        }
                        expressionList.set(i, info);
                    }
                    // Loading the same group again replaces its previous list.
                    expressionsByType.put(String.valueOf(typeId), expressionList);
                    Sly.Companion.postMessage(new IExpressionClient_onExpressionSuccess_EventArgs(expressionList, typeId));
                } catch (Exception e) {
                    MLog.error("ExpressionCoreImpl", e);
                }
            }
        });
    }
    /**
     * 下载贴纸文件
     */
    @Override
    public void downloadStickerFile(final ExpressionInfo expressionInfo, final ExpressionDownloadCallback callback) {

        // Same flow as commonDownloadExpressionInfo, except that the cached branch calls no
        // callback and only posts the message from applyExistingSticker.
        expressionInfo.filePath = getExpressionRootDir() + File.separator + expressionInfo.mImgId + File.separator + expressionInfo.md5;

        if (tidyStickerCacheDir(expressionInfo.mImgId, expressionInfo.md5, true)) {
            applyExistingSticker(expressionInfo);
        } else {
            downloadSticker(expressionInfo,callback);
        }

    }

    @Override
    public void setIsResumeFromDraft(boolean resume) {
        resumeFromDraft = resume;
    }
    @Override
    public boolean isResumeFromDrart() {
        return resumeFromDraft;
    }
    @Override
    public int getClickPosition() {
        return clickPosition;
    }

    @Override
    public void setClickPosition(int position, String type) {
        this.clickPosition = position;
        this.clickType = type;
    }

    @Override
    public String getClickType() {
        return clickType;
    }

    /**
     * 通过type获取相应的表情信息
     */
    @Override
    public List<ExpressionInfo> getExpressionData(String type) {
        // Returns null for a group that has not been loaded, and otherwise the stored list itself.
        return expressionsByType.get(type);
    }

    public final void parseStickerFilesFor(ExpressionInfo info, String folder, ExpressionExtInfo expressionExtInfo) {
        // The info is attached before any scan, so callers see it even when the folder is missing.
        expressionExtInfo.expressionInfo = info;

// 第一次遍历是为了找搜一下有没有.conf配置文件
// 如果有conf文件的话，把对应目录拿出来即可。
// 第二次遍历查找.ofgame文件及音频、变声文件
        File rootDir = new File(folder);
        // Only the folder's direct entries are examined, and names are matched case-insensitively
        // by lowercasing the absolute path.
        if (FileChecks.isExisting(rootDir)) {
            File[] listFiles = rootDir.listFiles();
            for (File file : listFiles) {
                if (FileChecks.isExisting(file)
                        && file.getAbsolutePath()
                        .toLowerCase()
                        .endsWith(".conf")) { // .conf文件的所在目录
                    // The conf file's parent is the scanned folder itself. With an operationType
                    // of "1", a folder holding a.conf and bgmusic.mp3 gets filePath set here and
                    // voicePath in the second pass, whereas "3" or an empty value returns before
                    // voicePath is set.
                    expressionExtInfo.filePath = file.getParent();
                    // 有配置文件且 operationType 为空或为 3 时直接返回
                    if (StringUtils.isEmpty(info.operationType).booleanValue() || info.operationType.equals("3")) {
                        return;
                    }
                }
            }
            // The first .ofgame file ends the scan and replaces any filePath set from a conf file.
            // For the other kinds, the match kept is the last one seen before that point.
            for (File file : listFiles) {
                if (!FileChecks.isExisting(file)) {
                    continue;
                }
                String absoluteFilePath = file.getAbsolutePath().toLowerCase();
                if (absoluteFilePath.endsWith(".ofgame")) { // 游戏贴纸文件
                    expressionExtInfo.filePath = file.getAbsolutePath();
                    return;
                } else if (absoluteFilePath.endsWith("bgmusic.mp3")) {// 音频贴纸文件
                    expressionExtInfo.voicePath = file.getAbsolutePath();
                }
// 变声特效文件
                if (absoluteFilePath.endsWith("effectconfig.txt")) {
                    expressionExtInfo.changeVoicePath = file.getAbsolutePath();
                }
                if (absoluteFilePath.endsWith("example.mp3")) {
                    expressionExtInfo.changeVoiceExPath = file.getAbsolutePath();
                }
            }
        }
    }
    /**
     * 获取表情资源的根目录
     *
     * @return 返回表情资源的根目录
     */
    public static String getExpressionRootDir() {
        return expressionRootDir;
    }

    private static boolean hasPathsInsideRootDir(ExpressionInfo info) {
        // Both the temp zip path and the extracted folder path must pass, so a single bad id or
        // md5 rejects the entry.
        return isInsideRootDir(tempZipPrefix + info.mImgId)
                && isInsideRootDir(getExpressionRootDir() + File.separator + info.mImgId + File.separator + info.md5);
    }

    private static boolean isInsideRootDir(String path) {
        try {
            // Canonical paths resolve ".." and symbolic links before the comparison. The appended
            // separator stops a sibling such as /r2 from matching a root of /r, and the length
            // test rejects the root itself. For id "../x" the target /r/../x/md5 becomes /x/md5
            // and fails; any IOException also counts as outside.
            String base = new File(getExpressionRootDir() + File.separator).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            String target = new File(path).getCanonicalPath();
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }
    /**
     * Read from the executor thread in decompressAndUseFaceStickerFile to decide whether to parse.
     */
    public ExpressionInfo getCurrentEffectExpression() {
        return currentEffectExpression;
    }

}
