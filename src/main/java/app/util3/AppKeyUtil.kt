package app.util3

import android.content.Context
import android.content.pm.PackageManager

/**
 * The app key the app reports itself under: the "APP_KEY" meta-data of the manifest's application,
 * or the package name when none is declared.
 */
object AppKeyUtil {
    @JvmStatic
    fun getAppKey(context: Context): String {
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            info.metaData?.get("APP_KEY")?.toString() ?: context.packageName
        } catch (e: Exception) {
            context.packageName
        }
    }
}
