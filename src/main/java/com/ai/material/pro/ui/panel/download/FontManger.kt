/*
 * Maps font names to .ttf files in a "font" folder under the app cache dir and asks the server for
 * font URLs. The folder is made when the object is first used.
 */
package com.ai.material.pro.ui.panel.download

import app.jalvevan.JalveVan
import com.ai.material.pro.getProServerAPI
import com.ai.material.pro.ui.panel.repo.FetchResult
import com.ai.material.pro.ui.panel.repo.IProEditorServerApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.util.RuntimeInfo
import java.io.File

object FontManger {
    private var fontCacheDir:String
    init {
        val fontFile = File(RuntimeInfo.getAppContext().cacheDir,"font")
        fontFile.mkdirs()
        fontCacheDir = fontFile.absolutePath
    }
    /**
     * Only builds the path; the file may not exist yet.
     */
    fun getFontFile(fontName:String):File{
        return File(fontCacheDir,"$fontName.ttf")
    }
    private var serverAPI:IProEditorServerApi? = JalveVan.getInstance().getProServerAPI()

    /**
     * Names are joined with "|", so ["A","B"] is sent as "A|B". The result is null when serverAPI
     * is null.
     */
    suspend fun getFontUrlByName(fontNameList:List<String>):FetchResult<List<FontInfo>>?{
        return withContext(Dispatchers.IO){
            serverAPI?.getFontByNamesList(fontNameList.joinToString("|"))
        }
    }
    /**
     * Null or empty names never need a download; otherwise a download is needed only when the .ttf
     * file is missing.
     */
    fun needDownloadFont(fontName:String?):Boolean{
        if(fontName.isNullOrEmpty()) return false
        val fontFile = getFontFile(fontName)
        return !fontFile.exists()
    }
}
