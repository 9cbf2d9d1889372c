/*
 * A RecyclerView holder whose item view is the binding's root, keeping the binding so adapters can
 * set its variables.
 */
package app.ui.holder

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

/**
 * @Description Binding ViewHolder
 */

open class BindingViewHolder<T : ViewDataBinding>(viewDataBinding: T)
    : RecyclerView.ViewHolder(viewDataBinding.root) {

    val binding: T = viewDataBinding
}
