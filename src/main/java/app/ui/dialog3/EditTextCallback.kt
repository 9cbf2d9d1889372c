/*
 * Declares a single-method callback that receives an EditText.
 */
package app.ui.dialog3

import android.widget.EditText

interface EditTextCallback {
    fun onEditTextReady(editText: EditText)
}
