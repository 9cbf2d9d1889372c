/*
 * Shows music tab names in a RecyclerView and tracks one selected tab, which gets the theme orange
 * color while the other tabs get a second color. Because both fields are lateinit, setTabData must
 * run before the list asks for its item count, and setItemClickListener must run before any tab is
 * tapped. A tap calls selectTab, which redraws the old and new rows and passes the new tab's id to
 * the listener.
 */
package app.music.tab

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bi.minivideo.main.R
import com.bi.minivideo.main.camera.record.game.http.EditMusicDataResult

class MusicTabAdapter : RecyclerView.Adapter<MusicTabAdapter.TabViewHolder>() {

    private lateinit var tabData: List<EditMusicDataResult.MusicTabInfo>
    /**
     * Starts at the first row and is not reset when setTabData replaces the list.
     */
    private var selectedIndex = 0
    private lateinit var itemClickListener: OnTabClickListener
    fun setTabData(tabData: List<EditMusicDataResult.MusicTabInfo>?) {
        // A null list becomes an empty one, so the adapter shows zero rows.
        this.tabData = tabData ?: mutableListOf()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return tabData.size
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        holder.tabName.text = tabData[position].name
        holder.tabName.setOnClickListener {
            selectTab(position)
        }
        // Color is set on every bind, so rows redrawn by notifyItemChanged pick up the current
        // selection.
        updateTabColor(holder, position == selectedIndex)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.edit_music_tab_item, parent, false)
        return TabViewHolder(itemView)
    }

    fun updateTabColor(holder: TabViewHolder?, isSelected: Boolean) {
        holder?.let {
            it.tabName.setTextColor(it.tabName.resources.getColor(if (isSelected) R.color.common_orange_theme_color else R.color.black_0_8_apha))
        }
    }

    fun selectTab(index: Int) {
        // Tapping the tab that is already selected does nothing, so the listener gets no callback.
        if (index == selectedIndex) {
            return
        }
        // The old index is notified before it is overwritten, so both rows rebind. For example,
        // moving from 0 to 2 refreshes rows 0 and 2.
        notifyItemChanged(selectedIndex)
        selectedIndex = index
        notifyItemChanged(selectedIndex)
        // Passes the tab's id to the listener, not its position.
        itemClickListener.onTabSelected(tabData[selectedIndex].id)
    }

    class TabViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val tabName: TextView = v.findViewById(R.id.music_tab_item_name)
    }

    fun setItemClickListener(itemClickListener: OnTabClickListener) {
        this.itemClickListener = itemClickListener
    }

    interface OnTabClickListener {
        fun onTabSelected(tabId: Int)
    }

    class MusicTabPlaceholder
}
