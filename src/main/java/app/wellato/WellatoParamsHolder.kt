/*
 * Holds one shared WellatoParams. draftId reads and writes through to it, while from changes only
 * through setFromCode's mapping.
 */
package app.wellato

internal object WellatoParamsHolder {

    var draftId: Long
        get() = params.draftId
        set(value) {
            params.let {
                it.draftId = value
            }
        }

    val from: Int
        get() = params.from

    private val params = WellatoParams(0L, 0)

    fun setFromCode(value: Int) = params.setFromCode(value)
}
