/*
 * Lists on-device music in a vertical RecyclerView once storage read permission is granted, and
 * opens a clip dialog for an item whose clip button is tapped. onCreateView inflates both the list
 * layout and a separate MultiStatusView. onViewCreated then builds the adapter, wires the status
 * view and the LiveData observer, and finally requests the permission. The permission callback
 * either asks the view model to load music within the launch option's duration bounds or puts the
 * status view into its error state. A finished clip goes back through mOnMusicActionListener to
 * MSBaseActivity.returnResult.
 */
package com.bi.musicstore.music.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bi.musicstore.R
import com.bi.musicstore.music.MSServices
import com.bi.musicstore.music.MusicItem
import com.bi.musicstore.music.ui.adapter.LocalMusicAdapter
import com.bi.musicstore.music.ui.adapter.OnMusicClipListener
import com.bi.musicstore.music.ui.vm.MusicLocalViewModel
import com.bi.musicstore.music.utils.MusicStoreUtils
import com.dralavo.widget.MultiStatusView
import tv.athena.util.RuntimeInfo

/**
 * 自带音乐
 */
class MusicLocalFragment : MSBaseFragment() {

    companion object {
        private const val TAG = "LocalMusicFragment"

        fun newInstance(): MusicLocalFragment = MusicLocalFragment()

        private const val PERMISSION_CODE = 8
    }

    /**
     * 可见性标识
     */
    private var visibleToUser = false

    /**
     * Scoped to this fragment through viewModels, so it outlives configuration changes; its list
     * LiveData is observed in initListeners.
     */
    private val mViewModel by viewModels<MusicLocalViewModel>()

    private var mAdapter: LocalMusicAdapter? = null

    /**
     * Inflated apart from the list layout and handed to the adapter as its empty view; the
     * observer and the permission result switch its status.
     */
    private var mMultiStatusView: MultiStatusView? = null

    /**
     * Given to each MusicClipComponent; only the done callback acts, and if the fragment is
     * detached the activity is null and nothing is returned.
     */
    private val mOnMusicActionListener = object : OnMusicActionListener {

        override fun onMusicActionClose(item: MusicItem, position: Int) {

        }

        override fun onMusicActionDone(item: MusicItem, position: Int, type: Int) {
            val activity = activity as MSBaseActivity?
            activity?.returnResult(item, position, type)
        }
    }

    private fun initData() {
        // Loading starts only in onRequestPermissionsResult, so this request is what triggers the
        // load, even when permission is already held.
        requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_CODE)
    }

    private fun initListeners() {
        // Both objects exist here because onCreateView and initViews run first; empty text and
        // status 1 are set before the view becomes the adapter's empty view.
        mAdapter?.let { adapter ->
            mMultiStatusView?.let { statusView ->
                statusView.setEmptyText(R.string.music_store_local_no_data)
                statusView.setStatus(1)
            }

            adapter.emptyView = mMultiStatusView
        }

        // Tied to viewLifecycleOwner so the observer ends with the view; each list replaces the
        // adapter data and sets status 0.
        mViewModel.localMusicListLiveData
            .observe(viewLifecycleOwner, Observer { list ->
                mMultiStatusView?.setStatus(0)
                mAdapter?.setNewData(list)
            }
            )
    }

    private fun initViews() {
        // Throws if the host activity is not an MSBaseActivity.
        mAdapter = LocalMusicAdapter(activity as MSBaseActivity,
            object : OnMusicClipListener {

                override fun onClipClick(item: MusicItem) {
                    onMusicClip(item)
                }
            })

        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    private fun onMusicClip(item: MusicItem) {
        // Rapid repeat taps are dropped, and items without a music path open nothing.
        if (MusicStoreUtils.isFastClick()) {
            return
        }

        if (item.musicPath.isNullOrEmpty()) return
        // The tag lookup stops a second clip dialog from being shown while one is attached.
        if (childFragmentManager.findFragmentByTag("MusicClipComponent") == null) {
            val fragment = MusicClipComponent.newInstance(
                item,
                MSServices.launchOption.clipDurationS,
                mOnMusicActionListener
            )
            fragment.show(childFragmentManager, "MusicClipComponent")
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mMultiStatusView =
            inflater.inflate(R.layout.music_store_multi_status, container, false) as MultiStatusView
        return inflater.inflate(R.layout.music_store_fragment_local, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Checks the current grant state instead of requestCode or grantResults; when granted,
        // loading is bounded by the launch option's min and max durations in milliseconds.
        if (ContextCompat.checkSelfPermission(
                RuntimeInfo.getAppContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            mViewModel.loadLocalMusic(
                MSServices.launchOption.minDurationMs,
                MSServices.launchOption.maxDurationMs
            )
        } else {
            mMultiStatusView?.run {
                setErrorText(R.string.music_store_external_permission)
                setStatus(2)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initListeners()
        initData()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.visibleToUser = isVisibleToUser
    }
}
