package app.ui.loading

/**
 * @Description Menu Item Data.
 */
data class MenuItem(
        var text: CharSequence,
        var id: Long
)
