/*
 * Base for download tasks: it carries extra data plus mutable progress, status, error and local
 * path. Identity depends only on path.
 */
package com.ai.material.pro.ui.panel.download

abstract class BaseDownloadTask<T> (val extData:T){
    abstract val id:Long

    /**
     * Subclasses override this with their own type constant.
     */
    open var type:String = TYPE_OTHER
    abstract val url:String
    var progress:Float = 0f
    var status:Int = -1
    var throwable:Throwable? = null
    var path:String = ""
    /**
     * Tasks with the same path are equal whatever their id, url or type, so tasks whose path fell
     * back to "" all compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as BaseDownloadTask<*>
        if (path != other.path) return false
        return true
    }
    override fun hashCode(): Int {
        return path.hashCode()
    }
    companion object{
        const val TYPE_BG = "bg"
        const val TYPE_EFFECT = "effect"
        const val TYPE_FONT = "font"
        const val TYPE_OTHER = "default"
    }
}
