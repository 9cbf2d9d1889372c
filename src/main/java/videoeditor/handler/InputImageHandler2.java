/*
 * Prepares the image picked for one input slot of a video edit and then passes control to the next
 * handler. process checks the slot on the caller's thread and forwards at once when there is no
 * image or no resolvable target path; otherwise handleBySelf runs on a background thread.
 * handleBySelf optionally checks for a face, decodes the image, scales it to the bean's size, cuts
 * out an optional mask and writes it as PNG or JPEG. It then saves derived images (segment mask,
 * cat/dog mask, hair, sky, clothes, comic, cartoon) and forwards on the main thread. Each failure
 * goes to callback.onFailure rather than forwarding; maskDir and skipMask are the shared settings.
 */
package videoeditor.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dralavo.commonutil.util.UrlStringUtils;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.component.InputImageComponent;
import com.yy.bi.videoeditor.pojo.InputBean;

import app.jalvevan.JalveVan;
import app.jalvevan.VenusService2;
import app.media.util.FileUtils;
import app.common.util.thread.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.log.Logger;

/**
 * 输入图片的处理器。
 * <p>
 * 处理类
 */
public class InputImageHandler2 extends ComponentHandler<InputImageComponent> {

    /**
     * Holds the application context taken in the constructor, not the context passed in; it
     * supplies error strings and the content resolver that reads the picked image.
     */
    public Context appContext;

    /**
     * Base for resolvePath and for the mask lookup; the mask file is built as maskDir + bean.mask
     * by plain concatenation, so that lookup lands inside the directory only when maskDir ends
     * with a separator.
     */
    public String maskDir;

    /**
     * When true the mask step is skipped even if the bean names a mask; it is read on the
     * background thread that runs handleBySelf.
     */
    public boolean skipMask = false;

    public InputImageHandler2(Context context, String maskDir) {
        this.appContext = context.getApplicationContext();
        this.maskDir = maskDir;
    }

    /**
     * Reached only through dispatchFallback, so forwarding to the next handler happens on the main
     * thread.
     */
    private void runFallback(InputImageComponent inputImageComponent, EditCallback callback) {
        forward(inputImageComponent, callback);
    }

