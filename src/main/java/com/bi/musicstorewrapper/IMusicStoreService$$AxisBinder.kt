package com.bi.musicstorewrapper

import tv.athena.core.axis.AxisProvider

class `IMusicStoreService$$AxisBinder` : AxisProvider<IMusicStoreService> {
    /**
     * Every call builds a new MusicStoreServiceImpl (registered for IMusicStoreService), whose class
     * initialisation hands the app's MusicServicesFactory to MusicStoreAPI; Axis caches the one it asks for.
     */
    override fun buildAxisPoint(clazz: Class<IMusicStoreService>): IMusicStoreService {
        return MusicStoreServiceImpl()
    }
}
