/*
 * Holds the four views of one grid cell and sizes the thumbnail as a square, so that four cells
 * and three gaps fill the screen width; sizing runs once, from the constructor.
 */
package app.video.local

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import f.s.layout.ScreenUtils
import com.bi.minivideo.main.R
import com.yy.mobile.util.log.MLog

class VideoGridViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val thumbnailView: ImageView = itemView.findViewById(R.id.video_thumbnail)
    private val timeView: TextView = itemView.findViewById(R.id.video_time)
    private val selectIconView: ImageView = itemView.findViewById(R.id.video_local_select)
    private val selectIndexView: TextView = itemView.findViewById(R.id.video_select_index)

    init {
        adjustSize()
    }

    fun adjustSize() {
        val utils = ScreenUtils
        val screenWidth = utils.screenWidth()
        val spacing = utils.spacing()
        // For a screen width of 1080 and spacing of 8, w is (1080 - 24) / 4 = 264, truncated to an
        // integer.
        val w = ((screenWidth - spacing * 3) / 4).toInt()
        MLog.debug("LocalAdapter", "adjustAlignScreenWidth，w = $w")
        // Fallback params are created only when the inflated view has none; width and height are
        // then set either way.
        val params = thumbnailView.layoutParams ?: ViewGroup.LayoutParams(w, w)
        params.width = w
        params.height = w
        thumbnailView.layoutParams = params
    }

    fun getThumbnail(): ImageView = thumbnailView

    fun getTime(): TextView = timeView

    fun getSelectIcon(): ImageView {
        return selectIconView
    }

    fun getSelectIndex(): TextView {
        return selectIndexView
    }
}
