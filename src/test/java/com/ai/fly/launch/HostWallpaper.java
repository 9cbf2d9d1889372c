package com.ai.fly.launch;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's wallpaper service (a Robolectric shadow named in robolectric.properties, in place of
 * Robolectric's, which needs a class of a later SDK than the host's): a phone with a still wallpaper,
 * which, as Android 13 on does for an app without the privileged wallpaper permission, refuses to
 * hand out its picture.
 */
@Implements(WallpaperManager.class)
public class HostWallpaper {

    @Implementation
    protected Drawable getDrawable() {
        throw new SecurityException("Permission denial: reading the wallpaper needs READ_WALLPAPER_INTERNAL");
    }

    /** No live wallpaper is set. */
    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }
}
