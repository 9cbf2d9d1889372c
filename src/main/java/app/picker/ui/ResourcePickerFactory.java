package app.picker.ui;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.yy.bimodule.resourceselector.resource.ResourceConfig;
import com.yy.bimodule.resourceselector.resource.ResourceSelectorService;
import com.yy.bimodule.resourceselector.resource.loader.LocalResource;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import tv.athena.core.axis.Axis;

/** Factory for creating Resource Picker. */
public class ResourcePickerFactory {

    /**
     * Each call returns a fresh builder.
     */
    public static ResourceConfig.Builder builderForActivity(Activity activity) {
        return new ResourceConfig.Builder(activity);
    }

    public static ResourceConfig.Builder builderForFragment(Fragment fragment) {
        return new ResourceConfig.Builder(fragment);
    }

    /**
     * Resolves an activity result through {@link
     * ResourceSelectorService#resolveActivityResult(int, Intent)}.
     *
     * @param resultCode the resultCode delivered from the Activity.
     * @param data the data delivered via an activity result.
     * @return the selected resources, or null if the service is not available.
     */
    @Nullable
    public static ArrayList<LocalResource> resolveResult(int resultCode, Intent data) {
        // Null from getService means no ResourceSelectorService is available, and null is
        // returned.
        if (Axis.Companion.getService(ResourceSelectorService.class) != null) {
            return Axis.Companion.getService(ResourceSelectorService.class)
                    .resolveActivityResult(resultCode, data);
        } else {
            return null;
        }
    }

    /**
     * Source retention: dropped at compile time and invisible to reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceRetainedMarker {
    }

    /**
     * Same retention as SourceRetainedMarker; only source-level tools see it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SourceRetainedScope {
    }
}
