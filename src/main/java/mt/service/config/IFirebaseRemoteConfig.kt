/*
 * Remote config contract with three init overloads, taking a cache expiry, a debug flag and a
 * timeout in milliseconds, plus string lookups by key that use an optional default or return
 * MutableLiveData.
 */
package mt.service.config

import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData

@Keep
interface IFirebaseRemoteConfig {

    fun init(cacheExpirationSeconds: Int)

    fun init(cacheExpirationSeconds: Int, debug: Boolean)

    fun init(context: Int, debug: Boolean, timeoutMillis: Long)

    fun getValue(key: String): String

    fun getValue(key: String, defValue: String): String

    fun getValueLiveData(key: String): MutableLiveData<String>
}