    /**
     * Runs on a background thread. Every failure branch calls onFailure, or reopens the picker,
     * and returns, so only a full pass reaches dispatchFallback and the next handler.
     */
    private void handleBySelf(InputBean bean, String realPath, Uri src,
                              InputImageComponent inputImageComponent, EditCallback callback) {
        // The face check runs before anything is written, so a rejected image leaves the
        // destination file untouched.
        if (bean.needFace) {
            // 处理人脸信息
            File detectFile = landmarkFile(new File(realPath));
            String landmarkPath = detectFile == null ? null : detectFile.getAbsolutePath();
            // Detection reads the picked source path, and landmarks go to a ".landmark" file
            // beside the destination as built by landmarkFile.
            boolean detectResult = JalveVan.getInstance().getVenus()
                    .detectFaceAndSaveLandmarkV2(src.getPath(), landmarkPath);
            if (!detectResult) {
                // In this mode the user is sent back to pick another image, and the callback is
                // not called at all.
                if (propagate) {
                    inputImageComponent.openImagePicker();
                } else {
                    String errMsg = "face not detect";
                    VideoEditException ex = new VideoEditException(
                            appContext.getString(R.string.video_editor_video_face_image_invalid), errMsg);
                    callback.onFailure(inputImageComponent, ex);

                    Logger.warn("InputImageHandler", "handleBySelf failed", ex);
                }
                return;
            }
        }

        File destFile = new File(realPath);
        // 删除掉之前的文件
        FileUtils.forceDelete(destFile);
        FileUtils.mkdirsIfNeeded(destFile.getParentFile());
        // Both streams are closed on every exit from this block, including the early returns
        // below.
        try (FileOutputStream fos = new FileOutputStream(destFile);
             InputStream openInputStream = appContext.getContentResolver().openInputStream(src);) {

            if (openInputStream == null) {
                VideoEditException ex = new VideoEditException(
                        appContext.getString(R.string.video_editor_copy_image_failed),
                        "Copy Image failed from " + src + ", InputStream is null");
                callback.onFailure(inputImageComponent, ex);

                Logger.warn("InputImageHandler", "handleBySelf_3", ex);
                JalveVan.getInstance().getReport().reportError(ex);
                return;
            }

            // decodeStream gives null when the bytes are not a decodable image, which is handled
            // next.
            Bitmap originBitmap = BitmapFactory.decodeStream(openInputStream);
            if (originBitmap == null) {
                VideoEditException ex = new VideoEditException(
                        appContext.getString(R.string.video_editor_image_error_please_retry),
                        "Failed to decode bitmap!" + src.toString());
                callback.onFailure(inputImageComponent, ex);

                Logger.infoFormat("InputImageHandler", "handleBySelf:%s", ex.getMessage());
                JalveVan.getInstance().getReport().reportError(ex);
                return;
            }

            // 宽或高不一致时缩放
            if (originBitmap.getWidth() != bean.width || originBitmap.getHeight() != bean.height) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(originBitmap,
                        bean.width,
                        bean.height,
                        /*filter=*/false);
                // createScaledBitmap may hand back the same object when no change is needed, so
                // the original is recycled only when a new bitmap was made.
                if (originBitmap != scaledBitmap && !originBitmap.isRecycled()) {
                    originBitmap.recycle();
                }
                originBitmap = scaledBitmap;
            }

            // mask逻辑
            if (!skipMask) {
                Bitmap mask = null;
                if (bean.mask != null && bean.mask.length() > 0) {

                    // The mask must exist and be readable, or the whole edit fails here instead of
                    // going on without it.
                    File maskFile = new File(maskDir + bean.mask);
                    if (!maskFile.exists() || !maskFile.canRead()) {
                        VideoEditException ex = new VideoEditException(
                                appContext.getString(R.string.video_editor_mask_image_invalid),
                                "Mask Image is invalid!" + maskFile.getAbsolutePath());
                        callback.onFailure(inputImageComponent, ex);

                        Logger.warn("InputImageHandler", "handleBySelf2", ex);
                        JalveVan.getInstance().getReport().reportError(ex);
                        return;
                    }

                    // The mask stream is closed right after decoding; only the decoded bitmap is
                    // kept.
                    try (FileInputStream maskFis = new FileInputStream(maskFile)) {
                        mask = BitmapFactory.decodeStream(maskFis);
                    }

                    // applyMask builds a new bitmap, so the mask and the unmasked image are both
                    // recycled when they differ from the result.
                    Bitmap applyMask = applyMask(originBitmap, mask);
                    if (mask != applyMask && !mask.isRecycled()) {
                        mask.recycle();
                    }
                    if (originBitmap != applyMask && !originBitmap.isRecycled()) {
                        originBitmap.recycle();
                    }
                    originBitmap = applyMask;
                }
            }

            // Format follows the bean's path extension with case ignored, so ".PNG" also writes
            // PNG; the quality 100 only matters for JPEG, since PNG is lossless.
            if (bean.pathExtension().equalsIgnoreCase(".png")) {
                originBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else {
                originBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }

            // 挖洞版
            if (bean.needSegmentMask) {
                saveSegmentMask(originBitmap, destFile);
            }
            // 猫狗分割
            if (bean.needCatDogMask) {
                saveCatDogMask(originBitmap, destFile);
            }

            // 美化开关
            // 染发
            if (!TextUtils.isEmpty(bean.hair)) {
                replaceHair(originBitmap, resolvePath(bean.hair));
            }
            //换天空
            if (!TextUtils.isEmpty(bean.sky)) {
                replaceSky(originBitmap, resolvePath(bean.sky));
            }
            //换服装
            if (!TextUtils.isEmpty(bean.clothes)) {
                replaceClothes(originBitmap, resolvePath(bean.clothes));
            }
            //漫画
            if (!TextUtils.isEmpty(bean.comic)) {
                replaceComic(originBitmap, resolvePath(bean.comic));
            }
            //卡通化
            if (!TextUtils.isEmpty(bean.cartoon)) {
                replaceCartoon(originBitmap, resolvePath(bean.cartoon));
            }
            // Control is handed to the main thread here; the working bitmap is freed next, after
            // every derived image has already been produced synchronously.
            dispatchFallback(inputImageComponent, callback);

            if (!originBitmap.isRecycled()) {
                originBitmap.recycle();
            }

        } catch (Exception e) {
            Logger.info("InputImageHandler", "handleBySelf Failed");
            JalveVan.getInstance().getReport().reportError(e);
            VideoEditException ex = new VideoEditException(
                    appContext.getString(R.string.video_editor_copy_image_fail), e);
            callback.onFailure(inputImageComponent, ex);
        }
    }

