/*
 * Declares an empty class with no fields, methods or constructor parameters.
 */
package com.ai.wallpaper

class EBSetWallpaperAgain
