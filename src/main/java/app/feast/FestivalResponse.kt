/*
 * A response bean whose festival list Gson reads from the JSON "data" field.
 */
package app.feast

import com.ai.fly.base.bean.BasicRestResponse
import com.google.gson.annotations.SerializedName

class FestivalResponse : BasicRestResponse() {

    @SerializedName("data")
    var festivals: List<FeastInfo>? = null
}
