/*
 * Lets the user replace a template's music input with a picked song while keeping the template's
 * own audio, lyric file and segment file recoverable. Choosing a song first backs up the template
 * audio, renames the lyric and segment files to ".bak" copies, and then opens the music picker.
 * onActivityResult checks the returned song, copies its clipped file over processedMusicPath and
 * downloads its lyric in the background. Restoring reverses the renames and points
 * processedMusicPath at the audio backup. updateMusicView and updateLyricVisibility set the title,
 * clear button, lyric button and chooser icon from musicBean, hasLyric and lyricPath, so they must
 * run after those fields change.
 */
package com.yy.bi.videoeditor.component;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.bi.videoeditor.R;
import com.yy.bi.videoeditor.bean.VideoEditOptions;
import com.yy.bi.videoeditor.mediapicker.MusicBean;
import com.yy.bi.videoeditor.pojo.InputBean;

import androidx.annotation.NonNull;

import app.util.DensityUtil2;
import app.common.utils.lang.StringUtils2;
import f.k0.a.a.lyric.LyricDownloader;
import app.jalvevan.JalveVan;
import app.media.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import app.media.util.FileUtils;
import app.log.Logger;

/**
 * 输入音频控件
 */
public class InputMusicComponent extends BaseInputComponent<MusicBean> {

    private static final String tag = "InputMusicComponent";

    public View rootView;
    public TextView titleView;
    public TextView clearView;
    public ImageView chooseImageView;
    //歌词
    public TextView lyricButton;

    //音乐处理后的地址，音乐处理含剪切、裁剪
    public String processedMusicPath;

    //选择的音乐地址
    public String musicPath;
    //模板中音乐的备份地址
    public String backupMusicPath;
    //可以下载或作处理的音乐
    public MusicBean musicBean;
    //歌词文件路径
    public String lyricPath = "";
    /**
     * Set once in bindInputBean from whether the template's lyric file exists; the lyric button
     * can only appear when this is true.
     */
    public boolean hasLyric = false;
    /**
     * Holds the lyric path while lyrics are hidden: hiding moves lyricPath here and empties it,
     * and showing moves it back.
     */
    public String lyricBackupPath = "";


