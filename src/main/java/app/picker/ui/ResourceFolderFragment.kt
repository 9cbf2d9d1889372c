/*
 * Shows a vertical list of folders and lets the user pick one, backed by a ResourceFolderViewModel
 * shared with the parent fragment, or with the host activity when there is no parent.
 * onViewCreated picks that view model, reads the config that newInstance put into the arguments,
 * then runs initView, initListener and initData in that order, since the listeners use the adapter
 * that initView creates. A tap marks the folder selected in both the adapter and the view model
 * and calls showFolderList. The view model's folders and selectedFolder LiveData push changes back
 * into the adapter for as long as the view lives.
 */
package app.picker.ui

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resourceselector.ui.FolderAdapter
import app.resourceselector.ui.OnItemClickListener
import app.util.permission.ToastUtil
import com.yy.bimodule.resourceselector.R
import com.yy.bimodule.resourceselector.resource.ResourceConfig

class ResourceFolderFragment : Fragment() {

    /**
     * Created in initView; reading it earlier, for example in initListener before initView, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var folderAdapter: FolderAdapter

    /**
     * Set in onViewCreated. It is scoped to the parent fragment when there is one, so every
     * fragment using the same scope gets the same instance.
     */
    private lateinit var resourceViewModel: ResourceFolderViewModel

    /**
     * Stays null when the "config" argument is missing or is not a ResourceConfig.
     */
    private var resourceConfig: ResourceConfig? = null


    fun getResourceViewModel(): ResourceFolderViewModel {
        return resourceViewModel
    }

    /**
     * Removes the fragment only while it is added. A commit that throws, for example after state
     * is saved, is swallowed, and the fragment then stays in place.
     */
    fun dismiss() {
        if (isAdded) {
            try {
                fragmentManager?.beginTransaction()?.remove(this)?.commit()
            } catch (e: Exception) {
                // removal failures are ignored
            }
        }
    }

    fun initListener() {

        folderAdapter.setOnItemClickListener(object : OnItemClickListener() {
            override fun onItemClick(view: View, position: Int, payloads: SparseArray<String>?) {
                // Ignores a position of -1, or one at or past itemCount, before getFolder is
                // reached.
                if (position < 0 || position >= folderAdapter.itemCount) {
                    return
                }
                val folder = folderAdapter.getFolder(position)
                // Updates the highlight at once; the selectedFolder observer sets it again when
                // the view model emits.
                folderAdapter.setSelectedFolder(folder)
                getResourceViewModel()?.apply {
                    setSelectedFolder(folder)
                    showFolderList()
                }
            }
        })


        getResourceViewModel()?.let {


            it.folders.observe(viewLifecycleOwner, Observer {
                if (it == null) {
                    return@Observer
                }
                // Scrolls to the current folder's index. indexOf gives -1 when that folder is
                // absent, which is clamped to row 0.
                folderAdapter.setFolders(it, getResourceViewModel().getCurrentFolder())
                (requireView().findViewById<RecyclerView>(R.id.folderRecyclerView)).scrollToPosition(
                    it.indexOf(getResourceViewModel().getCurrentFolder()).run { if (this < 0) 0 else this }
                )

            })

            it.selectedFolder.observe(viewLifecycleOwner, Observer {
                if (it == null) {
                    return@Observer
                }
                folderAdapter.setSelectedFolder(it)
            })

        }
    }

    fun initView() {
        // Must run before initListener, which registers the click listener on this adapter.
        folderAdapter = FolderAdapter(getActivity())
        requireView().findViewById<RecyclerView>(R.id.folderRecyclerView).layoutManager =
            LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false)

        val divider = DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(getActivity()!!, R.drawable.mp_folder_item_divider)
        if (drawable != null) {
            // The divider drawable is bounded to the full screen width and 1 px in height before
            // it is handed to the decoration.
            drawable.setBounds(
                0, 0, resources.displayMetrics.widthPixels, 1
            )
            divider.setDrawable(drawable)
        }
        requireView().findViewById<RecyclerView>(R.id.folderRecyclerView).addItemDecoration(divider)
        (requireView().findViewById<RecyclerView>(R.id.folderRecyclerView)).adapter =
            folderAdapter
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.brs_fragment_folder,
            container,
            false
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // run returns the assignment's Unit, which is never null, so the elvis branch runs only
        // when there is no parent fragment.
        parentFragment?.run {
            resourceViewModel =
                ViewModelProviders.of(this).get(ResourceFolderViewModel::class.java)
        } ?: run {


            getActivity()?.let {
                resourceViewModel =
                    ViewModelProviders.of(it)
                        .get(ResourceFolderViewModel::class.java)
            }
        }

        resourceConfig = (arguments?.getSerializable("config") as? ResourceConfig)
        // When the config is missing, a toast is shown and setup stops, so no adapter or observers
        // are attached.
        resourceConfig ?: run {
            ToastUtil.showToast("ResourceConfig " + getString(R.string.rs_select_param_error), 0)
            return
        }



        arguments?.getInt("request_code")

        initView()

        initListener()

        initData()
    }

    companion object {
        @JvmStatic
        fun newInstance(
            config: ResourceConfig,
            requestCode: Int
        ): ResourceFolderFragment {
            // The keys "config" and "request_code" must match the keys read in onViewCreated.
            return ResourceFolderFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("config", config)
                    putInt("request_code", requestCode)
                }
            }
        }
    }

    fun initData() {

    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

}
