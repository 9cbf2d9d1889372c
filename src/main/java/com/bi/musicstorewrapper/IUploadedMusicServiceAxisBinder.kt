/*
 * Supplies IUploadedMusicService to the axis lookup by returning a new UploadedMusicService on
 * every buildAxisPoint call, whatever class is passed.
 */
package com.bi.musicstorewrapper

import app.music.source.UploadedMusicService
import tv.athena.core.axis.AxisProvider

class `IUploadedMusicService$$AxisBinder` : AxisProvider<IUploadedMusicService> {
    override fun buildAxisPoint(clazz: Class<IUploadedMusicService>): IUploadedMusicService {
        return UploadedMusicService()
    }
}