    @Override
    public void process(final @NonNull InputImageComponent inputImageComponent,
                        final EditCallback callback) {
        // Runs on the caller's thread; only the cheap checks happen here before the work moves to
        // the background.
        final InputBean bean = inputImageComponent.getInputBean();
        final Uri src = inputImageComponent.getImageUri();
        // With no image URI or no path there is nothing to copy, so the slot is passed on
        // unchanged.
        if (src != null && src.getPath() != null) {
            // A null result means no target path could be resolved, which is also treated as
            // nothing to do.
            final String realPath = resolvePath(bean.path);
            if (realPath == null) {
                // 继续下一个节点处理
                forward(inputImageComponent, callback);
                return;
            }
            Logger.info("InputImageHandler", "filePath=" + realPath);
            // Decoding, face detection and the effects are slow, so they run off the calling
            // thread; the callback may therefore fire from a background thread.
            ThreadUtils.runInBackground(
                    () -> handleBySelf(bean, realPath, src, inputImageComponent, callback));
        } else {
            // 继续下一个节点处理
            forward(inputImageComponent, callback);
        }
    }

    /**
     * Draws bitmapTo onto a new ARGB_8888 canvas, then draws bitmapSrc with DST_OUT, which keeps
     * destination alpha times (1 - mask alpha). A mask pixel with alpha 255 erases that pixel,
     * alpha 0 keeps it and alpha 128 leaves about half. The mask is drawn unscaled at 0,0, so a
     * smaller mask only touches the top-left area. Returns null if either input is null.
     */
    public final Bitmap applyMask(Bitmap bitmapTo, Bitmap bitmapSrc) {
        if (bitmapTo == null || bitmapSrc == null) {
            return null;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap newBitmap = Bitmap.createBitmap(bitmapTo.getWidth(), bitmapTo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmapTo, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(bitmapSrc, 0, 0, paint);
        return newBitmap;
    }

    public final void replaceCartoon(Bitmap srcBitmap, String destPath) {
        // A null result is only logged. A non-zero status or a missing image shows the service
        // message and status as a toast, for example "message(3)", and writes nothing.
        VenusService2.CartoonResult result = JalveVan.getInstance().getVenus().fetchCartoon(srcBitmap);
        // 加载失败或者NULL
        if (result == null) {
            Logger.info("InputImageHandler", "replaceCartoonFile fetchCartoon = null");
            return;
        }
        if (0 != result.status || result.image == null) {
            // Toasts must be shown on the main thread, so the call is posted there from this
            // background thread.
            ThreadUtils.getMainHandler().post(() -> JalveVan.getInstance().getToast().text(result.message + "(" + result.status + ")"));
            Logger.info("InputImageHandler", "replaceCartoonFile fetchCartoon = null");
            return;
        }
        FileUtils.forceDelete(new File(destPath));
        try (FileOutputStream maskFos = new FileOutputStream(destPath)) {
            // As with the main image, the extension of destPath picks PNG or JPEG, ignoring case.
            if (destPath.toLowerCase().endsWith(".png")) {
                result.image.compress(Bitmap.CompressFormat.PNG, 100, maskFos);
            } else {
                result.image.compress(Bitmap.CompressFormat.JPEG, 100, maskFos);
            }
        } catch (Exception e) {
            Logger.error("InputImageHandler", "replaceCartoonFile failed");
            JalveVan.getInstance().getReport().reportError(e);
        } finally {
            // The result is freed in every case after writing, unless the service returned the
            // source bitmap itself.
            if (result.image != srcBitmap && !result.image.isRecycled()) {
                result.image.recycle();
            }
        }
    }

    public final void saveCatDogMask(Bitmap originBitmap, File destFile) {
        // Returns quietly when the service gives no mask, and write errors are only printed. The
        // name drops the last extension and adds "_mask.png": "photo.jpg" gives "photo_mask.png",
        // "photo" gives the same, and ".hidden" keeps its dot because the index is 0, giving
        // ".hidden_mask.png".
        Bitmap dogMask = JalveVan.getInstance().getVenus().fetchCatDogMask(originBitmap, false);
        if (dogMask == null) {
            return;
        }
        String name = destFile.getName();
        int new_index = name.lastIndexOf(".");
        if (new_index > 0) {
            name = name.substring(0, new_index);
        }
        name += "_mask.png";
        File maskFile = new File(destFile.getParentFile(), name);
        try (FileOutputStream maskFos = new FileOutputStream(maskFile)) {
            dogMask.compress(Bitmap.CompressFormat.PNG, 100, maskFos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dogMask != originBitmap && !dogMask.isRecycled()) {
                dogMask.recycle();
            }
        }
    }

    // 替换服装文件
    public final void replaceClothes(Bitmap srcBitmap, String destPath) {
        // Always encodes PNG whatever the extension of destPath, unlike the comic and cartoon
        // paths.
        Bitmap result = JalveVan.getInstance().getVenus().fetchClothes(srcBitmap);
        // 加载失败或者NULL
        if (result == null) {
            Logger.info("InputImageHandler", "replaceClothesFile fetchClothes = null");
            return;
        }
        FileUtils.forceDelete(new File(destPath));
        try (FileOutputStream maskFos = new FileOutputStream(destPath)) {
            result.compress(Bitmap.CompressFormat.PNG, 100, maskFos);

        } catch (Exception e) {
            Logger.error("InputImageHandler", "replaceClothesFile failed");
            JalveVan.getInstance().getReport().reportError(e);
        } finally {
            if (result != srcBitmap && !result.isRecycled()) {
                result.recycle();
            }
        }
    }

    // 替换漫画
    public final void replaceComic(Bitmap srcBitmap, String destPath) {
        // Like the cartoon path, PNG or JPEG is chosen from the extension of destPath; a null
        // result only logs and leaves any existing file in place.
        Bitmap result = JalveVan.getInstance().getVenus().fetchComic(srcBitmap);
        // 加载失败或者NULL
        if (result == null) {
            Logger.info("InputImageHandler", "replaceComicFile fetchComic = null");
            return;
        }
        FileUtils.forceDelete(new File(destPath));
        try (FileOutputStream maskFos = new FileOutputStream(destPath)) {
            if (destPath.toLowerCase().endsWith(".png")) {
                result.compress(Bitmap.CompressFormat.PNG, 100, maskFos);
            } else {
                result.compress(Bitmap.CompressFormat.JPEG, 100, maskFos);
            }
        } catch (Exception e) {
            Logger.error("InputImageHandler", "replaceComicFile failed");
            JalveVan.getInstance().getReport().reportError(e);
        } finally {
            if (result != srcBitmap && !result.isRecycled()) {
                result.recycle();
            }
        }
    }

    // 替换头发文件
    public final void replaceHair(Bitmap srcBitmap, String destPath) {
        // Always writes PNG; the existing file at destPath is deleted only once the service has
        // returned a bitmap.
        Bitmap result = JalveVan.getInstance().getVenus().fetchHair(srcBitmap);
        // 加载失败或者NULL
        if (result == null) {
            Logger.info("InputImageHandler", "replaceHairFile fetchHair = null");
            return;
        }
        FileUtils.forceDelete(new File(destPath));
        try (FileOutputStream maskFos = new FileOutputStream(destPath)) {
            result.compress(Bitmap.CompressFormat.PNG, 100, maskFos);

        } catch (Exception e) {
            Logger.error("InputImageHandler", "replaceHairFile failed");
            JalveVan.getInstance().getReport().reportError(e);
        } finally {
            if (result != srcBitmap && !result.isRecycled()) {
                result.recycle();
            }
        }
    }

    // 替换天空文件
    public final void replaceSky(Bitmap srcBitmap, String destPath) {
        // Always writes PNG; the result is recycled in the finally block unless it is the source
        // bitmap.
        Bitmap result = JalveVan.getInstance().getVenus().fetchSky(srcBitmap);
        // 加载失败或者NULL
        if (result == null) {
            Logger.info("InputImageHandler", "replaceSkyFile fetchSky = null");
            return;
        }
        FileUtils.forceDelete(new File(destPath));
        try (FileOutputStream maskFos = new FileOutputStream(destPath)) {
            result.compress(Bitmap.CompressFormat.PNG, 100, maskFos);

        } catch (Exception e) {
            Logger.error("InputImageHandler", "replaceSkyFile failed");
            JalveVan.getInstance().getReport().reportError(e);
        } finally {
            if (result != srcBitmap && !result.isRecycled()) {
                result.recycle();
            }
        }
    }

    public final File landmarkFile(File imageFile) {
        // The landmark file sits in the image's folder, named by UrlStringUtils.toFileName of the
        // full image path plus ".landmark"; null is returned only for a null input.
        if (imageFile != null) {
            String resultPath = imageFile.getParentFile().getAbsolutePath() + File.separator
                    + UrlStringUtils.toFileName(imageFile.getAbsolutePath()) + ".landmark";
            return new File(resultPath);
        }
        return null;
    }

    /**
     * 保存分割遮罩.
     */
    public final void saveSegmentMask(Bitmap originBitmap, File destFile) {
        // Same flow and naming as saveCatDogMask: no file when the service returns null, and write
        // errors are only printed.
        Bitmap segmentBmp = JalveVan.getInstance().getVenus().fetchSegmentMask(originBitmap, false);
        if (segmentBmp == null) {
            return;
        }
        String name = destFile.getName();
        int new_index = name.lastIndexOf(".");
        if (new_index > 0) {
            name = name.substring(0, new_index);
        }
        name += "_mask.png";
        File maskFile = new File(destFile.getParentFile(), name);
        try (FileOutputStream maskFos = new FileOutputStream(maskFile)) {
            segmentBmp.compress(Bitmap.CompressFormat.PNG, 100, maskFos);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (segmentBmp != originBitmap && !segmentBmp.isRecycled()) {
                segmentBmp.recycle();
            }
        }
    }

    public final String resolvePath(String path) {
        // Resolves a bean path against maskDir; process treats a null return as no target path.
        return VideoEditOptions.getResAbsolutePath(maskDir, path);
    }

    public final void dispatchFallback(@NonNull InputImageComponent inputImageComponent, EditCallback callback) {
        // handleBySelf runs on a background thread, so this posts the forward to the main thread
        // and the next handler starts there.
        ThreadUtils.runOnMainThread(() -> runFallback(inputImageComponent, callback));
    }

    public void setSkipMask(boolean skipMask) {
        // Must be set before process is called to affect that run, since the flag is read later on
        // the background thread.
        this.skipMask = skipMask;
    }
}
