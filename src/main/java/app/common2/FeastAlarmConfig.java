/*
 * Empty class whose only content is the data-binding build-info annotation.
 */
package app.common2;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class FeastAlarmConfig {
}
