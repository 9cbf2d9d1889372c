/*
 * Shows a full-width panel anchored to the bottom of the screen. It has two sliders, one for the
 * video's original sound and one for the background music, plus a button that opens the music
 * store. Any user drag on either slider sends both current levels together to the optional
 * VolumeCallback, each as progress divided by 100. The initial slider states and levels come from
 * the camera audio mixer and from the EditPrivate of editPrivateHolder. Callers must therefore set
 * editPrivateHolder, and effectHolder when music is loaded, before the view is created.
 */
package app.music.tab;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bi.minivideo.main.R;
import com.bi.minivideo.main.camera.model.CameraModel;
import com.bi.minivideo.opt.EditPrivate;
import com.yy.mobile.util.ResolutionUtils;
import com.yy.mobile.util.log.MLog;

import androidx.annotation.NonNull;

import app.core.naming.StringUtil2;
import edit.draft.EditPrivateHolder;
import app.video.effect.ui.base.EffectHolder;
import app.wellato.RecordStatistics;
import app.nav.ActivityNavigator;
import app.mini.ui.click.SingleClickListener;
import app.ui.dialog.BaseDialogFragment2;

import app.media.mixer.AudioMixer;

public class MusicVolumeDialog extends BaseDialogFragment2 {

    public SeekBar musicSeekBar;
    public TextView musicNameView;
    public SeekBar videoSeekBar;
    public TextView addMusicButton;

    /**
     * Each flag stays false until the first drag on its slider ends. The statistics event is
     * therefore reported from the second finished drag onward, never on the first.
     */
    public boolean musicTouched = false;
    public boolean videoTouched = false;

    /**
     * Supplies the clip duration for the music store and whether the video has mic audio. It is
     * dereferenced without a null check when the mixer has a music path.
     */
    public EffectHolder effectHolder;
    public EditPrivate musicConfig;
    /**
     * Read in bindViews whenever a mixer exists, so it must be set before onCreateView runs.
     */
    public EditPrivateHolder editPrivateHolder;
    public VolumeCallback volumeListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so that the dialog built later in onCreateDialog
        // uses the black no-title theme.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The window is full width and 165 dp high, converted to pixels. It is pinned to the
        // bottom with no dimming, so the screen behind stays visible above the panel.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                (int) ResolutionUtils.convertDpToPixel(165, getContext()));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_music_layout, null);
        bindViews(root);
        return root;
    }

    public final void bindViews(View root) {
        musicSeekBar = root.findViewById(R.id.video_sound_effect_progress);
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 修改当前音乐自身的音量
                if (fromUser) {
                    // Progress 75 becomes 0.75. Only user drags reach this branch, so the
                    // setProgress calls in bindViews never fire the callback.
                    float mMusicVolume = (float) progress / 100;
                    MLog.info("MusicComponent", " setMusicVolume = " + mMusicVolume);
                    if (volumeListener != null) {
                        // The video level is read from the other slider so the callback always
                        // gets both levels, video first.
                        volumeListener.onVolumeChanged(videoSeekBar.getProgress() / 100f, mMusicVolume);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (musicTouched) {
                    RecordStatistics.reportEvent("0006");
                }
                musicTouched = true;
            }
        });
        videoSeekBar = root.findViewById(R.id.video_org_sound_effect_progress);
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 修改视频原始音量
                if (fromUser) {
                    float mVideoVolume = (float) progress / 100;
                    MLog.info("MusicComponent", " setVideoVolume = " + mVideoVolume);
                    if (volumeListener != null) {
                        // Mirrors the music listener: here the music level is read from the other
                        // slider.
                        volumeListener.onVolumeChanged(mVideoVolume, musicSeekBar.getProgress() / 100f);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (videoTouched) {
                    RecordStatistics.reportEvent("0005");
                }
                videoTouched = true;
            }
        });
        addMusicButton = root.findViewById(R.id.video_edit_music_add_btn);
        addMusicButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onClickIgnored() {

            }

            @Override
            public void onSingleClick(View v) {
                // Falls back to 15 when there is no effectHolder. Otherwise getDuration() is
                // divided by 1000 with integer truncation, so 14500 gives 14.
                int duration = 15;
                if (effectHolder != null) {
                    duration = effectHolder.getDuration() / 1000;
                }
                int songType = 5;
                String from = "music_from_edit";
                ActivityNavigator.startMusicStore(getContext(), songType, duration, from);
            }
        });
        musicNameView = root.findViewById(R.id.music_name);



        // Without a mixer, the sliders keep their layout defaults and musicConfig stays unset.
        AudioMixer mixer = CameraModel.getInstance().getAudioMixer();
        if (mixer == null) {
            return;
        }

        musicConfig = editPrivateHolder.getEditPrivate();

        // With no music loaded, only the video slider is usable and the button offers to add
        // music. The name label is left as inflated.
        if (StringUtil2.isEmpty(mixer.getMusicPath())) {
            videoSeekBar.setEnabled(true);
            videoSeekBar.setThumb(getResources().getDrawable(R.drawable.icon_beauty_seekbar));
            musicSeekBar.setEnabled(false);
            musicSeekBar.setThumb(getResources().getDrawable(R.drawable.icon_beauty_seekbar_unable));
            addMusicButton.setText(R.string.ui_add_music);
            // Stored rates are scaled by 100 and truncated, so 0.555 becomes 55.
            videoSeekBar.setProgress((int) (musicConfig.mVideoRate * 100));
            musicSeekBar.setProgress((int) (musicConfig.mMusicRate * 100));
        } else {
            // With music loaded, the music slider is always enabled. The video slider is enabled
            // only if effectHolder reports mic audio, and its thumb drawable follows that enabled
            // state.
            videoSeekBar.setEnabled(effectHolder.haveMicAudio());
            videoSeekBar.setThumb(getResources().getDrawable(videoSeekBar.isEnabled() ? R.drawable.icon_beauty_seekbar : R.drawable.icon_beauty_seekbar_unable));
            musicSeekBar.setEnabled(true);
            musicSeekBar.setThumb(getResources().getDrawable(R.drawable.icon_beauty_seekbar));
            addMusicButton.setText(R.string.ui_change_music);

            videoSeekBar.setProgress((int) (musicConfig.mVideoRate * 100));
            musicSeekBar.setProgress((int) (musicConfig.mMusicRate * 100));
            // A blank stored name falls back to a fixed default label.
            musicNameView.setText(!StringUtil2.isBlank(musicConfig.musicName) ? musicConfig.musicName : "背景音乐");
        }
    }

    @Override
    public void onDestroy() {
        // onResume reads musicSeekBar without a null check after this field is cleared.
        musicSeekBar = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 当 musicSeekBar 布局完成回调
        musicSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on the first layout pass after each resume. The listener then removes
                // itself, so this runs once per resume.
                onLayoutReady();
                // 移除监听
                musicSeekBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    /**
     * Empty hook, called once the music slider has been laid out after a resume.
     */
    public void onLayoutReady() {

    }

    /**
     * Both arguments are slider progress divided by 100. They are passed together on every user
     * drag of either slider.
     */
    public interface VolumeCallback {
        void onVolumeChanged(float videoVolume, float musicVolume);
    }

}
