/*
 * Gson wrapper whose data field holds the parsed ABTestData, or null.
 */
package com.ai.fly.base.bean

import com.google.gson.annotations.SerializedName

class ABTestDataRsp {
    @SerializedName("data")
    var data: ABTestData? = null
}
