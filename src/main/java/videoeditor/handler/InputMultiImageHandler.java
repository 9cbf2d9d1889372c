/*
 * Prepares the user's chosen images for the slots of a video template whose files sit under a root
 * directory. process hands the work to a background thread, where processImages handles each slot
 * in turn. For each slot it scales the picked image into the slot's file and, when the slot asks,
 * writes face landmarks, a segment mask, a comic image and a cartoon image. Results of earlier
 * slots that used the same image and size are copied instead of recomputed. processedSignatures
 * lets a later run skip slots whose source and output have not changed, and any file renamed for a
 * new extension is renamed inside every .ofeffect config before the component is forwarded on the
 * main thread.
 */
package videoeditor.handler;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.component.InputMultiImageComponent;
import com.yy.bi.videoeditor.mediapicker.UriResource;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.InputMultiBean;
import com.yy.bi.videoeditor.utils.VeImageAutoScaleUtils;

import androidx.annotation.NonNull;

import app.media.util.AppUtil;
import app.media.util.FileUtils;
import app.jalvevan.JalveVan;
import app.jalvevan.VenusService2;
import app.common.util.thread.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.log.Logger;

import tv.athena.util.RuntimeInfo;

public class InputMultiImageHandler extends ComponentHandler<InputMultiImageComponent> {
    public static String TAG = "InputMultiImageHandler";

    public Context context;
    public String rootDir;

    /**
     * Absolute paths of every .ofeffect file found under rootDir at construction; processImages
     * rewrites each one after a run.
     */
    public List<String> configFiles = new ArrayList<>();

    /**
     * Keeps the application context so the handler holds no shorter-lived one. Then walks rootDir
     * recursively to fill configFiles; if the walk throws, the error is logged and reported and
     * the handler keeps whatever was collected by then.
     */
    public InputMultiImageHandler(Context context, String rootDir) {
        this.context = context.getApplicationContext();
        this.rootDir = rootDir;
        try {
            File file = new File(rootDir);
            collectEffectFiles(file, configFiles);
        } catch (Exception t) {
            Logger.errorWithThrowable(TAG, "initMultiConfig fail", t);
            JalveVan.getInstance().getReport().reportError(t);
        }
    }

    /**
     * Maps "uri_--_sourceSize" to "outputPath_--_outputLength" for each slot written successfully;
     * it lives as long as the handler, so it carries over between runs.
     */
    public Map<String, String> processedSignatures = new HashMap<>();

    /**
     * When the component has no display images it forwards at once on the calling thread;
     * otherwise all file work runs through ThreadUtils.execute and the callback fires later.
     */
    @Override
    public void process(@NonNull InputMultiImageComponent component, EditCallback callback) {
        InputBean inputBean = component.getInputBean();
        List<UriResource> displayResources = component.getDisplayImages();
        if (displayResources == null) {
            forward(component, callback);
            return;
        }
        ThreadUtils.execute(() -> {
            processImages(inputBean, displayResources, callback, component);
        });
    }

