package app.wellato

internal data class WellatoParams(var draftId: Long = 0L, var from: Int = 0) {

    // Maps the given source code to the reported "from" value.
    fun setFromCode(value: Int) {
        // For example, 1 reports 2, 3 reports 1, and anything else reports 99.
        this.from = when (value) {
            1 -> 2
            3 -> 1
            else -> 99
        }
    }
}
