/*
 * Exposes the host app's package name, app name and package-variant checks.
 */
package com.bi.basesdk

interface AppService {
    fun pkgName(): String

    fun isNoizzPkg(): Boolean

    fun isVFlyPkg(): Boolean

    fun isIFlyPkg(): Boolean

    fun isMvBitPkg(): Boolean

    fun appName(): String
}
