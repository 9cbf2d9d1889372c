/*
 * Shows one gallery category's images in a three-column grid and pages through them as the user
 * scrolls. initView reads the category from the arguments and attaches the adapter, initListener
 * watches the list view model and the grid's scrolling, and initData asks for page 1. initData
 * uses the category that initView reads, so initView must run first. The view model owns the
 * images, the page number and the last-page check, while the fragment's loading flag keeps page
 * requests from overlapping. A tapped image is written into the parent fragment's
 * GalleryCateViewModel.
 */
package com.dralavo.misavik

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.misavik.ui.BaseGalleryFragment
import app.misavik.ui.GalleryCateViewModel
import app.misavik.ui.GalleryListViewModel
import com.bumptech.glide.Glide
import com.dralavo.misavik.bean.OnlineImage
import com.dralavo.misavik.bean.OnlineImageCate
import com.yy.bimodule.resourceselector.resource.ResourceConfig

/**
 * One category's page of the online gallery (MisaVikFragment's tabs): a grid of the category's
 * images, loaded a page at a time from the app's server (the next page when the grid is scrolled to
 * its end). A tapped image is handed to the gallery (its GalleryCateViewModel's image), which passes
 * it on as the pick.
 */
class MisaVikItemFragment : BaseGalleryFragment() {

    companion object {
        @JvmStatic
        fun newInstance(cate: OnlineImageCate, config: ResourceConfig?): MisaVikItemFragment {
            val fragment = MisaVikItemFragment()
            fragment.arguments = Bundle().apply {
                putSerializable("cate", cate)
                putSerializable("config", config)
            }
            return fragment
        }
    }

    /**
     * Scoped to this fragment, so each category tab keeps its own image list and page number.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(GalleryListViewModel::class.java)
    }

    private var cate: OnlineImageCate? = null
    /**
     * True from a request until its result arrives; onScrolled reports the bottom on every scroll
     * event there, so without this flag the same page would be requested many times.
     */
    private var loading = false
    private val adapter = ImageAdapter()

    override fun getRootLayoutId(): Int = R.layout.online_gallery_item_fragment

    override fun initView(savedInstanceState: Bundle?) {
        // A missing or wrong-typed argument leaves cate null, and the list is then requested with
        // a null type.
        cate = arguments?.getSerializable("cate") as? OnlineImageCate
        val grid = findViewById<RecyclerView>(R.id.galleryRv)!!
        grid.layoutManager = GridLayoutManager(context, 3)
        grid.adapter = adapter
    }

    override fun initListener() {
        viewModel.getGalleryLiveData().observe(viewLifecycleOwner) { result ->
            loading = false
            // Adopts the page the server reports, so the next request asks for that page plus one:
            // a result with page 3 makes the next scroll request page 4. A result without data
            // keeps the old page number but still clears loading and redraws.
            result?.data?.data?.let { viewModel.pageNum = it.page }
            adapter.notifyDataSetChanged()
        }
        findViewById<RecyclerView>(R.id.galleryRv)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false once the grid cannot move further down, that is,
                // when its last row is showing.
                if (!recyclerView.canScrollVertically(1)) {
                    loadNextPage()
                }
            }
        })
    }

    override fun initData() {
        loading = true
        viewModel.loadGalleryList(cate?.type, 1)
    }

    private fun loadNextPage() {
        // Skips while a request is pending, while the first page has not yet produced any images,
        // and once the view model reports the last page.
        if (loading || viewModel.getImages().isEmpty() || viewModel.isLastPage()) {
            return
        }
        loading = true
        viewModel.loadGalleryList(cate?.type, viewModel.pageNum + 1)
    }

    private fun pick(image: OnlineImage) {
        // Without a parent fragment the tap is ignored; the pick reaches the gallery only through
        // the parent's view model, so this fragment must be hosted as a child fragment.
        val gallery = parentFragment ?: return
        ViewModelProviders.of(gallery).get(GalleryCateViewModel::class.java).getImageLiveData().value = image
    }

    private inner class ImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.online_gallery_image_item, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Positions index the view model's image list directly, the same list getItemCount
            // counts; each result redraws the whole grid with notifyDataSetChanged.
            val image = viewModel.getImages()[position]
            val imageView = holder.itemView.findViewById<ImageView>(R.id.galleryImageIv)
            Glide.with(imageView).load(image.thumb).into(imageView)
            // The listener is set again on every bind, so a recycled row picks the image it now
            // shows.
            holder.itemView.setOnClickListener { pick(image) }
        }

        override fun getItemCount(): Int = viewModel.getImages().size
    }
}
