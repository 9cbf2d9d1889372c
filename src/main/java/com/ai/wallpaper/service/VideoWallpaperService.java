/*
 * Plays a video as a live wallpaper, from a file path or a content or resource URI, with
 * MediaPlayer on the wallpaper surface. Each engine creates the player when its surface is created
 * and prepares it asynchronously. After preparing, it seeks to 1 ms and starts only once the seek
 * completes and playback is allowed. Playback is paused and muted when the wallpaper is hidden,
 * the screen goes off or a call is active. It resumes on visibility, screen on, user present or
 * call idle. The inCall and interrupted flags and playState gate these steps. WallpaperConfig
 * supplies the path, loop setting and volume, and an EventBus event reloads the source.
 */
package com.ai.wallpaper.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.service.wallpaper.WallpaperService;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.ai.wallpaper.EBSetWallpaperAgain;
import com.ai.wallpaper.R;
import com.ai.wallpaper.listener.PhoneStateReceiver;

import app.fly.wallpaper.common.AudioHelper;
import app.fly.wallpaper.common.PageStatistics;
import app.fly.wallpaper.common.WallpaperConfig;

import app.screen.presence.DoubleTapIgnoringListener;
import app.screen.presence.UserPresentMonitor;
import app.wallpaper.device.PlatformCheck;

