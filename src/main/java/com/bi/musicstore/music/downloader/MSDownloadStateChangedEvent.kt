/*
 * Message posted through Sly whenever a MusicItem's download state or progress changes.
 */
package com.bi.musicstore.music.downloader

import com.bi.musicstore.music.MusicItem
import tv.athena.core.sly.SlyMessage

class MSDownloadStateChangedEvent(val music: MusicItem) : SlyMessage
