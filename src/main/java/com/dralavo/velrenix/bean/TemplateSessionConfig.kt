package com.dralavo.velrenix.bean

/**
 * What a template-maker session opens with: the background video (its id, 0 for the user's own
 * video, and its local file), the effect of each slot, and, for "make the same", the template it
 * copies and the lowest app version that can edit it.
 */
class TemplateSessionConfig private constructor(
    @JvmField val bgVideoId: Long,
    @JvmField val bgVideoPath: String,
    @JvmField val configs: List<EffectConfig>,
    @JvmField val patternId: Int,
    @JvmField val minVersion: String?
) {

    class Builder(private val collectionId: Long, private val templatePath: String) {
        private val configs = ArrayList<EffectConfig>()
        private var patternId = 0
        private var minVersion: String? = null

        fun addEffectConfig(config: EffectConfig): Builder {
            configs.add(config)
            return this
        }

        fun patternId(patternId: Int): Builder {
            this.patternId = patternId
            return this
        }

        fun minVersion(minVersion: String?): Builder {
            this.minVersion = minVersion
            return this
        }

        fun build(): TemplateSessionConfig =
            TemplateSessionConfig(collectionId, templatePath, ArrayList(configs), patternId, minVersion)
    }
}
