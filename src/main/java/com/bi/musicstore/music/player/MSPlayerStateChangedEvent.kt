/*
 * Posted on each play-state change with a PLAY_STATE_* value.
 */
package com.bi.musicstore.music.player

import com.bi.musicstore.music.MusicItem
import tv.athena.core.sly.SlyMessage

class MSPlayerStateChangedEvent(val playerState: Int, val musicPath: String?, val musicItem: MusicItem?) : SlyMessage
