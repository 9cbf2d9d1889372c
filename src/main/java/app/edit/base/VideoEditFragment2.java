/*
 * Runs a template video editor screen: it reads VideoEditOptions from its arguments, keeps shared
 * edit state in an activity-scoped VideoEditViewModel2, and connects a child preview fragment with
 * a child user-input fragment. onActivityCreated calls initEditor, which checks the filter
 * version, loads the background video and its audio, binds the input callbacks and applies effect
 * mapping. When the player reports onPrepared, startPreviewEffect clears the effect engine and
 * rebuilds it from the edit bean. Each input change runs preparation, audio setup and effect
 * loading again. saveVideo checks the input, fills a VideoExportBean and hands it to
 * ExportVideoHandler. Progress and results go to the caller's observer, together with the game
 * data gathered from effect events.
 */
package app.edit.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.zalsaza.ymrmodel.MediaSampleExtraInfo;
import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.VideoEditException;
import com.yy.bi.videoeditor.bean.VideoEditBean;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.bean.VideoExportBean;
import com.yy.bi.videoeditor.mediapicker.MusicBean;
import com.bi.minivideo.main.camera.record.presenter.orangefilter.OFEventCallBackManager;
import com.bi.minivideo.main.camera.record.presenter.orangefilter.OFEventCallback;
import com.yy.bi.videoeditor.pojo.InputBean;
import com.yy.bi.videoeditor.pojo.InputMultiBean;
import com.yy.bi.videoeditor.pojo.uiinfo.FaceMeshConfig;
import com.yy.bi.videoeditor.pojo.uiinfo.MultiMappingModel;
import com.yy.bi.videoeditor.pojo.uiinfo.MusicConfig;
import com.yy.bi.videoeditor.pojo.uiinfo.UIInfoConf;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoConfig;
import com.yy.bi.videoeditor.pojo.uiinfo.VideoEffectConfig;
import com.yy.bi.videoeditor.ui.UserInputFragment;
import com.yy.bi.videoeditor.ui.VideoPreviewFragment;
import com.yy.bi.videoeditor.util.FaceDetectUtils;

import app.media.config.SdkConfig;
import image.cache.ConfigManager;
import app.ar.frame.FrameDataBuffer;
import app.ar.filter.EffectEngine;
import app.video.decode.ParamKeys;
import app.media.mixer.AudioMixer;
import app.media.engine.audio.AudioProcessor;
import app.media.sdk.rhythm.RhythmCallback;
import videoeditor.listener.VideoEditListener;
import app.videoedit.export.ExportVideoHandler;
import app.videoedit.export.ResultObserver;
import app.jalvevan.JalveVan;
import app.jalvevan.Lifecycle2;
import f.k0.a.a.json.FilterParamMerger;
import app.video.editor.EffectFileUtils;
import app.media.util.AppUtil;
import app.media.util.FileUtils;
import app.media.util.GsonUtils;
import app.common.utils.lang.StringUtils2;

import io.reactivex.disposables.Disposable;

import app.log.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because it implements VideoEditListener and registers itself in loadBackgroundVideo, the preview
 * player's callbacks (onPrepared, onProgress and the others) arrive here. Lifecycle2 supplies
 * close and release.
 */
public class VideoEditFragment2 extends LoadingFragment implements VideoEditListener, Lifecycle2 {
    /**
     * Assigned in onCreate and null before that. If onCreate returns early because no activity is
     * attached, it stays null.
     */
    public VideoEditViewModel2 viewModel;
    /**
     * Found by tag in onActivityCreated. isPlaying, startPreviewEffect, findBackgroundMusicPath,
     * applyBackgroundAudio and initMagicAudio use it without a null check, so they may only run
     * after that lookup.
     */
    public VideoPreviewFragment previewFragment = null;
    public UserInputFragment inputFragment;
    /**
     * Records every audio track added to the preview with its start time and limit.
     * applyBackgroundAudio empties it before adding the background music, initMagicAudio appends
     * to it, and findBackgroundMusicPath reads it during export.
     */
    public final ParamRegistry audioSegments = new ParamRegistry();
    /**
     * Filled by onGameData, keyed by effect id as a string. It is emptied each time
     * setupOfEffectCallback installs a new callback manager, and it is handed to the caller in
     * onResultWithExtras.
     */
    public final Map<String, String> gameDataMap = new HashMap<>();
    /**
     * Used only by buildInputKey to merge the collected input paths into the effect input
     * parameter.
     */
    public final FilterParamMerger inputHelper = new FilterParamMerger();

    // 是否已准备
    public boolean prepared = false;

    // activity show的时候，是否需要resume
    public boolean resumeOnShow = false;

    /**
     * The application context, set in onCreate only when an activity is attached.
     * ExportVideoHandler, AudioMixer and the disk cache lookup in startPreviewEffect use it.
     */
    public Context appContext;

    /**
     * The options travel as a Serializable under "KEY_OPTIONS". onCreate throws a RuntimeException
     * if this key is missing.
     */
    public static VideoEditFragment2 newInstance(VideoEditOptions options) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_OPTIONS", options);
        VideoEditFragment2 fragment = new VideoEditFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the loading state, for example the one that the modeling branch of startPreviewEffect
     * opens with showLoadingMessage.
     */
    @Override
    public void onComplete(){
        cancelLoading();
    }

    /**
     * Created in loadBackgroundVideo. While it is null, saveVideo does nothing. onDestroy and
     * cancelSave cancel it, and onResume does not restart the preview while it is exporting.
     */
    public ExportVideoHandler exporter;

    /**
     * The most recent export destination. saveVideo deletes this file before it starts a new
     * export, so each save replaces the file from the previous one.
     */
    public String exportPath;

    /**
     * Optional. bindUserInput sends it the initial input validity, and onExitConfirmed sends it
     * onFinished.
     */
    public PlayStateListener listener;

    /**
     * Set in onViewCreated and read by isPreviewVisible.
     */
    public View previewView;

