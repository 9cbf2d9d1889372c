/*
 * Turns each ImageResource into a URL and passes that URL to the wrapped String-to-InputStream
 * loader. handles accepts every model, so Glide always picks this loader for ImageResource.
 */
package app.glide

import app.image.util.ImageResourceParser
import com.bi.baseapi.image.ImageResource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import java.io.InputStream

/**
 * 把 ImageResource 解析成 url 后交给 String 加载器
 */
class GlideImageModelLoader(private val mLoader: ModelLoader<String, InputStream>) :
    ModelLoader<ImageResource, InputStream> {

    override fun buildLoadData(
        imageResource: ImageResource,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream>? {
        // url 解析
        val url =
            ImageResourceParser.parseDefaultUrl(imageResource,width)
        // The requested width drives both the URL choice and the delegate's load data, and a null
        // from the delegate is returned unchanged.
        return mLoader.buildLoadData(url, width, height, options)
    }

    override fun handles(imageResource: ImageResource): Boolean {
        return true
    }
}
