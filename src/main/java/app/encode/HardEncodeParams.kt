/*
 * Maps a device model string to a fixed JSON string of encoder options by checking four model
 * lists in turn. Any model not found in a list gets a default that turns off ffmpeg export and
 * software decoder export.
 */
package app.encode

/**
 * Hard encode params.
 */
internal object HardEncodeParams {
  private val bitrateModeModels = arrayOf("X900+", "MI 3W")
  private val gopDurationModels = arrayOf("X900+", "LG-H818")
  private val widthPackModels = arrayOf("CAM-TL00H", "CAM-TL00", "CHE-TL00", "CHE-TL00H", "CAM-UL00",
      "ALE-TL00", "ALE-UL00", "HUAWEI P7-L09", "HUAWEI P7-L00", "OPPO A57",
      "Lenovo S898t", "SM-J3300")
  private val softEncodeModels = arrayOf("Pixel 2 XL",
      "2014501",
      "GT-I9500",
      "vivo X5L",
      "NX529J",
      "HUAWEI P7-L07",
      "Lenovo A808t",
      "SM-G531H", "SM-J320M", "LGLS991", "Z963VL", "SM-J200G")

  /**
   * get encode params
   */
  fun getEncodeParams(model: String): String {
    // Matching is exact and case-sensitive, and the first list that matches wins: "X900+" is in
    // both the bitrate-mode and gop-duration lists, so it only ever gets the bitrate-mode string.
    return when {
      bitrateModeModels.contains(model) -> "{\"hard-encode-param\":\"bitrate-mode=2:gop_duration=0\",\"use-ffmpeg-mediacodec-dec\":\"0\"}"
      gopDurationModels.contains(model) -> "{\"hard-encode-param\":\"gop_duration=1\",\"use-ffmpeg-mediacodec-dec\":\"0\"}"
      widthPackModels.contains(model) -> "{\"hard-encode-param\":\"width=544:pack_16=1\",\"use-ffmpeg-mediacodec-dec\":\"0\"}"
      softEncodeModels.contains(model) -> "{\"soft-encode\":1,\"ffmpeg-export\":\"0\",\"export_swdecoder\":\"1\",\"use-ffmpeg-mediacodec-dec\":\"0\"}"
      else -> "{\"ffmpeg-export\":\"0\",\"export_swdecoder\":\"0\",\"use-ffmpeg-mediacodec-dec\":\"0\"}"
    }
  }
}
