/*
 * Shows image paths as thumbnails and opens the avatar editor in the owning activity when a
 * thumbnail is tapped, unless the file is over the size limit. setPaths fills the list,
 * getItemViewType picks one of three item layouts by position, and onCreateViewHolder inflates the
 * matching layout.
 */
package f.f.e.o.k.h.y0.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.glide.ImageLoader2
import app.util.permission.ToastUtil
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.albumchoose.AvatarChooseAlbumActivity
import java.io.File

class ImageAdapter(val activity: AvatarChooseAlbumActivity) : RecyclerView.Adapter<ImageAdapter.ImageViewHolder>() {

    val paths: MutableList<String> = mutableListOf()

    val viewTypeSingle = 101
    val viewTypeLeft = 102
    val viewTypeRight = 103

    override fun getItemCount(): Int {
        return paths.size
    }

    /**
     * In each run of four positions, the first uses the left layout, the last uses the right
     * layout, and the middle two use the single layout. For example, position 7 gives 7 % 4 = 3,
     * so it uses the right layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when(position % 4){
            3 -> viewTypeRight
            0 -> viewTypeLeft
            else -> viewTypeSingle
        }
    }

    /**
     * Copies the paths without notifying the adapter, so the caller must refresh it.
     */
    fun setPaths(paths : List<String>){
        this.paths.clear()
        this.paths.addAll(paths)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        if(position in 0 .. (paths.size - 1)) {
            ImageLoader2.loadPath(paths[position], holder.imageView)
            // The listener reads paths[position] using the position captured at bind time. It does
            // nothing if the file is gone or is not a regular file.
            holder.imageView.setOnClickListener {
                val file = File(paths[position])
                if (file.exists() && file.isFile) {
                    // file size in MB
                    val size = file.length().ushr(20)
                    // The shift rounds down to whole megabytes, so 5,500,000 bytes gives 5 and is
                    // accepted, while 6,291,456 bytes gives 6 and shows the toast.
                    if (size > 5) {
                        ToastUtil.show("The picture exceeds the 5MB size limitation.")
                        return@setOnClickListener
                    }
                    activity.showAvatarEditFragment(paths[position])
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        return when(viewType){
            viewTypeSingle -> {
                ImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.single_album_item, parent, false))
            }
            viewTypeLeft -> {
                ImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.single_album_item_left, parent, false))
            }
            viewTypeRight -> {
                ImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.single_album_item_right, parent, false))
            }
            else -> {
                // Unknown view types fall back to the single layout.
                ImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.single_album_item, parent, false))
            }
        }
    }

    class ImageViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView){
        val imageView: ImageView = rootView.findViewById(R.id.image_item)
    }
}
