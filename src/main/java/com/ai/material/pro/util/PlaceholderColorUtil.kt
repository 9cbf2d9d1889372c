/*
 * Picks placeholder colour resource ids from a fixed palette of five, either by list position or
 * at random.
 */
package com.ai.material.pro.util

import com.ai.material.proeditor.R
import java.util.Random
import kotlin.math.max

/**
 * 获取图片占位(loading中/加载失败)的颜色值
 */
object PlaceholderColorUtil {

    private val colorResInt = intArrayOf(
            R.color.material_pro_placeholder_color_1,
            R.color.material_pro_placeholder_color_2,
            R.color.material_pro_placeholder_color_3,
            R.color.material_pro_placeholder_color_4,
            R.color.material_pro_placeholder_color_5,
    )

    /**
     * 根据位置获取颜色，保证相邻两个的颜色不一样
     */
    fun getColorResByPosition(position: Int): Int {
        // Negative positions clamp to 0; position 7 gives index 2, and neighbouring positions
        // always land on different palette entries.
        return colorResInt[max(0, position) % colorResInt.size]
    }

    /**
     * 绝大部分情况调用此方法获取随机颜色即可
     */
    fun getColorResByRandom(): Int {
        return colorResInt[Random().nextInt(colorResInt.size)]
    }
}
