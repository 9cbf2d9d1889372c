/*
 * loadSettings reads the three stored intensities from CommonPref into a new instance on every
 * call. The getters return only that snapshot, so a value saved later is seen only after loading
 * again.
 */
package app.filter.settings;

import com.yy.mobile.util.pref.CommonPref;

/**
 * The beauty intensities the user chose last (0..1 each, -1 when never set), read from preferences.
 */
public class FilterSettings {
    private static final String KEY_BEAUTY = "filter_settings_beauty_intensity";
    private static final String KEY_THIN_FACE = "filter_settings_thin_face_intensity";
    private static final String KEY_BIG_EYE = "filter_settings_big_eye_intensity";

    private float beautyIntensity = -1f;
    private float thinFaceIntensity = -1f;
    private float bigEyeIntensity = -1f;

    public static FilterSettings loadSettings() {
        FilterSettings settings = new FilterSettings();
        CommonPref pref = CommonPref.instance();
        // The -1 default keeps the field's never-set mark when a key was never saved, so callers
        // can tell a missing value from a chosen 0.
        settings.beautyIntensity = pref.getFloat(KEY_BEAUTY, -1f);
        settings.thinFaceIntensity = pref.getFloat(KEY_THIN_FACE, -1f);
        settings.bigEyeIntensity = pref.getFloat(KEY_BIG_EYE, -1f);
        return settings;
    }

    public float getBeautyIntensity() {
        return beautyIntensity;
    }

    public float getThinFaceIntensity() {
        return thinFaceIntensity;
    }

    public float getBigEyeIntensity() {
        return bigEyeIntensity;
    }

}
