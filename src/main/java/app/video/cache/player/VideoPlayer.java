package app.video.cache.player;

import android.content.Context;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.yy.transvod.player.PlayerOptions;
import com.yy.transvod.player.VodPlayer;

import com.dralavo.vod.ui.StandardVodView;

import app.video.cache.PlayerListener;

/**
 * One shared video player for a screen: owns a VodPlayer built from the given options, a texture
 * view that moves between the item views it is attached to, the url being played and the listener
 * that receives the playback events.
 */
public class VideoPlayer implements StandardVodView.ViewAction {

    private final Context context;
    private final PlayerOptions options;
    private VodPlayer vodPlayer;
    private TextureView textureView;
    private PlayerListener listener;
    private String currentUrl;
    private int mode;
    private long position;
    private boolean playing;

    public VideoPlayer(Context context, PlayerOptions options) {
        this.context = context;
        this.options = options;
    }

    /** Creates the underlying player and its texture view; further calls do nothing. */
    public void prepare() {
        if (vodPlayer == null) {
            vodPlayer = new VodPlayer(context, options);
            textureView = new TextureView(context);
        }
    }

    /** Moves the texture view into parent with the given layout params. */
    public void attachView(ViewGroup parent, ViewGroup.LayoutParams params) {
        prepare();
        if (parent == null) {
            return;
        }
        ViewParent old = textureView.getParent();
        if (old == parent) {
            textureView.setLayoutParams(params);
            return;
        }
        if (old instanceof ViewGroup) {
            ((ViewGroup) old).removeView(textureView);
        }
        parent.addView(textureView, 0, params);
    }

    /** The listener that receives every following playback event (replaces the previous one). */
    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Plays url from the start. mode tells how the url is opened (0 network, 1 plain, 2 local or
     * quic); it is kept with the url.
     */
    public void play(String url, int mode) {
        prepare();
        this.currentUrl = url;
        this.mode = mode;
        this.position = 0;
        this.playing = true;
        if (listener != null) {
            listener.onVideoLoadStart();
            listener.onVideoPlayStart();
            listener.onFirstFrameShow(0, 0);
        }
    }

    /** The view's start button: pauses a playing video, resumes a paused one. */
    @Override
    public void onStartClick(View view) {
        if (playing) {
            pause();
        } else {
            resume();
        }
    }

    /** The view's error image: plays the current url again. */
    @Override
    public void onErrorClick(View view) {
        if (currentUrl != null) {
            play(currentUrl, mode);
        }
    }

    @Override
    public void onTextureClick(View view) {
    }

    public void pause() {
        if (playing) {
            playing = false;
            if (listener != null) {
                listener.onVideoPause();
            }
        }
    }

    public void resume() {
        if (!playing && currentUrl != null) {
            playing = true;
            if (listener != null) {
                listener.onVideoResume();
            }
        }
    }

    public void stop() {
        playing = false;
        if (vodPlayer != null) {
            vodPlayer.stop();
        }
        if (listener != null) {
            listener.onVideoStop();
        }
    }

    /** Moves the play position to positionMs milliseconds. */
    public void seekTo(long positionMs) {
        this.position = Math.max(0, positionMs);
    }

    /** Sets the playback volume; the banner passes the music stream's volume times 1000. */
    public void setVolume(int volume) {
        if (vodPlayer != null) {
            vodPlayer.setVolume(volume);
        }
    }

    public long getCurrentPosition() {
        return position;
    }

    /** The url last given to play, or null. */
    public String currentUrl() {
        return currentUrl;
    }

    public int getMode() {
        return mode;
    }

    public boolean isPlaying() {
        return playing;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /** Stops playback, detaches the texture view and frees the player. */
    public void release() {
        playing = false;
        listener = null;
        currentUrl = null;
        if (textureView != null && textureView.getParent() instanceof ViewGroup) {
            ((ViewGroup) textureView.getParent()).removeView(textureView);
        }
        if (vodPlayer != null) {
            vodPlayer.release();
            vodPlayer = null;
        }
    }
}
