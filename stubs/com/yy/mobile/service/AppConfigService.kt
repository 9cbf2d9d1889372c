// Stand-in for com.yy.mobile.service.AppConfigService of the YY mobile SDK (not served by any
// registry): the app-config lookup DomainReplaceUtil asks for its "ip_map"; its binder answers from the
// app's remote config.
package com.yy.mobile.service

interface AppConfigService {
    fun getString(key: String, defValue: String): String?
}
