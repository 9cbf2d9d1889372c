package app.ui.loading

/**
 * @Description Menu Click Listener
 */
fun interface OnMenuSelectListener {
    /**
     * @param index     Selected Item index
     */
    fun onSelect(index: Int)
}
