/*
 * Gson-mapped holder pairing a SoftHard encode setting with a list of model strings, each null
 * when absent.
 */
package app.encode

import com.google.gson.annotations.SerializedName

data class H264SoftEncode(
        @SerializedName("setting")
        val softHard: SoftHard? = null,
        @SerializedName("model_list")
        val modelList: List<String>? = null
)