    /**
     * 预览画面是否显示
     */
    public boolean isPreviewVisible(final Rect rect) {
        // Returns true only when the view exists, some part of it is on screen
        // (getGlobalVisibleRect also fills the rect passed in) and the fragment itself is visible.
        return previewView != null && previewView.getGlobalVisibleRect(rect) && isVisible();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The layout must contain both child fragments under these tags. Otherwise
        // findFragmentByTag returns null and the calls on them fail before initEditor runs.
        super.onActivityCreated(savedInstanceState);
        VideoEditOptions options = viewModel.getOptions();

        FragmentManager childFragmentManager = getChildFragmentManager();

        //预览
        previewFragment = (VideoPreviewFragment) childFragmentManager.findFragmentByTag("video_preview_fragment");
        //用户输入
        inputFragment = (UserInputFragment) childFragmentManager.findFragmentByTag("user_input_fragment");
        //设置是否显示控制按钮
        previewFragment.setLooping(options.disableControlButtons);
        //设置水印按钮是否可见
        previewFragment.setWatermarkBtnVisible(options.isShowWaterMaterBtn, options.watermarkBtnListener);
        //设置用户输入
        inputFragment.setPresetInputData(options.presetInputData);
        //初始化编辑
        initEditor();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Returns early when no activity is attached, which leaves viewModel and appContext null.
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        appContext = activity.getApplicationContext();
        Bundle args = getArguments();

        VideoEditOptions options = args != null ? (VideoEditOptions) args.getSerializable("KEY_OPTIONS") : null;
        if (options == null) {
            // A fragment created without newInstance, or with null options, fails here.
            throw new RuntimeException("VideoEditOptions can not be null");
        }

        // ViewModel
        ViewModelProvider.AndroidViewModelFactory vmFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
        // The ViewModel is scoped to the activity, so it outlives this fragment and is shared with
        // other fragments of the same activity.
        viewModel = new ViewModelProvider(activity, vmFactory).get(VideoEditViewModel2.class);

        // The temporary cache directory below is deleted on every onCreate, which includes
        // creation after a configuration change.
        viewModel.setOptions(options);

        // 清除缓存的所有文件
        FileUtils.deleteRecursively(JalveVan.getInstance().getCache().getTempDir());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates through the inflater that JalveVan provides for this fragment.
        return JalveVan.getInstance().createFragmentInflater(this).inflate(R.layout.video_editor_video_edit_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The container that holds the preview fragment; isPreviewVisible measures its on-screen
        // area.
        previewView = view.findViewById(R.id.video_preview_fragment);
    }

    @Override
    public void onDestroy() {
        // Any running export is cancelled before teardown, and the input callback is detached so
        // that the input fragment stops calling into this fragment.
        if (exporter != null) {
            exporter.cancel();
        }

        if (inputFragment != null) {
            inputFragment.setCallback(null);
        }
        super.onDestroy();
    }

    /**
     * 设置水印按钮是否可见
     */
    public void setWatermarkBtnVisible(boolean isShow, View.OnClickListener listener){
        // The null check allows this call before onActivityCreated has found the preview fragment.
        if(previewFragment != null){
            previewFragment.setWatermarkBtnVisible(isShow, listener);
        }
    }

    /**
     * 初始化编辑器
     */
    public final void initEditor() {
        // 检查版本
        if (checkOrangeFilterVersion()) {
            // Everything in this block runs only when checkOrangeFilterVersion returns true. When
            // it returns false, a dialog is shown or, without an activity, nothing happens.
            refreshViewModel();

            clearPendingState();

            loadBackgroundVideo();

            bindUserInput();

            //是否自动播放
            if (!viewModel.getOptions().isAutoPlay) {
                // loadBackgroundVideo has already called start, so when auto play is off the
                // player is released right after it was started.
                stopPreview();
            }

            // applyEffectMapping runs after bindUserInput because it reads the image and video
            // counts from the input fragment.
            prepareEditor();

            applyEffectMapping();
        }
    }

    /**
     * Only copies fonts through the view model.
     */
    public final void refreshViewModel() {
        viewModel.copyFonts();
    }

    /**
     * 初始化用户输入
     */
    public final void bindUserInput() {
        // A VideoEditException thrown anywhere in this setup shows its UI tip, records a statistic
        // and reports the error. The remaining setup steps, including the listener call, are
        // skipped.
        try {
            VideoEditOptions options = viewModel.getOptions();
            //设置素材
            inputFragment.setMaterialInfo(options.materialId, options.materialName);
            //设置用户输入的集合
            inputFragment.setInputList(options.inputBeanList);
            //设置主路径
            inputFragment.setInputResourcePath(options.inputResourcePath);
            //输入完之后的回调
            inputFragment.setCallback(new TextChangeListener() {
                /**
                 * @param videoPath 用户输入的视频文件
                 */
                @Override
                public void onTextChanged(@Nullable String videoPath) {
                    // The flag is cleared whenever setVideoPath is called below.
                    // startPreviewEffect is therefore called directly here only when the preview
                    // source has not been replaced.
                    boolean needStartPreviewEffect = true;

                    // Memory mode is turned off before every preparation, the same as in
                    // loadBackgroundVideo.
                    SdkConfig.disableMemoryMode();
                    prepareEditor();
                    // 用户输入的视频路径不为空
                    if (!TextUtils.isEmpty(videoPath)) {
                        // The input path is resolved against the material resource path before the
                        // file check.
                        String absolutePath = viewModel.getResAbsolutePath(videoPath);
                        // 判断文件是否存在，存在的话设置给预览，不存在吐司
                        if (new File(absolutePath).exists()) {
                            viewModel.getEditBean().srcVideoPath = absolutePath;
                            // 设置预览的视频路径
                            previewFragment.setVideoPath(absolutePath);
                            needStartPreviewEffect = false;
                        } else {
                            // The toast shows the unresolved path the user entered.
                            JalveVan.getInstance().getToast().showText(getString(R.string.video_editor_video_no_find, videoPath));
                        }
                    }

                    // 如果是转场，重置为背景视频路径
                    if (viewModel.getEditBean().videoPlayInfo.type == VideoEditBean.VideoType.TRANSITION_VIDEO) {
                        //重置为背景视频路径
                        previewFragment.setVideoPath(viewModel.getEditBean().srcVideoPath);
                        // For transition videos the preview always goes back to srcVideoPath. That
                        // is the input video if one was just accepted, and the background video
                        // otherwise.
                        needStartPreviewEffect = false;
                    }

                    //多个输入框改变，则ui配置文件需要根据json文件判断输入的mediapath
                    applyEffectMapping();

                    // After mapping, the video info is reloaded and the audio is rebuilt.
                    // applyBackgroundAudio empties audioSegments and initMagicAudio adds the
                    // tracks again, so this order keeps the registry matched to the current
                    // tracks.
                    clearPendingState();

                    applyBackgroundAudio();

                    initMagicAudio();

                    if (needStartPreviewEffect) {
                        startPreviewEffect(true);
                    }
                }

                @Override
                public void preChanged() {
                    // Playback is paused before the input changes, and onTextChanged resumes it
                    // afterwards.
                    pause();
                }

            });
            // The preview's video view reaches the input fragment under "DATA_VIDEO_VIEW". The
            // extras and the callback are set before init() is called.
            Map<String, Object> extra = new HashMap<>();
            extra.put("DATA_VIDEO_VIEW", previewFragment.getVideoView());
            inputFragment.setInputExtras(extra);
            inputFragment.init();

            if (listener != null) {
                // Sends the starting validity with toasts turned off, so no message appears while
                // the screen opens.
                listener.onPlayChanged(checkInputValuesValidity(false));
            }
        } catch (VideoEditException e) {
            e.printStackTrace();
            JalveVan.getInstance().getToast().showText(e.getUiTips());
            JalveVan.getInstance().getStatistics().recordValue("MaterialLocalVideoInputComponentFail", e.toString());
            // 上报日志
            JalveVan.getInstance().getReport().reportEvent("素材本地化视频制作UI输入器操作", viewModel.getOptions().materialName, e.toString());
            JalveVan.getInstance().getReport().reportError(e);
        }
    }

    /**
     * 检测滤镜版本
     */
    public final boolean checkOrangeFilterVersion() {
       // Returns true, so the editor goes ahead, when the view model reports needsFilterUpdate.
       // Otherwise it reports the event and returns false. With an activity attached it shows a
       // dialog in which both buttons finish the activity.
       if(viewModel.needsFilterUpdate()){
           return  true;
       }else{
           VideoEditException e = new VideoEditException(
                   getString(R.string.video_editor_orange_filter_effect), new Exception("orange filter version is low to effect version"));
           // 上报日志
           JalveVan.getInstance().getReport().reportEvent("素材本地化视频制作", viewModel.getOptions().materialName, e.toString());
           Activity activity = getActivity();
           if (activity == null) {
               return false;
           }
           // Cancel only finishes the activity. Confirm also tells the listener through
           // onExitConfirmed.
           AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog);
           builder.setMessage(R.string.video_editor_orange_filter_version);
           builder.setNegativeButton(R.string.video_editor_cancel, (dialog, which) -> {
               activity.finish();
           });
           builder.setPositiveButton(R.string.video_editor_confirm, (dialog, which) -> {
               onExitConfirmed(activity, dialog, which);
           });
           builder.show();
       }
       return false;
    }

