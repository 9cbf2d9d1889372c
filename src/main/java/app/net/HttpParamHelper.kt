package app.net

import app.filecache.DeviceInfo

/**
 * The device and app values the request-header interceptors send (app/net/header), read from
 * DeviceInfo: app version name, device id (hdid), system and server country, language.
 */
object HttpParamHelper {

    @JvmStatic
    fun getVersionName(): String = DeviceInfo.getAppVersion() ?: ""

    /** The device id the server knows this install by (sent as hdid); "" when there is none. */
    @JvmStatic
    fun getWellatoId(): String = DeviceInfo.getDeviceId()

    /** The country of the system locale, e.g. "US". */
    @JvmStatic
    fun getSysCountry(): String = DeviceInfo.getSysCountry() ?: ""

    /** The country the server should serve: server-assigned, stored, SIM, then system country. */
    @JvmStatic
    fun getCountry(): String = DeviceInfo.getCountry() ?: ""

    @JvmStatic
    fun getLanguage(): String = DeviceInfo.getLanguage() ?: ""
}
