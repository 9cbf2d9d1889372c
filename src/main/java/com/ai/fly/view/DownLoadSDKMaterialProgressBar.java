/*
 * A progress-bar view that downloads a material archive and a font file for a MaterialItem, draws
 * a centred tip text over the bar, and reports the outcome to a LoadSDKMaterialListener. initData
 * reads the need flags and file size from a MaterialFileInfo, counts the files to fetch and picks
 * up downloads already running; loadSDKNeedFile starts them. Download callbacks and the unzip
 * listener post messages to mLoadCallbackHandler, which merges the two progress values and counts
 * down finished files. When the count reaches zero or a file fails, it clears pending messages and
 * calls onLoadSuccess or onLoadFailed. Meanwhile a tip-text rotator reposts itself every three
 * seconds.
 */
package com.ai.fly.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.ai.fly.R;
import com.bi.basesdk.pojo.MaterialItem;
import com.ai.fly.fileloader.FileLoader;
import com.dralavo.commonutil.util.AppCacheFileUtil;

import app.dialog.AlertDialogHolder;
import app.filecache.ZipUtils;
import material.edit.file.MaterialFileInfo;
import app.fly.module.fileloader.FileLoadCallback;
import java.lang.ref.WeakReference;
import app.common.util.thread.ThreadUtils;
import app.common.util.ActivityUtils;
import app.util.DensityUtil2;
import app.util.permission.ToastUtil;

import java.io.File;

public class DownLoadSDKMaterialProgressBar extends ProgressBar implements ZipUtils.UnzipListener{
    /**
     * Milliseconds between tip-text changes; used both for the first post and for each repost by
     * LoadingTextSwitcher.
     */
    private static final int LOADING_TEXT_SWITCH_DELAY = 3000;
    /**
     * Compared with mLoadFileSize in tryLoadSDKNeedFile, so it is in the same unit as that size.
     */
    private static final double LOAD_SDK_MATERIAL_THRESHOLD_VALUE = 30; //加载素材文件大小阙值：30M

    /**
     * Set from info.muted in initData; decides whether downloadSdkMaterial runs and how progress
     * messages are combined.
     */
    private boolean mIsNeedLoadSDKMaterial;
    /**
     * Set from info.reversed in initData; decides whether downloadLibFont runs and how progress
     * messages are combined.
     */
    private boolean mIsNeedLoadLibFont;
    private int mSDKMaterialLoadProg = 0;
    private int mLibFontLoadProg = 0;
    private int mTextSwitcherCount = 0;
    /**
     * Files still to finish: 0, 1 or 2 after initData. Each MSG_LOAD_ONE_FILE_COMPLETE lowers it,
     * and the load succeeds only when it reaches 0.
     */
    private int mLoadFileCount;
    /**
     * Result of calculateLoadFileSize, truncated to two decimals; shown by showDownloadSizeText
     * and checked against free space.
     */
    private double mLoadFileSize;
    /**
     * True while a download run is shown as active. It blocks a second loadSDKNeedFile and
     * silences the onStart toasts.
     */
    private boolean mIsLoadingNeedFile;
    private Context mContext;
    private LoadingTextSwitcher mLoadingTextSwitcher;
    public Handler mTextSwitcherHandler;
    private MaterialItem mItem;
    private String mTipText = "";
    private Paint mPaint;
    private Rect mRect;
    private static final int MSG_LOAD_ONE_FILE_COMPLETE = 1;//加载完其中一个素材
    private static final int MSG_LOAD_ONE_FILE_ERROR = 2;
    private static final int MSG_SDK_MATERIAL_LOAD_PROG = 3;
    private static final int MSG_LIB_FONT_LOAD_PROG = 4;

