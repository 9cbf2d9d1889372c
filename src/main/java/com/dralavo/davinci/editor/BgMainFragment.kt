/*
 * Shows a tabbed pager of background categories from an activity-scoped BackgroundViewModel, and
 * passes picks from the child list fragments up to a BgSelectionListener. onAttach finds that
 * listener on the parent fragment first, then on the host context. onViewCreated sets up the
 * adapter, pager and tabs, then subscribes to category updates and starts loading, with a progress
 * bar showing until a load status arrives. Child callbacks update the view model's selected item
 * before telling the listener. Album and local-item clicks go through DavinciProvider.imagePicker,
 * whose result comes back through onActivityResult.
 */
package com.dralavo.davinci.editor

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.flyco.tablayout.listener.OnTabSelectListener
import com.dralavo.davinci.R
import com.dralavo.davinci.editor.module.bean.BgItem
import kotlinx.android.synthetic.main.de_fragment_bg_main.*
import app.editor.util.AnalyticsForwarder
import davinci.ui.BaseDavinciFragment
import davinci.ui.DavinciProvider
import davinci.ui.tab.BgCategoryPagerAdapter
import davinci.editor.viewmodel.BackgroundViewModel
import java.io.File

class BgMainFragment : BaseDavinciFragment(), BgListFragment.BgListFragmentListener {
    /**
     * Set in onAttach and cleared in onDetach, so callbacks after detach reach no one through the
     * safe calls.
     */
    private var listener: BgSelectionListener? = null

    /**
     * Scoped to the host activity, so other fragments of that activity share the same categories
     * and selected item.
     */
    private val viewModel: BackgroundViewModel by activityViewModels()

    private var adapter: BgCategoryPagerAdapter? = null

    companion object {

        @JvmStatic
        fun newInstance(): BgMainFragment {
            return BgMainFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
                savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.de_fragment_bg_main, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment wins when both it and the activity implement the interface; if
        // neither does, attaching throws a RuntimeException.
        listener = if (parentFragment is BgSelectionListener) {
            parentFragment as BgSelectionListener
        } else if (context is BgSelectionListener) {
            context
        } else {
            throw RuntimeException(
                "$parentFragment or $context must implementation ${
                    BgSelectionListener::class.java.name
                }"
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = BgCategoryPagerAdapter(childFragmentManager, 1)
        viewPager.adapter = adapter
        tabLayout.setViewPager(viewPager)

        // The pager stays hidden until loadData reports status 0 or 1.
        viewPager.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        initListeners()
        loadData()
    }

    private fun initListeners() {
        // Each non-null category list replaces the adapter's pages and refreshes the tabs; with
        // two or more pages the pager jumps to index 1 without animation, so three categories open
        // on the second tab.
        viewModel.observeCategories().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                adapter?.setCategories(it)
                tabLayout.notifyDataSetChanged()

                if ((adapter?.getCount() ?: 0) > 1) {
                    viewPager.setCurrentItem(1, false)
                }
            }
        })

        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                // The tab's title is sent as the analytics event parameter.
                val title = adapter?.getPageTitle(position)?.toString()
                AnalyticsForwarder.trackEvent("DavinciBgSelectCategoryClick", title!!)
            }

        })

        retryBtn.setOnClickListener {
            loadData()
        }
    }

    private fun loadData() {
        // The retry button calls this again to restart the load, and the views follow each status
        // the returned data emits.
        viewModel.loadCategories().observe(viewLifecycleOwner, Observer {
            // status 0: loaded, 1: failed, 2: loading; anything else leaves the views as they are
            val loadStatus = it?.status
            if (loadStatus == 2) {
                progressBar.visibility = View.VISIBLE
                retryBtn.visibility = View.GONE
            } else if (loadStatus == 1) {
                // On failure the pager is shown alongside the retry button rather than hidden.
                progressBar.visibility = View.GONE
                retryBtn.visibility = View.VISIBLE
                viewPager.visibility = View.VISIBLE
            } else if (loadStatus == 0) {
                progressBar.visibility = View.GONE
                retryBtn.visibility = View.GONE
                viewPager.visibility = View.VISIBLE
            }
        })
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1003 is the request code used when opening the image picker
        if (requestCode == 1003) {
            DavinciProvider.imagePicker?.let {
                // The picker turns the raw result into a file path; a null path skips the
                // listener, but the analytics event is still sent for every result with this
                // request code while a picker is set.
                val path = it.resolveResultPath(requestCode, resultCode, data)
                if (path != null) {
                    listener?.onLocalImagePicked(path)
                }

                AnalyticsForwarder.onEvent("DavinciLocalCutClick")
            }
        }
    }

    override fun onBackgroundReady(item: BgItem, bgFile: File, file: File?) {
        // The selection is stored in the shared view model before the listener receives the files.
        viewModel.selectItem(item)
        listener?.onBgPicked(item, bgFile, file)
    }

    override fun onAlbumClick() {
        // Album, local-item and clear actions all reset the selected item to null.
        viewModel.selectItem(null)
        DavinciProvider.imagePicker?.let {
            it.onEditorReady(this, 3, false,
                0, true, 0f, 1003)
        }

    }

    override fun onLocalItemClick(item: BgItem) {
        viewModel.selectItem(null)
        DavinciProvider.imagePicker?.let {
            it.onEditorEvent(this, item.localUrl ?: "", 1003)
        }

    }

    override fun onClearBackground() {
        viewModel.selectItem(null)
        listener?.onBgCleared()
    }

    fun showPagerIfNotEmpty() {
        if ((adapter?.getCount() ?: 0) > 0) {
            viewModel.loading.value = true
        }
    }

    /**
     * Implemented by the parent fragment or the host activity, as checked in onAttach.
     */
    interface BgSelectionListener {
        fun onBgPicked(item: BgItem, bgFile: File, file: File?)

        fun onLocalImagePicked(path: String)

        fun onBgCleared()
    }
}
