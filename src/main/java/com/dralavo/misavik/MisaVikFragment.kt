/*
 * Shows online image categories as ViewPager tabs and passes a chosen online image to the parent
 * fragment as a LocalResource. initView reads the ResourceConfig argument and sets up the pager
 * adapter. initData asks GalleryCateViewModel for categories, and the observer in initListener
 * fills the adapter and tabs or shows an empty or error status. Chosen images arrive on a second
 * LiveData and are wrapped and sent through the FragmentCallback that onCreate takes from
 * parentFragment. Each selected page is reported to StatsReporter.
 */
package com.dralavo.misavik

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import app.base.ui2.BaseLazyFragment
import app.misavik.ui.GalleryCateViewModel
import app.misavik.ui.GalleryPagerAdapter
import app.stats.StatsReporter
import com.dralavo.misavik.bean.OnlineImageCate
import com.dralavo.widget.MultiStatusView
import com.yy.bimodule.resourceselector.resource.FragmentCallback
import com.yy.bimodule.resourceselector.resource.FragmentExHolder
import com.yy.bimodule.resourceselector.resource.ResourceConfig
import com.yy.bimodule.resourceselector.resource.loader.LocalResource
import com.yy.bimodule.resourceselector.resource.loader.OnlineImageWrap
import kotlinx.android.synthetic.main.online_gallery_fragment.*

class MisaVikFragment : BaseLazyFragment(), FragmentExHolder {

    private var resourceConfig: ResourceConfig? = null

    // statusView is inflated from statusViewStub on the first status call, and the null checks
    // keep the stub from being inflated twice.
    private var statusView: MultiStatusView? = null
    private var statusViewStub: ViewStub? =  null

    // Scoped to this fragment through ViewModelProviders.of(this), so the loaded categories stay
    // with this fragment's ViewModel.
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(GalleryCateViewModel::class.java)
    }

    private var callback: FragmentCallback? = null

    // Set in initView, which must run before the category observer uses it.
    private lateinit var cateAdapter: GalleryPagerAdapter

    companion object {}

    override fun getRootLayoutId(): Int = R.layout.online_gallery_fragment

    override fun initData() {
        super.initData()
        loadCates()
    }

    private fun loadCates() {
        showLoadingStatus()
        viewModel.loadCategories()
    }

    override fun initListener() {
        super.initListener()

        // A non-empty list replaces the adapter's categories, links tabs to the pager and selects
        // page 0, and the first category is reported here directly. Empty or missing data shows
        // the empty or error status only while the adapter holds no categories, so earlier tabs
        // stay on screen.
        viewModel.getCateLiveData().observe(this) { result ->
            if (result == null) {
                return@observe
            }
            val data = result.data
            if (data != null) {
                if ((data.cates?.size ?: 0) > 0) {
                    hideStatusView()
                    cateAdapter.setCateList((data.cates)?.toList() ?: ArrayList())
                    // With false as the second argument the tabs do not follow later adapter
                    // changes by themselves, so they are linked again after each setCateList.
                    tabLayout.setupWithViewPager(contentVp, false)
                    data.cates?.get(0)?.let { trackCateClick(it) }
                    contentVp.setCurrentItem(0)
                } else {
                    if (cateAdapter.getCateList().size == 0) {
                        showEmptyStatus()
                    }
                }
            } else {
                if (cateAdapter.getCateList().size == 0) {
                    showErrorStatus()
                }
            }
        }
        // An image is passed on only when a parent callback exists. A downloaded image with a
        // non-empty path copies its path, length and MIME type into the resource and gets 1 in the
        // wrap. Otherwise the wrap gets -1 and the resource has no path.
        viewModel.getImageLiveData().observe(this){ image ->
            val callback = callback
            if (image != null && callback != null) {
                val resource = LocalResource()
                resource.type = 1
                resource.isFromOnline = true
                val wrap: OnlineImageWrap = if (image.hadDownload && !TextUtils.isEmpty(image.path)) {
                    resource.path = image.path
                    resource.fileLength = image.fileLength
                    resource.mimeType = image.mimeType
                    OnlineImageWrap(
                        image.id,
                        image.thumb,
                        image.url,
                        1,
                        image.path
                    )
                } else {
                    OnlineImageWrap(image.id, image.thumb, image.url, -1,  image.path)
                }
                resource.onLineImage = wrap
                callback.onItemSelectorClick(resource, 0, "")
            }
        }

        contentVp.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Reads the categories back from the LiveData, so position indexes the same list
                // the adapter was given.
                val values = viewModel.getCateLiveData().value
                values?.data?.cates?.let {
                    val cate = it[position]
                    cate?.let { trackCateClick(cate) }
                }
            }

        })
    }

    private fun trackCateClick(cate: OnlineImageCate) {
        val map = HashMap<String, String>()
        map["name"] = cate.name ?:"null"
        map["category"] = cate.type
        StatsReporter.getInstance().onEvent("ImgLibraryTabClick", "", map)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val resConfig = arguments?.getSerializable("config") as? ResourceConfig
        resourceConfig = resConfig
        // Without a ResourceConfig argument nothing else in the view is set up.
        if (resConfig == null) {
            return
        }
        arguments?.getInt("request_code")

        statusViewStub = findViewById(R.id.contentStatusViewStub) as ViewStub?
        cateAdapter = GalleryPagerAdapter(childFragmentManager)
        cateAdapter.setResourceConfig(resourceConfig)

        contentVp.setAdapter(cateAdapter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (parentFragment is FragmentCallback) {
            callback = parentFragment as FragmentCallback
        }
    }

    /**
     * 显示空状态界面
     * */
    private fun showEmptyStatus() {
        if (statusView == null) {
            statusView = statusViewStub?.inflate() as MultiStatusView?
        }
        statusView?.apply {
            setStatus(0)
            visibility = View.VISIBLE
        }
        tabLayout.visibility = View.GONE

        statusView?.setOnClickListener {
           loadCates()
        }
    }

    private fun showErrorStatus() {
        if (statusView == null) {
            statusView = statusViewStub?.inflate() as MultiStatusView?
        }
        statusView?.apply {
            setStatus(2)
            visibility = View.VISIBLE
        }
        tabLayout.visibility = View.GONE

        statusView?.setOnClickListener {
            loadCates()
        }
    }

    // Unlike the empty and error cases, the tabs are left as they are, and any earlier reload
    // listener stays set.
    private fun showLoadingStatus() {
        if (statusView == null) {
            statusView = statusViewStub?.inflate() as MultiStatusView?
        }
        statusView?.apply {
            setStatus(1)
            visibility = View.VISIBLE
        }
    }

    // Inflates the stub even just to hide it, so statusView is non-null afterwards, then shows the
    // tabs again.
    private fun hideStatusView() {
        if (statusView == null) {
            statusView = statusViewStub?.inflate() as MultiStatusView?
        }
        statusView?.apply {
            visibility = View.GONE
        }
        tabLayout.visibility = View.VISIBLE
    }

    // FragmentExHolder hooks that do nothing here, and getCameraResItem always returns null.
    override fun resNoExitForMove(position: Int) {

    }

    override fun onRestart() {

    }

    override fun getCameraResItem(): LocalResource? {
       return null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
