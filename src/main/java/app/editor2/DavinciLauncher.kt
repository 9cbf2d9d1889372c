/*
 * Starts the editor by checking the option's required fields, handing the option to
 * DavinciProvider, then opening DavinciEditorActivity. parseResult reads the editor's output back
 * from a result Intent.
 */
package app.editor2

import android.content.Context
import android.content.Intent
import davinci.ui.DavinciProvider
import com.dralavo.davinci.DavinciEditorActivity
import com.dralavo.davinci.DavinciOption
import com.dralavo.davinci.DavinciResult
import java.util.Objects
import kotlin.jvm.JvmStatic

class DavinciLauncher {
    companion object {
        /**
         * Throws NullPointerException with the given message when segmentClass or imagePicker is
         * null.
         */
        fun validateOption(option: DavinciOption) {
            Objects.requireNonNull(option.segmentClass, "DavinciOption.segmentClass can not be null!")
            Objects.requireNonNull(option.imagePicker, "DavinciOption.imagePicker can not be null!")
        }
        @JvmStatic
        fun start(context: Context, option: DavinciOption) {
            // Runs before init, so an incomplete option throws before it is stored.
            validateOption(option)
            DavinciProvider.init(option)
            DavinciEditorActivity.start(context)
        }
        fun parseResult(data: Intent?): DavinciResult? {
            // Yields null when data is null, the extra is missing, or the extra is not a
            // DavinciResult.
            val result = data?.getSerializableExtra("extra_output_result")
            if (result != null && result is DavinciResult) {
                return result
            } else {
                return null
            }
        }
    }
}