    /**
     * Stops at the first slot that throws: it reports the error, calls onFailure and returns, so
     * configs are not rewritten and forward is not called, though files and signatures from
     * earlier slots stay written.
     */
    private void processImages(InputBean inputBean,
                               List<UriResource> uriResources,
                               EditCallback callback,
                               InputMultiImageComponent component) {
        // avoid duplicate scaling
        List<String> cartoonReplacePathList = new ArrayList<>();
        List<String> replacePathList = new ArrayList<>();
        // resList.get(j) becomes true only once slot j finished this run, so only those slots can
        // be reuse sources for later ones.
        List<Boolean> resList = new ArrayList<>(inputBean.multiPath.size());
        for (int i = 0; i < inputBean.multiPath.size(); i++) {
            resList.add(false);
        }
        for (int i = 0; i < inputBean.multiPath.size(); i++) {
            // Slots beyond the number of picked images are left untouched; with that guard, i %
            // size below always equals i.
            if (i >= uriResources.size()) continue;
            InputMultiBean inputMultiBean = inputBean.getMultiPath().get(i);
            Uri uri = uriResources.get(i % uriResources.size()).getUri();
            File finalFile = new File(resolvePath(inputMultiBean.path));
            // A slot whose source size and output file match the recorded signature is skipped,
            // and its resList entry stays false.
            if (!isChanged(uri, finalFile)) continue;

            FileUtils.prepareFile(finalFile);

            // Both extensions include the dot. If the picked image has one that differs from the
            // slot's, the slot path is renamed. For example "img/p.jpg" with a ".png" pick becomes
            // "img/p.png", and the pair is queued for the config rewrite.
            String oldExt = getExtension(inputMultiBean.path);
            String extension = getExtension(uri.getPath());
            if (extension == null) extension = oldExt;
            // cartoonReplacePathList receives the old path and replacePathList the new one at the
            // same index; replaceImageNames depends on the two lists staying aligned.
            if (extension != null && extension.equals(oldExt) == false) {
                cartoonReplacePathList.add(inputMultiBean.path);
                String changedPath = inputMultiBean.path.replace(oldExt, extension);
                finalFile = new File(resolvePath(changedPath));
                inputMultiBean.path = changedPath;
                replacePathList.add(changedPath);
            }
            // The target size stays 0 x 0 unless the slot sets autoScaleFit; the slot's own width
            // and height are then used.
            int dstWidth = 0;
            int dstHeight = 0;
            if (inputMultiBean.autoScaleFit) {
                dstWidth = inputMultiBean.width;
                dstHeight = inputMultiBean.height;
            }

            try {
                String scaEffectPath = null;
                File maskPngFile = null;
                String comicPngPath = null;
                String cartoonImagePath = null;

                // Searches earlier finished slots for one with the same URI and the same width and
                // height. The first match supplies paths for its scaled image, comic, cartoon and
                // mask, which are then copied rather than recomputed.
                for (int j = 0; j < i; j++) {
                    InputMultiBean inputMultiBean1 = inputBean.getMultiPath().get(j);
                    Uri urib = uriResources.get(j % uriResources.size()).getUri();
                    if (resList.get(j) && urib.equals(uri)
                            && (inputMultiBean1.width == inputMultiBean.width && inputMultiBean1.height == inputMultiBean.height)) {
                        scaEffectPath = resolvePath(inputBean.getMultiPath().get(j).path);
                        comicPngPath = resolvePath(inputBean.getMultiPath().get(j).comic);
                        cartoonImagePath = resolvePath(inputBean.getMultiPath().get(j).cartoon);
                        //find the mask
                        maskPngFile = maskFileFor(new File(scaEffectPath));
                        break;
                    }
                }

                VeImageAutoScaleUtils.FILL_MODE fillMode = VeImageAutoScaleUtils.parseFillMode(inputMultiBean.autoScaleType);

                // scale image
                if (!TextUtils.isEmpty(scaEffectPath)) {
                    // If copying the earlier slot's scaled image fails, the image is scaled from
                    // the URI instead.
                    if (!reuseFileByPath(scaEffectPath, finalFile.getAbsolutePath())) {
                        VeImageAutoScaleUtils.scaleImage(uri, finalFile, dstWidth, dstHeight, fillMode);
                    }
                } else {
                    VeImageAutoScaleUtils.scaleImage(uri, finalFile, dstWidth, dstHeight, fillMode);
                }
                // fetch landmark
                if (inputMultiBean.needFace) {
                    detectFace(finalFile);
                }

                // Landmarks come from the file on disk before it is decoded. If decoding returns
                // null, the mask, comic and cartoon steps are skipped, but the signature is still
                // recorded.
                Bitmap bitmap = BitmapFactory.decodeFile(finalFile.getAbsolutePath());

                if (bitmap != null) {
                    if (inputMultiBean.needSegmentMask) {
                        Logger.info(TAG, "start segment mask");
                        boolean re_use = false;
                        // Reuse needs the earlier slot's mask file to exist; if the copy fails, a
                        // fresh mask is generated from this bitmap.
                        if (maskPngFile != null && maskPngFile.exists()) {
                            re_use = reuseFile(maskPngFile, maskFileFor(finalFile));
                            Logger.infoFormat(TAG, "re-use segment mask %s. %s", re_use, maskPngFile.getAbsoluteFile());
                        }
                        if (!re_use) {
                            saveSegmentMask(bitmap, finalFile);
                            Logger.infoFormat(TAG, "generate segment mask %s.", finalFile.getAbsoluteFile());
                        }
                    }
                    //滤镜替换
                    if (!TextUtils.isEmpty(inputMultiBean.comic)) {
                        Logger.info(TAG, "start comic");
                        String comicPath = resolvePath(inputMultiBean.comic);
                        boolean re_use = false;
                        // comicPngPath is non-null only when an earlier slot matched; a failed
                        // copy falls back to generating the comic.
                        if (comicPngPath != null) {
                            re_use = reuseFileByPath(comicPngPath, comicPath);
                            Logger.infoFormat(TAG, "re-use comic %s. %s", re_use, comicPngPath);
                        }
                        if (!re_use) {
                            saveComic(bitmap, comicPath);
                            Logger.infoFormat(TAG, "generate comic finish %s.", comicPath);
                        }
                    }

                    //卡通生产替换
                    if (!TextUtils.isEmpty(inputMultiBean.cartoon)) {
                        Logger.info(TAG, "start cartoon");
                        String cartoonPath = resolvePath(inputMultiBean.cartoon);
                        boolean re_use = false;
                        if (cartoonImagePath != null) {
                            re_use = reuseFileByPath(cartoonImagePath, cartoonPath);
                            Logger.infoFormat(TAG, "re-use cartoon %s. %s", re_use, cartoonPath);
                        }
                        if (!re_use) {
                            saveCartoon(bitmap, cartoonPath);
                            Logger.infoFormat(TAG, "generate cartoon finish %s.", cartoonPath);
                        }
                    }

                    // The decoded bitmap is recycled here, after all three generators have used
                    // it; each save method recycles only its own result.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }

                //记录文件路径和大小
                recordSignature(uri, finalFile);

                // Marks this slot as a valid reuse source for the slots after it.
                resList.set(i, true);
            } catch (Exception e) {
                JalveVan.getInstance().getReport().reportError(e);
                // The "(1)" suffix is appended to the localized failure message for every
                // exception in this loop.
                callback.onFailure(component, new VideoEditException(context.getString(R.string.video_editor_format_image_fail) + "(1)", e));
                return;
            }
        }

        // replace image name in configs
        for (String cg : configFiles) {
            // Runs once after all slots have been handled, so each config file is read and written
            // once per run.
            replaceImageNames(cg, cartoonReplacePathList, replacePathList);
        }

        // forward is called on the main thread.
        ThreadUtils.runOnMain(() -> notifyFinished(component, callback));
    }

    private void notifyFinished(InputMultiImageComponent component, EditCallback callback) {
        forward(component, callback);
    }

    /**
     * Writes landmarks to a ".landmark" file beside the image. Failures are only logged, so a slot
     * without a detected face still continues.
     */
    public final void detectFace(File finalFile) {
        if (finalFile == null || !finalFile.exists()) return;
        try {
            File landmarkFile = landmarkFileFor(finalFile);
            String pathLandmarkFile = landmarkFile == null ? null : landmarkFile.getAbsolutePath();
            JalveVan.getInstance().getVenus().detectFaceAndSaveLandmarkV2(finalFile.getAbsolutePath(), pathLandmarkFile);
        } catch (Exception e) {
            Logger.error(TAG, "replaceLandmarkFile failed");
        }
    }

    /**
     * Stores the mask as "<base>_mask.png" beside the image at PNG quality 100. A null mask writes
     * nothing, and write errors are only printed.
     */
    public final void saveSegmentMask(Bitmap bitmap, File finalFile) {
        Bitmap srcImage = bitmap;
        Bitmap resultBitmap = JalveVan.getInstance().getVenus().fetchSegmentMask(srcImage, false);
        if (resultBitmap == null) return;

        File maskFile = maskFileFor(finalFile);
        try (FileOutputStream out = new FileOutputStream(maskFile)) {
            resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The result is recycled unless the service returned the input bitmap itself, which
            // the caller still needs.
            if (resultBitmap != srcImage && !resultBitmap.isRecycled()) {
                resultBitmap.recycle();
            }
        }
    }

    /**
     * Records nothing when the source size is unknown (0 or less) or the output is missing or
     * empty, so such a slot is processed again on the next run.
     */
    public final void recordSignature(Uri uri, File outFile) {
        long size = getUriSize(uri);
        if (size <= 0) return;
        if (outFile == null || !outFile.exists() || outFile.length() <= 0) return;

        String key = uri.toString() + "_--_" + size;
        String signature = outFile.getAbsolutePath() + "_--_" + outFile.length();
        processedSignatures.put(key, signature);
    }

    public final boolean isChanged(Uri uri, File outFile) {
        long size = getUriSize(uri);
        if (size <= 0) return true;
        if (outFile == null || !outFile.exists() || outFile.length() <= 0) return true;

        String key = uri.toString() + "_--_" + size;
        String signature = outFile.getAbsolutePath() + "_--_" + outFile.length();
        String hasProcessed = processedSignatures.get(key);

        if (hasProcessed == null) return true;
        return !signature.equals(hasProcessed);
    }

    /**
     * Both copy helpers return false, rather than throwing, on IOException, so callers treat a
     * failed copy as "not reused".
     */
    public final boolean reuseFile(File srcFile, File dstFile) {
        try {
            return FileUtils.copyFile(srcFile, dstFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public final boolean reuseFileByPath(String srcFileFile, String dstFilePath) {
        try {
            return FileUtils.copyFileByPath(srcFileFile, dstFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Matches files whose last extension is exactly ".ofeffect" (case-sensitive), at any depth; an
     * unreadable or empty directory is skipped.
     */
    public final void collectEffectFiles(File dir, List<String> configFiles) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null || files.length <= 0) return;

        for (File file : files) {
            if (file.isDirectory()) {
                collectEffectFiles(file, configFiles);
            } else {
                String extension = getExtension(file.getName());
                if (!TextUtils.isEmpty(extension)) {
                    if (".ofeffect".equals(extension)) {
                        configFiles.add(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Returns null when the image does not exist, and detectFace then passes a null landmark path
     * to the service.
     */
    public final File landmarkFileFor(File file) {
        if (file == null || !file.exists()) return null;
        return new File(file.getParentFile().getAbsolutePath() + File.separator + AppUtil.fileBaseName(file.getAbsolutePath()) + ".landmark");
    }

    /**
     * Returns 0 when neither the file length nor the SIZE column can be read; callers treat that
     * as an unknown size.
     */
    public final long getUriSize(Uri uri) {
        // for file uris, try the length of the file first
        boolean isFileUri = "file".equals(uri.getScheme());
        if (isFileUri) {
            String path = uri.getPath();
            long l = FileUtils.getFileLengthByPath(path);
            if (l > 0) {
                return l;
            }
        }

        // otherwise query the size column from the content resolver
        ContentResolver cr = RuntimeInfo.getAppContext().getContentResolver();
        String[] sizeColumn = {MediaStore.Images.Media.SIZE};
        // Only the first row is read; a null cursor, no rows or a query error all fall through to
        // 0.
        try (Cursor cur = cr.query(uri, sizeColumn, null, null, null)) {
            if (cur != null && cur.moveToFirst()) {
                int idx = cur.getColumnIndex(MediaStore.Images.Media.SIZE);
                return cur.getLong(idx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the text from the last dot, dot included: "a/b.jpg" gives ".jpg". No dot, or a dot
     * only at index 0, gives null.
     */
    public static String getExtension(String path) {
        int idx = path == null ? -1 : path.lastIndexOf(".");
        if (idx > 0) {
            return path.substring(idx);
        }

        return null;
    }

    public final String resolvePath(String path) {
        return VideoEditOptions.getResAbsolutePath(rootDir, path);
    }

    /**
     * Drops the last extension and adds "_mask.png" in the same directory: "p.jpg" gives
     * "p_mask.png". A name starting with its only dot keeps it, so ".jpg" gives ".jpg_mask.png".
     */
    public final File maskFileFor(File scaleImage) {
        String name = scaleImage.getName();
        int idx = name.lastIndexOf(".");
        if (idx > 0) {
            name = name.substring(0, idx);
        }
        name = name + "_mask.png";
        return new File(scaleImage.getParentFile(), name);
    }

    /**
     * Returns the part after the last "/": "img/a.png" gives "a.png". A slash only at index 0
     * leaves the input as it is.
     */
    public String getFileName(String pathandname) {
        int start = pathandname.lastIndexOf("/");
        if (start > 0) {
            return pathandname.substring(start + 1);
        } else {
            return pathandname;
        }
    }

    public String removePrefix(String value, String prefix) {
        if (value.startsWith(prefix)) {
            return value.substring(prefix.length());
        }
        return value;
    }

    /**
     * Only status 0 with a non-null image writes a file. Any existing file is deleted first, then
     * the image is saved as PNG if the path ends in ".png" (in any case) and as JPEG otherwise,
     * both at quality 100.
     */
    public final void saveCartoon(Bitmap bitmap, String cartoonPath) {
        Bitmap srcImage = bitmap;
        VenusService2.CartoonResult resultBitmap = JalveVan.getInstance().getVenus().fetchCartoon(srcImage);
        if (resultBitmap == null) {
            Logger.warn(TAG, "replaceCartoonFile fetchCartoon = null");
            return;
        }
        if (resultBitmap.status == 0 && resultBitmap.image != null) {
            File file = new File(cartoonPath);
            FileUtils.forceDelete(file);
            try (FileOutputStream out = new FileOutputStream(cartoonPath)) {
                if (cartoonPath.toLowerCase().endsWith(".png")) {
                    resultBitmap.image.compress(Bitmap.CompressFormat.PNG, 100, out);
                } else {
                    resultBitmap.image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            } catch (Exception e) {
                Logger.error(TAG, "replaceCartoonFile failed");
                JalveVan.getInstance().getReport().reportError(e);
            } finally {
                if (resultBitmap.image != srcImage && !resultBitmap.image.isRecycled()) {
                    resultBitmap.image.recycle();
                }
            }
        } else {
            // Otherwise the service's message and status are shown in a toast posted to the main
            // thread, and no cartoon file is written.
            ThreadUtils.getMainHandler().post(() -> {
                JalveVan.getInstance().getToast().text(resultBitmap.message + "(" + resultBitmap.status + ")");
            });
            Logger.warn(TAG, "replaceCartoonFile fetchCartoon = null");

        }


    }

    /**
     * Follows the same rules as saveCartoon: delete, then PNG or JPEG by the path's suffix. A null
     * result writes nothing, and the slot still counts as done.
     */
    public final void saveComic(Bitmap bitmap, String comicPngPath) {
        Bitmap srcImage = bitmap;
        Bitmap resultBitmap = JalveVan.getInstance().getVenus().fetchComic(srcImage);
        if (resultBitmap == null) {
            Logger.warn(TAG, "replaceComicFile fetchComic = null");
            return;
        }
        File file = new File(comicPngPath);
        FileUtils.forceDelete(file);
        try (FileOutputStream out = new FileOutputStream(comicPngPath)) {
            if (comicPngPath.toLowerCase().endsWith(".png")) {
                resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (Exception e) {
            Logger.error(TAG, "replaceComicFile failed");
            JalveVan.getInstance().getReport().reportError(e);
        } finally {
            if (resultBitmap != srcImage && !resultBitmap.isRecycled()) {
                resultBitmap.recycle();
            }
        }
    }

    /**
     * Reads the whole config once, applies every rename pair in order, and writes it back. Any
     * read or write error is logged and reported, and the remaining configs are still processed.
     */
    public final void replaceImageNames(String configPath, List<String> oldNameList, List<String> newNameList) {
        try {
            String content = FileUtils.readAsString(configPath);
            for (int j = 0; j < oldNameList.size(); j++) {
                String oldName = oldNameList.get(j);
                String newName = newNameList.get(j);

                if (oldName.startsWith("/")) {
                    oldName = removePrefix(oldName, "/");
                }

                if (newName.startsWith("/")) {
                    newName = removePrefix(newName, "/");
                }

                // Only strings wrapped in double quotes are replaced, with any leading "/"
                // removed, so "img/a.jpg" in quotes becomes "img/a.png".
                content = content.replace("\"" + oldName + "\"", "\"" + newName + "\"");

                // A second pass replaces the quoted bare file name, for configs that store "a.jpg"
                // rather than the full relative path.
                String tmpOldName = getFileName(oldNameList.get(j));
                String tmpNewName = getFileName(newNameList.get(j));
                content = content.replace("\"" + tmpOldName + "\"", "\"" + tmpNewName + "\"");
            }
            FileUtils.writeStringToFile(configPath, content);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "replaceImageName fail", e);
            JalveVan.getInstance().getReport().reportError(e);
        }
    }

}
