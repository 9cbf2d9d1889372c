/*
 * Shows one row per AlbumBucket with its name, image count and first image as the cover. A tapped
 * bucket is handed to the owning activity's showSingleAlbumFragment.
 */
package f.f.e.o.k.h.y0.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.glide.ImageLoader2
import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.localvideo.albumchoose.AvatarChooseAlbumActivity
import f.f.e.o.k.h.y0.album.AlbumBucket

class AlbumAdapter(val activity: AvatarChooseAlbumActivity) : RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>() {

    private val albums: MutableList<AlbumBucket> = mutableListOf()

    override fun getItemCount(): Int {
        return albums.size
    }

    /**
     * Replaces the held list with a copy of the given items but does not notify the adapter, so
     * the caller must trigger a refresh before the new rows show.
     */
    fun setAlbums(paths : List<AlbumBucket>){
        albums.clear()
        albums.addAll(paths)
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        // Positions outside the list are ignored and leave the holder as it was.
        if (position in 0 .. (albums.size - 1)){
            val album = albums[position]
            holder.albumName.text = album.bucketName
            holder.albumImageNumber.text = album.imageList.size.toString()
            // The cover is the first path in imageList. For buckets built by MediaImageLoader,
            // that is the first matching row the cursor returned.
            if (album.imageList.size > 0 ) {
                ImageLoader2.loadPath(album.imageList[0], holder.albumCover)
            }
            holder.rootView.setOnClickListener{
                activity.showSingleAlbumFragment(album)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.all_album_item,parent,false)
        return AlbumViewHolder(view)
    }

    class AlbumViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView){
        val albumName: TextView = rootView.findViewById(R.id.album_name)
        val albumImageNumber: TextView = rootView.findViewById(R.id.album_image_number)
        val albumCover: ImageView = rootView.findViewById(R.id.album_cover)
    }
}
