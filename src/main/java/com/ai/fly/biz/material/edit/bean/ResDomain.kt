/*
 * Gson-serializable model pairing an optional domain name with an optional IP address.
 */
package com.ai.fly.biz.material.edit.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ResDomain(
    @SerializedName("domain")
    var domain: String? = null,
    @SerializedName("ip")
    var ip: String? = null


) : Serializable
