/*
 * Pairs a required category type with an optional name, parsed by Gson and Java-serializable.
 */
package com.dralavo.misavik.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class OnlineImageCate(
    @SerializedName("type")
    var type: String,
    @SerializedName("name")
    var name: String? = null
) : Serializable
