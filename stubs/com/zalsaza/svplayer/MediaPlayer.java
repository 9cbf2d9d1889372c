// Stand-in for the maker's video SDK player (com.zalsaza.svplayer.MediaPlayer), which no registry
// serves: the player object the preview view (com.zalsaza.api.common.BaseVideoView) drives, and its
// listener types. Message codes sent to a MediaPlayerListener: -1 error, 1/2 buffering start/end,
// 3 prepared, 4 completed, 5 buffering update, 6 seek completed, 7 playing. Called members only.
package com.zalsaza.svplayer;

import android.os.Message;

public class MediaPlayer {
    public static final int MSG_PLAY_ERROR = -1;
    public static final int MSG_PLAY_PREPARED = 3;
    public static final int MSG_PLAY_COMPLETED = 4;
    public static final int MSG_PLAY_SEEK_COMPLETED = 6;
    public static final int MSG_PLAY_PLAYING = 7;

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnRenderStartListener {
        void onRenderStart(MediaPlayer mp);
    }

    public interface MediaPlayerListener {
        void notify(Message msg);
    }
}
