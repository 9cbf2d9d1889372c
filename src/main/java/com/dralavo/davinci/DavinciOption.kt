/*
 * Serializable configuration for the Davinci editor: flags, a watermark location, a cache
 * directory, a theme, and classes implementing BitmapFilter, DavinciFragmentBridge, Logger,
 * TextService, DialogProvider and EventTracker. The Intent field is transient, so the custom
 * writeObject and readObject carry it as an intent-scheme URI string that follows the default
 * fields.
 */
package com.dralavo.davinci

import android.content.Intent
import app.editor2.CustomApiClient
import app.editor2.BitmapFilter
import app.editor2.DefaultDialogProvider
import app.editor2.DialogProvider
import app.editor2.EventTracker
import app.editor2.DavinciFragmentBridge
import app.editor2.LogcatLogger
import app.editor2.Logger
import text.network.TextService
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

class DavinciOption :Serializable{
    /** 是否自带水印 */
    var useWatermark : Boolean = false;
    /** 水印Uri地址 如:"assets://DavinciLogo.png" */
    var watermarkUri : String? = null;
    /** 是否显示调试模式 */
    var isDebug : Boolean = false;
    /** 是否在合成结束后关闭当前Activity */
    var finishActivityWhenCompleted: Boolean = false;

    /** Davinci依赖的意图 */
    @Transient
    var intent : Intent? = null;
    /** 依赖的截图实现类 */
    var segmentClass : Class<out BitmapFilter>? = null;

    /** 依赖的图片选择实现类 */
    var imagePicker : Class<out DavinciFragmentBridge>? = null;

    /** 依赖的Log实现类 */
    var davinciLog : Class<out Logger> = LogcatLogger::class.java

    /** 依赖的服务端接口类 */
    var davinciService : Class<out TextService> = CustomApiClient::class.java;

    /** 依赖的自定义Dialog类 */
    var dialogFactory : Class<out DialogProvider> = DefaultDialogProvider::class.java;

    /** 依赖的统计类 */
    var statisticClass : Class<out EventTracker>? = null;

    /** Davinci的缓存目录 */
    var cacheDir : String? = null;
    /**
     * Davinci使用的Theme
     */
    var activityThemeStyle = R.style.DeAppTheme_FullScreen

    private fun writeObject(out: ObjectOutputStream) {
        out.defaultWriteObject()
        // Written after the default fields, and a null intent is written as null, so readObject
        // has to read one object back in this same order.
        out.writeObject(intent?.toUri(Intent.URI_INTENT_SCHEME))
    }

    private fun readObject(inp: ObjectInputStream) {
        inp.defaultReadObject()
        // A null string restores a null intent; an unparsable URI makes Intent.parseUri throw
        // URISyntaxException, which fails deserialization.
        intent = (inp.readObject() as String?)?.let { Intent.parseUri(it, Intent.URI_INTENT_SCHEME) }
    }

}
