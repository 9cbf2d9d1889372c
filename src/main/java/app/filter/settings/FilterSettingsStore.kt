/*
 * Reads the stored beauty intensity, face-morph settings and filter names from CommonPref into a
 * FilterSettings snapshot; nothing here writes them back.
 */
package app.filter.settings

import com.yy.mobile.util.pref.CommonPref

object FilterSettingsStore {

    fun loadSettings(): FilterSettings {
        val pref = CommonPref.instance()
        // -1 is the default for any intensity never stored, so callers can tell a missing value
        // apart from zero.
        val beautyIntensity = pref.getFloat("LEGACY_RECORD_BEAUTY_INTENSITY", -1f)
        val thinFaceMorph = pref.getFloat("LEGACY_RECORD_THIN_FACE_INTENSITY", -1f)
        val bigEyeMorph = pref.getFloat("LEGACY_RECORD_BIG_EYE_INTENSITY", -1f)
        val recordFilterName = pref.getString("LEGACY_RECORD_FILTER_NAME", "")
        val editFilterName = pref.getString("LEGACY_EIDT_FILTER_NAME", "")
        return FilterSettings(
            beautyIntensity,
            thinFaceMorph,
            bigEyeMorph,
            recordFilterName,
            editFilterName
        )
    }

    class FilterSettings(
        val beautyIntensity: Float,
        val thinFaceMorph: Float,
        val bigEyeMorph: Float,
        val recordFilterName: String,
        val editFilterName: String
    )
}