    /**
     * listener.onFinished is called before the activity finishes, so the listener is notified
     * while the activity is still running.
     */
    private void onExitConfirmed(Activity activity, DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onFinished();
        }

        activity.finish();
    }

    /**
     * 背景视频
     */
    public final void loadBackgroundVideo() {
        // A new ExportVideoHandler is created on every call, replacing any earlier one without
        // cancelling it.
        SdkConfig.disableMemoryMode();
        exporter = new ExportVideoHandler(appContext);

        //渲染
        previewFragment.setRenderEnabled(true);

        // This fragment receives the player and progress callbacks. The error listener is cleared
        // and the preview starts muted.
        previewFragment.setPlayerListener(this);
        previewFragment.setProgressListener(this);
        //设置错误监听
        previewFragment.setOnErrorListener(null);
        previewFragment.setPreviewMuted(true);

        // The background video path from the options is resolved and stored as the edit bean's
        // source path, which transition handling later falls back to.
        String bgVideoPath = viewModel.getResAbsolutePath(viewModel.getOptions().videoInputBean.videoPath);
        viewModel.getEditBean().srcVideoPath = bgVideoPath;
        String coverUrl = viewModel.getOptions().coverUrl;
        // The audio file path is coverUrl when that is non-empty, and the background video path
        // otherwise.
        previewFragment.setAudioFilePath(TextUtils.isEmpty(coverUrl) ? bgVideoPath : coverUrl);

        Logger.info("VideoEditFragment", "bgVideo = " + bgVideoPath);
        // A missing background video is only logged and reported. Playback below still starts with
        // that path.
        if (!FileUtils.fileExists2(bgVideoPath)) {
            Logger.info("VideoEditFragment", "bgVideo = " + "is not exists");
            VideoEditException e = new VideoEditException(
                    getString(R.string.video_editor_bg_video_is_none_find), new Exception("bg video is not find!"));
            // 上报日志
            JalveVan.getInstance().getReport().reportEvent("素材本地化视频制作", viewModel.getOptions().materialName, e.toString());
        }

        previewFragment.setVideoPath(bgVideoPath);
        previewFragment.start();

        /** 设置视频和背景音乐双轨播放 */
        applyBackgroundAudio();

        //播放时添加专属音效
        initMagicAudio();
    }

    /**
     * 回到预览
     */
    public void resumePreview() {
        // Calls prepare on the player rather than resume. onResume uses this to restart preview
        // after the fragment comes back.
        if (previewFragment != null) {
            previewFragment.prepare();
        }
    }

    /**
     * 暂停播放
     */
    @Override
    public void close() {
        // The close call from Lifecycle2 only pauses the preview.
        pause();
    }

    public void pause() {
        if (previewFragment != null) {
            previewFragment.pause();
        }
    }

    /**
     * 停止播放
     */
    public void stopPreview() {
        if (previewFragment != null) {
            // Releases the player. release() below calls stopPlayback instead.
            previewFragment.release();
        }
    }

    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        // No null check, so this requires previewFragment to be set.
        return previewFragment.isPlaying();
    }

    public void resumePlayback() {
        if (previewFragment != null) {
            previewFragment.resume();
        }
    }

    @Override
    public void release() {
        if (previewFragment != null) {
            previewFragment.stopPlayback();
        }
    }

    /**
     * The position is in milliseconds. onPrepared and input changes use seekPreview(0) to rewind.
     */
    public void seekPreview(int ms) {
        if (previewFragment != null) {
            previewFragment.seekTo(ms);
        }
    }

    /**
     * 保存视频
     * @param addWatermark 是否添加水印
     * @param resultObserver 保存结果回调
     */
    public void saveVideo(boolean addWatermark, ResultObserver<String> resultObserver){
        // If the input check fails (the input fragment may show a toast) or exporter is null,
        // nothing happens and resultObserver is never called.
        if (checkInputValuesValidity(true)) {
            if (exporter != null) {

                //停止重复渲染
                if(previewFragment != null){
                    // Repeated rendering of the preview is stopped before export begins.
                    previewFragment.stopRepeatRender();
                }

                // 删除之前生成的视频
                deleteFile(exportPath);

                //导出视频的javabean
                VideoExportBean bean = new VideoExportBean();

                //创建存储目录
                FileUtils.ensureFolderExists2(viewModel.getOptions().outputVideoPath);

                //将文件输出到本地
                bean.dstPath = exportPath = viewModel.getOptions().outputVideoPath  + AppUtil.timestampNow() + ".mp4";

                //时长
                bean.videoDuration = previewFragment.getDuration();

                // The dstPath above is outputVideoPath followed directly by the timestamp and
                // ".mp4", with no separator added. outputVideoPath therefore has to end with one.
                // The path is also kept in exportPath so that the next save can delete it.
                bean.videoEditBean = viewModel.getEditBean();

                // The watermark field is set to 1 only when requested and otherwise keeps its
                // default.
                if (addWatermark) {
                    // 1添加水印，0不添加
                    bean.watermark = 1;
                }

                // The user id is set only for a positive uid.
                long uid = JalveVan.getInstance().getUserInfo().getUid();
                if (uid > 0) {
                    // 设置用户id
                    bean.userId = uid;
                }

                // 视频比特率
                if(viewModel.getOptions().videoOutputBean != null){
                    // The bitrate is copied only when the options carry an output bean.
                    bean.setVideoBitrate(viewModel.getOptions().videoOutputBean.bps);
                }

                // 保存结果回调
                ResultObserver exportObserver = new ResultObserver<String>() {
                    // A failed export restarts a visible, paused preview before the caller is
                    // told. The failure is then counted and reported under the material name.
                    @Override
                    public void onFailure(Throwable e) {
                        Logger.errorWithCause("VideoEditFragment", "saveVideo onFailure", e);
                        restoreFocusPlayback();
                        // 回调
                        if (resultObserver != null) {
                            resultObserver.onFailure(e);
                        }

                        //上报失败
                        JalveVan.getInstance().getStatistics().recordValue("MaterialLocalVideoEditResultFail",viewModel.getOptions().materialName);
                        JalveVan.getInstance().getReport().reportEvent(
                                "素材本地化视频制作", viewModel.getOptions().materialName, "生成视频失败，错误：" + e.toString());
                    }

                    @Override
                    public void onProgressChanged(int progress) {
                        // 回调
                        if (resultObserver != null) {
                            resultObserver.onProgressChanged(progress);
                        }
                    }

                    // A null result is passed on as an empty string, together with the game data
                    // collected from effect events, and the success statistics are reported.
                    @Override
                    public void onResult(String s) {
                        // 回调
                        if (resultObserver != null) {
                            resultObserver.onResultWithExtras(s == null? "":s, gameDataMap);
                        }
                        //上传统计
                        reportSaveSuccess();
                    }
                    // The Disposable is forwarded so the caller can dispose of the export
                    // subscription.
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (resultObserver != null) {
                            resultObserver.onSubscribe(d);
                        }
                    }
                };

                Logger.infoFormat("VideoEditFragment", "saveVideo videoExportBean=%s", bean.toString());
                // The export receives the preview's effect session, which startPreviewEffect
                // configured.
                exporter.export(this.previewFragment.getPlayerFilterSession(), bean, exportObserver, new ExportVideoHandler.ExportCallback() {
                    // Background music takes priority. When findBackgroundMusicPath returns a
                    // path, it becomes the edit bean's bgMusicPath; otherwise the preview's audio
                    // file path is used as magic audio. For example, a single background track
                    // registered at order 0 with limit 10000000 on a 15000 ms video is used as
                    // music. With a magic track also registered there are two items, the result is
                    // "", and the magic audio path is used.
                    @Override
                    public void onBeanReady(VideoExportBean bean) {
                        //背景音乐
                        String bgMusicFile = findBackgroundMusicPath();
                        if (bgMusicFile.length() > 0) {
                            Logger.info("VideoEditFragment", "close mix audio, use background music");
                            //有背景音乐的情况下走背景音乐
                            bean.videoEditBean.bgMusicPath = bgMusicFile;
                        } else if (previewFragment != null && !previewFragment.isDetached() && bean != null) {
                            //专属音效，有专属音乐则没有背景音乐
                            bean.magicAudioFilePath = previewFragment.getAudioFilePath();
                        }
                    }
                });
            }
        }
    }

    /**
     * Logs a success event with the material name and id and fixed values for sdkEngine and from.
     */
    public final void reportSaveSuccess(){
        //上传保存成功统计
        HashMap<String,String> map = new HashMap<>();
        map.put("material_name",viewModel.getOptions().materialName);
        map.put("material_id",viewModel.getOptions().materialId);
        map.put("sdkEngine","0");
        map.put("from","material_edit");
        JalveVan.getInstance().getStatistics().onEvent("MaterialLocalVideoEditResultSuccess", map);
    }

    /**
     * Returns false when there is no input fragment. The toast flag is passed on unchanged.
     */
    public boolean checkInputValuesValidity(boolean toast) {
        if(inputFragment==null){
            return false;
        }else{
            return inputFragment.checkInputValuesValidity(toast);
        }
    }

    @Nullable
    public String getFirstVideoPath() {
        // This getter and the two below return null until the input fragment has been found.
        return inputFragment != null ? inputFragment.getFirstVideoPath() : null;

    }

    @Nullable
    public MusicBean getInputMusic() {
        return inputFragment != null ? inputFragment.getInputMusic() : null;
    }

    @Nullable
    public List<String> getInputImages() {
        return inputFragment != null ? inputFragment.getInputImages() : null;
    }

    /**
     * 获取滤镜列表
     */
    public final List<String> getEffectPaths() {
        // Builds the effect list: the single videoEffect first, then each multiVideoEffect entry,
        // all resolved to absolute paths. When effect mapping is on, the first model whose image
        // and video counts match the input replaces the whole list with its one effect. For
        // example, 3 images and 0 videos matching a model give a list holding just that model's
        // path. With no match the list is unchanged.
        List<String> effectPaths = new ArrayList<String>();
        if (!StringUtils2.isEmpty(viewModel.getOptions().videoInputBean.videoEffect)) {
            effectPaths.add(viewModel.getResAbsolutePath(viewModel.getOptions().videoInputBean.videoEffect));
        }

        // 多图多视频
        if (viewModel.getOptions().videoInputBean.multiVideoEffect != null) {
            for (String videoEffectPath : viewModel.getOptions().videoInputBean.multiVideoEffect) {
                effectPaths.add(viewModel.getResAbsolutePath(videoEffectPath));
            }
        }
        // 当前使用的滤镜可能会产生图片或视频要求，检查当前滤镜是否会导致实际图片与视频数量改变
        if (viewModel.getEditBean().useEffectMapping) {
            final int realImageNum = inputFragment.getInputMultiImageCount();
            final int realVideoNum = inputFragment.getMultiVideoCount();
            for (MultiMappingModel model : viewModel.getEditBean().multiMapping) {
                if (model.imageCount == realImageNum && model.videoCount == realVideoNum) {
                    effectPaths.clear();
                    effectPaths.add(viewModel.getResAbsolutePath(model.effectPath));
                    break;
                }
            }
        }
        return effectPaths;
    }

    /**
     * 收集用户输入的文件路径，合并为特效所需的输入参数
     */
    public final String buildInputKey() {
        // Entries with a null type are skipped. "multi_image" and "multi_video" entries add every
        // sub-path, and any other type adds its single path. The result is merged with the
        // resource path and the face detect files.
        List<String> inputPaths = new ArrayList<>();
        for (InputBean inputBean : viewModel.getOptions().inputBeanList) {
            String type = inputBean.type;
            if (type == null) {
                continue;
            }
            if (!type.equals("multi_image") && !type.equals("multi_video")) {
                inputPaths.add(inputBean.path);
                continue;
            }
            for (InputMultiBean multiBean : inputBean.getMultiPath()) {
                inputPaths.add(multiBean.path);
            }
        }
        return inputHelper.mergeParams(viewModel.getOptions().inputResourcePath, inputPaths, viewModel.getEditBean().faceDetectFiles);
    }

    /**
     * 根据素材配置加载预览特效
     */
    public final synchronized void startPreviewEffect(final boolean isInputEvent) {
        // Synchronized, so two rebuilds cannot interleave on the shared engine. If the engine is
        // null, the method returns before clearing anything and before the playback handling at
        // the end.
        Logger.infoFormat("VideoEditFragment", "startPreviewEffect isAutoPlayWithStart=%d", isInputEvent ? 1 : 0);
        // 获取引擎
        final EffectEngine effectEngine = previewFragment.getPlayerFilterSession();
        if (effectEngine == null) {
            // 引擎不存在
            return;
        }
        // All effects are removed first. If no effect paths are found below, the method returns
        // and the preview keeps no effects.
        effectEngine.clearEffects();
        // Duration of the preview video, used as the time range of several effect types below.
        int backDuration = previewFragment.getDuration();
        List<String> effectPaths = getEffectPaths();
        if (effectPaths.size() <= 0) {
            return;
        }
        // The first path is the main effect. The second is used only in the transition branch.
        String mainEffectPath = effectPaths.get(0);
        VideoEditBean.VideoType videoPlayType = viewModel.getEditBean().videoPlayInfo.type;
        // The integer parameter keys and effect type ids below belong to the engine. The same keys
        // (1 for the effect path, 2, 8, 16, 64) recur across all branches.
        if (videoPlayType == VideoEditBean.VideoType.TRANSITION_VIDEO) {
            SdkConfig.setUseMediaExportSession(true);
            Map<Integer, Object> filterParam0 = new HashMap<>();
            filterParam0.put(1, mainEffectPath);
            List<VideoEffectConfig> videoPaths = viewModel.getEditBean().videoConfig.videos;
            // The first configured video is passed only when the list is not empty.
            if (videoPaths.size() > 0) {
                filterParam0.put(128, viewModel.getResAbsolutePath(videoPaths.get(0).filePath));
            }
            putTransitionSettings(filterParam0);
            int filterID2 = effectEngine.addEffect(23, "-1");
            effectEngine.setParams(filterID2, filterParam0);

            // A second effect path adds another effect with the input key, the time offset and any
            // face mesh avatar paths, over a fixed range of {0, 999999}.
            if (effectPaths.size() > 1) {
                String effectPath = effectPaths.get(1);
                Map<Integer, Object> extraFilterParam = new HashMap<>();
                extraFilterParam.put(1, effectPath);
                Map<String, String> param = new HashMap<>();
                Map<String, Object> flipParams = new HashMap<>();

                flipParams.put(ParamKeys.KEY_TIME_OFFSET, 0L);
                flipParams.put(ParamKeys.KEY_INPUT_PATHS, buildInputKey());

                if (viewModel.getEditBean().facemeshConfig != null) {
                    FaceMeshConfig config = viewModel.getEditBean().facemeshConfig;
                    flipParams.put("key_face_mesh_avatar_imagepath", viewModel.getResAbsolutePath(config.avatarImagePath));
                    flipParams.put("key_face_mesh_avatar_modelpath", viewModel.getResAbsolutePath(config.avatarModelPath));
                    flipParams.put("key_face_mesh_avatar_outputfile", viewModel.getResAbsolutePath(config.avatarOutputFile));
                }
                extraFilterParam.put(64, new long[]{0, 999999});
                extraFilterParam.put(2, param);
                extraFilterParam.put(8, flipParams);
                // needFrequency selects type 8 and its absence selects type 14, the same choice
                // the non-transition branch makes.
                int filterId1 = viewModel.getEditBean().needFrequency
                        ? effectEngine.addEffect(8, "-1")
                        : effectEngine.addEffect(14, "-1");
                effectEngine.setParams(filterId1, extraFilterParam);
            }
        } else {
            //美型
            if (viewModel.getEditBean().needModeling) {
                // The modeling effect is built only for input events. For any other call the
                // engine stays cleared and no effect is added.
                Logger.info("VideoEditFragment","startPreviewEffect needModeling");
				if (isInputEvent) {
                    // This loading state is closed through onComplete.
                    showLoadingMessage(null, null);
					int filterId = effectEngine.addEffect(8, "-1");

                    Map<Integer, Object> filterParam = new HashMap<>();
                    Map<String, String> inputPathMap = new HashMap<>();
                    // The template's avatar.jpg is copied to a new timestamped name in the
                    // resource folder, for example avatar12345.jpg at time 12345. A failed copy is
                    // only logged, and the destination path is still passed on.
                    File file = new File(viewModel.getResAbsolutePath("avatar.jpg"));
                    long nowTime = System.currentTimeMillis();
                    String destPath = String.format(Locale.US, "%s%savatar%d.jpg", viewModel.getOptions().inputResourcePath, File.separator, nowTime);
                    try {
                        FileUtils.copyFileByPath(file.getPath(), destPath);
                    } catch (IOException e) {
                        Logger.errorWithCause("VideoEditFragment","startPreviewEffect copyFile failed.", e);
                    }
                    inputPathMap.put("mFaceMeshAvatarImagePath", destPath);
                    inputPathMap.put("mFaceMeshAvatarModelPath", viewModel.getOptions().inputResourcePath + "/model/fitfacemesh");
                    // The output folder in the disk cache has its children and then itself deleted
                    // and is created again, so each modeling run starts with an empty folder.
                    File outfile = new File(String.format(Locale.US, "%s%s%s", FileUtils.getDiskCacheDir(appContext).getPath(), File.separator, "avataroutfile"));
                    if (outfile.exists()) {
                        File[] files = outfile.listFiles();
                        if (null != files) {
                            for (File child : files) {
                                FileUtils.forceDelete(child);
                            }
                        }
                        FileUtils.forceDelete(outfile);
                    }
                    outfile.mkdirs();
                    inputPathMap.put("mFaceMeshAvatarOutPutFile", outfile + File.separator + "out");
                    filterParam.put(1, mainEffectPath);
                    filterParam.put(8, inputPathMap);
                    effectEngine.setParams(filterId, filterParam);
				}
            } else {
				// The default branch: the main effect plus random parameters, face data, and a
				// type chosen from the play type.
				Map<Integer, Object> filterParam = new HashMap<>();
				filterParam.put(1, mainEffectPath);
				Map<String, Integer> filterParams = new HashMap<>();
				//加载滤镜json 文件中randomfilterparam随机参数
				List<String> randomFilterParam = viewModel.getEditBean().randomFilterParams;
				if (randomFilterParam.size() > 0) {
					Logger.info("VideoEditFragment", " load randomFilterParam:" + randomFilterParam);
					// One random integer from 0 to 99 is shared by every listed key. For example,
					// Math.random() giving 0.537 gives 53 for all of them.
					int val = (int) (Math.random() * 100);
					for (String key : randomFilterParam) {
						filterParams.put(key, val);
					}
				}
				Map<String, Object> faceMeshSegmentParams = new HashMap<>();
				// faceDetectFile需要首先进行人脸检测
				// face detect json文件设置
				if (!TextUtils.isEmpty(viewModel.getEditBean().faceDetectFile)) {
					// Faces are detected in the file inside the resource folder. A null result
					// adds no face data.
					FrameDataBuffer faceData = FaceDetectUtils.detectFaceInfo(String.format(Locale.US, "%s%s%s", viewModel.getOptions().inputResourcePath, File.separator, viewModel.getEditBean().faceDetectFile));
					if (faceData != null) {
						faceMeshSegmentParams.put(ParamKeys.KEY_FACE_DETECT_DATA, faceData);
					}
				}
				// Holds the effect type until addEffect, and from then on the id it returns.
				int filterId = 0;
				// 视频列表 -- 拼接显示
				List<VideoEffectConfig> videoEffects = viewModel.getEditBean().videoPlayInfo.videoList;
				// Type choice: MERGED_VIDEO uses 21 and VIDEO_LIST with videos uses 20, both with
				// time ranges from the video list. Otherwise needFrequency uses 8 with the
				// duration, face detect files use 20 with an empty range list, no face mesh config
				// uses 14 over {0, duration}, and a face mesh config uses 8 with the avatar paths.
				if (videoPlayType == VideoEditBean.VideoType.MERGED_VIDEO) {
					filterId = 21;
					filterParam.put(64, GsonUtils.buildTimeRanges(videoEffects));
				} else if (videoPlayType == VideoEditBean.VideoType.VIDEO_LIST && videoEffects.size() > 0) {
					filterId = 20;
					filterParam.put(64, GsonUtils.buildTimeRanges(videoEffects));
				} else {
					// 需要频谱给分时执行
					if (viewModel.getEditBean().needFrequency) {
						filterId = 8;
						filterParam.put(64, backDuration);
					} else if(!TextUtils.isEmpty(viewModel.getEditBean().faceDetectFile) || viewModel.getEditBean().faceDetectFiles.size()>0
                    ) {
                        // faceDetectFile需要首先进行人脸检测

						filterParam.put(64, GsonUtils.buildTimeRanges(new ArrayList<>()));
                        // 不需要给分时执行
                        filterId = 20;
					} else {
                        //初始化ar组件
                        if (viewModel.getEditBean().facemeshConfig == null) {
                            filterId = 14;
                            // 不需要给分时执行
                            filterParam.put(64, new long[]{0, backDuration});
                        } else {
                            // Face detection is set up only for the face mesh type-8 case.
                            initFaceDetect();
                            filterId = 8;
                            filterParam.put(64, backDuration);
                            FaceMeshConfig config = viewModel.getEditBean().facemeshConfig;
                            faceMeshSegmentParams.put("key_face_mesh_avatar_imagepath", viewModel.getResAbsolutePath(config.avatarImagePath));
                            faceMeshSegmentParams.put("key_face_mesh_avatar_modelpath", viewModel.getResAbsolutePath(config.avatarModelPath));
                            faceMeshSegmentParams.put("key_face_mesh_avatar_outputfile", viewModel.getResAbsolutePath(config.avatarOutputFile));
                        }
                    }
				}
				// 外部参数/数据
				filterParam.put(2, filterParams);
				// Every effect type in this branch gets a time offset of 0 and the merged input
				// key.
				faceMeshSegmentParams.put(ParamKeys.KEY_TIME_OFFSET, 0L);
				faceMeshSegmentParams.put(ParamKeys.KEY_INPUT_PATHS, buildInputKey());
				filterParam.put(8, faceMeshSegmentParams);
				filterId = effectEngine.addEffect(filterId, "-1");
                // The callback manager is added to the parameters before setParams so that the
                // engine receives it under key 16. Only this branch installs a callback.
                setupOfEffectCallback(filterId,filterParam);
				effectEngine.setParams(filterId, filterParam);
			}
		}

		// Visible preview: an input event rewinds playback to 0 and resumes it. Hidden preview:
		// playback is always paused, and an input event also rewinds it to 0.
		if (isPreviewVisible(new Rect())) {
			if (isInputEvent) {
				seekPreview(0);
				resumePlayback();
			}
		} else {
			pause();
			if (isInputEvent) {
				seekPreview(0);
			}
		}
	}

    /**
     * 设置回调
     */
    public final void setupOfEffectCallback(int filterID, Map<Integer, Object> filterParam){
        // A new manager bound to effectCallback is created for each effect. gameDataMap is emptied
        // so that it only holds data from the current effect.
        OFEventCallBackManager callbackManager = new OFEventCallBackManager();

        callbackManager.setEffectID(filterID);
        callbackManager.setListener(effectCallback);

        filterParam.put(16, callbackManager);
        gameDataMap.clear();
    }

	/**
	 * 找到背景音乐path
	 */
	public final String findBackgroundMusicPath() {
		// Returns a path only when exactly one audio segment is registered, it starts at 0 and its
		// limit covers the preview duration. Otherwise it returns an empty string.
		// applyBackgroundAudio registers music with a limit of 10000000, so any track added by
		// initMagicAudio makes this return "".
		int duration = previewFragment.getDuration();
		if (audioSegments.items.size() == 1) {
			ParamRegistry.RegistryItem item = audioSegments.items.get(0);
			if (item.order == 0 && item.limit >= duration) {
				return item.key;
			}
		}
		return "";
	}

	/**
	 * 处理转场配置
	 */
	public final void putTransitionSettings(Map<Integer, Object> extraFilterParam) {
		// The compositor JSON goes under key 32. The contents of each transition's JSON file are
		// gathered into "gl_functions" under key 512.
		String transitionJson = viewModel.getEditBean().videoConfig.getCompositorJson(viewModel.getOptions().inputResourcePath);
		extraFilterParam.put(32, transitionJson);
		Logger.info("VideoEditFragment", "transitionJson = " + transitionJson);
		JSONArray jsonArr = new JSONArray();
		JSONObject transitionObject = new JSONObject();
		try {
			List<VideoConfig.GLTransition> glTransitions = viewModel.getEditBean().videoConfig.transitions;
			for (int i = 0; i < glTransitions.size(); i++) {
				VideoConfig.GLTransition transition = glTransitions.get(i);
				String path = transition.path;
				// A transition with no path falls back to its name resolved against the resource
				// folder.
				if (path == null || path.isEmpty()) {
					path = viewModel.getResAbsolutePath(transition.name);
				}
				String jsonString = FileUtils.readAsString(path);
				if(!StringUtils2.isEmpty(jsonString)){
					// Empty files are skipped. JSONArray.put pads skipped indices with null when a
					// later transition is added, so positions keep matching the transition list.
					jsonArr.put(i, jsonString);
				}
			}
			transitionObject.put("gl_functions", jsonArr);

			extraFilterParam.put(512, transitionObject.toString());
		} catch (JSONException e) {
			// On a JSONException, key 512 is left unset and only a log line is written.
			Logger.error("VideoEditFragment","videoTransitionSetting crash "+e.toString());
		}
	}

	/**
	 * Only OF_GAME_DATA events are stored. A later event from the same effect id overwrites the
	 * earlier name.
	 */
	public OFEventCallBackManager.EffectEventListener effectCallback = this::onGameData;

	private void onGameData(int effectID, int eventID, String eventName) {
		if (eventID == OFEventCallback.OFEventCallBack_OF_GAME_DATA) {
            gameDataMap.put(""+effectID, eventName);
		}
	}

	public final void deleteFile(String path) {
		// Null or empty paths are ignored, so the first save, which has no exportPath yet, deletes
		// nothing.
		if (!TextUtils.isEmpty(path)) {
			// 删除视频记录
			FileUtils.forceDelete(new File(path));
		}
	}

	public void cancelSave() {
		Logger.info("VideoEditFragment", "cancelSave");

		// A visible preview is restarted before the export is cancelled.
		restoreFocusPlayback();
		if (exporter != null) {
			exporter.cancel();
		}
	}

	/**
	 * 人脸检测初始化
	 */
	public final void initFaceDetect() {
		// Turns mirroring off and hands over the supported model tags. A null or empty tag list is
		// only logged and is still passed to setTags.
		ConfigManager.getInstance().setMirror(false);

		String[] tags = JalveVan.getInstance().getVenus().getSupportedModels();
		if (tags == null || tags.length <= 0) {
			Logger.warn("VideoEditFragment", "initVenusFaceDetect() failed");
		}
		ConfigManager.getInstance().setTags(tags);
	}

	/**
	 * 采样回调，填充音频节奏数据
	 */
	public class SampleCallback implements RhythmCallback {
		/**
		 * Uses the current video position as the timestamp and delegates. The timestamp is only
		 * logged, and the rhythm data is filled either way.
		 */
		@Override
		public void onSample(MediaSampleExtraInfo sampleExtraInfo) {
			long deltaMS = previewFragment.getCurrentVideoPosition();
			onSampleTimed(sampleExtraInfo, deltaMS);
		}

		@Override
		public void onSampleTimed(MediaSampleExtraInfo sampleExtraInfo, long timeStampMS) {
			Logger.info("VideoEditFragment", "sample deltaMS " + timeStampMS);
			fillRhythmData(sampleExtraInfo);
		}
	}

	/**
	 * 填充音频节奏频谱数据
	 */
	public void fillRhythmData(MediaSampleExtraInfo sampleExtraInfo) {
		// Fills 512 bytes from the preview's 512 floats, each scaled by 255 and narrowed to a
		// signed byte. For example, 0.5f gives 127, and 1.0f gives 255, which is stored as -1.
		if (previewFragment != null && sampleExtraInfo != null) {
			float[] floatData = new float[512];
			byte[] byteData = new byte[512];
			previewFragment.applyFilterMatrix(floatData, 512);
			for (int i = 0; i < 512; i++) {
				byteData[i] = (byte) (floatData[i] * 255);
			}
			sampleExtraInfo.setRhythmFrequencyData(byteData);
		}
	}

	public final void clearPendingState() {
		// Only asks the view model to reload the video info.
		viewModel.loadVideoInfo();
	}

	/**
	 * 引擎初始化准备
	 */
	public final void prepareEditor() {
		// Only asks the view model to load the extended info.
		viewModel.loadExtendInfo();
	}

	/**
	 * 添加背景音乐
	 */
	public final void applyBackgroundAudio() {
		// Empties the segment registry before anything else, so it must run before initMagicAudio
		// adds its tracks. An existing mixer is reused, and a new one is attached only when the
		// preview has none.
		audioSegments.clear();
		AudioMixer audioMixer = previewFragment.getVideoFilter();
		if (audioMixer == null) {
			audioMixer = new AudioMixer(appContext);
			previewFragment.setVideoFilter(audioMixer);
		}
		viewModel.initBgMusic();

		String bgMusicFile = viewModel.getEditBean().bgMusicPath;
		// With an existing music file, the music and both volumes are set and the file is
		// registered at order 0 with limit 10000000. A missing file sets only the volumes and
		// shows and reports a tip. With no music path, only the volumes are set.
		if (!TextUtils.isEmpty(bgMusicFile)) {
			if (new File(bgMusicFile).exists()) {
				audioMixer.setMusic(bgMusicFile, viewModel.getEditBean().bgVideoVolRate, viewModel.getEditBean().bgMusicVolRate, 0);
				previewFragment.setVideoFilter(audioMixer);
				audioSegments.addItem(bgMusicFile, 0, 10000000);
			} else {
				audioMixer.setMusicVolume(viewModel.getEditBean().bgMusicVolRate);
				audioMixer.setVideoVolume(viewModel.getEditBean().bgVideoVolRate);
				previewFragment.setVideoFilter(audioMixer);

				VideoEditException e = new VideoEditException(
						bgMusicFile + " 音乐文件不存在，请检查素材包", new Exception("bg music is not find!"));
				// 吐司提示
				JalveVan.getInstance().getToast().showText(e.getUiTips());

				// 上报日志
				JalveVan.getInstance().getReport().reportEvent("素材本地化视频制作", viewModel.getOptions().materialName, e.toString());
			}
		} else {
			audioMixer.setMusicVolume(viewModel.getEditBean().bgMusicVolRate);
			audioMixer.setVideoVolume(viewModel.getEditBean().bgVideoVolRate);
			previewFragment.setVideoFilter(audioMixer);
		}
	}

	/**
	 * 多个输入框改变，则ui配置文件需要根据json文件判断输入的mediapath
	 */
	public final void applyEffectMapping() {
		// Unlike getEffectPaths, this does not stop at the first match. Each matching model sets
		// the start position and the video duration from its effect JSON, so the last match wins.
		// optLong gives 0 when "duration" is missing, and read errors are only printed.
		if (viewModel.getEditBean().useEffectMapping) {
			final int realImageNum = inputFragment.getInputMultiImageCount();
			final int realVideoNum = inputFragment.getMultiVideoCount();
			for (MultiMappingModel model : viewModel.getEditBean().multiMapping) {
				if (model.imageCount == realImageNum && model.videoCount == realVideoNum) {
					String filterPath = viewModel.getResAbsolutePath(model.effectPath);
					try {
						//已当前filter的时长
						JSONObject object = EffectFileUtils.readJsonFile(filterPath);
						long duration = object.optLong("duration");
						previewFragment.setStartPosition(duration);
						viewModel.getEditBean().videoDuration = duration;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 处理重力音效相关信息（相当于初始化）
	 */
	public final void initMagicAudio() {
		// Passes every previously added track id to setTrack(id, true), empties the list and
		// resets the preview. It then adds one segment per named music effect at its begin time
		// and one per audio-enabled video.
		try {
			if (viewModel.getEditBean().magicAudioIds != null) {
				for (Integer id : viewModel.getEditBean().magicAudioIds) {
					previewFragment.setTrack(id, true);
				}
				// The list is emptied after its ids are handled, and a null list is replaced, so
				// the loops below can always add ids.
				viewModel.getEditBean().magicAudioIds.clear();
			} else {
				viewModel.getEditBean().magicAudioIds = new ArrayList<>();
			}
			previewFragment.reset();

			// 专属音效
			UIInfoConf uiInfoConf = viewModel.getUiInfoConf();
			if (uiInfoConf != null && uiInfoConf.musicConfig != null && uiInfoConf.musicConfig.musics != null && uiInfoConf.musicConfig.musics.size() > 0) {
				for (MusicConfig.MusicEffectConfig musicEffect : uiInfoConf.musicConfig.musics) {
					if (musicEffect.name != null && musicEffect.name.length() > 0) {
						String audioPath = viewModel.getResAbsolutePath(musicEffect.name);
						// Each segment is registered in audioSegments with its start time, which
						// makes findBackgroundMusicPath return "" from then on.
						int mid = previewFragment.addSegment(audioPath, 0L, 10000000L, false, musicEffect.beginTime);
						audioSegments.addItem(audioPath, (int) musicEffect.beginTime, 10000000);
						viewModel.getEditBean().magicAudioIds.add(mid);

						float musicVolume = viewModel.getBgMusicVolume(musicEffect.name);
						previewFragment.setAudioVolume(mid, musicVolume);
					}
				}
			}
			AudioProcessor audioPro = new AudioProcessor();
			for (VideoEffectConfig videoData : viewModel.getEditBean().videoPlayInfo.videoList) {
				if (videoData.audioEnable) {
					File file = new File(videoData.videoPath);
					// The extracted audio goes next to the video as a timestamped .wav file. For
					// example, clip.mp4 at time 12345 becomes clip12345.wav.
					String pcmPath = file.getParent() + File.separator + file.getName().replace(".mp4", "") + System.currentTimeMillis() + ".wav";
					// 将视频中的音频数据取出来
					audioPro.extractAudio(file.getPath(), pcmPath);
					File check = new File(pcmPath);
					// The track is added only if extraction produced the file. User input videos
					// play at volume 0.7.
					if (check.exists()) {
						int mid = previewFragment.addSegment(pcmPath, 0L, 10000000L, false, videoData.startTime);
						audioSegments.addItem(pcmPath, (int)videoData.startTime, 10000000);
						viewModel.getEditBean().magicAudioIds.add(mid);
						if (viewModel.isVideoInput(videoData.videoPath)) {
							previewFragment.setAudioVolume(mid, 0.7f);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception stops the rest of the audio setup; it is reported and logged under the
			// material name.
			String message = getString(R.string.video_editor_init_tts_fail);
			Exception ex = new VideoEditException(message, e.getMessage());
			// 上报日志
			JalveVan.getInstance().getReport().reportEvent("素材本地化视频制作", viewModel.getOptions().materialName, "初始化音效失败，错误：" + ex.toString());
			Logger.errorWithCause("VideoEditFragment", "resetMagicAudio Failed!", ex);
		}
	}

	/**
	 * 从 fragment 回复预览
	 */
	public final void restoreFocusPlayback() {
		// Restarts playback only when the preview is visible and not already playing. Errors are
		// logged at debug level.
		if (isPreviewVisible(new Rect())) {
			try {
				if (!isPlaying()) {
					resumePlayback();
				}
			} catch (Exception e) {
				Logger.debug("VideoEditFragment", e.toString());
			}
		}
	}

	@Override
	public void onPlayStarted() {
	}

	@Override
	public void onPrepared() {
		// Frequency sampling is turned on before the effects are built. The preview then rewinds
		// and, if visible, resumes because startPreviewEffect is called as an input event.
		enableFrequencyCallback();
		prepared = true;
		startPreviewEffect(true);
    }

	/**
	 * 启用 Frequency
	 */
	public final void enableFrequencyCallback() {
		// With frequency effects, the preview is muted and receives a SampleCallback that feeds
		// rhythm data.
		if (viewModel.getEditBean().needFrequency) {
			previewFragment.setMuted(true);
			previewFragment.setMediaInfoListener(new SampleCallback());
		}
	}

	@Override
	public void onPause() {
		// Remembers to resume only if the preview was playing when the fragment paused.
		super.onPause();
		if (prepared && isPlaying()) {
			pause();
			resumeOnShow = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts only when prepared and stopped, and only if playback was paused by onPause or
		// auto play is on, and no export is running. The flag is cleared even when no restart
		// happens.
		if (prepared && !isPlaying()) {
			if (resumeOnShow || viewModel.getOptions().isAutoPlay) {
				if (exporter == null || !exporter.isExporting()) {
					resumePreview();
				}
			}
			resumeOnShow = false;
		}
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onPlayStopped() {

	}

	@Override
	public void onProgress(long pos, long duration) {

	}


}
