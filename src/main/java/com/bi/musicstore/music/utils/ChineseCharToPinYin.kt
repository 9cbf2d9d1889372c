/*
 * Finds the lower-case pinyin initial of a string's first Chinese character: the trimmed text is
 * encoded as GB2312 and read back as ISO8859-1, one char per byte, and its first two bytes form a
 * sector code looked up in the ascending ranges of li_SecPosValue, entry i selecting
 * lc_FirstLetter[i].
 */
package com.bi.musicstore.music.utils

import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import kotlin.jvm.JvmStatic
import tv.athena.klog.api.KLog

object ChineseCharToPinYin {
    /**
     * Range i is [li_SecPosValue[i], li_SecPosValue[i + 1]); the 24th value only closes the last
     * of the 23 ranges.
     */
    private val li_SecPosValue =
        intArrayOf(
            1601,
            1637,
            1833,
            2078,
            2274,
            2302,
            2433,
            2594,
            2787,
            3106,
            3212,
            3472,
            3635,
            3722,
            3730,
            3858,
            4027,
            4086,
            4390,
            4558,
            4684,
            4925,
            5249,
            5590,
        )
    private val lc_FirstLetter =
        arrayOf(
            "a",
            "b",
            "c",
            "d",
            "e",
            "f",
            "g",
            "h",
            "j",
            "k",
            "l",
            "m",
            "n",
            "o",
            "p",
            "q",
            "r",
            "s",
            "t",
            "w",
            "x",
            "y",
            "z",
        )

    /**
     * 输出拼音首字母
     * @param pChinese String
     * @return String
     */
    @JvmStatic
    fun getFirstLetter(pChinese: String?): String {
        val is_precode = "GB2312"
        val is_postcode = "ISO8859-1"
        // get firstcode
        var lc_FirstCode = ""
        if (pChinese == null) {
            return lc_FirstCode
        }
        val start = pChinese.length
        // 跳过头尾的空格
        var l = 0
        var r = start - 1
        var flag = 0
        // Trims chars up to ' ' from the left, then from the right; all-blank input leaves str
        // empty.
        while (l <= r) {
            if (flag == 0) {
                if (pChinese[l] <= ' ') {
                    l++
                } else {
                    flag = 1
                }
            } else {
                if (pChinese[r] <= ' ') {
                    r--
                } else {
                    break
                }
            }
        }
        val str = pChinese.subSequence(l, r + 1).toString()
        if (str.isEmpty()) {
            return lc_FirstCode
        } else {
            lc_FirstCode = conversionStr(str, is_precode, is_postcode)
        }
        // A one-char result, such as a single ASCII letter, is returned as is.
        if (lc_FirstCode.length > 1) {
            // Bytes 176 and 161 give (176 - 160) * 100 + 161 - 160 = 1601, the first boundary, so
            // the result is "a".
            val li_SectorCode = (lc_FirstCode[0].code - 160) * 100 + lc_FirstCode[1].code - 160
            // This bound stays below the last boundary, so the loop always finds a range.
            if (li_SectorCode in 1601..5589) {
                for (i in 0..22) {
                    if (li_SectorCode >= li_SecPosValue[i] &&
                        li_SectorCode < li_SecPosValue[i + 1]
                    ) {
                        lc_FirstCode = lc_FirstLetter[i]
                        break
                    }
                }
            } else {
                // Otherwise, e.g. "ab" giving (97 - 160) * 100 + 98 - 160 = -6362, the bytes are
                // decoded back and the text's first char is returned.
                lc_FirstCode = conversionStr(lc_FirstCode, is_postcode, is_precode)
                lc_FirstCode = lc_FirstCode.substring(0, 1)
            }
        }

        return lc_FirstCode
    }

    /**
     * On UnsupportedEncodingException it logs and returns the input unchanged.
     */
    private fun conversionStr(
        str: String,
        charsetName: String,
        toCharsetName: String,
    ): String {
        var str1 = str
        try {
            str1 =
                String(str1.toByteArray(charset(charsetName)), charset(toCharsetName))
        } catch (e: UnsupportedEncodingException) {
            KLog.e("ChineseCharToPinYin", "encoding converse error ", e)
        }

        return str1
    }
}
