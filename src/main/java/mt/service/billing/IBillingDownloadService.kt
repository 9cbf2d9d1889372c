/*
 * Download contract keyed by a source string: start with an optional BillingListener, check
 * caching, get a proxy URL, cancel and release.
 */
package mt.service.billing

import android.content.Context

import androidx.annotation.Keep

import app.billing.BillingListener

@Keep
interface IBillingDownloadService {
    fun release()
    fun newInstance(context: Context)
    fun startDownload(source: String, listener: BillingListener?)
    fun isCached(source: String): Boolean
    fun getProxyUrl(source: String): String
    fun cancelDownload(source: String)
}
