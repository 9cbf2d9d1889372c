package com.bi.basesdk.pojo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 素材多余配置信息
 */
class MaterialExtSetting : Serializable {
    // 是否是测试素材
    @SerializedName("test_material")
    var testMaterial: Int = 0
}
