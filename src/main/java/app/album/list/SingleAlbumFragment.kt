/*
 * Shows the image paths passed in the IMAGE_LIST argument as a four-column grid, using an
 * ImageAdapter built on the host AvatarChooseAlbumActivity. Views are bound in onCreateView, and
 * the list is applied in onActivityCreated, which reveals the grid and hides the progress bar. If
 * the list is missing, a toast is shown and the loading bar stays visible.
 */
package app.album.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import f.f.e.o.k.h.y0.picker.ImageAdapter
import app.util.permission.ToastUtil
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.albumchoose.AvatarChooseAlbumActivity

class SingleAlbumFragment : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ImageAdapter
    private lateinit var loadingBar: ProgressBar
    private var imageList: ArrayList<String>? = null

    fun bindViews(viewRoot: View) {
        recyclerView = viewRoot.findViewById(R.id.single_album_rv)
        loadingBar = viewRoot.findViewById(R.id.single_album_loading)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        imageList = arguments?.getStringArrayList("IMAGE_LIST")
        if (imageList != null) {
            // The cast throws ClassCastException if the host is any other activity; the adapter
            // and layout manager are only set when a list exists.
            adapter = ImageAdapter(activity as AvatarChooseAlbumActivity)
            recyclerView.adapter = adapter
            recyclerView.layoutManager = GridLayoutManager(activity, 4)

            // The paths are handed over before notifyDataSetChanged so that the first layout pass
            // already sees every item.
            adapter.setPaths(imageList!!)
            adapter.notifyDataSetChanged()

            recyclerView.visibility = View.VISIBLE
            loadingBar.visibility = View.INVISIBLE
        } else {
            ToastUtil.showToast("Loading images error")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_single_album, container, false)
        bindViews(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
