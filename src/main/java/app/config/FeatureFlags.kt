package app.config

/**
 * Device-level switches of the media stack: the encoder parameters chosen for this device model
 * (JSON, from remote settings or the built-in per-model table) and whether camera features such
 * as video stabilization are disabled.
 */
class FeatureFlags private constructor() {

    @Volatile
    private var encodeParams: String? = null

    @Volatile
    private var disabled: Boolean = false

    fun setEncodeParams(params: String?) {
        encodeParams = params
    }

    fun getEncodeParams(): String? = encodeParams

    fun isDisabled(): Boolean = disabled

    fun setDisabled(disabled: Boolean) {
        this.disabled = disabled
    }

    companion object {
        private val INSTANCE = FeatureFlags()

        @JvmStatic
        fun getInstance(): FeatureFlags = INSTANCE
    }
}
