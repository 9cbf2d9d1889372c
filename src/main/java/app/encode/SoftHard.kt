/*
 * Gson-mapped encoder settings whose defaults pick software encoding, with software decoder export
 * on and ffmpeg export off.
 */
package app.encode

import com.google.gson.annotations.SerializedName

data class SoftHard(
        @SerializedName("soft-encode")
        val softEncode: String = "1",
        @SerializedName("ffmpeg-export")
        val ffmpegExport: String = "0",
        @SerializedName("export_swdecoder")
        val exportSwDecoder: String = "1",
        @SerializedName(value = "use-ffmpeg-mediacodec-dec:", alternate = ["use-ffmpeg-mediacodec-dec"])
        val ffpegMediaCodec: String = "0"
)
