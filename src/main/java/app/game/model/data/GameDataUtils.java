/*
 * Lays out and manages the on-disk cache for downloaded game resources. Each resource URL maps to
 * a directory under a root, with a sibling zip path and a check.json file that stores a file
 * count. writeCheckFileCount and readCheckFileCount store and load that count, and countFiles
 * counts files recursively. getGameDataRoot resolves the root, preferring the external cache
 * directory and falling back to the internal files directory, and keeps the result in a static
 * field. toExpressionInfo copies a GameItem's bean into an ExpressionInfo, and fillGameResources
 * scans an unzipped directory to fill an ExpressionExtInfo with resource paths.
 */
package app.game.model.data;

import com.bi.minivideo.main.camera.record.game.data.GameBean;
import com.bi.minivideo.main.camera.record.game.data.GameItem;
import com.bi.minivideo.main.expression.ExpressionInfo;
import com.dralavo.commonutil.system.RuntimeContext;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;

import app.expression.core.ExpressionExtInfo;

import app.media.core.file.FileChecks;

import app.log.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贴纸数据管理类
 */
public class GameDataUtils {

    /**
     * Relative subpath appended to either the external cache dir or the files dir to form the
     * root.
     */
    public static String gameDataDir = "bi/.gamedata";
    /**
     * Absolute root filled in by getGameDataRoot; while it is empty, the root is resolved again on
     * the next call.
     */
    public static String cachedGameDir = "";

    /**
     * Field-by-field copy in which the bean id and the item type are turned into strings; a null
     * item or a null bean throws NullPointerException.
     */
    public static ExpressionInfo toExpressionInfo(GameItem item) {
        GameBean gameBean = item.getGameBean();
        ExpressionInfo ei = new ExpressionInfo();
        ei.mImgId = String.valueOf(gameBean.id);
        ei.mTitle = gameBean.name;
        ei.mThumbnailUrl = gameBean.thumb;
        ei.mUrl = gameBean.url;
        ei.md5 = gameBean.md5;
        ei.mTip = gameBean.tip;
        ei.operationType = gameBean.operationType;
        ei.mType = String.valueOf(item.type);
        ei.mResourceType = gameBean.resourceType;
        ei.mTopicName = gameBean.topicName;
        ei.expandJsonObj = gameBean.getExpandJsonObj();
        ei.mExpandJson = gameBean.expandJson;
        return ei;
    }

    /**
     * The zip sits next to the resource directory, so root/abc gives root/abc.zip; the call also
     * creates that directory as a side effect.
     */
    public static String getZipPath(String url){
        return getGameDirPath(url) + ".zip";
    }

    public static String getCheckFilePath(String url){
        String dirPath = getGameDirPath(url);
        return dirPath + File.separator + "check.json";
    }

