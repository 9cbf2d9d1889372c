/*
 * Shows LocalEffectItem entries as data-bound rows in a beauty filter picker and routes a tapped
 * row's item to the view model. Each bind creates a BeautyFilterItemHandler that holds the item,
 * the view model and this adapter. The handler's click calls selectEffect, which passes the item
 * to selectLocalEffectItem, or does nothing when the view model is null.
 */
package app.beauty.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import app.beauty.bottomfilter.BeautyFilterItemBinding
import app.beauty.item.BeautyFilterItemHandler
import app.ui.holder.BindingViewHolder
import com.bi.basesdk.recyclerviewadapter.ConcurrentBaseRecyclerViewAdapter
import com.bi.minivideo.main.camera.edit.model.LocalEffectItem
import com.bi.minivideo.main.camera.record.beauty.viewmodel.BottomBeautyMainViewModel

class BeautyFilterAdapter(val viewModel: BottomBeautyMainViewModel?) : ConcurrentBaseRecyclerViewAdapter<BeautyFilterAdapter.BeautyFilterViewHolder, LocalEffectItem>() {
    override fun getItemCount(): Int {
        return getListSize()
    }

    override fun onBindViewHolder(holder: BeautyFilterViewHolder, position: Int) {
        // An invalid position or a null item leaves the holder's earlier binding unchanged.
        if (isPositionValid(position)) {
            getItem(position)?.let {
                holder.binding.item = BeautyFilterItemHandler(it, viewModel, this)
                // Applies the new binding at once rather than on the next frame, so a recycled row
                // doesn't briefly show its old item.
                holder.binding.executePendingBindings()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BeautyFilterViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return BeautyFilterViewHolder(BeautyFilterItemBinding.inflate(inflater, parent, false))
    }

    fun selectEffect(localEffectItem: LocalEffectItem) {
        viewModel?.selectLocalEffectItem(localEffectItem)
    }

    class BeautyFilterViewHolder(layoutBeautyFilterItemBinding: BeautyFilterItemBinding) : BindingViewHolder<BeautyFilterItemBinding>(layoutBeautyFilterItemBinding)
}
