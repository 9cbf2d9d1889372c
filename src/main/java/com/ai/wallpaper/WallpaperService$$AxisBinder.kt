/*
 * Builds a new WallpaperServiceImpl on every buildAxisPoint call and ignores the Class argument.
 */
package com.ai.wallpaper

import app.wallpaper.WallpaperServiceImpl
import tv.athena.core.axis.AxisProvider

class `WallpaperService$$AxisBinder`:AxisProvider<WallpaperService> {
    override fun buildAxisPoint(clazz: Class<WallpaperService>): WallpaperService {
        return WallpaperServiceImpl()
    }
}