    /**
     * The url is used verbatim as a directory name under the root, so any slashes in it produce
     * nested directories. The directory is created if missing, a failed mkdirs is not reported,
     * and the absolute path is returned either way.
     */
    public static String getGameDirPath(String url) {
        String dirName = url;
        String dirPath = getGameDataRoot() + File.separator + dirName;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Writes {"count": n} into check.json. writeBytes keeps only the low byte of each char, which
     * is enough because this JSON is ASCII. Any failure is only printed, which can leave the file
     * missing or partial.
     */
    public static void writeCheckFileCount(String url, int count){
        String path = getCheckFilePath(url);
        File file = new File(path);
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(file));
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("count", count);
            String jsonStr = jsonObject.toString();
            MLog.info("GameDataUtils", "unzipFile jsonStr:" + jsonStr);
            out.writeBytes(jsonStr);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtil.safeClose(out);
        }
    }

    /**
     * Returns -1 when the file is missing, unreadable, not valid JSON or has no int count, so -1
     * stands for "no record", as distinct from a stored count of 0.
     */
    public static int readCheckFileCount(String url){
        String path = getCheckFilePath(url);
        File file = new File(path);
        StringBuilder json = new StringBuilder();
        int count = -1;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String strLine = null;
            while ((strLine = reader.readLine()) != null) {
                json.append(strLine);
            }
            JSONObject jsonObject = new JSONObject(json.toString());
            count = jsonObject.getInt("count");
            MLog.info("GameDataUtils", "getCheckFileCount count:" + count);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            FileUtil.safeClose(reader);
        }
        return count;
    }

    /**
     * A plain file counts as 1, and so does a path that does not exist. A directory adds the files
     * in all of its subdirectories, and empty directories add 0. Example: a dir holding a.txt plus
     * sub/ with b and c gives 1 + 2 = 3.
     */
    public static int countFiles(String path){
        int count = 0;
        File file = new File(path);
        if(file.isDirectory()){
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if(files[i].isDirectory()){
                    count += countFiles(files[i].getAbsolutePath());
                }else{
                    count ++;
                }
            }
        }else{
            count ++;
        }
        return count;
    }

    /**
     * With cachedGameDir empty, the candidate is externalCacheDir/bi/.gamedata; otherwise the
     * cached value is checked again. A candidate that exists or can be created is cached and
     * returned. Failing that, the files-dir path is cached and returned without being created.
     */
    public static String getGameDataRoot() {
        String dirPath = FP.empty(cachedGameDir) ?
                RuntimeContext.getContext().getExternalCacheDir() + File.separator + gameDataDir : cachedGameDir;
        File dir = new File(dirPath);
        if (dir.exists() || dir.mkdirs()) {
            cachedGameDir = dir.getAbsolutePath();
            return cachedGameDir;
        }
        dir = new File(RuntimeContext.getContext().getFilesDir() + File.separator + gameDataDir);
        cachedGameDir = dir.getAbsolutePath();
        return cachedGameDir;
    }

    public static String getGameListPath() {
        return getGameDataRoot() + File.separator + "gamelist.json";
    }

    /**
     * Checks root/url directly instead of going through getGameDirPath, so this check never
     * creates a directory.
     */
    public static boolean isGameFileExist(String url) {
        return FileUtil.isFileExist(getGameDataRoot() + File.separator + url);
    }

    /**
     * Looks only at the top level of unzipDir and matches names case-insensitively on the
     * lowercased absolute path. The first pass sets filePath to the parent of any .conf file. An
     * empty operationType or operationType "3" stops at the first such file, and every other type
     * goes on to the second pass.
     */
    public static void fillGameResources(ExpressionInfo expressionInfo, String unzipDir,
                                         ExpressionExtInfo result) {
        result.expressionInfo = expressionInfo;
        File dir = new File(unzipDir);
        if (FileChecks.exists(dir)) {
            File[] files = dir.listFiles();
            // listFiles returns null for a non-directory or an I/O error; in that case result gets
            // only expressionInfo.
            if (files == null) {
                Logger.warn("GameDataUtils", "get unzip files null path:%s may invalid", unzipDir);
                return;
            }
            for (File file : files) {
                if (FileChecks.exists(file) &&
                        file.getAbsolutePath().toLowerCase().endsWith(".conf")) {
                    result.filePath = file.getParent();
                    if (StringUtils.isEmpty(expressionInfo.operationType)
                            || expressionInfo.operationType.equals("3")) {
                        return;
                    }
                }
            }
            // Second pass: the first .ofgame file overwrites filePath and ends the scan. Before
            // that, names ending in bgmusic.mp3, effectconfig.txt or example.mp3 fill the voice
            // fields, and a later match overwrites an earlier one.
            for (File file : files) {
                if (!FileChecks.exists(file)) continue;
                String fileName = file.getAbsolutePath().toLowerCase();
                if (fileName.endsWith(".ofgame")) {
                    result.filePath = file.getAbsolutePath();
                    return;
                }
                if (fileName.endsWith("bgmusic.mp3")) {
                    result.voicePath = file.getAbsolutePath();
                }

                if (fileName.endsWith("effectconfig.txt")) {
                    result.changeVoicePath = file.getAbsolutePath();
                }

                if (fileName.endsWith("example.mp3")) {
                    result.changeVoiceExPath = file.getAbsolutePath();
                }
            }
        }
    }
}
