/*
 * Converts sticker items to and from one JSON string holding a list of StickerData records.
 * serializeStickers stores each item's files as absolute paths, its matrix as nine floats and its
 * data when it is a TextStickerData. parseStickers rebuilds the files, the item and a Matrix from
 * each record. Both directions rely on the field names as JSON keys, which @Keep stops from being
 * renamed.
 */
package com.bi.minivideo.main.camera.edit.sticker

import android.graphics.Matrix
import androidx.annotation.Keep
import app.gson.GsonUtil
import app.sticker.edit.StickerItem2
import com.bi.minivideo.main.camera.edit.stickerdata.TextStickerData
import com.google.gson.reflect.TypeToken
import java.io.File
import app.log.Logger

@Keep
data class StickerData(
    val bitmaps: List<String>,
    val matrix: FloatArray, // from Matrix.getValues(FloatArray) to Matrix.setValues(FloatArray)
    val interval: Int,
    val extra: TextStickerData?
) {

    companion object {

        /**
         * Returns an empty list for null or empty input. A failure, such as a record with no paths
         * reaching bitmaps[0], is logged and ends parsing, but items built before it stay in the
         * result.
         */
        fun parseStickers(stickers: String?): List<StickerItem2<Any>> {
            val result = arrayListOf<StickerItem2<Any>>()
            if (stickers == null || stickers.isEmpty())
                return result

            try {
                GsonUtil.fromJsonType<ArrayList<StickerData>>(
                    stickers, object : TypeToken<ArrayList<StickerData>>() {}.type
                )
                    .forEach {
                        val bitmaps = arrayListOf<File>().apply {
                            it.bitmaps.forEach {
                                add(File(it))
                            }
                        }
                        // One file gives a single-image item, and several files use the multi-file
                        // constructor with the stored interval. A null extra falls back to the
                        // first file as the item's data.
                        val stickerItem: StickerItem2<Any> =
                            if (bitmaps.size == 1)
                                StickerItem2<Any>(
                                    bitmaps[0],
                                    it.extra ?: bitmaps[0]
                                )
                            else
                                StickerItem2<Any>(
                                    bitmaps,
                                    it.interval,
                                    it.extra ?: bitmaps[0],
                                    2
                                )
                        val matrix = Matrix().apply {
                            // The array needs nine values in Matrix.getValues order.
                            setValues(it.matrix)
                        }
                        stickerItem.setMatrix(matrix)
                        result.add(stickerItem)
                    }
            } catch (e: Throwable) {
                Logger.error("StickerData", "pack Error---", e)
            }
            return result
        }

        /**
         * sticker.quality is written into the interval field, which parseStickers passes back as
         * the interval argument. Data of any other type is saved as null.
         */
        fun serializeStickers(stickers: List<StickerItem2<Any>>): String {
            val result = stickers.fold(arrayListOf<StickerData>()) { acc, sticker ->
                acc.also {
                    it.add(
                        StickerData(
                            sticker.files.fold(arrayListOf()) { acc, file ->
                                acc.also {
                                    it.add(file.absolutePath)
                                }
                            },
                            FloatArray(9).apply {
                                sticker.getMatrix().getValues(this)
                            },
                            sticker.quality,
                            sticker.data as? TextStickerData
                        )
                    )
                }
            }
            return GsonUtil.toJson(result)
        }
    }
}
