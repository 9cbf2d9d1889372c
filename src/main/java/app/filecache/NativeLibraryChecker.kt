/*
 * Loads the "yylog" native library once and caches whether it loaded, so later calls answer from
 * the stored flags without retrying.
 */
package app.filecache

import android.text.TextUtils
import android.util.Log

/**
 * so的检测: 目前只支持yylog相关
 */
object NativeLibraryChecker {

    private var checked = false
    private var libraryExists = false

    fun isLibraryAvailable():Boolean {
        // After the first call the cached answer is returned, even when that first load failed.
        if (checked) {
            return libraryExists
        }
        Log.i("NativeLibraryHelper", "findNativeLibrary begin")
        libraryExists = loadNativeLibrary("yylog")
        checked = true

        Log.i("NativeLibraryHelper", "findNativeLibrary end libraryExist = $libraryExists")
        return libraryExists
    }

    /*
     *  Load native library
     */
    fun loadNativeLibrary(libraryName: String): Boolean{
        // An empty name counts as success without loading anything.
        if (TextUtils.isEmpty(libraryName)) {
            return true
        }

        try {
            System.loadLibrary(libraryName)
            return true
        } catch (e: UnsatisfiedLinkError) {
            Log.i("NativeLibraryHelper", "findNativeLibrary libraryName=$libraryName，error=${e.message}")
            return false
        }
    }

}
