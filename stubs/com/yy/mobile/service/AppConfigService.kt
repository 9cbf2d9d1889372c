// Stand-in for com.yy.mobile.service.AppConfigService of the YY mobile SDK (not served by any
// registry): the app-config lookup DomainReplaceUtil asks for its "ip_map". No binder is registered,
// so Axis answers null and no host is replaced.
package com.yy.mobile.service

interface AppConfigService {
    fun getString(key: String, defValue: String): String?
}
