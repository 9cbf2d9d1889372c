/*
 * Holds a Gson-deserializable host name and its list of IP strings, with the key constant Key.
 */
package com.ai.fly.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class WellatoHostConfig(

    @SerializedName("host")
    var host: String? = null,

    @SerializedName("ip_list")
    var ipList: List<String>? = null,

    ) : Serializable {

    companion object {
        const val Key = "wellato_host"
    }
}