import java.io.File;
import java.io.FileInputStream;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoWallpaperService extends WallpaperService {

    public Context context;
    /**
     * When mode is 1, a visibility change never starts playback; only the initial value 0 is
     * assigned here.
     */
    public int mode = 0;

    @Override
    public Engine onCreateEngine() {
        // The context is set before any engine exists, so getContext works for engines;
        // WallpaperConfig is initialised before engines read the path and volume.
        context = this;
        WallpaperConfig.init(this);
        return new WallpaperEngine();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PageStatistics.onEvent("PluginWallpaperServiceDestroy");
    }

    public class WallpaperEngine extends WallpaperService.Engine
            implements PhoneStateReceiver.CallStateListener,
            UserPresentMonitor.ScreenStateListener,
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnCompletionListener{

        public UserPresentMonitor videoHelper;

        public MediaPlayer mediaPlayer;
        public PhoneStateReceiver phoneStateReceiver;
        /**
         * inCall is set by the call callbacks and interrupted by screen off; either one blocks
         * canStartPlayback.
         */
        public boolean inCall;
        public boolean interrupted;
        public SurfaceHolder surfaceHolder;
        private static final int OK = 1;
        private static final int ERROR = 2;
        /**
         * -1 means no player or a released one, 0 means preparing, OK means prepared, and ERROR
         * means MediaPlayer reported an error.
         */
        public int playState = -1;

        public boolean needsRestart;

        public GestureDetector gestureDetector;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Registration lets onSetWallpaperAgain receive events; it is undone in onDestroy.
            EventBus.getDefault().register(this);
            videoHelper = new UserPresentMonitor(getContext(VideoWallpaperService.this));
            videoHelper.start(this);
            setOffsetNotificationsEnabled(true);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            phoneStateReceiver = new PhoneStateReceiver();
            phoneStateReceiver.setListener(this);
            // The receiver calls this engine for call states and is unregistered in onDestroy.
            registerReceiver(phoneStateReceiver, intentFilter);

            gestureDetector = new GestureDetector(getContext(VideoWallpaperService.this),
                    new DoubleTapIgnoringListener(getContext(VideoWallpaperService.this)));
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (videoHelper != null) {
                videoHelper.stop();
            }
            if (phoneStateReceiver != null) {
                unregisterReceiver(phoneStateReceiver);
            }
            EventBus.getDefault().unregister(this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            try {
                // The screen monitor is told about visibility before playback is started or
                // paused; any exception here is swallowed.
                videoHelper.updateDetector(visible);
                if (canStartPlayback()) {
                    if (getMode(VideoWallpaperService.this) != 1) {
                        playVideo();
                    }
                } else {
                    pauseAndMute();
                }
            } catch (Throwable e) {
            }
        }

        @Override
        public void onScreenOn() {
            try {
                interrupted = false;
                // Resuming on screen on checks PlatformCheck.isSupported, while canStartPlayback
                // checks isRestricted.
                if (canResumePlayback()) {
                    playVideo();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onScreenOff() {
            // interrupted stays true until onScreenOn or onIdle clears it.
            interrupted = true;
            pauseAndMute();
        }

        @Override
        public void onUserPresent() {
            // playVideo checks canStartPlayback again, so nothing plays while a call or screen-off
            // flag is set.
            playVideo();
        }

        @Override
        public void onOutgoingCall() {
            //去电
            inCall = true;
            pauseAndMute();
        }

        @Override
        public void onRinging() {
            // 来电状态
            inCall = true;
            pauseAndMute();
        }

        @Override
        public void onOffhook() {
            // 接电&去电状态
            inCall = true;
            pauseAndMute();
        }

        @Override
        public void onIdle() {
            // 空闲状态
            interrupted = false;
            // Idle clears both flags, so the end of a call also clears a screen-off interruption.
            inCall = false;
            playVideo();
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onSetWallpaperAgain(EBSetWallpaperAgain eb) {
            // Reloads the source on the last surface stored by startPlayback; with none stored, it
            // returns at once.
            startPlayback(surfaceHolder);
        }

        public final void playVideo() {
            if (canStartPlayback()) {
                // Normally the existing player gets its volume back and resumes, and it is rebuilt
                // only after an error; with needsRestart set, it is rebuilt from the source and
                // the flag is cleared.
                if (!needsRestart) {
                    if (mediaPlayer != null) {
                        applyVolume();
                        resumeIfPaused();
                    }
                    if (isError()) {
                        startPlayback(surfaceHolder);
                    }
                } else {
                    if (mediaPlayer != null) {
                        startPlayback(surfaceHolder);
                        needsRestart = false;
                    }
                }

                // Marks the end of the page event begun in pauseAndMute.
                PageStatistics.onPageEnd("page_id_video_wallpaper_service");
            }
        }

        public final boolean isPlaying() {
            return mediaPlayer != null && playState == OK && mediaPlayer.isPlaying();
        }

        public final void startPlayback(SurfaceHolder surfaceHolder) {
            if (surfaceHolder == null) {
                return;
            }

            try {
                String path = WallpaperConfig.getPath();
                File file = null;
                if (TextUtils.isEmpty(path)) {
                    Toast.makeText(getContext(VideoWallpaperService.this), R.string.video_path_error, Toast.LENGTH_LONG).show();
                    return;
                }
                if (!path.startsWith("android.resource://") && !path.startsWith("content://")) {
                    file = new File(path);
                    // A missing file only shows a toast; opening the stream below then throws, and
                    // the catch leaves the player reset with no source.
                    if (!file.exists()) {
                        Toast.makeText(getContext(VideoWallpaperService.this), R.string.video_file_not_exist, Toast.LENGTH_LONG).show();
                    }
                }
                this.surfaceHolder = surfaceHolder;
                // reset returns the player to idle so that a new data source can be set on it.
                mediaPlayer.reset();
                mediaPlayer.setSurface(surfaceHolder.getSurface());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                FileInputStream fileInputStream = null;
                if(path.startsWith("android.resource://") || path.startsWith("content://")){
                    // URIs are resolved through the service context, and file paths are passed as
                    // a file descriptor.
                    mediaPlayer.setDataSource(VideoWallpaperService.this,Uri.parse(path));
                }else{
                    fileInputStream = new FileInputStream(file);
                    mediaPlayer.setDataSource(fileInputStream.getFD());
                }
                mediaPlayer.setLooping(true);
                // Native looping is on by default; with the loop setting enabled, it is turned off
                // and onCompletion reloads the source after each run.
                if (isLoopEnabled()) {
                    mediaPlayer.setLooping(false);
                    mediaPlayer.setOnCompletionListener(this);
                }
                // State 0 is neither OK nor ERROR, so isPlaying, isPaused and isError all stay
                // false until a callback arrives.
                playState = 0;
                mediaPlayer.prepareAsync();
                applyVolume();

                if (fileInputStream != null) {
                    // MediaPlayer lets the caller close the descriptor once setDataSource has
                    // returned.
                    fileInputStream.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        public final boolean isLoopEnabled() {
            return WallpaperConfig.isLoop();
        }

        public final void applyVolume() {
            if (mediaPlayer != null) {
                if (getContext(VideoWallpaperService.this) != null) {
                    AudioHelper.init(getContext(VideoWallpaperService.this));
                }
                // The same configured volume is applied to both channels, undoing the mute from
                // pauseAndMute.
                float volume = WallpaperConfig.getVolume();
                mediaPlayer.setVolume(volume, volume);
            }
        }

        public final boolean canStartPlayback() {
            return isVisible() && !interrupted && !inCall && !PlatformCheck.isRestricted();
        }

        public final boolean canResumePlayback() {
            return isVisible() && !interrupted && !inCall
                    && PlatformCheck.isSupported();
        }

        public final void setupPlayer(SurfaceHolder surfaceHolder) {
            // An existing player is reused, but its listeners are set again each time.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnErrorListener(this);
            if (isLoopEnabled()) {
                mediaPlayer.setOnCompletionListener(this);
            }
            startPlayback(surfaceHolder);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
            super.onSurfaceCreated(surfaceHolder);
            // Each new surface sets up the player and loads the source onto that surface.
            setupPlayer(surfaceHolder);
        }

        public final void pauseAndMute() {
            if (mediaPlayer != null) {
                // The player is muted before pausing, so any further output is silent until
                // applyVolume runs.
                mediaPlayer.setVolume(0f,0f);
                pausePlayer();
                PageStatistics.onPageStart("page_id_video_wallpaper_service");
            }
        }

        public final void resumeIfPaused() {
            // isPaused needs playState OK, so a player still preparing is not started early.
            if (isPaused()) {
                mediaPlayer.start();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
            super.onSurfaceDestroyed(surfaceHolder);
            // The player is released with the surface; the next surface creates a new one.
            releasePlayer();
        }

        public final void releasePlayer() {
            if (mediaPlayer != null) {
                try {
                    // stop throws IllegalStateException in some states, such as idle; catching it
                    // lets release still run.
                    mediaPlayer.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                mediaPlayer.release();
                mediaPlayer = null;
                playState = -1;
            }
        }

        public final boolean isPaused() {
            return mediaPlayer != null && playState == OK && !mediaPlayer.isPlaying();
        }

        public final void pausePlayer() {
            if (isPlaying()) {
                mediaPlayer.pause();
            }
        }

        public final boolean isError() {
            return mediaPlayer != null && playState == ERROR;
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            if (null != gestureDetector) {
                gestureDetector.onTouchEvent(event);
            }
            super.onTouchEvent(event);
        }

        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            if (this.mediaPlayer != null) {
                playState = OK;
                // playback starts once the seek completes
                this.mediaPlayer.seekTo(1);
            }
        }

        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            // A player prepared while hidden or in a call stays paused at 1 ms until playVideo
            // resumes it.
            if (this.mediaPlayer != null && canStartPlayback()) {
                this.mediaPlayer.start();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            Log.e("VWS","onCompletion");
            // With looping handled here, each completion reloads and prepares the source again.
            if (isLoopEnabled() && canStartPlayback()) {
                startPlayback(surfaceHolder);
            }
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            playState = ERROR;
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion.
            return true;
        }
    }

    public static Context getContext(VideoWallpaperService videoWallpaperService) {
        return videoWallpaperService.context;
    }

    public static int getMode(VideoWallpaperService videoWallpaperService) {
        return videoWallpaperService.mode;
    }
}
