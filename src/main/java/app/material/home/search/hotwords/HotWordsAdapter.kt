/*
 * Shows search words in a list widget, where each row is either a keyword or, for type 2, an
 * expand handle. Row clicks go to itemClickListener. When the adapter is editable, long-pressing a
 * type 0 word selects it and reveals its delete button, which removes the word and reports its
 * keyword to deleteListener. One row at most is selected, tracked by selectedPosition, where -1
 * means none, and a keyword click made while a row is selected only clears the selection.
 */
package app.material.home.search.hotwords

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.ai.fly.material.home.R
import com.ai.fly.material.home.bean.SearchHotWords

class HotWordsAdapter(private val context: Context,private val editable:Boolean = false) : BaseAdapter() {

    /**
     * Setting the list refreshes the view; the list is held, not copied, so edits made here also
     * change the caller's list.
     */
    var hotWords: ArrayList<SearchHotWords>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var itemClickListener : Function3<HotWordsAdapter,SearchHotWords,Int,Boolean>? = null

    var deleteListener : Function2<HotWordsAdapter,String,Boolean>? = null

    var selectedPosition = -1

    /**
     * 在指定的位置插入一个热门词条
     */
    public fun insertItem(position: Int,item: SearchHotWords) {
        // Inserts only when position is below the current size, so appending at the end, or
        // inserting into a null or empty list, does nothing.
        if ((hotWords?.size ?: 0) > position) {
            hotWords?.add(position, item)
            notifyDataSetChanged()
        }
    }

    /**
     * 去掉选中的状态
     */
    public fun clearSelection() {
        this.selectedPosition = -1
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): SearchHotWords? {
        return hotWords?.get(position) ?: null
    }

    override fun getCount(): Int {
        return hotWords?.size ?: 0
    }

    override fun getItemId(position: Int): Long {
        return hotWords?.get(position)?.id?.toLong() ?: 0L
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses convertView when it is given, so every visibility and listener below must be
        // reset on each bind.
        var view = convertView ?: LayoutInflater.from(context).inflate(R.layout.search_hot_words_item_layout, null)
        var wordsTv = view.findViewById<TextView>(R.id.words_tv)
        var deleteTv = view.findViewById<ImageView>(R.id.btn_delete_iv)
        var expandTv = view.findViewById<ImageView>(R.id.btn_expand_handle_iv)
        var word = if (hotWords != null) hotWords?.get(position) else null
        wordsTv.setText(word?.keyword)
        if (position == selectedPosition) {
            deleteTv.visibility = View.VISIBLE
        } else {
            deleteTv.visibility = View.GONE
        }
        if (word?.type == 2) {
            //展开的话就要特殊处理了
            wordsTv.visibility = View.GONE
            expandTv.visibility = View.VISIBLE
        } else {
            wordsTv.visibility = View.VISIBLE
            expandTv.visibility = View.GONE
        }
        // The listener captures this bind's position and word; the view is refreshed after the
        // removal so that the rows rebind with their new positions.
        deleteTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hotWords?.removeAt(position)
                selectedPosition = -1
                if (word?.keyword != null) {
                    deleteListener?.invoke(this@HotWordsAdapter,word!!.keyword)
                }
                notifyDataSetChanged()
                v?.visibility = View.GONE
            }
        })
        var clickListener = object: View.OnClickListener {
            override fun onClick(v: View?) {
                // While a row is selected, a keyword click only clears the selection, but the
                // expand handle still reaches the listener.
                if ((selectedPosition >= 0) && (word?.type != 2)) {
                    clearSelection()
                    return
                }
                // A null word ends the click without calling the listener.
                itemClickListener?.invoke(this@HotWordsAdapter,word ?: return,position)
            }
        }
        expandTv.setOnClickListener(clickListener)
        wordsTv.setOnClickListener(clickListener)
        wordsTv.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                //可编辑时，长按类型为0的词条显示删除按钮
                if (editable && (word?.type == 0) && (selectedPosition < 0)) {
                    // Sets the field without refreshing, because this row's delete button is shown
                    // directly.
                    selectedPosition = position
                    deleteTv.visibility = View.VISIBLE
                }
                // Returns true so the long press is consumed and no click follows.
                return true
            }
        })
        return view
    }

    fun removeItem(position: Int) {
        hotWords?.removeAt(position)
        notifyDataSetChanged()
    }

    fun removeExpandItem() {
        // Removes only the first type 2 entry and breaks before the iterator is used again after
        // the list has changed.
        var iter = hotWords?.iterator() ?: return
        while (iter.hasNext()) {
            var item = iter.next()
            if (item.type == 2) {
                hotWords?.remove(item)
                break
            }
        }
    }
}