    private LoadSDKMaterialListener mLoadSDKMaterialCallback;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the view. Callbacks from any thread funnel through it, and all counter and progress
     * updates happen there.
     */
    private Handler mLoadCallbackHandler = new Handler(){

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // With both files needed, the bar shows their average. Example: material at 60 and
            // font at 40 give (60 + 40) / 2 = 50. A non-progress message still recomputes the
            // average from the stored values.
            if (isNeedLoadSDKMaterial(DownLoadSDKMaterialProgressBar.this) && isNeedLoadLibFont(DownLoadSDKMaterialProgressBar.this)){
                if (MSG_SDK_MATERIAL_LOAD_PROG == msg.what) {
                    mSDKMaterialLoadProg = msg.arg1;
                }else if (MSG_LIB_FONT_LOAD_PROG == msg.what) {
                    mLibFontLoadProg = msg.arg1;
                }
                int progress = (mSDKMaterialLoadProg + mLibFontLoadProg) / 2;
                setProgress(progress);
            }else {
                // With one file needed, only that file's progress messages move the bar. Once both
                // flags are cleared after success, late progress messages change nothing.
                if (isNeedLoadSDKMaterial(DownLoadSDKMaterialProgressBar.this) && MSG_SDK_MATERIAL_LOAD_PROG == msg.what){
                    mSDKMaterialLoadProg = msg.arg1;
                    setProgress(mSDKMaterialLoadProg);
                }
                if (isNeedLoadLibFont(DownLoadSDKMaterialProgressBar.this) && MSG_LIB_FONT_LOAD_PROG == msg.what){
                    mLibFontLoadProg = msg.arg1;
                    setProgress(mLibFontLoadProg);
                }
            }

            // Requiring a positive count means completions that arrive after success or before
            // initData are ignored. The count never goes below zero.
            if (MSG_LOAD_ONE_FILE_COMPLETE == msg.what && getLoadFileCount(DownLoadSDKMaterialProgressBar.this) > 0){
                mLoadFileCount--;
                if (getLoadFileCount(DownLoadSDKMaterialProgressBar.this) == 0){
                    // On the last completion every counter and flag is reset, so a later initData
                    // starts from a clean state.
                    setLoadingNeedFile(DownLoadSDKMaterialProgressBar.this, false);
                    //重置属性
                    mLoadFileCount = 0;
                    mLoadFileSize = 0.00;
                    mSDKMaterialLoadProg = 0;
                    mLibFontLoadProg = 0;
                    mIsNeedLoadSDKMaterial = false;
                    mIsNeedLoadLibFont = false;
                    //移除其余消息
                    if (mTextSwitcherHandler != null){
                        // Drops the pending tip-text repost, so the rotator stops.
                        mTextSwitcherHandler.removeCallbacksAndMessages(null);
                    }
                    if (getLoadCallbackHandler(DownLoadSDKMaterialProgressBar.this) != null){
                        getLoadCallbackHandler(DownLoadSDKMaterialProgressBar.this).removeCallbacksAndMessages(null);
                    }
                    // Requires a listener set through setLoadSDKMaterialCallbackListener, since
                    // the result is read and called without a check.
                    getLoadSDKMaterialCallback(DownLoadSDKMaterialProgressBar.this).onLoadSuccess();
                }
            }else if (MSG_LOAD_ONE_FILE_ERROR == msg.what && getLoadFileCount(DownLoadSDKMaterialProgressBar.this) > 0){
                // A failure does not lower mLoadFileCount. It clears the loading flag and switches
                // the text back to the size prompt through showDownloadSizeText, so
                // loadSDKNeedFile can be called again.
                refreshDownloadSizeText(DownLoadSDKMaterialProgressBar.this);
                //移除其余消息
                if (mTextSwitcherHandler != null){
                    mTextSwitcherHandler.removeCallbacksAndMessages(null);
                }
                if (getLoadCallbackHandler(DownLoadSDKMaterialProgressBar.this) != null){
                    getLoadCallbackHandler(DownLoadSDKMaterialProgressBar.this).removeCallbacksAndMessages(null);
                }
                // Called once for each failure message that arrives while the count is positive.
                // If both files fail, the listener can hear about it twice.
                getLoadSDKMaterialCallback(DownLoadSDKMaterialProgressBar.this).onLoadFailed();
            }
        };
    };

    /**
     * Cycles the tip text through three strings. It holds the bar weakly, so a pending post does
     * not keep a discarded view alive, and it stops once get() returns null.
     */
    public static class LoadingTextSwitcher extends WeakReference<DownLoadSDKMaterialProgressBar> implements Runnable{

        public  LoadingTextSwitcher(DownLoadSDKMaterialProgressBar ref) {
            super(ref);
        }

        @Override
        public void run() {
            DownLoadSDKMaterialProgressBar downLoadProgressBar = get();
            if (downLoadProgressBar != null){
                // Example: counts 0, 1, 2 show the "just get ready", "why not fill in the content"
                // and "downloading" strings, and count 3 starts over. The count keeps growing
                // across runs and is never reset.
                if (getTextSwitcherCount(downLoadProgressBar) % 3 == 0){
                    downLoadProgressBar.setText(downLoadProgressBar.getContext().getString(R.string.ds_just_get_ready));
                }else if (getTextSwitcherCount(downLoadProgressBar) % 3 == 1){
                    downLoadProgressBar.setText(downLoadProgressBar.getContext().getString(R.string.ds_why_not_fill_in_the_content));
                }else if (getTextSwitcherCount(downLoadProgressBar) % 3 == 2){
                    downLoadProgressBar.setText(downLoadProgressBar.getContext().getString(R.string.downloading));
                }
                incrementTextSwitcherCount(downLoadProgressBar);
                // Reposting itself keeps the rotation going until removeCallbacksAndMessages(null)
                // on this handler stops it.
                if (downLoadProgressBar.mTextSwitcherHandler != null){
                    downLoadProgressBar.mTextSwitcherHandler.postDelayed(this,LOADING_TEXT_SWITCH_DELAY);
                }
            }
        }
    }

    /**
     * Unpacks a downloaded material archive off the download callback. Success and failure reach
     * the handler through unZipComplete or unZipError on the bar, or directly through
     * MSG_LOAD_ONE_FILE_ERROR.
     */
    public static class UnzipRunnable extends WeakReference<DownLoadSDKMaterialProgressBar> implements Runnable{

        public String zipPath;
        public File zipFile;

        public UnzipRunnable(DownLoadSDKMaterialProgressBar ref, String zipPath) {
            super(ref);
            this.zipPath = zipPath;
            zipFile = new File(zipPath);
        }

        @Override
        public void run() {
            DownLoadSDKMaterialProgressBar downLoadProgressBar = get();
            // An archive counts as usable only if it is an existing regular file with a non-zero
            // length. Otherwise the load is reported as failed and an error toast is shown.
            if (downLoadProgressBar != null && zipFile.isFile() && zipFile.exists() && zipFile.length() > 0){
                // Extracts next to the archive, into the archive's own folder. ZipUtils reports to
                // one shared listener, so this bar holds it only while its own archive unpacks.
                synchronized (ZipUtils.class) {
                    ZipUtils.setListener(downLoadProgressBar);
                    ZipUtils.unzip(zipPath, zipFile.getParent());
                    ZipUtils.setListener(null);
                }
            }else {
                if (downLoadProgressBar != null){
                    // Sent only if the bar is still reachable. If it was collected, nothing is
                    // reported.
                    getLoadCallbackHandler(downLoadProgressBar).sendEmptyMessage(MSG_LOAD_ONE_FILE_ERROR);
                    ToastUtil.showTextRes(R.string.dl_download_error);
                }
            }
        }
    }

    /**
     * Receives the material archive's download events, holding the bar weakly. Success does not
     * complete the file; it hands off to UnzipRunnable, and completion waits for the unzip
     * listener.
     */
    public static class SdkMaterialDownloadCallback extends WeakReference<DownLoadSDKMaterialProgressBar> implements FileLoadCallback{

        public  SdkMaterialDownloadCallback(DownLoadSDKMaterialProgressBar ref) {
            super(ref);
        }

        @Override
        public void onFailure(String url, String filePath) {
            DownLoadSDKMaterialProgressBar downLoadProgressBar = get();
            if (downLoadProgressBar != null){
                getLoadCallbackHandler(downLoadProgressBar).sendEmptyMessage(MSG_LOAD_ONE_FILE_ERROR);
            }
        }

        @Override
        public void onSuccess(String url, String filePath) {
            // Unzipping runs as a task on ThreadUtils.execute. The material file is only counted
            // as done after it is extracted.
            DownLoadSDKMaterialProgressBar downLoadProgressBar = get();
            if (downLoadProgressBar != null){
                ThreadUtils.execute(new UnzipRunnable(downLoadProgressBar,filePath));

            }
        }

        @Override
        public void onProgress(String url, int progress) {
            DownLoadSDKMaterialProgressBar downLoadProgressBar = get();
            if (downLoadProgressBar != null){
                // Progress goes through the handler so that fields and setProgress change on the
                // handler's thread.
                Message msg = new Message();
                msg.what = MSG_SDK_MATERIAL_LOAD_PROG;
                msg.arg1 = progress;
                getLoadCallbackHandler(downLoadProgressBar).sendMessage(msg);
            }
        }

        @Override
        public void onStart(String url) {
            DownLoadSDKMaterialProgressBar downLoadProgressBar = get();
            // The toast appears only while mIsLoadingNeedFile is false.
            if (downLoadProgressBar != null && !isLoadingNeedFile(downLoadProgressBar)){
                ToastUtil.showText("开始下载素材");
            }
        }

    }

    /**
     * Receives the font download events. Unlike the material callback, success counts the file as
     * done right away, with no unzip step.
     */
    public static class LibFontDownloadCallback extends WeakReference<DownLoadSDKMaterialProgressBar> implements FileLoadCallback{

        public LibFontDownloadCallback(DownLoadSDKMaterialProgressBar ref) {
            super(ref);
        }

        @Override
        public void onFailure(String url, String filePath) {
            DownLoadSDKMaterialProgressBar downLoadProgressBar = get();
            if (downLoadProgressBar != null){
                getLoadCallbackHandler(downLoadProgressBar).sendEmptyMessage(MSG_LOAD_ONE_FILE_ERROR);
            }
        }

        @Override
        public void onSuccess(String url, String filePath) {
            DownLoadSDKMaterialProgressBar downLoadProgressBar = get();
            if (downLoadProgressBar != null){
                // One of the two decrements that mLoadFileCount expects when both files are
                // needed.
                getLoadCallbackHandler(downLoadProgressBar).sendEmptyMessage(MSG_LOAD_ONE_FILE_COMPLETE);
            }
        }

        @Override
        public void onProgress(String url, int progress) {
            DownLoadSDKMaterialProgressBar downLoadProgressBar = get();
            if (downLoadProgressBar != null){
                Message msg = new Message();
                msg.what = MSG_LIB_FONT_LOAD_PROG;
                msg.arg1 = progress;
                getLoadCallbackHandler(downLoadProgressBar).sendMessage(msg);
            }
        }

        @Override
        public void onStart(String url) {
            DownLoadSDKMaterialProgressBar downLoadProgressBar = get();
            if (downLoadProgressBar != null && !isLoadingNeedFile(downLoadProgressBar)){
                ToastUtil.showText("开始下载素材");
            }
        }
    }

    public DownLoadSDKMaterialProgressBar(Context context) {
        this(context,null);
    }

    public DownLoadSDKMaterialProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The other two constructors chain here. It keeps the context for resources and dialogs and
     * prepares the paint and bounds Rect that onDraw reuses.
     */
    public DownLoadSDKMaterialProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mRect = new Rect();
        initPaint();
    }

    @Override
    public void unZipComplete() {
        // Called by ZipUtils while this bar is its listener, possibly off the main thread. Posting
        // to the handler moves the count change onto its looper.
        mLoadCallbackHandler.sendEmptyMessage(MSG_LOAD_ONE_FILE_COMPLETE);
    }

    @Override
    public void unZipError() {
        // Treated like a download failure: onLoadFailed fires and the size prompt returns.
        mLoadCallbackHandler.sendEmptyMessage(MSG_LOAD_ONE_FILE_ERROR);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mTipText is empty until initData or setText sets it.
        mPaint.getTextBounds(mTipText,0,mTipText.length(),mRect);
        // Centres the text by moving it by its bounds' centre. Example: width 400 and bounds
        // centreX 60 give x = 200 - 60 = 140. The same happens vertically against the
        // baseline-relative bounds.
        int x = getWidth() / 2 - mRect.centerX();
        int y = getHeight() / 2 - mRect.centerY();
        canvas.drawText(mTipText,x,y,mPaint);
    }

    public void setLoadSDKMaterialCallbackListener(LoadSDKMaterialListener listener){
        mLoadSDKMaterialCallback = listener;
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }

    public void setText(String text){
        // Only stores the text; it shows on the next draw.
        mTipText = text;
    }

    public final void downloadLibFont() {
        // Returns early with no callback if the cache folder is unavailable, so mLoadFileCount is
        // never lowered for this file.
        File file = AppCacheFileUtil.getCacheDir(".localVideoLibFont");
        if (file == null) return;
        String videoLibraryFont = mItem.biVideoLibraryFont;
        // Takes everything from the last "/" on, leading slash included. A URL with no "/" makes
        // substring(-1) throw StringIndexOutOfBoundsException, and a null URL throws too.
        String fileNameLibFont = videoLibraryFont.substring(videoLibraryFont.lastIndexOf("/"), videoLibraryFont.length());
        FileLoader.instance.downloadFile(file.getAbsolutePath() + File.separator + fileNameLibFont,
                mItem.biVideoLibraryFont, new LibFontDownloadCallback(this));
    }

    public final void downloadSdkMaterial() {
        File file = AppCacheFileUtil.getCacheDir("sdkmaterial");
        if (file == null) return;
        //下载素材包
        String videoResource = mItem.videoSource;
        // Same naming as the font download: the archive is saved in the "sdkmaterial" cache folder
        // under the URL's last path segment.
        String fileName = videoResource.substring(videoResource.lastIndexOf("/"), videoResource.length());
        FileLoader.instance.downloadFile(file.getAbsolutePath() + File.separator + fileName,
                mItem.videoSource, new SdkMaterialDownloadCallback(this));
    }

    public void loadSDKNeedFile() {
        // Repeated calls while a run is active only toast and return, so downloads and rotators
        // are not duplicated.
        if (mIsLoadingNeedFile){
            ToastUtil.showText(getContext().getString(R.string.dl_downloading));
            return;
        }
        setText(getContext().getString(R.string.dl_downloading));
        setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_prog_yellow_bg_blue));
        setProgress(0);
        // The flag stays false while the download calls run and becomes true right after, which
        // decides whether the callbacks' onStart toast can show.
        mIsLoadingNeedFile = false;
        if (mIsNeedLoadSDKMaterial){
            downloadSdkMaterial();
        }
        if (mIsNeedLoadLibFont){
            downloadLibFont();
        }
        mIsLoadingNeedFile = true;
        //开始轮流切换文字提示
        mLoadingTextSwitcher = new LoadingTextSwitcher(this);
        // A fresh main-looper handler replaces any earlier one, so only this handler's posts are
        // cleared on success or failure.
        mTextSwitcherHandler = new Handler(Looper.getMainLooper());
        mTextSwitcherHandler.postDelayed(mLoadingTextSwitcher,LOADING_TEXT_SWITCH_DELAY);
    }

    public void tryLoadSDKNeedFile() {
        //检测是否遗留空文件
        String videoResource = mItem.videoSource;
        String fileName = videoResource.substring(videoResource.lastIndexOf("/"), videoResource.length());
        File localMaterialFileFolder = AppCacheFileUtil.getCacheDir("sdkmaterial");
        File file = new File(localMaterialFileFolder,fileName);
        // Empty for a non-directory path: listFiles returns null there, so the null check below
        // covers a missing folder.
        File[] fileArray = file.listFiles();
        if (file.exists() && file.isDirectory()) {
            if (fileArray !=null && fileArray.length <=0){
                file.delete();
            }
        }
        //检测磁盘空间是否充足
        double availableSize = AppCacheFileUtil.getAvailableSize();
        // The dialog needs both conditions. Example: size 45 with 20 free shows it. Size 25 with
        // 10 free does not, because 25 is under the threshold of 30. No download is started here
        // either way.
        if (availableSize < mLoadFileSize && LOAD_SDK_MATERIAL_THRESHOLD_VALUE < mLoadFileSize) {
            showNoEnoughSpaceDialog();
        }
    }

    public final void loadFilesIfDownloading() {
        if (mItem != null){
            // When both files are already being fetched, both download methods are called with new
            // callbacks bound to this bar. It returns early so showLoadingState runs once.
            if (!TextUtils.isEmpty(mItem.videoSource) && FileLoader.instance.isLoading(mItem.videoSource)
                    && !TextUtils.isEmpty(mItem.biVideoLibraryFont) && FileLoader.instance.isLoading(mItem.biVideoLibraryFont)){
                showLoadingState();

                downloadSdkMaterial();

                downloadLibFont();
                return;
            }
            // Otherwise each file still in progress is picked up on its own, and the loading state
            // is shown for each one found.
            if (!TextUtils.isEmpty(mItem.videoSource) && FileLoader.instance.isLoading(mItem.videoSource)){
                showLoadingState();
                downloadSdkMaterial();
            }
            if (!TextUtils.isEmpty(mItem.biVideoLibraryFont) && FileLoader.instance.isLoading(mItem.biVideoLibraryFont)){
                showLoadingState();
                downloadLibFont();
            }
        }
    }

    public final void showLoadingState() {
        // Sets the same loading look as loadSDKNeedFile without resetting progress or starting new
        // downloads.
        mIsLoadingNeedFile = true;
        setText(getContext().getString(R.string.dl_downloading));
        setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_prog_yellow_bg_blue));
        //开始轮流切换提示
        mLoadingTextSwitcher = new LoadingTextSwitcher(this);
        mTextSwitcherHandler = new Handler(Looper.getMainLooper());
        mTextSwitcherHandler.postDelayed(mLoadingTextSwitcher,LOADING_TEXT_SWITCH_DELAY);
    }

    public final void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(DensityUtil2.toPx(18.0F));
    }

    public final void showDownloadSizeText() {
        if (mContext != null){
            // Clearing the flag lets loadSDKNeedFile run again after a failure.
            mIsLoadingNeedFile = false;
            setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_prog_yellow_bg_yellow));
            // Shows the size prompt, e.g. a size of 12.34 appears inside the fixed label.
            setText("下载制作（" +mLoadFileSize +"M）");
        }
    }

    public final void showNoEnoughSpaceDialog() {
        // Needs the view's context to resolve to an Activity through ActivityUtils.findActivity.
        // The dialog cannot be cancelled and hides its OK button, so only the other button
        // dismisses it.
        final AlertDialogHolder dialogHolder = new AlertDialogHolder(ActivityUtils.findActivity(mContext));
        dialogHolder.setTitleRes(R.string.no_enough_available_size);
        dialogHolder.setCancelable(false);
        dialogHolder.setOkTextRes(R.string.ok);
        dialogHolder.setCancelTextColor(0xff333333);
        dialogHolder.setOkVisibility(View.GONE);
        dialogHolder.setIconRes(R.drawable.img_externalcache_no_enough_available_size);
        dialogHolder.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogHolder.dismissDialog();
            }
        });
        dialogHolder.show();
    }

    public void initData(MaterialItem item, MaterialFileInfo info) {
        mItem = item;
        if (info != null){
            // The need flags come straight from these MaterialFileInfo fields.
            mIsNeedLoadSDKMaterial = info.muted;
            mIsNeedLoadLibFont = info.reversed;
            mLoadFileCount = 0;
            // Computed before the counts so the size prompt and the disk check have a value.
            mLoadFileSize = calculateLoadFileSize(info);
            setText(getResources().getString(R.string.make_a_video));
            if (mIsNeedLoadSDKMaterial){
                mLoadFileCount++;
            }
            if (mIsNeedLoadLibFont){
                mLoadFileCount++;
            }
            // Runs only when info is non-null. With a null info, only mItem is replaced and all
            // flags stay as they were.
            loadFilesIfDownloading();
        }
    }

    public final double calculateLoadFileSize(MaterialFileInfo info) {
        if (info == null) return 0;
        double size = 0;
        if (info.inputFile != null) {
            File inputFileList[] = info.inputFile.listFiles();
            // Adds info.startTime when the input folder is missing, is not a folder, or is empty.
            // A null inputFile adds nothing.
            if (!info.inputFile.exists() || !info.inputFile.isDirectory() || inputFileList == null || inputFileList.length <= 0) {
                size += info.startTime;
            }
        }
        if (info.outputFile != null) {
            // Adds info.endTime unless the output is an existing non-empty regular file.
            if (info.outputFile.exists() && info.outputFile.isFile() && info.outputFile.length() > 0) {

            }else {
                size += info.endTime;
            }
        }
        //保留两位小数点
        size = (int) (size * 100)/(double) 100;
        return size;
    }

    /**
     * Only one of the two methods is called per message. Both may reach the listener for one load
     * if both files fail.
     */
    public interface LoadSDKMaterialListener{
        void onLoadSuccess();
        void onLoadFailed();
    }

    // Static accessors used by the handler and the nested helper classes
    public static boolean isNeedLoadSDKMaterial(DownLoadSDKMaterialProgressBar progressBar){
        // The static accessors take the bar explicitly, so the static nested classes and the
        // handler can reach its private state through the instance they hold.
        return progressBar.mIsNeedLoadSDKMaterial;
    }

    public static boolean setNeedLoadSDKMaterial(DownLoadSDKMaterialProgressBar progressBar, boolean isNeed){
        progressBar.mIsNeedLoadSDKMaterial = isNeed;
        return isNeed;
    }

    public static boolean isNeedLoadLibFont(DownLoadSDKMaterialProgressBar progressBar){
        return progressBar.mIsNeedLoadLibFont;
    }

    public static boolean setNeedLoadLibFont(DownLoadSDKMaterialProgressBar progressBar, boolean isNeed){
        progressBar.mIsNeedLoadLibFont = isNeed;
        return isNeed;
    }

    public static int getSdkMaterialLoadProg(DownLoadSDKMaterialProgressBar progressBar){
        return progressBar.mSDKMaterialLoadProg;
    }

    public static int setSdkMaterialLoadProg(DownLoadSDKMaterialProgressBar progressBar, int prog){
        progressBar.mSDKMaterialLoadProg = prog;
        return prog;
    }

    public static int getLibFontLoadProg(DownLoadSDKMaterialProgressBar progressBar){
        return progressBar.mLibFontLoadProg;
    }

    public static int setLibFontLoadProg(DownLoadSDKMaterialProgressBar progressBar, int prog){
        progressBar.mLibFontLoadProg = prog;
        return prog;
    }

    public static int getTextSwitcherCount(DownLoadSDKMaterialProgressBar progressBar){
        return progressBar.mTextSwitcherCount;
    }

    public static int incrementTextSwitcherCount(DownLoadSDKMaterialProgressBar progressBar){
        // Post-increment: the value returned is the count before it was raised.
        return progressBar.mTextSwitcherCount++;
    }

    public static int getLoadFileCount(DownLoadSDKMaterialProgressBar progressBar){
        return progressBar.mLoadFileCount;
    }

    public static int setLoadFileCount(DownLoadSDKMaterialProgressBar progressBar, int fileCount){
        progressBar.mLoadFileCount = fileCount;
        return fileCount;
    }

    public static int decrementLoadFileCount(DownLoadSDKMaterialProgressBar progressBar){
        // Also post-decrement, returning the value before it was lowered. The handler lowers the
        // field directly instead.
        return progressBar.mLoadFileCount--;
    }

    public static boolean isLoadingNeedFile(DownLoadSDKMaterialProgressBar progressBar){
        return progressBar.mIsLoadingNeedFile;
    }

    public static boolean setLoadingNeedFile(DownLoadSDKMaterialProgressBar progressBar, boolean isLoading){
        progressBar.mIsLoadingNeedFile = isLoading;
        return isLoading;
    }

    public static double setLoadFileSize(DownLoadSDKMaterialProgressBar progressBar, double loadFileSize){
        progressBar.mLoadFileSize = loadFileSize;
        return loadFileSize;
    }

    public static Handler getLoadCallbackHandler(DownLoadSDKMaterialProgressBar progressBar) {
        return progressBar.mLoadCallbackHandler;
    }

    public static LoadSDKMaterialListener getLoadSDKMaterialCallback(DownLoadSDKMaterialProgressBar progressBar) {
        return progressBar.mLoadSDKMaterialCallback;
    }

    public static void refreshDownloadSizeText(DownLoadSDKMaterialProgressBar progressBar) {
        progressBar.showDownloadSizeText();
    }
}