    public InputMusicComponent(@NonNull Context context, @NonNull ViewGroup parent, int position) {
        super(context, parent, position);
        new Handler(Looper.getMainLooper());
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void bindInputBean(@NonNull InputBean inputBean) {
        if (inputBean.selectData instanceof MusicBean) {
            musicBean = (MusicBean) inputBean.selectData;
            // The output name combines the input type and id, so each music input gets its own
            // file. For example, type "music" with id 2 gives "music_wtp_music_2.wav" in the
            // template folder. onActivityResult builds the same name again.
            processedMusicPath = VideoEditOptions.getResAbsolutePath(getKey(), "music_wtp_" + inputBean.type + "_" + inputBean.id + ".wav");
            //检查备份文件
            File file = new File(getKey(), "backup_original_music_" + inputBean.type + "_" + inputBean.id + ".wav");
            // A backup left by an earlier bind is adopted here, so backupDefaultMusic, which
            // returns early once backupMusicPath is set, never copies over it.
            if (file.exists()) {
                backupMusicPath = file.getAbsolutePath();
            }
        }
        //解析歌词
        String lryic = getInputBean().getMusicLyric(getKey());
        // This reflects only the template's lyric file at bind time; it is not recomputed when a
        // downloaded lyric arrives.
        hasLyric = FileUtils.fileExists(lryic);
        updateMusicView();
    }


    @Override
    public void initListeners(@NonNull Context context) {
        // 点击选择按钮跳转到音乐选择界面
        View.OnClickListener chooseMusicClick = this::onChooseMusicClick;
        titleView.setOnClickListener(chooseMusicClick);
        chooseImageView.setOnClickListener(chooseMusicClick);
        rootView.setOnClickListener(chooseMusicClick);
        titleView.setOnClickListener(chooseMusicClick);
        // 点击清除选择按钮，清除音频选择，恢复原音乐数据
        clearView.setOnClickListener(this::onRestoreMusicClick);
    }

    @Override
    public void inflateViews(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup container) {
        rootView = layoutInflater.inflate(R.layout.video_editor_input_music, container, false);
        titleView = rootView.findViewById(R.id.title_tv);
        clearView = rootView.findViewById(R.id.clear_tv);
        chooseImageView = rootView.findViewById(R.id.choose_image);
        lyricButton = rootView.findViewById(R.id.lyric_btn);

        titleView.setMaxWidth(DensityUtil2.getScreenWidth() - DensityUtil2.dpToPx(160.0F));
        // The button's tag records the lyric state. Tag 1 means hidden, so a click shows the
        // lyrics. Null or 0 means shown, so a click hides them. updateLyricVisibility sets tag 0
        // when it makes the button visible.
        lyricButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lyricButton.getTag()!=null&&(Integer)lyricButton.getTag() == 1){
                    lyricButton.setTag(0);
                    lyricButton.setText(R.string.video_editor_hide_lyric);
                    // Showing restores lyricPath from lyricBackupPath; hiding stashes and empties
                    // it, so getLyricPath returns "" while lyrics are hidden.
                    switchLyricBackup(true);
                    onLyricShown();
                }else{
                    lyricButton.setTag(1);
                    lyricButton.setText(R.string.video_editor_show_lyric);
                    switchLyricBackup(false);
                    onLyricHidden();
                }
            }
        });
    }

    // ----------------------------处理 onChooseMusicClick 点击选择音频 逻辑----------------------------
    private void onChooseMusicClick(View view) {
        // 备份原始音频
        backupDefaultMusic();
        //备份歌词
        bakOrResumeLyric(false);
        //备份音乐分段
        bakOrResumeSegments(false);
        // 进入音频选择界面
        getMediaPicker().startMusicPickerForResult(getFragment(), getInputBean().maxLength, new String[]{"mp3", "aac"}, getId());
        // 埋点
        JalveVan.getInstance().getStatistics().recordValue("MaterialLocalVideoSelectMusic", tag);
    }

    /**
     * 备份模板中原音频数据，并记录替换后的最终音频路径
     */
    public final void backupDefaultMusic() {
        // Once a backup path is known, later picks never recopy, so the first backup of the
        // template audio is kept.
        if (backupMusicPath != null) {
            return;
        }
        //源音频地址
        String originMusicPath = VideoEditOptions.getResAbsolutePath(getKey(), getInputBean().path);
        //备份地址
        backupMusicPath = new File(getKey(), "backup_original_music_" + getInputBean().type + "_" + getInputBean().id + ".wav").getAbsolutePath();
        // 备份源文件
        try {
            // Copies the template's audio (inputBean.path resolved against the template folder) to
            // backup_original_music_<type>_<id>.wav in the same folder that bindInputBean checks.
            FileUtils.copyFile(new File(originMusicPath), new File(backupMusicPath));
        } catch (Exception err) {
            err.printStackTrace();
            JalveVan.getInstance().getToast().showText("failed to backup music file");
            Logger.error(tag, "backupDefaultMusic copyFile error, cause=%s, message=%s",
                    err, err.getCause(), err.getMessage());
            // Clearing the path lets the next pick retry the backup; until then
            // restoreDefaultMusic would set processedMusicPath to null.
            backupMusicPath = null;
        }
    }


    /**
     * 备份或恢复模板歌词文件
     */
    public final void bakOrResumeLyric(boolean isResume) {
        String srcLrc = getMusicLyricPath();
        String srcBakLrc = srcLrc + ".bak";
        if (isResume) {
            if (FileUtils.fileExists(srcBakLrc)) {
                FileUtils.moveFile(srcBakLrc, srcLrc);
            } else {
                Logger.warn(tag, "bakOrResumeMusicLyric fail: lrcBakFile not found");
            }
        } else {
            // Backup renames only when the lyric exists and no .bak is present yet, so repeated
            // picks keep the first saved template lyric rather than a later file.
            if(FileUtils.fileExists(srcLrc)&&!FileUtils.fileExists(srcBakLrc)){
                FileUtils.moveFile(srcLrc, srcBakLrc);
            }else{
                Logger.warn(tag, "bakOrResumeMusicLyric fail: lrcFile not found | lrcBak is exist");
            }
        }
    }
    /**
     * Moves the template segment file to "<path>.bak" before a pick and back again on restore; a
     * missing source only logs a warning.
     */
    public final void bakOrResumeSegments(boolean isResume){
        String segmentsPath = getSegmentsPath();
        String segmentsBakPath = segmentsPath+".bak";
        if(!isResume){
            if(FileUtils.fileExists(segmentsPath)){
                FileUtils.moveFile(segmentsPath, segmentsBakPath);
            }else{
                Logger.warn(tag, "bakOrResumeMusicSegments fail: segmentsPath not found");
            }
        }else{
            if(FileUtils.fileExists(segmentsBakPath)){
                FileUtils.moveFile(segmentsBakPath, segmentsPath);
            }else{
                Logger.warn(tag, "bakOrResumeMusicSegments fail: bak not found");
            }
        }
    }
    /**
     * 打开/关闭音乐歌词
     */
    public final void switchLyricBackup(boolean needBak) {
        // true moves the stashed path back into lyricPath (show), false stashes lyricPath and
        // empties it (hide); an empty source only logs. deactivate runs in every case.
        if (needBak) {
            if (!StringUtils2.isEmpty(lyricBackupPath)) {
                lyricPath = lyricBackupPath;
                lyricBackupPath = "";
            } else {
                Logger.warnMessage(tag, "close music lyric fail: lrcBakFile not found");
            }
        } else {
            if (!StringUtils2.isEmpty(lyricPath)) {
                lyricBackupPath = lyricPath;
                lyricPath = "";
            } else {
                Logger.warnMessage(tag, "close music lyric fail: lrcFile not found");
            }
        }
        deactivate();
    }

    /**
     * 获取模板音乐歌词地址
     */
    public final String getMusicLyricPath() {
        return getInputBean().getMusicLyric(getKey());
    }
    public final String getSegmentsPath() {
        InputBean bean = getInputBean();
        // No separator is added between the parts. For example, key "/a/tpl" and relative path
        // "/seg.json" give "/a/tpl/seg.json".
        return getKey() + bean.segmentRelativePath;
    }
    private void onRestoreMusicClick(View view) {
        // 隐藏清除按钮
        clearView.setVisibility(View.GONE);
        // 还原音频标题
        titleView.setText(getInputBean().title);
        // 恢复音频素材
        restoreDefaultMusic();
        // 埋点
        JalveVan.getInstance().getStatistics().recordValue("MaterialLocalVideoRestoreDefaultMusic", tag);
    }

    /**
     * 恢复默认音频
     */
    public final void restoreDefaultMusic() {
        // Points processing back at the backup copy of the template audio. If no backup was ever
        // made, this becomes null. The picked song is cleared as well.
        processedMusicPath = backupMusicPath;
        musicBean = null;
        setSelectData(null);
        lyricPath = "";
        // Moves the .bak lyric and segment files saved in onChooseMusicClick back into place, so
        // the template's originals are used again.
        bakOrResumeLyric(true);
        bakOrResumeSegments(true);
        // Sets the lyric controls directly instead of calling updateMusicView; onRestoreMusicClick
        // updates the title and clear button itself.
        lyricButton.setVisibility(View.GONE);
        chooseImageView.setVisibility(View.VISIBLE);
        deactivate();
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Requests meant for other components return false so the caller can pass them on. A
        // getSubId request is claimed with true, but nothing else is done with it.
        if (requestCode != getId() && requestCode != getSubId()) {
            return false;
        }
        Logger.info(tag, "onActivityResult==");
        if(requestCode==getId()){
            MusicBean result = getMediaPicker().parseMusicResult(requestCode, resultCode, data);
            Logger.info(tag, "result==" + result);
            // A cancelled or empty pick is consumed without changing the current selection.
            if (result == null || result.path == null || result.path.length() == 0) {
                return true;
            }
            // 音频文件不存在
            File file = new File(result.path);
            if (!file.exists() || !file.isFile()) {
                JalveVan.getInstance().getToast().showText(getAppContext().getString(R.string.video_editor_music_path_error, result.path));
                return true;
            }
            // musicPath and the emptied lyricPath are set before the clip check, so they change
            // even when the method returns early below.
            musicPath = result.path;
            //清空本地歌词地址
            lyricPath = "";
            // 检查音乐剪切是否完成
            if (!TextUtils.isEmpty(result.clipPath)) {
                File clipFile = new File(result.clipPath);
                // 音乐剪切未完成
                if (!clipFile.exists() || !clipFile.isFile()) {
                    JalveVan.getInstance().getToast().showText(getAppContext().getString(R.string.video_editor_music_path_error, result.path));
                    return true;
                }
            } else {
                //下载歌词文件
                LyricDownloader.getInstance().download(result.lyricUrl, new LyricDownloader.DownloadCallback() {
                    @Override
                    public void onResult(String localPath) {
                        lyricPath = localPath;
                        updateLyricVisibility();
                        Logger.info(tag, "download Lyric complate(1)");
                    }
                });
                return true;
            }
            musicBean = result;
            setSelectData(result);
            processedMusicPath = VideoEditOptions.getResAbsolutePath(getKey(), "music_wtp_" + getInputBean().type + "_" + getInputBean().id + ".wav");
            // 拷贝用户修改的那份文件到当前控件
            FileOutputStream fos = null;
            FileInputStream fis = null;
            // A failed copy falls back to the template audio and skips the view update and lyric
            // download below.
            try {
                // Opening the output stream replaces any processed file from an earlier pick; the
                // finally block closes both streams whether the copy succeeds or fails.
                fos = new FileOutputStream(processedMusicPath);
                fis = new FileInputStream(new File(result.clipPath));
                FileUtils.copyStream(fis, fos);
            } catch (Exception err) {
                err.printStackTrace();
                JalveVan.getInstance().getToast().showText(getAppContext().getString(R.string.video_editor_music_path_error, result.path));
                restoreDefaultMusic();
                updateMusicView();
                return true;
            } finally {
                FileUtils.closeQuietly(fos);
                FileUtils.closeQuietly(fis);
            }
            // The view refreshes before the lyric arrives, so the lyric button stays hidden until
            // the callback sets lyricPath and calls updateLyricVisibility.
            updateMusicView();
            //下载歌词文件
            LyricDownloader.getInstance().download(result.lyricUrl, new LyricDownloader.DownloadCallback() {
                @Override
                public void onResult(String localPath) {
                    lyricPath = localPath;
                    updateLyricVisibility();
                    Logger.info(tag, "download Lyric complate");
                    deactivate();
                }
            });
        }
        return true;
    }

    @Override
    public boolean onBackPressed(boolean tips) {
        // A music input never blocks going back and never shows tips.
        return true;
    }



    public final void onLyricShown(){}
    public final void onLyricHidden(){}

    public final void updateLyricVisibility(){
        // Both are needed: hasLyric comes from the template at bind time, and lyricPath comes from
        // a download or a show toggle. Tag 0 marks the shown state for the button's click handler.
        if(hasLyric&&!StringUtils2.isEmpty(lyricPath)) {
            lyricButton.setTag(0);
            lyricButton.setText(R.string.video_editor_hide_lyric);
            lyricButton.setVisibility(View.VISIBLE);
            chooseImageView.setVisibility(View.GONE);
            onLyricShown();
        }else {
            lyricButton.setVisibility(View.GONE);
            chooseImageView.setVisibility(View.VISIBLE);
        }
    }
    public final void updateMusicView() {
        // The title prefers the song name, then the song's file name when its path is set, then
        // the template title. For example, a song with an empty name and path "/sdcard/a.mp3"
        // shows "a.mp3". The clear button shows only for a picked song.
        if(musicBean!=null&&musicBean.name!=null&&musicBean.name.length()>0){
            titleView.setText(musicBean.name);
            clearView.setVisibility(View.VISIBLE);
        }else if(musicBean!=null&&musicBean.path!=null){
            File file = new File(musicBean.path);
            titleView.setText(TextUtils.isEmpty(musicBean.name) ? file.getName() : musicBean.name);
            clearView.setVisibility(View.VISIBLE);
        }else if(getInputBean()!=null){
            titleView.setText(getInputBean().title);
            clearView.setVisibility(View.GONE);
        }
        // The lyric controls depend on the clear button, so with no picked song the lyric button
        // is always hidden.
        if(clearView.getVisibility()==View.VISIBLE){
            updateLyricVisibility();
        }else{
            lyricButton.setVisibility(View.GONE);
            chooseImageView.setVisibility(View.VISIBLE);
        }
    }

    public String getLyricPath() {
        return lyricPath;
    }
    public String getMusicPath(){
        return musicPath;
    }
    public MusicBean getMusicBean(){
        return musicBean;
    }
    // 获取音频处理后的地址
    public String getProcessedMusicPath() {
        return processedMusicPath;
    }

    public boolean isClearVisible(){
        return clearView.getVisibility()==View.VISIBLE;
    }
}
