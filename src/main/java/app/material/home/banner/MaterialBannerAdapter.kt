/*
 * Supplies banner pages that each show one full-size image view, and loads each banner's image
 * through the fragment-bound loader.
 */
package app.material.home.banner

import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import app.glide.ImageLoader2
import com.ai.fly.material.home.bean.MaterialBanner
import com.youth.banner.adapter.BannerAdapter

class MaterialBannerAdapter(val fragment: Fragment,datas: List<MaterialBanner>) :
    BannerAdapter<MaterialBanner, ImageHolder>(datas) {

    override fun onBindView(holder: ImageHolder?, data: MaterialBanner?, position: Int, size: Int) {
        // Skips the image load once the fragment is no longer added.
        if (fragment.isAdded) {
            ImageLoader2.with(fragment).load(holder?.imageView,data?.img)
        }

    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ImageHolder {
        // Asserts that parent is non-null, because its context is needed to build the view.
        var group = parent!!
        var v = ImageView(group.context)
        var layoutParam = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        v.setLayoutParams(layoutParam)
        return ImageHolder(v)
    }
}
