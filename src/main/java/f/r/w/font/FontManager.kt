/*
 * Resolves font names to .ttf files in a folder under the app cache directory and fetches their
 * server paths in one batched call. FontResponseMapper pairs each reply entry with the requested
 * name at the same index and builds FontItem objects, while isFontMissing only checks the local
 * file.
 */
package f.r.w.font

import com.ai.fly.base.bean.GetFontByNameResult
import com.ai.fly.base.bean.RestResponse
import com.ai.fly.material.edit.MaterialEditService
import com.dralavo.commonutil.system.RuntimeContext
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.io.File
import tv.athena.core.axis.Axis

object FontManager {

    /**
     * 字体文件存放的目录
     */
    private val fontDir: String = File(RuntimeContext.getApplicationContext().cacheDir, "font").run {
        // The folder is created on first use of the object, and the mkdirs result is not checked.
        mkdirs()
        absolutePath
    }

    /**
     * 错误计数器，当字体名字为空时，计数器 +1
     */
    private var errorCounter = 0


    fun getFontFile(fontName: String): File {
        return File(fontDir, "$fontName.ttf")
    }

    /**
     * 根据字体名字查询字体，服务不可用时返回 null
     * @param fontNameList 字体的名字
     * @return 返回包含字体的列表
     */
    fun queryFontsByName(fontNameList: List<String>): Observable<ArrayList<FontItem>>? {
        // Names are sent as one string, so [A, B] becomes A|B. Returns null if the service is
        // absent or gives no observable.
        val fontNameString = fontNameList.joinToString("|")
        val materialEditService = Axis.getService(MaterialEditService::class.java)
        val fontByNamesList = materialEditService?.getFontByNamesList(fontNameString)
        return fontByNamesList?.map(FontResponseMapper(fontNameList))
    }


    class FontResponseMapper(private val fontNameList: List<String>):
        Function<RestResponse<List<GetFontByNameResult>>, ArrayList<FontItem>> {
        override fun apply(response: RestResponse<List<GetFontByNameResult>>): ArrayList<FontItem> {
            val result = ArrayList<FontItem>()
            // response.data 里的下标与 fontNameList 里的下标一一对应
            response.data?.forEachIndexed { index, getFontByNameResult ->
                val fontItem = FontItem()
                // Entries that are null or carry code -1 are left out of the result, so the
                // returned list can be shorter than the request.
                if (getFontByNameResult == null || getFontByNameResult.code == -1) {
                    // 容错处理：认为字体已经存在，且不加入结果列表
                    fontItem.fontName = fontNameList.getOrNull(index)
                    // When the reply has more entries than requested names, getOrNull gives null
                    // and a fallback name such as error0, then error1, is used, advancing the
                    // shared counter.
                    fontItem.localPath = getFontFile(
                        fontItem.fontName
                            ?: "error${errorCounter++}"
                    ).absolutePath
                    fontItem.setExists(true)
                } else {
                    fontItem.fontName = fontNameList.getOrNull(index)
                    fontItem.fontPath = getFontByNameResult.fontPath
                    fontItem.localPath = getFontFile(
                        fontItem.fontName
                            ?: "error${errorCounter++}"
                    ).absolutePath
                    fontItem.setExists(File(fontItem.localPath!!).exists())

                    result.add(fontItem)
                }
            }
            return result
        }
    }

    fun isFontMissing(fontName: String?): Boolean {
        if (fontName.isNullOrEmpty()) {
            // A null or empty name is reported as not missing.
            return false
        }
        return !getFontFile(fontName).exists()
    }
}
