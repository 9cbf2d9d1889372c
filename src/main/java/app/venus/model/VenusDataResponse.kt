/*
 * Gson-mapped REST response whose data field carries the category model lists.
 */
package app.venus.model

import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName

class VenusDataResponse : BasicRestResponse() {
    @SerializedName("data")
    var data: VenusModelData? = null
}
